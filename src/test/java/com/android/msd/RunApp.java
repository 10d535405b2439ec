/*
 * Prints what the app does instead of asserting it. report is passed to runUntil as its done
 * check, so it runs once per 100 ms slice and always answers false; the run therefore lasts the
 * full -Dseconds. The fields remember the last toast count, dialog, service start, prompt count
 * and vibration, so each event prints only once.
 */
package com.android.msd;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start example, not a test: the shop's stand-in serves -Ddata, MainActivity starts under Robolectric,
 * each page call of -Dcalls ("Service action [json args]", separated by ";") goes to Cordova's PluginManager,
 * the app's time runs for -Dseconds and what it shows or starts is printed; -Dpress=update presses "update".
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	private AppHost host;
	private int toasts;
	private AlertDialog dialog;
	private boolean started;
	private int rings;
	private long vibration;

	@Test
	public void run() throws Exception {
		// Without -Ddata, the example data file under stubs is served.
		host = new AppHost(new File(System.getProperty("data", "stubs/shop.txt")));
		System.out.println("MainActivity started, page " + host.loadedUrl());
		for (String call : System.getProperty("calls", "").split(";")) {
			// The limit of 3 keeps the JSON args whole even when they contain spaces; for example,
			// Toast showToast ["a b",0] splits into three parts, while a blank entry such as the
			// empty default yields fewer parts and is skipped.
			String[] part = call.trim().split(" ", 3);
			if (part.length == 3) {
				System.out.println("page calls " + call.trim());
				host.exec(part[0], part[1], part[2]);
			}
		}
		try {
			host.runUntil(Long.getLong("seconds", 60) * 1000, this::report);
		} finally {
			host.server.stop();
		}
	}

	private boolean report() {
		try {
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			// Compared by identity, so each new dialog prints once, however many slices it stays
			// on screen.
			if (latest != null && latest != dialog) {
				dialog = latest;
				CharSequence message = shadowOf(latest).getMessage();
				System.out.println("dialog: " + shadowOf(latest).getTitle() + (TextUtils.isEmpty(message) ? "" : " - " + message));
				Button update = latest.getButton(AlertDialog.BUTTON_POSITIVE);
				// Only a positive button with text is pressed, so a dialog without one, such as
				// the download progress dialog, is left alone.
				if ("update".equals(System.getProperty("press")) && update != null && update.getText().length() > 0) {
					System.out.println("user presses " + update.getText());
					update.performClick();
				}
			}
			// getNextStartedActivity consumes the intent, so each started activity prints once.
			Intent activity = shadowOf(host.activity).getNextStartedActivity();
			if (activity != null) {
				System.out.println("activity started: " + activity.getAction() + " " + activity.getData() + " (" + activity.getType() + ")");
			}
			if (host.service != null && !started) {
				started = true;
				System.out.println("service started: MainService, foreground notification: "
						+ shadowOf(host.service.get()).getLastForegroundNotification().tickerText);
			}
			if (host.service != null && host.promptPlays() > rings) {
				rings = host.promptPlays();
				System.out.println("sound: prompt played");
			}
			// Prints only when a vibration begins, that is, when the previous slice saw 0.
			if (host.vibration() > 0 && vibration == 0) {
				System.out.println("vibration: " + host.vibration() + " ms");
			}
			vibration = host.vibration();
		} catch (Exception e) {
			// BooleanSupplier can't throw checked exceptions, so the reflection errors from
			// promptPlays are wrapped.
			throw new RuntimeException(e);
		}
		return false;
	}
}
