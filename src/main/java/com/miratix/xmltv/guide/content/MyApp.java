/*
 * Application subclass that sets up ACRA crash reporting with YourOwnSender as the report sender,
 * and keeps a map from string keys to Boolean flags about language changes. getInstance hands out
 * one lazily built MyApp shared by callers of that method.
 */
package com.miratix.xmltv.guide.content;

import android.app.Application;

import com.miratix.xmltv.guide.YourOwnSender;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.annotation.ReportsCrashes;

import java.util.HashMap;

@ReportsCrashes(formKey = "")
public class MyApp extends Application {
    private static MyApp mInstance = null;

    private HashMap<String, Boolean> myLanguageChangedStatus = new HashMap<String, Boolean>();

    public MyApp() {

    }

    /**
     * The application named in the manifest: ACRA reports crashes to YourOwnSender.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        ACRA.init(this);
        ErrorReporter.getInstance().setReportSender(new YourOwnSender());
    }

    /**
     * Synchronized so concurrent first calls build only one instance. The object is created with
     * the constructor here, not taken from the one on which onCreate runs, so its map starts
     * empty.
     */
    public static synchronized MyApp getInstance() {
        if(null == mInstance){
            mInstance = new MyApp();
        }
        return mInstance;
    }

    public HashMap<String, Boolean> getLanguageChangedStatus() {
        return this.myLanguageChangedStatus;
    }

    public void setState(HashMap<String, Boolean> s) {
        this.myLanguageChangedStatus = s;
    }

    /**
     * Any earlier value for the key is replaced by the new one.
     */
    public void add(String key, Boolean value) {
        if (this.myLanguageChangedStatus.containsKey(key)) {
            this.myLanguageChangedStatus.remove(key);
        }
        this.myLanguageChangedStatus.put(key, value);
    }

    /**
     * Reports false for a key never added.
     */
    public Boolean get(String key) {
        if (!this.myLanguageChangedStatus.containsKey(key)) {
            return false;
        }
        return this.myLanguageChangedStatus.get(key);
    }
}
