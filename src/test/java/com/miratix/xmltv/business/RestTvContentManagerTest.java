/*
 * Runs RestTvContentManager against a JDK HttpServer on a loopback port, which records every
 * request URI and answers with a status and an XMLTV body that the tests can change. Before each
 * test the xmltv.host property and Utility.OFFLINE_PATH are pointed at this server and a temporary
 * folder; afterwards both are restored and the server is stopped. One test checks the exact URL
 * each call builds, and the others check client-side tag filtering and caching, the mapping of an
 * error status to TvDataException, and reading offline .tv files without any request.
 */
package com.miratix.xmltv.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.miratix.xmltv.Programme;
import com.miratix.xmltv.TvDataException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The client against a recording server of its own: the URLs it asks for and the filters it
 * applies to the answers.
 */
@RunWith(RobolectricTestRunner.class)
public class RestTvContentManagerTest {

	/**
	 * Three programmes with the same start and channel, differing only in category, so tag filters
	 * can be counted: News, Movie and Sport give one each.
	 */
	private static final String PROGRAMMES = programme("News") + programme("Movie") + programme("Sport");

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * A fresh server per test, started in startServer and stopped in stopServer.
	 */
	private HttpServer server;
	/**
	 * Written by the server's handler thread and read by the test thread, so every access is
	 * synchronized on the list itself.
	 */
	private final List<String> requests = new ArrayList<String>();
	/**
	 * volatile because the handler thread reads these fields on each request after the test thread
	 * changes them.
	 */
	private volatile int status = 200;
	private volatile String body = PROGRAMMES;
	private String oldHost;
	private String oldOffline;
	private final RestTvContentManager rest = new RestTvContentManager();

	/**
	 * One programme element with the given category, used both as its category and in its title.
	 */
	private static String programme(String category) {
		return "<programme start=\"20121215203000\" channel=\"VTV1.vtv.vn\"><title>" + category + " show</title>"
				+ "<category>" + category + "</category></programme>";
	}

	/**
	 * Wraps programme, channel or tag elements in a tv document with a UTF-8 byte order mark and
	 * an XML declaration, the shape both the server's answers and the offline files take here.
	 */
	private static byte[] document(String body) {
		return ("\uFEFF<?xml version=\"1.0\" encoding=\"UTF-8\"?><tv>" + body + "</tv>").getBytes(StandardCharsets.UTF_8);
	}

	@Before
	public void startServer() throws IOException {
		// Port 0 picks a free port, and a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String uri = exchange.getRequestURI().toString();
				synchronized (requests) {
					requests.add(uri);
				}
				// The version path gets a plain "7\n"; every other path gets the current body as
				// an XMLTV document.
				byte[] answer = uri.equals("/version/get") ? "7\n".getBytes(StandardCharsets.UTF_8) : document(body);
				// The length is given up front, so the exchange sends a fixed-length body.
				exchange.sendResponseHeaders(status, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		oldHost = System.getProperty("xmltv.host");
		// OFFLINE_PATH is a static field shared by all code, so its old value is kept for
		// stopServer to restore.
		oldOffline = Utility.OFFLINE_PATH;
		System.setProperty("xmltv.host", "http://127.0.0.1:" + server.getAddress().getPort());
		Utility.OFFLINE_PATH = temp.getRoot().getPath();
	}

	@After
	public void stopServer() {
		if (oldHost == null)
			System.clearProperty("xmltv.host");
		else
			System.setProperty("xmltv.host", oldHost);
		Utility.OFFLINE_PATH = oldOffline;
		// A delay of 0 stops the server at once without waiting for open exchanges.
		server.stop(0);
	}

	/**
	 * The URI of the most recent call; each test reads it right after the call it checks.
	 */
	private String lastRequest() {
		synchronized (requests) {
			return requests.get(requests.size() - 1);
		}
	}

	/**
	 * The date is fixed at 15 December 2012, 20:30, which the URL checks see as 201212152030; with
	 * no tags the Tags field stays null rather than holding an empty array.
	 */
	private static ProgrammeFilter filter(String[] ids, String... tags) {
		ProgrammeFilter filter = new ProgrammeFilter();
		filter.Date = new GregorianCalendar(2012, Calendar.DECEMBER, 15, 20, 30).getTime();
		filter.ChannelIds = ids;
		filter.Tags = tags.length == 0 ? null : tags;
		return filter;
	}

	@Test
	public void buildsRequestUrls() throws Exception {
		String[] ids = { "VTV1.vtv.vn", "HBO.hboasia.com" };
		// A null filter asks for the bare listnext path, with no date and no query.
		rest.getNextProgrammes(null);
		assertEquals("/programme/listnext", lastRequest());
		rest.getNextProgrammes(filter(ids));
		// With ids only, the ids are joined by semicolons and followed by "&", and no tags part
		// appears.
		assertEquals("/programme/listnext/201212152030?ids=VTV1.vtv.vn;HBO.hboasia.com&", lastRequest());
		rest.getNextProgrammes(filter(null, "News", "Sport"));
		assertEquals("/programme/listnext/201212152030?tags=News;Sport", lastRequest());

		ProgrammeFilter day = filter(ids, "News");
		// Begin 19:30 and end 07:05 become from=1930 and to=0705, while the list path carries only
		// the date 20121215.
		day.BeginTime = new GregorianCalendar(2012, Calendar.DECEMBER, 15, 19, 30).getTime();
		day.EndTime = new GregorianCalendar(2012, Calendar.DECEMBER, 15, 7, 5).getTime();
		rest.getProgrammes(day, false, false);
		assertEquals("/programme/list/20121215?ids=VTV1.vtv.vn;HBO.hboasia.com&tags=News&from=1930&to=0705", lastRequest());
		// An empty filter gives the bare list path.
		rest.getProgrammes(new ProgrammeFilter(), false, false);
		assertEquals("/programme/list", lastRequest());

		rest.search("news today", 2);
		// The key is form encoded, so the space becomes "+", and the page number follows as p.
		assertEquals("/search?key=news+today&p=2", lastRequest());
		rest.loadImage("small", "a b/c.png");
		// "small" maps to size 200 and "poster" to 350, and without a size the size segment is
		// dropped; the source is form encoded, so "a b/c.png" becomes a+b%2Fc.png.
		assertEquals("/image/get/200?src=a+b%2Fc.png", lastRequest());
		rest.loadImage("poster", "c.png");
		assertEquals("/image/get/350?src=c.png", lastRequest());
		rest.loadImage("c.png");
		assertEquals("/image/get?src=c.png", lastRequest());

		// The calendar date becomes 20121205 in the path, and the channel id goes into ids.
		RestTvContentManager.getVideoOfflines(new GregorianCalendar(2012, Calendar.DECEMBER, 5), "VTV1");
		assertEquals("/VideoOffline/list/20121205?ids=VTV1", lastRequest());
		RestTvContentManager.getVideoOfflineChannelLists();
		assertEquals("/VideoOffline/channellist/", lastRequest());
		RestTvContentManager.getVideoOfflinesSearch("a b");
		assertEquals("/VideoOffline/search?key=a+b", lastRequest());

		// The "7\n" reply is read as the number 7.
		assertEquals(7, rest.getChannelVersion());
		assertEquals("/version/get", lastRequest());
	}

	@Test
	public void filtersTagsOnTheClient() throws Exception {
		// next programmes keep those whose first category is among the tags
		ArrayList<Programme> next = rest.getNextProgrammes(filter(null, "News", "Sport"));
		// Only News and Sport pass, in the order the server sent them.
		assertEquals(2, next.size());
		assertEquals("News", next.get(0).categories.get(0).value);
		assertEquals("Sport", next.get(1).categories.get(0).value);

		// the daily list is fetched once, then served and filtered from the cache
		ArrayList<Programme> all = rest.getProgrammes(filter(null), false, false);
		assertEquals(3, all.size());
		// The request count before the body is emptied; any later call that reached the server
		// would raise this count and would also get no programmes.
		int asked = requests.size();
		body = "";
		// With both flags true, the cached list object itself comes back, not a new list.
		assertSame(all, rest.getProgrammes(filter(null), true, true));
		// Tag matching ignores case, so "NEWS" keeps the News programme.
		ArrayList<Programme> news = rest.getProgrammes(filter(null, "NEWS"), true, false);
		assertEquals(1, news.size());
		assertEquals("News", news.get(0).categories.get(0).value);
		// with two tags, a programme of either tag is kept
		assertEquals(2, rest.getProgrammes(filter(null, "News", "Sport"), true, false).size());
		// None of the cached calls made a request.
		assertEquals(asked, requests.size());
	}

	@Test
	public void nextProgrammesOfATagWithNoShowsGiveNone() throws Exception {
		// the service answers a tv element without programmes, e.g. favourite HBO with tag News
		body = "";
		ArrayList<Programme> none = rest.getNextProgrammes(filter(new String[] { "HBO.hboasia.com" }, "News"));
		// Either null or an empty list is accepted, so the check holds whichever one an empty tv
		// element yields.
		assertTrue(none == null || none.isEmpty());
	}

	@Test
	public void serverErrorIsTvDataException() throws Exception {
		// Every answer, including the one for the version path, now carries 404.
		status = 404;
		try {
			rest.getAllChannels();
			fail("a 404 was read as data");
		} catch (TvDataException expected) {
		}
	}

	/**
	 * Writes a tv document under the temporary folder, which is Utility.OFFLINE_PATH during the
	 * test, creating any day folder named in the path.
	 */
	private void writeOffline(String path, String body) throws IOException {
		File file = new File(temp.getRoot(), path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(document(body));
		out.close();
	}

	@Test
	public void readsOfflineFiles() throws Exception {
		// Neither file exists yet, so both reads give null.
		assertNull(rest.getAllLocalChannels());
		assertNull(rest.getLocalTags());
		// The two files are written with each other's content; a file that lacks the elements it
		// should hold still reads as null.
		writeOffline("channellist.tv", "<tag id=\"News\" value=\"News\"/>");
		writeOffline("tags.tv", "<channel id=\"VTV1.vtv.vn\"><display-name>VTV1</display-name></channel>");
		assertNull(rest.getAllLocalChannels());
		assertNull(rest.getLocalTags());
		writeOffline("channellist.tv", "<channel id=\"VTV1.vtv.vn\"><display-name>VTV1</display-name></channel>");
		writeOffline("tags.tv", "<tag id=\"News\" value=\"News\"/>");
		assertEquals("VTV1", rest.getAllLocalChannels().get(0).displayName);
		assertEquals("News", rest.getLocalTags().get(0).id);

		// Offline programmes are looked up by day folder and channel id; the file written below
		// shows the day 20121215 and the id VTV1.vtv.vn with its dots written as spaces.
		ProgrammeFilter day = filter(new String[] { "VTV1.vtv.vn" });
		assertNull(rest.getLocalProgrammes(day, false, false));
		writeOffline("20121215/VTV1 vtv vn.tv", PROGRAMMES);
		assertEquals(3, rest.getLocalProgrammes(day, false, false).size());
		// With no ids and the Movie tag, one of the three programmes remains.
		assertEquals(1, rest.getLocalProgrammes(filter(null, "Movie"), true, false).size());
		// None of the offline reads touched the server.
		assertTrue(requests.isEmpty());
	}
}
