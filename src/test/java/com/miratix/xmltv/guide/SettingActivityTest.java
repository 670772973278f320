/*
 * Tests the settings screen and the shared sound player. Choosing a language stores it and sets
 * BaseActivity.mLanguage and the default Locale, and a Home opened afterwards shows its label in
 * that language. The sound box stores its state whether the box or its parent row is clicked.
 * TVMediaPlayer's static sound array is checked for looping from the first play and for playing
 * again after the app is left by back. The sound tests give ShadowMediaPlayer a media info
 * provider and switch sound off before they end.
 */
package com.miratix.xmltv.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.Button;

import com.miratix.xmltv.business.Utility;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

public class SettingActivityTest extends GuideTestBase {

	/** The What's On label on a Home opened after the choice. */
	private static String homeLabel() {
		// A Home built after the choice reads its label under the newly chosen language.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		return ((Button) home.findViewById(R.id.home_btn_whatson)).getText().toString();
	}

	@Test
	public void languageChoiceIsStoredAndShownInStringsAndDates() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		SharedPreferences prefs = setting.getSharedPreferences(Utility.SHARED_PREFERENCES, 0);

		setting.findViewById(R.id.setting_language_vi).performClick();
		assertEquals("vi", prefs.getString(Utility.LANGUAGE, null));
		assertEquals("Đang chiếu", homeLabel());
		// mLanguage is static, so the choice is seen by every BaseActivity.
		assertEquals(Utility.LANG_VI, BaseActivity.mLanguage);
		assertEquals("vi", Locale.getDefault().getLanguage());

		setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_language_en).performClick();
		assertEquals("en", prefs.getString(Utility.LANGUAGE, null));
		assertEquals("What's on", homeLabel());
		assertEquals(Utility.LANG_EN, BaseActivity.mLanguage);
		assertEquals("en", Locale.getDefault().getLanguage());
	}

	@Test
	public void soundOnAndOffIsStored() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		SharedPreferences prefs = setting.getSharedPreferences(Utility.SHARED_PREFERENCES, 0);
		setting.findViewById(R.id.setting_sound_status).performClick();
		assertTrue(prefs.getBoolean(Utility.SOUND_STATUS, false));
		((android.view.View) setting.findViewById(R.id.setting_sound_status).getParent()).performClick();
		assertFalse(prefs.getBoolean(Utility.SOUND_STATUS, true));
	}

	@Test
	public void aLoopingSoundLoopsFromItsFirstPlay() {
		// ShadowMediaPlayer needs media info for a source before it can be prepared; an empty
		// MediaInfo for every source lets the raw sounds load.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		TVMediaPlayer player = new TVMediaPlayer();
		player.setSoundStatus(true);
		player.playSound(R.raw.menu_select, 1f, 1, RuntimeEnvironment.getApplication());
		// mSounds is indexed from R.raw.menu_back, so menu_select's slot is its id minus
		// menu_back's id.
		assertTrue(TVMediaPlayer.mSounds[R.raw.menu_select - R.raw.menu_back].isLooping());
		player.setSoundStatus(false);
	}

	@Test
	public void soundPlaysAgainAfterTheAppIsLeftByBackAndOpenedAgain() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_sound_status).performClick();
		// back on the root screen leaves the app; its process stays
		setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The What's On button's handler is called directly with no view and plays the menu_select
		// sound.
		Robolectric.buildActivity(HomeActivity.class).setup().get().onTVDailyScheduleButtonClick(null);
		assertTrue(TVMediaPlayer.mSounds[R.raw.menu_select - R.raw.menu_back].isPlaying());
		// Turns sound off again, so the sound state does not carry into other tests.
		setting.findViewById(R.id.setting_sound_status).performClick();
	}
}
