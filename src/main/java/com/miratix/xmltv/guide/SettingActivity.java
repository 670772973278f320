/*
 * Settings screen for the UI language (Vietnamese or English radio buttons) and a sound on/off
 * checkbox. onCreate syncs the controls from inherited state (mLanguage and getSoundStatus) and
 * sets up the custom action bar. Picking a language goes from a group click to the select handler,
 * which unchecks the other button and stores the language with setLanguage. reloadActivities then
 * restarts this screen and marks every entry in the app-wide language-changed map. Toggling sound
 * goes through changeSoundStatus, which pushes the checkbox value to both the sound player and the
 * saved setting.
 */
package com.miratix.xmltv.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.content.MyApp;
import com.miratix.xmltv.guide.utility.Constant;

import java.util.HashMap;
import java.util.Iterator;

public class SettingActivity extends BaseActivity  {

	private ActionBar mActionBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mTracker.trackPage("Setting");
		
		initializeLanguageSetting();
		
		initialSoundSetting();
		
		mActionBar = (ActionBar)findViewById(R.id.actionbar);
		mActionBar.setTitle(R.string.menu_setting);
		mActionBar.setShowSearchButton(false);
		mActionBar.setShowRefreshButton(false);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The shared menu includes a settings entry; it is hidden here because this screen is
		// already showing.
		menu.getItem(Constant.MENU_SETTING_INDEX).setVisible(false);
		return true;
	}
	
	/**
	 * reload activities when language changes
	 */
	public void reloadActivities() {
		// Callers always run setLanguage first, so this reads the value just stored.
		loadLanguageSetting();
		//reload this activity
		Intent intent = getIntent();
		// Finishing and starting the same intent recreates the screen, so its strings are loaded
		// again under the new language.
		finish();
		startActivity(intent);
		
		// update language changed status
		MyApp appState = MyApp.getInstance();
		HashMap<String, Boolean> languageChangedStatuses = appState.getLanguageChangedStatus();
	    Iterator<String> iter = languageChangedStatuses.keySet().iterator();
	    while (iter.hasNext()) {
	    	String key = iter.next();
	    	// Overwriting an existing key changes no structure, so iterating keySet while calling
	    	// put does not raise ConcurrentModificationException; every screen key ends up true.
	    	languageChangedStatuses.put(key, true);
	    }
	}
	
	private void initializeLanguageSetting() {
		RadioButton vi = (RadioButton)findViewById(R.id.setting_language_vi);
		RadioButton en = (RadioButton)findViewById(R.id.setting_language_en);
		
		// Any value other than LANG_EN is shown as Vietnamese.
		if (mLanguage == Utility.LANG_EN) {
			en.setChecked(true);
			vi.setChecked(false);
		}
		else {
			en.setChecked(false);
			vi.setChecked(true);
		} 
	}
	
	public void onSelectViClick(View view) {
		RadioButton en = (RadioButton)findViewById(R.id.setting_language_en);
		en.setChecked(false);
		setLanguage(Utility.STR_LANG_VI);
		reloadActivities();
	}
	
	public void onSelectEnClick(View view) {
		RadioButton vi = (RadioButton)findViewById(R.id.setting_language_vi);
		vi.setChecked(false);
		setLanguage(Utility.STR_LANG_EN);
		reloadActivities();
	}
	
	public void onEnGroupClick(View view) {
		// A tap on the row area checks its own button first, then reuses the button handler so
		// both paths share one code path.
		RadioButton en = (RadioButton)findViewById(R.id.setting_language_en);
		en.setChecked(true);
		onSelectEnClick(view);
	}
	
	public void onViGroupClick(View view) {
		RadioButton vi = (RadioButton)findViewById(R.id.setting_language_vi);
		vi.setChecked(true);
		onSelectViClick(view);
	}
	
	private void initialSoundSetting() {
		Boolean sound_status = getSoundStatus();	
		CheckBox chkSound = (CheckBox)findViewById(R.id.setting_sound_status);
		TextView txtvSound = (TextView)findViewById(R.id.setting_sound_status_text);
		
		txtvSound.setText(R.string.setting_sound_off);
		chkSound.setChecked(sound_status);
	}
	
	public void onSoundGroupClick(View view) {
		CheckBox chkSound = (CheckBox)findViewById(R.id.setting_sound_status);
		// Inverts the current checkbox state, for a tap on the row rather than on the box itself.
		if (!chkSound.isChecked()) { 
			chkSound.setChecked(true);
		} else {
			chkSound.setChecked(false);
		}
		changeSoundStatus(view);
	}
	
	public void changeSoundStatus(View view) {
		// The checkbox is read after any toggle, so the new state is applied; the confirmation
		// sound plays last, after the status has changed.
		CheckBox chkSound = (CheckBox)findViewById(R.id.setting_sound_status);
		this.getSound().setSoundStatus(chkSound.isChecked());
		this.setSoundStatus(chkSound.isChecked());
		this.refreshSoundStatus();
		this.playSound(R.raw.menu_select);
	}
	
}
