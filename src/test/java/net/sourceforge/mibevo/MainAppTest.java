/*
 * Checks MainApp's setting readers on the stored values. The player value is compared
 * case-sensitively, IP addresses must have a valid shape and only the chosen player's port must
 * parse. A VLC command reaches the player only with the right password.
 */
package net.sourceforge.mibevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainAppTest extends StandInTest {
	private void set(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

	@Test
	public void playerIsReadFromItsValue() {
		// StandInTest stores "mpc" before each test.
		assertEquals(MainApp.PLAYER_MPC, MainApp.getPlayer(context));
		set("preference_player", "vlc");
		assertEquals(MainApp.PLAYER_VLC, MainApp.getPlayer(context));
		set("preference_player", "VLC");
		// "VLC" in capitals matches no player, so case counts.
		assertEquals(MainApp.PLAYER_UNKNOWN, MainApp.getPlayer(context));
	}

	@Test
	public void ipAddressNeedsItsShape() {
		// Rejected for being empty, having too few dotted parts, or a leading, trailing or doubled
		// dot; a plain host name passes.
		String [] invalid = { "", "1.2", ".1.2.3", "1.2.3.", "1..2.3" };
		for( String ip_address : invalid ) {
			set("preference_ip_address", ip_address);
			assertFalse(ip_address, MainApp.IPDefined(context));
		}
		set("preference_ip_address", "mediapc");
		assertTrue(MainApp.IPDefined(context));
		set("preference_ip_address", "127.0.0.1");
		assertTrue(MainApp.IPDefined(context));
	}

	@Test
	public void portIsTheChosenPlayers() {
		set("preference_vlc_port", "port");
		// A bad VLC port does not matter while MPC is chosen, but it does once VLC is chosen.
		assertTrue(MainApp.portValid(context));
		set("preference_player", "vlc");
		assertFalse(MainApp.portValid(context));
		set("preference_player", "");
		assertFalse(MainApp.portValid(context));
		// With no MPC port stored, getMPCPort gives 0 and portValid still holds.
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
		set("preference_player", "mpc");
		assertEquals(0, MainApp.getMPCPort(context));
		assertTrue(MainApp.portValid(context));
	}

	@Test
	public void vlcCommandCarriesThePassword() throws Exception {
		choose("vlc", "wrong");
		MainApp.sendVLCCommand(context, "volume&val=%2B20");
		Thread.sleep(500);
		assertTrue(vlc.commands.isEmpty());
		// The wrong password is refused, so no command is recorded and VLC keeps its starting
		// volume of 256. The right password gives 256 + 20 = 276.
		assertEquals(256, vlc.volume);
		choose("vlc", "secret");
		MainApp.sendVLCCommand(context, "volume&val=%2B20");
		waitFor(() -> vlc.volume == 276);
		assertEquals("[command=volume&val=+20]", vlc.commands.toString());
	}
}
