/*
 * Shows the stops of one bus line in one direction as markers on a map, centred on a chosen stop,
 * together with an icon at the device's current position. onCreate reads the line, stop name and
 * direction from the intent extras, starts location updates, loads the stops from the shared
 * database and adds both overlays. The location listener writes myLatitude and myLongitude, and
 * ChildLocationOverlay reads them on every draw. Updates are stopped in onDestroy.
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
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.R;
import com.priretec.gumibus.intracity.StationItemizedOvelay;

import java.util.List;

public class StationMap extends MapActivity {
	private static final String TAG = "StationMap";
	private LocationManager locationManager;
	/**
	 * Fallback position, drawn until the last known location or a listener update replaces it.
	 */
	private double myLatitude = 36.1295995791404;
	private double myLongitude = 128.329394459724;
	private SQLiteDatabase db;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_old_stationmap);
        
        // 인자로 받은 노선과 위치를 참조한다.
        Bundle bundle = getIntent().getExtras();
		String busline = bundle.getString("busline");
		String location = bundle.getString("location");
		boolean isUp = bundle.getBoolean("isUp");
		
		// Runs before the database check, so locationManager is already set if the activity
		// finishes early, and onDestroy can still call removeUpdates.
		GPSInit();
		
		MapView mapview = (MapView) findViewById(R.id.mapview);
		mapview.setBuiltInZoomControls(true);
		mapview.setSatellite(false);
		mapview.getController().setZoom(16);

		List<Overlay> mapOverlays = mapview.getOverlays();
        Drawable drawable = this.getResources().getDrawable(R.drawable.mapmarker);
        StationItemizedOvelay itemizedoverlay = new StationItemizedOvelay(drawable, this);
        
        GumibusApplication gumibus = (GumibusApplication)getApplication();
    	db = gumibus.getDB();
        // Asks the application for its open database first and initializes one only if none
        // exists; if that also returns null, the activity closes.
        if(null == db) {
        	db = gumibus.initializeDB();
        	if(null == db) {
        		Toast.makeText(StationMap.this, "외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.", Toast.LENGTH_SHORT).show();
    			finish();
    			return;
        	}
        }
        String sql = null;
        // isUp chooses the upline or downline table; both return name, latitude and longitude in
        // s_idx order.
        if(isUp) {
        	sql = "select s_location, latitude, longitude from station_upline where s_busid = ? order by s_idx";
        } else {
        	sql = "select s_location, latitude, longitude from station_downline where s_busid = ? order by s_idx";
        }
        Cursor cur = db.rawQuery(sql, new String[] { String.valueOf(busline) });
        while(cur.moveToNext()) {
        	double lat = cur.getDouble(1);
        	double lon = cur.getDouble(2);
        	String loc = cur.getString(0);
        	// With no stop name in the extras, the first row's name becomes the target, so the map
        	// centres on the first stop of the line.
        	if(null == location) location = cur.getString(0);
        	// Every row whose name matches re-centres the map, so with duplicate names the last
        	// match wins.
        	if(location.equals(loc))
        		mapview.getController().setCenter(getPoint(lat, lon));
        	OverlayItem overlayitem = new OverlayItem(getPoint(lat, lon), loc, loc);
			itemizedoverlay.addOverlay(overlayitem);
        }
		cur.close();
        mapOverlays.add(itemizedoverlay);
        ChildLocationOverlay myLocation = new ChildLocationOverlay();
        mapOverlays.add(myLocation);
	}
	
	private void GPSInit() {
		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE) ;
		Criteria criteria = new Criteria() ;
		criteria.setAccuracy(Criteria.ACCURACY_COARSE) ;
		criteria.setPowerRequirement(Criteria.POWER_HIGH) ;
		criteria.setAltitudeRequired(false) ;
		criteria.setBearingRequired(false) ;
		// enabledOnly is true, so a null result means no enabled provider matched; then no updates
		// are requested and the fallback position stays.
		String provider = locationManager.getBestProvider(criteria, true);
		if(null != provider) {
			// Asks for updates at most every 2000 ms with no minimum distance, so even a
			// stationary device keeps reporting.
			locationManager.requestLocationUpdates(provider, 2000, 0, locationlistener) ;
			Location temp = locationManager.getLastKnownLocation(provider);
			if (temp != null) {
				myLatitude = temp.getLatitude();
				myLongitude = temp.getLongitude();
			}
		}
	}
	
	private final LocationListener locationlistener = new LocationListener() {
		public void onLocationChanged(Location location) {
			myLatitude = location.getLatitude();
			myLongitude = location.getLongitude();
		}
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};
	
	private GeoPoint  getPoint(double lat, double lon) {
		// Converts degrees to the integer microdegrees GeoPoint takes; the cast truncates, e.g.
		// 36.1295995 gives 36129599.
		return(new GeoPoint((int)(lat*1000000.0), (int)(lon*1000000.0))); 
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this the listener stays registered with the system after the activity is gone.
		locationManager.removeUpdates(locationlistener);
	}
	
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	protected boolean isLocationDisplayed() {
		return false;
	}
	
	class ChildLocationOverlay extends Overlay {
		private Bitmap childLocation = null;

		public ChildLocationOverlay() {
			childLocation = BitmapFactory.decodeResource(getResources(), R.drawable.femaleuser);	// 현재 위치 표시를 위한 아이콘
		}
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);

			Point screenPoint = new Point();
			Projection projection = mapView.getProjection();
			// Reads the shared fields on every draw, so the icon follows the newest fix whenever
			// the map redraws; a 40×40 icon is drawn 20 pixels up and left of that point.
			projection.toPixels(getPoint(myLatitude, myLongitude), screenPoint);
			// icon의 중앙이 실제 위치를 나타내도록 한다.
			canvas.drawBitmap(childLocation, screenPoint.x - childLocation.getWidth() / 2, screenPoint.y - childLocation.getHeight() / 2, null);
		}
	}
}
