/*
 * Checks FileBrowserActivity against the VLC server. It loads the chosen player's browser.html
 * into its WebView as data, with that page's URL as the base. A folder link is loaded the same way
 * through the WebViewClient, and the folder shown is kept when the activity is recreated.
 */
package net.sourceforge.mibevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserActivityTest extends StandInTest {
	/**
	 * Looked up anew on each call, because recreate replaces the activity and its views.
	 */
	private static ShadowWebView webview(ActivityController<FileBrowserActivity> controller) {
		return shadowOf((WebView)controller.get().findViewById(R.id.webview));
	}

	@Test
	public void browsesTheChosenPlayersFolders() throws Exception {
		choose("vlc", "secret");
		// Puts a.avi under films, so the root listing must show a films folder.
		media("films/a.avi");
		ActivityController<FileBrowserActivity> controller = Robolectric.buildActivity(FileBrowserActivity.class).setup();
		String browser = "http://127.0.0.1:" + vlc.port() + "/browser.html";
		waitFor(() -> webview(controller).getLastLoadDataWithBaseURL() != null);
		assertEquals(browser, webview(controller).getLastLoadDataWithBaseURL().baseUrl);
		String data = webview(controller).getLastLoadDataWithBaseURL().data;
		assertTrue(data, data.contains(">Parent Directory</a>") && data.contains(">films</a>"));

		String films = browser + "?path=films%2F";
		// Calls the client as a tapped link would reach it, with a null view; true means the
		// activity takes over the load instead of the WebView.
		assertTrue(webview(controller).getWebViewClient().shouldOverrideUrlLoading(null, films));
		waitFor(() -> webview(controller).getLastLoadDataWithBaseURL().data.contains(">a.avi</a>"));

		// Destroys and rebuilds the activity; expecting the films URL afterwards shows that the
		// last folder survives this.
		controller.recreate();
		waitFor(() -> webview(controller).getLastLoadDataWithBaseURL() != null);
		assertEquals(films, webview(controller).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(webview(controller).getLastLoadDataWithBaseURL().data.contains(">a.avi</a>"));
	}
}
