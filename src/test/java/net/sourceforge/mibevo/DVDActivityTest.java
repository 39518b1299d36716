/*
 * Checks that, with MPC chosen, each of DVDActivity's seven buttons sends its own wm_command, in
 * button order. With VLC chosen, no button sends anything to either player.
 */
package net.sourceforge.mibevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DVDActivityTest extends StandInTest {
	private static final int [] buttons = { R.id.dvd_up_button, R.id.dvd_down_button, R.id.dvd_left_button, R.id.dvd_right_button,
		R.id.dvd_activate_button, R.id.dvd_back_button, R.id.dvd_leave_button };

	@Test
	public void keysReachMPC() throws Exception {
		Activity activity = Robolectric.setupActivity(DVDActivity.class);
		// Paired by index with buttons; each click must add exactly one entry, so entry i is the
		// one this click sent.
		int [] commands = { 931, 932, 929, 930, 933, 934, 935 };
		for( int i = 0; i < buttons.length; i++ ) {
			assertTrue(activity.findViewById(buttons[i]).performClick());
			final int count = i + 1;
			waitFor(() -> mpc.commands.size() == count);
			assertEquals("wm_command=" + commands[i], mpc.commands.get(i));
		}
	}

	@Test
	public void vlcGetsNothing() throws Exception {
		choose("vlc", "secret");
		Activity activity = Robolectric.setupActivity(DVDActivity.class);
		for( int button : buttons )
			activity.findViewById(button).performClick();
		// When nothing is expected there is nothing to wait for, so a fixed pause gives any stray
		// request time to arrive before the lists are checked.
		Thread.sleep(500);
		assertTrue(mpc.commands.isEmpty());
		assertTrue(vlc.commands.isEmpty());
	}
}
