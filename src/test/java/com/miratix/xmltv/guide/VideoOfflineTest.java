package com.miratix.xmltv.guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.miratix.xmltv.business.Utility;

import java.io.File;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VideoOfflineTest extends GuideTestBase {

	@Test
	public void clipsByDayListAChannelsClipsToPlayAndDownload() throws Exception {
		startApp();
		VideoOfflineDailyScheduleActivity clips = Robolectric.buildActivity(VideoOfflineDailyScheduleActivity.class).setup().get();
		// the channels that have clips: VTV1 and VTV6
		Gallery gallery = clips.findViewById(R.id.gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		final ListView list = clips.findViewById(R.id.video_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("Thời sự|Bản tin 19 giờ", row(list, 0));
		assertEquals("Khám phá thế giới|...", row(list, 1));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		clickAction(0);
		assertEquals(VideoPlayerActivity.class.getName(), shadowOf(clips).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Utility.getHostUrl() + "clip/thoi-su-19h.mp4", VideoPlayerActivity.url);

		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		clickAction(1);
		assertEquals(DownloadActivity.class.getName(), shadowOf(clips).getNextStartedActivity().getComponent().getClassName());
		final File file = new File(DownloadActivity.DOWNLOAD_PATH,
				"Khám phá thế giới_" + DateFormat.format("(ddMMyyyy)", new Date()) + ".mp4");
		waitFor(() -> file.length() == 32 + "clip/kham-pha.mp4".length());

		gallery.setSelection(1);
		waitFor(() -> list.getAdapter().getCount() == 2 && row(list, 0).startsWith("Bóng đá Việt Nam"));
		assertEquals("Tennis Open|Quarter-final highlights", row(list, 1));
	}

	@Test
	public void clipSearchListsMatchingClipsToPlay() throws Exception {
		startApp();
		VideoOfflineSearchActivity search = Robolectric.buildActivity(VideoOfflineSearchActivity.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "tennis")).setup().get();
		final ListView list = search.findViewById(R.id.video_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Tennis Open|Quarter-final highlights", row(list, 0));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		clickAction(0);
		Intent play = shadowOf(search).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Utility.getHostUrl() + "clip/tennis-open.mp4", play.getDataString());
		assertEquals("video/*", play.getType());

		// no clip matches: the message says so
		search = Robolectric.buildActivity(VideoOfflineSearchActivity.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zzz")).setup().get();
		TextView message = search.findViewById(R.id.message_text);
		waitFor(() -> message.getVisibility() == View.VISIBLE);
		assertEquals("There is no schedule for this day.", message.getText().toString());
	}

	@Test
	public void withTheServiceDownTheClipScreensOpenAndSaySo() throws Exception {
		startApp();
		String host = System.getProperty("xmltv.host");
		// nothing listens on port 1 here: the channel list, the clips and the search all fail
		System.setProperty("xmltv.host", "http://127.0.0.1:1/");
		try {
			VideoOfflineDailyScheduleActivity clips = Robolectric.buildActivity(VideoOfflineDailyScheduleActivity.class)
					.setup().get();
			awaitLoaded(clips);
			assertEquals(0, ((Gallery) clips.findViewById(R.id.gallery)).getAdapter().getCount());
			assertEquals("There is no schedule for this day.",
					((TextView) clips.findViewById(R.id.message_text)).getText().toString());

			VideoOfflineSearchActivity search = Robolectric.buildActivity(VideoOfflineSearchActivity.class,
					new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "tennis")).setup().get();
			awaitLoaded(search);
			assertEquals("There is no schedule for this day.",
					((TextView) search.findViewById(R.id.message_text)).getText().toString());
		} finally {
			System.setProperty("xmltv.host", host);
		}
	}

	private static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.title_video)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.subtitle_video)).getText();
	}
}
