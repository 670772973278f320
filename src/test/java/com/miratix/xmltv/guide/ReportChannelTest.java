/*
 * Checks that reporting a bad channel from the daily schedule sends a mail, and what the user sees
 * when sending fails. Before each test the app is started and a local SMTP server is run on a free
 * loopback port. The mail.smtp system properties are pointed at that server, so the report's
 * message ends up in `received`. The test reports twice through `report`: first with the server
 * up, expecting the thanks dialog and one captured message, then after stopping it, expecting the
 * failure dialog.
 */
package com.miratix.xmltv.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.subethamail.smtp.server.SMTPServer;

public class ReportChannelTest extends GuideTestBase {
	/**
	 * Cloned when the instance is built, which is before startPeer sets the mail properties, so
	 * stopPeer can put back the JVM-wide properties that other tests read.
	 */
	private final Properties saved = (Properties) System.getProperties().clone();
	/**
	 * Synchronized because the SMTP server's message handler adds to it on the server's own thread
	 * while the test thread reads it.
	 */
	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private SMTPServer peer;

	@Before
	public void startPeer() throws Exception {
		startApp();
		int port;
		// Port 0 makes the OS choose a free port; the probing socket is closed before the SMTP
		// server binds that same port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		peer = SMTPServer.port(port).bindAddress(InetAddress.getLoopbackAddress())
				.messageHandler((context, from, to, data) -> received.add(new String(data, StandardCharsets.UTF_8)))
				.build();
		peer.start();
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(port));
		System.setProperty("mail.smtp.ssl.enable", "false");
	}

	@After
	public void stopPeer() {
		peer.stop();
		System.setProperties(saved);
	}

	@Test
	public void reportIsMailedThenConfirmedAndFailsWithThePeerDown() throws Exception {
		TVDailyScheduleActivity activity = TVDailyScheduleActivityTest.openDaily("VTV3.vtv.vn");
		assertEquals("Thank you", report(activity));
		assertEquals(1, received.size());
		assertTrue(received.get(0), received.get(0).contains("Subject: User report bad channel")
				&& received.get(0).contains("Bad channel : VTV3(VTV3)"));

		// With the server stopped, the next send has nowhere to connect, so the activity answers
		// with its failure title.
		peer.stop();
		assertEquals("Not sent", report(activity));
	}

	/** Report, Send in the dialog; the title of the dialog that answers. */
	private static String report(TVDailyScheduleActivity activity) throws Exception {
		activity.findViewById(R.id.actionbar_report_button).performClick();
		final AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation message ends with the name of the opened channel, VTV3.
		assertTrue(shadowOf(ask).getMessage().toString().endsWith(" VTV3"));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main-thread work queued by the Send click; the answer dialog can come later
		// than that, hence the wait that follows.
		shadowOf(Looper.getMainLooper()).idle();
		// Compared by identity: the answer is whichever dialog replaces the confirmation dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}
}
