/*
 * Runs the app's start through Splash once. It checks that startApp ends on HomeActivity, that
 * DataManager holds 6 channels and 6 tags, that channel version 3 is stored in shared preferences,
 * and that live stream file version 2 is written non-empty under LIVE_STREAM_PATH.
 */
package com.miratix.xmltv.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.content.DataManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SplashTest extends GuideTestBase {

	@Test
	public void startChecksVersionLoadsChannelsAndTagsCachesLiveStreamsThenOpensHome() throws Exception {
		assertEquals(HomeActivity.class.getName(), startApp().getComponent().getClassName());
		assertEquals(6, DataManager.getAllChannels().size());
		assertEquals(6, DataManager.getAllTags().size());
		assertEquals(3, RuntimeEnvironment.getApplication().getSharedPreferences(Utility.SHARED_PREFERENCES, 0)
				.getInt(Utility.CHANNEL_VERSION, 0));
		assertTrue(new File(Utility.LIVE_STREAM_PATH, "livestream_2.json").length() > 0);
	}
}
