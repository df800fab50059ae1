/*
 * Shows one bus line on a map: pins for the stops linked to the bus id in the local station table,
 * the device position, the route polyline and the current bus positions. onCreate reads the line's
 * identifiers from the intent and gets the shared database, finishing if none is available. It
 * then starts location updates and builds the overlays. A background thread fetches the route
 * geometry and bus positions into two activity-owned lists and posts messages to downloadHandler,
 * which adds the matching overlays on the UI thread. The location listener writes
 * myLatitude/myLongitude, and the position overlay reads them on every draw.
 */
package com.priretec.gumibus.intracity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.Main;
import com.priretec.gumibus.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class StationMap extends MapActivity {
	private int busid;
	private String busLine;
	private int busDirection;
	private int busClass;
	/**
	 * Bus positions appended by JsonRouteDownload; BusDrawOverlay keeps this same list reference
	 * rather than a copy.
	 */
	ArrayList<Coordinate> busCoodinate;
	/**
	 * Route points appended by JsonRouteDownload in the order the response lists them;
	 * LineDrawOverlay draws from this same list.
	 */
	ArrayList<Coordinate> lineCoodinate;
	private final static String TAG = "StationMap";
	
	/**
	 * Default position, drawn until GPSInit finds a last known location or the listener reports a
	 * new one.
	 */
	private double myLatitude = 36.1295995791404;
	private double myLongitude = 128.329394459724;
	
	private SQLiteDatabase db;
	private LocationManager location;
	MapView mapView;
	
	Drawable drawable;
	
	ImageView iv_banner;
	int banner_i = 1; //배너 인덱스
	boolean activityState = true; //배너 쓰레드 컨트롤 변수
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_stationmap);
        initIntent();
        initDB();
        // finish() in initDB does not stop onCreate, so this check keeps the map and query code
        // from running with a null database.
        if (isFinishing())
        	return;
        GPSInit();
        initMapview();
        initMapOverlay();
        initMenu();
        initAdvertisementBanner();
    }
    
    private void initAdvertisementBanner() {
    	
    }
    /**
     * Rotates the banner image by re-posting message 0 to itself every 5000 ms; the loop runs only
     * while activityState is true.
     */
    Handler mHandler = new Handler()
	{
		//5초 간격으로 배너 교환
		public void handleMessage(Message msg)
		{
			// onPause clears activityState, so the first message delivered after that returns
			// without re-posting and the rotation stops.
			if(activityState)
			{
				if(Main.dbandad)
				{
					// Builds the path of the banner file for the current index under the app's
					// files directory, e.g. banner2.png for index 2.
					String path = Environment.getDataDirectory().getAbsolutePath();	
					path += "/data/com.priretec.gumibus/files/banner"+banner_i+".png";
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					Log.i("Express_BookMark", path);
					iv_banner.setImageBitmap(bitmap);
					iv_banner.setTag(banner_i);
					// Records one display of this banner index through the application class
					// before moving to the next index.
					GumibusApplication.setCount(banner_i, 1);
					banner_i++;
					// Wraps the index back to 1 after Main.adcount; with adcount 3 the sequence is
					// 1, 2, 3, 1.
					if(banner_i > Main.adcount)
					{
						banner_i = 1;
					}
					mHandler.sendEmptyMessageDelayed(0, 5000);
					
				}
				else
				{
					// When no downloaded banners are available, the built-in default image is
					// shown, but the index still advances and wraps the same way.
					iv_banner.setImageResource(R.drawable.defaultbanner);
					iv_banner.setTag(banner_i);
					banner_i++;
					if(banner_i > Main.adcount)
					{
						banner_i = 1;					
					}
					mHandler.sendEmptyMessageDelayed(0, 5000);
				}
			}
			
		}
	};
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch(requestCode)
		{
			case 0:
				// Only request code 0 with RESULT_OK restarts the banner loop that onPause
				// stopped.
				if(resultCode == RESULT_OK)
				{
					activityState = true;
					mHandler.sendEmptyMessageDelayed(0, 5000);
				}
				break;
			
		}
		
	}
	
	@Override
	protected void onPause()
	{
		activityState = false;
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		// Stops the 2000 ms location updates requested in GPSInit. location stays null when
		// onCreate returned early after a failed database setup.
		if (location != null)
			location.removeUpdates(locationlistener);
		super.onDestroy();
	}
	
    private void initMapOverlay() {
    	List<Overlay> mapOverlays = mapView.getOverlays();
    	drawable = getResources().getDrawable(R.drawable.pin);
    	StationItemizedOvelay itemizedoverlay = new StationItemizedOvelay(drawable, this);
    	
    	// Selects every station linked to the bus id through bus_station; busid is an int, so the
    	// formatted value is purely numeric.
    	String station = String.format("select s_latitude, s_longitude, s_Name, _id from station where _id IN (select s_id from bus_station where b_id = '%d')", busid);
    	Cursor cur = db.rawQuery(station, null);
    	String center = "";
    	while(cur.moveToNext()){//쿼리문 실행결과로부터 검색된 데이터들을 출력해주기 위한 부분.
            // The cursor columns are read in reverse order: index 1 is passed as the latitude
            // argument and index 0 as the longitude argument.
            double lat = cur.getDouble(1);
            double lon = cur.getDouble(0);
            String loc = cur.getString(2);
            
            // center holds the first row's name, so the map recentres on every row with that name,
            // and the last such row decides the final centre. For rows A, B, A it ends on the
            // third row.
            if(center.equals(""))
            	center = cur.getString(2);
            if(center.equals(loc))
            {
            	mapView.getController().setCenter(getPoint(lat,lon));        
            }
            
            OverlayItem overlayitem = new OverlayItem(getPoint(lat, lon), loc, loc);
    		itemizedoverlay.addOverlay(overlayitem);
        }        
        cur.close();
        
        // The stop pins are added before the position overlay, so the position icon is drawn on
        // top of the pins.
        mapOverlays.add(itemizedoverlay);
        
        ChildLocationOverlay mylocation = new ChildLocationOverlay();
        mapOverlays.add(mylocation);
        
        // Both lists are created here, before the thread starts, so the thread and the UI-thread
        // handler share the same instances.
        lineCoodinate = new ArrayList<StationMap.Coordinate>();
        busCoodinate = new ArrayList<StationMap.Coordinate>();
        
        JsonRouteDownload json = new JsonRouteDownload();
        json.start();
        
	}
	private void initMapview() {
    	mapView = (MapView)findViewById(R.id.mapview);
        // Zoom level 15 is only the starting value; the built-in controls let the user change it.
        mapView.setBuiltInZoomControls(true);
        mapView.setSatellite(false);
        mapView.getController().setZoom(15);
    }
	private void initIntent() {
    	Bundle bundle = getIntent().getExtras();
    	// busid is used for the station query; busLine, busDirection and busClass become the query
    	// parameters of both downloads.
    	busid = bundle.getInt("busid");
    	busLine = bundle.getString("busLine");
    	busDirection = bundle.getInt("busDirection");
    	busClass = bundle.getInt("busClass");
    	
    }	
	
	private void initMenu() {
    	Button btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every menu button sets RESULT_OK and finishes this screen after starting its
				// target, so this activity does not stay on the back stack.
				setResult(RESULT_OK);
				finish();
			}
		});
		
		Button menu01 = (Button)findViewById(R.id.menu01);
		menu01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StationMap.this, BookMark.class);
				startActivity(intent);
				overridePendingTransition(R.anim.hold,R.anim.hold);
				setResult(RESULT_OK);
				finish();
			}
		});
		
		Button menu02 = (Button)findViewById(R.id.menu02);
		menu02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StationMap.this, LineSearch.class);
				startActivity(intent);
				overridePendingTransition(R.anim.hold,R.anim.hold);
				setResult(RESULT_OK);
				finish();
			}
		});
		
		Button menu03 = (Button)findViewById(R.id.menu03);
		menu03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StationMap.this, StationSearch.class);
				// REORDER_TO_FRONT brings an existing StationSearch instance forward instead of
				// creating another, and unlike the other buttons no transition override is
				// applied.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				
				
				startActivity(intent);
				setResult(RESULT_OK);
				finish();
			}
		});
		
		Button menu04 = (Button)findViewById(R.id.menu04);
		menu04.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StationMap.this, Information.class);
				startActivity(intent);
				overridePendingTransition(R.anim.hold,R.anim.hold);
				setResult(RESULT_OK);
				finish();
			}
		});
    }
    
    private void initDB(){
		// db 생성
		GumibusApplication gumibus = (GumibusApplication)getApplication();
		db = gumibus.getDB();
		// Uses the database already held by the application if there is one; otherwise asks the
		// application to open it and gives up with a message if that also returns null.
		if(db==null){
			db = gumibus.initializeDB();
			if(db==null){
				Toast.makeText(this, "외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.", Toast.LENGTH_SHORT).show();
				finish();
			}
		}    	
    }
    private void GPSInit() {
    	location = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        // Only enabled providers are considered; with none, no updates are requested and the
        // default coordinates stay in use.
        String bestProvider = location.getBestProvider(criteria,true);
        if (bestProvider != null){
        	// Minimum interval of 2000 ms and distance of 0 m, so updates are limited by time
        	// only.
        	location.requestLocationUpdates(bestProvider, 2000, 0, locationlistener);
        	Location loc = location.getLastKnownLocation(bestProvider);
        	if (loc != null){
            	myLatitude = loc.getLatitude();
            	myLongitude = loc.getLongitude();
            }
        }
        
    }
    
    private GeoPoint getPoint(double lat, double lon)
    {
        // GeoPoint takes integer microdegrees, and the cast truncates: 36.1234567 becomes
        // 36123456.
        return(new GeoPoint((int)(lat*1000000.0),(int)(lon*1000000.0)));
    }
    
    @Override
    protected boolean isRouteDisplayed() 
    {
        return(false);
    }
    
    @Override
	protected boolean isLocationDisplayed() {
		return false;
	}
    
    //내 위치 표시
    class ChildLocationOverlay extends Overlay{
    	private Bitmap	childLocation = null;
    	
        public ChildLocationOverlay(){
        	// The icon is decoded once here and reused on every draw.
        	childLocation = BitmapFactory.decodeResource(getResources(), R.drawable.myposition);
		}
        
        @Override
        public void draw(Canvas canvas, MapView mapview, boolean shadow){
        	super.draw(canvas, mapview, shadow);
        	Point pixel 	 = new Point();				
    		Projection G_projection = mapview.getProjection();

    		// Projects the current position to screen pixels on each draw, so a fix from the
    		// listener shows up on the next redraw.
    		G_projection.toPixels(getPoint(myLatitude, myLongitude) , pixel);
    		
    		// Offsets by half the width and height so the icon is centred on the position.
    		canvas.drawBitmap(childLocation, pixel.x-childLocation.getWidth()/2, pixel.y-childLocation.getHeight()/2, null);
        }
    }
    
    private final LocationListener locationlistener = new LocationListener(){
    	     public void onLocationChanged(Location location) {    	    	    
    	    	  // Runs on the thread that requested updates and only stores the values; the map
    	    	  // picks them up the next time it draws.
    	    	  myLatitude = location.getLatitude();
    	    	  myLongitude = location.getLongitude();
    	    	 
    	     }
    	     public void onProviderDisabled(String provider) { }
    	     public void onProviderEnabled(String provider) { }
    	     public void onStatusChanged(String provider, int status, Bundle extras) { }
    };
    
  //버스 경로   
    class LineDrawOverlay extends Overlay{
    	ArrayList<Coordinate> lineCoodinate;
    	Paint paint;
    	private Bitmap	startLocation = null;
    	private Bitmap 	endLocation = null;
    	public LineDrawOverlay(ArrayList<Coordinate> linecoor)
    	{
    		// Holds the caller's list reference, so points appended to it later are also drawn.
    		lineCoodinate = linecoor;
    		
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Style.STROKE);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(3.0f);
			paint.setColor(Color.BLUE);
			startLocation = BitmapFactory.decodeResource(getResources(), R.drawable.start);
			endLocation = BitmapFactory.decodeResource(getResources(), R.drawable.terminial);
    	}
    	
    	@Override
        public void draw(Canvas canvas, MapView mapview, boolean shadow){
        	super.draw(canvas, mapview, shadow);
        	
        	Path path = new Path();
    		Projection G_projection = mapview.getProjection();
    		
    		// With n points this adds n-1 separate segments, each with its own moveTo, all drawn
    		// together in one drawPath call.
    		for(int i=0; i<lineCoodinate.size()-1; i++)
    		{
    			Point pxStart = G_projection.toPixels(lineCoodinate.get(i).getGeoPoint(), null);
    			Point pxEnd = G_projection.toPixels(lineCoodinate.get(i+1).getGeoPoint(), null);
    			
    			path.moveTo(pxStart.x, pxStart.y);
				path.lineTo(pxEnd.x, pxEnd.y);
    		}
    		canvas.drawPath(path, paint);
    		
    		// The first and last points get start and terminal markers.
    		Point startpoint = G_projection.toPixels(lineCoodinate.get(0).getGeoPoint(), null);
    		Point endpoint = G_projection.toPixels(lineCoodinate.get(lineCoodinate.size()-1).getGeoPoint(), null);
    		
    		// The markers are offset by their full height, so each icon's bottom centre sits on
    		// the point.
    		canvas.drawBitmap(startLocation, startpoint.x-startLocation.getWidth()/2, startpoint.y-startLocation.getHeight(), null);
    		canvas.drawBitmap(endLocation, endpoint.x-endLocation.getWidth()/2, endpoint.y-endLocation.getHeight(), null);
        }
    }
    
 //버스의 위치를 표시    
    class BusDrawOverlay extends Overlay{
    	ArrayList<Coordinate> busCoodinate;
    	Paint paint;
    	private Bitmap	busLocation = null;

    	public BusDrawOverlay(ArrayList<Coordinate> linecoor)
    	{
    		// Shares the list filled by the download thread; the paint is configured but the draw
    		// method uses only the bitmap.
    		busCoodinate = linecoor;
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Style.STROKE);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(3.0f);
			paint.setColor(Color.BLUE);					
			busLocation = BitmapFactory.decodeResource(getResources(), R.drawable.bus);
    	}
    	
    	@Override
        public void draw(Canvas canvas, MapView mapview, boolean shadow){
        	super.draw(canvas, mapview, shadow);
        	
        	Path path = new Path();
    		Projection G_projection = mapview.getProjection();
    		
    		// Draws one bus icon per stored position, bottom-centre anchored; an empty list draws
    		// nothing.
    		for(int i=0; i<busCoodinate.size(); i++)
    		{   			
    			Point buspx = G_projection.toPixels(busCoodinate.get(i).getGeoPoint(), null);
    			canvas.drawBitmap(busLocation, buspx.x-busLocation.getWidth()/2, buspx.y-busLocation.getHeight(), null);
    		}
    		
        }
    }
    
    class Coordinate
    {
    	double latitude;
		double longitude;
		public Coordinate(double _latitude, double _longitude)
		{
			latitude = _latitude;
			longitude = _longitude;
		}
		private GeoPoint getPoint(double lat, double lon)
	    {
	        // Same microdegree conversion as the activity's getPoint; a new GeoPoint is built on
	        // every getGeoPoint call.
	        return(new GeoPoint((int)(lat*1000000.0),(int)(lon*1000000.0)));
	    }
		
		public GeoPoint getGeoPoint()
		{
			return(getPoint(latitude, longitude));
		}
		
    }
    
    /**
     * Performs two independent downloads in sequence; a failure in the first is only logged, and
     * the bus position request still runs.
     */
    class JsonRouteDownload extends Thread
    {
    	
		public JsonRouteDownload() {
	
		}
		@Override
		public void run() {
			// Lines are joined without separators and have every space removed before JSON
			// parsing.
			StringBuilder responseBuilder = new StringBuilder(50000);
			try
			{
				URL url = new URL(String.format("http://bis.gumi.go.kr/GCBIS/web/map03/getBrtLine.do?brtId=%s&brtDirection=%d&brtClass=%d", 
						URLEncoder.encode(busLine, "UTF-8"), busDirection, busClass));
				Log.i(TAG, url.toString());
				BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
				String inputLine;
				
				while ((inputLine = in.readLine()) != null) {
					responseBuilder.append(inputLine.replace(" ", ""));
				}
				in.close();
				
				Log.i(TAG, "json parsing pass");
				
				JSONObject root = new JSONObject(responseBuilder.toString());
	
			    JSONArray features = root.getJSONArray("features");
			    // Takes the second-to-last entry of the features array and reads its geometry
			    // coordinates as the route.
			    JSONObject geo = features.getJSONObject(features.length()-2);
			    JSONObject geometry = geo.getJSONObject("geometry");
							   			  
			    JSONArray coordinate = geometry.getJSONArray("coordinates");
			    for(int i=0; i<coordinate.length(); i++)
			    {
			    	JSONArray coo = coordinate.getJSONArray(i);
			    	// Each coordinate pair is read as [longitude, latitude], so index 1 becomes
			    	// the latitude.
			    	double lat = coo.getDouble(1);
			    	double lon = coo.getDouble(0);
			    	lineCoodinate.add(new StationMap.Coordinate(lat, lon));			    	
			    }
			    
			    // Posted only after every point has been appended, so the handler adds the route
			    // overlay once the list is complete.
			    downloadHandler.sendEmptyMessage(0);
			    
			}catch (JSONException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			
			// The position list is requested with a browser user agent and referrer, and the page
			// is parsed as HTML rather than JSON.
			String s = String.format("http://bis.gumi.go.kr/GCBIS/web/map03/getBrtBusPosList.do?brtId=%s&brtDirection=%d&brtClass=%d", busLine, busDirection, busClass);
			
			try {
				// Picks every link that is a direct child of a table cell carrying a colspan
				// attribute; each link's onclick value holds one bus position.
				Elements stations = Jsoup.connect(s)
						.timeout(30000)
						.userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:2.0) Gecko/20100101 Firefox/4.0")
						.referrer("http://bis.gumi.go.kr/GCBIS/web/map03/main.do")
						.get()
						.select("td[colspan] > a");
				
				for(int i=0; i<stations.size(); i++)
				{
					String onclick = stations.get(i).attr("onclick");
	        		// The first 8 characters of the onclick value are skipped; the remainder is
	        		// expected to start with "longitude,latitude". A shorter or non-numeric value
	        		// throws, and the handlers below then skip the bus overlay as for IOException.
	        		onclick = onclick.substring(8);
	        		
	        		//경도, 위도 순서
	        		String[] coord = onclick.split(",");
	        		
	        		double lat = Double.parseDouble(coord[1]);
	        		double lon = Double.parseDouble(coord[0]);
	        			        		
	        		busCoodinate.add(new Coordinate(lat,lon));
				}
				
				for(Coordinate co : busCoodinate )
				{
					Log.i(TAG, "bus - "+co.latitude + ", "+co.longitude);
				}
				
				// Reached only if every link parsed; a failure part-way leaves earlier positions
				// in the list but never adds the bus overlay.
				downloadHandler.sendEmptyMessage(1);
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IndexOutOfBoundsException | NumberFormatException e) {
				e.printStackTrace();
			}					
		}
    }
    Handler downloadHandler = new Handler()
	{
		
		public void handleMessage(Message msg)
		{
			
			// Runs on the UI thread, where changing the map's overlay list is done.
			switch(msg.what)
			{
			case 0:
				LineDrawOverlay linedraw = new LineDrawOverlay(lineCoodinate);
	    		// Inserting at index 0 puts the route first in the overlay list, so it is drawn
	    		// beneath the pins and the position icon.
	    		mapView.getOverlays().add(0, linedraw);	    			    		
	    		break;
			case 1:
				Toast.makeText(StationMap.this, "Download complete", Toast.LENGTH_SHORT).show();
				BusDrawOverlay busdraw = new BusDrawOverlay(busCoodinate);
	    		// Appended last, so bus icons are drawn above all other overlays.
	    		mapView.getOverlays().add(busdraw);	 
				break;
			}
		}
    };
}
