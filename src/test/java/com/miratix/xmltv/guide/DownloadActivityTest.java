/*
 * Starts a download through the static DownloadActivity.AddDownload before the screen exists, then
 * opens the screen and polls until its last list row reports completion. The written file, the row
 * title and the progress bar are then checked against each other.
 */
package com.miratix.xmltv.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miratix.xmltv.business.Utility;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DownloadActivityTest extends GuideTestBase {

	@Test
	public void addDownloadWritesTheClipAndTheScreenListsItCompleted() throws Exception {
		// The URL is under the configured host; the check below needs the served body to end with
		// this path.
		DownloadActivity.AddDownload(Utility.getHostUrl() + "clip/tennis-open.mp4", "tennis.mp4");
		DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		final ListView list = downloads.findViewById(R.id.lst_progress);
		// downloads of this run stay listed; this one is the last
		waitFor(() -> "Download completed".equals(status(list)));
		View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("tennis.mp4", ((TextView) row.findViewById(R.id.download_title)).getText().toString());
		byte[] clip = Files.readAllBytes(new File(DownloadActivity.DOWNLOAD_PATH, "tennis.mp4").toPath());
		// ISO-8859-1 maps each byte to exactly one character, so string offsets equal byte offsets
		// and no byte is lost.
		String text = new String(clip, StandardCharsets.ISO_8859_1);
		// "ftypisom" is expected at offset 4, after the first four bytes, and the file must end
		// with the requested path.
		assertTrue(text.startsWith("ftypisom", 4) && text.endsWith("clip/tennis-open.mp4"));
		ProgressBar bar = row.findViewById(R.id.progress);
		// Progress and maximum both equal the file size, so the finished row shows the full byte
		// count.
		assertEquals(clip.length, bar.getProgress());
		assertEquals(clip.length, bar.getMax());
	}

	/**
	 * Builds the last row afresh on each call, so polling reads the adapter's current state rather
	 * than an old view.
	 */
	private static String status(ListView list) {
		View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return ((TextView) row.findViewById(R.id.download_status)).getText().toString();
	}
}
