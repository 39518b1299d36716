/*
 * Drives a media player on another computer, MPC or VLC, from one screen. The buttons, the seek
 * bar and some menu items go through sendCommand or MainApp's send methods, which read the chosen
 * player from the settings at the moment of the click. While the screen is resumed, the handler
 * runs update once a second; each run starts a StatusTask that fetches the player's status page
 * off the main thread. The task then parses that page into the file name, the two clock texts and
 * the seek bar. onResume starts this loop and onPause stops it, so polling happens only while the
 * screen is in front.
 */
package net.sourceforge.mibevo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The main screen: the player's buttons, its state asked for about once a second while the screen
 * is shown, and the options menu.
 */
public class MainActivity extends Activity {
	@SuppressWarnings("unused")
	private static final String TAG = "MainActivity";
	/**
	 * Created with the activity on the main thread, so the update runnable and its reposts run on
	 * that thread's looper.
	 */
	private final Handler handler = new Handler();
	private final Runnable update = new Runnable() {
		public void run() {
			new StatusTask().execute();
			// Reposting itself keeps the loop going one second apart; a new task is started each
			// time without waiting for the previous one to finish.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		SeekBar progress = findViewById(R.id.progress);
		progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Read at release, so a player changed in the settings applies at once. Progress
				// 50 sends percent=50 to MPC, or "seek&val=50%25" to VLC, where %25 is an encoded
				// "%" that makes the value a share of the length.
				int player = MainApp.getPlayer(MainActivity.this);
				if( player == MainApp.PLAYER_MPC )
					MainApp.sendMPCCommand(MainActivity.this, -1, true, "percent", "" + seekBar.getProgress());
				else if( player == MainApp.PLAYER_VLC )
					MainApp.sendVLCCommand(MainActivity.this, "seek&val=" + seekBar.getProgress() + "%25");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posting at once gives a first status request on resume instead of a second later.
		handler.post(update);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only stops further runs; a task already started still finishes and fills the views.
		handler.removeCallbacks(update);
	}

	/**
	 * Sends the command of the chosen player; with no player chosen nothing is sent.
	 */
	private void sendCommand(int mpc_command, String vlc_command) {
		int player = MainApp.getPlayer(this);
		if( player == MainApp.PLAYER_MPC )
			MainApp.sendMPCCommand(this, mpc_command);
		else if( player == MainApp.PLAYER_VLC )
			MainApp.sendVLCCommand(this, vlc_command);
	}

	public void clickedPrev(View view) {
		sendCommand(921, "pl_previous");
	}

	public void clickedBwd(View view) {
		// A signed value is relative, and "-" needs no URL encoding.
		sendCommand(899, "seek&val=-10");
	}

	public void clickedPlay(View view) {
		sendCommand(889, "pl_pause");
	}

	public void clickedFwd(View view) {
		// %2B is the URL-encoded "+"; a bare "+" would decode as a space and lose the sign.
		sendCommand(900, "seek&val=%2B10");
	}

	public void clickedNext(View view) {
		sendCommand(922, "pl_next");
	}

	public void clickedVolumeMinus(View view) {
		sendCommand(908, "volume&val=-20");
	}

	public void clickedVolumePlus(View view) {
		sendCommand(907, "volume&val=%2B20");
	}

	public void clickedVolumeMute(View view) {
		// Without a sign VLC takes the value as absolute, so this sets its volume to zero.
		sendCommand(909, "volume&val=0");
	}

	public void clickedDVD(View view) {
		startActivity(new Intent(this, DVDActivity.class));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch( item.getItemId() ) {
			case R.id.action_settings:
				startActivity(new Intent(this, MyPreferenceActivity.class));
				return true;
			case R.id.action_togglefullscreen:
				sendCommand(830, "fullscreen");
				return true;
			case R.id.action_openfilebrowser:
				startActivity(new Intent(this, FileBrowserActivity.class));
				return true;
			case R.id.action_webinterface:
				int player = MainApp.getPlayer(this);
				// A player that is neither MPC nor VLC gives port 0, so the address then ends in
				// ":0/".
				int port = player == MainApp.PLAYER_MPC ? MainApp.getMPCPort(this) : player == MainApp.PLAYER_VLC ? MainApp.getVLCPort(this) : 0;
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + MainApp.getIPAddress(this) + ":" + port + "/")));
				return true;
			case R.id.action_onlinehelp:
			// Falls through, so both items open the same site.
			case R.id.action_makeadonation:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://mibevo.sourceforge.net/")));
				return true;
			case R.id.action_about:
				// Stays empty if the package lookup fails, and the toast then shows only the app
				// name and a space.
				String version = "";
				try {
					version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				}
				catch(PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				Toast.makeText(this, getString(R.string.app_name) + " " + version, Toast.LENGTH_LONG).show();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Asks the chosen player for its state, and shows the file's name, the position and the length.
	 * Failures stay silent.
	 */
	private class StatusTask extends AsyncTask<Void,Void,String> {
		/**
		 * Taken once when the task is created, so both halves of the task parse for the same
		 * player even if the setting changes in between.
		 */
		private final int player = MainApp.getPlayer(MainActivity.this);

		protected String doInBackground(Void... param) {
			// Without a usable address or port, no request is made and the views keep what they
			// last showed.
			if( !MainApp.IPDefined(MainActivity.this) || !MainApp.portValid(MainActivity.this) )
				return null;
			HttpURLConnection urlConnection = null;
			try {
				String address = "http://" + MainApp.getIPAddress(MainActivity.this) + ":";
				// The else branch serves every player that is not MPC.
				if( player == MainApp.PLAYER_MPC )
					urlConnection = (HttpURLConnection) new URL(address + MainApp.getMPCPort(MainActivity.this) + "/variables.html").openConnection();
				else {
					urlConnection = (HttpURLConnection) new URL(address + MainApp.getVLCPort(MainActivity.this) + "/requests/status.xml").openConnection();
					// Called before getInputStream, which is what sends the request, so whatever
					// it sets on the connection goes out with it.
					MainApp.authorizeVLC(MainActivity.this, urlConnection);
				}
				// The \A delimiter matches only at the start of the input, so next() returns the
				// whole body as one token. An empty body throws, which is caught below and gives
				// null.
				return new Scanner(urlConnection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
			}
			catch(Exception e) {
				e.printStackTrace();
				return null;
			}
			finally {
				// Runs after both the return and the catch, so the connection is released on
				// either path.
				if( urlConnection != null )
					urlConnection.disconnect();
			}
		}

		protected void onPostExecute(String data) {
			if( data == null )
				return;
			// MPC gives milliseconds, VLC seconds
			boolean mpc = player == MainApp.PLAYER_MPC;
			String name = find(data, mpc ? "<p id=\"file\">(.*?)</p>" : "<info name='filename'>(.*?)</info>");
			// Prefixing "0" turns a missing match, "", into 0 and leaves a number's value alone.
			// For example, MPC's "90000" becomes "090000", which is 90000 ms, or 90 s.
			int time = Integer.parseInt("0" + find(data, mpc ? "<p id=\"position\">(\\d+)</p>" : "<time>(\\d+)</time>")) / (mpc ? 1000 : 1);
			int length = Integer.parseInt("0" + find(data, mpc ? "<p id=\"duration\">(\\d+)</p>" : "<length>(\\d+)</length>")) / (mpc ? 1000 : 1);
			((ScrollingTextView)findViewById(R.id.name_widget)).setText(name);
			((TextView)findViewById(R.id.time_widget)).setText(clock(time));
			((TextView)findViewById(R.id.length_widget)).setText(clock(length));
			((SeekBar)findViewById(R.id.progress)).setProgress(length == 0 ? 0 : (int)(100L * time / length));
		}
	}

	/**
	 * Returns the first capture group of the first match, or "" when the pattern is absent.
	 */
	private static String find(String data, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(data);
		return matcher.find() ? matcher.group(1) : "";
	}

	/**
	 * For example, 3725 s gives 01:02:05. Hours are not wrapped, so 100 hours prints as 100:00:00.
	 */
	private static String clock(int seconds) {
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
