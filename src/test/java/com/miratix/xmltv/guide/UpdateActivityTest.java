package com.miratix.xmltv.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.format.DateFormat;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miratix.xmltv.Channel;
import com.miratix.xmltv.Programme;
import com.miratix.xmltv.business.ProgrammeFilter;
import com.miratix.xmltv.business.RestTvContentManager;
import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.content.DataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;

public class UpdateActivityTest extends GuideTestBase {

	@Test
	public void updateWritesIconsAndFiveDaysPerChannelAndCancelStops() throws Exception {
		// a missing icon file decodes to null, as on a device, so the icons are fetched
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		startApp();
		UpdateActivity.updating = false;
		UpdateActivity.savePercent = 0;
		UpdateActivity.saveStatus = "";
		UpdateActivity.exited = false;
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		final Button button = update.findViewById(R.id.buttonUpdate);
		final TextView status = update.findViewById(R.id.textStatusUpdate);
		assertEquals("Update", button.getText().toString());

		// cancelled at once: the task stops before the listings and writes no day
		button.performClick();
		assertEquals("Cancel", button.getText().toString());
		button.performClick();
		assertEquals("Canceling...", button.getText().toString());
		assertFalse(button.isEnabled());
		waitFor(() -> button.isEnabled());
		assertEquals("Update", button.getText().toString());
		assertEquals("", status.getText().toString());
		assertEquals(0, new File(Utility.OFFLINE_PATH).list().length);

		button.performClick();
		waitFor(() -> !UpdateActivity.updating && "Update completed".equals(status.getText().toString()));
		assertEquals(100, ((ProgressBar) update.findViewById(R.id.progressBarUpdate)).getProgress());
		assertEquals("Update", button.getText().toString());
		for (Channel channel : DataManager.getAllChannels())
			assertTrue(new File(Utility.CHANNEL_PATH, channel.id + ".png").length() > 0);
		Calendar day = Calendar.getInstance();
		day.setTime(Utility.current_date);
		ProgrammeFilter filter = new ProgrammeFilter();
		filter.ChannelIds = new String[] { "HBO.hboasia.com" };
		for (int d = 0; d < 5; d++) {
			File folder = new File(Utility.OFFLINE_PATH, DateFormat.format("yyyyMMdd", day).toString());
			for (Channel channel : DataManager.getAllChannels())
				assertTrue(new File(folder, channel.id.replace('.', ' ') + ".tv").exists());
			filter.Date = day.getTime();
			ArrayList<Programme> hbo = new RestTvContentManager().getLocalProgrammes(filter, false, false);
			assertEquals(6, hbo.size());
			assertEquals("Midnight Harbor", hbo.get(0).titles.get(0).value);
			assertEquals(day.get(Calendar.DAY_OF_MONTH), (int) hbo.get(0).start.day);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		assertFalse(new File(Utility.OFFLINE_PATH, DateFormat.format("yyyyMMdd", day).toString()).exists());
	}
}
