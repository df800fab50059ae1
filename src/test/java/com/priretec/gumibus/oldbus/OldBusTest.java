/*
 * Drives the old-bus screens end to end under Robolectric, from Main's old-bus button through the
 * four-tab home (bookmarks, line search, station search, help), a line's three tabs and the map
 * screens. Each test reaches its screen with openOldBus or openLine and switches tabs with tab. It
 * reads list rows by asking the adapter for freshly built views through rowAt, texts, row and tap,
 * so assertions do not depend on what is laid out. After each tab switch or text change the main
 * looper is drained with idle, so that posted work such as list filtering has run before the next
 * assertion. bookmarks counts rows in the app database directly, and Recorder captures what a map
 * draws.
 */
package com.priretec.gumibus.oldbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.priretec.gumibus.AppStart;
import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.Main;
import com.priretec.gumibus.NoCard;
import com.priretec.gumibus.R;
import com.priretec.gumibus.RealTabs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.RealActivityGroup.class, RealTabs.RealTabActivity.class, RealTabs.RealTabHost.class,
		RealTabs.RealTabSpec.class, RealTabs.NoSandbox.class})
public class OldBusTest {
	@Test
	public void lineSearchListsFiltersAndOpensLine() throws Exception {
		TabActivity home = openOldBus();
		Activity a = tab(home, 1);
		// Selecting index 1 must switch the tab widget's background to the second-tab drawable.
		assertEquals(R.drawable.tabsecond, shadowOf(home.getTabHost().getTabWidget().getBackground()).getCreatedFromResId());
		ListView list = (ListView) a.findViewById(R.id.linesearch);
		// Unfiltered, the list keeps this order, which is not numeric.
		assertEquals(Arrays.asList("5", "185", "10", "11", "180"), texts(list, R.id.toptext));
		// Typing "18" drops 5, 10 and 11 and keeps the two lines containing those digits.
		type(a, R.id.textline, "18");
		assertEquals(Arrays.asList("185", "180"), texts(list, R.id.toptext));
		assertEquals("배차간격 : 60분 ~ 120분", text(row(list, "180"), R.id.intervaltime));

		// Tapping a line opens that line's own tab host, whose current tab is the info screen.
		TabActivity line = (TabActivity) tap(list, "185");
		View upTab = line.getTabHost().getTabWidget().getChildTabViewAt(1);
		// Child 1 of a tab indicator is read as its label text.
		assertEquals("옥계동행", ((TextView) ((ViewGroup) upTab).getChildAt(1)).getText().toString());
		Activity info = line.getLocalActivityManager().getCurrentActivity();
		assertEquals("구미역↔옥계동", text(info, R.id.busroute));
		assertTrue(info.findViewById(R.id.sametime).isShown());

		// A number no line matches empties the list and brings up the empty-state text.
		type(a, R.id.textline, "99");
		assertEquals(0, list.getCount());
		assertTrue(a.findViewById(R.id.bookmarkinfoText).isShown());
	}

	@Test
	public void stationSearchFindsLinesBothWays() throws Exception {
		Activity a = tab(openOldBus(), 2);
		// The autocomplete offers 14 stop names, the same count of stops allStopsMapMarksEveryStop
		// finds on the map.
		assertEquals(14, ((AutoCompleteTextView) a.findViewById(R.id.textstation)).getAdapter().getCount());
		ListView list = (ListView) a.findViewById(R.id.stationsearch);
		type(a, R.id.textstation, "구미시청");
		assertEquals(Arrays.asList("11번 버스", "185번 버스", "5번 버스"), texts(list, R.id.bottomtext));
		type(a, R.id.textdestination, "인동");
		// With a destination each line appears twice, once per direction, so the rows go 11, 5,
		// 11, 5 with 3 and 4 stops.
		assertEquals(Arrays.asList("11번 버스", "5번 버스", "11번 버스", "5번 버스"), texts(list, R.id.bottomtext));
		assertEquals(Arrays.asList("3 개의 정거장", "4 개의 정거장", "3 개의 정거장", "4 개의 정거장"), texts(list, R.id.intervaltime));

		// Row 3 is the second 5 row, so the started intent carries isup false and the origin stop
		// as start.
		list.performItemClick(rowAt(list, 3), 3, 3);
		Intent line = shadowOf(a).getNextStartedActivity();
		assertEquals("5", line.getStringExtra("busline"));
		assertEquals(false, line.getBooleanExtra("isup", true));
		assertEquals("구미시청", line.getStringExtra("start"));

		type(a, R.id.textstation, "없는정류장");
		assertEquals(0, list.getCount());
		assertTrue(a.findViewById(R.id.bookmarkinfoText).isShown());
	}

	@Test
	public void originOnlyRowsClearRecycledDistance() throws Exception {
		Activity a = tab(openOldBus(), 2);
		ListView list = (ListView) a.findViewById(R.id.stationsearch);
		type(a, R.id.textstation, "구미시");
		type(a, R.id.textdestination, "인동");
		// With both ends set, row 0 shows the stop count right-aligned; this view is kept to be
		// rebound later.
		View prompt = rowAt(list, 0);
		assertEquals(Gravity.RIGHT, ((TextView) prompt.findViewById(R.id.intervaltime)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		// The destination is cleared first so the list falls back to origin-only rows before the
		// stop changes.
		type(a, R.id.textdestination, "");
		type(a, R.id.textstation, "구미시청");
		// Rebinding the old row as convertView must blank the stop count and reset its gravity to
		// what a freshly built row has.
		TextView recycled = (TextView) list.getAdapter().getView(0, prompt, list).findViewById(R.id.intervaltime);
		TextView fresh = (TextView) rowAt(list, 0).findViewById(R.id.intervaltime);
		assertEquals("", recycled.getText().toString());
		assertEquals(fresh.getGravity(), recycled.getGravity());
	}

	@Test
	public void lineInfoShowsTimetableAndTogglesBookmark() throws Exception {
		Activity info = openLine("5").getLocalActivityManager().getCurrentActivity();
		assertEquals("일반버스", text(info, R.id.buskind));
		assertEquals("12분", text(info, R.id.businterval));
		assertEquals("원평동, 구미시청, 송정동, 공단동, 진평동", text(info, R.id.busstopover));
		// The timetable headings name each direction's starting stop: 구미역 for up and 인동 for down.
		assertEquals("평일 시점 출발시간 (구미역발)", text(info, R.id.weekdaytimeuplinetitle));
		assertTrue(info.findViewById(R.id.busweekdaytime).isShown());
		assertTrue(text(info, R.id.busweekdaytime).startsWith("05:40"));
		assertEquals("평일 시점 출발시간 (인동발)", text(info, R.id.busweekdaytimedownlinetitle));
		assertTrue(text(info, R.id.busweekdaytimedownline).startsWith("06:10"));
		assertTrue(info.findViewById(R.id.busweekendtimeupline).isShown());
		assertTrue(info.findViewById(R.id.busweekendtimedownline).isShown());

		// Each click flips the button's drawable and adds or removes one bookmark row, so two
		// clicks return the count to 0.
		View bookmark = info.findViewById(R.id.btnbookmark);
		bookmark.performClick();
		assertEquals(R.drawable.bookmarkon, shadowOf(bookmark.getBackground()).getCreatedFromResId());
		assertEquals(1, bookmarks());
		bookmark.performClick();
		assertEquals(R.drawable.bookmarkoff, shadowOf(bookmark.getBackground()).getCreatedFromResId());
		assertEquals(0, bookmarks());
	}

	@Test
	public void stopListsMarkEndsAndOpenMap() throws Exception {
		TabActivity line = openLine("5");
		// Tab 1 lists the up direction, tab 2 the down direction.
		ListView up = ((BusUpline) tab(line, 1)).getListView();
		assertEquals(Arrays.asList("구미역", "원평동", "구미시청", "송정동", "공단동", "진평동", "인동"), texts(up, R.id.toptext));
		// Only the first and last rows carry the 기점/종점 marker; middle rows hide it.
		assertEquals("기점", text(rowAt(up, 0), R.id.isfirstorlast));
		assertEquals("종점", text(rowAt(up, 6), R.id.isfirstorlast));
		assertEquals(View.GONE, rowAt(up, 3).findViewById(R.id.isfirstorlast).getVisibility());

		BusDownLine down = (BusDownLine) tab(line, 2);
		assertEquals("인동", text(rowAt(down.getListView(), 0), R.id.toptext));
		// Tapping a stop opens StationMap centred on that stop, passing the stop name as the
		// location extra.
		StationMap map = (StationMap) tap(down.getListView(), "구미시청");
		assertEquals("구미시청", map.getIntent().getStringExtra("location"));
		MapView view = (MapView) map.findViewById(R.id.mapview);
		assertCentre(view, 36.119620, 128.344310);
	}

	@Test
	public void lineMapShowsStopsAndUserPosition() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The same fix is fed to both providers, so the map shows this position whichever provider
		// it reads.
		for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			Location here = new Location(provider);
			here.setLatitude(36.1150);
			here.setLongitude(128.3500);
			shadowOf(lm).simulateLocation(here);
		}

		Activity info = openLine("11").getLocalActivityManager().getCurrentActivity();
		info.findViewById(R.id.map).performClick();
		MapView view = (MapView) AppStart.next(info).findViewById(R.id.mapview);
		Recorder canvas = new Recorder();
		view.draw(canvas);
		assertEquals(Arrays.asList("형곡동", "구미시청", "송정동", "공단동", "인동", "구평동"), canvas.texts);
		assertCentre(view, 36.110040, 128.333120);
		// The user marker counts as drawn when some recorded bitmap centre equals the fix's
		// projected pixel.
		Point user = view.getProjection().toPixels(geo(36.1150, 128.3500), null);
		assertTrue(canvas.bitmaps.contains(user));
	}

	@Test
	public void allStopsMapMarksEveryStop() throws Exception {
		SearchStationMap map = Robolectric.buildActivity(SearchStationMap.class).setup().get();
		MapView view = (MapView) map.findViewById(R.id.mapview);
		// Stops load off the main thread; this polls up to 100 times at 50 ms each until a second
		// overlay appears.
		for (int i = 0; i < 100 && view.getOverlays().size() < 2; i++) {
			Thread.sleep(50);
			idle();
		}
		int stops = 0;
		// Marker counts are summed over every itemized overlay, so all 14 stops must be marked
		// across them.
		for (Overlay o : view.getOverlays()) if (o instanceof ItemizedOverlay) stops += ((ItemizedOverlay<?>) o).size();
		assertEquals(14, stops);
	}

	@Test
	public void mapsStopLocationUpdatesWhenClosed() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		ActivityController<SearchStationMap> all = Robolectric.buildActivity(SearchStationMap.class).setup();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), StationMap.class).putExtra("busline", "5").putExtra("isUp", true);
		ActivityController<StationMap> line = Robolectric.buildActivity(StationMap.class, i).setup();
		// Each open map screen registers one location listener, and destroying both must remove
		// both.
		assertEquals(2, shadowOf(lm).getLocationUpdateListeners().size());
		all.destroy();
		line.destroy();
		assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
	}

	@Test
	@Config(application = NoCard.class)
	public void allStopsMapClosesWithoutDatabase() throws Exception {
		final Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// The default handler catches exceptions from background threads, which the test thread
		// would not see otherwise.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			ActivityController<SearchStationMap> c = Robolectric.buildActivity(SearchStationMap.class).setup();
			// The wait gives background loading time to fail before the checks.
			Thread.sleep(500);
			assertTrue(c.get().isFinishing());
			assertNull(crash[0]);
			c.destroy();
		} finally {
			// The previous handler is restored even when an assertion fails, so later tests are
			// unaffected.
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
	}

	@Test
	public void bookmarksSurviveRestartOpenAndDelete() throws Exception {
		openLine("5").getLocalActivityManager().getCurrentActivity().findViewById(R.id.btnbookmark).performClick();
		((GumibusApplication) RuntimeEnvironment.getApplication()).onCreate();

		Activity a = tab(openOldBus(), 0);
		ListView list = (ListView) a.findViewById(R.id.bookmark);
		assertEquals(Arrays.asList("5"), texts(list, R.id.toptext));
		View row = rowAt(list, 0);
		assertEquals("구미역↔인동", text(row, R.id.bottomtext));
		assertEquals("배차간격 : 12분", text(row, R.id.intervaltime));
		assertFalse(a.findViewById(R.id.bookmarkinfoText).isShown());
		assertEquals("5", ((Activity) tap(list, "5")).getIntent().getStringExtra("busline"));

		// A long press must be consumed and bring up a confirm dialog; its positive button deletes
		// the bookmark.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Draining the looper lets the list refresh after the delete.
		idle();
		assertEquals(0, list.getCount());
		assertEquals(0, bookmarks());
	}

	@Test
	public void helpShowsLinks() throws Exception {
		TextView help = (TextView) tab(openOldBus(), 3).findViewById(R.id.helptext);
		// The help text must hold clickable link spans, and clicking the first one starts a view
		// intent with that link as data.
		assertTrue(help.getMovementMethod() instanceof LinkMovementMethod);
		URLSpan[] links = ((Spanned) help.getText()).getSpans(0, help.length(), URLSpan.class);
		assertEquals("http://bis.gumi.go.kr", links[0].getURL());
		links[0].onClick(help);
		assertEquals("http://bis.gumi.go.kr", shadowOf((Activity) help.getContext()).getNextStartedActivity().getDataString());
	}

	/** Main's old-bus button: the four-tab home. */
	private static TabActivity openOldBus() throws Exception {
		// AppStart.next returns the activity Main started on the button click.
		Main main = AppStart.launch();
		main.findViewById(R.id.main_oldbus).performClick();
		return (TabActivity) AppStart.next(main);
	}

	/** The line's three tabs, opened from the line list. */
	private static TabActivity openLine(String busId) throws Exception {
		// Goes through the line-search tab (index 1) and taps the row whose number is busId.
		return (TabActivity) tap((ListView) tab(openOldBus(), 1).findViewById(R.id.linesearch), busId);
	}

	private static Activity tab(TabActivity host, int i) {
		// The looper is drained after switching, so the tab's activity is in place before it is
		// read back.
		host.getTabHost().setCurrentTab(i);
		idle();
		return host.getLocalActivityManager().getCurrentActivity();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// setText fires the field's text watchers; idle then runs whatever filtering they post.
	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
		idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Row i as the list's adapter shows it. */
	private static View rowAt(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private static List<String> texts(ListView list, int id) {
		List<String> all = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) all.add(text(rowAt(list, i), id));
		return all;
	}

	// top must be in the list; otherwise index -1 is handed to getView.
	private static View row(ListView list, String top) {
		return rowAt(list, texts(list, R.id.toptext).indexOf(top));
	}

	/** Taps the row whose top text is top, and shows what it starts. */
	private static Activity tap(ListView list, String top) {
		// Position and item id come from the list itself, as they would for a real tap.
		int i = texts(list, R.id.toptext).indexOf(top);
		list.performItemClick(rowAt(list, i), i, list.getItemIdAtPosition(i));
		// The started activity is looked up on the activity that owns the list.
		return AppStart.next((Activity) list.getContext());
	}

	private static GeoPoint geo(double lat, double lon) {
		// Degrees are scaled to integer microdegrees by a factor of one million, truncating toward
		// zero.
		return new GeoPoint((int) (lat * 1000000.0), (int) (lon * 1000000.0));
	}

	private static void assertCentre(MapView view, double lat, double lon) {
		Point p = view.getProjection().toPixels(geo(lat, lon), null);
		// The point passes when it projects within 1 pixel of the view's middle on both axes,
		// using integer halves of width and height.
		assertTrue(Math.abs(p.x - view.getWidth() / 2) <= 1 && Math.abs(p.y - view.getHeight() / 2) <= 1);
	}

	private static int bookmarks() {
		SQLiteDatabase db = ((GumibusApplication) RuntimeEnvironment.getApplication()).getDB();
		// count(*) always yields one row, so moveToFirst then column 0 holds the count.
		Cursor c = db.rawQuery("select count(*) from bookmark", null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/** Records the titles and the centres of the bitmaps that a map draws. */
	private static class Recorder extends Canvas {
		final List<String> texts = new ArrayList<String>();
		final List<Point> bitmaps = new ArrayList<Point>();

		Recorder() {
			super(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			// A bitmap's centre is its top-left plus half its size; a 20x30 bitmap at (100, 200)
			// records (110, 215).
			bitmaps.add(new Point((int) left + bitmap.getWidth() / 2, (int) top + bitmap.getHeight() / 2));
		}
	}
}
