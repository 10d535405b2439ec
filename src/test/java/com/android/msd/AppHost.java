/*
 * Builds the test world for one run. It starts ShopServer on the data file and resets the static
 * RunData login. It starts MainActivity under Robolectric and pulls Cordova's PluginManager out of
 * the activity. Tests then send page calls through exec and let simulated time pass with runUntil.
 * That loop also creates and drives MainService, because Robolectric only records startService
 * intents. vibration and promptPlays read the results back from Robolectric shadows. The server
 * holds ports 8081 and 8080, so each test must call server.stop() before the next AppHost is
 * built.
 */
package com.android.msd;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.msd.Data.RunData;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVibrator;

import stubs.ShopServer;

/** The app as Android and its page join it: the shop's stand-in, MainActivity, the page's calls, started services. */
class AppHost {
	final File data;
	final ShopServer server;
	final MainActivity activity;
	final PluginManager plugins;
	ServiceController<MainService> service;

	AppHost(File data) throws Exception {
		this.data = data;
		server = new ShopServer(data);
		// the JVM's first request loads the HTTP client: not on the app's clock
		new DefaultHttpClient().execute(new HttpGet("http://api.example:8081/")).getStatusLine();
		// The login fields are static and outlive a test, so they are cleared here; otherwise one
		// test's token or level would leak into the next.
		RunData user = new RunData();
		user.setToken("");
		user.setLevel(0);
		user.setStaffid(0);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// appView is not public on CordovaActivity, so it is read through reflection to reach the
		// plugin manager the page uses.
		Field appView = CordovaActivity.class.getDeclaredField("appView");
		appView.setAccessible(true);
		plugins = ((CordovaWebView) appView.get(activity)).getPluginManager();
	}

	static AppHost withData(String... lines) throws Exception {
		File data = File.createTempFile("shop", ".txt");
		data.deleteOnExit();
		write(data, lines);
		return new AppHost(data);
	}

	static void write(File data, String... lines) throws Exception {
		Files.write(data.toPath(), String.join("\n", lines).getBytes("UTF-8"));
	}

	String loadedUrl() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
	}

	/** What the page's cordova.exec does. */
	void exec(String service, String action, String args) {
		// "cb" is the callback id; results go back through Cordova's bridge, and callers here
		// don't read them.
		plugins.exec(service, action, "cb", args);
	}

	/** Lets the app's time run in 100 ms slices, creating and starting MainService when asked, until done. */
	boolean runUntil(long millis, BooleanSupplier done) throws InterruptedException {
		for (long t = 0; ; t += 100) {
			// Takes at most one recorded start intent per slice and ignores intents for other
			// services.
			Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
			if (intent != null && intent.getComponent().getClassName().equals(MainService.class.getName())) {
				// One controller is kept, so later starts become further onStartCommand calls on
				// the same instance, as on a device.
				if (service == null) {
					service = Robolectric.buildService(MainService.class, intent).create();
				}
				service.startCommand(0, 1);
			}
			// done is checked before time moves, so millis 0 runs exactly one pass. With millis
			// 250, checks run at t=0, 100, 200 and 300, and 300 simulated ms pass in total.
			if (done.getAsBoolean() || t >= millis) {
				return done.getAsBoolean();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The app's HTTP work runs on real threads against the local server, so a short real
			// sleep lets it progress between simulated slices.
			Thread.sleep(20);
		}
	}

	/** The length of the vibration going on, 0 when none is. */
	long vibration() {
		ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
		// getMilliseconds reports the duration of the last vibrate call, so it is only meaningful
		// while isVibrating is true.
		return vibrator.isVibrating() ? vibrator.getMilliseconds() : 0;
	}

	int promptPlays() throws Exception {
		// Reads MainService's private soundPool, so service must already exist or this throws a
		// NullPointerException.
		Field soundPool = MainService.class.getDeclaredField("soundPool");
		soundPool.setAccessible(true);
		return shadowOf((SoundPool) soundPool.get(service.get())).getResourcePlaybacks(R.raw.prompt).size();
	}
}
