/*
 * Drives the daily schedule's live-TV play button and the two players it opens. An HLS stream goes
 * to M3U8PlayerActivity's VideoView. An embed goes to VideoPlayerActivity's WebView, which shows
 * an install dialog unless a package with the player's package name is installed. Each test starts
 * the app in @Before and opens the schedule through TVDailyScheduleActivityTest.openDaily.
 * playChannel then selects a gallery position and taps play, returning what that started.
 */
package com.miratix.xmltv.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.miratix.xmltv.business.Utility;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LiveTvTest extends GuideTestBase {

	@Before
	public void start() throws Exception {
		startApp();
	}

	@Test
	public void playButtonOpensHlsInTheM3u8PlayerAndFlashInTheWebViewOrAsksToInstallFlash() throws Exception {
		TVDailyScheduleActivity activity = TVDailyScheduleActivityTest.openDaily("VTV1.vtv.vn");
		View play = activity.findViewById(R.id.playTV);
		// The play button stays hidden for the channel shown when the screen opens.
		assertEquals(View.GONE, play.getVisibility());

		// VTV6 has the HLS stream
		Intent started = playChannel(activity, 2);
		// In the served listings, gallery position 2 holds the channel with the HLS stream.
		assertEquals(M3U8PlayerActivity.class.getName(), started.getComponent().getClassName());
		M3U8PlayerActivity hls = Robolectric.buildActivity(M3U8PlayerActivity.class, started).setup().get();
		assertEquals("http://live.example/vtv6/index.m3u8",
				shadowOf((VideoView) hls.findViewById(R.id.surface)).getVideoURIString());

		// VTV3 has the flash embed; without Flash the player asks to install it
		started = playChannel(activity, 1);
		assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
		// Built without keeping the activity; only the dialog it shows is checked.
		Robolectric.buildActivity(VideoPlayerActivity.class, started).setup();
		Dialog install = ShadowDialog.getLatestDialog();
		assertTrue(install.isShowing());
		assertEquals("Flash Player needed", shadowOf(install).getTitle().toString());
		((TextView) install.findViewById(R.id.need_flash_later_btn)).performClick();
		// The later button only closes the dialog.
		assertFalse(install.isShowing());

		// with Flash installed, the embed plays in the WebView at full size
		PackageInfo flash = new PackageInfo();
		flash.packageName = "com.adobe.flashplayer";
		// The shadow PackageManager now reports this package as installed, and the next player
		// built reads that.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(flash);
		started = playChannel(activity, 1);
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get();
		// The embed page is loaded as data with a base URL, so getLastLoadDataWithBaseURL holds
		// the generated page.
		String page = shadowOf((WebView) player.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		// The page itself is the failure message, so a mismatch shows what was generated.
		assertTrue(page, page.contains("<embed src='http://live.example/player.swf' flashvars='file=vtv3'"
				+ " width='100%' height='100%'"));
	}

	@Test
	public void flashDownloadShowsItsProgressThenOpensTheInstaller() throws Exception {
		TVDailyScheduleActivity activity = TVDailyScheduleActivityTest.openDaily("VTV1.vtv.vn");
		// The player serves both as the task's context and as its third argument.
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, playChannel(activity, 1))
				.setup().get();
		// the install button fetches from the maker's site; the same task fetches from the stand-in
		final DownloadTask task = new DownloadTask(player, Utility.getHostUrl() + "clip/midnight-harbor-trailer.mp4",
				player);
		task.execute();
		// The latest dialog right after execute is the task's progress dialog, whose bar is
		// checked after the task ends.
		Dialog progress = ShadowDialog.getLatestDialog();
		ProgressBar bar = (ProgressBar) progress.findViewById(R.id.progressBar);
		// Polls until the task has finished, so its progress updates and its completion have run
		// on the main looper.
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);

		// Any progress above zero shows that updates arrived; the exact value depends on the
		// file's size.
		assertTrue(bar.getProgress() > 0);
		assertFalse(progress.isShowing());
		// On completion the dialog is closed and the installer is started for a result with the
		// package-archive type.
		assertEquals("application/vnd.android.package-archive",
				shadowOf(player).getNextStartedActivityForResult().intent.getType());
	}

	@Test
	public void aClipAskedForAfterLiveTvWithoutFlashPlaysOnceFlashIsInstalled() throws Exception {
		// live TV asked for without Flash, then left
		TVDailyScheduleActivity activity = TVDailyScheduleActivityTest.openDaily("VTV1.vtv.vn");
		// A player built without the package shows the install dialog and is then left behind.
		Robolectric.buildActivity(VideoPlayerActivity.class, playChannel(activity, 1)).setup();

		// a clip from the clips screen, still without Flash
		VideoOfflineDailyScheduleActivity clips = Robolectric.buildActivity(VideoOfflineDailyScheduleActivity.class)
				.setup().get();
		final ListView list = clips.findViewById(R.id.video_list);
		// The clip list fills from a background load; the served listings hold two clips.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Tapping the first row opens its QuickAction popup; clickAction(0) then plays the clip.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		clickAction(0);
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
				shadowOf(clips).getNextStartedActivity()).setup().get();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		PackageInfo flash = new PackageInfo();
		flash.packageName = "com.adobe.flashplayer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(flash);
		// back from the installer
		player.onActivityResult(0, 0, null);
		String page = shadowOf((WebView) player.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains(Utility.getHostUrl() + "clip/thoi-su-19h.mp4"));
	}

	/** Selects the channel in the gallery, then the play button; what that started. */
	private static Intent playChannel(TVDailyScheduleActivity activity, int position) throws Exception {
		((Gallery) activity.findViewById(R.id.gallery)).setSelection(position);
		// Runs the selection callback that setSelection posted, so the play button's visibility is
		// updated first.
		shadowOf(Looper.getMainLooper()).idle();
		View play = activity.findViewById(R.id.playTV);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		// Null if the click started nothing; callers then fail on getComponent.
		return shadowOf(activity).getNextStartedActivity();
	}
}
