/*
 * Opens AboutActivity through Robolectric and checks that its web view loads Constant.ABOUT_URL
 * and that its options menu hides the About item while keeping Settings visible. The shadow web
 * view only records the last URL passed to it, so no page is fetched.
 */
package com.miratix.xmltv.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.webkit.WebView;

import com.miratix.xmltv.guide.utility.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

public class AboutActivityTest extends GuideTestBase {

	@Test
	public void aboutPageLoadsAndItsMenuHidesAbout() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		WebView page = (WebView) about.findViewById(R.id.about_webview_id);
		assertEquals(Constant.ABOUT_URL, shadowOf(page).getLastLoadedUrl());

		// the menu as the window asks the screen for it
		Menu menu = new RoboMenu(about);
		// Called directly on a RoboMenu, so the items the screen inflates and hides can be read
		// back.
		about.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menu_about).isVisible());
		assertTrue(menu.findItem(R.id.menu_setting).isVisible());
	}
}
