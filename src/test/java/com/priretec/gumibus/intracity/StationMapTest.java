/*
 * Checks the map and station screens under Robolectric with native graphics, so map views draw
 * into a real bitmap and projections give pixel positions. The helpers draw a map, tap a GeoPoint
 * by sending down and up events at its projected pixel, and idle the main looper while worker
 * threads post results. The tests follow a bookmarked line to its map with a known GPS fix, check
 * that the arrivals map centres on its stop, and read the bus list of a station line detail. They
 * also draw an empty map for an unknown line and use the NoCard application to check that both
 * screens close with a storage toast.
 */
package com.priretec.gumibus.intracity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.priretec.gumibus.AppStart;
import com.priretec.gumibus.NoCard;
import com.priretec.gumibus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StationMapTest {
	static void draw(MapView map) {
		// Bitmap.createBitmap rejects a zero width or height, and a view not yet laid out measures
		// 0, so each side is at least 1 pixel.
		map.draw(new Canvas(Bitmap.createBitmap(Math.max(1, map.getWidth()), Math.max(1, map.getHeight()), Bitmap.Config.ARGB_8888)));
	}

	/** Taps the map where the point is drawn. */
	static void tap(MapView map, GeoPoint p) {
		// Projects using the map's current centre and zoom, which is why the test draws the map
		// before tapping.
		Point at = map.getProjection().toPixels(p, null);
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		// The up event comes 10 ms after the down at the same pixel, making a tap with no
		// movement.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, at.x, at.y, 0));
	}

	/** Runs posted work until the condition holds (worker threads post to the main looper). */
	static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Up to 400 rounds of 25 ms, about 10 s. It returns whether or not the condition held, and
		// the asserts that follow report a timeout.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void lineMapShowsStopsShapeBusesAndPosition() throws Exception {
		BookMark bookmarks = Flow.start();
		Flow.tap((ListView) bookmarks.findViewById(R.id.bookmark), 0);
		// The first bookmark row leads through the loading screen to a list of direction rows.
		ListActivity lines = (ListActivity) Flow.await(Flow.next(bookmarks));
		Flow.tap(lines.getListView(), 1);
		Activity strip = Flow.next(lines);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(36.125);
		here.setLongitude(128.34);
		LocationManager lm = (LocationManager) strip.getSystemService(Context.LOCATION_SERVICE);
		// A last known GPS fix is set before the map opens so the map can read it when it starts.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		strip.findViewById(R.id.btnmap).performClick();
		ActivityController<StationMap> shown = Robolectric.buildActivity(StationMap.class, shadowOf(strip).getNextStartedActivity()).setup();
		StationMap map = shown.get();
		// Four overlays once loading ends; index 1 holds the stop pins.
		await(() -> map.mapView.getOverlays().size() == 4);
		assertEquals(7, ((StationItemizedOvelay) map.mapView.getOverlays().get(1)).size());
		assertEquals(7, map.lineCoodinate.size());
		assertEquals(2, map.busCoodinate.size());
		// The map's own latitude field holds the fix set above.
		assertEquals(36.125, (double) org.robolectric.util.ReflectionHelpers.getField(map, "myLatitude"), 1e-9);

		draw(map.mapView);
		// GeoPoint takes microdegrees; this point lies on a stop, and tapping it opens a dialog
		// titled with the stop's name.
		tap(map.mapView, new GeoPoint(36119500, 128344000));
		assertEquals("구미시청", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle());

		// closing the map stops its location updates
		LocationManager mapLm = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		// The listener is read from its field by name to check it is registered and then removed.
		Object listener = org.robolectric.util.ReflectionHelpers.getField(map, "locationlistener");
		assertTrue(shadowOf(mapLm).getLocationUpdateListeners().contains(listener));
		// Running the lifecycle through to destroy must unregister the listener.
		shown.pause().stop().destroy();
		assertFalse(shadowOf(mapLm).getLocationUpdateListeners().contains(listener));
	}

	@Test
	public void stationArrivalsMapCentresOnTheStop() throws Exception {
		BookMark bookmarks = Flow.start();
		// The station button switches the bookmark list to stops before its first row is tapped.
		bookmarks.findViewById(R.id.station).performClick();
		Flow.tap((ListView) bookmarks.findViewById(R.id.bookmark), 0);
		Activity arrivals = Flow.next(bookmarks);
		MapView map = arrivals.findViewById(R.id.mapview);
		Point centre = map.getProjection().toPixels(new GeoPoint(36128300, 128331000), null);
		// The stop's coordinates project to the view's centre pixel, and the zoom field reads 16.
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), centre);
		assertEquals(16, (int) org.robolectric.util.ReflectionHelpers.getField(map, "zoom"));
	}

	@Test
	public void stationLineDetailListsBusesComingToTheStop() throws Exception {
		// The start screen is opened first, as in the other tests, before the detail is built by
		// hand.
		Flow.start();
		Intent in = new Intent().putExtra("busnumber", "5").putExtra("businfo", "구미역_송정동_인동")
				.putExtra("stationName", "인동").putExtra("stationId", 109);
		Activity detail = Robolectric.buildActivity(StationResultDetail.class, in).setup().get();
		// Five views' texts joined, each ending with a bar: line, stop with its number, start, end
		// and interval.
		assertEquals("5번 버스|인동(10109)|구미역출발|진평동종점|15분|", Flow.text(detail.findViewById(R.id.busline))
				+ Flow.text(detail.findViewById(R.id.stationinfo)) + Flow.text(detail.findViewById(R.id.start))
				+ Flow.text(detail.findViewById(R.id.end)) + Flow.text(detail.findViewById(R.id.interval)));
		Flow.awaitText((TextView) detail.findViewById(R.id.tvmsg), "다운로드 완료하였습니다.");
		ListView list = ((ListActivity) detail).getListView();
		// The first two list rows joined together.
		assertEquals("1번째 버스|경북70자1010|구미역|5개소|약 5분뒤 도착예정|", Flow.text(Flow.row(list, 0)) + Flow.text(Flow.row(list, 1)));
	}

	/** A line the database does not know: the detail says no bus is coming, and its map draws no pins without failing. */
	@Test
	public void unknownLineMapDrawsEmpty() throws Exception {
		Flow.start();
		Intent in = new Intent().putExtra("busnumber", "999").putExtra("businfo", "없음").putExtra("stationName", "없음").putExtra("stationId", 1);
		Activity detail = Robolectric.buildActivity(StationResultDetail.class, in).setup().get();
		Flow.awaitText((TextView) detail.findViewById(R.id.tvmsg), "도착 예정인 버스가 없거나, 버스운행시간이 아닙니다");
		StationMap map = (StationMap) Flow.click(detail, R.id.btnmap);
		// Three overlays for an unknown line, against four in the line test; here the pin overlay
		// sits at index 0 and holds no pins.
		await(() -> map.mapView.getOverlays().size() == 3);
		draw(map.mapView);
		assertEquals(0, ((StationItemizedOvelay) map.mapView.getOverlays().get(0)).size());
	}

	@Test
	@Config(application = NoCard.class)
	public void storageOutClosesLineDetailAndMapWithToast() throws Exception {
		Intent detail = new Intent().putExtra("busnumber", "5").putExtra("businfo", "구미역_송정동_인동")
				.putExtra("stationName", "인동").putExtra("stationId", 109);
		// Each activity is handed to AppStart.closedWithStorageToast once setup returns.
		AppStart.closedWithStorageToast(Robolectric.buildActivity(StationResultDetail.class, detail).setup().get());
		Intent map = new Intent().putExtra("busid", 1).putExtra("busLine", "5").putExtra("busDirection", 1).putExtra("busClass", 0);
		AppStart.closedWithStorageToast(Robolectric.buildActivity(StationMap.class, map).setup().get());
	}
}
