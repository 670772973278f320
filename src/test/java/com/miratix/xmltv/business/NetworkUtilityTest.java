/*
 * Drives NetworkUtility through Robolectric's shadow ConnectivityManager and checks the status it
 * reports for each kind of active network, while the xmltv.host property points at a local server
 * socket. The status is only read after an update call, so every check goes through status(),
 * which updates first. The host property is process-wide, so its previous value is restored after
 * each test.
 */
package com.miratix.xmltv.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilityTest {

	/**
	 * Read when JUnit builds the instance for each test, which is before this test changes the
	 * property.
	 */
	private final String oldHost = System.getProperty("xmltv.host");
	private final ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.CONNECTIVITY_SERVICE);
	private final NetworkUtility network = new NetworkUtility(cm);

	@After
	public void restoreHost() {
		if (oldHost == null)
			System.clearProperty("xmltv.host");
		else
			System.setProperty("xmltv.host", oldHost);
	}

	/**
	 * A negative type leaves no active network at all; otherwise the network is reported as
	 * connected or disconnected as asked, with subtype 0 and marked available.
	 */
	private void setNetwork(int type, boolean connected) {
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0,
				true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/**
	 * true runs the Wi-Fi-only update and false the general one; getNetworkStatus returns whatever
	 * the last update stored.
	 */
	private int status(boolean wifiOnly) {
		if (wifiOnly)
			network.updateWifiStatus();
		else
			network.updateNetworkStatus();
		return network.getNetworkStatus();
	}

	@Test
	public void statusFollowsTheNetworkAndTheHost() throws Exception {
		// Port 0 asks the system for a free port, and binding to loopback keeps the listener
		// local; while it is open it accepts connections, so the service check succeeds.
		ServerSocket host = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		int closedPort;
		try {
			System.setProperty("xmltv.host", "http://127.0.0.1:" + host.getLocalPort() + "/");
			setNetwork(ConnectivityManager.TYPE_WIFI, true);
			assertEquals(network.WIFI, status(false));
			assertEquals(network.WIFI, status(true));

			setNetwork(ConnectivityManager.TYPE_MOBILE, true);
			assertEquals(network.CARRIER, status(false));
			// the Wi-Fi check never counts mobile data
			assertEquals(network.NO_CONNECTION, status(true));

			setNetwork(ConnectivityManager.TYPE_WIFI, false);
			assertEquals(network.NO_CONNECTION, status(false));
			setNetwork(-1, false);
			assertEquals(network.NO_CONNECTION, status(false));
			// Succeeds because the socket is still open at this point.
			assertTrue(Utility.checkConnectionToXmlTvService());
		} finally {
			// The port is kept before closing, so the host can then be pointed at a port where
			// nothing listens any more.
			closedPort = host.getLocalPort();
			host.close();
		}

		// mobile data that cannot reach the service is no connection
		System.setProperty("xmltv.host", "http://127.0.0.1:" + closedPort + "/");
		setNetwork(ConnectivityManager.TYPE_MOBILE, true);
		assertEquals(network.NO_CONNECTION, status(false));
		// The closed port refuses the connection, so the service check fails.
		assertFalse(Utility.checkConnectionToXmlTvService());
	}
}
