/*
 * Checks two parts of FileTvOfflineManager: the background cleanup of day folders in
 * Utility.OFFLINE_PATH, and file downloads that either keep or replace an existing file. Cleanup
 * runs on deleteOldDataThread after deleteOldDataStart, so the test waits for that thread to end
 * before listing the folder.
 */
package com.miratix.xmltv.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.utility.Constant;
import com.miratix.xmltv.guide.utility.DataServices;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FileTvOfflineManagerTest extends GuideTestBase {

	/**
	 * Creates the parent folders first, so a nested day folder can be written in one call.
	 */
	private static File write(String folder, String name, String text) throws Exception {
		File f = new File(folder, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void keepsTheDayFolderAndTheFiveAfterItDeletingEveryOtherFolder() throws Exception {
		String offline = Utility.OFFLINE_PATH;
		// 28 June: the kept days run into July
		for (String day : new String[] { "20240627", "20240628", "20240703", "20240704", "notes" })
			write(offline + "/" + day, "a.tv", "x");
		// A plain file at the top level, which the cleanup must leave alone.
		write(offline, "channellist.tv", "x");

		// The manager's day is 28 June 2024 at 18:00; keeping that day and the five after it means
		// 20240628 through 20240703 survive, while 20240627 before it, 20240704 as the sixth day
		// after, and "notes", which is no date, are deleted.
		final FileTvOfflineManager m = new FileTvOfflineManager(null,
				new GregorianCalendar(2024, Calendar.JUNE, 28, 18, 0).getTime());
		m.deleteOldDataStart();
		// Polls until the cleanup thread has finished.
		waitFor(() -> !m.deleteOldDataThread.isAlive());

		assertEquals(new HashSet<String>(Arrays.asList("20240628", "20240703", "channellist.tv")),
				new HashSet<String>(Arrays.asList(new File(offline).list())));
	}

	@Test
	public void liveStreamListIsCachedAndDownloadsKeepOrReplaceFiles() throws Exception {
		FileTvOfflineManager m = new FileTvOfflineManager(null, null);
		// The cache file name for "2", filled into the format held by
		// Constant.LIVE_STREAM_CATCH_NAME.
		String name = String.format(Constant.LIVE_STREAM_CATCH_NAME, "2");
		File cached = write(Utility.LIVE_STREAM_PATH, name, "stale");
		// Replaces the stale content with the live stream list fetched from
		// Constant.LIVE_STREAM_URL.
		m.saveLiveStreamUrl(name);
		assertEquals(DataServices.getRequestToString(RuntimeEnvironment.getApplication(), Constant.LIVE_STREAM_URL),
				read(cached));
		// The cached text holds a "ChannelId" key, so a real list was stored and not the stale
		// text.
		assertTrue(read(cached).contains("\"ChannelId\""));

		// without overwriting, a file already there stands and nothing is fetched
		File tags = write(Utility.OFFLINE_PATH, "tags.tv", "kept");
		// true comes back even though this URL would fail, because the file is already there and
		// overwriting is off.
		assertTrue(m.DownloadFromUrl(Utility.getHostUrl() + "no/such", Utility.OFFLINE_PATH, "tags.tv", false));
		assertEquals("kept", read(tags));
		// overwriting: a failed fetch answers false and leaves no stale file
		assertFalse(m.DownloadFromUrl(Utility.getHostUrl() + "no/such", Utility.OFFLINE_PATH, "tags.tv", true));
		// After the failed overwrite the old file is gone.
		assertFalse(tags.exists());
	}
}
