/*
 * Checks MovieDetailActivity, which reads its programmes and position from static fields set
 * before it is built. The poster must load, and the labels and the expandable synopsis and
 * starring groups must show the programme. Play must open the trailer with ACTION_VIEW, and the
 * next and previous buttons must move through the list and wrap. The second test clears the
 * directors and recreates the activity. Each test sets the static fields itself, since an earlier
 * test may have left other values in them.
 */
package com.miratix.xmltv.guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.miratix.xmltv.guide.content.DataManager;

import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MovieDetailActivityTest extends GuideTestBase {

	@Test
	public void detailShowsPosterCastSynopsisTrailerAndSteps() throws Exception {
		startApp();
		// Today's schedule for that channel, read through DataManager after startApp has loaded
		// the channels.
		MovieDetailActivity.mProgrammes = DataManager.getDailySchedule("MAX.hboasia.com", new Date(), null);
		MovieDetailActivity.mPosition = 0;
		final MovieDetailActivity detail = Robolectric.buildActivity(MovieDetailActivity.class).setup().get();

		// The poster arrives from a background load, so it is polled.
		waitFor(() -> ((ImageView) detail.findViewById(R.id.movie_picture_big)).getDrawable() != null);
		assertEquals("Dust and Thunder", text(detail, R.id.movie_name));
		assertEquals("Duration: 4:00", text(detail, R.id.movie_duration));
		assertEquals("Directed by: Victor Lane", text(detail, R.id.movie_directed));
		ExpandableListAdapter groups = ((ExpandableListView) detail.findViewById(R.id.movie_expandableList))
				.getExpandableListAdapter();
		assertEquals("Synopsis", name(groups.getGroup(0)));
		assertEquals("Two rival drivers cross the desert.", name(groups.getChild(0, 0)));
		assertEquals("Starring", name(groups.getGroup(1)));
		assertEquals("Ray Cole", name(groups.getChild(1, 0)));
		assertEquals("Nina Bell", name(groups.getChild(1, 1)));

		detail.findViewById(R.id.movie_detail_play_button).performClick();
		Intent trailer = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, trailer.getAction());
		// The trailer address is the served host plus the clip path.
		assertEquals("http://127.0.0.1:18080/clip/dust-and-thunder-trailer.mp4", trailer.getDataString());

		// next, then previous twice: back past the first to the last
		ViewGroup bar = (ViewGroup) detail.findViewById(R.id.movie_detail_choose_time_btn).getParent();
		// In the time bar, child 3 is taken as next and child 0 as previous.
		bar.getChildAt(3).performClick();
		assertEquals("Silent Pursuit", text(detail, R.id.movie_name));
		bar.getChildAt(0).performClick();
		// Two previous clicks from the second movie: the first returns to the first movie, the
		// second wraps to the last.
		bar.getChildAt(0).performClick();
		assertEquals("Cold Summit", text(detail, R.id.movie_name));
		// Play is still shown for the movie it wrapped to.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.movie_detail_play_button).getVisibility());
	}

	@Test
	public void detailSurvivesRotationAndShowsAMovieWithoutDirector() throws Exception {
		startApp();
		MovieDetailActivity.mProgrammes = DataManager.getDailySchedule("MAX.hboasia.com", new Date(), null);
		MovieDetailActivity.mPosition = 0;
		// Clears the directors in the list the activity will read; the label keeps its prefix with
		// nothing after it.
		MovieDetailActivity.mProgrammes.get(0).credits.directors.clear();
		ActivityController<MovieDetailActivity> controller = Robolectric.buildActivity(MovieDetailActivity.class).setup();
		assertEquals("Directed by: ", text(controller.get(), R.id.movie_directed));

		// recreate destroys and rebuilds the activity, which must read the same static list and
		// position again.
		controller.recreate();
		assertEquals("Dust and Thunder", text(controller.get(), R.id.movie_name));
	}

	private static String text(MovieDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	private static Object name(Object row) {
		// Adapter rows are maps; the shown text sits under the NAME key.
		return ((Map<?, ?>) row).get("NAME");
	}
}
