/*
 * Gives every screen test the same starting point: a listings server started by reflection on the
 * port of Utility.getHostUrl(), new temporary folders put into the app's static path fields before
 * each test, Wi-Fi as the active network, mounted external storage, and DataManager reset from the
 * empty offline folder. Tests then call startApp to run Splash until it starts another activity.
 * They drive screens whose work runs on background threads with waitFor, awaitLoaded, clickAction
 * and pickFilter. The path fields and BaseActivity.mNetwork are static, so the @Before set-up must
 * have run before any activity is built.
 */
package com.miratix.xmltv.guide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.content.DataManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.BindException;
import java.net.URI;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Shared set-up for the app's tests: the stand-in listings service on the port that the
 * xmltv.host property names, the offline folders in a temp folder (no channels or tags loaded),
 * and the network state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GuideTestBase {

	/**
	 * Holds what start returned, or the InvocationTargetException when the port was taken; it is
	 * only tested for null, so start is tried at most once in each class loader.
	 */
	private static Object server;

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		// Skipped once a start was tried in this class loader, whether it succeeded or met a taken
		// port; a host URL on port 18080, for example, gives start(18080, the guide.xml file).
		if (server == null) {
			try {
				// GuideServer sits in the default package, which only reflection reaches from here
				server = Class.forName("GuideServer").getMethod("start", int.class, File.class)
						.invoke(null, URI.create(Utility.getHostUrl()).getPort(),
								new File("stubs/server/guide.xml"));
			} catch (InvocationTargetException e) {
				// a BindException: another test class loader's server answers on that port
				if (!(e.getCause() instanceof BindException))
					throw e;
				// Storing the exception marks the start as done, so later test classes in this
				// loader do not try to bind again.
				server = e;
			}
		}
	}

	@Before
	public void pointFoldersAtTemp() throws Exception {
		// Each test gets new folders, so files written by one test never reach the next;
		// TemporaryFolder.newFolder fails if the same name is asked for twice in one test.
		Utility.OFFLINE_PATH = temp.newFolder("offline").getPath();
		Utility.LIVE_STREAM_PATH = temp.newFolder("livestream").getPath();
		Utility.CHANNEL_PATH = temp.newFolder("channel-icons").getPath();
		DownloadActivity.DOWNLOAD_PATH = temp.newFolder("download").getPath();
		// Wi-Fi is the default; a test goes offline with setNetwork(-1).
		setNetwork(ConnectivityManager.TYPE_WIFI);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Splash probes the network only while this shared check is unset
		BaseActivity.mNetwork = null;
		// the offline folder is empty, so this clears the channels and tags that an earlier test left
		DataManager.InitOffline(RuntimeEnvironment.getApplication());
	}

	/** Splash until it opens Home, as the app starts: DataManager and the network ready. */
	protected static Intent startApp() throws Exception {
		// setup runs create, start and resume; Splash then works on other threads, so the started
		// intent is polled rather than read at once.
		final Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		// A one-element array lets the lambda hand the intent out, since a lambda can only capture
		// effectively final locals.
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Waits until the action bar's loading indicator is gone: the screen's load has ended. */
	protected static void awaitLoaded(final Activity activity) throws Exception {
		// Only GONE ends the wait; an INVISIBLE indicator still counts as loading.
		waitFor(() -> activity.findViewById(R.id.actionbar_loading_progress).getVisibility() == View.GONE);
	}

	/** Clicks an item of the QuickAction popup shown last. */
	protected static void clickAction(int index) {
		// index counts the popup's tracks children from zero, so clickAction(1) taps the second
		// action; it fails if no popup was shown.
		popupItems().getChildAt(index).performClick();
	}

	/** Opens the filter popup and picks the item with that text. */
	protected static void pickFilter(BaseActivity activity, String text) {
		activity.findViewById(R.id.filter_btn).performClick();
		ViewGroup items = popupItems();
		// Every item whose text matches is clicked, not only the first; when none matches, nothing
		// is clicked.
		for (int i = 0; i < items.getChildCount(); i++) {
			if (((TextView) items.getChildAt(i)).getText().toString().equals(text))
				items.getChildAt(i).performClick();
		}
	}

	private static ViewGroup popupItems() {
		// This is the application's latest popup window, so if the current click opened none, a
		// popup from an earlier step answers.
		return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.tracks);
	}

	/** An active network of that type, or none when type is -1. */
	protected static void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// newInstance takes the detailed state, the type, subtype 0, available true and the
		// connected state; a null info means no active network.
		NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/**
	 * Runs the main looper, its clock going on with real time, until done answers true: AsyncTasks
	 * and loaders run on real threads.
	 */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		// Twenty seconds of wall-clock time before giving up.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Moves the main looper's clock 20 ms on and runs what came due, then sleeps 20 ms so
			// background threads can post their results to it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.call())
				return;
			// Tested after the condition, so a condition that turns true on the last pass still
			// wins.
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}
}
