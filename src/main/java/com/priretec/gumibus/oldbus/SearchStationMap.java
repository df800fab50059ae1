/*
 * Shows every distinct stop on a map around the device's position. onCreate starts location
 * updates through GPSInit and centres the map at zoom 16 on the current or default coordinates. It
 * then makes sure a database is available and starts QueryThread, which reads all stop coordinates
 * into one itemized overlay and hands that overlay to the UI thread to attach.
 * ChildLocationOverlay draws a user marker at myLatitude and myLongitude, which the location
 * listener keeps updating. onDestroy clears isRunning to end the query loop early and unregisters
 * the listener.
 */
package com.priretec.gumibus.oldbus;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.R;

import java.util.List;

public class SearchStationMap extends MapActivity {

	private static final String TAG = "StationMap";

	MapView mapView;
	private LocationManager locationManager;
	private SQLiteDatabase db;
	StaionAllItemizedOverlay itemizedoverlay;
	/**
	 * Starting coordinates, replaced by the last known location in GPSInit and by each later
	 * update from locationlistener. The map centre is taken from them once in onCreate, while the
	 * marker overlay reads them on every draw.
	 */
	private double myLatitude = 36.12959957914040;
	private double myLongitude = 128.329394459724;
	Drawable drawable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_old_stationmap);

		GPSInit();

		drawable = this.getResources().getDrawable(R.drawable.mapmarker);
		// mapView 와 관련 컨트롤러 생성
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		mapView.setSatellite(false);
		mapView.getController().setZoom(16);
		// GPSInit has already run, so a last known fix, when there is one, becomes the centre
		// instead of the defaults.
		mapView.getController().setCenter(getPoint(myLatitude, myLongitude));

		itemizedoverlay = new StaionAllItemizedOverlay(drawable, this);
		GumibusApplication app = (GumibusApplication)getApplication();
		db= app.getDB();
		
		if (db == null) {
			db = app.initializeDB();
			if (db == null) {
				Toast.makeText(this,
						"외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.",
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
		// The thread reads db, so it starts once db is assigned.
		QueryThread query = new QueryThread(this, itemizedoverlay);
		query.start();

		ChildLocationOverlay mylocation = new ChildLocationOverlay();
		mapView.getOverlays().add(mylocation);

	}

	class QueryThread extends Thread {
		private StaionAllItemizedOverlay itemizedOverlay;
		private Context mContext;

		public QueryThread(Context context,
				StaionAllItemizedOverlay _itemizedOverlay) {
			mContext = context;
			itemizedOverlay = _itemizedOverlay;
		}

		@Override
		public void run() {
			final List<Overlay> mapOverlays = mapView.getOverlays();
			// distinct removes rows that repeat the same name and coordinates, so a stop listed
			// more than once gets one marker. The same name at different coordinates still gives
			// separate markers.
			String station = "select distinct s_location, latitude, longitude from station_upline";
			Cursor cur = db.rawQuery(station, null);
			long begin = System.currentTimeMillis();
			// isRunning lets onDestroy end the loop before all rows are read; the items added so
			// far are still attached afterwards.
			while (cur.moveToNext() && isRunning) {
				String loc = cur.getString(0);
				OverlayItem overlayitem = new OverlayItem(getPoint(
						cur.getDouble(1), cur.getDouble(2)), loc, loc);
				itemizedOverlay.addOverlay(overlayitem);
			}
			cur.close();
			// The overlay list is changed on the UI thread, which then redraws the map.
			runOnUiThread(new Runnable() {
				public void run() {
					mapOverlays.add(itemizedOverlay);
					mapView.invalidate();
				}
			});
			// begin is taken after rawQuery returns and end after the runnable is posted, so the
			// log covers the row loop only, in seconds; 1500 ms logs 1.5.
			long end = System.currentTimeMillis();
			Log.i(TAG, " " + ((end - begin) / 1000.));

		}
	}

	class ChildLocationOverlay extends Overlay {
		private Bitmap childLocation = null;

		public ChildLocationOverlay() {
			childLocation = BitmapFactory.decodeResource(getResources(),
					R.drawable.femaleuser);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);

			Point point = new Point();
			Projection projection = mapView.getProjection();
			projection.toPixels(getPoint(myLatitude, myLongitude), point);

			// Subtracting half the bitmap size centres the image on the position: a 40×40 bitmap
			// at pixel (200, 300) is drawn from (180, 280).
			canvas.drawBitmap(childLocation, point.x - childLocation.getWidth()
					/ 2, point.y - childLocation.getHeight() / 2, null);

		}

	}

	private void GPSInit() {
		// 위치 관리자 참조
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setPowerRequirement(Criteria.POWER_HIGH);

		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);

		// Passing true makes getBestProvider consider only enabled providers. When none fits it
		// returns null, no updates are requested, and the default coordinates stay.
		String bestProvider = locationManager.getBestProvider(criteria, true);
		if (bestProvider != null) {
			// Asks for updates about every 2000 ms with no minimum distance; onDestroy removes
			// this listener again.
			locationManager.requestLocationUpdates(bestProvider, 2000L, 0.0f,
					locationlistener);

			Location loc = locationManager.getLastKnownLocation(bestProvider);
			if (loc != null) {
				myLatitude = loc.getLatitude();
				myLongitude = loc.getLongitude();
				Log.i("StationMap", "latitude : " + myLatitude);
				Log.i("StationMap", "longitude : " + myLongitude);
			}
		}
	}

	private GeoPoint getPoint(double lat, double lon) {
		// Converts degrees to the integer microdegrees that GeoPoint takes. 36.5 becomes 36500000,
		// and the cast truncates any digits beyond the sixth decimal.
		return (new GeoPoint((int) (lat * 1000000.0), (int) (lon * 1000000.0)));
	}

	private final LocationListener locationlistener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			myLatitude = location.getLatitude();
			myLongitude = location.getLongitude();
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private boolean isRunning = true;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRunning = false;
		locationManager.removeUpdates(locationlistener);
	}

	@Override
	protected boolean isLocationDisplayed() {
		return false;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
