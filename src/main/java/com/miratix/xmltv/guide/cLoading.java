/*
 * Loads the app's data on a thread that the constructor starts, then presses the splash screen's
 * start button. Each pass of run() calls DataManager.Init, fetches the live stream version, saves
 * the live stream list when no cache file exists for that version, and stores the version in
 * HomeActivity. The loop repeats until Init throws, MAX_TIME_OUT passes or another class clears
 * the public isRunning. After the loop, Splash.mStartMainActivityButton is clicked from this
 * worker thread, not from the UI thread.
 */
package com.miratix.xmltv.guide;

import android.content.Context;
import android.util.Log;

import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.content.DataManager;
import com.miratix.xmltv.guide.utility.Constant;
import com.miratix.xmltv.guide.utility.DataServices;

import java.io.File;

public class cLoading implements Runnable
{
    public boolean isRunning = true;
    public boolean isFinish = false;
    /**
     * 30000 ms, counted once from the start of run(), not from the start of each pass.
     */
    private final int MAX_TIME_OUT = 30000;
    private Context context;
    public cLoading(Context c)
    {
        context = c;
        // The thread starts inside the constructor, so run() may begin before the caller receives
        // the object.
        new Thread(this).start();
    }
    @Override
    public void run()
    {
        long time =  System.currentTimeMillis();
        while(isRunning)
        {
            Log.d("tvonhand", "data Loading ----------");
            long cur_time = System.currentTimeMillis();
            if(cur_time - time > MAX_TIME_OUT)
            {
                isRunning = false;
                isFinish = false;
                break;
            }
            try
            {
                DataManager.Init(context);
                
            }
            catch(Exception ex)
            {
                Log.d("tvonhand", "Error loading ----------" + ex.toString());
                
                isRunning = false;
                break;
                
            }
            
            try
            {
                String version = DataServices.getRequestToString(context, Constant.LIVE_STREAM_VERSION);
                // Only digits are kept, so a reply of "v1.2.3" becomes "123". A null reply throws
                // here, and the empty catch then leaves HomeActivity.LIVE_STREAM_VERSION
                // unchanged.
                version = version.replaceAll("[^0-9]+", "");
                String cacheFileName = String.format(Constant.LIVE_STREAM_CATCH_NAME, version);
                File f = new File(Utility.LIVE_STREAM_PATH, cacheFileName);
                // The live stream list is saved only when no cache file exists for this version.
                // A failed save is logged; the screens then fetch the list themselves.
                if(!f.exists())
                {
                    FileTvOfflineManager m = new FileTvOfflineManager(null,null);
                    if (!m.saveLiveStreamUrl(cacheFileName))
                        Log.d("tvonhand", "Live stream list not saved: " + cacheFileName);
                }
                HomeActivity.LIVE_STREAM_VERSION = version;
            }
            catch(Exception ex)
            {
                
            }
            
            

        }
        try {
            Log.d("tvonhand", "mStartMainActivityButton.performClick");
            Splash.mStartMainActivityButton.performClick();
            
            finalize();
        } catch (Throwable e) {
        }
    }
}
