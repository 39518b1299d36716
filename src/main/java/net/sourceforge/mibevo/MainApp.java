/*
 * Static helpers shared by the remote screens. They read the player type, host address, ports and
 * VLC password from the default shared preferences, and send commands to the player over HTTP. MPC
 * commands go as a form POST to /command.html, and VLC commands as a GET on /requests/status.xml
 * with Basic authorization. Each send runs in its own AsyncTask and first checks IPDefined and
 * portValid, silently doing nothing when either fails. Network errors are only printed, so callers
 * get no result or feedback.
 */
package net.sourceforge.mibevo;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class MainApp {
	@SuppressWarnings("unused")
	private static final String TAG = "MainApp";
	
	public static final int PLAYER_UNKNOWN = -1;
	public static final int PLAYER_MPC = 0;
	public static final int PLAYER_VLC = 1;
	
	// getting preferences
	public static final int getPlayer(Context context) {
	    // Any stored value other than exactly "mpc" or "vlc", including the unset default "",
	    // gives PLAYER_UNKNOWN.
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
	    String player_s = prefs.getString("preference_player", "");
	    if( player_s.equals("mpc") )
	    	return PLAYER_MPC;
	    if( player_s.equals("vlc") )
	    	return PLAYER_VLC;
	    return PLAYER_UNKNOWN;
	}
	public static final boolean IPDefined(Context context) {
		String ip_address = getIPAddress(context);
		if( ip_address.length() < 4 || ip_address.contains("..") || ip_address.charAt(0) == '.' || ip_address.charAt(ip_address.length()-1) == '.' )
			return false;
		return true;
	}
	public static final String getIPAddress(Context context) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
	    String ip_address = prefs.getString("preference_ip_address", "");
	    return ip_address;
	}
	/**
	 * Only the port of the chosen player is checked, and the only rejected value is -1, which the
	 * getters return for non-integer text. An unknown player is always invalid.
	 */
	public static final boolean portValid(Context context) {
		boolean valid = true;
    	int player = MainApp.getPlayer(context);
		if( player == MainApp.PLAYER_MPC ) {
			int port = MainApp.getMPCPort(context);
			if( port == -1 )
				valid = false;
    	}
    	else if( player == MainApp.PLAYER_VLC ) {
			int port = MainApp.getVLCPort(context);
			if( port == -1 )
				valid = false;
    	}
    	else {
    		valid = false;
	    }
		return valid;
	}
	public static final int getMPCPort(Context context) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
	    int port = -1;
	    // An unset preference defaults to "0", which parses to port 0. Text such as "80a" or an
	    // empty string throws NumberFormatException and gives -1. getVLCPort below parses its port
	    // the same way.
	    String mpc_port_s = prefs.getString("preference_mpc_port", "0");
	    if( mpc_port_s != null ) {
			try {
				port = Integer.valueOf(mpc_port_s);
			}
			catch(NumberFormatException e) {
				port = -1; // invalid
			}
	    }
	    return port;
	}
	public static final int getVLCPort(Context context) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
	    int port = -1;
	    String vlc_port_s = prefs.getString("preference_vlc_port", "0");
	    if( vlc_port_s != null ) {
			try {
				port = Integer.valueOf(vlc_port_s);
			}
			catch(NumberFormatException e) {
				port = -1; // invalid
			}
	    }
	    return port;
	}
	public static final String getVLCPassword(Context context) {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( context );
	    String vlc_password = prefs.getString("preference_vlc_password", "");
	    return vlc_password;
	}
	/**
	 * VLC asks every request for its password, through HTTP Basic with an empty user name.
	 */
	public static final void authorizeVLC(Context context, URLConnection connection) {
		// The user part is empty, so the credential text is a colon followed by the password.
		// NO_WRAP keeps the Base64 output free of line breaks, which would split the header value.
		String user_password = ":" + getVLCPassword(context);
		connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(user_password.getBytes(), Base64.NO_WRAP));
	}
	
	// methods to send commands to the player
	public static final void sendMPCCommand(Context context, int command) {
    	sendMPCCommand(context, command, false, "", "");
	}
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static final void sendMPCCommand(final Context context, final int command, final boolean has_extra, final String extra_name, final String extra_value) {
    	class SendMPCCommandTask extends AsyncTask<Void,Void,Void> {
    	    protected Void doInBackground(Void... param) {
    	        // Settings are checked when the task runs, not when it is queued, so a bad address
    	        // or port simply drops the command.
    	        if( !MainApp.IPDefined(context) || !MainApp.portValid(context) ) {
    	        	return null;
    	        }

    			HttpClient httpClient = new DefaultHttpClient();
    			
    			try {
    				URL url = new URL("http://" + MainApp.getIPAddress(context) + ":" + MainApp.getMPCPort(context) + "/command.html");
    				URI uri = url.toURI();
    		        // A string that parses as a URL can still yield no host in URI form, for
    		        // example when the host contains an underscore, so such commands are dropped
    		        // with a log line.
    		        if( uri.getHost() == null ) {
    		        	Log.d(TAG, "null host");
    		        	return null;
    		        }
    				HttpPost httpPost = new HttpPost(uri);

    				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
    				// The command number goes as decimal text in the wm_command field, URL-encoded
    				// into the POST body along with the optional extra pair.
    				nameValuePairs.add(new BasicNameValuePair("wm_command", ""+command));
    				if( has_extra ) {
    					nameValuePairs.add(new BasicNameValuePair(extra_name, extra_value));
    				}
    				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

    				httpClient.execute(httpPost);
    			} catch (MalformedURLException e) {
    				e.printStackTrace();
    			} catch (URISyntaxException e) {
    				e.printStackTrace();
    			} catch (ClientProtocolException e) {
    				e.printStackTrace();
    			} catch (IOException e) {
    				e.printStackTrace();
    			} finally {
    				// The finally block releases the client's connections whether or not the POST
    				// succeeded. The response itself is never read.
    				httpClient.getConnectionManager().shutdown();
    			}

    			return null;
    		}

    	    protected void onProgressUpdate(Integer... progress) {
    	    }

    	    protected void onPostExecute(Integer result) {
    	    }
    	}
    	// executeOnExecutor does not exist before Android 3.0, so older versions fall back to
    	// plain execute. This check is what the @TargetApi annotation relies on.
    	if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
    		new SendMPCCommandTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // execute on THREAD_POOL_EXECUTOR to run multiple tasks in parallel (available on Android 3.0)
    	else
    		new SendMPCCommandTask().execute();
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static final void sendVLCCommand(final Context context, final String command) {
    	class SendVLCCommandTask extends AsyncTask<Void,Void,Void> {
    	    protected Void doInBackground(Void... param) {
    	        if( !MainApp.IPDefined(context) || !MainApp.portValid(context) ) {
    	        	return null;
    	        }

    			HttpURLConnection urlConnection = null;
    			try {
    				// The command text is appended to the query as given, without URL encoding, so
    				// callers pass text that is already valid in a URL.
    				URL url = new URL("http://" + MainApp.getIPAddress(context) + ":" + MainApp.getVLCPort(context) + "/requests/status.xml?command=" + command);
    				urlConnection = (HttpURLConnection) url.openConnection();
    				// The header must be set before getInputStream, because that call sends the
    				// request. On an error status, such as a wrong password, it throws
    				// IOException, which is only printed.
    				MainApp.authorizeVLC(context, urlConnection);
    				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
    				BufferedReader rd = new BufferedReader(new InputStreamReader(in), 4096);
    				// read and discard the response
    				while (rd.readLine() != null) {
    				}
    				rd.close();
    			} catch (MalformedURLException e) {
    				e.printStackTrace();
    			} catch (IOException e) {
    				e.printStackTrace();
    			} catch (Exception e) {
    				e.printStackTrace();
    			} finally {
    				if( urlConnection != null )
	    				urlConnection.disconnect();
    			}

    			return null;
    		}

    	    protected void onProgressUpdate(Integer... progress) {
    	    }

    	    protected void onPostExecute(Integer result) {
    	    }
    	}
    	if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
    		new SendVLCCommandTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // execute on THREAD_POOL_EXECUTOR to run multiple tasks in parallel (available on Android 3.0)
    	else
    		new SendVLCCommandTask().execute();
    }
}
