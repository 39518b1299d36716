/*
 * Checks that MyPreferenceActivity's screen stores each setting under the key MainApp reads back.
 * The player list, the address, both ports and the VLC password are set through the screen's own
 * preferences, and then MainApp's getters are checked.
 */
package net.sourceforge.mibevo;

import static org.junit.Assert.assertEquals;

import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyPreferenceActivityTest extends StandInTest {
	@SuppressWarnings("deprecation")
	@Test
	public void storedSettingsAreWhatMainAppReads() {
		PreferenceScreen screen = Robolectric.setupActivity(MyPreferenceActivity.class).getPreferenceScreen();
		ListPreference player = (ListPreference)screen.findPreference("preference_player");
		// The list's second value is the one labelled VLC, which MainApp reads as PLAYER_VLC.
		player.setValue(player.getEntryValues()[1].toString());
		assertEquals("VLC", player.getEntry());
		((EditTextPreference)screen.findPreference("preference_ip_address")).setText("mediapc");
		((EditTextPreference)screen.findPreference("preference_mpc_port")).setText("13579");
		((EditTextPreference)screen.findPreference("preference_vlc_port")).setText("8080");
		((EditTextPreference)screen.findPreference("preference_vlc_password")).setText("pass");
		assertEquals(MainApp.PLAYER_VLC, MainApp.getPlayer(context));
		assertEquals("mediapc", MainApp.getIPAddress(context));
		// The ports are stored as text and come back as ints, so "13579" reads as 13579.
		assertEquals(13579, MainApp.getMPCPort(context));
		assertEquals(8080, MainApp.getVLCPort(context));
		assertEquals("pass", MainApp.getVLCPassword(context));
	}
}
