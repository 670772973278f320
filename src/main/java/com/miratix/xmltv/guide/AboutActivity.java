/*
 * Shows the about screen: after the base setup it records a page view, titles the custom ActionBar
 * with search and refresh hidden, and loads Constant.ABOUT_URL into a WebView. The options menu is
 * the shared one with its about entry hidden.
 */
package com.miratix.xmltv.guide;

import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;

import com.miratix.xmltv.guide.utility.Constant;

public class AboutActivity extends BaseActivity {

	private ActionBar mActionBar;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		mTracker.trackPage(ABOUT);
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle(R.string.menu_about);
		mActionBar.setShowSearchButton(false);
		mActionBar.setShowRefreshButton(false);
		
		displayContent();
	}
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The shared menu must be inflated first, because the entry is found by position.
		menu.getItem(Constant.MENU_ABOUT_INDEX).setVisible(false);
		return true;
	}	
	
	private void displayContent() {
		WebView webview = (WebView)findViewById(R.id.about_webview_id);
		webview.loadUrl(Constant.ABOUT_URL);
	}
	
}
