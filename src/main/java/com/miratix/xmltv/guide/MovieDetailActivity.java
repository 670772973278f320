/*
 * Shows one programme from a list handed over in static fields, and lets the user step through
 * that list. onCreate binds the views and calls display, which fills in the start time, title,
 * duration, directors, picture and an expanded synopsis and cast list for the entry at mPosition.
 * The next and previous handlers move mPosition with wrap-around and call display again. The
 * speech button's quick menu (share, alarm, search similar) and the alarm context menu act on that
 * same entry. Callers must set mProgrammes and mPosition before starting the screen, because
 * onCreate reads them at once.
 */
package com.miratix.xmltv.guide;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miratix.xmltv.Date;
import com.miratix.xmltv.Programme;
import com.miratix.xmltv.guide.adapter.MovieDetailExpandableListAdapter;
import com.miratix.xmltv.guide.utility.BitmapLoader;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MovieDetailActivity extends BaseActivity {

	public static final String SEARCH_SIMILAR_ACTION = "com.miratix.xmltv.guide.SEARCH_SIMILAR";

	/**
	 * Shared through static fields rather than the Intent. onDestroy clears this list and sets it
	 * to null when the screen finishes, so whatever list the caller handed in is emptied once this
	 * screen closes; a rotation keeps it for the recreated screen.
	 */
	public static ArrayList<Programme> mProgrammes = null;
	/**
	 * Index into mProgrammes of the programme on screen; it must be within 0..size-1 when the
	 * screen starts, and the next/previous handlers keep it in that range.
	 */
	public static int mPosition = 0;

	private TextView mTxtName;
	private TextView mTxtDuration;
	private TextView mTxtDirected;
	private ImageView mImage;
	private ImageButton mPlayButton;
	private ImageButton mDetailButton;
	private Button mButtonTime; // choose time for program
	private ActionBar mActionBar;

	private ExpandableListView mExpandableListView;
	private ExpandableListAdapter mAdapter;
	private BitmapLoader mImageLoader;

	private static final String NAME = "NAME";
	/**
	 * One minute in milliseconds, used to scale the alarm offsets in onContextItemSelected.
	 */
	static final long ONE_MINUTES = DateUtils.MINUTE_IN_MILLIS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movie_detail_scrollview);
		mExpandableListView = (ExpandableListView) this
				.findViewById(R.id.movie_expandableList);

		mImageLoader = new BitmapLoader();

		mActionBar = (ActionBar) findViewById(R.id.actionbar);
		// Reads the static list straight away, so mProgrammes must be non-null and hold an entry
		// at mPosition before this screen is started.
		mActionBar.setTitle(mProgrammes.get(mPosition).channel);
		mActionBar.getRefreshButton().setVisibility(View.INVISIBLE);
		mActionBar.getSearchButton().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onSearchRequested();

					}
				});

		mPlayButton = (ImageButton) this
				.findViewById(R.id.movie_detail_play_button);
		mDetailButton = (ImageButton) this
				.findViewById(R.id.movie_detail_detail_button);
		mButtonTime = (Button) this
				.findViewById(R.id.movie_detail_choose_time_btn);
		// The start-time button shows the time but is disabled, so it cannot be tapped.
		mButtonTime.setEnabled(false);

		mTxtName = (TextView) findViewById(R.id.movie_name);
		mTxtDuration = (TextView) findViewById(R.id.movie_duration);
		mTxtDirected = (TextView) findViewById(R.id.movie_directed);
		mDetailButton.setVisibility(View.INVISIBLE);
		display();
	}

	public void onPlayButtonClick(View v) {
		Log.d("tvonhand", "click ------play trailer");

		Programme mProgramme = mProgrammes.get(mPosition);
		// Hands the trailer address to any app that handles ACTION_VIEW; display only makes this
		// button visible when the programme reports a trailer.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse(mProgramme.getTrailer())));

	}

	public void onSpeechButtonClick(View v) {
		Log.d("tvonhand", "onSpeechButtonClick-------");
		// Captured when the button is tapped, so the menu acts on the programme shown at that
		// moment even if the user moves on before choosing.
		final Programme mProgramme = mProgrammes.get(mPosition);

		QuickAction quickAction = QuickAction.createListQuickAction(
				getBaseContext(), v, 0,
				new QuickAction.ListQuickActionItemOnClickListener() {

					@Override
					public void onClick(int itemId) {
						// Quick-action item 0 shares, 1 opens the alarm context menu anchored to
						// the tapped view, and 2 starts a similar-programme search.
						switch (itemId) {
						case 0:
							shareProgramme(mProgramme);
							break;
						case 1:
							// The view is registered at tap time; onCreateContextMenu then
							// inflates the alarm choices handled in onContextItemSelected.
							registerForContextMenu(v);
							v.showContextMenu();

							break;
						case 2:
							searchSimilar(mProgramme);
							break;
						}
					}
				});
		quickAction.show();
	}

	public void onDetailButtonClick(View v) {
		Log.d("tvonhand", "onDetailButtonClick-------");
	}

	private void display() {
		Programme mProgramme = mProgrammes.get(mPosition);
		if (!mProgramme.hasTrailer()) {
			mPlayButton.setVisibility(View.INVISIBLE);
		} else {
			Log.d("tvonhand", "has trailer");
			mPlayButton.setVisibility(View.VISIBLE);
		}

		if (mProgramme != null) {
			Date sDate = mProgramme.start;
			// Pads hour and minute to two digits, so 9 and 5 give "09:05", followed by the short
			// weekday, month and day of the start date.
			NumberFormat formatter = new DecimalFormat("00");

			if (sDate != null) {
				String str = formatter.format(sDate.hour) + ":"
						+ formatter.format(sDate.minute) + ", "
						+ DateFormat.format("EEE, MMM d", sDate.date);
				mButtonTime.setText(str);
				mButtonTime.setVisibility(View.VISIBLE);

			}

			mTxtName.setText(mProgramme.titles.get(0).value);
			mTxtName.setVisibility(View.VISIBLE);

			String strDura = this.getString(R.string.movie_detail_duration)
					+ ": ";
			String strDir = this.getString(R.string.movie_detail_Directed)
					+ ": ";

			// Label lengths are taken before any value is appended, so the spans below colour only
			// the label part.
			int DurationStrLen = strDura.length();
			int DirectedStrLen = strDir.length();

			// The last entry has no following start, so its duration is the time left until
			// midnight. For a 21:40 start: h = 24 - 21 = 3, minutes 40 > 0 gives m = 20 and h = 2,
			// shown as "2:20"; a 21:00 start gives "3:00".
			if (mPosition == mProgrammes.size() - 1) {
				int h = mProgramme.start.date.getHours();
				int m = 0;
				h = 24 - h;
				if (mProgramme.start.date.getMinutes() > 0) {
					m = 60 - mProgramme.start.date.getMinutes();
					h = h - 1;
				}
				// Pads single-digit minutes, so 2 hours 5 minutes shows as "2:05".
				if (m < 10){
					strDura += (h) + ":" + "0" + m;
				}
				else{
					strDura += (h) + ":"  + m;
				}
			} else {

				// Otherwise the duration runs until the next entry starts, counted in minutes of
				// the day. For 20:15 to 21:50: 1215 and 1310, difference 95, shown as "1:35".
				int startHour = mProgrammes.get(mPosition).start.date
						.getHours();
				int stopHour = mProgrammes.get(mPosition + 1).start.date
						.getHours();
				int startMinute = mProgrammes.get(mPosition).start.date
						.getMinutes();
				int stopMinute = mProgrammes.get(mPosition + 1).start.date
						.getMinutes();

				startHour = startHour * 60 + startMinute;
				stopHour = stopHour * 60 + stopMinute;

				int duration = stopHour - startHour;
				int hour = duration / 60;
				int minute = duration % 60;
				if (minute < 10){
					strDura += (hour) + ":" + "0"+ minute;
				}
				else {
					strDura += (hour) + ":"+ minute;
				}
			}

			// Names are joined with a comma and no space; with no director the label stands alone.
			if (mProgramme.credits.directors.size() > 0)
				strDir += mProgramme.credits.directors.get(0);

			for (int i = 1; i < mProgramme.credits.directors.size(); i++) {
				strDir += "," + mProgramme.credits.directors.get(i);
			}

			// White is applied only over the label range; the appended value keeps the view's own
			// colour. The same span object is used for both texts.
			ForegroundColorSpan fcs = new ForegroundColorSpan(Color.WHITE);
			SpannableStringBuilder ssbBuilder = new SpannableStringBuilder(
					strDura);
			ssbBuilder.setSpan(fcs, 0, DurationStrLen,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTxtDuration.setText(ssbBuilder);
			mTxtDuration.setVisibility(View.VISIBLE);

			ssbBuilder = new SpannableStringBuilder(strDir);
			ssbBuilder.setSpan(fcs, 0, DirectedStrLen,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mTxtDirected.setText(ssbBuilder);
			mTxtDirected.setVisibility(View.VISIBLE);

			mImage = (ImageView) findViewById(R.id.movie_picture_big);

			if (mProgramme.icons.size() > 0) {

				String imageUrl = mProgramme.icons.get(0).src;
				if (null != imageUrl && imageUrl.length() > 0) {
					// Only the first icon is used, and only when its src is non-empty.
					mImageLoader.loadProgrammeImage("big", imageUrl, mImage);
				}
			}
		}
		displayExpandableList(mProgramme);
	}

	/**
	 * Shows the next programme, wrapping around to the first one.
	 * 
	 * @param view
	 */
	public void loadForNextProgram(View view) {
		// At the last index this wraps to 0.
		if (mPosition < mProgrammes.size() - 1) {
			mPosition++;
		} else {
			mPosition = 0;
		}
		display();

	}

	/**
	 * Shows the previous programme, wrapping around to the last one.
	 * 
	 * @param view
	 */
	public void loadForPreviousProgram(View view) {

		if (mPosition > 0) {
			mPosition--;
		} else {
			// At index 0 this wraps to the last index.
			mPosition = mProgrammes.size() - 1;
		}
		display();
	}

	public void pickTime(View v) {
	}

	public void pickDay(View view) {
		// Requests dialog id 1 through the activity's managed-dialog mechanism.
		showDialog(DIALOG_DAY_PICKER);
	}

	private final int DIALOG_DAY_PICKER = 1;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle("Please Choose :");
		MenuInflater inflater = getMenuInflater();
		// The inflated items carry the ids on_time and a_15/30/45_minutes, which
		// onContextItemSelected maps to alarm offsets.
		inflater.inflate(R.menu.alarm_context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = false; // item not handled yet

		// Guards against a cleared or too-short list; in that case nothing is handled and false is
		// returned.
		if (mProgrammes != null && mProgrammes.size() > mPosition) {
			Programme mProgramme = mProgrammes.get(mPosition);
			Toast.makeText(this, mProgramme.titles.get(0).value,
					Toast.LENGTH_LONG).show();
			switch (item.getItemId()) {

			case R.id.on_time:
				// Offsets are milliseconds before the start: 0 means at start, and 15 * 60000 =
				// 900000 means a quarter hour earlier.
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
				// Any id outside the alarm set is passed to the base class.
				handled = super.onContextItemSelected(item);
				break;
			}
		}
		return handled;
	}

	// Data for ExtendableListViewAdapter

	public void displayExpandableList(Programme p) {
		// Builds two groups, Synopsis with the first description (a single space when there is
		// none) and Starring with one row per actor (a single "-" when there are none), then
		// installs a new adapter and expands every group.
		String strStarring = " ";
		if (p.genre.size()>0) 
		{	
			strStarring = p.genre.get(0);
			for (int i = 1; i < p.credits.actors.size(); i++) {
				strStarring += "," + p.credits.actors.get(i).name;
			}
		}
		
		String strSynopsis = " ";
		if (p.desces.size() > 0)
			strSynopsis = p.desces.get(0).value;

		// Parallel lists: the children of groupData entry i live at childData entry i, and every
		// map holds its text under the NAME key.
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();

		Map<String, String> curGroupMap = new HashMap<String, String>();
		groupData.add(curGroupMap);
		curGroupMap.put(NAME, "" + this.getString(R.string.movie_synopsis));

		List<Map<String, String>> children = new ArrayList<Map<String, String>>();
		Map<String, String> curChildMap = new HashMap<String, String>();
		children.add(curChildMap);
		curChildMap.put(NAME, strSynopsis);

		curChildMap = new HashMap<String, String>();
		childData.add(children);

		curGroupMap = new HashMap<String, String>();
		groupData.add(curGroupMap);
		curGroupMap.put(NAME, "" + this.getString(R.string.movie_starring));

		children = new ArrayList<Map<String, String>>();
		Log.d("tvonhand", "aaaaaaaaaaaa" + p.credits.actors.size());
		if (p.credits.actors.size() > 0) {
			for (int j = 0; j < p.credits.actors.size(); j++) {
				curChildMap = new HashMap<String, String>();
				curChildMap.put(NAME, p.credits.actors.get(j).name);
				children.add(curChildMap);
				Log.d("tvonhand", "jjjjjj" + j);
			}
		} else {
			curChildMap = new HashMap<String, String>();
			curChildMap.put(NAME, "-");
			children.add(curChildMap);
		}

		childData.add(children);

		// The NAME key is bound to R.id.group_name in group rows and to R.id.rowText1 in child
		// rows.
		mAdapter = new MovieDetailExpandableListAdapter(this, groupData,
				R.layout.movie_detail_list_parent, new String[] { NAME },
				new int[] { R.id.group_name }, childData,
				R.layout.movie_detail_list_child, new String[] { NAME },
				new int[] { R.id.rowText1 });
		mExpandableListView.setAdapter(mAdapter);
		mExpandableListView.setVisibility(View.VISIBLE);
		// Every group is opened so the synopsis and cast show without a tap.
		int count = mAdapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			mExpandableListView.expandGroup(i);
		}
	}

	@Override
	protected void onDestroy() {
		Log.e("tvonhand", "movieDetail ondestroy");
		super.onDestroy();

		// isFinishing is false during a configuration change, which is why the shared list
		// survives rotation but is cleared on a real exit.
		if (isFinishing() && mProgrammes != null) {
			mProgrammes.clear();
			mProgrammes = null;
		}
	}
}
