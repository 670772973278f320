/*
 * Covers starting the app without Wi-Fi. Splash's delayed network check shows a dialog chosen by
 * network type. With mobile data only, the dialog offers Wi-Fi, mobile data or cancel, and
 * choosing mobile data leads to Home with isConfirm3G set. With no network, it opens Wi-Fi
 * settings, and coming back hands over to WaitingForWifiActivity and finishes Splash. The waiting
 * screen polls on its own thread; the tests check that the thread ends with the screen and that
 * Wi-Fi coming up starts Splash with isBackFromWaitingScreen set.
 */
package com.miratix.xmltv.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartWithoutWifiTest extends GuideTestBase {

	@Before
	@After
	public void forgetWaitingScreen() {
		// The flag is static, so it is cleared before and after each test; a value set in one
		// test, as the last test does, cannot change how Splash starts in another.
		Splash.isBackFromWaitingScreen = false;
	}

	/** The dialog that Splash shows once its delayed network check has run. */
	private static AlertDialog dialogOf(final Splash splash, final int message) throws Exception {
		// The check runs after a delay, so this polls until a dialog exists before checking its
		// message.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(message), shadowOf(dialog).getMessage());
		return dialog;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs the work the click posts to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mobileDataOnlyAsksWhichNetworkAndMobileDataLoadsHome() throws Exception {
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		final Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		AlertDialog choose = dialogOf(splash, R.string.ERROR_NO_WIFI_3G_OK_DETECTED);
		assertEquals(splash.getString(R.string.USE_WIFI), choose.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals(splash.getString(R.string.USE_3G), choose.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		assertEquals(splash.getString(R.string.CANCEL), choose.getButton(AlertDialog.BUTTON_NEGATIVE).getText());

		click(choose, AlertDialog.BUTTON_NEUTRAL);
		// A one-slot array, because the lambda can only capture effectively final locals;
		// getNextStartedActivity consumes the intent, so it is kept the first time it is seen.
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(HomeActivity.class.getName(), started[0].getComponent().getClassName());
		assertTrue(BaseActivity.mNetwork.isConfirm3G);
	}

	@Test
	public void noNetworkAsksForWifiAndBackFromSettingsWaitsForIt() throws Exception {
		setNetwork(-1);
		ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
		Splash splash = controller.get();
		click(dialogOf(splash, R.string.ERROR_NO_WIFI_NO_3G_DETECTED), AlertDialog.BUTTON_POSITIVE);
		assertEquals("android.settings.WIFI_SETTINGS", shadowOf(splash).getNextStartedActivity().getAction());

		// Coming back from settings runs restart and resume, where Splash moves on to the waiting
		// screen.
		controller.pause().stop().restart().resume();
		assertEquals(WaitingForWifiActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	/** The threads that run a waiting screen's Wi-Fi polling. */
	private static Set<Thread> pollingThreads() {
		// A thread counts when any frame in its stack is a run method on exactly
		// WaitingForWifiActivity; frames of nested classes have other class names and do not
		// count.
		Set<Thread> threads = new HashSet<Thread>();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : thread.getValue())
				if (frame.getClassName().equals(WaitingForWifiActivity.class.getName()) && frame.getMethodName().equals("run"))
					threads.add(thread.getKey());
		return threads;
	}

	@Test
	public void waitingScreenLeftWithoutResumingStopsPolling() throws Exception {
		setNetwork(-1);
		// Threads already polling from earlier tests are noted first and removed afterwards, so
		// only a thread left by this screen fails the test.
		Set<Thread> before = pollingThreads();
		Robolectric.buildActivity(WaitingForWifiActivity.class).setup().pause().stop().destroy();
		// Gives the polling thread half a second to notice the screen is gone and exit.
		Thread.sleep(500);
		Set<Thread> left = pollingThreads();
		left.removeAll(before);
		assertTrue(left.isEmpty());
	}

	@Test
	public void waitingScreenReturnsToSplashWhenWifiComesUp() throws Exception {
		setNetwork(-1);
		final WaitingForWifiActivity waiting = Robolectric.buildActivity(WaitingForWifiActivity.class).setup().get();
		assertEquals(waiting.getString(R.string.WAITING_FOR_WIFI),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// past the first check, one second after the start
		final long later = System.currentTimeMillis() + 1500;
		// Waits in real time, since the polling runs on its own thread rather than through the
		// main looper.
		waitFor(() -> System.currentTimeMillis() > later);
		assertNull(shadowOf(waiting).getNextStartedActivity());

		// Switching to Wi-Fi lets the next poll start Splash.
		setNetwork(ConnectivityManager.TYPE_WIFI);
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(waiting).getNextStartedActivity()) != null);
		assertEquals(Splash.class.getName(), started[0].getComponent().getClassName());
		assertTrue(Splash.isBackFromWaitingScreen);
	}
}
