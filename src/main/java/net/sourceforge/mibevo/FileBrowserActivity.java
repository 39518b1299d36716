/*
 * Shows the player's web file browser inside a WebView, but the WebView never fetches pages
 * itself. OnLoadTask fetches each URL on a background thread, adding VLC's Basic authorization
 * when needed. It then rewrites the parent-directory link text and hands the HTML to the WebView
 * on the UI thread. Link clicks go through the same task. The last requested URL is kept in
 * current_url, so a recreated activity reloads that page instead of the start page.
 */
package net.sourceforge.mibevo;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileBrowserActivity extends Activity {
	private static final String TAG = "FileBrowserActivity";
	private String current_url = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filebrowser);
		
		WebView webview = findViewById(R.id.webview);
		// _must_ add WebViewClient to current activity (otherwise full screen program e.g. Gallery is used)
		webview.setWebViewClient(new WebViewClient() {
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true below stops the WebView from loading the link itself, because the
				// task has to do the fetch so the authorization header can be attached.
				current_url = url;
		        new OnLoadTask().execute(url); 
		        Toast.makeText(FileBrowserActivity.this.getApplicationContext(),"Loading...",Toast.LENGTH_SHORT).show();
		        return true;
		    }
		});
		webview.getSettings().setBuiltInZoomControls(true);
		
		// load
		if( savedInstanceState != null ) {
			current_url = savedInstanceState.getString("current_url");
			if( current_url != null ) {
				new OnLoadTask().execute(current_url);
				return;
			}
		}
		
		// load main page
    	int player = MainApp.getPlayer(this);
		// The port stays 0 when no player is chosen, so the request then goes to port 0.
		int port = 0; 
		if( player == MainApp.PLAYER_MPC )
			port = MainApp.getMPCPort(this);
		else if( player == MainApp.PLAYER_VLC )
			port = MainApp.getVLCPort(this);
    	String url_string = "http://" + MainApp.getIPAddress(this) + ":" + port + "/browser.html";
	    new OnLoadTask().execute(url_string);  
	}
	
	@Override
	protected void onSaveInstanceState(Bundle state) {
	    super.onSaveInstanceState(state);
		if( current_url != null ) {
			state.putString("current_url", current_url);
		}
	}
    
    private class OnLoadTask extends AsyncTask<String,Integer,Void> {
        protected Void doInBackground(String... strings) {
    		final String url_string = strings[0]; // URL to call
    		// If the request fails, the exception is only printed and data stays empty, so a blank
    		// page is shown under the same base URL.
    		String data = ""; //response data
    		
    		HttpURLConnection urlConnection = null;
    		try {
    			URL url = new URL(url_string);
    			urlConnection = (HttpURLConnection) url.openConnection();
    			// Only pages from VLC are fetched with credentials; MPC pages are requested
    			// without them.
    			if( MainApp.getPlayer(FileBrowserActivity.this) == MainApp.PLAYER_VLC )
    				MainApp.authorizeVLC(FileBrowserActivity.this, urlConnection);
    			InputStream in = new BufferedInputStream(urlConnection.getInputStream());
    			BufferedReader rd = new BufferedReader(new InputStreamReader(in), 4096);
    			String line;
    			while ((line = rd.readLine()) != null) {
    				data += line + "\n";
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
    		
    		// change ".." to "Parent Directory" - not essential, but good for usability
    		String search = ">..</a>";
    		// Only the first match is changed. The offset skips the '>' so the replace covers
    		// exactly the two dots, turning '>..</a>' into '>Parent Directory</a>'.
    		int index_parent = data.indexOf(search);
    		if( index_parent != -1 ) {
    			index_parent += 1;
    			StringBuffer data_sb = new StringBuffer(data);
    			data_sb.replace(index_parent, index_parent+2, "Parent Directory");
    			data = data_sb.toString();
    		}

    		final String final_data = data;
    		runOnUiThread(new Runnable() {
    			public void run() {
    				WebView webview = findViewById(R.id.webview);
    				// The base URL lets relative links in the fetched HTML resolve against this
    				// page's address, so clicks reach shouldOverrideUrlLoading as full URLs.
    				webview.loadDataWithBaseURL(url_string, final_data, "text/html", "utf-8", null);
				}
    		});
    		return null;
        }
    }
}
