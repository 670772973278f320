/*
 * Follows "search similar" through the UI. It searches for a title, taps tomorrow's episode 12,
 * takes the third action, and opens the intent that action starts as a new SearchActivity. The
 * second search must list only later showings with both the same title and the same subtitle, one
 * per day, starting tomorrow. It reuses SearchActivityTest.search and rows to open screens and
 * read the groups.
 */
package com.miratix.xmltv.guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.miratix.xmltv.Programme;

import org.junit.Test;

public class SearchSimilarTest extends GuideTestBase {

	@Test
	public void searchSimilarListsTheLaterShowingsWithTheSameTitleAndSubtitle() throws Exception {
		startApp();
		// "Mùa hoa" runs twice a day, episodes 12 and 13
		SearchActivity search = SearchActivityTest.search(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Mùa hoa"));
		ExpandableListView list = search.findViewById(R.id.list_result);
		// Five day groups, each holding both daily episodes.
		assertEquals(5, list.getExpandableListAdapter().getGroupCount());
		// tomorrow's episode 12, then its actions' "search similar"
		((ViewGroup) list.getExpandableListAdapter().getChildView(1, 0, false, null, list)
				.findViewById(R.id.programmes_list)).getChildAt(0).performClick();
		Programme tapped = search.mProgramme;
		assertEquals("Phim truyện, tập 12", tapped.subTitles.get(0).value);
		// Action index 2 is "search similar"; it starts an intent aimed at SearchActivity, which
		// the next lines check.
		clickAction(2);
		Intent similar = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), similar.getComponent().getClassName());

		search = SearchActivityTest.search(similar);
		assertEquals("Results for \"Mùa hoa\"", ((TextView) search.findViewById(R.id.content_view)).getText().toString());
		list = search.findViewById(R.id.list_result);
		// episode 12 from tomorrow on: one showing on each of the 4 days
		assertEquals(4, list.getExpandableListAdapter().getGroupCount());
		for (int g = 0; g < 4; g++) {
			assertEquals(1, SearchActivityTest.rows(list, g).size());
			View row = SearchActivityTest.rows(list, g).get(0);
			assertEquals("Mùa hoa", ((TextView) row.findViewById(R.id.title_text)).getText().toString());
			assertEquals("Phim truyện, tập 12", ((TextView) row.findViewById(R.id.subtitle_text)).getText().toString());
		}
		assertEquals("Tomorrow", ((TextView) list.getExpandableListAdapter().getGroupView(0, true, null, list)
				.findViewById(R.id.day_text)).getText().toString());
	}
}
