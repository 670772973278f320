/*
 * Shows programmes grouped by channel for either the favourite channels or all channels,
 * optionally narrowed to one tag. The segmented buttons, the refresh button and the tag popup all
 * end in startLoadProgrammes, which cancels any running LoadingAsyncTask and starts a new one with
 * the shared mFilter. The task fetches programmes from DataManager in the background, then
 * onAfterLoading groups them by channel and provider, caches the map per list in mCacheData and
 * builds the list adapter. While a load runs, onBeforeLoading shows the cached map of the list
 * being switched to. Tapping a row cancels loading and opens the daily schedule; onResume restarts
 * a load that this stopped.
 */
package com.miratix.xmltv.guide;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.miratix.xmltv.Channel;
import com.miratix.xmltv.LiveStreamUrl;
import com.miratix.xmltv.Programme;
import com.miratix.xmltv.Tag;
import com.miratix.xmltv.TvDataException;
import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.adapter.DashboardProgrammesAdapter;
import com.miratix.xmltv.guide.content.DataManager;
import com.miratix.xmltv.guide.utility.Constant;
import com.miratix.xmltv.guide.utility.DataServices;
import com.miratix.xmltv.guide.viewmodel.GeneralChannelProgrammes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class TVWhatsOnActivity extends BaseActivity {
	QuickAction mQuickAction;
	private TextView mResultText;
	private ListView mProgrammeListView;
	private ActionBar mActionBar;
	private ImageButton filter_btn;
	/**
	 * Last tag applied; loadProgrammesForATag compares it by reference, so picking the same Tag
	 * object again does not reload.
	 */
	private Tag current_tag = null;
	/**
	 * False from onPreExecute until onPostExecute; a cancelled task never reaches onPostExecute,
	 * so the flag stays false, which onResume relies on.
	 */
	private boolean isFinishLoading = false;
	private boolean isFavoriteView;
	/**
	 * Keeps the selection sound from playing for the first check made by onCreate itself.
	 */
	private boolean isFirstLoad;
	/**
	 * Keys into mCacheData and the value sent as the "listname" extra: 0 for favourites, 1 for all
	 * channels.
	 */
	private final Integer LIST_FAVOR_CHANNELS = 0;
	private final Integer LIST_ALL_CHANNELS = 1;
	/**
	 * Set only after a load with results has been shown, so it is null until then and
	 * onBeforeLoading treats the first load as a list switch.
	 */
	private Integer mCurrentListName;
	/**
	 * Rebuilt on every grouping with the kept channels in the order they first appear among the
	 * programmes.
	 */
	private ArrayList<Channel> mSortedChannelsList;
	/**
	 * Last grouped map per list key; removing a favourite edits the cached favourites map in
	 * place.
	 */
	private final HashMap<Integer, HashMap<String, ArrayList<GeneralChannelProgrammes>>> mCacheData = new HashMap<Integer, HashMap<String, ArrayList<GeneralChannelProgrammes>>>();
	private DashboardProgrammesAdapter adapter = null;
	private LoadingAsyncTask mCurrentLoadingTask;

	private RadioGroup mSegmentedButtonGroup;
	/**
	 * One instance passed to every task; the load methods set Channels and the tag popup sets
	 * Tags.
	 */
	private Filter mFilter;

	/**
	 * Stays null when there is no SD card, no live stream version, or reading or parsing fails.
	 */
	private LiveStreamUrl[] mLiveStream;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TVDailyScheduleActivity.isViewOther = false;
		super.onCreate(savedInstanceState);
		if (isFirstTimeLaunchApp)
			loadLanguageSetting();
		Log.e("tvonhand", "onCreate() start");

		mTracker.trackPage("TVWhatsOn");
		mTracker.trackDeviceModel(Build.MODEL);

		setContentView(R.layout.activity_tv_whats_on);

		// The cached file name is built from the live stream version, so a new version is fetched
		// from the URL instead of reading a stale file.
		if (isSDCardAvailable) {
			if (!TextUtils.isEmpty(HomeActivity.LIVE_STREAM_VERSION)) {
				File file = new File(Utility.LIVE_STREAM_PATH,
						String.format(Constant.LIVE_STREAM_CATCH_NAME,
								HomeActivity.LIVE_STREAM_VERSION));
				if (file.exists()) {
					StringBuilder sb = new StringBuilder();
					try (BufferedReader br = new BufferedReader(new FileReader(
								file))) {
						String line = null;
						// readLine drops the line breaks, so the JSON is parsed as one joined
						// string.
						while ((line = br.readLine()) != null) {
							sb.append(line);
						}
						String data = sb.toString();
						Gson gson = new Gson();
						mLiveStream = gson.fromJson(data,
								LiveStreamUrl[].class);
					} catch (IOException | JsonParseException e) {
					}
				} else {
					// Load
					try {
						String data = DataServices.getRequestToString(this,
								Constant.LIVE_STREAM_URL);
						Gson gson = new Gson();
						mLiveStream = gson.fromJson(data,
								LiveStreamUrl[].class);
					} catch (Exception e) {
					}
				}
			}
		}

		mFilter = new Filter();

		filter_btn = (ImageButton) findViewById(R.id.filter_btn);
		mResultText = (TextView) findViewById(R.id.what_on_content_view);

		mProgrammeListView = (ListView) findViewById(R.id.programme_list);

		mProgrammeListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long id) {
						// Stopping the load here means onPostExecute never runs for it, so
						// onResume sees a cancelled, unfinished task and reloads.
						if (mCurrentLoadingTask != null)
							mCurrentLoadingTask.cancel(true);
						String channelId = ((GeneralChannelProgrammes) mProgrammeListView
								.getAdapter().getItem(position)).channel.id;
						Log.d("tvonhand", "tvonhand - go to channel " + channelId);
						
						TVWhatsOnActivity.oldChannel = null;
						playSound(R.raw.menu_select);
						Intent intent = new Intent(TVWhatsOnActivity.this,
								TVDailyScheduleActivity.class);
						intent.putExtra("channelID", channelId);
						// Null when no load has finished with results yet.
						intent.putExtra("listname", mCurrentListName);

						startActivity(intent);
					}
				});

		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle(R.string.tvdashboard_window_title);
		mActionBar.getRefreshButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						playSound(R.raw.menu_select);
						reloadForCurrentFilter();

					}
				});

		mActionBar.getHomeSeperateImage().setVisibility(View.VISIBLE);
		mActionBar.getSearchButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						playSound(R.raw.menu_select);
						onSearchRequested();

					}
				});

		mActionBar.getHomeButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a task still pending or running is cancelled.
				if (mCurrentLoadingTask != null
						&& mCurrentLoadingTask.getStatus() != AsyncTask.Status.FINISHED)
					mCurrentLoadingTask.cancel(true);
				playSound(R.raw.menu_select);
				
				TVWhatsOnActivity.isAtHome = true;
				Intent intent = new Intent(TVWhatsOnActivity.this,
						HomeActivity.class);
				// Clears activities above HomeActivity and passes the exit flag for it to read.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(Constant.EXIT_APP, true);

				startActivity(intent);
			}
		});
		isFirstLoad = true;
		mSegmentedButtonGroup = (RadioGroup) findViewById(R.id.segmented_btn_group);
		mSegmentedButtonGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					// Starts at 0, so the first real id always passes; a repeated callback for the
					// same id is ignored.
					private int mLastCheckedId;

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (mLastCheckedId != checkedId) {
							mLastCheckedId = checkedId;
						} else {
							return;
						}
						switch (checkedId) {
						case R.id.favourite_channels_btn:
							// The first selection comes from the check() call at the end of
							// onCreate, so it loads without a sound.
							if (isFirstLoad) {
								isFirstLoad = false;
							} else {
								playSound(R.raw.menu_select);
							}
							loadProgrammesForFavouriteChannels();
							break;
						case R.id.all_channels_btn:
							if (isFirstLoad) {
								isFirstLoad = false;
							} else {
								playSound(R.raw.menu_select);
							}
							loadProgrammesForAllChannels();
							break;
						}

					}
				});

		// This check fires the listener above, which starts the first load; an empty favourites
		// setting opens all channels instead.
		if (!getFavouriteChannelIds().equals(""))
			mSegmentedButtonGroup.check(R.id.favourite_channels_btn);

		else
			mSegmentedButtonGroup.check(R.id.all_channels_btn);
		Log.e("tvonhand", "onCreate() end");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A load that a tap on a row stopped before it ended runs again on return.
		if (mCurrentLoadingTask != null && mCurrentLoadingTask.isCancelled() && !isFinishLoading)
			reloadForCurrentFilter();
	}

	public void reloadForCurrentFilter() {
		Log.e("tvonhand", "reloadForCurrentFilter() start");
		// The list is chosen from the checked button, and the current tag in mFilter is kept.
		if (mSegmentedButtonGroup.getCheckedRadioButtonId() == R.id.favourite_channels_btn)
			loadProgrammesForFavouriteChannels();
		else
			loadProgrammesForAllChannels();
		Log.e("tvonhand", "reloadForCurrentFilter() end");
	}

	private void loadProgrammesForATag(Tag aTag) {
		Log.e("tvonhand", "loadProgrammesForATag() start");
		// Only one tag is ever in the filter; a null tag clears it and restores the normal button
		// look.
		mFilter.Tags.clear();
		if (aTag != null) {
			filter_btn.setPressed(true);
			mFilter.Tags.add(aTag);
			mTracker.trackCategories(aTag.value);
			filter_btn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.toolbar_btn_bg_pressed));
		} else {
			filter_btn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.toolbar_btn));
			filter_btn.setPressed(false);
		}

		// The button look is updated even when the tag is unchanged, but only a different tag
		// triggers a reload.
		if (current_tag != aTag) {
			current_tag = aTag;
			reloadForCurrentFilter();
		}
		Log.e("tvonhand", "loadProgrammesForATag() end");
	}

	public void onFilterButtonClick(View v) {
		playSound(R.raw.menu_select);
		Log.e("tvonhand", "onFilterButtonClick() start");
		QuickAction quickAction = QuickAction.createFilterQuickAction(
				getBaseContext(), findViewById(R.id.filter_btn),
				new QuickAction.FilterQuickActionItemOnClickListener() {
					@Override
					public void onClick(Tag tag) {
						loadProgrammesForATag(tag);
					}
				});
		// The popup factory may return null, in which case nothing is shown.
		if (quickAction != null)
			quickAction.show();
		Log.e("tvonhand", "onFilterButtonClick() end");
	}

	private void loadProgrammesForFavouriteChannels() {
		isFavoriteView = true;
		Log.e("tvonhand", "loadProgrammesForFavouriteChannels() start");
		String fChannels = getFavouriteChannelIds();
		// With no favourites no task starts: displayList caches null for favourites and shows the
		// empty message only if an earlier load has finished.
		if (fChannels.equals(""))
		{
			displayList(LIST_FAVOR_CHANNELS, null);
		}

		else {
			// Restricts the load to the channels listed in the favourites setting.
			mFilter.Channels = DataManager.getChannels(fChannels);

			startLoadProgrammes(LIST_FAVOR_CHANNELS, mFilter);
		}
		Log.e("tvonhand", "loadProgrammesForFavouriteChannels() end");
	}

	private void loadProgrammesForAllChannels() {
		isFavoriteView = false;
		Log.e("tvonhand", "loadProgrammesForAllChannels() start");
		// Null Channels also tells the favourite-icon handler that the all-channels view is
		// showing, so it removes nothing there.
		mFilter.Channels = null;

		startLoadProgrammes(LIST_ALL_CHANNELS, mFilter);
		Log.e("tvonhand", "loadProgrammesForAllChannels() end");
	}

	private String getFavouriteChannelIds() {
		return mSettings.getString(Utility.FAVOURITE_CHANNELS, "");
	}

	private void startLoadProgrammes(Integer listname, Filter filter) {
		Log.e("tvonhand", "startLoadProgrammes() start");
		// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so an older load
		// cannot overwrite the newer one.
		if (mCurrentLoadingTask != null)
			mCurrentLoadingTask.cancel(true);
		mCurrentLoadingTask = new LoadingAsyncTask(listname);
		mCurrentLoadingTask.execute(filter);
		Log.e("tvonhand", "startLoadProgrammes() end");
	}

	/**
	 * Flattens the provider map into one list. HashMap iteration makes the provider order
	 * unspecified. A null or empty map (the last favourite taken out) is only handled for
	 * favourites after a finished load.
	 */
	private void displayList(
			HashMap<String, ArrayList<GeneralChannelProgrammes>> data) {
		Log.e("tvonhand", "displayList(2) start");
		if (data != null && !data.isEmpty()) {
			Collection<String> cProviderIds = data.keySet();
			Iterator<String> iProviderIds = cProviderIds.iterator();
			ArrayList<GeneralChannelProgrammes> channels = null;
			ArrayList<GeneralChannelProgrammes> allChannels = new ArrayList<GeneralChannelProgrammes>();
			// Always true here because the map was checked as non-empty above.
			if (cProviderIds.size() > 0) {
				while (iProviderIds.hasNext()) {
					String providerId = iProviderIds.next();
					channels = data.get(providerId);
					for (int i = 0; i < channels.size(); i++)
						allChannels.add(channels.get(i));
				}
				// The adapter field is replaced only on this path; the other paths leave the
				// previous adapter in place.
				adapter = getProgrammesAdapter(allChannels);
			}

			mProgrammeListView.removeAllViewsInLayout();
			if (adapter != null)
			{
				// An empty adapter shows the not-found message only when a tag is set; without a
				// tag the views stay as they were.
				if (adapter.getCount() == 0) {
					if (mFilter != null && mFilter.Tags != null
							&& mFilter.Tags.size() > 0) {
						String sMsgNull = String.format(getResources()
								.getString(R.string.search_result_null),
								mFilter.Tags.get(0).value);
						mResultText.setText(sMsgNull);
						mResultText.setVisibility(View.VISIBLE);
					}
				} else {
					mProgrammeListView.setVisibility(View.VISIBLE);
					mProgrammeListView.setAdapter(adapter);
					mResultText.setVisibility(View.INVISIBLE);
				}
			} else {
				if (mFilter != null && mFilter.Tags != null
						&& mFilter.Tags.size() > 0) {
					String sMsgNull = String.format(getResources().getString(
							R.string.search_result_null), mFilter.Tags.get(0).value);
					mResultText.setText(sMsgNull);
					mResultText.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// The empty favourites message waits for a finished load, so the brief display of an
			// empty cache in onBeforeLoading shows nothing.
			if (isFavoriteView && isFinishLoading) {
				mProgrammeListView.setVisibility(View.INVISIBLE);
				mResultText.setVisibility(View.VISIBLE);
				String message = getResources().getString(
						R.string.no_favourite_programmes);
				mResultText.setText(message);
			}
		}
		Log.e("tvonhand", "displayList(2) end");
	}

	private void displayList(Integer listname,
			ArrayList<Programme> programmes) {
		Log.e("tvonhand", "displayList(1) start");
		// Null or empty programmes give a null map, which is cached as it is.
		HashMap<String, ArrayList<GeneralChannelProgrammes>> data = generateChannelProgrammesList(programmes);
		mCacheData.put(listname, data);

		displayList(data);

		// Recorded after display so onBeforeLoading can tell whether the next load switches lists.
		mCurrentListName = listname;
		Log.e("tvonhand", "displayList(1) end");
	}

	private DashboardProgrammesAdapter getProgrammesAdapter(
			ArrayList<GeneralChannelProgrammes> data) {
		Log.e("tvonhand", "getProgammesAdapter() start");
		// The favourite ids string is read once here, when the adapter is built.
		DashboardProgrammesAdapter adapter = new DashboardProgrammesAdapter(
				this, R.layout.tvdashboard_main_listview_item, data,
				getFavouriteChannelIds(), mScreenWidth, mScreenHeight,mLanguage,mLiveStream);
		adapter.setOnFavouriteListener(new DashboardProgrammesAdapter.OnFavouriteIconClickListener() {

			@Override
			public void onClick(View v, Channel channel) {
				mTracker.trackFavourite(channel.displayName);
				// Channels is set only for the favourites load, so clicking a favourite icon in
				// the all-channels view only tracks the click.
				if (mFilter.Channels != null && mFilter.Channels.size() > 0) {
					// chi thuc hien viec bo chanel neu nguoi dang view la
					// favoriteview
					HashMap<String, ArrayList<GeneralChannelProgrammes>> datasource = mCacheData
							.get(LIST_FAVOR_CHANNELS);
					playSound(R.raw.menu_select);
					removeChannelFromDataSource(datasource, channel);
					displayList(datasource);
				}

			}
		});
		Log.e("tvonhand", "getProgammesAdapter() end");
		return adapter;
	}

	/**
	 * Removes the first entry for the channel and drops the provider key once its list is empty.
	 */
	private void removeChannelFromDataSource(
			HashMap<String, ArrayList<GeneralChannelProgrammes>> datasource,
			Channel c) {
		Log.e("tvonhand", "removeChannelFromDataSource() start");
		Collection<String> cProviderIds = datasource.keySet();
		Iterator<String> iProviderIds = cProviderIds.iterator();
		if (cProviderIds.size() > 0) {
			while (iProviderIds.hasNext()) {
				String providerId = iProviderIds.next();
				ArrayList<GeneralChannelProgrammes> provider_channels = datasource
						.get(providerId);
				for (GeneralChannelProgrammes scp : provider_channels) {
					if (scp.channel.id.equals(c.id)) {
						provider_channels.remove(scp);
						if (provider_channels.size() == 0) {
							datasource.remove(providerId);
						}
						// Returning right after the removal keeps the for-each from going on over
						// the changed list, which would throw ConcurrentModificationException.
						return;
					}
				}

			}
			Log.e("tvonhand", "removeChannelFromDataSource() end");
		}
	}

	// Groups programmes by channel, then channels by provider id
	private HashMap<String, ArrayList<GeneralChannelProgrammes>> generateChannelProgrammesList(
			ArrayList<Programme> programmes) {
		Log.e("tvonhand", "generateChannelProgrammesList() start");
		// Null rather than an empty map, which displayList treats as no data.
		if (programmes == null || programmes.size() == 0)
			return null;

		ArrayList<GeneralChannelProgrammes> arrgcps = new ArrayList<GeneralChannelProgrammes>();
		int csize = programmes.size();
		ArrayList<String> strChannels = new ArrayList<String>();
		for (int i = 0; i < csize; i++) {
			Programme p = programmes.get(i);
			// strChannels and arrgcps are parallel lists: index i of one holds the channel id of
			// the other. For programmes on channels A, B, A the result is [A with 2 programmes, B
			// with 1].
			if (strChannels.contains(p.channel)) {
				int index = strChannels.indexOf(p.channel);
				arrgcps.get(index).programmes.add(p);
			} else {
				Channel c = DataManager.findChannelById(p.channel);
				GeneralChannelProgrammes cps = new GeneralChannelProgrammes();
				cps.channel = c;
				cps.programmes.add(p);
				arrgcps.add(cps);
				strChannels.add(p.channel);
			}
		}

		mSortedChannelsList = new ArrayList<Channel>();
		HashMap<String, ArrayList<GeneralChannelProgrammes>> result = new HashMap<String, ArrayList<GeneralChannelProgrammes>>();
		for (GeneralChannelProgrammes gcps : arrgcps) {
			// Channels that DataManager cannot find come back null and are dropped with their
			// programmes.
			if (gcps.channel != null) {
				String providerId = gcps.channel.providerId;
				ArrayList<GeneralChannelProgrammes> providerChannelsList;
				if (result.containsKey(providerId)) {
					providerChannelsList = result.get(providerId);
				} else {
					providerChannelsList = new ArrayList<GeneralChannelProgrammes>();
					result.put(providerId, providerChannelsList);
				}
				providerChannelsList.add(gcps);
				mSortedChannelsList.add(gcps.channel);
			}
		}
		Log.e("tvonhand", "generateChannelProgrammesList() end");
		return result;
	}

	private class Filter {
		public ArrayList<Channel> Channels;
		public ArrayList<Tag> Tags = new ArrayList<Tag>();
	}

	/**
	 * Carries the list key through to the UI-thread callbacks so results are cached and shown
	 * under the list that asked for them.
	 */
	protected class LoadingAsyncTask extends
			AsyncTask<Filter, Integer, ArrayList<Programme>> {
		private Integer mListName;

		public LoadingAsyncTask(Integer listName) {
			mListName = listName;
		}

		@Override
		protected void onPreExecute() {
			Log.e("tvonhand", "onPreExecute() start");
			onBeforeLoading(mListName);
			Log.e("tvonhand", "onPreExecute() end");
		}

		@Override
		protected ArrayList<Programme> doInBackground(final Filter... params) {
			Log.e("tvonhand", "doInBackground() start");
			ArrayList<Programme> list = null;
			try {
				// Only the first filter passed to execute is used.
				Filter filter = params[0];
				list = DataManager.getProgrammesForTvDashboard(filter.Channels,
						filter.Tags);
			} catch (TvDataException e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(final ArrayList<Programme> programmes) {
			onAfterLoading(mListName, programmes);
		}
	}

	private void onBeforeLoading(Integer listname) {
		isFinishLoading = false;
		Log.e("tvonhand", "onBeforeLoading() start");
		// On a list switch, the cached map of the target list is shown while the load runs;
		// isFinishLoading is already false, so a null cache shows no empty message.
		if (!listname.equals(mCurrentListName))
			// tam reset lai bang truoc khi load
			displayList(mCacheData.get(listname));
		mActionBar.setLoading(true);

		Log.e("tvonhand", "onBeforeLoading() end");
	}

	private void onAfterLoading(Integer listname,
			ArrayList<Programme> programmes) {
		// Set before displayList so a favourites load that groups to nothing can show its empty
		// message.
		isFinishLoading = true;
		if (programmes != null && programmes.size() != 0) {
			mProgrammeListView.setVisibility(View.VISIBLE);
			Log.e("tvonhand", "onAfterLoading() start");
			displayList(listname, programmes);
			Log.e("tvonhand", "onAfterLoading() end");
			mActionBar.setLoading(false);
		} else {
			// No results hides the list without touching the cache or mCurrentListName; the
			// message text changes only when a tag is set, otherwise the existing text is shown.
			mProgrammeListView.setVisibility(View.INVISIBLE);
			mActionBar.setLoading(false);
			if (mFilter != null && mFilter.Tags != null
					&& mFilter.Tags.size() > 0) {
				String sMsgNull = String.format(getResources().getString(
						R.string.search_result_null), mFilter.Tags.get(0).value);
				mResultText.setText(sMsgNull);
			}
			mResultText.setVisibility(View.VISIBLE);
		}
	}
}
