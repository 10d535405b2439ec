/*
 * Checks the page-to-Java bridge: plugins are registered under the names the page uses, the launch
 * page is loaded, and the Toast plugin shows text or reports an error.
 */
package com.android.msd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private AppHost host;

	@Before
	public void start() throws Exception {
		host = AppHost.withData();
	}

	@After
	public void stop() {
		host.server.stop();
	}

	@Test
	public void startRegistersPluginsAndLoadsPage() {
		assertTrue(host.plugins.getPlugin("CallPlugin") instanceof CallPlugin);
		assertTrue(host.plugins.getPlugin("Toast") instanceof Toast);
		assertEquals("file:///android_asset/www/index.html", host.loadedUrl());
	}

	@Test
	public void showToastShowsTheText() {
		// The args are the JSON the page passes: the text, then 0.
		host.exec("Toast", "showToast", "[\"你好\",0]");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showToastWithoutArgumentsShowsNothingAndAnswersAnError() throws Exception {
		PluginResult[] sent = new PluginResult[1];
		// A CallbackContext with no web view captures the result directly, so the error can be
		// inspected.
		CallbackContext callback = new CallbackContext("cb", null) {
			@Override
			public void sendPluginResult(PluginResult result) {
				sent[0] = result;
			}
		};
		// The call is still handled (true) with one argument missing; the failure shows up only as
		// an ERROR result and no toast.
		assertTrue(host.plugins.getPlugin("Toast").execute("showToast", new JSONArray("[\"你好\"]"), callback));
		assertEquals(PluginResult.Status.ERROR.ordinal(), sent[0].getStatus());
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
