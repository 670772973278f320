/*
 * Calls RestTvContentManager.searchSimilar directly, outside any activity. It checks how many
 * showings come back, that each one keeps the queried title, and that none starts before the begin
 * time. `today` builds a time on the current day with seconds and milliseconds zeroed, and
 * `assertShowings` applies the count, title and start-time checks to every result.
 */
package com.miratix.xmltv.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.miratix.xmltv.Programme;
import com.miratix.xmltv.business.RestTvContentManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** Search similar against the stand-in service, which repeats each day's listings for five days. */
public class SearchSimilarRuleTest extends GuideTestBase {

	private static Date today(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	private static void assertShowings(int count, String title, Date from, ArrayList<Programme> found) {
		assertEquals(count, found.size());
		for (Programme p : found) {
			assertEquals(title, p.titles.get(0).value);
			// start.date is the java.util.Date inside the programme's start, compared against the
			// begin time.
			assertFalse(p.start.date.before(from));
		}
	}

	@Test
	public void blankSubtitleKeepsEveryEpisodeAndTheTitleMustMatch() throws Exception {
		RestTvContentManager rest = new RestTvContentManager();
		// a blank subtitle keeps both daily episodes of "Mùa hoa" (09:00 and 20:00) after the begin time
		Date evening = today(20, 30);
		// From 20:30 today, both of today's episodes (09:00 and 20:00) have already begun, so 2 a
		// day on the 4 later days gives 8.
		assertShowings(8, "Mùa hoa", evening, rest.searchSimilar("Mùa hoa", " ", evening));
		// the service also finds "Thời sự đêm" and "Thời sự trưa"; only the same title stays
		Date midnight = today(0, 0);
		// From midnight all five days count, with one "Thời sự" a day, giving 5.
		assertShowings(5, "Thời sự", midnight, rest.searchSimilar("Thời sự", null, midnight));
	}
}
