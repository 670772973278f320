/*
 * Lists the offline videos of one channel for one day, and lets a row be played or downloaded.
 * onCreate builds the channel gallery from the channels that have offline videos, then picks the
 * starting channel and today's date into one shared, mutable Filter. The gallery, the day picker,
 * the next and previous day buttons and refresh all change that Filter and call
 * startLoadVideoOffline. That method runs a LoadingAsyncTask, which fetches from
 * RestTvContentManager in the background and hands the result to onAfterLoading and displayList.
 * displayList also refills the url list in row order, and the row click handler relies on that
 * order.
 */
package com.miratix.xmltv.guide;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Gallery;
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
import com.miratix.xmltv.guide.adapter.GalleryAdapter;
import com.miratix.xmltv.guide.adapter.VideoOfflineByChannelAdapter;
import com.miratix.xmltv.guide.content.DataManager;
import com.miratix.xmltv.guide.utility.MyTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class VideoOfflineDailyScheduleActivity extends BaseActivity {

	/**
	 * Used as the unit for alarm lead times, so 15 * ONE_MINUTES is 900000 ms.
	 */
	static final long ONE_MINUTES = DateUtils.MINUTE_IN_MILLIS;
	public static ProgressDialog showLoading;
	public static boolean isDaylyFilterClicked = false;
	public static boolean isViewOther = false;
	public static final String SEARCH_SIMILAR_ACTION = "com.miratix.xmltv.guide.SEARCH_SIMILAR";
	private ActionBar mActionBar;
	private ImageButton mFilterButton;

	private ArrayList<Channel> mChannels;
	protected MyTracker mTracker;

	/**
	 * Only assigned here in this class; it is the programme handed to searchSimilar, the
	 * context-menu toast and the alarm actions.
	 */
	public Programme mProgramme = new Programme();



	/**
	 * Set to true by startLoadVideoOffline when the filter holds at least one tag, and to false
	 * otherwise.
	 */
	private boolean isFiltering = false;

	private Button mDateButton;


	private ListView mVideoListView;
	ArrayList<VideoOffline> listVideo;
	/**
	 * Holds one entry per channel that has offline videos; entries are matched to guide channels
	 * by channelID, ignoring case.
	 */
	ArrayList<VideoOffline> listVideoChannel;
	private TextView mMessageText;
	private Filter mFilter;
	private LoadingAsyncTask mCurrentLoadingTask;
	/**
	 * Holds the video URLs in the same order as the list rows, so a row position indexes it
	 * directly. It is cleared and refilled on every displayList.
	 */
	final ArrayList<String> url = new ArrayList<String>();

	private final int DIALOG_DAY_PICKER = 1;
	// store cached data
	private final HashMap<String, ArrayList<VideoOffline>> mCacheData = new HashMap<String, ArrayList<VideoOffline>>();
	public static boolean isNoFilter = false;

	/**
	 * Indexed by Date.getDay(), where 0 is Sunday, for the date label in Vietnamese mode.
	 */
	private String[] mDayOfWeek = new String[] { "CN", "T2", "T3", "T4", "T5", "T6", "T7" };
	
	private static RestTvContentManager mServer;

	private Tag current_tag;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isViewOther = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videooffline_daily_schedule);
		mTracker = new MyTracker(getBaseContext());
		mFilterButton = (ImageButton) findViewById(R.id.filter_btn);
		current_tag = null;
		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle(R.string.VideoOfflineschedule_window_title);

		mActionBar.getRefreshButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadVideoOffline(mFilter);
			}
		});
		mActionBar.getSearchButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playSound(R.raw.menu_select);
				onSearchRequested();
			}
		});

		mActionBar.getHomeButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playSound(R.raw.menu_select);
				Intent intent = new Intent(VideoOfflineDailyScheduleActivity.this, HomeActivity.class);
				startActivity(intent);
			}
		});
		mVideoListView = (ListView) findViewById(R.id.video_list);
		// The item click listener is set only if the channel list was fetched without a
		// TvDataException; after one the list is empty, so no channel is kept.
		try {
			listVideoChannel = RestTvContentManager.getVideoOfflineChannelLists();
			mVideoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
					final TextView title = (TextView) v.findViewById(R.id.title_video);
					// The quick action rows map to positions 0 to 2: 0 plays the video, 1
					// downloads it, 2 searches for similar programmes.
					QuickAction mQuickAction = QuickAction.createListQuickAction(getBaseContext(), v,
							1,
							new QuickAction.ListQuickActionItemOnClickListener() {
								@Override
								public void onClick(int pos) {
									switch (pos) {
									case 0:
										playSound(R.raw.menu_select);
										mTracker.trackVideoProgramPlay(title.getText().toString());
										// position is the clicked row, and displayList added URLs
										// in row order, so this is that row's video.
										PlayVideo(url.get(position));
										break;
									case 1:
										playSound(R.raw.menu_select);
										String download_url = url.get(position);
										String channelId = mFilter.channel.channelId;
										// Gives e.g. title "News", file "clip.mp4" and the 5th of
										// March as "News_(0503YYYY).mp4" with the four-digit year.
										// The extension is taken from the last dot of the file
										// name onward; a name with no dot gives none.
										String dateString = (String) DateFormat.format("(ddMMyyyy)", mFilter.date);
										String filename = new File(download_url).getName();
										String download_name = title.getText().toString() + "_" + dateString +
												(filename.lastIndexOf('.') < 0 ? "" : filename.substring(filename.lastIndexOf('.'), filename.length()));
										mTracker.trackVideoProgramDownload(title.getText().toString());
										mTracker.trackVideoFileDownload(download_name);
										DownloadActivity.AddDownload(download_url, download_name);
										gotoActivity(DownloadActivity.class);
										break;
									case 2:
										searchSimilar(mProgramme);
										break;
									default:
										break;
									}
								}
							});
					mQuickAction.show();
				}
			});

		} catch (TvDataException e) {
			e.printStackTrace();
			listVideoChannel = new ArrayList<VideoOffline>();
		}
		mDateButton = (Button) findViewById(R.id.choose_day_btn);
		mMessageText = (TextView) findViewById(R.id.message_text);
		mChannels = new ArrayList<Channel>();
		// Keeps the guide channels, in DataManager order, that have a matching offline-video
		// entry. A channel is added once per matching entry, so duplicate IDs in listVideoChannel
		// add it more than once.
		ArrayList<Channel> mChannelTemps = DataManager.getAllChannels();
		for (int i = 0; i < mChannelTemps.size(); i++) {
			String channelId = mChannelTemps.get(i).channelId;
			for (int j = 0; j < listVideoChannel.size(); j++) {
				String channelID_videoOffline = listVideoChannel.get(j).channelID;
				if (channelID_videoOffline.equalsIgnoreCase(channelId)) {
					mChannels.add(mChannelTemps.get(i));
				}
			}
		}
		Intent intent = getIntent();
		mFilter = new Filter();
		String channelID = intent.getStringExtra("channelID");
		// Uses the channel named in the intent, else the first channel that has offline videos, or
		// none when no channel has any.
		mFilter.channel = (channelID != null && channelID.length() != 0) ? DataManager.findChannelById(channelID)
				: mChannels.isEmpty() ? null : mChannels.get(0);
		// Starts on the current day; later day changes move this Calendar in place.
		mFilter.date = Calendar.getInstance();
		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		GalleryAdapter mgAdapter = new GalleryAdapter(this, gallery, mChannels,null);
		gallery.setAdapter(mgAdapter);
		gallery.setAlwaysDrawnWithCacheEnabled(true);
		gallery.setCallbackDuringFling(false);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Debounces gallery scrolling: each selection cancels and restarts a 300 ms timer, so
			// only the channel that stays selected for 300 ms triggers a load. The 1 ms tick does
			// nothing.
			private CountDownTimer mCountdown = new CountDownTimer(300, 1) {

				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					startLoadVideoOffline(mFilter);
				}
			};

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				mTracker.trackVideoChannel(mChannels.get(position).channelId);
				mFilter.channel = mChannels.get(position);
				// A new channel drops any tag filter and resets the filter button to its normal,
				// unpressed look.
				mFilter.tags.clear();
				mFilterButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_btn));
				mFilterButton.setPressed(false);
				current_tag = null;
				mCountdown.cancel();
				mCountdown.start();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// indexOf returns -1 when the intent named a channel that is not in mChannels.
		if(mFilter.channel!=null){
			gallery.setSelection(mChannels.indexOf(mFilter.channel));
		}
		
		startLoadVideoOffline(mFilter);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_DAY_PICKER:
			// The framework calls onCreateDialog only on the first showDialog for this id and
			// reuses the dialog afterwards, so the date given here is the one current at that
			// first call.
			DayPickerDialog dpDialog = new DayPickerDialog(this, mFilter.date, mLanguage);
			dpDialog.setOnDaySelectedListener(new DayPickerDialog.OnDaySelectedListener() {
				@Override
				public void daySelected(Calendar selectedDay) {
					// The picked Calendar replaces mFilter.date rather than being copied into it.
					mFilter.date = selectedDay;
					mFilter.tags.clear();
					mFilterButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_btn));
					mFilterButton.setPressed(false);
					current_tag = null;
					startLoadVideoOffline(mFilter);
				}
			});
			dialog = dpDialog;
			break;

		}
		return dialog;
	}

	private void startLoadVideoOffline(Filter filter) {
		if (filter.tags.size() > 0)
			isFiltering = true;
		else
			isFiltering = false;

		// cancel(true) stops the older task from reaching onPostExecute, so a slow earlier request
		// cannot overwrite the list for the newer filter.
		if (mCurrentLoadingTask != null)
			mCurrentLoadingTask.cancel(true);

		mCurrentLoadingTask = new LoadingAsyncTask();
		// The same Filter object is passed, so the background thread reads whatever channel and
		// date the filter holds when it runs.
		mCurrentLoadingTask.execute(filter);
	}

	public void loadForNextDay(View view) {
		playSound(R.raw.menu_select);
		// Calendar.add carries over month and year boundaries, so the last day of a month moves to
		// the first day of the next.
		mFilter.date.add(Calendar.DAY_OF_MONTH, 1);
		startLoadVideoOffline(mFilter);
	}

	public void loadForPreviousDay(View view) {
		playSound(R.raw.menu_select);
		mFilter.date.add(Calendar.DAY_OF_MONTH, -1);
		startLoadVideoOffline(mFilter);
	}

	public void pickDay(View view) {
		playSound(R.raw.menu_select);
		showDialog(DIALOG_DAY_PICKER);
	}

	public void reloadForCurrentFilter(View v) {
		startLoadVideoOffline(mFilter);
	}

	private void onBeforeLoading() {
		mMessageText.setVisibility(View.GONE);
		// The Date getters count months from 0 and years from 1900, hence the +1 and +1900; getDay
		// gives 0 for Sunday.
		int month = mFilter.date.getTime().getMonth() + 1;
		int day = mFilter.date.getTime().getDate();
		int dayofweek = mFilter.date.getTime().getDay();
		int year = mFilter.date.getTime().getYear() + 1900;
		if (mLanguage == Utility.LANG_VI) {
			mDateButton.setText(mDayOfWeek[dayofweek] + ", " + day + "/" + month + "/" + year);
		} else {
			// Other languages show the weekday abbreviation, the month abbreviation and the day of
			// the month, with no year.
			mDateButton.setText(DateFormat.format("EEE, MMM d", mFilter.date));
		}
		mActionBar.setLoading(true);
	}

	/**
	 * Builds the key from channel.id followed by the day as ddMMyyyy; filter.channel must not be
	 * null.
	 */
	private static String getCachedKey(Filter filter) {
		return filter.channel.id + DateFormat.format("ddMMyyyy", filter.date).toString();
	}

	protected class LoadingAsyncTask extends AsyncTask<Filter, Integer, ArrayList<VideoOffline>> {
		@Override
		protected void onPreExecute() {
			onBeforeLoading();
		}

		@Override
		protected ArrayList<VideoOffline> doInBackground(Filter... params) {
			try {
				// params[0] is the Filter given to execute in startLoadVideoOffline.
				Filter filter = params[0];
				if (filter.channel != null)
					return RestTvContentManager.getVideoOfflines(filter.date, filter.channel.channelId);
			} catch (TvDataException e) {
			}
			// A TvDataException, or no channel, ends up as null, which onAfterLoading shows as
			// "data not available".
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<VideoOffline> videoofflines) {
			onAfterLoading(videoofflines);
		}

	}

	private void onAfterLoading(ArrayList<VideoOffline> videoofflines) {
		Log.d("tvonhand", "displayList 9999999999999999999999999999");
		// null covers both a fetch error and no selected channel, and shows the not-available text
		// instead of the list.
		if (videoofflines == null) {
			mVideoListView.setVisibility(View.INVISIBLE);
			mMessageText.setVisibility(View.VISIBLE);
			mMessageText.setText(R.string.daily_sch_data_not_available);
			mActionBar.setLoading(false);
		} else {
			mVideoListView.setVisibility(View.VISIBLE);
			displayList(videoofflines);
			mActionBar.setLoading(false);
		}
	}

	private void displayList(ArrayList<VideoOffline> videoofflines) {
		// Clearing url before refilling keeps its indexes in step with the new rows.
		mVideoListView.removeAllViewsInLayout();
		url.clear();
		TextView message = (TextView) findViewById(R.id.message_text);
		// An empty result shows the message view with whatever text it currently holds;
		// onBeforeLoading hid it, and it is only set to the not-available text on a null result.
		if (videoofflines == null || videoofflines.size() == 0) {
			message.setVisibility(View.VISIBLE);
		} else
			message.setVisibility(View.INVISIBLE);
		
		
		// videoofflines is never null here, because onAfterLoading calls this only with a non-null
		// result.
		for (int i = 0; i < videoofflines.size(); i++) {
			// Add URL to list URL
			url.add(videoofflines.get(i).url);
		}

			ArrayAdapter<VideoOffline> adapter = new VideoOfflineByChannelAdapter(this, R.layout.videooffline_element,
					videoofflines);
			mVideoListView.setAdapter(adapter);
		mActionBar.setLoading(false);
	}


	/**
	 * One instance, mFilter, is shared by all the handlers and changed in place.
	 */
	private class Filter {
		public Channel channel;
		public Calendar date;
		public ArrayList<Tag> tags = new ArrayList<Tag>();

		public Filter() {
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getResources().getString(R.string.menu_title));
		// Vietnamese mode inflates its own alarm menu; both menus carry the item IDs handled in
		// onContextItemSelected.
		if (mLanguage == Utility.LANG_VI) {
			getMenuInflater().inflate(R.menu.alarm_context_menu_vi, menu);
		} else {
			getMenuInflater().inflate(R.menu.alarm_context_menu, menu);
		}
	}

	public void onFilterButtonClick(View v) {
		gotoActivity(DownloadActivity.class);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Reads the first title, so mProgramme.titles must have at least one entry.
		Toast.makeText(this, mProgramme.titles.get(0).value, Toast.LENGTH_LONG).show();
		switch (item.getItemId()) {
		case R.id.on_time:
			alarmProgramme(mProgramme, 0L);
			return true;
		case R.id.a_15_minutes:
			// The lead time passed is in milliseconds, so 15 minutes is 15 * 60000 = 900000.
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

	private void PlayVideo(String url) {
		// The player reads the static url, so it must be set before the activity starts; a live TV
		// request that was left without Flash must not make it play the live embed instead.
		VideoPlayerActivity.url = url;
		VideoPlayerActivity.isTvOnline = false;
		gotoActivity(VideoPlayerActivity.class);
	}

}
