/*
 * Supplies shared behaviour for the guide's activities. On creation each screen gets a tracker and
 * the shared preferences and registers its class name with MyApp. On resume it restarts itself if
 * MyApp's entry for it is true, restarts a stopped network-check thread and finishes while an exit
 * is pending. Static fields hold state shared across screens: the network helper, the click-sound
 * player, the offline manager, the language code and the exit flags. The menu and keys lead to
 * update, settings, about and exit, and programme actions set an alarm, share by e-mail chooser or
 * search for similar programmes.
 */
package com.miratix.xmltv.guide;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.miratix.xmltv.Channel;
import com.miratix.xmltv.Programme;
import com.miratix.xmltv.business.NetworkUtility;
import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.content.MyApp;
import com.miratix.xmltv.guide.intent.AlarmReceiver;
import com.miratix.xmltv.guide.utility.ErrorHandler;
import com.miratix.xmltv.guide.utility.MyTracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BaseActivity extends Activity { 	

	/**
	 * This is shared by every screen and never set in this class; the update menu entry uses it
	 * directly, so it must be set before that entry is chosen.
	 */
	protected static	NetworkUtility mNetwork=null;
	
	/**
	 * Set when exit is confirmed on a screen that is not the task root; each screen then finishes
	 * on resume until the root clears it.
	 */
	protected static boolean isExitApp=false;
	protected static boolean isAtHome =false;
	
	protected SharedPreferences mSettings;
		
	protected MyTracker 	mTracker;
	
	/**
	 * One player shared by all screens, created on first use and dropped by destroyApp.
	 */
	private static TVMediaPlayer sound;
	
	protected static int mScreenWidth;
	protected static int mScreenHeight;
	
	protected static int mLanguage; 

	protected static boolean isSDCardAvailable=false;
	
    /**
     * alarmProgramme fills these and then copies them into the alarm intent; being static, they
     * keep the last alarm's text.
     */
    public static String Alarm_title="",Alarm_content="",Alarm_subtitle="";
    
    public static Channel oldChannel;
    
    
	public static boolean isFirstTimeLaunchApp=false;

	/** Called when the activity is first created. */
	
	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTracker = new MyTracker(getBaseContext());
		mSettings = getSharedPreferences(Utility.SHARED_PREFERENCES, MODE_PRIVATE);
		
		// Registers this screen's class name as false; onResume restarts the screen when that
		// entry reads true and resets it.
		MyApp appState = MyApp.getInstance();
		appState.add(this.getClass().getName(), false);

	}

	final String SETTING="Setting";
	final String ABOUT="About";
	
	protected void gotoActivity(Class<?> activity){
		Intent intent=new Intent(getBaseContext(),activity);
		startActivity(intent);
	}
		
	@Override
	public boolean onCreateOptionsMenu( Menu menu) {
		// The locale is applied before inflating so the menu titles load in the chosen language.
		loadLanguageSetting();
		getMenuInflater().inflate(R.layout.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_update:
			playSound(R.raw.menu_select);
			
			//1.KiemTra Netwook
			mNetwork.updateNetworkStatus();
			
			// A CARRIER status does nothing.
			if(mNetwork.getNetworkStatus()==mNetwork.WIFI)
			{
				gotoActivity(UpdateActivity.class);
			}
			else if(mNetwork.getNetworkStatus()==mNetwork.NO_CONNECTION)
			{
				showDialog();
			}
			
			break;
		case R.id.menu_setting:
			playSound(R.raw.menu_select);
			gotoActivity(SettingActivity.class);
			break;
		case R.id.menu_about:
			playSound(R.raw.menu_select);
			gotoActivity(AboutActivity.class);
			break;
		case R.id.menu_exit:
			//create yes/no dialog to ask the user to confirm the exit action
			Dialog yes_no = new AlertDialog.Builder(this)
			.setTitle(getResources().getString(R.string.exitquestion))
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					playSound(R.raw.menu_select);
					
					// Background work and sound stop first. A screen above the root finishes and
					// raises isExitApp so screens under it finish as they resume; the root kills
					// the process instead.
					destroyApp();
					if(isTaskRoot()==false)
					{
						BaseActivity.this.finish();
						BaseActivity.isExitApp=true;
					}
					else
					{
						android.os.Process.killProcess(android.os.Process.myPid());
						UpdateActivity.savePercent=0;
						UpdateActivity.saveStatus="";
						UpdateActivity.exited=true;
					}
			
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).create();
			yes_no.show();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Creates the shared player on first call and loads the stored sound setting into it; later
	 * calls reuse it without re-reading the setting, which is what refreshSoundStatus does.
	 */
	protected TVMediaPlayer getSound(){
		if(sound==null){
			sound=new TVMediaPlayer();
			refreshSoundStatus();
		}
		return sound;
	}
	protected void refreshSoundStatus(){
		if(sound == null){
			sound=new TVMediaPlayer();
		}
		sound.setSoundStatus(this.getSoundStatus());
	}
	
	protected void destroyApp(){
		Log.d("tvonhand", "destroy app int baseActivity ");
		if(sound!=null) sound.destroy();
		// A destroyed player plays nothing, so the next sound builds a new one.
		sound = null;
		 try
		{
			if(this.fileOfflineManager != null)
			{
				 // Raises the manager's stop flag and interrupts each of its two worker threads
				 // still alive, then drops the static reference; any exception is only logged.
				 fileOfflineManager.isBreakRunning=true;
				
					if(fileOfflineManager.saveAllScheduleThread!=null)
					{
						if (fileOfflineManager.saveAllScheduleThread.isAlive())
					     fileOfflineManager.saveAllScheduleThread.interrupt();
					}
					
					if(fileOfflineManager.deleteOldDataThread!=null)
					{
						if (fileOfflineManager.deleteOldDataThread.isAlive())
					     fileOfflineManager.deleteOldDataThread.interrupt();
					}
			}	
			fileOfflineManager = null;
			
		}catch(Exception ex)
		{
			Log.d("tvonhand", "Error baseActivity DestroyApp" + ex.toString());
		}
		
	}
	
	/**
	 * No stored code means first launch: "en" is saved and isFirstTimeLaunchApp is set. Only "en"
	 * maps to LANG_EN, and any other code, such as "vi" or "fr", gives LANG_VI. The code then
	 * becomes the default locale and the base context's resource configuration.
	 */
	protected void loadLanguageSetting(){
		SharedPreferences settings = getSharedPreferences(Utility.SHARED_PREFERENCES, MODE_PRIVATE);
		
		String lang = getLanguage_();
		if(lang != null){
			lang = settings.getString(Utility.LANGUAGE, lang);
			Log.e("tvonhand", "the next time to load : "+lang);
		}else{
			lang = Utility.STR_LANG_DEF;
			setLanguage(lang);
			isFirstTimeLaunchApp = true;
			Log.e("tvonhand", "the first time to load : "+lang);
		}
		
		int res = lang.compareTo(Utility.STR_LANG_EN);
		if(res  == 0) mLanguage = Utility.LANG_EN;
		else mLanguage = Utility.LANG_VI;
		
		Locale locale = new Locale(lang); 
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * Sound stays off until the user turns it on.
     */
    protected Boolean getSoundStatus(){
		return mSettings.getBoolean(Utility.SOUND_STATUS, false);
	}
	
	protected void setSoundStatus(Boolean status){
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean(Utility.SOUND_STATUS,status);
		// commit writes at once on the calling thread; its success result is ignored.
		editor.commit();
	}
	
	protected void setLanguage(String language){
		SharedPreferences.Editor editor = mSettings.edit();
		editor.putString(Utility.LANGUAGE,language);
		editor.commit();
	}
	
	/**
	 * Returns null when no language was ever saved, which loadLanguageSetting treats as first
	 * launch.
	 */
	protected String getLanguage_(){
		SharedPreferences settings = getSharedPreferences(Utility.SHARED_PREFERENCES, MODE_PRIVATE);
		return settings.getString(Utility.LANGUAGE, null);
	}
	
	protected void playSound(int soundID){
		Log.e("tvonhand", "play sound "+soundID);
		getSound().playSound(soundID, this.getBaseContext());
	}
	
	//alarm
	protected void alarmProgramme(Programme mProgramme, long wait_time) {
        
        Intent intent = new Intent(this,AlarmReceiver.class);		
        AlarmManager manager=(AlarmManager) getSystemService(ALARM_SERVICE);
        intent.putExtra("Ringtone", Uri.parse("file:///sdcard/audio.mp3"));
        intent.putExtra("vibrationPatern", new long[] {200l, 300l});
	    
	 // Get programme title, content and subtitle
        try {        
          SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");		   
          // Alarm text is kept in static fields and travels in the intent's extras, which outlive
          // the process. If the programme has no subtitle, get(0) throws after the title and
          // content are already set, and the subtitle falls back to "TvOnHand".
          Alarm_title = mProgramme.titles.get(0).value;
		  Alarm_content = mProgramme.titles.get(0).value + " - "+dateFormat.format(mProgramme.start.date);
		  Alarm_subtitle = mProgramme.subTitles.get(0).value;           
        }
        catch(Exception ex) {    	
		   Log.e("TvOnHand", "Error: " +ex.getMessage());
		   Alarm_subtitle = "TvOnHand";
	    }    
        intent.putExtra("Alarm_title", Alarm_title);
        intent.putExtra("Alarm_content", Alarm_content);
        intent.putExtra("Alarm_subtitle", Alarm_subtitle);
		
        // The alarm fires wait_time milliseconds before the start: a 20:00 start with wait_time
        // 600000 gives 19:50. A trigger already past shows a toast and sets nothing.
        long waittime = mProgramme.start.date.getTime()-wait_time;
		
		long now = Calendar.getInstance().getTimeInMillis();
		if(now > waittime){
			Toast.makeText(this, "You can't set alarm for this programme because it's late", Toast.LENGTH_LONG).show();
		}
		else{
			// A fixed request code and the same intent yield the same PendingIntent, its extras
			// updated. AlarmManager replaces any alarm already set with it, so only one programme
			// alarm exists at a time.
			PendingIntent pintent = PendingIntent.getBroadcast(getBaseContext(), 123456, intent, PendingIntent.FLAG_UPDATE_CURRENT);                 
			manager.set(AlarmManager.RTC_WAKEUP, waittime, pintent);     
			// Only the first category is tracked, and only when present and non-null.
			if (mProgramme.categories.size() > 0) {
				if (mProgramme.categories.get(0).value != null)
						mTracker.trackAlarm(mProgramme.categories.get(0).value);
			} 
			Toast.makeText(this,"You were set alarm in "+new Date(waittime).toString(), Toast.LENGTH_LONG).show();
		}
    }
	
	//share
	protected void shareProgramme(Programme mProgramme) {
		// At least one title is required; subtitle and description fall back to a single space.
		String title = mProgramme.titles.get(0).value;
		mTracker.trackShare(title);
		
		// date share 
		String[] mDayOfWeek = {"CN","T2","T3","T4","T5","T6","T7"};
		// java.util.Date gives a zero-based month, the year less 1900, and getDay() with 0 for
		// Sunday, which indexes mDayOfWeek so Sunday maps to "CN" and Monday to "T2".
		int month = mProgramme.start.date.getMonth()+1;
		int day = mProgramme.start.date.getDate();
		int dayofweek = mProgramme.start.date.getDay();
		int year = mProgramme.start.date.getYear()+1900;
		String time = "";
		// Vietnamese uses kk, hours 1 to 24, so a Tuesday start at 20:05 begins "20:05 T3, "
		// followed by day/month/year; other languages use the US-locale pattern with English day
		// and month names.
		if(mLanguage == Utility.LANG_VI)
			time = new SimpleDateFormat("kk:mm", Locale.US).format(mProgramme.start.date)+" "+mDayOfWeek[dayofweek]
							+", "+day+"/"+month+"/"+year;
		else
			time = new SimpleDateFormat("EEE, MMM-d yyyy, kk:mm", Locale.US).format(mProgramme.start.date);
		Log.e("tvonhand", "Share Time: "+time);
		
		String subtitles = new String(" ");
		String desces = new String(" ");
		if (mProgramme.subTitles.size() > 0) {
			subtitles =  mProgramme.subTitles.get(0).value;
		}
		if (mProgramme.desces.size() > 0) {
			desces = mProgramme.desces.get(0).value;
		}
		
		//share
		StringBuilder total = new StringBuilder();
		// Template lines are joined without separators, and a read failure leaves the template
		// partial or empty.
		InputStreamReader isr = new InputStreamReader(getResources()
				.openRawResource(R.raw.share_template));
		BufferedReader br = new BufferedReader(isr);
		String line = null;
		try {
			while ((line = br.readLine()) != null) {
				total.append(line);
			}
			br.close();
		} catch (IOException e) {
			Log.e("tvonhand", "Could not read from template.", e);
		}

		
		String share = this.getResources().getString(R.string.quickaction_share);
		String subject = String.format(this.getResources().getString(R.string.share_mail_subject), time, title);
		String share_header = String.format(this.getResources().getString(R.string.share_header), time, title);
		String share_time = String.format(this.getResources().getString(R.string.share_time), time, title);
		String share_proString = String.format(this.getResources().getString(R.string.share_programme), time, title);
		// The template's format specifiers take, in order, title, subtitle, description, time,
		// header, time line, programme line and footer; the HTML body is reduced to plain text
		// before sending.
		String body = String.format(total.toString(), title, subtitles,desces, time,share_header, share_time, share_proString,
				this.getString(R.string.share_footer));
		// A text/plain ACTION_SEND goes through a chooser titled with the share string, so any app
		// that sends text can take it.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html
				.fromHtml(body).toString());
		this.startActivity(Intent.createChooser(emailIntent, share));
	}
	
	//search similar
	protected void searchSimilar(Programme mProgramme) {
		// SearchActivity gets an ACTION_SEARCH intent with the first title, the first subtitle
		// when present, and the start time in epoch milliseconds.
		Intent intent = new Intent(this, SearchActivity.class);
		intent.setAction(Intent.ACTION_SEARCH);
		intent.putExtra("titles", mProgramme.titles.get(0).value);
		if(mProgramme.subTitles.size() > 0) {
			intent.putExtra("subtitles", mProgramme.subTitles.get(0).value);
		}
		intent.putExtra("from",mProgramme.start.date.getTime());
		startActivity(intent);
	}
	
	/**
	 * Shared by all screens; destroyApp interrupts its threads and sets it back to null.
	 */
	protected static	 FileTvOfflineManager  fileOfflineManager=null;
	 
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();

		MyApp appState = MyApp.getInstance();
		// Unboxes MyApp's entry for this class, which onCreate set to false.
		Boolean isChangedLanguage = appState.get(this.getClass().getName());
		if(isChangedLanguage){
			Intent intent = getIntent();
			// Finishing and restarting with the same intent rebuilds the screen, so resources
			// reload under the new locale; resetting the entry keeps this to one restart.
			finish();
			startActivity(intent);
			appState.add(this.getClass().getName(), false);
			Log.d("XP", "restart activity");
		}
		
		// Restarts the network-check thread if it has stopped; any failure is ignored.
		try{
			if(mNetwork != null && mNetwork.networkChecking != null)
				if(!mNetwork.networkChecking.isAlive())
					mNetwork.autoUpdateNetwork();
		}catch(Exception ex){}
		
		
		// While an exit is pending, every resumed screen finishes, and the task root also clears
		// the flag.
		if(isExitApp){
			if(isTaskRoot()==true)
			{
				isExitApp=false;
			}
			finish();
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press plays the click and, on the root or home screen, stops background
		// work before the default back handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			playSound(R.raw.menu_select);
			if(isTaskRoot() || isAtHome)
			{
				destroyApp();
			}
			return super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getRepeatCount() == 0) {
			playSound(R.raw.menu_select);
			openOptionsMenu();
		}

		// Repeated back and menu presses are consumed here. Every other key, such as volume, goes on
		// to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
	}
	
	 public  void  openWifiSetting()
	 {
		// NEW_TASK opens the system Wi-Fi settings as a task of their own.
		Intent intent = new Intent("android.settings.WIFI_SETTINGS");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent); 
	 }	 
	//hien thi alet message
	public void showDialog()
    {
    	// Offers Wi-Fi settings when no connection is found; either answer plays the click.
    	ErrorHandler.handleYesNoQuestion(this,this.getString(R.string.ERROR_NO_WIFI_NO_3G_DETECTED),R.string.YES,R.string.NO, 
    			new ErrorHandler.PostYesNoQuestion()
    			{
					@Override
					public void yes() {
						playSound(R.raw.menu_select);
						openWifiSetting();
					}
					
					@Override
					public void no() {
						playSound(R.raw.menu_select);
					}
		
				});
    }
	
	
}
