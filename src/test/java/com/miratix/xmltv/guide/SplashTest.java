package com.miratix.xmltv.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.content.DataManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends GuideTestBase {

	@Test
	public void startChecksVersionLoadsChannelsAndTagsCachesLiveStreamsThenOpensHome() throws Exception {
		final Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);

		assertEquals(HomeActivity.class.getName(), started[0].getComponent().getClassName());
		assertEquals(6, DataManager.getAllChannels().size());
		assertEquals(6, DataManager.getAllTags().size());
		assertEquals(3, splash.getSharedPreferences(Utility.SHARED_PREFERENCES, 0)
				.getInt(Utility.CHANNEL_VERSION, 0));
		assertTrue(new File(Utility.LIVE_STREAM_PATH, "livestream_2.json").length() > 0);
	}
}
