/*
 * Runs the app once as a Robolectric test and prints what it reached instead of asserting. It
 * points the offline folders under target/launch, turns Wi-Fi on, builds Splash and polls up to 30
 * seconds for the activity Splash starts. It then builds that activity with the same intent and
 * prints its class, DataManager's channel and tag counts, and every visible non-empty text in its
 * view tree. Unlike GuideTestBase it starts no server and never clears its folders, so offline
 * data written in one run is there for the next.
 */
package com.miratix.xmltv.guide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.content.DataManager;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app with Robolectric as its host (README: "Start"): Wi-Fi up, the offline folders
 * under target/launch, the listings service at the xmltv.host setting. It opens Splash, waits
 * while it loads, then prints the screen that it reached and what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		// Relative to the working directory, so run from the project root it lands under the
		// build's target folder.
		File folders = new File("target/launch");
		Utility.OFFLINE_PATH = new File(folders, "offline").getAbsolutePath();
		Utility.LIVE_STREAM_PATH = new File(folders, "livestream").getAbsolutePath();
		Utility.CHANNEL_PATH = new File(folders, "channel-icons").getAbsolutePath();
		GuideTestBase.setNetwork(ConnectivityManager.TYPE_WIFI);

		System.out.println("Service: " + Utility.getHostUrl());
		Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
		Intent next = null;
		// The loop ends at the first started intent or after 30 seconds, sleeping 20 ms per pass
		// so Splash's background work can finish.
		for (long end = System.currentTimeMillis() + 30000; next == null
				&& System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			next = shadowOf(screen).getNextStartedActivity();
		}
		// If Splash started nothing in time, Splash itself is reported.
		if (next != null)
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		// DataManager's lists may be null when nothing was loaded; that is printed as 0.
		System.out.println("Channels: " + (DataManager.getAllChannels() == null ? 0 : DataManager.getAllChannels().size())
				+ ", tags: " + (DataManager.getAllTags() == null ? 0 : DataManager.getAllTags().size()));
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Walks depth-first in child order; hidden or empty texts are skipped, but hidden groups
		// are still walked.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE
				&& ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
