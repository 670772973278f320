/*
 * Saves channel icon bitmaps as PNG files into a folder through FileTvContentManager, reads one
 * back, then clears the icons of a channel list. The folder comes from a TemporaryFolder rule, so
 * each run starts empty and the only files checked by name are the ones this test wrote. Saving
 * into a folder that was never created must fail with TvDataException rather than create the
 * folder.
 */
package com.miratix.xmltv.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.miratix.xmltv.Channel;
import com.miratix.xmltv.TvDataException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileTvContentManagerTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private static Channel channel(String id) {
		Channel channel = new Channel();
		channel.id = id;
		return channel;
	}

	@Test
	public void iconsRoundTripAndClear() throws Exception {
		File dir = temp.getRoot();
		FileTvContentManager icons = new FileTvContentManager(dir.getPath(), RuntimeEnvironment.getApplication());
		Bitmap red = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		// Each icon is stored as the channel id plus ".png", so "VTV1.vtv.vn" becomes
		// VTV1.vtv.vn.png, the name checked below.
		icons.saveImage("VTV1.vtv.vn", red);
		icons.saveImage("HBO.hboasia.com", red);

		assertTrue(new File(dir, "VTV1.vtv.vn.png").length() > 0);
		// The 4 by 3 size survives the PNG round trip, which the width and height checks prove.
		Bitmap loaded = icons.loadImage("VTV1.vtv.vn");
		assertEquals(4, loaded.getWidth());
		assertEquals(3, loaded.getHeight());

		// a channel without an icon file is passed over
		icons.clearChannelIcons(new ArrayList<Channel>(Arrays.asList(channel("VTV1.vtv.vn"), channel("VTV3.vtv.vn"))));
		// Only listed channels lose their icon; HBO was never listed, so its file stays.
		assertFalse(new File(dir, "VTV1.vtv.vn.png").exists());
		assertTrue(new File(dir, "HBO.hboasia.com.png").exists());

		try {
			// The "missing" subfolder is never made, so the write has nowhere to go.
			new FileTvContentManager(new File(dir, "missing").getPath(), RuntimeEnvironment.getApplication())
					.saveImage("VTV1.vtv.vn", red);
			fail("an icon was saved into a missing folder");
		} catch (TvDataException expected) {
		}
	}
}
