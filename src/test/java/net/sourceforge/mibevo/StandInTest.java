package net.sourceforge.mibevo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import net.sourceforge.mibevo.stubs.StandInPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-in players from stubs/ over a temporary folder, and points the settings at them.
 */
public abstract class StandInTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	StandInPlayer mpc;
	StandInPlayer vlc;
	Context context;

	@Before
	public void startPlayers() throws IOException {
		// Port 0 lets the system pick a free port, so tests read it through port().
		mpc = new StandInPlayer(folder.getRoot(), 0, null);
		vlc = new StandInPlayer(folder.getRoot(), 0, "secret");
		context = RuntimeEnvironment.getApplication();
		choose("mpc", "secret");
	}

	@After
	public void stopPlayers() {
		mpc.stop();
		vlc.stop();
	}

	void choose(String player, String vlc_password) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("preference_player", player)
			.putString("preference_ip_address", "127.0.0.1").putString("preference_mpc_port", "" + mpc.port())
			.putString("preference_vlc_port", "" + vlc.port()).putString("preference_vlc_password", vlc_password).commit();
	}

	/** A file in the players' folder whose length, to the stand-in, is 600 s. */
	File media(String path) throws IOException {
		File file = new File(folder.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[600]);
		return file.getCanonicalFile();
	}

	/** Waits for the background work, running what it hands to the main thread. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 5 s; the assertion below then fails the test.
		long end = System.currentTimeMillis() + 5000;
		while( !condition.getAsBoolean() && System.currentTimeMillis() < end ) {
			Thread.sleep(20);
			// Runs work posted to the main thread, such as onPostExecute.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}
