/*
 * Checks HomeActivity as the app opens it through Splash. Its buttons must start the expected
 * screens or show the information dialog. The new-functions dialog must show once per version
 * code, and the channel and tag lists must reach offline storage. Back must ask before finishing.
 * Other test classes use startHome to get a Home started the same way.
 */
package com.miratix.xmltv.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.miratix.xmltv.business.RestTvContentManager;
import com.miratix.xmltv.business.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class HomeActivityTest extends GuideTestBase {

	/** Home as the app opens it: Splash checks the network, loads channels and tags, starts Home. */
	static HomeActivity startHome() throws Exception {
		// startApp's intent is passed on, so Home gets whatever extras Splash put in it.
		return Robolectric.buildActivity(HomeActivity.class, startApp()).setup().get();
	}

	private static void assertStarts(HomeActivity home, View button, Class<?> screen) {
		button.performClick();
		assertEquals(screen.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void buttonsStartTheirScreensAndClipButtonsShowTheInformation() throws Exception {
		HomeActivity home = startHome();
		// The buttons' shared parent; its last child is taken as the update button.
		ViewGroup buttons = (ViewGroup) home.findViewById(R.id.home_btn_whatson).getParent();
		assertStarts(home, home.findViewById(R.id.home_btn_whatson), TVWhatsOnActivity.class);
		assertStarts(home, home.findViewById(R.id.home_btn_schedule), TVDailyScheduleActivity.class);
		assertStarts(home, buttons.getChildAt(buttons.getChildCount() - 1), UpdateActivity.class);

		// Both movie buttons are expected to show the same information alert rather than start a
		// screen; each alert is dismissed so that the next click is checked on its own dialog.
		for (int id : new int[] { R.id.home_btn_movies_whatson, R.id.home_btn_movies_daily }) {
			home.findViewById(id).performClick();
			AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(info.isShowing());
			assertEquals(home.getString(R.string.information), shadowOf(info).getMessage());
			info.dismiss();
		}
	}

	@Test
	public void newFunctionsShowOncePerVersionAndListsAreSavedOffline() throws Exception {
		HomeActivity home = startHome();
		Dialog news = ShadowDialog.getLatestDialog();
		assertTrue(news.isShowing());
		WebView page = (WebView) news.findViewById(R.id.new_functions_webview_id);
		assertEquals("file:///android_asset/new_functions_en.html", shadowOf(page).getLastLoadedUrl());
		// The stored version must equal the installed versionCode; a second Home then checks that
		// the dialog stays away.
		assertEquals(home.getPackageManager().getPackageInfo(home.getPackageName(), 0).versionCode,
				home.getSharedPreferences(Utility.SHARED_PREFERENCES, 0).getInt(Utility.APPLICATION_VERSION, 0));

		// A second Home in the same test must show no new dialog: the latest dialog is still the
		// first one.
		Robolectric.buildActivity(HomeActivity.class).setup();
		assertSame(news, ShadowDialog.getLatestDialog());

		// the lists that the offline start reads
		final RestTvContentManager local = new RestTvContentManager();
		// The lists are written in the background, so the test polls until both local reads return
		// a list.
		waitFor(() -> local.getAllLocalChannels() != null && local.getLocalTags() != null);
		assertEquals(6, local.getAllLocalChannels().size());
		assertEquals(12, local.getLocalTags().size());
	}

	@Test
	public void backAsksBeforeExit() throws Exception {
		HomeActivity home = startHome();
		home.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.exitquestion), shadowOf(ask).getTitle());
		// Negative answer; idle runs the click's posted work before the test checks that Home is
		// still open.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.isFinishing());

		home.onBackPressed();
		ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
	}
}
