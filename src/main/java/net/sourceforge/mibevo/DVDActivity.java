/*
 * Remote-control screen for DVD menu navigation. Each button handler is wired by name from the
 * layout. It reads the chosen player from preferences and, only when that player is MPC, sends one
 * fixed command code through MainApp.sendMPCCommand, which returns at once and posts in the
 * background. When VLC or no player is chosen, presses do nothing.
 */
package net.sourceforge.mibevo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class DVDActivity extends Activity {
	@SuppressWarnings("unused")
	private static final String TAG = "DVDActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dvd);
	}

    public void clickedDVDUp(View view) { 
		// The player is read again on every press, so a change in settings takes effect without
		// reopening this screen.
		int player = MainApp.getPlayer(this);
		if( player == MainApp.PLAYER_MPC ) {
			MainApp.sendMPCCommand(this, 931); // CMD_UP
		}
    }

    public void clickedDVDDown(View view) { 
		int player = MainApp.getPlayer(this);
		if( player == MainApp.PLAYER_MPC ) {
			MainApp.sendMPCCommand(this, 932); // CMD_DOWN
		}
    }

    public void clickedDVDLeft(View view) { 
		int player = MainApp.getPlayer(this);
		if( player == MainApp.PLAYER_MPC ) {
			MainApp.sendMPCCommand(this, 929); // CMD_LEFT
		}
    }

    public void clickedDVDRight(View view) { 
		int player = MainApp.getPlayer(this);
		if( player == MainApp.PLAYER_MPC ) {
			MainApp.sendMPCCommand(this, 930); // CMD_RIGHT
		}
    }

    public void clickedDVDActivate(View view) { 
		int player = MainApp.getPlayer(this);
		if( player == MainApp.PLAYER_MPC ) {
			MainApp.sendMPCCommand(this, 933); // CMD_ACTIVATE
		}
    }

    public void clickedDVDBack(View view) { 
		int player = MainApp.getPlayer(this);
		if( player == MainApp.PLAYER_MPC ) {
			MainApp.sendMPCCommand(this, 934); // CMD_BACK
		}
    }

    public void clickedDVDLeave(View view) { 
		int player = MainApp.getPlayer(this);
		if( player == MainApp.PLAYER_MPC ) {
			MainApp.sendMPCCommand(this, 935); // CMD_ACTIVATE_MENU
		}
    }
}
