/*
 * Launch screen that picks a data source from the network state, then hands off to HomeActivity.
 * onCreate records the open time and screen size, builds an off-screen start button, and posts a
 * message handled 500 ms later. That handler runs update, which starts cLoading on wifi, offers
 * wifi / carrier / offline on a carrier connection, or asks for wifi otherwise. Declining falls
 * back to offline data from external storage. Choosing wifi settings sets a flag, so onResume
 * sends the user to WaitingForWifiActivity. The public static fields are shared with other classes
 * and cleared when this activity stops or is destroyed.
 */
package com.miratix.xmltv.guide;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miratix.xmltv.business.NetworkUtility;
import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.content.DataManager;
import com.miratix.xmltv.guide.utility.ErrorHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Splash extends BaseActivity {

	private ConnectivityManager mConnectivityManager;
	private ProgressBar mProgressBar;
	private TextView txtLoading;
	public static FileTvOfflineManager fileTvOfflineManager;
	/**
	 * Declared but not read in this class.
	 */
	public final int REACH_MAX_TIME = 6000;
	public static cLoading mLoading;
	public static Button mStartMainActivityButton;
	public static boolean isBackFromWaitingScreen = false;
	private boolean isRunningMainActivity = false;
	private boolean isWifiSettingsIsOpening = false;
	

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		isFirstTimeLaunchApp = false;
		loadLanguageSetting();
		isExitApp = false;
		setContentView(R.layout.splash);

		Date date = new Date();
		SimpleDateFormat simpDate;
		// "kk" is the 1-24 hour field, so five minutes past midnight is tracked as "24:05", not
		// "00:05".
		simpDate = new SimpleDateFormat("kk:mm");
		String currentTime = simpDate.format(date);
		mTracker.trackTimeOpenApp(currentTime);

		Display display = getWindowManager().getDefaultDisplay();
		// Stored in inherited fields before any other setup step.
		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();
		Log.d("tvonhand", "screen width = " + mScreenWidth + " Screen height : "
				+ mScreenHeight);
		
		mProgressBar = (ProgressBar) findViewById(R.id.splash_loading_progress);
		txtLoading = (TextView) findViewById(R.id.splash_loading_text);

		// This button is never added to the layout, so its listener runs only when code elsewhere
		// clicks it programmatically; it is the hand-off point to the home screen.
		mStartMainActivityButton = new Button(getBaseContext());

		// Captured once at launch; later code reading Utility.current_date sees this moment.
		Utility.current_date = Calendar.getInstance().getTime();

		mStartMainActivityButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// If loading finished, go home. Otherwise data is loaded synchronously with
				// DataManager.Init, and any exception shows the server-data error and keeps the
				// splash open.
				if (mLoading.isFinish) {
					startMainActivity();
					finish();
				} else {
					if (isFirstTimeLaunchApp == false) {
						try {
							DataManager.Init(getBaseContext());
							startMainActivity();
							finish();
						} catch (Exception e) {
							ErrorHandler
									.handleError(
											Splash.this,
											getString(R.string.errormessage_server_data_error));
						}
					} else {
						ErrorHandler.handleError(Splash.this,
								getString(R.string.errormessage_server_data_error));
					}
				}
			}
		});

		Message msg = new Message();
		msg.obj = this;
		// Deferring update until after onCreate returns lets the splash layout appear before any
		// network check or dialog.
		mSplashHandler.sendMessageDelayed(msg, 500);
	}

	/**
	 * Created on the main thread with no looper argument, so it is bound to the main looper.
	 * Because the Runnable is run directly rather than on a new thread, update runs on the UI
	 * thread and can show dialogs.
	 */
	private Handler mSplashHandler = new Handler() {

		public void handleMessage(Message msg) {
			Runnable myRunable = new Runnable() {

				public void run() {
					update();
				}
			};
			myRunable.run();
		}
	};

	public void update() {

		// Only the first call builds the network helper and probes storage; later calls reuse
		// mNetwork and its stored status.
		if (mNetwork == null) {
			mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			mNetwork = new NetworkUtility(mConnectivityManager);
			mNetwork.updateNetworkStatus();

			isSDCardAvailable = isHasSDCard();
		}

		if (isBackFromWaitingScreen) {		
			isBackFromWaitingScreen = false;
			// Coming back from the waiting screen, only wifi is accepted; otherwise the retry
			// dialog is shown instead of the three-way choice.
			if (mNetwork.isWifiAlive()) {
				// start loading thread
				mNetwork.setNetworkStatus(mNetwork.WIFI);
				txtLoading.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
				mLoading = new cLoading(getBaseContext());
			} else {
				showDialogRetry();
			}
		} else {
			// Uses the status from updateNetworkStatus. CARRIER leads to the three-way choice; any
			// other non-wifi value means no usable network.
			if (mNetwork.getNetworkStatus() != mNetwork.WIFI) {
				Log.d("tvonhand", "---------- no wifi -------------");
				if (mNetwork.getNetworkStatus() == mNetwork.CARRIER) {
					Log.d("tvonhand", "---------- 3G is ok -------------");
					showDialogChooseNetwork();
				} else {
					Log.d("tvonhand", "---------- no wifi no 3G -------------");
					showDialogAskWifiConnection(R.string.ERROR_NO_WIFI_NO_3G_DETECTED);
				}
			} else {
				Log.d("tvonhand", "---------- wifi is ok-------------");
				txtLoading.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
				mLoading = new cLoading(getBaseContext());
			}
		}
	}

	public void startMainActivity() {
		Intent intent = new Intent(getBaseContext(), HomeActivity.class);
		startActivity(intent);
	}

	private void showDialogRetry() {
		Log.d("tvonhand", "is show dialog retry  -----------");
		ErrorHandler.handleYesNoQuestion(this,
				getString(R.string.ERROR_NO_WIFI_DETECTED_MINIMAL),
				R.string.alert_dlg_retry, R.string.NO,
				new ErrorHandler.PostYesNoQuestion() {

					public void yes() {
						playSound(R.raw.menu_select);
						// Sets the flag so that onResume, on return from system settings, moves to
						// the waiting screen.
						isWifiSettingsIsOpening = true;
						openWifiSetting();
					}

					public void no() {
						playSound(R.raw.menu_select);
						// This offline fallback is shared by all three dialogs. InitOffline errors
						// are swallowed, home opens only if at least one channel loaded, and the
						// splash finishes either way, so with no channels the app simply closes.
						if (isSDCardAvailable) {
							try {
								DataManager
										.InitOffline(getBaseContext());
							} catch (Exception ex) {
								// error; do nothing
							}
							if (DataManager.getAllChannels() != null &&
									DataManager.getAllChannels().size() > 0) {
								startMainActivity();
							}
						}
						finish();
					}
				});
	}

	private void showDialogAskWifiConnection(int strID) {
		Log.d("tvonhand", "is show dialog ask wifi connection  -----------");
		ErrorHandler.handleYesNoQuestion(this, getString(strID),
				R.string.YES, R.string.NO,
				new ErrorHandler.PostYesNoQuestion() {

					public void yes() {
						playSound(R.raw.menu_select);
						isWifiSettingsIsOpening = true;
						openWifiSetting();
					}

					public void no() {
						playSound(R.raw.menu_select);
						Log.v("tvonhand", "isSDCardAvailable = " + isSDCardAvailable);
						if (isSDCardAvailable) {
							try {
								DataManager
										.InitOffline(getBaseContext());
							} catch (Exception ex) {
								// error; do nothing
							}
							if (DataManager.getAllChannels() != null &&
									DataManager.getAllChannels().size() > 0) {
								startMainActivity();
							}
						}

						finish();
					}
				});
	}

	private void showDialogChooseNetwork() {
		ErrorHandler.handleChooseNetwork(this,
				getString(R.string.ERROR_NO_WIFI_3G_OK_DETECTED),
				new ErrorHandler.PostHandleChooseNetwork() {
					public void yes() {
						playSound(R.raw.menu_select);
						isWifiSettingsIsOpening = true;
						openWifiSetting();
					}

					public void carrier() {
						playSound(R.raw.menu_select);
						// Records that the user accepted carrier data before the connection is
						// checked.
						mNetwork.isConfirm3G = true;
						if (mNetwork.isOtherNetAlive()) {
							// Stops a second cLoading from starting if this choice fires again.
							if (isRunningMainActivity == false) {
								isRunningMainActivity = true;
								mProgressBar.setVisibility(View.VISIBLE);
								txtLoading.setVisibility(View.VISIBLE);
								mLoading = new cLoading(getBaseContext());
							}
						} else {
							// The carrier link turned out dead, so this falls back to the wifi
							// prompt with a different message.
							showDialogAskWifiConnection(R.string.ERROR_NO_NETWORK_DETECTED_MINIMAL);
						}
					}

					public void cancel() {
						playSound(R.raw.menu_select);
						if (isSDCardAvailable) {
							try {
								DataManager
										.InitOffline(getBaseContext());
							} catch (Exception ex) {
								// error; do nothing
							}
							if (DataManager.getAllChannels() != null &&
									DataManager.getAllChannels().size() > 0) {
								startMainActivity();
							}
						}
						finish();
					}
				});
	}
	
	public void startWaitingForWifiActivity() {
		Intent intent = new Intent(getBaseContext(), WaitingForWifiActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Consumes every key, including Back, so the splash cannot be left by keys while dialogs or
	 * loading are in progress.
	 */
	@Override
	public boolean onKeyDown(int kc, KeyEvent ke) {
		return true;
	}

	@Override
	protected void onStop() {
		Log.d("tvonhand", "Splash onStop()");
		super.onStop();
		isBackFromWaitingScreen = false;
	}

	@Override
	protected void onResume() {
		Log.d("tvonhand", "Splash onResume()");
		super.onResume();
		// True only after one of the dialogs opened wifi settings; the flag is reset first, so
		// this redirect happens once.
		if (isWifiSettingsIsOpening) {
			isWifiSettingsIsOpening = false;
			Log.d("tvonhand", "go to waiting for wifi activity");
			startWaitingForWifiActivity();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		Log.e("tvonhand", "splash ondestroy");
		super.onDestroy();
		isBackFromWaitingScreen = false;
		// Dropping the static references releases the button's anonymous listener, which holds
		// Splash.this, and lets the next splash start with fresh loading state.
		mLoading = null;
		mStartMainActivityButton = null;
	}

	public boolean isHasSDCard() {
		boolean mExternalStorageAvailable = false;

		String state = Environment.getExternalStorageState();

		// A read-only mount still counts, because the offline fallback only needs to read.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
		} else {
			mExternalStorageAvailable = false;
		}

		return mExternalStorageAvailable;
	}

	public boolean isSDCardAvailable() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Free space in whole MiB, truncated. For example, 4096-byte blocks × 1500 free =
		// 6,144,000 bytes → 5 → true; 1200 free blocks → 4,915,200 bytes → 4 → false.
		int availSize = (int) ((blockSize * availableBlocks) / (1024 * 1024));
		if (availSize >= 5) {
			return true; // have at least 5MB
		} else {
			return false;
		}
	}
}
