/*
 * Covers the line directions screen (BusUpline), reached through line search or a bookmark, and
 * the LineAd loading screen in front of it. It checks the direction rows with stopovers, first and
 * last departure, interval and running buses; the star button toggling a line bookmark; reload;
 * and the stop strip drawn in a WebView. It also covers the screen with the stub.down property set
 * and with the databases absent. open drives search through to directions, and the bookmark
 * helpers count rows of the bookmark table with bm_id 5. The After method clears stub.down so a
 * test that sets it cannot leak into the next.
 */
package com.priretec.gumibus.intracity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.priretec.gumibus.AppStart;
import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LineTest {
	@After
	public void reset() {
		System.clearProperty("stub.down");
	}

	/** Line search for the number, the first line found, and the directions screen its loading screen opens. */
	private static BusUpline open(String number) throws Exception {
		LineSearch search = (LineSearch) Flow.click(Flow.start(), R.id.menu02);
		((TextView) search.findViewById(R.id.textline)).setText(number);
		Flow.tap((ListView) search.findViewById(R.id.linesearch), 0);
		// AppStart.next gives the loading screen the tap started, and Flow.await turns it into the
		// screen it opens next, here BusUpline.
		return (BusUpline) Flow.await(AppStart.next(search));
	}

	private static int lineBookmarks(BusUpline a) {
		return bookmarks(a, 0);
	}

	private static int bookmarks(BusUpline a, int type) {
		Cursor c = ((GumibusApplication) a.getApplication()).getBookmark()
				.rawQuery("SELECT count(*) FROM bookmark WHERE bm_type = " + type + " AND bm_id = 5", null);
		// count(*) always yields exactly one row, so moveToFirst needs no check.
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void directionsShowTimesIntervalAndRunningBusesAndStarTogglesBookmark() throws Exception {
		BusUpline directions = open("180");
		ListView list = directions.getListView();
		// Four rows: row 0 is the header that holds the reload button, and rows 1 to 3 are
		// directions.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("경유지:구미역_공단동_인동\r\n첫차출발시각:05시50분\r\n막차출발시각:23시00분\r\n배차간격:12분\r\n운행중인 버스: 1대|",
				Flow.text(Flow.row(list, 1)));
		assertTrue(Flow.text(Flow.row(list, 2)).startsWith("경유지:인동_공단동_구미역\r\n첫차출발시각:06시00분"));
		assertTrue(Flow.text(Flow.row(list, 3)).startsWith("경유지:구미역_공단동_인동_급행\r\n"));

		((GumibusApplication) directions.getApplication()).getBookmark().execSQL("INSERT INTO bookmark (bm_id, bm_type) VALUES (5, 1)");
		directions.findViewById(R.id.btnbookmark).performClick();
		assertEquals(1, lineBookmarks(directions));
		directions.findViewById(R.id.btnbookmark).performClick();
		assertEquals(0, lineBookmarks(directions));
		// The seeded type 1 row survives both clicks.
		assertEquals(1, bookmarks(directions, 1));
	}

	@Test
	public void reloadKeepsTheLineForTheStar() throws Exception {
		BookMark bookmarks = Flow.start();
		// The first bookmark row opens a line, so the loading screen hands over to a BusUpline.
		Flow.tap((ListView) bookmarks.findViewById(R.id.bookmark), 0);
		BusUpline directions = (BusUpline) Flow.await(AppStart.next(bookmarks));
		Flow.row(directions.getListView(), 0).findViewById(R.id.header_reload).performClick();
		// Reload goes through the loading screen again, and the new directions screen replaces the
		// old one.
		directions = (BusUpline) Flow.await(AppStart.next(directions));
		directions.findViewById(R.id.btnbookmark).performClick();
		// The removal toast shows that the reloaded screen still knows the line is bookmarked.
		assertEquals("즐겨찾기에서 제거되었습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stripShowsStopsWithRunningBuses() throws Exception {
		BusUpline directions = open("180");
		Flow.tap(directions.getListView(), 1);
		// Tapping direction row 1 opens LineDetail, which loads the stops into its WebView as
		// HTML.
		LineDetail strip = (LineDetail) Flow.next(directions);
		String html = shadowOf((WebView) strip.findViewById(R.id.webkit)).getLastLoadDataWithBaseURL().data;
		assertEquals("file:///android_asset/", shadowOf((WebView) strip.findViewById(R.id.webkit)).getLastLoadDataWithBaseURL().baseUrl);
		String arrow = " <img src=\"file:///android_asset/line_arrow_icon.png\" align=\"absmiddle\"></img>";
		// Stops are joined by arrow images, and a bus icon sits between the arrows after the first
		// stop where a bus runs. The relative image paths resolve against the asset base URL
		// checked above.
		assertTrue(html.contains("<body>구미역" + arrow + " <img src=\"file:///android_asset/bus_icon.png\" align=\"absmiddle\"></img>"
				+ arrow + "구미시청" + arrow + "공단동" + arrow + "인동" + arrow + "구평동</body>"));
		// Opening both assets fails the test if either image that the HTML names is missing.
		strip.getAssets().open("bus_icon.png").close();
		strip.getAssets().open("line_arrow_icon.png").close();
	}

	@Test
	public void standInDownShowsNoRunningBus() throws Exception {
		System.setProperty("stub.down", "bis.gumi.go.kr");
		ListView list = open("180").getListView();
		// With stub.down set there are three rows instead of four, and row 1 ends with the
		// no-running-bus text instead of a bus count.
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(Flow.text(Flow.row(list, 1)).endsWith("배차간격:12분\r\n운행중인 버스가 없습니다.|"));
	}

	@Test
	public void withoutDatabasesLineScreensCloseWithoutCrash() throws Exception {
		Flow.noDatabase("gumibus.db", "db");
		Flow.noDatabase("bookmark.db", "bookmark");
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions on other threads would otherwise pass unseen, so the handler collects them
		// and the test asserts there were none.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			// One intent carries the extras for all three screens: busLine and pk for LineAd, and
			// busline with an empty stopoverlist for the direction screens.
			Intent line = new Intent().putExtra("busLine", "180").putExtra("pk", 5).putExtra("busline", "180")
					.putParcelableArrayListExtra("stopoverlist", new ArrayList<LineData>());
			assertTrue(Robolectric.buildActivity(LineAd.class, line).create().get().isFinishing());
			assertTrue(Robolectric.buildActivity(BusUpline.class, line).create().get().isFinishing());
			assertTrue(Robolectric.buildActivity(BusDownLine.class, line).create().get().isFinishing());
			// Gives any threads the screens started time to fail before the crash list is read.
			Thread.sleep(500);
			assertEquals(List.of(), crashes);
		} finally {
			// Restores the previous handler for the tests that follow.
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}
}
