/*
 * Runs the whole update path against the local server. An update-check call ("call" with 1) either
 * shows the update dialog or the "latest" toast. Pressing update downloads the served APK and
 * starts the installer intent. The test compares the saved file byte for byte.
 */
package com.android.msd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	private AppHost host;

	@After
	public void stop() {
		host.server.stop();
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		File apk = File.createTempFile("msd", ".apk");
		apk.deleteOnExit();
		// 10000 bytes spans three 4096-byte reads (4096, 4096, 1808); the last byte is nonzero, so
		// a short or zero-filled file would not compare equal.
		byte[] content = new byte[10000];
		content[9999] = 2;
		Files.write(apk.toPath(), content);
		// Version 2 is newer than the installed code; the other test shows that 1 counts as
		// current.
		host = AppHost.withData("version 2 " + apk);
		host.exec("CallPlugin", "call", "[\"\",1]");
		assertTrue(host.runUntil(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.activity.getString(R.string.update_title), shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// peek leaves the intent queued, so getNextStartedActivity can still read it below.
		assertTrue(host.runUntil(10000, () -> shadowOf(host.activity).peekNextStartedActivity() != null));
		Intent install = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File saved = new File(install.getData().getPath());
		// The installer points at the app's files directory, which is where openFileOutput saved
		// it.
		assertEquals(host.activity.getFilesDir(), saved.getParentFile());
		assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void sameVersionOnlySaysItIsTheLatest() throws Exception {
		// "none" is never read, because no download happens when the version is not newer.
		host = AppHost.withData("version 1 none");
		host.exec("CallPlugin", "call", "[\"\",1]");
		assertTrue(host.runUntil(10000, () -> ShadowToast.shownToastCount() > 0));
		assertEquals(host.activity.getString(R.string.update_latest), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
