/*
 * Searches offline videos by the keyword carried in a search intent and lists the results, with a
 * quick-action menu per row to play, download or search for similar items. The REST search runs on
 * a LoadingAsyncTask: onPreExecute shows the loading state, and onPostExecute passes the list to
 * onAfterLoading and then to displayList. displayList also rebuilds the shared url list in the
 * same order as the adapter's items, so a clicked row position indexes straight into it. onCreate
 * also fetches the videos grouped by channel on the calling thread and keeps only the channels
 * that have offline videos.
 */
package com.miratix.xmltv.guide;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.miratix.xmltv.Channel;
import com.miratix.xmltv.Programme;
import com.miratix.xmltv.Tag;
import com.miratix.xmltv.TvDataException;
import com.miratix.xmltv.VideoOffline;
import com.miratix.xmltv.business.RestTvContentManager;
import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.adapter.VideoOfflineByChannelAdapter;
import com.miratix.xmltv.guide.content.DataManager;
import com.miratix.xmltv.guide.utility.MyTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class VideoOfflineSearchActivity extends BaseActivity {

	/**
	 * The alarm lead times in onContextItemSelected are multiples of this, for example 15 * 60000
	 * = 900000 ms.
	 */
	static final long ONE_MINUTES=DateUtils.MINUTE_IN_MILLIS;
	
	/**
	 * The programme that the context-menu alarms and the "similar" quick action (item 2) act on.
	 */
	public Programme mProgramme = new Programme();
	
	private ActionBar mActionBar;
	
	 public static ProgressDialog showLoading;

	private Button mDateButton;
	private TextView mMessageText;

	private ImageButton mFilterButton;
	
	private ListView mVideoListView;
	private ArrayList<Channel> mChannels;

	private Filter mFilter;

	private boolean isFiltering = false;
	private final HashMap<String, ArrayList<VideoOffline>> mCacheData;

	 private Tag current_tag;
	    
	    protected MyTracker mTracker;
	    /**
	     * These static flags are shared with other activities; onCreate sets isViewOther to true
	     * before calling super.onCreate.
	     */
	    public static boolean isDaylyFilterClicked = false;
	    public static boolean isNoFilter = false;
	    public static boolean isViewOther = false;
	    
	private static RestTvContentManager mServer;
	
	private final int DIALOG_DAY_PICKER = 1;

	/**
	 * Holds the running search so that a new search can cancel it; a cancelled AsyncTask gets
	 * onCancelled instead of onPostExecute, so an older search cannot overwrite newer results.
	 */
	private LoadingAsyncTask mCurrentLoadingTask;
	static public final String SEARCH_SIMILAR_ACTION = "com.miratix.xmltv.guide.SEARCH_SIMILAR";

	public VideoOfflineSearchActivity() {
		mCacheData = new HashMap<String, ArrayList<VideoOffline>>();
	}

	// download
	final ArrayList<String> url = new ArrayList<String>();
	/**
	 * Holds the last searched keyword, which the refresh button reuses. It stays "" until an
	 * ACTION_SEARCH intent supplies one.
	 */
	String query="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		isViewOther = true;
		super.onCreate(savedInstanceState);
		
		
		setContentView(R.layout.activity_videooffline_search);

		mTracker = new MyTracker(getBaseContext());

		mFilterButton = (ImageButton) findViewById(R.id.filter_btn);
	
		
		current_tag = null;

		
	
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle(R.string.description_search);
		
		mActionBar.getRefreshButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// Refresh reruns the last keyword and cancels any search still in flight.
						startLoadVideoOffline(query);						
					}
				});
		
		mActionBar.getSearchButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playSound(R.raw.menu_select);

				onSearchRequested();
				
			}
		});
		// Home Button
		mActionBar.getHomeButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playSound(R.raw.menu_select);

    			Intent intent = new Intent(VideoOfflineSearchActivity.this, HomeActivity.class);
	  			 startActivity(intent);
			
			}
		});


		
		mVideoListView = (ListView) findViewById(R.id.video_list);

		try {
			// This runs on the UI thread. If it throws TvDataException, the catch below sets an
			// empty list, so the channel filter keeps no channels.
			listVideoChannel = RestTvContentManager.getVideoOfflineChannelLists();
			
		

			mVideoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
	
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					
					// The position and view are copied into finals so the anonymous quick-action
					// listener can capture them.
					final int index = position; 
					final View view = v;
					final TextView title = (TextView) view.findViewById(R.id.title_video);
		
					
					 	QuickAction quickAction =		 QuickAction.createListQuickAction(getBaseContext(), view , 1, new QuickAction.ListQuickActionItemOnClickListener() 
					 		    {
					 		        
					 				
					 		        public void onClick(int itemId)
					 		        {
					 		        	
					 		        	 // The item ids are 0 for play, 1 for download and 2 for
					 		        	 // search similar; any other id does nothing.
					 		        	 switch (itemId){
											case 0:
												
												playSound(R.raw.menu_select);
												
												mTracker.trackVideoProgramPlay(title.getText().toString());
												PlayVideo(url.get(index));
												break;
											case 1:
											{
												playSound(R.raw.menu_select);

												String download_url = url.get(index);
												// File.getName keeps the text after the last '/', so
												// ".../clips/a.mp4" gives "a.mp4" as the download
												// name.
												String download_name = new File(download_url).getName();

												mTracker.trackVideoProgramDownload(title.getText().toString());
												mTracker.trackVideoFileDownload(download_name);
												// The download is queued first, and then the
												// download screen is opened to show it.
												DownloadActivity.AddDownload(download_url,download_name);
												
												gotoActivity(DownloadActivity.class);
												
												break;
											}					 		    	  
											case 2: {
								 				searchSimilar(mProgramme);
												break;
											}
											
											default:
												break;
										}

					 		        }
					 		    });
					 quickAction.show();

					
					
					
				}
			});
			
		} catch (TvDataException e1) {
			e1.printStackTrace();
			listVideoChannel = new ArrayList<VideoOffline>();
		}

		
		mDateButton = (Button) findViewById(R.id.choose_day_btn);
		mMessageText = (TextView) findViewById(R.id.message_text);


	
		// Keep only the channels that have offline videos
		mChannels = new ArrayList<Channel>();
		 ArrayList<Channel>  mChannelTemps = DataManager.getAllChannels();
		 
		
		
		
		// The match ignores case. Because of the nested loop, a channel is added once for every
		// matching video, so a channel with three videos appears three times.
		for(int i=0;i< mChannelTemps.size();i++){
			
			String channelId = mChannelTemps.get(i).channelId;
			
			for(int j=0;j<listVideoChannel.size();j++){
				String channelID_videoOffline = listVideoChannel.get(j).channelID;
				if(channelID_videoOffline.equalsIgnoreCase(channelId)){
					mChannels.add(mChannelTemps.get(i));
				}
				
			}
			
			
		}
		
		 Intent intent = getIntent();
		 

		 // Only search intents start a load; any other launch leaves the list empty until refresh
		 // is pressed.
		 if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			 
			 
			 query = intent.getStringExtra(SearchManager.QUERY);
			 
			  startLoadVideoOffline(query);		 
		
		    
		 }
		
	}
	
	private void startLoadVideoOffline(String keyword) {
		if (mCurrentLoadingTask != null) {
			mCurrentLoadingTask.cancel(true);
		}
		mCurrentLoadingTask = new LoadingAsyncTask();
		mCurrentLoadingTask.execute(keyword);
		
	}

	ArrayList<VideoOffline> listVideo;
	/**
	 * Its public (View) signature is the form Android requires for an XML onClick handler.
	 */
	public void pickDay(View view) {
		playSound(R.raw.menu_select);
		showDialog(DIALOG_DAY_PICKER);
	}

	ArrayList<VideoOffline> listVideoChannel ;
	
	private void onBeforeLoading() {
		mMessageText.setVisibility(View.GONE);
		
		mActionBar.setLoading(true);
	}

	/**
	 * The key is the channel id followed by a two-digit day, a two-digit month and a four-digit
	 * year, which gives one key per channel per calendar day.
	 */
	private static String getCachedKey(Filter filter) {
		return filter.channel.id + android.text.format.DateFormat.format("ddMMyyyy", filter.date).toString();
	}

	/**
	 * A null list means the search threw TvDataException, which doInBackground swallows: the list
	 * is hidden and the "not available" message is shown. Any non-null list, even an empty one,
	 * goes to displayList.
	 */
	private void onAfterLoading(ArrayList<VideoOffline> videoofflines) {
		Log.d("tvonhand", "displayList 9999999999999999999999999999");
		if (videoofflines == null) {
			mVideoListView.setVisibility(View.INVISIBLE);

			String text = String.format(getResources().getString(R.string.search_result), query);
			mMessageText.setText(text);
			mMessageText.setVisibility(View.VISIBLE);
			mMessageText.setText(R.string.daily_sch_data_not_available);
			mActionBar.setLoading(false);
		} else {
			mMessageText.setVisibility(View.INVISIBLE);
			mVideoListView.setVisibility(View.VISIBLE);
			displayList(videoofflines);
			mActionBar.setLoading(false);
		}
	}

	protected class LoadingAsyncTask extends
			AsyncTask<String, Integer, ArrayList<VideoOffline>> {
		@Override
		protected void onPreExecute() {
			onBeforeLoading();
		}

		@Override
		protected ArrayList<VideoOffline> doInBackground(String... params) {
			// The list stays null on failure, and onAfterLoading uses null to mean that no data is
			// available.
			ArrayList<VideoOffline> list = null;
			try {
				String keyword = params[0];
				list = RestTvContentManager.getVideoOfflinesSearch(keyword);
			} catch (TvDataException e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<VideoOffline> videoofflines) {
			onAfterLoading(videoofflines);
		}
	}

	private void displayList(ArrayList<VideoOffline> videoofflines) {
		mVideoListView.removeAllViewsInLayout();

		TextView message = (TextView) findViewById(R.id.message_text);
		// An empty result still sets an empty adapter, but the message text is made visible.
		if (videoofflines == null || videoofflines.size() == 0) {
			message.setVisibility(View.VISIBLE);
		} else {
			message.setVisibility(View.INVISIBLE);
		}
		
		
				url.clear();
				// videoofflines is non-null here because onAfterLoading calls this method only
				// with a non-null list.
				for (int i=0; i< videoofflines.size();i++){
					url.add(videoofflines.get(i).url);

				}


		ArrayAdapter<VideoOffline> adapter = new VideoOfflineByChannelAdapter(this,
				R.layout.videooffline_element, videoofflines);

		mVideoListView.setAdapter(adapter);


		

		mActionBar.setLoading(false);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getResources().getString(R.string.menu_title));
		// mLanguage chooses the menu resource: the _vi menu for LANG_VI, and the default menu
		// otherwise.
		if (mLanguage == Utility.LANG_VI) {
			getMenuInflater().inflate(R.menu.alarm_context_menu_vi, menu);
		} else {
			getMenuInflater().inflate(R.menu.alarm_context_menu, menu);
		}
	}

	public void onFilterButtonClick(View v){
		gotoActivity(DownloadActivity.class);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// This needs mProgramme to have at least one title, because titles.get(0) throws on an
		// empty list.
		Toast.makeText(this, mProgramme.titles.get(0).value, Toast.LENGTH_LONG).show();
		switch (item.getItemId()) {
		case R.id.on_time:
			// The second argument is the lead time in milliseconds: 0 for on-time, and 15, 30 or
			// 45 minutes otherwise.
			alarmProgramme(mProgramme, 0);
			return true;
		case R.id.a_15_minutes:
			alarmProgramme(mProgramme, 15 * ONE_MINUTES);
			return true;
		case R.id.a_30_minutes:
			alarmProgramme(mProgramme, 30 * ONE_MINUTES);
			return true;
		case R.id.a_45_minutes:
			alarmProgramme(mProgramme, 45 * ONE_MINUTES);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	

	/**
	 * A channel plus a date, which getCachedKey turns into a cache key.
	 */
	private class Filter {
		public Calendar date;
		public Channel channel;
		public ArrayList<Tag> tags = new ArrayList<Tag>();
	}
	 private void PlayVideo(String url){
	    	
			VideoPlayerActivity.url = url;

			 Intent intent = new Intent(Intent.ACTION_VIEW); 

	         intent.setDataAndType(Uri.parse(VideoPlayerActivity.url), "video/*");

	         startActivity(intent);
	    	 
	    }

}
