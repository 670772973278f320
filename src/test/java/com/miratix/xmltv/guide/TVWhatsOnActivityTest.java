package com.miratix.xmltv.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.viewmodel.GeneralChannelProgrammes;

import java.util.HashSet;
import java.util.Set;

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

		// back to all channels, the Sport tag keeps VTV3 and VTV6, and refresh keeps the filter
		activity.findViewById(R.id.all_channels_btn).performClick();
		all = waitForRows(list, favourites, 6);
		pickFilter(activity, "Sport");
		ListAdapter sport = waitForRows(list, all, 2);
		assertEquals(channels("VTV3.vtv.vn", "VTV6.vtv.vn"), channels(sport));
		activity.findViewById(R.id.actionbar_refresh_button).performClick();
		assertEquals(channels(sport), channels(waitForRows(list, sport, 2)));

		// a tap opens that channel's daily schedule
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(TVDailyScheduleActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(((GeneralChannelProgrammes) list.getAdapter().getItem(1)).channel.id,
				started.getStringExtra("channelID"));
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
