/*
 * Plays a video or a live TV stream by writing Flash embed HTML into a WebView. Callers set the
 * static fields url, isTvOnline, flashvars and embedType, then start the activity; onCreate checks
 * that the Flash package is installed and either builds the embed page or offers to download an
 * installer APK. The DownloadTask reports back through the listener callbacks, which drive a
 * progress dialog, and onFinish and onActivityResult retry playback. The pause, resume and destroy
 * callbacks forward to the WebView, using reflection below Honeycomb.
 */
package com.miratix.xmltv.guide;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.miratix.xmltv.guide.listener.DownloadTaskListener;
import com.miratix.xmltv.guide.utility.DialogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import vn.clevernet.android.sdk.ClevernetView;

public class VideoPlayerActivity extends BaseActivity implements DownloadTaskListener,ClevernetView.ClevernetViewCallbackListener
{
	/**
	 * These static fields are inputs that the caller sets before launching. isTvOnline acts once:
	 * the live path clears it and empties flashvars.
	 */
	public static String url = "";
	public static boolean isTvOnline = false;
	public static String flashvars="";
	public static String embedType="";

	/**
	 * Caches SDK_INT, and is -1 until the first onCreate.
	 */
	private static int apiLevel = -1;
	/**
	 * True from API 11 (Honeycomb) on. It selects both the WebView settings in flashPlayerTV and
	 * the lifecycle handling in onPause, onResume and onDestroy.
	 */
	private boolean hardwareAccelerated;

	String player2="http://vnexpress.net/Library/NewPlayer/mediaplayer52/player.swf";


	 private final String URL4x = "https://downloads.example/install_flash_player_ics_11.1.115.17.apk";
	private final String URL2x3x = "https://downloads.example/install_flash_player_pre_ics_11.1.111.16.apk";

private final String htmlPost = "</body></html>";

/**
 * This wraps the live embed only; flashPlayer builds its own local htmlPre with a black
 * background.
 */
private  final String htmlPre = "<!DOCTYPE html><html lang=\"en\"><head><meta charset=\"utf-8\"></head><body style='margin:0; pading:0; background-color: #71D5CA;'>"; 
	private WebView webView;


	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (apiLevel < 0) {
			apiLevel = android.os.Build.VERSION.SDK_INT;
		}
		hardwareAccelerated = apiLevel >= Build.VERSION_CODES.HONEYCOMB;
		
		if (hardwareAccelerated) {
			
			  // Hardware acceleration is requested only on API 11 and above.
			  getWindow().setFlags(
		                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
		                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	          
		}
		setContentView(R.layout.video_offline_player);

		

		if (!checkFlash()) {
			showInstallFlashDialog();
		} else {
			// The live path consumes flashvars and then resets it to "", so the next launch
			// defaults to the video path.
			if(isTvOnline){
				isTvOnline = false;
				flashPlayerTV(flashvars);
				flashvars="";
			}else{
				flashPlayer(url);
			}
			
			Log.i("tvonhand", "Play URL: " + url);

		}

	
	}

	public void flashPlayer(String video_link){
		if(!isTvOnline){
			// When not live, flashvars becomes "file=@VIDEO@", and its placeholder, like the one
			// in src, is replaced below by the encoded link.
			flashvars = "file=@VIDEO@";
		}
		
	
		 String htmlPre = "<!DOCTYPE html><html lang=\"en\"><head><meta charset=\"utf-8\"></head><body style='margin:0; pading:0; background-color: black;'>"; 
	
		    String htmlCode=" <embed style='width:100%; height:100%'  flashvars='"+flashvars+"'  src='"+player2+"?file=@VIDEO@'"
              + "  quality='high' bgcolor='#000000'   name='VideoPlayer' align='middle'  allowscriptaccess='always' allowScriptAccess='*' allowFullScreen='true' "
              + " type='application/x-shockwave-flash'   pluginspage='http://www.macromedia.com/go/getflashplayer' />";
		
		    String htmlPost = "</body></html>";
		    

		webView = (WebView) findViewById(R.id.webview);

		    webView.getSettings().setJavaScriptEnabled(true);

			
			webView.getSettings().setAllowFileAccess(false);
			
		    webView.getSettings().setPluginsEnabled(true);
		    webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		   
		    // htmlEncode escapes & < > and quotes, so a link cannot close the single-quoted
		    // attribute; for example "a&b" becomes "a&amp;b".
		    htmlCode = htmlCode.replace("@VIDEO@",TextUtils.htmlEncode(video_link));
		    htmlCode = htmlPre +  htmlCode +  htmlPost;
			webView.loadDataWithBaseURL("fake://fake/fake", htmlCode,"text/html", "UTF-8", null) ;
	}
	
	
	public void flashPlayerTV(String _flashvars){
			
			if(embedType.equals("flashconfig")){
				_flashvars = _flashvars.replace("@WIDTH@","100%");
				_flashvars = _flashvars.replace("@HEIGHT@","100%");
			
			}
		    String htmlCode=_flashvars;
	
		webView = (WebView) findViewById(R.id.webview);
		// Below API 11, plugins, file access and app cache are enabled, and the page loads with a
		// loopback base URL.
		if(!hardwareAccelerated){
			
			
			   webView.getSettings().setJavaScriptEnabled(true);
			    webView.getSettings().setPluginsEnabled(true);
				webView.getSettings().setAllowFileAccess(true);
			    webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			    webView.getSettings().setAppCacheEnabled(true);
			    webView.getSettings().setSupportZoom(true);

			    String htmlCodeHead = "http://127.0.0.1";

			    htmlCode = htmlPre + htmlCode + htmlPost;
				webView.loadDataWithBaseURL(htmlCodeHead, htmlCode,"text/html", "UTF-8", null) ;
		}else{
		
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			
			
			
			// The API branches split 14–15, 16 and above, and 11–13. Each turns plugins on demand
			// and sets a WebChromeClient; 14–15 and 11–13 also set a desktop user agent.
			if(apiLevel>=Build.VERSION_CODES.ICE_CREAM_SANDWICH && apiLevel<=Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
				webView.setWebChromeClient(new WebChromeClient());
				webView.getSettings().setPluginsEnabled(true);
				webView.getSettings().setUserAgentString("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/534.36 (KHTML, like Gecko) Chrome/13.0.766.0 Safari/534.36");

			}else if(apiLevel>Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
				webView.setWebChromeClient(new WebChromeClient());
				webView.getSettings().setPluginsEnabled(true);

			}else if(apiLevel==Build.VERSION_CODES.HONEYCOMB || apiLevel==Build.VERSION_CODES.HONEYCOMB_MR1 || apiLevel==Build.VERSION_CODES.HONEYCOMB_MR2){
				webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
				webView.setWebChromeClient(new WebChromeClient());
				webView.getSettings().setPluginsEnabled(true);
				webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US) AppleWebKit/525.19 (KHTML, like Gecko) Chrome/0.2.153.1 Safari/525.19");
				

			}
			
		    htmlCode=_flashvars;
	
		  
		    htmlCode = htmlPre + htmlCode + htmlPost;
			webView.loadDataWithBaseURL("fake://fake.com", htmlCode,"text/html", "UTF-8", null) ;
		}
		
		
		

	}

/**
 * getApplicationInfo throws NameNotFoundException when the package is absent, so this returns
 * false in that case.
 */
private boolean checkFlash(){
		
		boolean deviceHasFlash = false;
		try {
			ApplicationInfo info = this.getPackageManager().getApplicationInfo("com.adobe.flashplayer",0);
			if (info != null) deviceHasFlash = true;
		}
		catch (PackageManager.NameNotFoundException e) {
		}
		return deviceHasFlash;

	}

@Override
protected void onPause() {
		super.onPause();
	
	if (webView != null) {
		// API 11 and above uses WebView.onPause. Older levels call it by reflection and
		// pauseTimers, which pauses the timers of all WebViews in the process.
		if (hardwareAccelerated) {
			webView.onPause();
		} else {
			callHiddenWebViewMethod("onPause");
			webView.pauseTimers();
		 
			 // When finishing, this loads a blank page and swaps the content view for an empty
			 // FrameLayout, which detaches the WebView.
			 if ( isFinishing() ) {
			webView.loadUrl("about:blank");
			 setContentView( new FrameLayout(this) );
			 
             
    }
		}
	}



}

@Override
protected void onResume() {


	super.onResume();
	if (webView != null) {
		if (hardwareAccelerated) {
			webView.onResume();
		} else {
			callHiddenWebViewMethod("onResume");
			webView.resumeTimers();
		}
	}
}

@Override
protected void onDestroy(){
	// Only the hardware-accelerated path pauses the WebView here.
	if(hardwareAccelerated && this.webView!=null){
		webView.onPause();

	}
	super.onDestroy();
	
}

private void callHiddenWebViewMethod(final String name) {

	if (webView != null) {
		try {
			// getMethod finds only public methods. Failures are logged and not rethrown, so
			// playback continues without the pause or resume.
			final Method method = WebView.class.getMethod(name);
			method.invoke(webView);
		} catch (NoSuchMethodException e) {
			Log.e("tvonhand", "No such method: " + name + e);
		} catch (IllegalAccessException e) {
			Log.e("tvonhand", "Illegal Access: " + name + e);
		} catch (InvocationTargetException e) {
			Log.e("tvonhand", "Invocation Target Exception: " + name + e);
		}
	}
}

/**
 * Once this is set by the install button, further clicks start no second download.
 */
private DownloadTask sTask=null;
private Dialog mDownloadDialog = null;
private ProgressBar mDownloadBar = null;
private Button mDownloadCommand = null;

@Override
public void onPrepare() {
	// The screen stays on while downloading; the dialog button clears the flag.
	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // The dialog is created and shown once; later onPrepare calls reuse it without showing it
    // again.
    if (mDownloadDialog == null) {
        mDownloadDialog = new Dialog(this);
        mDownloadDialog.setContentView(R.layout.download_progress_dialog);
        mDownloadDialog.setCancelable(true);
        mDownloadBar = (ProgressBar) mDownloadDialog.findViewById(R.id.progressBar);
        // The bar's maximum is a fixed count, while onProgressUpdate sets the value it receives.
        mDownloadBar.setMax(4706304);
        mDownloadCommand = (Button) mDownloadDialog.findViewById(R.id.button);
        mDownloadCommand.setOnClickListener(new View.OnClickListener() {

            @Override
			public void onClick(final View v) {
                if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
                    mDownloadDialog.dismiss();
                }
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                // The button also cancels the running download, besides closing the dialog.
                if (sTask != null) {
                    sTask.cancel(true);
                }
            }
        });
        mDownloadDialog.show();
    }
}

@Override
public void onProgressUpdate(final int percent) {
    if (mDownloadDialog != null && mDownloadBar != null) {
        mDownloadBar.setProgress(percent);
    }
}

@Override
public void onDownloadFinish() {
    // This expects onPrepare to have created the dialog; a null dialog here would throw.
    if (mDownloadDialog.isShowing()) {
        mDownloadDialog.dismiss();
    }
}

@Override
public void onFinish() {
    // After the download task finishes, playback is retried, but only if Flash is now installed.
    playOnceFlashIsInstalled();
}

// As in onCreate: the live embed when live TV was asked for, or else the video.
private void playOnceFlashIsInstalled() {
    // If Flash is still missing, nothing happens and no dialog is shown again.
    if (checkFlash()) {
		if (isTvOnline) {
			isTvOnline = false;
			flashPlayerTV(flashvars);
			flashvars = "";
		} else {
			flashPlayer(url);
		}
    }
}

@Override
public void onError(final String error) {
    if (mDownloadDialog.isShowing()) {
        mDownloadDialog.dismiss();
    }
    DialogHelper.showDialog(this, null, null, error);
}
@Override
public void onActivityResult(final int requestCode, final int resultCode,
        final Intent data) {
	// Any returning activity triggers the retry, whatever the request code.
	playOnceFlashIsInstalled();
	
}

private void showInstallFlashDialog() {
	final Dialog dialog = new Dialog(this);
    dialog.setContentView(R.layout.need_flash_dialog);
	dialog.setTitle(R.string.need_flash_title);
    dialog.setCancelable(true);

    Button btInstall =  (Button) dialog.findViewById(R.id.need_flash_install_btn);
    btInstall.setText(R.string.install_flash_button);
    // Each button takes half of mScreenWidth, so the two fit side by side.
    btInstall.getLayoutParams().width = mScreenWidth / 2;
    btInstall.setOnClickListener(new View.OnClickListener() {               

          public void onClick(View v) {
         	  final String url = getUrlDownloadFlash();
              dialog.cancel();
              
              // This is the lowercased first line of /proc/cpuinfo; ARMv5 and ARMv6 CPUs get a
              // message and no download.
              String pf = readCpuInfo().toLowerCase();
              if (!TextUtils.isEmpty(pf) && (pf.contains("armv6") || pf.contains("armv5"))) {
                      DialogHelper.showDialog(VideoPlayerActivity.this, null, "","Khong tuong thich cai flash");

                      return;
              }
              
              // An empty URL, below API 8, starts nothing.
              if (!TextUtils.isEmpty(url) && sTask == null) {
                  sTask = new DownloadTask(VideoPlayerActivity.this, url, VideoPlayerActivity.this);
                  sTask.execute(url);
            }
          }
        });

    Button btLater =  (Button) dialog.findViewById(R.id.need_flash_later_btn);
    btLater.setText(R.string.later_button);
    btLater.getLayoutParams().width = mScreenWidth / 2;
    btLater.setOnClickListener(new View.OnClickListener() {               

          public void onClick(View v) {
           dialog.cancel();
          }
        });
    
    WebView webView = (WebView) dialog.findViewById(R.id.need_flash_webview_id);
    webView.loadUrl("file:///android_asset/need_flash.html");

    dialog.show();
}

private String getUrlDownloadFlash() { 
    // API 14 and above gets URL4x, API 8–13 gets URL2x3x, and anything lower gets "". For example,
    // API 10 gets URL2x3x.
    return apiLevel >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? URL4x : apiLevel >= Build.VERSION_CODES.FROYO && apiLevel < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? URL2x3x : ""; 
}

private String readCpuInfo() {
	String result = "";
	try {
		// The output of cat is read in 1024-byte chunks and joined into one string.
		String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
		ProcessBuilder cmd = new ProcessBuilder(args);
		Process process = cmd.start();
		InputStream in = process.getInputStream();
		byte[] re = new byte[1024];
		String nextLine;
		while (in.read(re) != -1) {
			nextLine = new String(re);
			result += nextLine;
		}
		in.close();
	} catch (IOException e) {
	}
	// If an IOException leaves result empty, split returns [""], so this returns "".
	return result.split("\n")[0];
}

/**
 * This ClevernetView callback, and the two below it, do nothing.
 */
@Override
public void onError(Exception e) {
	
}
@Override
public void onIllegalHttpStatusCode(int arg0, String arg1) {
	
}



@Override
public void onLoaded(boolean arg0, ClevernetView arg1) {
	
	
}


}
