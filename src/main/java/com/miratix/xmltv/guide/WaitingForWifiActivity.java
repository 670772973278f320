package com.miratix.xmltv.guide;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.miratix.xmltv.guide.utility.ErrorHandler;

/**
 * Waits for a Wi-Fi connection, then returns to the splash screen.
 */
public class WaitingForWifiActivity extends Activity implements Runnable
{
    
    /** The is running. */
    private volatile boolean isRunning = true;
    
    /** The time out. */
    private final int TIME_OUT = 10000;
    
    /**
     * Set by onPause and onResume. While it is true, run() keeps moving its start time forward, so
     * neither the timeout nor the Wi-Fi check fires. onDestroy ends the loop.
     */
    private volatile boolean isPause = false;

    /** The polling thread, started once. */
    private Thread mPolling;
    /**
     * Show dialog.
     */
    private void showDialog()
    {
        Log.e("tvonhand","waiting for wifi show dialog -----------");
        ErrorHandler.handleQuit(
              WaitingForWifiActivity.this,
              getString(R.string.WAITING_FOR_WIFI),
              new ErrorHandler.PostQuit() {
                  public void quit() {
                      // Clearing isRunning here ends the polling loop at its next check.
                      isRunning = false;
                      new TVMediaPlayer().playSound(R.raw.menu_select, WaitingForWifiActivity.this);
                      WaitingForWifiActivity.this.finish();
                  }
              }); 
    }


    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
        long time =  System.currentTimeMillis();
        while (isRunning)
        {
            long cur_time = System.currentTimeMillis();
            // While paused the timer restarts
            if(isPause)
            {
                // Resetting the start time on every paused pass means both the 1 s and 10 s
                // windows count from the last resume, not from creation.
                time = cur_time;
            }
            if (cur_time - time > TIME_OUT)
            {
                Log.e("tvonhand","time out -----------");
                // The flag is set before Splash is started so that Splash can read it when it
                // comes back.
                Splash.isBackFromWaitingScreen = true;
                isRunning = false;
                gotoActivity(Splash.class);
            }
            else if (cur_time - time > 1000)
            {
                if(isWifiAlive())
                {
                    isRunning = false;
                    Splash.isBackFromWaitingScreen = true;
                    Intent intent = new Intent(getBaseContext(), Splash.class);
                    startActivity(intent);
                }
            }
            try
            {
                Thread.sleep(100);
            }
            catch (Exception e)
            {
            }
        }
        // Reached after either exit path, or after the dialog's quit callback or onDestroy clears
        // isRunning.
        finish();

    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);
        Log.e("tvonhand","splash activity onCreate");
        showDialog();
        
    }

    /**
     * Goto activity.
     * 
     * @param _class
     *            the _class
     */
    private void gotoActivity(Class<?> _class)
    {
        Intent intent = new Intent(getBaseContext(), _class);
        startActivity(intent);
    }
    
    /**
     * True only when the active network is Wi-Fi and connected. No active network, another type or
     * any exception gives false.
     */
    public boolean isWifiAlive()
    {
        boolean Result = true;
        try
        {
            final ConnectivityManager mConnectivityManager;

            mConnectivityManager = (ConnectivityManager)this
                    .getSystemService(CONNECTIVITY_SERVICE);
            final NetworkInfo mNetInfo = mConnectivityManager
                    .getActiveNetworkInfo();
            if(mNetInfo != null)
            {
                Log.e("tvonhand","mNetInfo.getTypeName(): " + mNetInfo.getTypeName());
            }
            if (mNetInfo == null || mNetInfo.getType() != ConnectivityManager.TYPE_WIFI)
            {
                Result = false;
            }
            else
            {
                if (mNetInfo.isConnected() == false)
                {
                    Result = false;
                }
            }

        }
        catch (Exception ex)
        {
            Result = false;
        }

        return Result;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Starts the polling thread the first time the activity becomes visible. It polls until
        // Wi-Fi comes, the timeout, quit or destroy.
        if (mPolling == null)
        {
            mPolling = new Thread(this);
            mPolling.start();
        }
    }
    
    protected void onPause()
    {
        Log.e("tvonhand","WaitingForWifi onpause");
        super.onPause();
        isPause = true;
    };
    
    protected void onResume()
    {
        Log.e("tvonhand","WaitingForWifi onResume");
        super.onResume();
        isPause = false;
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        isRunning = false;
    }
}
