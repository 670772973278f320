/*
 * Checks how the favourite checkbox in What's On dashboard rows and in day-grouped search results
 * edits the comma-separated list stored in shared preferences under Utility.FAVOURITE_CHANNELS.
 * Clicking an unchecked box appends the channel id at the end, clicking a checked one removes it,
 * and both adapters compare whole ids, never substrings. The search adapter reads the stored list
 * and the offline channel list itself, so both are written before it is built.
 */
package com.miratix.xmltv.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.miratix.xmltv.Channel;
import com.miratix.xmltv.Date;
import com.miratix.xmltv.I18nValue;
import com.miratix.xmltv.Programme;
import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.adapter.DashboardProgrammesAdapter;
import com.miratix.xmltv.guide.adapter.ProgrammesGroupByDayExpandableListAdapter;
import com.miratix.xmltv.guide.adapter.ProgrammesViewGroup;
import com.miratix.xmltv.guide.content.DataManager;
import com.miratix.xmltv.guide.viewmodel.GeneralChannelProgrammes;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FavouritesTest extends GuideTestBase {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The same preferences file the adapters write to, read back after each click.
	 */
	private final SharedPreferences settings = context.getSharedPreferences(Utility.SHARED_PREFERENCES, Context.MODE_PRIVATE);

	/**
	 * A dashboard row for one channel with no programmes; only the id matters to the favourite
	 * box.
	 */
	private static GeneralChannelProgrammes row(String channelId) {
		Channel c = new Channel();
		c.id = channelId;
		return new GeneralChannelProgrammes(c, new ArrayList<Programme>());
	}

	private String stored() {
		return settings.getString(Utility.FAVOURITE_CHANNELS, null);
	}

	@Test
	public void whatsOnFavouriteToggleAddsAndRemovesTheChannelInTheStoredList() {
		// The favourites passed in start empty, so neither box starts checked.
		DashboardProgrammesAdapter adapter = new DashboardProgrammesAdapter(context, R.layout.tvdashboard_main_listview_item,
				new ArrayList<GeneralChannelProgrammes>(Arrays.asList(row("VTV1.vtv.vn"), row("VTV3.vtv.vn"))), "", 480, 800,
				Utility.LANG_EN, null);
		// The box is taken from the view holder that each row view is.
		CheckBox first = ((ProgrammesViewGroup) adapter.getView(0, null, null)).programmes_channel_favourite;
		CheckBox second = ((ProgrammesViewGroup) adapter.getView(1, null, null)).programmes_channel_favourite;

		first.performClick();
		assertEquals("VTV1.vtv.vn", stored());
		second.performClick();
		// The second id is appended after a comma, keeping the order of the clicks.
		assertEquals("VTV1.vtv.vn,VTV3.vtv.vn", stored());
		assertTrue(first.isChecked());
		first.performClick();
		// Removing the first entry drops its comma too, leaving a single id.
		assertEquals("VTV3.vtv.vn", stored());
		assertFalse(first.isChecked());
	}

	@Test
	public void whatsOnFavouriteMatchesAndRemovesWholeIdsOnly() {
		// The favourites "7.tv.vn,17.tv" contain "7.tv" as a substring twice but never as a whole
		// entry.
		DashboardProgrammesAdapter adapter = new DashboardProgrammesAdapter(context, R.layout.tvdashboard_main_listview_item,
				new ArrayList<GeneralChannelProgrammes>(Arrays.asList(row("7.tv"))), "7.tv.vn,17.tv", 480, 800, Utility.LANG_EN, null);
		CheckBox favourite = ((ProgrammesViewGroup) adapter.getView(0, null, null)).programmes_channel_favourite;

		// Unchecked because no entry equals "7.tv".
		assertFalse(favourite.isChecked());
		favourite.performClick();
		// The new id goes at the end, and the two longer ids stay as they were.
		assertEquals("7.tv.vn,17.tv,7.tv", stored());
		favourite.performClick();
		// Only the exact "7.tv" entry is removed.
		assertEquals("7.tv.vn,17.tv", stored());
	}

	@Test
	public void searchFavouriteMatchesAndRemovesWholeIdsOnlyAndAnUnknownChannelHasNone() throws Exception {
		// The search adapter needs the channel in the offline channel list before it shows a
		// favourite box.
		loadChannelList("7.tv", "Seven");
		settings.edit().putString(Utility.FAVOURITE_CHANNELS, "7.tv.vn,17.tv").commit();
		ProgrammesGroupByDayExpandableListAdapter adapter = new ProgrammesGroupByDayExpandableListAdapter(context, 480);
		adapter.addProgrammes(new ArrayList<Programme>(Arrays.asList(programme("7.tv", 20))));
		// One programme makes a single day group, so group 0, child 0 is its row.
		CheckBox favourite = (CheckBox) adapter.getChildView(0, 0, true, null, null).findViewById(R.id.programmes_channel_favourite);

		assertFalse(favourite.isChecked());
		favourite.performClick();
		assertEquals("7.tv.vn,17.tv,7.tv", stored());
		favourite.performClick();
		assertEquals("7.tv.vn,17.tv", stored());

		// a channel that the channel list lacks still shows its programmes, with no favourite box
		adapter = new ProgrammesGroupByDayExpandableListAdapter(context, 480);
		adapter.addProgrammes(new ArrayList<Programme>(Arrays.asList(programme("Unknown.tv", 21))));
		assertEquals(View.GONE, adapter.getChildView(0, 0, true, null, null).findViewById(R.id.programmes_channel_favourite).getVisibility());
	}

	/**
	 * Writes channellist.tv with a single channel into Utility.OFFLINE_PATH and has DataManager
	 * load it, so adapters built afterwards see that channel.
	 */
	private void loadChannelList(String id, String name) throws Exception {
		Files.write(new File(Utility.OFFLINE_PATH, "channellist.tv").toPath(),
				("\uFEFF<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv><channel id=\"" + id + "\">"
						+ "<display-name>" + name + "</display-name></channel></tv>\n").getBytes(StandardCharsets.UTF_8));
		DataManager.InitOffline(context);
	}

	/**
	 * A programme on the given channel at the given hour, with an English title so the row has
	 * text to show.
	 */
	private static Programme programme(String channelId, int hour) {
		Programme p = new Programme();
		p.channel = channelId;
		p.start = new Date(2024, 3, 5, hour, 0, 0, null);
		p.titles.add(new I18nValue("en", "Film"));
		return p;
	}

	@Test
	public void searchFavouriteToggleStartsFromTheStoredList() throws Exception {
		loadChannelList("HBO.hboasia.com", "HBO");
		settings.edit().putString(Utility.FAVOURITE_CHANNELS, "VTV1.vtv.vn,HBO.hboasia.com").commit();
		Programme p = new Programme();
		p.channel = "HBO.hboasia.com";
		p.start = new Date(2024, 3, 5, 20, 0, 0, null);
		p.titles.add(new I18nValue("en", "Film"));
		ProgrammesGroupByDayExpandableListAdapter adapter = new ProgrammesGroupByDayExpandableListAdapter(context, 480);
		adapter.addProgrammes(new ArrayList<Programme>(Arrays.asList(p)));
		CheckBox favourite = (CheckBox) adapter.getChildView(0, 0, true, null, null).findViewById(R.id.programmes_channel_favourite);

		// Checked from the start because the stored list already holds the HBO id.
		assertTrue(favourite.isChecked());
		favourite.performClick();
		// Removing the last entry also drops the comma before it.
		assertEquals("VTV1.vtv.vn", stored());
		assertFalse(favourite.isChecked());
		favourite.performClick();
		// Checking again appends the id at the end.
		assertEquals("VTV1.vtv.vn,HBO.hboasia.com", stored());
	}
}
