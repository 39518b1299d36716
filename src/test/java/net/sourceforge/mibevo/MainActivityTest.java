/*
 * Checks MainActivity end to end against the local MPC and VLC servers. It covers the launcher
 * entry, which player each button reaches, what the DVD button and every menu item start, the
 * polled state shown in the widgets and the seek bar's seeks. waitFor polls until the background
 * request has landed, and it runs what the request handed to the main thread.
 */
package net.sourceforge.mibevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StandInTest {
	/** Starts the app as its launcher does. */
	private MainActivity launch() {
		// Checks that the manifest makes MainActivity the launcher's entry point.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	@Test
	public void buttonsReachTheChosenPlayer() throws Exception {
		MainActivity activity = launch();
		activity.findViewById(R.id.play_button).performClick();
		// StandInTest chooses MPC before each test, so this first click goes to mpc.
		waitFor(() -> mpc.commands.contains("wm_command=889"));
		vlc.open(media("b.avi"));
		choose("vlc", "secret");
		activity.findViewById(R.id.fwd_button).performClick();
		// "+10" is relative to 0 on the freshly opened file, so VLC's time becomes 10.
		waitFor(() -> vlc.time == 10);
		// An empty player is unknown, so the next click sends nothing. That leaves one MPC command
		// and one VLC command, with the "+" already decoded.
		choose("", "secret");
		activity.findViewById(R.id.next_button).performClick();
		Thread.sleep(500);
		assertEquals(1, mpc.commands.size());
		assertEquals("[command=seek&val=+10]", vlc.commands.toString());
	}

	private void assertStarted(ShadowActivity activity, String expected) {
		Intent intent = activity.getNextStartedActivity();
		// Intents for an activity are compared by short class name; intents that view a URL are
		// compared by their data.
		assertEquals(expected, intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getDataString());
	}

	@Test
	public void dvdButtonAndMenuItemsDoWhatTheyName() throws Exception {
		MainActivity activity = launch();
		ShadowActivity shadow = shadowOf(activity);
		activity.findViewById(R.id.dvd_button).performClick();
		assertStarted(shadow, ".DVDActivity");
		shadow.clickMenuItem(R.id.action_settings);
		assertStarted(shadow, ".MyPreferenceActivity");
		shadow.clickMenuItem(R.id.action_openfilebrowser);
		assertStarted(shadow, ".FileBrowserActivity");
		shadow.clickMenuItem(R.id.action_webinterface);
		// MPC is still chosen, so the web interface address uses mpc's port.
		assertStarted(shadow, "http://127.0.0.1:" + mpc.port() + "/");
		shadow.clickMenuItem(R.id.action_onlinehelp);
		assertStarted(shadow, "http://mibevo.sourceforge.net/");
		shadow.clickMenuItem(R.id.action_makeadonation);
		assertStarted(shadow, "http://mibevo.sourceforge.net/");
		shadow.clickMenuItem(R.id.action_about);
		assertEquals("Mibevo 1.0", ShadowToast.getTextOfLatestToast());
		shadow.clickMenuItem(R.id.action_togglefullscreen);
		// The fullscreen item reaches MPC, which flips its flag.
		waitFor(() -> mpc.fullscreen);
	}

	@Test
	public void showsThePlayersState() throws Exception {
		mpc.open(media("films/a.avi"));
		// A 600 s file at 90 s should show 00:01:30 and 00:10:00, and a seek bar at 100 * 90 / 600
		// = 15.
		mpc.time = 90;
		MainActivity activity = launch();
		TextView time = activity.findViewById(R.id.time_widget);
		waitFor(() -> time.getText().toString().equals("00:01:30"));
		assertEquals("00:10:00", ((TextView)activity.findViewById(R.id.length_widget)).getText().toString());
		assertEquals(15, ((SeekBar)activity.findViewById(R.id.progress)).getProgress());
		// Only the file name is shown, without its folder.
		assertEquals("a.avi", ((ScrollingTextView)activity.findViewById(R.id.name_widget)).getText());

		vlc.open(media("b.avi"));
		// VLC reports seconds, so 3725 is shown undivided as 01:02:05.
		vlc.time = 3725;
		choose("vlc", "secret");
		// Moves the main looper's clock a second ahead, so the next update runs and asks VLC.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> time.getText().toString().equals("01:02:05"));
		assertEquals("b.avi", ((ScrollingTextView)activity.findViewById(R.id.name_widget)).getText());
	}

	@Test
	public void seekBarSeeksThePlayer() throws Exception {
		mpc.open(media("a.avi"));
		vlc.open(media("b.avi"));
		SeekBar progress = launch().findViewById(R.id.progress);
		progress.setProgress(50);
		// setProgress does not fire the touch callbacks, so the test calls the release listener
		// itself.
		shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
		// 50 % of 600 s is 300; later, 25 % on VLC's 600 s file gives 150.
		waitFor(() -> mpc.time == 300);
		choose("vlc", "secret");
		progress.setProgress(25);
		shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
		waitFor(() -> vlc.time == 150);
	}
}
