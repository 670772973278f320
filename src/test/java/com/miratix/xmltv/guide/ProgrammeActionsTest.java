/*
 * Exercises the QuickAction popup of programme rows. In the daily schedule, share must send a
 * chooser with the title, description and start time. The alarm action must schedule a reminder
 * whose PendingIntent reaches AlarmReceiver and posts a notification, and search-similar must
 * start SearchActivity. The search screen's own rows must give the same search. pick taps a row
 * and then the popup item at an index, and assertSearchSimilar checks the started intent's action
 * and its titles and from extras.
 */
package com.miratix.xmltv.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import com.miratix.xmltv.Programme;
import com.miratix.xmltv.guide.intent.AlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

public class ProgrammeActionsTest extends GuideTestBase {

	@Before
	public void start() throws Exception {
		startApp();
	}

	@Test
	public void dailyScheduleSharesSetsAnAlarmThatNotifiesAndSearchesSimilar() throws Exception {
		TVDailyScheduleActivity activity = TVDailyScheduleActivityTest.openDaily("VTV1.vtv.vn");
		ViewGroup days = (ViewGroup) activity.findViewById(R.id.choose_day_btn).getParent();
		// tomorrow, so that the programme is still to come
		TVDailyScheduleActivityTest.click(activity, days.getChildAt(2));
		ListView list = (ListView) activity.findViewById(R.id.programme_list);
		// Row 1 of tomorrow's list in the served listings.
		Programme programme = (Programme) list.getAdapter().getItem(1);
		assertEquals("Chào buổi sáng", programme.titles.get(0).value);

		// the share gives the start time in the device's zone
		TimeZone zone = TimeZone.getDefault();
		// The expected start is formatted in this zone with kk:mm, the 24-hour form running 01 to
		// 24, so it matches the text the share builds during pick.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
		String start = new SimpleDateFormat("kk:mm", Locale.US).format(programme.start.date);
		// Action 0 is share.
		pick(list.getChildAt(1), 0, list);
		TimeZone.setDefault(zone);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Don't miss Chào buổi sáng!") && text.contains("Tin tức và thời tiết")
				&& text.contains("Shared from TV Guide") && text.contains(start));

		// Action 1 opens the reminder choices.
		pick(list.getChildAt(1), 1, list);
		// the context menu's second item: 15 minutes before
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The trigger is 15 × 60000 ms before the start, e.g. a 06:00 start gives 05:45.
		assertEquals(programme.start.date.getTime() - 15 * 60000L, alarm.triggerAtTime);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
		// the app's process may be gone by the time the alarm fires
		BaseActivity.Alarm_title = BaseActivity.Alarm_content = BaseActivity.Alarm_subtitle = "";
		// send fires the PendingIntent's broadcast; idle delivers it to AlarmReceiver.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Notification notification = shadowOf((NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Chào buổi sáng", notification.extras.getString(Notification.EXTRA_TITLE));

		// Action 2 is search-similar.
		pick(list.getChildAt(1), 2, list);
		assertSearchSimilar(shadowOf(activity).getNextStartedActivity(), "Chào buổi sáng", programme);
	}

	@Test
	public void searchResultsSearchSimilar() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
				.setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Tennis");
		final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		// The results view appears only after the search finishes in the background.
		waitFor(() -> activity.findViewById(R.id.programmes_list) != null);
		ViewGroup programmes = (ViewGroup) activity.findViewById(R.id.programmes_list);
		// This container is not a ListView, so pick clicks the row directly.
		pick(programmes.getChildAt(0), 2, programmes);
		// activity.mProgramme is the programme that the row tap selected.
		assertSearchSimilar(shadowOf(activity).getNextStartedActivity(), "Tennis Open", activity.mProgramme);
	}

	/** Taps the row, then the quick action at that index. */
	private static void pick(View row, int action, ViewGroup parent) {
		// ListView rows go through performItemClick with their adapter position; rows in other
		// containers get a plain click.
		if (parent instanceof ListView)
			((ListView) parent).performItemClick(row, ((ListView) parent).getPositionForView(row), 0);
		else
			row.performClick();
		ViewGroup tracks = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.tracks);
		tracks.getChildAt(action).performClick();
		// Runs what the action posted before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertSearchSimilar(Intent started, String title, Programme programme) {
		assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(Intent.ACTION_SEARCH, started.getAction());
		assertEquals(title, started.getStringExtra("titles"));
		// from is the start in epoch milliseconds; a missing extra reads as 0 and fails the
		// comparison.
		assertEquals(programme.start.date.getTime(), started.getLongExtra("from", 0));
	}
}
