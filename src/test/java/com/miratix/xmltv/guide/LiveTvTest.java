package com.miratix.xmltv.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.VideoView;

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
		assertEquals(View.GONE, play.getVisibility());

		// VTV6 has the HLS stream
		Intent started = playChannel(activity, 2);
		assertEquals(M3U8PlayerActivity.class.getName(), started.getComponent().getClassName());
		M3U8PlayerActivity hls = Robolectric.buildActivity(M3U8PlayerActivity.class, started).setup().get();
		assertEquals("http://live.example/vtv6/index.m3u8",
				shadowOf((VideoView) hls.findViewById(R.id.surface)).getVideoURIString());

		// VTV3 has the flash embed; without Flash the player asks to install it
		started = playChannel(activity, 1);
		assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
		Robolectric.buildActivity(VideoPlayerActivity.class, started).setup();
		Dialog install = ShadowDialog.getLatestDialog();
		assertTrue(install.isShowing());
		assertEquals("Flash Player needed", shadowOf(install).getTitle().toString());
		((TextView) install.findViewById(R.id.need_flash_later_btn)).performClick();
		assertFalse(install.isShowing());

		// with Flash installed, the embed plays in the WebView at full size
		PackageInfo flash = new PackageInfo();
		flash.packageName = "com.adobe.flashplayer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(flash);
		started = playChannel(activity, 1);
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, started).setup().get();
		String page = shadowOf((WebView) player.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<embed src='http://live.example/player.swf' flashvars='file=vtv3'"
				+ " width='100%' height='100%'"));
	}

	/** Selects the channel in the gallery, then the play button; what that started. */
	private static Intent playChannel(TVDailyScheduleActivity activity, int position) throws Exception {
		((Gallery) activity.findViewById(R.id.gallery)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		View play = activity.findViewById(R.id.playTV);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		return shadowOf(activity).getNextStartedActivity();
	}
}
