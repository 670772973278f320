/*
 * Starts online once so Home writes the channel and tag lists to the temp offline folder. It then
 * removes the network and clears BaseActivity.mNetwork so that a new Splash probes again. Splash
 * asks about the network, and the negative answer makes it read the offline lists into
 * DataManager, start Home and finish.
 */
package com.miratix.xmltv.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.miratix.xmltv.business.RestTvContentManager;
import com.miratix.xmltv.guide.content.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class OfflineStartTest extends GuideTestBase {

	@Test
	public void decliningTheNetworkReadsTheOfflineListsAndOpensHome() throws Exception {
		// Home, opened online, writes the channel and tag lists offline
		HomeActivityTest.startHome();
		final RestTvContentManager local = new RestTvContentManager();
		waitFor(() -> local.getAllLocalChannels() != null && local.getLocalTags() != null);

		// -1 leaves no active network.
		setNetwork(-1);
		BaseActivity.mNetwork = null;
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The negative button declines the network; idle runs the click's work before the checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(HomeActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertEquals(6, DataManager.getAllChannels().size());
		assertEquals(6, DataManager.getAllTags().size());
	}
}
