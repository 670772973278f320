/*
 * Fetches a whole response body into memory as one string, closing the stream and disconnecting on
 * every path.
 */
package com.miratix.xmltv.guide.utility;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP requests to the listings service.
 */
public class DataServices {

	/**
	 * GETs url and returns the body as UTF-8 text. Any status other than 200 throws.
	 */
	public static String getRequestToString(Context context, String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("GET");
			// Limits only the connect step, to 5000 ms.
			conn.setConnectTimeout(5000);
			// getResponseCode sends the request. A 404, for example, throws with the code and the
			// url in the message.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("Server error " + conn.getResponseCode() + " for " + url);
			InputStream is = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = is.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				// Decoded only after all bytes are in, so a multi-byte character split across two
				// buffers is not broken.
				return out.toString("UTF-8");
			} finally {
				is.close();
			}
		} finally {
			// Runs after the inner finally has closed the stream, on success or throw.
			conn.disconnect();
		}
	}
}
