/*
 * Settings screen built from R.xml.preferences. PreferenceActivity stores its entries in the
 * default shared preferences, the same store MainApp reads every setting from.
 */
package net.sourceforge.mibevo;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class MyPreferenceActivity extends PreferenceActivity {
	@SuppressWarnings("unused")
	private static final String TAG = "MyPreferenceActivity";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
	}
}
