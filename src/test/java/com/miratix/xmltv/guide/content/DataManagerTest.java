package com.miratix.xmltv.guide.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.miratix.xmltv.Channel;
import com.miratix.xmltv.Date;
import com.miratix.xmltv.Programme;
import com.miratix.xmltv.Tag;
import com.miratix.xmltv.business.RestTvContentManager;
import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.GuideTestBase;
import com.miratix.xmltv.guide.Splash;
import com.miratix.xmltv.guide.cLoading;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DataManagerTest extends GuideTestBase {

	private final Context context = RuntimeEnvironment.getApplication();

	/** channellist.tv and tags.tv as kept offline: three channels, two tags in both languages. */
	private static void writeOfflineLists() throws IOException {
		write("channellist.tv", "<channel id=\"a.tv\"><display-name>A</display-name></channel>"
				+ "<channel id=\"b.tv\"><display-name>B</display-name></channel>"
				+ "<channel id=\"c.tv\"><display-name>C</display-name></channel>");
		write("tags.tv", "<tag id=\"News\" value=\"News\"/><tag id=\"News\" value=\"Tin tức\"/>"
				+ "<tag id=\"Sport\" value=\"Sport\"/><tag id=\"Sport\" value=\"Thể thao\"/>");
	}

	private static void write(String name, String body) throws IOException {
		Files.write(new File(Utility.OFFLINE_PATH, name).toPath(), ("\uFEFF<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>"
				+ body + "</tv>\n").getBytes(StandardCharsets.UTF_8));
	}

	private static List<String> ids(ArrayList<Channel> channels) {
		List<String> ids = new ArrayList<String>();
		for (Channel c : channels)
			ids.add(c.id);
		return ids;
	}

	private static List<String> values(ArrayList<Tag> tags) {
		List<String> values = new ArrayList<String>();
		for (Tag t : tags)
			values.add(t.value);
		return values;
	}

	@Test
	public void offlineListsGiveChannelsByIdAndTagsInTheLocaleLanguage() throws Exception {
		writeOfflineLists();
		DataManager.InitOffline(context);

		assertEquals(Arrays.asList("a.tv", "b.tv", "c.tv"), ids(DataManager.getAllChannels()));
		assertEquals("b.tv", DataManager.findChannelById("b.tv").id);
		assertNull(DataManager.findChannelById("z.tv"));
		assertEquals(Arrays.asList("c.tv", "a.tv"), ids(DataManager.getChannels("c.tv,z.tv,a.tv")));
		assertTrue(DataManager.getChannels("").isEmpty());

		Locale saved = Locale.getDefault();
		try {
			Locale.setDefault(new Locale(Utility.STR_LANG_EN));
			assertEquals(Arrays.asList("News", "Sport"), values(DataManager.getAllTags()));
			Locale.setDefault(new Locale(Utility.STR_LANG_VI));
			assertEquals(Arrays.asList("Tin tức", "Thể thao"), values(DataManager.getAllTags()));
		} finally {
			Locale.setDefault(saved);
		}
	}

	@Test
	public void initTakesTheServiceOnANewChannelVersionAndTheOfflineListsOnTheSame() throws Exception {
		// Init reports to Splash.mLoading. Without a context this one's own Init fails at once, so
		// its thread stops loading and leaves DataManager to the calls below.
		Splash.mStartMainActivityButton = null;
		final cLoading loading = new cLoading(null);
		Splash.mLoading = loading;
		waitFor(() -> !loading.isRunning);
		DataManager.InitOffline(context); // no offline lists yet: no channels
		assertNull(DataManager.getAllChannels());

		writeOfflineLists();
		int version = new RestTvContentManager().getChannelVersion();
		SharedPreferences settings = context.getSharedPreferences(Utility.SHARED_PREFERENCES, Context.MODE_PRIVATE);
		settings.edit().putInt(Utility.CHANNEL_VERSION, version - 1).commit();
		DataManager.Init(context);
		assertTrue(loading.isFinish);
		assertEquals(6, DataManager.getAllChannels().size());
		assertEquals(version, settings.getInt(Utility.CHANNEL_VERSION, 0));

		DataManager.Init(context);
		assertEquals(Arrays.asList("a.tv", "b.tv", "c.tv"), ids(DataManager.getAllChannels()));
	}

	private static Programme programme(String channel, int day, int hour) {
		Programme p = new Programme();
		p.channel = channel;
		p.start = new Date(2024, 3, day, hour, 0, 0, null);
		return p;
	}

	@Test
	public void groupsByDayThenChannelKeepingInputOrder() {
		Programme a10 = programme("a.tv", 5, 10), b01 = programme("b.tv", 6, 1), a12 = programme("a.tv", 5, 12),
				b11 = programme("b.tv", 5, 11), a23 = programme("a.tv", 5, 23);
		TreeMap<String, Hashtable<String, ArrayList<Programme>>> groups = new TreeMap<String, Hashtable<String, ArrayList<Programme>>>();
		DataManager.groupProgrammeByDayAndChannel(groups, new ArrayList<Programme>(Arrays.asList(a10, b01, a12, b11)));
		// a second page joins the groups already there
		DataManager.groupProgrammeByDayAndChannel(groups, new ArrayList<Programme>(Arrays.asList(a23)));
		DataManager.groupProgrammeByDayAndChannel(groups, null);

		assertEquals(Arrays.asList("20240305", "20240306"), new ArrayList<String>(groups.keySet()));
		assertEquals(Arrays.asList(a10, a12, a23), groups.get("20240305").get("a.tv"));
		assertEquals(Arrays.asList(b11), groups.get("20240305").get("b.tv"));
		assertEquals(1, groups.get("20240306").size());
		assertEquals(Arrays.asList(b01), groups.get("20240306").get("b.tv"));
	}
}
