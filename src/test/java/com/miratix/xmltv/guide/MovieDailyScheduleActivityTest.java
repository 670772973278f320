/*
 * Checks the movie daily schedule. A row must show name, time, starring, genre and synopsis, and
 * the previous and next day buttons must reload the list for that date. Tapping a row must open
 * MovieDetailActivity with its position and a separate list. An unknown channel extra must fall
 * back to the first movie channel, whose row alarm is set 15 minutes before the movie. Both tests
 * start the app first so DataManager has channels, and they poll with waitFor because the list
 * fills from a background load.
 */
package com.miratix.xmltv.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.miratix.xmltv.Programme;
import com.miratix.xmltv.guide.adapter.ProgrammesMovieDailyViewGroup;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

public class MovieDailyScheduleActivityTest extends GuideTestBase {

	@Test
	public void movieRowsShowStarringGenreSynopsisByDayAndTapOpensDetail() throws Exception {
		startApp();
		MovieDailyScheduleActivity movies = Robolectric.buildActivity(MovieDailyScheduleActivity.class).setup().get();
		final ListView list = movies.findViewById(R.id.programme_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);

		// the first movie channel is Cinemax
		ProgrammesMovieDailyViewGroup row = (ProgrammesMovieDailyViewGroup) list.getAdapter().getView(0, null, list);
		assertEquals("Dust and Thunder", row.movie_name.getText().toString());
		assertEquals("01:00", row.movie_time.getText().toString());
		// Starring names are joined with a comma and no space.
		assertEquals("Starring: Ray Cole,Nina Bell", row.movie_starring.getText().toString());
		assertEquals("Genre: Movie", row.movie_genre.getText().toString());
		assertEquals("Synopsis: Two rival drivers cross the desert.", row.movie_synopsis.getText().toString());

		// next day, then back; each loads that day's movies
		Button day = movies.findViewById(R.id.choose_day_btn);
		// In the day bar, child 0 is taken as previous and child 2 as next.
		ViewGroup bar = (ViewGroup) day.getParent();
		Calendar date = Calendar.getInstance();
		for (int step : new int[] { 1, -1 }) {
			// The adapter before the click; a new adapter object marks the reload.
			final ListAdapter before = list.getAdapter();
			bar.getChildAt(step > 0 ? 2 : 0).performClick();
			// The expected date moves with each click: step 1 then -1 brings it back to today.
			date.add(Calendar.DAY_OF_MONTH, step);
			waitFor(() -> list.getAdapter() != before);
			assertEquals(DateFormat.format("EEE, MMM d", date).toString(), day.getText().toString());
			Programme first = (Programme) list.getAdapter().getItem(0);
			// The first programme's start day must match, e.g. the 15th after a next-step from the
			// 14th.
			assertEquals(date.get(Calendar.DAY_OF_MONTH), (int) first.start.day);
		}

		// A null view with position 3 and id 3 is enough for the list's item listener.
		list.performItemClick(null, 3, 3);
		Intent detail = shadowOf(movies).getNextStartedActivity();
		assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3, MovieDetailActivity.mPosition);
		assertEquals("Night Shift", MovieDetailActivity.mProgrammes.get(3).titles.get(0).value);
		// The detail screen holds a different list object from the one this screen holds.
		assertNotSame(movies.mProgrammes, MovieDetailActivity.mProgrammes);
	}

	@Test
	public void anUnknownChannelOpensTheFirstAndARowsAlarmIsForThatMovie() throws Exception {
		startApp();
		MovieDailyScheduleActivity movies = Robolectric.buildActivity(MovieDailyScheduleActivity.class,
				new Intent().putExtra("channelID", "unknown.channel")).setup().get();
		final ListView list = movies.findViewById(R.id.programme_list);
		// getChildCount above 1 waits for layout, so list.getChildAt(1) exists below.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6 && list.getChildCount() > 1);
		// Cinemax's movies
		assertEquals("Dust and Thunder", ((Programme) list.getAdapter().getItem(0)).titles.get(0).value);

		// a row's alarm action, no row tapped before: the context menu's second item, 15 minutes
		Programme movie = (Programme) list.getAdapter().getItem(list.getFirstVisiblePosition() + 1);
		((ProgrammesMovieDailyViewGroup) list.getChildAt(1)).movie_speech_button.performClick();
		// The popup's second action opens the reminder choices; item 1 of that list is the
		// 15-minute one.
		clickAction(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) movies.getSystemService(Context.ALARM_SERVICE));
		// The trigger is the start minus 15 × 60000 ms, e.g. a 01:00 start gives 00:45.
		assertEquals(movie.start.date.getTime() - 15 * 60000L, alarms.getNextScheduledAlarm().triggerAtTime);
	}
}
