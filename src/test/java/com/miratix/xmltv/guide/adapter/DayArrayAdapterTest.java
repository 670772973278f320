package com.miratix.xmltv.guide.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.miratix.xmltv.business.Utility;
import com.miratix.xmltv.guide.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DayArrayAdapterTest {

	/** Saturday 15 June 2024, the wheel's centre. */
	private static Calendar centre() {
		return new GregorianCalendar(2024, Calendar.JUNE, 15, 9, 30);
	}

	private static String[] labels(DayArrayAdapter adapter, int index) {
		View v = adapter.getItem(index, null, null);
		return new String[] { ((TextView) v.findViewById(R.id.weekday)).getText().toString(),
				((TextView) v.findViewById(R.id.monthday)).getText().toString() };
	}

	@Test
	public void indexFourteenIsTheGivenDayWithFourteenDaysEachSide() {
		DayArrayAdapter adapter = new DayArrayAdapter(RuntimeEnvironment.getApplication(), centre(), Utility.LANG_EN);

		assertEquals(29, adapter.getItemsCount());
		assertEquals(centre(), adapter.getItemDay(14));
		assertEquals(1, adapter.getItemDay(0).get(Calendar.DAY_OF_MONTH));
		assertEquals(29, adapter.getItemDay(28).get(Calendar.DAY_OF_MONTH));
		assertNull(adapter.getItemDay(-1));
		assertNull(adapter.getItemDay(29));
		// the days run on into the next year, and a day there has its index
		DayArrayAdapter newYear = new DayArrayAdapter(RuntimeEnvironment.getApplication(),
				new GregorianCalendar(2024, Calendar.DECEMBER, 25), Utility.LANG_EN);
		assertEquals(new GregorianCalendar(2025, Calendar.JANUARY, 8), newYear.getItemDay(28));
		assertEquals(22, newYear.getIndex(new GregorianCalendar(2025, Calendar.JANUARY, 2)));

		assertEquals(14, adapter.getIndex(centre()));
		assertEquals(19, adapter.getIndex(new GregorianCalendar(2024, Calendar.JUNE, 20)));
		assertEquals(0, adapter.getIndex(new GregorianCalendar(2024, Calendar.JULY, 10)));
	}

	@Test
	public void labelsReadTodayAtTheCentreAndTheDayElsewhereInEachLanguage() {
		Locale saved = Locale.getDefault();
		try {
			Locale.setDefault(Locale.ENGLISH);
			DayArrayAdapter en = new DayArrayAdapter(RuntimeEnvironment.getApplication(), centre(), Utility.LANG_EN);
			assertEquals("|Today", String.join("|", labels(en, 14)));
			assertEquals("Fri|Jun 14", String.join("|", labels(en, 13)));

			// As the Vietnamese setting does: the locale and the resources' language
			Locale.setDefault(new Locale(Utility.STR_LANG_VI));
			RuntimeEnvironment.setQualifiers(Utility.STR_LANG_VI);
			DayArrayAdapter vi = new DayArrayAdapter(RuntimeEnvironment.getApplication(), centre(), Utility.LANG_VI);
			assertEquals("|Hôm nay", String.join("|", labels(vi, 14)));
			assertEquals("CN|16/thg 6", String.join("|", labels(vi, 15)));
		} finally {
			Locale.setDefault(saved);
		}
	}
}
