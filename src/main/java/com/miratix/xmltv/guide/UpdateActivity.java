/*
 * Screen that starts or cancels the data update and keeps its progress, status text and button
 * labels in static fields, so a recreated activity can restore them. onCreate resolves the
 * localized strings, then rebuilds the view from savePercent and saveStatus. The button toggles
 * the static updating flag: off starts an updateAsyncTask, on switches the screen to a canceling
 * state.
 */
package com.miratix.xmltv.guide;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.content.DataManager;

public class UpdateActivity extends BaseActivity {

	/**
	 * Static so they outlive one activity instance; each onCreate points them at the new views.
	 */
	public static ProgressBar progess;
	public static TextView status;
	public static Button updateButton;
	public static ActionBar mActionBar;
	updateAsyncTask taskupdate;
	/**
	 * A nonzero value at onCreate means an update was in progress, so the cancel label and loading
	 * indicator are restored.
	 */
	public static int savePercent = 0;
	public static String saveStatus = "";
	public static Context  _context;
	public static boolean updating = false, exited = false;

	public static String str_canceling, str_cancel,
			str_update, str_downloading,
			str_installing,
			str_updateconplete,
			str_downloadingicon,
			str_connect_fail;
	
	protected FileTvOfflineManager fileOfflineManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		fileOfflineManager = new FileTvOfflineManager(
				DataManager.getAllChannels(), Utility.current_date);

		progess = (ProgressBar) findViewById(R.id.progressBarUpdate);
		status = (TextView) findViewById(R.id.textStatusUpdate);
		updateButton = (Button) findViewById(R.id.buttonUpdate);
		loadLanguageSetting();
		str_canceling = getResources().getString(R.string.cancelingbutton);
		str_cancel = getResources().getString(R.string.cancelbutton);
		str_update = getResources().getString(R.string.updatebutton);
		str_downloading = getResources().getString(R.string.downloadingstring);
		str_installing = getResources().getString(R.string.installingstring);
		str_updateconplete = getResources().getString(R.string.updatecomplete);
		str_downloadingicon = getResources().getString(
				R.string.downloadingicon);
		str_connect_fail = getResources().getString(R.string.connectfail);

		if (savePercent != 0) {
			progess.setProgress(savePercent);
			status.setText(saveStatus);
			updateButton.setText(str_cancel);
			mActionBar.setLoading(true);
		} else {
			updateButton.setText(str_update);
		}
		// Matches the literal "Canceling..." stored at cancel time, not the localized label.
		if (saveStatus.contains("Canceling")) {
			updateButton.setText(str_canceling);
			updateButton.setEnabled(false);
			status.setText(str_canceling);
		}
		mActionBar.setTitle(getResources().getString(R.string.menu_update));
		mActionBar.getSearchButton().setVisibility(View.INVISIBLE);
		mActionBar.getSearchButton().getLayoutParams().width = 0;
		_context=getBaseContext();
	}

	public void onUpdateButtonClick(View v) {
		// Cancelling only clears the flag and disables the button; the running task is not
		// cancelled in this method.
		if (updating == false) {
			updating = true;
			mActionBar.setLoading(true);
			taskupdate = new updateAsyncTask();
			// The argument is the single parameter handed to the task's execute.
			taskupdate.execute("Updated");

			updateButton.setText(str_cancel);
			mTracker.trackUpdate();
		} else {
			updating = false;
			saveStatus = "Canceling...";
			updateButton.setText(str_canceling);
			updateButton.setEnabled(false);
			status.setText(str_canceling);
			
			mTracker.trackCancelUpdate();
		}
	}
}
