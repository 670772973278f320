package com.miratix.xmltv.guide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.format.DateFormat;

import com.miratix.xmltv.Programme;
import com.miratix.xmltv.XmltvParserFactory;
import com.miratix.xmltv.business.ProgrammeFilter;
import com.miratix.xmltv.business.RestTvContentManager;
import com.miratix.xmltv.business.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class UpdateAsyncTaskTest extends GuideTestBase {

	private static List<String> titles(List<Programme> programmes) {
		List<String> titles = new ArrayList<String>();
		for (Programme p : programmes)
			titles.add(p.titles.get(0).value);
		return titles;
	}

	@Test
	public void aDownloadedDayIsSplitIntoOneReadableFilePerChannel() throws Exception {
		Date today = new Date();
		String day = DateFormat.format("yyyyMMdd", today).toString();
		File folder = new File(Utility.OFFLINE_PATH, day);
		folder.mkdirs();
		updateAsyncTask task = new updateAsyncTask();
		assertTrue(task.DownloadFromUrl(Utility.getHostUrl() + "programme/list/" + day, folder.getPath(), day + ".tv", true));
		File dayFile = new File(folder, day + ".tv");
		Map<String, List<Programme>> byChannel = new LinkedHashMap<String, List<Programme>>();
		InputStream in = new FileInputStream(dayFile);
		for (Programme p : XmltvParserFactory.createXmltvParser().parse(in).programmes) {
			if (!byChannel.containsKey(p.channel))
				byChannel.put(p.channel, new ArrayList<Programme>());
			byChannel.get(p.channel).add(p);
		}
		in.close();

		assertTrue(task.splitUpdateFile(dayFile.getPath(), day));

		assertEquals(6, byChannel.size());
		assertEquals(byChannel.size() + 1, folder.list().length);
		RestTvContentManager local = new RestTvContentManager();
		for (String channel : byChannel.keySet()) {
			File f = new File(folder, channel.replace('.', ' ') + ".tv");
			byte[] start = Arrays.copyOf(Files.readAllBytes(f.toPath()), 3);
			assertArrayEquals(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }, start);
			ProgrammeFilter filter = new ProgrammeFilter();
			filter.Date = today;
			filter.ChannelIds = new String[] { channel };
			ArrayList<Programme> read = local.getLocalProgrammes(filter, false, false);
			assertEquals(titles(byChannel.get(channel)), titles(read));
			assertEquals(channel, read.get(0).channel);
		}
	}

	@Test
	public void aChannelIdLeavingTheDayFolderIsRefused() throws Exception {
		File folder = new File(Utility.OFFLINE_PATH, "20240105");
		folder.mkdirs();
		File outside = temp.newFolder("outside");
		// dots turn into spaces, so the way out is a link in the day folder
		Files.createSymbolicLink(new File(folder, "link").toPath(), outside.toPath());
		File dayFile = new File(folder, "20240105.tv");
		Files.write(dayFile.toPath(), ("\uFEFF<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n"
				+ "<programme start=\"20240105080000 +0700\" channel=\"link/x\">\n<title>T</title>\n</programme>\n</tv>\n")
						.getBytes(StandardCharsets.UTF_8));

		assertFalse(new updateAsyncTask().splitUpdateFile(dayFile.getPath(), "20240105"));
		assertEquals(0, outside.list().length);
	}
}
