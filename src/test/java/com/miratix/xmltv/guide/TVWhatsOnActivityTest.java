package com.miratix.xmltv.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miratix.xmltv.Channel;
import com.miratix.xmltv.Date;
import com.miratix.xmltv.I18nValue;
import com.miratix.xmltv.Icon;
import com.miratix.xmltv.LiveStreamUrl;
import com.miratix.xmltv.Programme;
import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.adapter.DashboardProgrammesAdapter;
import com.miratix.xmltv.guide.adapter.ProgrammesViewGroup;
import com.miratix.xmltv.guide.viewmodel.GeneralChannelProgrammes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

	@Test
	public void rowNotYetOnAirFillsNextAndLaterAndARecycledRowWithoutIconDropsTheLastOne() {
		Channel vtv1 = new Channel(), hbo = new Channel();
		vtv1.id = vtv1.channelId = "VTV1.vtv.vn";
		vtv1.icon = new Icon("vtv1.png", null, null);
		hbo.id = hbo.channelId = "HBO.hboasia.com";
		ArrayList<Programme> upcoming = new ArrayList<Programme>();
		Calendar start = Calendar.getInstance();
		for (String title : new String[] { "One", "Two", "Three" }) {
			start.add(Calendar.HOUR_OF_DAY, 1);
			Programme p = new Programme();
			p.start = new Date(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH),
					start.get(Calendar.HOUR_OF_DAY), 0, 0, null);
			p.titles.add(new I18nValue("en", title));
			upcoming.add(p);
		}
		LiveStreamUrl live = new LiveStreamUrl();
		live.ChannelId = vtv1.channelId;
		live.EmbbedType = "flash";
		live.EmbbedCode = "vtv1";
		DashboardProgrammesAdapter adapter = new DashboardProgrammesAdapter(RuntimeEnvironment.getApplication(),
				R.layout.tvdashboard_main_listview_item, new ArrayList<GeneralChannelProgrammes>(Arrays.asList(
						new GeneralChannelProgrammes(vtv1, upcoming), new GeneralChannelProgrammes(hbo, upcoming))),
				"", 480, 800, Utility.LANG_EN, new LiveStreamUrl[] { live });

		// none on air yet: the first two show under next and later, the third has no slot
		ProgrammesViewGroup row = (ProgrammesViewGroup) adapter.getView(0, null, null);
		assertEquals(View.GONE, row.programmes_title.get(0).getVisibility());
		assertEquals("One", row.programmes_title.get(1).getText().toString());
		assertEquals("Two", row.programmes_title.get(2).getText().toString());
		assertEquals(View.VISIBLE, row.programmes_play_indicator.getVisibility());

		// the row, its icon shown, is reused for a channel with no icon and no live stream
		row.programmes_channel_icon.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		adapter.getView(1, row, null);
		assertNull(row.programmes_channel_icon.getDrawable());
		assertEquals(View.GONE, row.programmes_play_indicator.getVisibility());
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
