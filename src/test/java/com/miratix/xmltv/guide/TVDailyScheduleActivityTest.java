/*
 * Exercises one channel's daily schedule. It covers the gallery of six channels, the on-air row
 * that is highlighted, the previous and next day buttons, the day wheel, the tag filter and the
 * offline copy written for a fetched day. It also covers reading the days that Update wrote while
 * the network is down, and a truncated live stream cache. `openDaily` opens a channel and waits
 * for its day to load; `click` wraps a tap and its reload; `shown` asserts the list is visible
 * with a given row count and returns its adapter. ReportChannelTest reuses openDaily.
 */
package com.miratix.xmltv.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.miratix.xmltv.Programme;
import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.adapter.ProgrammesByChannelAdapter;
import com.miratix.xmltv.guide.utility.Constant;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class TVDailyScheduleActivityTest extends GuideTestBase {

	@Before
	public void start() throws Exception {
		startApp();
	}

	@Test
	public void galleryDayWithOnAirRowPreviousNextPickedDayTagFilterAndTheOfflineCopyWritten() throws Exception {
		TVDailyScheduleActivity activity = openDaily("VTV1.vtv.vn");
		Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
		assertEquals(6, gallery.getAdapter().getCount());
		assertEquals(0, gallery.getSelectedItemPosition());
		Calendar day = Calendar.getInstance();
		// onAir counts the day's start times at or before now, minus one; at 12:30 (750 minutes)
		// the starts 0, 5, 8 and 11 pass, giving row 3.
		int minutes = day.get(Calendar.HOUR_OF_DAY) * 60 + day.get(Calendar.MINUTE), onAir = -1;
		for (int start : new int[] { 0, 5, 8, 11, 13, 19, 20, 22 })
			onAir += start * 60 <= minutes ? 1 : 0;
		assertEquals(onAir, shown(activity, 8).selected_pos);
		// the day as it was fetched is kept for offline use
		final File copy = new File(Utility.OFFLINE_PATH, DateFormat.format("yyyyMMdd", day) + "/VTV1 vtv vn.tv");
		waitFor(() -> copy.length() > 0);

		// Previous and next sit around the day button in its parent: child 0 steps a day back and
		// child 2 a day forward.
		ViewGroup days = (ViewGroup) activity.findViewById(R.id.choose_day_btn).getParent();
		day.add(Calendar.DAY_OF_MONTH, 1);
		click(activity, days.getChildAt(2));
		// No row is highlighted on a day other than today.
		assertEquals(-1, shown(activity, 8).selected_pos);
		assertDay(activity, day);
		day.add(Calendar.DAY_OF_MONTH, -1);
		click(activity, days.getChildAt(0));
		assertEquals(onAir, shown(activity, 8).selected_pos);

		// the wheel opens on the shown day (item 14); item 16 is two days later
		activity.findViewById(R.id.choose_day_btn).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((ViewGroup) ((ViewGroup) picker.findViewById(R.id.wheel_day)).getChildAt(0)).getChildAt(16).performClick();
		day.add(Calendar.DAY_OF_MONTH, 2);
		click(activity, picker.findViewById(R.id.dialog_day_picker_ok_btn));
		assertDay(activity, day);

		// pickFilter comes from GuideTestBase; the News filter leaves 5 rows, each of category
		// News.
		pickFilter(activity, "News");
		awaitLoaded(activity);
		ProgrammesByChannelAdapter news = shown(activity, 5);
		for (int i = 0; i < 5; i++)
			assertEquals("News", news.getItem(i).categories.get(0).value);
	}

	@Test
	public void withTheNetworkDownTheScheduleShowsTheDaysThatUpdateWrote() throws Exception {
		// Update fetches the coming days for offline use; the wait polls its static updating flag,
		// and only then is the network cut so the schedule must read the copies.
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		update.findViewById(R.id.buttonUpdate).performClick();
		waitFor(() -> !UpdateActivity.updating);
		setNetwork(-1);

		TVDailyScheduleActivity activity = openDaily("VTV6.vtv.vn");
		// VTV6's day has 7 rows.
		Programme first = shown(activity, 7).getItem(0);
		assertEquals("Premier League", first.titles.get(0).value);
		ViewGroup days = (ViewGroup) activity.findViewById(R.id.choose_day_btn).getParent();
		click(activity, days.getChildAt(2));
		shown(activity, 7);
		// Update starts at today, so yesterday has no copy
		click(activity, days.getChildAt(0));
		// The first back returns to today; this second one reaches yesterday.
		click(activity, days.getChildAt(0));
		TextView message = (TextView) activity.findViewById(R.id.message_text);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertEquals(activity.getString(R.string.daily_sch_data_not_available), message.getText().toString());
	}

	@Test
	public void aTruncatedLiveStreamCacheOpensTheScreensWithoutStreams() throws Exception {
		File cache = new File(Utility.LIVE_STREAM_PATH,
				String.format(Constant.LIVE_STREAM_CATCH_NAME, HomeActivity.LIVE_STREAM_VERSION));
		assertTrue(cache.exists());
		// Replaces the cache with an unterminated JSON array; both screens must still open, with
		// playTV hidden.
		Files.write(cache.toPath(), "[{\"ChannelId\":\"VTV3.vtv.vn\",".getBytes(StandardCharsets.UTF_8));

		TVDailyScheduleActivity activity = openDaily("VTV1.vtv.vn");
		shown(activity, 8);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.playTV).getVisibility());
		Robolectric.buildActivity(TVWhatsOnActivity.class).setup();
	}

	/** The daily schedule of a channel, once the gallery has settled and the day is loaded. */
	static TVDailyScheduleActivity openDaily(String channelId) throws Exception {
		// Static, so it is cleared to keep a channel from an earlier screen or test from carrying
		// into this one.
		BaseActivity.oldChannel = null;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TVDailyScheduleActivity.class)
				.putExtra("channelID", channelId);
		TVDailyScheduleActivity activity = Robolectric.buildActivity(TVDailyScheduleActivity.class, intent)
				.setup().get();
		// Advances the main looper 400 ms so the gallery's delayed work runs before waiting for
		// the load.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		awaitLoaded(activity);
		return activity;
	}

	static void click(TVDailyScheduleActivity activity, View button) throws Exception {
		button.performClick();
		awaitLoaded(activity);
	}

	static ProgrammesByChannelAdapter shown(TVDailyScheduleActivity activity, int rows) {
		ListView list = (ListView) activity.findViewById(R.id.programme_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(rows, list.getAdapter().getCount());
		return (ProgrammesByChannelAdapter) list.getAdapter();
	}

	private static void assertDay(TVDailyScheduleActivity activity, Calendar day) {
		// The day button shows the day as "EEE, MMM d" in the default locale; assertDay also
		// requires 8 rows.
		assertEquals(DateFormat.format("EEE, MMM d", day).toString(),
				((TextView) activity.findViewById(R.id.choose_day_btn)).getText().toString());
		shown(activity, 8);
	}
}
