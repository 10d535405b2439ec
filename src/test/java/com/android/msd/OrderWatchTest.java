/*
 * Checks when the app begins watching orders, as seen through MainService being started, and what
 * the running service does. Each test writes shop and order lines for ShopServer, makes a
 * CallPlugin "call" or starts the service directly, and lets simulated time pass. Data rewritten
 * during a test takes effect on the server's next request. The first argument of "call" is the
 * shop token. In these tests the second is 0 for the owner, 1 for an update check, and any other
 * number for a staff id.
 */
package com.android.msd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.msd.Data.RunData;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderWatchTest {
	private AppHost host;

	@After
	public void stop() {
		host.server.stop();
	}

	@Test
	public void ownerWithWaitingOrderStartsMainService() throws Exception {
		host = AppHost.withData("shop s1 open", "order 1 s1 1 0");
		host.exec("CallPlugin", "call", "[\"s1\",0]");
		// Up to 10 simulated seconds; runUntil returns as soon as the service exists.
		assertTrue(host.runUntil(10000, () -> host.service != null));
	}

	@Test
	public void updateCheckKeepsTheWatchedShop() throws Exception {
		host = AppHost.withData("shop s1 open", "order 1 s1 1 0");
		host.exec("CallPlugin", "call", "[\"s1\",0]");
		// The update-check call comes after the owner call and must not clear the watched shop s1.
		host.exec("CallPlugin", "call", "[\"s1\",1]");
		assertTrue(host.runUntil(10000, () -> host.service != null));
	}

	@Test
	public void closedShopIsNotCheckedForOrdersForFortyMinutes() throws Exception {
		// Timing: no start in the first 3 s. Then at 39 min plus about 4 s there is still none,
		// even though the shop is open again by then. Only after the 40th minute does a check find
		// the open shop.
		host = AppHost.withData("shop s1 closed", "order 1 s1 1 0");
		host.exec("CallPlugin", "call", "[\"s1\",0]");
		assertFalse(host.runUntil(3000, () -> host.service != null));
		AppHost.write(host.data, "shop s1 open", "order 1 s1 1 0");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(39));
		assertFalse(host.runUntil(1000, () -> host.service != null));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertTrue(host.runUntil(3000, () -> host.service != null));
	}

	@Test
	public void staffMemberIsAlertedForTheirOwnOrdersOnly() throws Exception {
		host = AppHost.withData("shop s1 open", "order 1 s1 3 8");
		// Staff 7 is watching, but the only state-3 order belongs to staff 8, so nothing starts.
		host.exec("CallPlugin", "call", "[\"s1\",7]");
		assertFalse(host.runUntil(3000, () -> host.service != null));
		AppHost.write(host.data, "shop s1 open", "order 1 s1 3 8", "order 2 s1 3 7");
		// Once an order for staff 7 appears, a later poll within 30 s must start the service.
		assertTrue(host.runUntil(30000, () -> host.service != null));
	}

	/**
	 * Skips CallPlugin: it sets the static login directly and starts MainService by intent, then
	 * one runUntil pass creates and starts it.
	 */
	private void startService(String... data) throws Exception {
		host = AppHost.withData(data);
		new RunData().setToken("s1");
		new RunData().setLevel(1);
		host.activity.startService(new Intent(host.activity, MainService.class));
		host.runUntil(0, () -> true);
	}

	@Test
	public void serviceRingsTenSecondsAfterTheNetworkWhileOrdersWait() throws Exception {
		startService("shop s1 open", "order 1 s1 1 0");
		assertNotNull(shadowOf(host.service.get()).getLastForegroundNotification());
		// No ring for the first 9 s after start, then a 3500 ms vibration and one prompt sound
		// within the next 5 s.
		assertFalse(host.runUntil(9000, () -> host.vibration() > 0));
		assertTrue(host.runUntil(5000, () -> host.vibration() == 3500));
		assertEquals(1, host.promptPlays());
	}

	@Test
	public void serviceStaysSilentWithoutOrders() throws Exception {
		// This data has only a state-3 order, and in this test that does not count as waiting, so
		// the service stays silent.
		startService("shop s1 open", "order 1 s1 3 0");
		assertFalse(host.runUntil(15000, () -> host.vibration() > 0));
		assertEquals(0, host.promptPlays());
	}

	@Test
	public void serviceWaitsForANetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the active network makes the app see no connection for the whole test.
		shadowOf(cm).setActiveNetworkInfo(null);
		startService("shop s1 open", "order 1 s1 1 0");
		assertFalse(host.runUntil(15000, () -> host.vibration() > 0));
	}

	@Test
	public void destroyedServiceStartsItselfAgain() throws Exception {
		startService("shop s1 open");
		// The one pass in startService already consumed the start intent, so any intent seen after
		// destroy came from the service restarting itself.
		assertNull(shadowOf(host.activity.getApplication()).getNextStartedService());
		host.service.destroy();
		assertEquals(MainService.class.getName(),
				shadowOf(host.activity.getApplication()).getNextStartedService().getComponent().getClassName());
	}
}
