/*
 * Tests the route tab of GumiBusActivity. Departure and arrival stops are chosen through the
 * RouteStationList picker, and a search waits through the loading screen for RouteResult. The
 * tests also star a route into bookmark_route, open its detail, and check the recent-route list
 * and its clear dialog. routeTab sets stub.bis.time before building the host, and the static
 * controller field keeps the tab so a test can pause and resume it. The search helper polls
 * because the loading screen only starts RouteResult after work off the main thread. The last
 * tests cover missing stops, a missing bookmark database and a search that finds no route.
 */
package com.priretec.gumibus.intracity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RouteSearchTest {
	/**
	 * Set on each routeTab call; the first test pauses and resumes the route tab through it.
	 */
	static ActivityController<RouteSearch> tab;

	/**
	 * The activity of tab i of the tab host, selected as a tap on its indicator selects it. Under Robolectric
	 * a tab host keeps its tabs' intents without starting them: the tab's activity is started from its intent.
	 */
	static <T extends Activity> ActivityController<T> tab(TabActivity host, int i, Class<T> cls) {
		host.getTabHost().setCurrentTab(i);
		// The content intent is read from the shadow of the current tab spec, so the tab selected
		// above decides which intent is built.
		Intent in = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(host.getTabHost()).getCurrentTabSpec())).getContentAsIntent();
		// Fails early if tab i is not the expected screen.
		assertEquals(cls.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(cls, in).setup();
	}

	/** GumiBusActivity (registered, started by nothing) on its route tab. */
	static RouteSearch routeTab() {
		// Set before the host is built, so the screens it starts see it from the start.
		System.setProperty("stub.bis.time", "08:02");
		// Index 3 is the route tab.
		tab = tab(Robolectric.buildActivity(GumiBusActivity.class).setup().get(), 3, RouteSearch.class);
		return tab.get();
	}

	/** Picks a stop with the picker that button opens: types filter, taps the first row, hands the result back. */
	static void pick(RouteSearch search, int button, String filter) {
		search.findViewById(button).performClick();
		// The picker is only recorded as started, so it is built by hand from that intent.
		Intent asked = shadowOf(search).getNextStartedActivity();
		RouteStationList list = Robolectric.buildActivity(RouteStationList.class, asked).setup().get();
		((EditText) list.findViewById(R.id.textline)).setText(filter);
		Flow.tap((ListView) list.findViewById(R.id.stationsearch), 0);
		// Tapping a row sets a result and finishes the picker, and the result is then handed back
		// to the search screen.
		assertTrue(list.isFinishing());
		shadowOf(search).receiveResult(asked, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** Searches from one stop to another and returns the routes screen after the loading screen. */
	static RouteResult search(RouteSearch search, String from, String to) throws Exception {
		pick(search, R.id.btndeparture, from);
		pick(search, R.id.btnarrival, to);
		search.findViewById(R.id.btnsearch).performClick();
		Activity ad = Flow.next(search);
		// Up to 200 rounds of a 25 ms sleep plus 100 ms of looper time, about 5 s of real time,
		// for the loading screen to start its next activity.
		for (int i = 0; i < 200 && shadowOf(ad).peekNextStartedActivity() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return (RouteResult) Flow.next(ad);
	}

	@Test
	public void searchShowsRouteWithNextBusStarsItAndListsItsStops() throws Exception {
		RouteSearch search = routeTab();
		RouteResult result = search(search, "원평", "인동");
		// After the pick result, the arrival label shows the chosen stop.
		assertEquals("인동", ((TextView) search.findViewById(R.id.tvarrival)).getText().toString());
		Flow.awaitText((TextView) result.findViewById(R.id.tvmsg), "다운로드 완료하였습니다.");
		ListView routes = result.findViewById(R.id.routeresult);
		assertEquals(1, routes.getAdapter().getCount());
		assertEquals("정류장 4개 이동|5(구미역_송정동_인동)|원평동(10102)|인동(10109)|1분후|", Flow.text(Flow.row(routes, 0)));

		int starred = count(result);
		result.findViewById(R.id.btnbookmark).performClick();
		// The star toggles, so the expected count depends on whether this pair was already stored:
		// 0 becomes 1 and 1 becomes 0.
		assertEquals(starred == 0 ? 1 : 0, count(result));

		Flow.tap(routes, 0);
		Activity detail = Flow.next(result);
		assertTrue(all(detail.findViewById(R.id.routedetail)).endsWith("|1번째 버스|5|원평동|구미시청|송정동|신평동|인동|"));

		// Pausing and resuming the tab refreshes its recent list, which now holds this search at
		// row 1.
		tab.pause().resume();
		assertEquals("원평동| → |인동|", Flow.text(Flow.row(search.findViewById(R.id.routerecent), 1)));
		search.findViewById(R.id.allclear).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// One row remains after clearing, the row before the recent entries.
		assertEquals(1, ((ListView) search.findViewById(R.id.routerecent)).getAdapter().getCount());
	}

	/** Every row of the list as its adapter draws it. */
	static String all(ListView list) {
		StringBuilder s = new StringBuilder();
		// Joins Flow.text of each row, so every row ends with a bar as in the asserts.
		for (int i = 0; i < list.getAdapter().getCount(); i++) s.append(Flow.text(Flow.row(list, i)));
		return s.toString();
	}

	/** Rows of bookmark_route for the result's two stops. */
	static int count(RouteResult result) {
		Cursor c = ((GumibusApplication) result.getApplication()).getBookmark().rawQuery(
				"select * from bookmark_route where bmr_startstation = ? and bmr_endstation = ?", new String[] {result.dStationName, result.aStationName});
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void transferRouteListsEachBusStopsOnceAfterReturning() throws Exception {
		RouteResult result = search(routeTab(), "금오산", "인동");
		ListView routes = result.findViewById(R.id.routeresult);
		assertTrue(Flow.text(Flow.row(routes, 0)).startsWith("구미시청 환승, 정류장 3개 이동|55(구미역_금오산_구미시청)|금오산(10106)|구미시청(10103)|180(구미역_공단동_인동)|구미시청(10103)|인동(10109)|"));
		Flow.tap(routes, 0);
		// The detail is built from the intent that the result started for a result.
		ActivityController<RouteResultDetail> detail = Robolectric.buildActivity(RouteResultDetail.class,
				shadowOf(result).getNextStartedActivityForResult().intent).setup();
		// Pausing and resuming must not add the stops a second time; the expected text lists each
		// stop once.
		detail.pause().resume();
		assertTrue(all(detail.get().findViewById(R.id.routedetail)).endsWith("|1번째 버스|55|금오산|구미시청|2번째 버스|180|구미시청|공단동|인동|"));
	}

	@Test
	public void routesWithoutBookmarkDatabaseCloseWithoutCrash() {
		Flow.noDatabase("bookmark.db", "bookmark");
		// A one-route list is built by hand so RouteResult can be created without a search.
		TransferData route = new TransferData("5(구미역_송정동_인동)");
		route.setFirstbus_geton("원평동(10102)");
		ArrayList<TransferData> routes = new ArrayList<>();
		routes.add(route);
		Intent in = new Intent().putParcelableArrayListExtra("transferArray", routes)
				.putExtra("dStationName", "원평동").putExtra("aStationName", "인동");
		assertTrue(Robolectric.buildActivity(RouteResult.class, in).create().get().isFinishing());
	}

	@Test
	public void searchWithoutBothStopsSaysSo() throws Exception {
		RouteSearch search = routeTab();
		search.findViewById(R.id.btnsearch).performClick();
		// With no departure the toast asks for one; with only a departure it asks for the arrival.
		assertEquals("출발지를 입력해주세요", ShadowToast.getTextOfLatestToast());
		pick(search, R.id.btndeparture, "구미역");
		search.findViewById(R.id.btnsearch).performClick();
		assertEquals("도착지를 입력해주세요", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noRouteShowsDialogAndCloses() throws Exception {
		// With stub.down set the search finds no route. The finally block clears the property
		// because this class has no After method.
		System.setProperty("stub.down", "bis.gumi.go.kr");
		try {
			RouteSearch search = routeTab();
			pick(search, R.id.btndeparture, "구미역");
			pick(search, R.id.btnarrival, "인동");
			search.findViewById(R.id.btnsearch).performClick();
			Activity ad = Flow.next(search);
			// Polls for up to about 5 s for the dialog the loading screen shows.
			for (int i = 0; i < 200 && ShadowAlertDialog.getLatestDialog() == null; i++) {
				Thread.sleep(25);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			AlertDialog none = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals("이동 가능한 버스가 없습니다", shadowOf(none).getMessage());
			none.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Confirming the dialog finishes the loading screen.
			assertTrue(ad.isFinishing());
		} finally {
			System.clearProperty("stub.down");
		}
	}
}
