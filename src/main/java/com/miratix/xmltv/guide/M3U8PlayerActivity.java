/*
 * Plays whatever address is in the static url when the screen is created, so callers must set url
 * before starting it; playback begins at once.
 */
package com.miratix.xmltv.guide;

import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays an HLS (m3u8) live stream in a VideoView.
 */
public class M3U8PlayerActivity extends BaseActivity {
	public static String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m3u8_player_activity);
		VideoView video = (VideoView) findViewById(R.id.surface);
		video.setVideoURI(Uri.parse(url));
		video.start();
	}
}
