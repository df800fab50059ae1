/*
 * Tests the station search tab and the StationResult arrivals screen. Search works by name, by
 * initial consonants and by stop number, with a recent-search row and nearby stops from a
 * simulated network fix. Arrival times are checked with and without stub.down, along with the star
 * toggling a station bookmark, reload and the removal of location updates on close. The
 * storage-out case and the Enter key's banner chain are covered too. search types into the field
 * and returns the row count less one with a row's text, while open goes from search to a stop's
 * arrivals and waits for a given message. Bookmark counts use bm_id 101, and the After method
 * clears stub.down.
 */
package com.priretec.gumibus.intracity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.priretec.gumibus.AppStart;
import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.Main;
import com.priretec.gumibus.NoCard;
import com.priretec.gumibus.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StationTest {
	@After
	public void reset() {
		System.clearProperty("stub.down");
	}

	private static String search(StationSearch search, String typed, int position) {
		((TextView) search.findViewById(R.id.textline)).setText(typed);
		ListView list = search.findViewById(R.id.stationsearch);
		// The count less one leaves out row 0, the header, so "3:" means three stops below it.
		return list.getAdapter().getCount() - 1 + ":" + Flow.text(Flow.row(list, position));
	}

	/** Station search for the name, the first stop found, and its arrivals screen once the download ended. */
	private static StationResult open(String name, String message) throws Exception {
		StationSearch search = (StationSearch) Flow.click(Flow.start(), R.id.menu03);
		// Types the name so that row 1, the first stop under the header, is the one tapped.
		search(search, name, 1);
		Flow.tap((ListView) search.findViewById(R.id.stationsearch), 1);
		// AppStart.next returns the activity the tap started, here the arrivals screen.
		StationResult arrivals = (StationResult) AppStart.next(search);
		Flow.awaitText((TextView) arrivals.findViewById(R.id.tvmsg), message);
		return arrivals;
	}

	private static int stationBookmarks(Activity a) {
		return bookmarks(a, 1);
	}

	private static int bookmarks(Activity a, int type) {
		Cursor c = ((GumibusApplication) a.getApplication()).getBookmark()
				.rawQuery("SELECT count(*) FROM bookmark WHERE bm_type = " + type + " AND bm_id = 101", null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void searchesByNameInitialsNumberKeepsRecentAndFindsNearby() throws Exception {
		StationSearch search = (StationSearch) Flow.click(Flow.start(), R.id.menu03);
		// Initials match stops whose syllables begin with those consonants; row 2 is the second
		// match.
		assertEquals("3:구미역 (10101)|", search(search, "구미", 1));
		assertEquals("3:구미시청 (10103)|", search(search, "ㄱㅁ", 2));
		assertEquals("1:인동 (10109)|", search(search, "10109", 1));
		ListView list = search.findViewById(R.id.stationsearch);
		Flow.tap(list, 0); // the recent-search header
		// Tapping the header starts nothing.
		assertNull(shadowOf(search).getNextStartedActivity());
		Flow.tap(list, 1);
		Intent arrivals = shadowOf(search).getNextStartedActivity();
		assertEquals(StationResult.class.getName(), arrivals.getComponent().getClassName());
		assertEquals(109, arrivals.getIntExtra("sid", 0));
		// After the return, even a cancelled one, the list shows the header and the stop just
		// opened as its recent entry.
		shadowOf(search).receiveResult(arrivals, Activity.RESULT_CANCELED, null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("인동 (10109)|", Flow.text(Flow.row(list, 1)));

		// a Wi-Fi-only device: no mobile network
		shadowOf((ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		search.findViewById(R.id.bt_station_search).performClick();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(36.1052);
		here.setLongitude(128.4201);
		shadowOf((LocationManager) search.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// Idling delivers the simulated fix to the listener that the nearby button registered.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Row 0 becomes the title for stops within 500 m, and the stop near the fix is listed
		// under it.
		assertEquals("현재 위치에서 가까운 정류장(500m이내)|", Flow.text(Flow.row(list, 0)));
		assertEquals("인동 (10109)|", Flow.text(Flow.row(list, 1)));
	}

	@Test
	public void nameWithNoStopListsNothing() throws Exception {
		StationSearch search = (StationSearch) Flow.click(Flow.start(), R.id.menu03);
		((TextView) search.findViewById(R.id.textline)).setText("없는정류장");
		// The count is 1 because the header row stays when nothing matches; the info text is shown
		// instead.
		assertEquals(1, ((ListView) search.findViewById(R.id.stationsearch)).getAdapter().getCount());
		assertTrue(search.findViewById(R.id.stationinfoText).isShown());
	}

	@Test
	public void arrivalsListLiveTimesStarTogglesBookmarkAndTapOpensLine() throws Exception {
		StationResult arrivals = open("구미역", "다운로드 완료하였습니다.");
		ListView list = arrivals.findViewById(R.id.resultlist);
		// Lines start at row 1, and row 7 shows a line that has no time.
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("15|금오산_구미역_옥계동|4분후|", Flow.text(Flow.row(list, 1)));
		assertEquals("180|인동_공단동_구미역|10분후|", Flow.text(Flow.row(list, 2)));
		assertEquals("55|구미역_금오산_구미시청|시간정보가 없음|", Flow.text(Flow.row(list, 7)));

		((GumibusApplication) arrivals.getApplication()).getBookmark().execSQL("INSERT INTO bookmark (bm_id, bm_type) VALUES (101, 0)");
		arrivals.findViewById(R.id.btnbookmark).performClick();
		assertEquals(0, stationBookmarks(arrivals));
		assertEquals(1, bookmarks(arrivals, 0));
		arrivals.findViewById(R.id.btnbookmark).performClick();
		assertEquals(1, stationBookmarks(arrivals));

		Flow.tap(list, 1);
		LineAd loading = (LineAd) AppStart.next(arrivals);
		Intent line = loading.getIntent();
		assertEquals("15", line.getStringExtra("busLine"));
		assertEquals(3, line.getIntExtra("pk", 0));
		// The sid extra is the shown stop number, 10101, not the bookmark id 101.
		assertEquals(10101, line.getIntExtra("sid", 0));
		// The directions row then counts the stops left before this stop.
		BusUpline directions = (BusUpline) Flow.await(loading);
		assertTrue(Flow.text(Flow.row(directions.getListView(), 1)).endsWith("운행중인 버스: 1대\r\n남은 정류소: 2정류소|"));
	}

	@Test
	public void standInDownListsLinesWithoutTimes() throws Exception {
		System.setProperty("stub.down", "bis.gumi.go.kr");
		// With stub.down set the download ends with the BIS message, and rows show the interval
		// instead of a time.
		StationResult arrivals = open("구미역", "BIS 구축 중이므로 시간정보가 없을 경우 해당 버스를 선택하면 노선정보를 보실 수 있습니다.");
		ListView list = arrivals.findViewById(R.id.resultlist);
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("15|금오산_구미역_옥계동|배차간격:20분|", Flow.text(Flow.row(list, 1)));
	}

	/** Reload while the first download runs is ignored; reload after a drag lists each line once; closing stops location updates. */
	@Test
	public void reloadListsEachLineOnceAndClosingStopsLocationUpdates() throws Exception {
		Flow.start();
		// GPS is enabled before the screen starts, so it registers the location listener that is
		// checked at the end.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Intent in = new Intent().putExtra("sid", 101).putExtra("stationName", "구미역");
		ActivityController<StationResult> shown = Robolectric.buildActivity(StationResult.class, in).setup();
		StationResult arrivals = shown.get();
		ListView list = arrivals.findViewById(R.id.resultlist);
		// This reload comes while the first download runs and is ignored; the list still ends with
		// eight rows.
		arrivals.findViewById(R.id.bt_reload).performClick();
		awaitDownload(arrivals);
		assertEquals(8, list.getAdapter().getCount());

		// A drag and then a reload; the lines must still be listed only once.
		arrivals.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
		arrivals.findViewById(R.id.bt_reload).performClick();
		// the list was told of the change: its count matches the adapter's, else its next layout throws
		assertEquals(list.getAdapter().getCount(), list.getCount());
		awaitDownload(arrivals);
		// Still eight rows, so the reload did not list any line twice.
		assertEquals(8, list.getAdapter().getCount());

		LocationManager lm = (LocationManager) arrivals.getSystemService(Context.LOCATION_SERVICE);
		Object listener = ReflectionHelpers.getField(arrivals, "locationlistener");
		assertTrue(shadowOf(lm).getLocationUpdateListeners().contains(listener));
		// Running through to destroy must unregister the listener.
		shown.pause().stop().destroy();
		assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(listener));
	}

	/** Waits for the download threads started so far, then runs what they posted. */
	private static void awaitDownload(StationResult arrivals) throws Exception {
		// Waits for the message, then joins the thread held in the request field for up to 10 s,
		// then idles the looper to run what it posted.
		Flow.awaitText((TextView) arrivals.findViewById(R.id.tvmsg), "다운로드 완료하였습니다.");
		((Thread) ReflectionHelpers.getField(arrivals, "request")).join(10000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	@Config(application = NoCard.class)
	public void storageOutClosesSearchAndArrivalsWithToast() throws Exception {
		AppStart.closedWithStorageToast(Robolectric.buildActivity(StationSearch.class).setup().get());
		AppStart.closedWithStorageToast(Robolectric.buildActivity(StationResult.class,
				new Intent().putExtra("sid", 101).putExtra("stationName", "구미역")).setup().get());
	}

	/** Enter pressed three times starts one banner chain: one step per Enter burst, one per 5 s. */
	@Test
	public void enterPressesKeepOneBannerChain() throws Exception {
		StationSearch search = (StationSearch) Flow.click(Flow.start(), R.id.menu03);
		// adcount and dbandad are static on Main, so they are saved here and restored in finally
		// for later tests.
		int adcount = Main.adcount;
		boolean dbandad = Main.dbandad;
		Main.adcount = 10;
		Main.dbandad = false;
		try {
			TextView field = search.findViewById(R.id.textline);
			for (int i = 0; i < 3; i++)
				field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			// Runs just over 5 s of looper time so one timed step can fire, after which banner_i
			// must read exactly 3.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
			assertEquals(3, (int) ReflectionHelpers.getField(search, "banner_i"));
		} finally {
			Main.adcount = adcount;
			Main.dbandad = dbandad;
		}
	}
}
