/*
 * Home menu screen that labels the four main buttons and shows a what's-new dialog once per new
 * version code. On WiFi or confirmed mobile data it starts a background download of the tag and
 * channel lists. The What's On button checks the network before navigating, offering WiFi settings
 * or asking the user to accept mobile data. mAction remembers which button asked, so the
 * mobile-data choice leads to the right screen. Back opens an exit confirmation whose Yes
 * re-enters onBackPressed to really leave.
 */
package com.miratix.xmltv.guide;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.content.DataManager;
import com.miratix.xmltv.guide.utility.ErrorHandler;

public class HomeActivity extends BaseActivity
{
	final int WHAT_ON = 0;
	final int VIDEO_OFFLINE = 1;
	/**
	 * Set by button handlers before showDialogChooseNetwork, so that carrier() knows which
	 * activity to open.
	 */
	private int mAction = WHAT_ON;
	/**
	 * Static flag that lets the second, confirmed call of onBackPressed pass through to the
	 * default back handling; it is cleared right after.
	 */
	private static boolean mConfirmed	= false;
	public static String LIVE_STREAM_VERSION;
	static final String HOME = "HOME";
    static final String TVWHATON = "TVWhatsOn";
    static final String TVDAILY = "TVDailySchedule";
    static final String MOVIEDAILY = "MovieDailySchedule";
    static final String SETTING = "Setting";
    static final String SEARCH = "Search";
    static final String ABOUT = "About";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
		loadLanguageSetting();
		
		Button btnHome = (Button) findViewById(R.id.home_btn_whatson);
		btnHome.setText(getString(R.string.home_button_whatson));
		
		Button btnSchedule = (Button) findViewById(R.id.home_btn_schedule);
		btnSchedule.setText(getString(R.string.home_button_dailyschedule));
		
		Button btnMovieWhatOn = (Button) findViewById(R.id.home_btn_movies_whatson);
		btnMovieWhatOn.setText(getString(R.string.home_button_download));
		
		Button btnMoviesDaily = (Button)findViewById(R.id.home_btn_movies_daily);
		btnMoviesDaily.setText(getString(R.string.home_button_clips));
		
		// Runs before any network check, so the what's-new dialog appears on the first start after
		// an update whatever the connection.
		CheckVersion();
		try {
			// Check network if online, save Tag, Channel list data offline
			if (mNetwork.getNetworkStatus() == mNetwork.WIFI)
			{
				try
				{
					// A new manager is made on each creation; only the tag and channel lists are
					// fetched here, not schedules.
					fileOfflineManager = new FileTvOfflineManager(DataManager.getAllChannels(), Utility.current_date);
					fileOfflineManager.saveChannelListStart();
					Log.d("tvonhand", "deleteData ------------------");
					Log.d("tvonhand", "downloadSchedule ------------------");
				}
				catch (Exception ex)
				{
					Log.d("tvonhand", "Error homeActivity onCreate" + ex.toString());
				}
			}
			else if (mNetwork.isConfirm3G)
			{
				// On mobile data the lists are fetched only if the user has already accepted
				// mobile data use.
				fileOfflineManager = new FileTvOfflineManager(DataManager.getAllChannels(), Utility.current_date);
				fileOfflineManager.saveChannelListStart();
			}
		
			// Page views are tracked only when some connection exists.
			if (mNetwork.getNetworkStatus() != mNetwork.NO_CONNECTION)
	        {
	    		mTracker.trackPage(HOME);
	        }
		} catch (Exception e)
		{
			Log.e("tvonhand", "Error: " + e.getMessage());
		}
		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	public void onTVWhatsButtonClick(View view)
	{
		playSound(R.raw.menu_select);
		
		mAction = WHAT_ON;
        mTracker.trackPage(TVWHATON);
        // Status is refreshed first, so the branches below reflect the network at click time.
        mNetwork.updateNetworkStatus();
        if (mNetwork.getNetworkStatus() == mNetwork.WIFI)
        {
    		mTracker.trackPage(TVWHATON);
    		gotoActivity(TVWhatsOnActivity.class);
        }
        else if (mNetwork.getNetworkStatus() == mNetwork.NO_CONNECTION)
        {
        	showDialog();
        }
        else
        {
        	// Mobile data without prior confirmation asks the user instead of navigating.
        	if (mNetwork.isConfirm3G)
    		{
            	gotoActivity(TVWhatsOnActivity.class);
            
    		}// 3G is running and not confirm
        	
    		else
    		{
    			showDialogChooseNetwork();			
    		}
    	
        }
	}
	
	public void onTVDailyScheduleButtonClick(View view)
	{
		playSound(R.raw.menu_select);
		
		mTracker.trackPage(TVDAILY);
		gotoActivity(TVDailyScheduleActivity.class);
	}
	
	public void onSearchButtonClick(View view)
	{
		playSound(R.raw.menu_select);
		
		gotoActivity(UpdateActivity.class);
	
	}
	
	public void onSportDaily(View view)
	{
		
		Toast.makeText(this, "Comming Soon", Toast.LENGTH_SHORT).show();
		
	}
	

	public void onMoviesWhatson(View view)
	{
		
		ShowMessageBox("Information", this.getResources().getString(R.string.information));
	}
	
	public void onMovieDailyScheduleButtonClick(View view)
	{
		
		playSound(R.raw.menu_select);
		
		mAction = VIDEO_OFFLINE;
		mTracker.trackPage(MOVIEDAILY);
		ShowMessageBox("Information", this.getResources().getString(R.string.information));
	}
	
	private void showDialogChooseNetwork ()
    {
		ErrorHandler.handleChooseNetwork(this, getString(R.string.ERROR_NO_WIFI_3G_OK_DETECTED), new ErrorHandler.PostHandleChooseNetwork() {

			@Override
			public void yes() {
				playSound(R.raw.menu_select);
				openWifiSetting();
				
			}

			@Override
			public void carrier() 
			{
				playSound(R.raw.menu_select);
				// Accepting mobile data is stored on mNetwork, so later checks of isConfirm3G on
				// it skip the question.
				mNetwork.isConfirm3G = true;
            	if (mAction == WHAT_ON)
            	{
					gotoActivity(TVWhatsOnActivity.class);
            	}
            	else if (mAction == VIDEO_OFFLINE)
            	{
            		gotoActivity(VideoOfflineDailyScheduleActivity.class);
            	}
            	
				
			}

			@Override
			public void cancel() {
				playSound(R.raw.menu_select);
				
			}
			
			
    	});

    }
	@Override
	public void showDialog ()
	{
		ErrorHandler.handleYesNoQuestion(this, getString(R.string.ERROR_NO_WIFI_NO_3G_DETECTED),
				R.string.YES, R.string.NO, new ErrorHandler.PostYesNoQuestion() {
			public void yes() {
				playSound(R.raw.menu_select);
				openWifiSetting();
			}
			public void no() {
				playSound(R.raw.menu_select);
			}
		});
	}
	
	 public void onBackPressed()
	 {
			if (mConfirmed)
			{
					super.onBackPressed();
					mConfirmed = false;
			}
			else
			{
			    Dialog q_exit =  new AlertDialog.Builder(this)
			    .setTitle(getResources().getString(R.string.exitquestion))

			    .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
			    {
	
			    	public void onClick(DialogInterface dialog, int whichButton)
			    	{
			    		Log.v("tvonhand", "back to exit !");
			    		// Set before calling onBackPressed again, so that call takes the
			    		// pass-through branch; the UpdateActivity statics are then reset to zero
			    		// and empty.
			    		mConfirmed = true;
			    		onBackPressed();
			    		UpdateActivity.savePercent = 0;
			    		UpdateActivity.saveStatus = "";
			    		UpdateActivity.exited = true;
			    		
			    	}
	
			    }).setNegativeButton("No", new DialogInterface.OnClickListener() 
			    {
	
						public void onClick(DialogInterface dialog, int whichButton) 
						{
			
						}
			    	}).create();	
	
			    	q_exit.show();
			}
	    }
	
	private void CheckVersion()
	{
		// check version of aplication 
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo ( getPackageName(), 0 );
			SharedPreferences prefs = this.getSharedPreferences(Utility.SHARED_PREFERENCES,   MODE_PRIVATE);
			// A missing stored version reads as 0, so a first install also shows the dialog. For
			// example, stored 3 and current 4 shows it once and stores 4, after which the codes
			// are equal and it stays hidden.
			int lastVersion = prefs.getInt(Utility.APPLICATION_VERSION, 0);
			int currentVersion = pInfo.versionCode;
			if (currentVersion > lastVersion)
			{
				String language = prefs.getString(Utility.LANGUAGE, null);
				showDialogNewFunctions(language);
				SharedPreferences.Editor editor = prefs.edit();
		    	editor.putInt(Utility.APPLICATION_VERSION, pInfo.versionCode);
		        editor.commit();
			}
		} catch ( PackageManager.NameNotFoundException e )
		{
			Log.e("TvOnHand", "Error: Check version " + e.getMessage());
		}
	}
	
	/**
	 * show new functions when: new app is updated or first install
	 */
	private void showDialogNewFunctions(String language)
	{
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.new_functions_dialog);
		dialog.setTitle(R.string.new_functions);
		dialog.setCancelable(true);
		
		Button buttonClose = (Button) dialog.findViewById(R.id.new_functions_cancel_btn);
		buttonClose.setText(R.string.button_close_app);
		buttonClose.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				playSound(R.raw.menu_select);
				dialog.cancel();
			}
		});
		
		WebView webview = (WebView) dialog.findViewById(R.id.new_functions_webview_id);
		// Any language other than the English setting gets the new_functions_vi asset.
		if (language.equalsIgnoreCase(Utility.STR_LANG_EN))
		{
			webview.loadUrl("file:///android_asset/new_functions_en.html");
		}
		else
		{
			webview.loadUrl("file:///android_asset/new_functions_vi.html");
		}
		dialog.show();
	}
	
	public void ShowMessageBox(String title, String msg)
	{
		AlertDialog msgBox  = new AlertDialog.Builder(this).create();
		msgBox.setTitle(title);
		msgBox.setMessage(msg);
		// The button only closes the box; its listener does nothing else.
		msgBox.setButton(this.getResources().getString(R.string.close), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				return;
			}
		});
		
		msgBox.show();

	}
	
}
