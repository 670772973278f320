/*
 * Robolectric tests for channel and alarm storage. The first test saves two channels with
 * ChannelDAL and checks which fields survive a reload. It also checks that a second save replaces
 * the stored list rather than adding to it, and that FileTvContentManager reads back what it
 * saved. The second test shows that alarms written through AlarmDH survive ChannelDAL rewriting
 * its channel table.
 */
package com.miratix.xml.dal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.miratix.xmltv.Alarm;
import com.miratix.xmltv.Channel;
import com.miratix.xmltv.Icon;
import com.miratix.xmltv.business.FileTvContentManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DalTest {

	/**
	 * The second test expects no alarms at its start, so it relies on the runner giving each test
	 * empty storage.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Splits the id at its first dot, e.g. "VTV1.vtv.vn" gives channelId VTV1 and providerId
	 * vtv.vn. An id without a dot throws StringIndexOutOfBoundsException.
	 */
	private static Channel channel(String id, String name, Icon icon) {
		Channel channel = new Channel();
		channel.id = id;
		channel.channelId = id.substring(0, id.indexOf('.'));
		channel.providerId = id.substring(id.indexOf('.') + 1);
		channel.displayName = name;
		channel.icon = icon;
		return channel;
	}

	@Test
	public void channelsRoundTripAndASaveReplacesTheStoredList() throws Exception {
		ArrayList<Channel> channels = new ArrayList<Channel>(Arrays.asList(
				channel("VTV1.vtv.vn", "VTV1", new Icon("icons/vtv1.png", 40, 30)), channel("HBO.hboasia.com", "HBO", null)));
		ChannelDAL dal = new ChannelDAL(context);
		dal.updateToDB(channels);

		ArrayList<Channel> loaded = dal.loadAllChannelFromDB();
		assertEquals(2, loaded.size());
		// Reloaded channels come back in save order, so index 0 is the first channel saved.
		Channel vtv1 = loaded.get(0);
		assertEquals("VTV1.vtv.vn", vtv1.id);
		assertEquals("VTV1", vtv1.displayName);
		assertEquals("vtv.vn", vtv1.providerId);
		assertEquals("icons/vtv1.png", vtv1.icon.src);
		// the icon's size and the short channel id are not kept
		assertEquals(Integer.valueOf(0), vtv1.icon.width);
		assertNull(vtv1.channelId);
		// a channel without an icon comes back with an empty one
		assertEquals("", loaded.get(1).icon.src);

		// a second save keeps one copy
		dal.updateToDB(channels);
		// Still 2, not 4.
		assertEquals(2, dal.loadAllChannelFromDB().size());

		// FileTvContentManager makes a ChannelDAL a call; a new one keeps what was saved
		FileTvContentManager files = new FileTvContentManager("unused", context);
		// Saves only HBO; the count of 1 below shows this save replaced the two channels stored
		// earlier.
		files.saveChannels(new ArrayList<Channel>(channels.subList(1, 2)));
		ArrayList<Channel> saved = files.getAllChannels();
		assertEquals(1, saved.size());
		assertEquals("HBO.hboasia.com", saved.get(0).id);
	}

	@Test
	public void alarmsRoundTripBesideTheChannelTable() throws Exception {
		// Creates the channel store before any alarm is written, so the later rewrite acts on an
		// existing table.
		new ChannelDAL(context);
		AlarmDH alarms = new AlarmDH(context).open();
		assertTrue(alarms.getAllAlarm().isEmpty());
		// A positive result marks a stored row.
		assertTrue(alarms.Insert(new Alarm(7, "Thời sự", 1355578200123L)) > 0);
		// A null name and a zero time are also stored; the name must come back null, not empty.
		alarms.Insert(new Alarm(8, null, 0L));
		alarms.close();

		// recreating the channel table keeps the alarms
		new ChannelDAL(context).updateToDB(new ArrayList<Channel>());
		alarms = new AlarmDH(context).open();
		ArrayList<Alarm> all = alarms.getAllAlarm();
		alarms.close();
		assertEquals(2, all.size());
		// Alarms come back in insertion order, so ID 7 is first.
		assertEquals(7, all.get(0).getID());
		assertEquals("Thời sự", all.get(0).getName());
		// The time comes back as the exact long that was stored, milliseconds included.
		assertEquals(Long.valueOf(1355578200123L), all.get(0).getTime());
		assertNull(all.get(1).getName());
	}
}
