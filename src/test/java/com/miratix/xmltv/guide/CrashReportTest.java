/*
 * Checks the crash reporting set up by the application class: MyApp must be the running
 * application, ACRA must hold exactly one report sender, of type YourOwnSender, and a handled
 * exception must leave no stored report files behind.
 */
package com.miratix.xmltv.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.miratix.xmltv.guide.content.MyApp;

import java.lang.reflect.Field;
import java.util.List;

import org.acra.ErrorReporter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void crashReportIsHandedToYourOwnSender() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MyApp);
		// ACRA keeps its senders in a private list
		Field senders = ErrorReporter.class.getDeclaredField("mReportSenders");
		senders.setAccessible(true);
		// get(null) reads the field without an instance, which works only because the field is
		// static.
		List<?> list = (List<?>) senders.get(null);
		assertEquals(1, list.size());
		assertTrue(list.get(0) instanceof YourOwnSender);

		// the report is written, handed to the senders, then deleted
		Thread sending = ErrorReporter.getInstance().handleException(new RuntimeException("crash"));
		// handleException returns the thread that writes and sends the report; joining it makes
		// the file check run after sending has finished.
		sending.join();
		// Counts the files ending in ".stacktrace" in the app's files folder; zero means the
		// written report was removed after sending.
		assertEquals(0, app.getFilesDir().list((dir, name) -> name.endsWith(".stacktrace")).length);
	}
}
