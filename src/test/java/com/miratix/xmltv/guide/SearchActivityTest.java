/*
 * Exercises the search screen end to end. It covers result pages grouped by day and then by
 * channel, the "more" button that loads the next page, a programme's share action, and the channel
 * favourite box stored in shared preferences. It also checks that a search screen closing mid-load
 * leaves other screens working, the header for an empty result, the row adapter when a row is
 * reused, and day headers in a zone west of GMT. `search` builds the activity from an intent and
 * waits for its first day group. `rows` flattens one day group into its programme rows;
 * SearchSimilarTest uses both.
 */
package com.miratix.xmltv.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.miratix.xmltv.Date;
import com.miratix.xmltv.I18nValue;
import com.miratix.xmltv.Programme;
import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.adapter.ProgrammesGroupByDayExpandableListAdapter;
import com.miratix.xmltv.guide.adapter.ProgrammesSearchAdapter;
import com.miratix.xmltv.guide.adapter.SearchViewGroup;
import com.miratix.xmltv.guide.content.DataManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SearchActivityTest extends GuideTestBase {

	/** The programme rows that a day group's channel rows show. */
	static ArrayList<View> rows(ExpandableListView list, int group) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		ArrayList<View> rows = new ArrayList<View>();
		for (int c = 0; c < adapter.getChildrenCount(group); c++) {
			// A null convertView makes the adapter build a fresh view each time, so views returned
			// by earlier calls are not reused and their rows stay intact.
			ViewGroup programmes = adapter.getChildView(group, c, false, null, list).findViewById(R.id.programmes_list);
			for (int i = 0; i < programmes.getChildCount(); i++)
				rows.add(programmes.getChildAt(i));
		}
		return rows;
	}

	static SearchActivity search(Intent intent) throws Exception {
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		final ExpandableListView list = search.findViewById(R.id.list_result);
		// The search finishes off the main thread, so this polls until the adapter holds at least
		// one day group.
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
		return search;
	}

	@Test
	public void queryShowsPagesOfFiftyByDayAndChannelWithFavouriteAndShare() throws Exception {
		startApp();
		// "e" is in 15 titles a day over 4 channels, so 75 over the 5 days searched
		SearchActivity search = search(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "e"));
		ExpandableListView list = search.findViewById(R.id.list_result);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		Button more = search.findViewById(R.id.get_more_btn);
		assertEquals("Results for \"e\"", ((TextView) search.findViewById(R.id.content_view)).getText().toString());
		// The first page of 50 fills today, tomorrow and the day after with 15 each (45), leaving
		// 5 for the fourth day: hence 4 groups, 15 rows in group 0 and 5 in group 3.
		assertEquals(4, adapter.getGroupCount());
		assertEquals("Today", ((TextView) adapter.getGroupView(0, true, null, list).findViewById(R.id.day_text)).getText());
		assertEquals(4, adapter.getChildrenCount(0));
		assertEquals(15, rows(list, 0).size());
		assertEquals(5, rows(list, 3).size());
		assertEquals(View.VISIBLE, more.getVisibility());

		// The second page brings the remaining 25 of 75: 10 more on day four (making 15) and 15 on
		// day five, and with nothing left the button hides.
		more.performClick();
		waitFor(() -> adapter.getGroupCount() == 5);
		assertEquals(15, rows(list, 3).size());
		assertEquals(15, rows(list, 4).size());
		assertEquals(View.GONE, more.getVisibility());

		// a programme's actions: share
		View channelRow = adapter.getChildView(1, 0, false, null, list);
		((ViewGroup) channelRow.findViewById(R.id.programmes_list)).getChildAt(0).performClick();
		// The row tap stores its programme in mProgramme; the share subject is checked against
		// that programme.
		Programme tapped = search.mProgramme;
		// clickAction comes from GuideTestBase; index 0 is the share action, which starts a
		// chooser wrapping the send intent.
		clickAction(0);
		Intent chooser = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(tapped.titles.get(0).value + ", "));

		// the channel's favourite box adds it to the stored list and takes it out again
		SharedPreferences settings = search.getSharedPreferences(Utility.SHARED_PREFERENCES, 0);
		CheckBox favourite = channelRow.findViewById(R.id.programmes_channel_favourite);
		favourite.performClick();
		assertTrue(favourite.isChecked());
		// With one favourite, the stored list is just that channel id.
		assertEquals(tapped.channel, settings.getString(Utility.FAVOURITE_CHANNELS, ""));
		favourite.performClick();
		// Passing null as the default shows that the key is still stored, now as an empty string,
		// after the only favourite is removed.
		assertEquals("", settings.getString(Utility.FAVOURITE_CHANNELS, null));
	}

	@Test
	public void aSearchScreenThatClosesLeavesTheOthersWorking() throws Exception {
		startApp();
		// back while the search loads: its result is dropped
		ActivityController<SearchActivity> left = Robolectric.buildActivity(SearchActivity.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "e")).setup();
		// Back and destroy come before the search has answered; the sleep lets the search finish,
		// and the idle then delivers its result to a destroyed screen.
		left.get().onBackPressed();
		left.pause().stop().destroy();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();

		// a second search opened over the first, then closed: the first still gets more
		SearchActivity search = search(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "e"));
		ExpandableListView list = search.findViewById(R.id.list_result);
		// A second screen with a no-match query is created and destroyed on top of the first; the
		// first screen's "more" must still load page two.
		Robolectric.buildActivity(SearchActivity.class, new Intent(Intent.ACTION_SEARCH)
				.putExtra(SearchManager.QUERY, "zzz")).setup().pause().stop().destroy();
		search.findViewById(R.id.get_more_btn).performClick();
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 5);
	}

	@Test
	public void queryWithNoMatchSaysNothingFoundAndOffersNoMore() throws Exception {
		startApp();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zzz")).setup().get();
		TextView header = search.findViewById(R.id.content_view);
		// The header stays empty until the search ends, so any text means it has finished.
		waitFor(() -> header.getText().length() > 0);
		assertEquals("Nothing found for \"zzz\"", header.getText().toString());
		assertEquals(View.GONE, search.findViewById(R.id.get_more_btn).getVisibility());
	}

	@Test
	public void searchAdapterRowShowsTimeTitleSubtitle() throws Exception {
		startApp();
		// Calls DataManager.search directly, without an activity, to feed the adapter.
		ArrayList<Programme> found = DataManager.search("Mùa hoa");
		SearchViewGroup row = (SearchViewGroup) new ProgrammesSearchAdapter(RuntimeEnvironment.getApplication(), 0, found)
				.getView(0, null, null);
		assertEquals("09:00", row.programmes_timeline.getText().toString());
		assertEquals("Mùa hoa", row.programmes_title.getText().toString());
		assertEquals("Phim truyện, tập 12", row.programmes_subtitle.getText().toString());
		assertEquals(View.VISIBLE, row.programmes_subtitle.getVisibility());

		// the row reused for a programme with no subtitle, of a channel that the list lacks
		Programme bare = new Programme();
		bare.channel = "Unknown.tv";
		bare.start = found.get(0).start;
		bare.titles.add(new I18nValue("vi", "Tin tức"));
		// The earlier row is passed as convertView and reused, so the adapter must hide the
		// subtitle again and cope with a channel it cannot find.
		new ProgrammesSearchAdapter(RuntimeEnvironment.getApplication(), 0, new ArrayList<Programme>(Arrays.asList(bare)))
				.getView(0, row, null);
		assertEquals("Tin tức", row.programmes_title.getText().toString());
		assertEquals(View.GONE, row.programmes_subtitle.getVisibility());
	}

	@Test
	public void dayHeadersReadTodayAndTomorrowWestOfGmt() {
		TimeZone zone = TimeZone.getDefault();
		try {
			// At GMT-05:00 the 20:00 start is 01:00 UTC on the next day; the headers must still
			// read Today and Tomorrow by local date.
			TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
			ProgrammesGroupByDayExpandableListAdapter adapter = new ProgrammesGroupByDayExpandableListAdapter(
					RuntimeEnvironment.getApplication(), 480);
			ArrayList<Programme> days = new ArrayList<Programme>();
			Calendar day = Calendar.getInstance();
			for (int i = 0; i < 2; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
				Programme p = new Programme();
				p.channel = "VTV1.vtv.vn";
				// Calendar months are zero-based, hence the +1 when building the programme's
				// start.
				p.start = new Date(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), 20, 0, 0, null);
				days.add(p);
			}
			adapter.addProgrammes(days);
			assertEquals("Today", ((TextView) adapter.getGroupView(0, true, null, null).findViewById(R.id.day_text)).getText());
			assertEquals("Tomorrow", ((TextView) adapter.getGroupView(1, true, null, null).findViewById(R.id.day_text)).getText());
		} finally {
			// Puts back the default zone that the other tests run in.
			TimeZone.setDefault(zone);
		}
	}
}
