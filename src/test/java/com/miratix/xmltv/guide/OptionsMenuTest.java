/*
 * Checks the options menu of Home and of another screen. The right items must be visible, and
 * Home's update, settings and about items must start their screens. Exit must ask first and set
 * the shared BaseActivity.isExitApp flag, and SettingActivity must leave volume keys to default
 * handling. visibleItems fills a RoboMenu and lists the visible items' ids by resource entry name.
 */
package com.miratix.xmltv.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

public class OptionsMenuTest extends GuideTestBase {

	/** The ids of the menu's visible items, in order. */
	private static String visibleItems(Activity activity) {
		// the menu as the window asks the screen for it
		Menu menu = new RoboMenu(activity);
		// Only onCreateOptionsMenu is called, not onPrepareOptionsMenu, so only visibility set
		// while creating the menu counts.
		activity.onCreateOptionsMenu(menu);
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).isVisible())
				ids.append(activity.getResources().getResourceEntryName(menu.getItem(i).getItemId())).append(' ');
		// trim drops the trailing space; a menu with no visible items gives an empty string.
		return ids.toString().trim();
	}

	private static void assertItemStarts(Activity activity, int item, Class<?> screen) {
		shadowOf(activity).clickMenuItem(item);
		assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeMenuStartsUpdateSettingsAndAbout() throws Exception {
		HomeActivity home = HomeActivityTest.startHome();
		assertEquals("menu_update menu_setting menu_about menu_exit", visibleItems(home));
		assertItemStarts(home, R.id.menu_update, UpdateActivity.class);
		assertItemStarts(home, R.id.menu_setting, SettingActivity.class);
		assertItemStarts(home, R.id.menu_about, AboutActivity.class);
	}

	@Test
	public void volumeKeysGoOnToTheDefaultHandling() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// false means the key was not consumed, so the default volume handling goes on.
		assertFalse(setting.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void exitOnAnotherScreenAsksThenFinishes() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("menu_update menu_about menu_exit", visibleItems(setting));
		// Not the task root, so finishing leaves the screens below it, which are to react to the
		// flag.
		shadowOf(setting).setIsTaskRoot(false);
		shadowOf(setting).clickMenuItem(R.id.menu_exit);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(setting.getString(R.string.exitquestion), shadowOf(ask).getTitle());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(setting.isFinishing());
		// the screens below finish on resume
		assertTrue(BaseActivity.isExitApp);
		// Reset because the flag is static and would carry over into later tests.
		BaseActivity.isExitApp = false;
	}
}
