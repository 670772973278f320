/*
 * Runs a programme search described by the launching Intent on a background task and shows the
 * results grouped by day in an expandable list. onCreate reads either a free-text query or a
 * title/subtitle/start-time set into a SearchInfo and calls startLoadProgrammes, which cancels any
 * running SearchLoadingAsyncTask and starts a new one. On success the task's result goes to
 * onAfterLoading, which passes it to the existing adapter's addProgrammes; on failure an error
 * dialog is shown. The "get more" button raises the page and saves the expanded groups and scroll
 * point so they can be restored. Tapping a programme stores it in mProgramme for the share, alarm
 * and similar actions.
 */
package com.miratix.xmltv.guide;

import android.app.SearchManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.miratix.xmltv.Programme;
import com.miratix.xmltv.TvDataException;
import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.adapter.ProgrammesGroupByDayExpandableListAdapter;
import com.miratix.xmltv.guide.content.DataManager;
import com.miratix.xmltv.guide.utility.Constant;
import com.miratix.xmltv.guide.utility.ErrorHandler;

import java.util.ArrayList;
import java.util.Date;

/***
 * This Activity is for register menu 'Search' , action bar 'Search' search
 * programme and get search result
 * 
 * 
 */
public class SearchActivity extends BaseActivity {

	/**
	 * The programme most recently tapped in the results; the quick actions and the alarm context
	 * menu all read this field.
	 */
	public Programme mProgramme = new Programme();

	ArrayList<Programme> temp2 = new ArrayList<Programme>();

	private ActionBar mActionBar;
	/**
	 * The only load that may deliver results; a cancelled AsyncTask does not reach onPostExecute,
	 * so replacing and cancelling it keeps older loads from writing to the list.
	 */
	private SearchLoadingAsyncTask mCurrentLoadingTask;

	private ExpandableListView mList;
	private TextView mResultText;
	private Button mGetMore;

	private SearchInfo mCurrentSearchInfo;

	static final long ONE_MINUTES = DateUtils.MINUTE_IN_MILLIS;

	/**
	 * Static per-group flags. An entry of 1 makes that group index expand when results are
	 * redrawn; "get more" takes them from the list. Only the first MAX_GROUP_NUM groups can be
	 * restored. The flags are reset by the search button and reset and set to null in onDestroy,
	 * so a search screen still open below one that closes makes them anew on "get more".
	 */
	public static int[] mArrayGroup;

	/**
	 * List position restored by setSelection after a page arrives: the middle of the rows that
	 * were visible when "get more" was pressed, or 0 for the first load.
	 */
	private int mPos = 0;

	/**
	 * Length of mArrayGroup, and so the number of groups whose expanded state can be restored.
	 */
	private final int MAX_GROUP_NUM = 5;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTracker.trackPage("Search");
		setContentView(R.layout.activity_search);

		// Each new search screen starts with fresh all-zero flags, replacing the static array of
		// any earlier screen.
		mArrayGroup = new int[MAX_GROUP_NUM];
		for (int i = 0; i < MAX_GROUP_NUM; i++) {
			mArrayGroup[i] = 0;
		}
		Intent intent = getIntent();
		mResultText = (TextView) findViewById(R.id.content_view);

		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		mActionBar.setTitle(R.string.search_window_title);
		mActionBar.setShowRefreshButton(false);
		mActionBar.getSearchButton().getLayoutParams().width = 0;
		mActionBar.getHomeButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops an unfinished load, then returns to the home screen with the back stack
				// above it cleared and the EXIT_APP extra set.
				if (mCurrentLoadingTask != null
						&& mCurrentLoadingTask.getStatus() != AsyncTask.Status.FINISHED) {
					mCurrentLoadingTask.cancel(true);
				}
				playSound(R.raw.menu_select);
				isAtHome = true;
				Intent intent = new Intent(SearchActivity.this,
						HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(Constant.EXIT_APP, true);
				startActivity(intent);

			}
		});

		ImageButton search_btn = mActionBar.getSearchButton();
		search_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < mArrayGroup.length; i++) {
					mArrayGroup[i] = 0;
				}
				onSearchRequested();
			}
		});
		search_btn.setVisibility(View.INVISIBLE);

		mList = (ExpandableListView) findViewById(R.id.list_result);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tap on a list item cancels the current load, if any.
				if (mCurrentLoadingTask != null) {
					mCurrentLoadingTask.cancel(true);
				}

			}
		});

		mList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		mList.setAdapter(new ProgrammesGroupByDayExpandableListAdapter(this,
				mScreenWidth));

		mGetMore = (Button) findViewById(R.id.get_more_btn);
		mGetMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playSound(R.raw.menu_select);
				// The page is raised on the shared SearchInfo before the load starts, because the
				// background task reads si.page.
				mCurrentSearchInfo.page++;
				// The array is null after another search screen's onDestroy, so it is rebuilt here
				// before use.
				if (mArrayGroup == null)
					mArrayGroup = new int[MAX_GROUP_NUM];
				for (int i = 0; i < mArrayGroup.length; i++) {
					// Saves the expanded state of the first groups now, since onAfterLoading calls
					// setAdapter again and then re-expands groups from these flags.
					mArrayGroup[i] = mList.isGroupExpanded(i) ? 1 : 0;
				}
				startLoadProgrammes(mCurrentSearchInfo);

				// This runs after the load is started but before its result arrives, because
				// onPostExecute runs on the main thread only after this handler returns. With rows
				// 10 to 20 visible, mPos = (20 - 10) / 2 + 10 = 15.
				int first = mList.getFirstVisiblePosition();
				int last = mList.getLastVisiblePosition();

				mPos = (last - first) / 2;
				mPos += first;
				Log.d("tvonhand", "------first :" + first + " last : " + last);

			}
		});

		this.mCurrentSearchInfo = new SearchInfo();
		// Two Intent shapes: SearchManager.QUERY selects a paged free-text search; otherwise the
		// "titles", "subtitles" and "from" extras are used, with "from" read as epoch milliseconds
		// (0 when absent) and a missing subtitle replaced by a single space.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

			if (intent.getStringExtra(SearchManager.QUERY) != null) {
				mCurrentSearchInfo.query = intent
						.getStringExtra(SearchManager.QUERY);
			} else {
				mCurrentSearchInfo.titles = intent.getStringExtra("titles");
				mCurrentSearchInfo.from = new Date(intent.getLongExtra("from",
						0));
				if (intent.getStringExtra("subtitles") != null) {
					mCurrentSearchInfo.subtitles = intent
							.getStringExtra("subtitles");
				} else {
					mCurrentSearchInfo.subtitles = " ";
				}
			}

			mTracker.trackSearch(mCurrentSearchInfo.query);
			// A load starts only for ACTION_SEARCH; any other Intent leaves the list empty.
			startLoadProgrammes(mCurrentSearchInfo);

		}

	}

	private void startLoadProgrammes(SearchInfo si) {
		if (mCurrentLoadingTask != null) {
			mCurrentLoadingTask.cancel(true);
		}

		mCurrentLoadingTask = new SearchLoadingAsyncTask();
		mCurrentLoadingTask.execute(si);
	}

	public void onBeforeLoading() {
		mActionBar.setLoading(true);
	}

	public void onAfterLoading(SearchResult sr) {
		// A null or empty result shows the "no results" message with the query and leaves the list
		// as it was.
		if (sr.programmes != null && sr.programmes.size() != 0) {
			String text = String.format(getResources().getString(
					R.string.search_result), sr.query);
			mResultText.setText(text);

			ProgrammesGroupByDayExpandableListAdapter adapter = (ProgrammesGroupByDayExpandableListAdapter) mList
					.getExpandableListAdapter();
			adapter.addProgrammes(sr.programmes);
			// The click listener is set again on each load, and every tap stores the tapped
			// programme in mProgramme before opening the quick actions.
			adapter.setOnProgrammeItemClickListener(new ProgrammesGroupByDayExpandableListAdapter.OnProgrammeItemClickListener() {

				@Override
				public void onClick(Programme p, final View view) {
					Toast.makeText(SearchActivity.this,
							p.titles.get(0).value, 100).show();
					mProgramme = p;

					QuickAction quickAction = QuickAction
							.createListQuickAction(
									SearchActivity.this,
									view,
									0,
									new QuickAction.ListQuickActionItemOnClickListener() {

										@Override
										public void onClick(int itemId) {
											switch (itemId) {
											case 0:
												shareProgramme(mProgramme);
												break;
											case 1:
												registerForContextMenu(view);
												view.showContextMenu();

												break;
											case 2:
												searchSimilar(mProgramme);
												break;
											}
										}
									});
					quickAction.show();

				}
			});

			// specify which group to be displayed

			mList.setAdapter(adapter);
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				Log.d("tvonhand", "------ " + i + ": "
						+ adapter.getChildrenCount(i));
			}

			boolean isExpandedAnyGroup = false;
			// Saved flags expand only groups that exist; if none are expanded, the first group is
			// opened so some results are visible.
			for (int i = 0; i < mArrayGroup.length; i++) {
				if (i < adapter.getGroupCount() && mArrayGroup[i] == 1) {
					mList.expandGroup(i);
					isExpandedAnyGroup = true;
				}
			}

			if (!isExpandedAnyGroup && adapter.getGroupCount() > 0) {
				mList.expandGroup(0);
			}

			mList.setSelection(mPos);

			// a full page of a free-text search means more may be available; a title search comes
			// whole
			if (sr.programmes.size() == 50 && mCurrentSearchInfo.query != null) {
				mGetMore.setVisibility(View.VISIBLE);
			} else {
				mGetMore.setVisibility(View.GONE);
			}

			mActionBar.setLoading(false);
		} else {
			String text = String.format(getResources().getString(
					R.string.search_result_null), sr.query);
			mResultText.setText(text);

			mActionBar.setLoading(false);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(getResources().getString(R.string.menu_title));
		// Uses alarm_context_menu_vi when the language is Utility.LANG_VI and alarm_context_menu
		// otherwise.
		if (mLanguage == Utility.LANG_VI) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.alarm_context_menu_vi, menu);
		} else {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.alarm_context_menu, menu);
		}

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false; // item not handled yet

		// Acts on mProgramme, the programme tapped last in the results.
		Toast.makeText(this, mProgramme.titles.get(0).value, Toast.LENGTH_LONG)
		.show();
		switch (item.getItemId()) {

		case R.id.on_time:
			alarmProgramme(mProgramme, 0);
			handled = true;
			break;

		case R.id.a_15_minutes:
			alarmProgramme(mProgramme, 15 * ONE_MINUTES);
			handled = true;
			break;

		case R.id.a_30_minutes:
			alarmProgramme(mProgramme, 30 * ONE_MINUTES);
			handled = true;
			break;

		case R.id.a_45_minutes:
			alarmProgramme(mProgramme, 45 * ONE_MINUTES);
			handled = true;
			break;

		default:
			handled = super.onContextItemSelected(item);
			break;
		}

		return handled;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A load still running when the screen goes is cancelled, so it delivers nothing here.
		if (mCurrentLoadingTask != null) {
			mCurrentLoadingTask.cancel(true);
		}
		if (mArrayGroup != null) {
			for (int i = 0; i < mArrayGroup.length; i++) {
				mArrayGroup[i] = 0;
			}
		}
		mArrayGroup = null;
	}

	/**
	 * Runs the search off the main thread. onPreExecute shows the loading indicator,
	 * doInBackground calls DataManager.search, and onPostExecute runs on the main thread with
	 * either the result or null.
	 */
	protected class SearchLoadingAsyncTask extends
	AsyncTask<SearchInfo, Integer, SearchResult> {

		private Throwable mLoadingException;

		@Override
		protected void onPreExecute() {
			onBeforeLoading();
		}

		@Override
		protected SearchResult doInBackground(SearchInfo... params) {
			SearchResult result;
			try {
				SearchInfo si = params[0];
				result = new SearchResult();

				if (si.query != null) {
					result.query = si.query;
					// A free-text search is paged by si.page; a title search uses titles,
					// subtitles and from, and takes no page.
					result.programmes = DataManager.search(si.query, si.page);
				} else {
					result.query = si.titles;
					result.programmes = DataManager.search(si.titles,
							si.subtitles, si.from);
				}
			} catch (TvDataException dle) {
				// Null tells onPostExecute that the load failed; the exception is kept so it can
				// be logged there.
				mLoadingException = dle;
				return null;
			}

			return result;
		}

		@Override
		protected void onPostExecute(SearchResult sr) {
			if (sr != null) {
				onAfterLoading(sr);
			} else {
				Log.e("tvonhand",
						"[tvonhand] Error loading data from server",
						mLoadingException);
				ErrorHandler
				.handleLoadingError(
						SearchActivity.this,
						SearchActivity.this
						.getString(R.string.errormessage_server_data_error),
						new ErrorHandler.PostErrorHandler() {
							// Only cancel does anything here: it turns off the loading indicator
							// shown in onPreExecute.
							@Override
							public void retry() {
							}

							@Override
							public void cancel() {
								mActionBar.setLoading(false);
							}
						});
			}
		}

	}

	/**
	 * A non-null query selects the paged free-text search; otherwise titles, subtitles and from
	 * are used. page starts at 0 and is raised by "get more".
	 */
	private class SearchInfo {
		public String query;
		public String titles;
		public String subtitles;
		public Date from;
		public int page;
	}

	/**
	 * query holds the free text or the titles and is shown in the result message; programmes is
	 * null when the search returned nothing.
	 */
	private class SearchResult {
		public String query;
		public ArrayList<Programme> programmes;
	}
}
