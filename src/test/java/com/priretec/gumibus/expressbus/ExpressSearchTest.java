/*
 * Tests the express search form, the recents and bookmarks list, and the timetable screens for
 * each site. The form has terminal, date, time and grade rows, and its search fills the operator
 * page by script. The list is backed by the bookmark_express table, and the timetables show fares
 * and handle days without buses. open() reaches one tab of Express_Main and keeps its controller
 * in tab, so tests can pause and resume it. bookmarks() and rows() read the application's
 * database, and store() inserts routes into it directly. The tests drive the main looper by hand:
 * click and ok idle it, and until polls it while background work runs. The stub.* system
 * properties set by tests are cleared after each one.
 */
package com.priretec.gumibus.expressbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.priretec.gumibus.AppStart;
import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.Main;
import com.priretec.gumibus.NoCard;
import com.priretec.gumibus.R;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExpressSearchTest.ScriptWebView.class)
public class ExpressSearchTest {
	/** Keeps every URL and script a WebView is given (Robolectric's keeps the last one only). */
	@Implements(WebView.class)
	public static class ScriptWebView extends ShadowWebView {
		/**
		 * Static, so it collects loads from every WebView in the JVM and is never cleared in this
		 * class; tests therefore search it with contains rather than comparing it whole.
		 */
		static final StringBuilder LOADED = new StringBuilder();

		@Implementation
		protected void loadUrl(String url) {
			// Records the URL and then delegates, so getLastLoadedUrl still works.
			LOADED.append(url).append('\n');
			super.loadUrl(url);
		}
	}

	/**
	 * Set by open(); bookmarks() reaches the application through it.
	 */
	Express_Main tabs;
	/**
	 * The started tab's controller, kept so a test can cycle it through pause and resume after
	 * inserting rows.
	 */
	ActivityController<? extends Activity> tab;

	@Before
	public void freshBookmarks() {
		// Removes the bookmark.db file at this path before each test, so stored routes from
		// earlier tests are gone.
		new File("/sdcard/data/com.priretec.gumibus/databases/bookmark.db").delete();
	}

	@After
	public void reset() {
		// Cleared even after a failing test, so no stub property is left set for the next one.
		System.clearProperty("stub.express.nobus");
		System.clearProperty("stub.busads.express");
		System.clearProperty("stub.down");
	}

	/** Main's express button, then tab i of Express_Main (Robolectric's TabHost starts no tab activity: its intent is started here). */
	Activity open(int i) throws Exception {
		Main main = AppStart.launch();
		main.findViewById(R.id.main_express_bus).performClick();
		tabs = (Express_Main) AppStart.next(main);
		tabs.getTabHost().setCurrentTab(i);
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs.getTabHost()).getCurrentTabSpec());
		Intent intent = spec.getContentAsIntent();
		// The tab's intent names its activity class, which is loaded by name and built with that
		// intent, so the one helper serves every tab.
		tab = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		return tab.get();
	}

	SQLiteDatabase bookmarks() {
		return ((GumibusApplication) tabs.getApplication()).getBookmark();
	}

	/** The stored route rows: "recent from_code to_code site" each, newest first. */
	String rows(String where) {
		// where is spliced into the SQL, so callers pass a condition such as "1" for all rows or
		// "recent = 0". For example, one row with recent 1, codes 180 and 10 and site 0 gives "1
		// 180 10 0;".
		Cursor c = bookmarks().rawQuery("select recent, from_code, to_code, site from bookmark_express where " + where
				+ " order by _id desc", null);
		StringBuilder b = new StringBuilder();
		while (c.moveToNext()) b.append(c.getInt(0)).append(' ').append(c.getInt(1)).append(' ').append(c.getInt(2))
				.append(' ').append(c.getInt(3)).append(';');
		c.close();
		return b.toString();
	}

	static View row(ListView list, int position) {
		// A ListView creates its child views only on measure and layout; 480 by 3000 pixels leaves
		// room for every row position used here.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(3000, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 3000);
		// Children are indexed from the first visible position, so subtracting it turns an adapter
		// position into a child index.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void click(ListView list, int position) {
		// performItemClick needs the laid-out row view and the item id; idling the main looper
		// then runs whatever the click posted.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Makes up to 2000 passes, each moving the main looper's clock 100 ms on and sleeping 20 ms of
	 * real time so background threads can post. That is about 40 s of real waiting at most, after
	 * which the assertTrue fails if the condition is still false.
	 */
	static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Form row (0 departure, 1 arrival) through Express_city, typing filter first if given, picking position. */
	void pickTerminal(Express form, int formRow, String filter, int position) {
		// Tapping the row starts Express_city, which AppStart.next returns.
		click((ListView) form.findViewById(R.id.list_express), formRow);
		Express_city city = (Express_city) AppStart.next(form);
		// The text is set before the list is clicked, so position refers to the list as it stands
		// after the text is set.
		if (filter != null) ((TextView) city.findViewById(R.id.intercitystart)).setText(filter);
		click((ListView) city.findViewById(R.id.listview_startbus), position);
		// The picker's result is handed to the form here, with the form row as the request code.
		form.onActivityResult(formRow, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
	}

	static AlertDialog dialog() {
		// The latest dialog shown by any activity in this test.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void ok() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchFormOpensOperatorPageFilledByScriptAndBookmarksOnce() throws Exception {
		Express form = (Express) open(0);
		pickTerminal(form, 0, "ㄱㅁ", 0);
		pickTerminal(form, 1, null, 0);
		ListView list = (ListView) form.findViewById(R.id.list_express);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		// Row 2 opens a date dialog; the picker is set to tomorrow before OK.
		click(list, 2);
		((DatePicker) shadowOf(dialog()).getView()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		ok();
		// Row 3 is the time, set to 9 o'clock, which the row shows as 9:00.
		click(list, 3);
		((TimePicker) shadowOf(dialog()).getView()).setHour(9);
		ok();
		click(list, 4);
		// Row 4 offers grades; item 1 is shown as 우등고속 and later sent as BUS_GRA_I 1.
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("우등고속", text(row(list, 4), R.id.intercity_right));
		assertEquals("9:00", text(row(list, 3), R.id.intercity_right));
		row(list, 5).findViewById(R.id.express_search).performClick();
		// The search stores the route once, as a row with recent = 1.
		assertEquals("1 180 10 0;", rows("1"));

		ExpressWebView web = (ExpressWebView) AppStart.next(form);
		WebView view = (WebView) web.findViewById(R.id.WebView);
		assertEquals("http://m.kobus.co.kr", shadowOf(view).getLastLoadedUrl());
		// The page callbacks are fired by hand. The home page and then the main page lead to the
		// reservation page, and the callback for that page makes the form-filling script loads.
		shadowOf(view).getWebViewClient().onPageFinished(view, "http://m.kobus.co.kr");
		shadowOf(view).getWebViewClient().onPageFinished(view, "http://m.kobus.co.kr/web/m/main.jsp");
		assertEquals("http://m.kobus.co.kr/web/m/reservation/in_res.jsp?", shadowOf(view).getLastLoadedUrl());
		shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
		StringBuilder script = ScriptWebView.LOADED;
		// The scripts select the terminals by their three-digit codes, 180 and 010, then set
		// tomorrow's year, month and day, the time 0900 and the grade.
		assertTrue(script.toString(), script.toString().contains(String.format("TER_FR.value='180'\njavascript:fc_ChangeTer()\n"
				+ "javascript:document.InputForm.TER_TO.selectedIndex='1'\njavascript:document.InputForm.TER_TO.value='010'\n"
				+ "javascript:document.InputForm.Tim_date_Year.selectedIndex='1'\njavascript:document.InputForm.Tim_date_Year.value='%d'\n",
				day.get(Calendar.YEAR))));
		assertTrue(script.toString().contains(String.format("Tim_date_Month.value='%02d'", day.get(Calendar.MONTH) + 1)));
		assertTrue(script.toString().contains(String.format("Tim_date_Day.value='%02d'", day.get(Calendar.DATE))));
		assertTrue(script.toString().contains("TIM_TIM_I.value='0900'\njavascript:document.InputForm.BUS_GRA_I.value='1'\n"));

		// The second tap finds the same route already bookmarked, so exactly one row with recent =
		// 0 exists.
		web.findViewById(R.id.express_result_top_bookmark).performClick();
		web.findViewById(R.id.express_result_top_bookmark).performClick();
		assertEquals("같은 항목이 즐겨찾기에 있습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("0 180 10 0;", rows("recent = 0"));
	}

	@Test
	public void cancelledDateAndRepickedDepartureKeepTheRowsAndTheSearchInStep() throws Exception {
		Express form = (Express) open(0);
		pickTerminal(form, 0, "ㄱㅁ", 0);
		pickTerminal(form, 1, null, 0);
		ListView list = (ListView) form.findViewById(R.id.list_express);
		// Kept to check that cancelling the date dialog leaves the row unchanged.
		String today = text(row(list, 2), R.id.intercity_right);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		click(list, 2);
		((DatePicker) shadowOf(dialog()).getView()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		click(list, 4);
		shadowOf(dialog()).clickOnItem(1);
		// Starts the picker but returns no result to the form.
		click(list, 0); // the departure picker, left without a choice
		assertTrue(shadowOf(form).getNextStartedActivity().getComponent().getClassName().endsWith("Express_city"));
		// The date stays today because the dialog was cancelled. The grade shows the all-grades
		// text again after the departure row was tapped.
		assertEquals(today, text(row(list, 2), R.id.intercity_right));
		assertEquals("전체등급", text(row(list, 4), R.id.intercity_right));
		row(list, 5).findViewById(R.id.express_search).performClick();
		Intent search = shadowOf(form).getNextStartedActivity();
		// The search intent carries today's day of month and grade 0, matching the rows.
		assertEquals(Calendar.getInstance().get(Calendar.DATE), search.getIntExtra("mDay", -1));
		assertEquals(0, search.getIntExtra("grade", -1));
	}

	@Test
	public void searchPageLoadsOnADeviceWithoutWifi() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		// Site 0 must still load the operator's mobile home page when there is no wifi network
		// info.
		ExpressWebView web = Robolectric.buildActivity(ExpressWebView.class, new Intent().putExtra("site", 0)).setup().get();
		assertEquals("http://m.kobus.co.kr", shadowOf((WebView) web.findViewById(R.id.WebView)).getLastLoadedUrl());
	}

	@Test
	@Config(application = NoCard.class)
	public void terminalPickerWithoutDatabaseSaysSoAndCloses() throws Exception {
		ActivityController<Express_city> city = Robolectric.buildActivity(Express_city.class).setup();
		AppStart.closedWithStorageToast(city.get());
		city.pause().stop().destroy();
	}

	@Test
	public void formSearchWithoutTerminalsSaysPickDepartureFirst() throws Exception {
		Express form = (Express) open(0);
		// Searching with no terminal chosen shows a toast and stores no row.
		row((ListView) form.findViewById(R.id.list_express), 5).findViewById(R.id.express_search).performClick();
		assertEquals("출발지를 먼저 선택하세요", ShadowToast.getTextOfLatestToast());
		assertEquals("", rows("1"));
	}

	@Test
	public void noticeFromStartJsonIsShown() throws Exception {
		System.setProperty("stub.busads.express", "설 연휴 예매 안내");
		open(0);
		// The notice given in the property is expected in the caution dialog after the looper runs
		// for 100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("설 연휴 예매 안내", text(shadowOf(dialog()).getView(), R.id.message_notice));
		assertEquals("주의사항", text(shadowOf(dialog()).getView(), R.id.title_caution));
	}

	/** Stores routes as the app's inserts do: "name code name code site recent" each. */
	void store(Object[]... routes) {
		for (Object[] r : routes) bookmarks().execSQL("INSERT INTO bookmark_express values(?,?,?,?,?,?,null)", r);
	}

	@Test
	public void recentsAndBookmarksListEditDeleteAndDeleteAll() throws Exception {
		ExpressBookmark marks = (ExpressBookmark) open(1);
		// Two rows have recent = 1 and two have recent = 0. The list starts on recents, newest
		// first, so position 0 is the 동서울 route.
		store(new Object[] {"구미", 180, "서울경부", 10, 0, 1}, new Object[] {"구미", 520, "동서울", 100, 1, 1},
				new Object[] {"구미", 250, "울산", 760, 2, 0}, new Object[] {"서울경부", 10, "구미", 180, 0, 0});
		// Pause and resume, after which the list holds the two recent rows just inserted.
		tab.pause().resume();
		ListView list = (ListView) marks.findViewById(R.id.listview_bookmark);
		assertEquals(2, list.getCount());
		assertEquals("동서울", text(row(list, 0), R.id.bookmark_to));
		// The right button switches to bookmarks, whose newest row starts at 서울경부.
		marks.findViewById(R.id.bt_bookmark_right).performClick();
		assertEquals("서울경부", text(row(list, 0), R.id.bookmark_from));
		marks.findViewById(R.id.bt_bookmark_edit).performClick();
		// In edit mode, deleting bookmark row 0 leaves only the site-2 bookmark, both in the table
		// and in the list.
		row(list, 0).findViewById(R.id.bookmark_delete).performClick();
		marks.findViewById(R.id.bt_bookmark_edit).performClick();
		assertEquals("0 250 760 2;", rows("recent = 0"));
		assertEquals(1, list.getCount());
		marks.findViewById(R.id.bt_bookmark_recent).performClick();
		marks.findViewById(R.id.bt_bookmark_edit).performClick();
		// Delete all on the recents view, confirmed with OK, empties the list but keeps the
		// bookmark row in the table.
		marks.findViewById(R.id.bt_bookmark_dell_all).performClick();
		ok();
		assertEquals(0, list.getCount());
		assertEquals("0 250 760 2;", rows("1"));
	}

	/** Stores route as the only recent one and taps it on the bookmarks tab: the search screen it opens. */
	SearchAd search(Object[] route) throws Exception {
		ExpressBookmark marks = (ExpressBookmark) open(1);
		store(route);
		tab.pause().resume();
		// Position 0 is the only stored route.
		click((ListView) marks.findViewById(R.id.listview_bookmark), 0);
		return (SearchAd) AppStart.next(marks);
	}

	/** Taps recent route 0 of the bookmarks tab and waits for SearchAd to show the timetable. */
	ExpressResult timetable(Object[] route) throws Exception {
		SearchAd search = search(route);
		// SearchAd works in the background; until waits for it to start the timetable.
		until(() -> shadowOf(search).peekNextStartedActivity() != null);
		return (ExpressResult) AppStart.next(search);
	}

	/** Rows shown as "time grade-icon company seats", checking times from the hour on and seats within total. */
	static String shown(ExpressResult result, int seats1, int seats2) {
		ListView list = (ListView) result.findViewById(R.id.intercity_result);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			String time = text(v, R.id.express_start_time), seats = text(v, R.id.express_remainseat);
			// The hour is read from the first two characters, so times must be zero-padded, as in
			// 07:10.
			assertTrue(time, Integer.parseInt(time.substring(0, 2)) >= Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
			assertTrue(seats, seats.equals("출발") || Integer.parseInt(seats) <= Math.max(seats1, seats2));
			int icon = shadowOf(((android.widget.ImageView) v.findViewById(R.id.express_grade)).getDrawable()).getCreatedFromResId();
			b.append(time).append(' ').append(icon == R.drawable.express_good ? "우등" : icon == R.drawable.express_normal ? "일반"
					: icon == R.drawable.express_night_good ? "심야우등" : "심야고속").append(' ').append(text(v, R.id.express_company)).append(';');
		}
		return b.toString();
	}

	@Test
	public void kobusTimetableOfStoredRouteWithFaresAndBookmark() throws Exception {
		ExpressResult result = timetable(new Object[] {"구미", 180, "서울경부", 10, 0, 1});
		assertTrue(shown(result, 28, 45).endsWith("23:30 심야우등 금오고속;"));
		// The fares text lists three grades, the child fare, the travel time and the distance.
		assertEquals("일반:16,700원 우등:24,400원 심야:26,800원\n아동요금:8,300원\n소요시간:3:10\n거리:237km", text(result.getWindow().getDecorView(), R.id.charge1));
		result.findViewById(R.id.bt_bookmark).performClick();
		assertEquals("0 180 10 0;", rows("recent = 0"));
	}

	@Test
	public void hticketTimetableOfStoredRouteWithFaresAndBookmark() throws Exception {
		ExpressResult result = timetable(new Object[] {"구미", 520, "동서울", 100, 1, 1});
		String shown = shown(result, 28, 45);
		assertTrue(shown.endsWith("23:30 심야우등 금오고속;"));
		// Site 1 shows each fare only if a bus of that grade is listed, so the expected text is
		// built from what shown found. The leading space in " 우등" keeps 심야우등 from matching.
		assertEquals("일반:" + (shown.contains("일반") ? "17,800원" : "") + "\n우등:" + (shown.contains(" 우등") ? "25,900원" : "")
				+ "\n소요시간:" + (shown.contains("일반") ? "3:30" : "") + "\n", text(result.getWindow().getDecorView(), R.id.charge1));
		result.findViewById(R.id.bt_bookmark).performClick();
		assertEquals("0 520 100 1;", rows("recent = 0"));
	}

	@Test
	public void easyticketTimetableOfStoredRouteWithFaresAndBookmark() throws Exception {
		ExpressResult result = timetable(new Object[] {"구미", 250, "울산", 760, 2, 1});
		assertTrue(shown(result, 27, 41).endsWith("23:30 심야우등 선산고속;"));
		assertEquals("일반:13,000원 우등:19,000원 심야:21,000원\n아동요금:6,500원\n소요시간:2:20\n거리:-", text(result.getWindow().getDecorView(), R.id.charge1));
		result.findViewById(R.id.bt_bookmark).performClick();
		assertEquals("0 250 760 2;", rows("recent = 0"));
	}

	@Test
	public void easyticketDayWithoutBusesSaysSoAndCloses() throws Exception {
		// Today's date is given as a four-digit year followed by a two-digit month and day; for
		// site 2 the search then finishes with a toast and starts nothing.
		System.setProperty("stub.express.nobus", String.format("%tY%<tm%<td", Calendar.getInstance()));
		SearchAd search = search(new Object[] {"구미", 250, "울산", 760, 2, 1});
		until(search::isFinishing);
		assertEquals("배차정보가 없습니다.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).peekNextStartedActivity());
	}

	@Test
	public void operatorDownEndsItsRetriesWithTheNoBusDialog() throws Exception {
		// Both hosts are listed, so each of the two routes meets its operator down, and a dialog
		// starting with the no-bus text is expected after the retries.
		System.setProperty("stub.down", "www.kobus.co.kr,www.hticket.co.kr");
		for (Object[] route : new Object[][] {{"구미", 180, "서울경부", 10, 0, 1}, {"구미", 520, "동서울", 100, 1, 1}}) {
			ShadowAlertDialog.reset();
			search(route);
			until(() -> ShadowAlertDialog.getLatestDialog() != null);
			assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("배차 정보가 없습니다."));
		}
	}

	@Test
	public void dayWithoutBusesOffersNextDayAndShowsItsList() throws Exception {
		Calendar day = Calendar.getInstance();
		System.setProperty("stub.express.nobus", String.format("%tY%<tm%<td", day));
		SearchAd search = search(new Object[] {"구미", 180, "대전", 300, 0, 1});
		until(() -> ShadowAlertDialog.getLatestDialog() != null);
		day.add(Calendar.DATE, 1);
		// The message names tomorrow's month (zero-based, hence +1) and day without padding; OK
		// runs the search again for that day.
		assertEquals("배차 정보가 없습니다.\r\n" + (day.get(Calendar.MONTH) + 1) + "월" + day.get(Calendar.DATE) + "일로 다시 검색 하시겠습니까?",
				shadowOf(dialog()).getMessage().toString());
		ok();
		until(() -> shadowOf(search).peekNextStartedActivity() != null);
		ExpressResult result = (ExpressResult) AppStart.next(search);
		ListView list = (ListView) result.findViewById(R.id.intercity_result);
		// The next day's list is expected to hold six departures, the first at 07:10, with the
		// book button shown on row 0.
		assertEquals(6, list.getCount());
		assertEquals("07:10", text(list.getAdapter().getView(0, null, list), R.id.express_start_time));
		assertTrue(row(list, 0).findViewById(R.id.express_book).isShown());
	}
}
