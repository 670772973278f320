package com.miratix.xmltv.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.viewmodel.GeneralChannelProgrammes;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TVWhatsOnActivityTest extends GuideTestBase {

	@Before
	public void startTheApp() throws Exception {
		startApp();
	}

	@Test
	public void rowsFavouritesTagFilterRefreshAndTapOpenTheChannelsSchedule() throws Exception {
		TVWhatsOnActivity activity = Robolectric.buildActivity(TVWhatsOnActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.programme_list);
		ListAdapter all = waitForRows(list, null, 6);
		View row = list.getChildAt(0);
		for (int id : new int[] { R.id.programmes_title_1, R.id.programmes_title_2, R.id.programmes_title_3 })
			assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
		assertEquals("Now", ((TextView) row.findViewById(R.id.programmes_now)).getText().toString());
		String first = ((GeneralChannelProgrammes) all.getItem(0)).channel.id;

		// the favourite toggle stores the channel; the favourites list shows only it
		row.findViewById(R.id.programmes_channel_favourite).performClick();
		assertEquals(first, activity.getSharedPreferences(Utility.SHARED_PREFERENCES, 0)
				.getString(Utility.FAVOURITE_CHANNELS, ""));
		activity.findViewById(R.id.favourite_channels_btn).performClick();
		ListAdapter favourites = waitForRows(list, all, 1);
		assertEquals(first, ((GeneralChannelProgrammes) favourites.getItem(0)).channel.id);

		// back to all channels, the Documentary tag keeps VTV1 (one on air or next at any hour),
		// and refresh keeps the filter
		activity.findViewById(R.id.all_channels_btn).performClick();
		all = waitForRows(list, favourites, 6);
		pickFilter(activity, "Documentary");
		ListAdapter documentary = waitForRows(list, all, 1);
		assertEquals(channels("VTV1.vtv.vn"), channels(documentary));
		activity.findViewById(R.id.actionbar_refresh_button).performClick();
		assertEquals(channels(documentary), channels(waitForRows(list, documentary, 1)));

		// a tap opens that channel's daily schedule
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(TVDailyScheduleActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("VTV1.vtv.vn", started.getStringExtra("channelID"));
	}

	@Test
	public void takingOutTheLastFavouriteLeavesTheFavouritesEmpty() throws Exception {
		TVWhatsOnActivity activity = Robolectric.buildActivity(TVWhatsOnActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.programme_list);
		ListAdapter all = waitForRows(list, null, 6);
		list.getChildAt(0).findViewById(R.id.programmes_channel_favourite).performClick();
		activity.findViewById(R.id.favourite_channels_btn).performClick();
		waitForRows(list, all, 1);

		list.getChildAt(0).findViewById(R.id.programmes_channel_favourite).performClick();
		assertEquals(View.INVISIBLE, list.getVisibility());
		assertEquals(activity.getString(R.string.no_favourite_programmes),
				((TextView) activity.findViewById(R.id.what_on_content_view)).getText().toString());
	}

	@Test
	public void eachTagShowsItsRowsAtEveryHourOfTheDay() throws Exception {
		TVWhatsOnActivity activity = Robolectric.buildActivity(TVWhatsOnActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.programme_list);
		waitForRows(list, null, 6);
		View refresh = activity.findViewById(R.id.actionbar_refresh_button);
		TimeZone zone = TimeZone.getDefault();
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		try {
			for (String tag : new String[] { "News", "Movies", "Sport", "Kids", "Music", "Documentary" }) {
				pickFilter(activity, tag);
				awaitLoaded(activity);
				for (int hour = 0; hour < 24; hour++) {
					// a zone whose clock reads that hour now, for the app and the stand-in alike
					TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", (hour - utcHour + 36) % 24 - 12)));
					refresh.performClick();
					awaitLoaded(activity);
					// each row shows its first programme under now or, not yet on air, under next
					for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
						View row = list.getAdapter().getView(i, null, list);
						assertTrue(tag + " at " + hour, row.findViewById(R.id.programmes_title_1).getVisibility() == View.VISIBLE
								|| row.findViewById(R.id.programmes_title_2).getVisibility() == View.VISIBLE);
					}
				}
			}
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** Waits until the list has an adapter other than old, then checks its count. */
	private static ListAdapter waitForRows(final ListView list, final ListAdapter old, int count) throws Exception {
		waitFor(() -> list.getAdapter() != null && list.getAdapter() != old && list.getChildCount() > 0);
		assertNotSame(old, list.getAdapter());
		assertEquals(count, list.getAdapter().getCount());
		return list.getAdapter();
	}

	private static Set<String> channels(Object... ids) {
		Set<String> set = new HashSet<String>();
		for (Object id : ids)
			set.add((String) id);
		return set;
	}

	private static Set<String> channels(ListAdapter adapter) {
		Set<String> set = new HashSet<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			set.add(((GeneralChannelProgrammes) adapter.getItem(i)).channel.id);
		return set;
	}
}
