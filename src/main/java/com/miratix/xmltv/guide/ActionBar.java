/*
 * Builds the screens' title bar as a LinearLayout that inflates its own layout and wires the home
 * and search buttons to start HomeActivity and SearchActivity. Host activities find it by id, set
 * its title and toggle the refresh, search and separator views; the getters hand out child views
 * for further wiring, such as a listener on the refresh or report button. mShowRefreshButton, set
 * through setShowRefreshButton, decides how setLoading swaps views.
 */
package com.miratix.xmltv.guide;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ActionBar extends LinearLayout {

	private ImageButton mHomeButton;

	private ImageButton mRefreshButton;

	private ProgressBar mRefreshProgressBar;

	private TextView mTitleTextView;

	private ImageButton mSearchButton;
	private ImageView mHomeSeperateImage;
	private ImageView mSeparatorRefresh;
	private ImageView mSeparatorSearch;
	private boolean mShowRefreshButton=true;
	private ImageView mSeparatorReport;
	private ImageView mReportButton;
	

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and added as the only child, so the XML root's own layout_
		// params are not applied.
		View view = inflater.inflate(R.layout.actionbar, null);
		this.addView(view);
		this.setBackgroundDrawable(null);

		mTitleTextView = (TextView) view.findViewById(R.id.actionbar_title_text);
		mHomeSeperateImage = (ImageView) view.findViewById(R.id.actionbar_home_separator);
		mHomeButton = (ImageButton) view.findViewById(R.id.actionbar_home_button);
		// Each tap starts HomeActivity from the view's context with a plain intent carrying no
		// flags or extras.
		mHomeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick( View v) {
				Context context = getContext();
				final Intent intent = new Intent(context, HomeActivity.class);
				context.startActivity(intent);
			}
		});
		
		mSeparatorRefresh = (ImageView) view.findViewById(R.id.actionbar_seperator_refresh);

		mSeparatorSearch = (ImageView) view.findViewById(R.id.actionbar_seperator_search);
		
		mRefreshButton = (ImageButton) view.findViewById(R.id.actionbar_refresh_button);
		mRefreshProgressBar = (ProgressBar) view.findViewById(R.id.actionbar_loading_progress);

		mSearchButton = (ImageButton) view.findViewById(R.id.actionbar_search_button);
		
		mSearchButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Context context = getContext();
				final Intent intent = new Intent(context, SearchActivity.class);
				context.startActivity(intent);
			}
		});
		
		mSeparatorReport = (ImageView) view.findViewById(R.id.actionbar_seperator_report);
		mReportButton=(ImageView) view.findViewById(R.id.actionbar_report_button);
		
	}

	public ImageView getReportButton() {
		return mReportButton;
	}
	
	public ImageView getReportSeparator() {
		return mSeparatorReport;
	}

	public TextView getTitle() {
		return mTitleTextView;
	}

	public ImageButton getHomeButton() {
		return mHomeButton;
	}

	public ImageView getHomeSeperateImage() {
		return mHomeSeperateImage;
	}
	
	public ImageView getRefreshSeperateImage(){
		return this.mSeparatorRefresh;
	}
	
	public ImageView getSearchSeperateImage(){
		return this.mSeparatorSearch;
	}

	public ImageButton getSearchButton(){
		return this.mSearchButton;
	}
	public ImageButton getRefreshButton() {
		return mRefreshButton;
	}
	
	public boolean isShowRefreshButton() {
		return mShowRefreshButton;
	}
	
	/**
	 * Sets the flag and both views together, so the flag setLoading reads later matches what is on
	 * screen.
	 */
	public void setShowRefreshButton(boolean showRefreshButton){
		this.mShowRefreshButton = showRefreshButton;
		mRefreshButton.setVisibility(mShowRefreshButton?View.VISIBLE:View.GONE);
		mSeparatorRefresh.setVisibility(mShowRefreshButton?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Looks the views up by id instead of using the stored fields and keeps no flag, so setLoading
	 * never touches the search button.
	 */
	public void setShowSearchButton(boolean showSearchButton){
		ImageView separator = ( ImageView) this.findViewById(R.id.actionbar_seperator_search);
		ImageView searchBtn=(ImageView) this.findViewById(R.id.actionbar_search_button);
		separator.setVisibility(showSearchButton?View.VISIBLE:View.GONE);
	    searchBtn.setVisibility(showSearchButton?View.VISIBLE:View.GONE);
	}
	
	public void setTitle(int resid) {
		mTitleTextView.setText(resid);
	}

	public void setTitle(String res) {
		mTitleTextView.setText(res);
	}
	
	/**
	 * With refresh shown, loading swaps the button for the progress bar and back. With refresh
	 * hidden, the refresh separator appears beside the spinner while loading:
	 * setShowRefreshButton(false) then setLoading(true) makes separator and spinner VISIBLE, and
	 * setLoading(false) makes both GONE.
	 */
	public void setLoading( boolean loading) {
		if(mShowRefreshButton)
			mRefreshButton.setVisibility(loading ? View.GONE : View.VISIBLE);
		else
			mSeparatorRefresh.setVisibility(loading ? View.VISIBLE : View.GONE);
		mRefreshProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

}
