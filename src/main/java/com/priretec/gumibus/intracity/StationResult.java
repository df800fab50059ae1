/*
 * Shows the buses that stop at one city bus stop, with a map of the stop and live arrival times
 * from the city BIS web page. onCreate reads the stop id and name from the intent, opens both
 * databases, and builds a list from bis_info rows for that stop. It then starts the httprequest
 * thread, which fetches the arrival table and matches each row to bis_info. The thread ends every
 * normal path by sending message 0 to downloadHandler, which merges the live rows with the
 * database rows on the UI thread and swaps the adapter. A map header shows the stop pin and the
 * user's position, which a location listener keeps updating.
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
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.Main;
import com.priretec.gumibus.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * List rows are clickable through onItemClick; the map header built in initMapView is the first
 * row of resultlist.
 */
public class StationResult extends MapActivity implements AdapterView.OnItemClickListener{
	private static final String TAG = "StationResult";
	private SQLiteDatabase db;					//bis_statioin정보(구미시정거장정보)
	private SQLiteDatabase bookmarkdb;
	private ListView resultlist;
	private ProgressBar pb;
	/**
	 * Raw stop id from the intent; station table lookups, the title and the LineAd extra use
	 * sid+10000, while bus_station and the BIS request use it as is.
	 */
	private int sid;
	private String stationName;
	private double myLatitude;							//북쪽위도, 사용자 위도
	private double myLongitude;							//서쪽경도, 사용자 경도
	private ZoomControls mZoom;	
	private ImageView iv_toolba;
	private MapView mapView;
	private TextView tvmsg;
	private final int STATION = 1;	//버스노선도 표시
	private boolean downComplete = false;			//정류장 다운로드 완료 검사
	private LocationManager location;
	private ImageView iv_banner;
	/**
	 * Index of the next banner image, cycling from 1 to Main.adcount.
	 */
	private int banner_i = 1;
	/**
	 * Gates the banner loop; onPause clears it so the next tick does not reschedule.
	 */
	private boolean activityState = true;


	/**
	 * Station coordinates from the station table; the map centre, the stop pin and the BIS request
	 * all use these.
	 */
	double mlatitude;
	double mlongitude;

	/**
	 * Current download thread; a reload replaces it, and onDestroy interrupts it if it is still
	 * alive.
	 */
	httprequest request;
	/**
	 * Merged list shown after a download: one live row per bus and direction, then the database
	 * rows that had no live match.
	 */
	private ArrayList<StationResultData> bisTime;
	/**
	 * Rows read from the database only, shown until the first download finishes and used as the
	 * fallback set when merging.
	 */
	private ArrayList<StationResultData> stationresult;
	private ArrayList<StationResultData> biscommingTime;  //BIS로 구한 도착시간 정보
	private StationResultAdapter adapter;
	/**
	 * Banner rotation: each message shows one banner and posts the next one 5000 ms later, so the
	 * chain runs until activityState is false.
	 */
	Handler mHandler = new Handler(){	
		public void handleMessage(Message msg){		
			if(activityState){
			    if(Main.dbandad)
			    {
			    	// Banner files are read from the app's private files directory as banner1.png,
			    	// banner2.png and so on.
			    	String dataDirectory = Environment.getDataDirectory().getAbsolutePath();
					String path = dataDirectory + "/data/com.priretec.gumibus/files/banner" + banner_i+ ".png";
					Bitmap bitmap = BitmapFactory.decodeFile(path);  
					Log.i("Express_BookMark", path);
					iv_banner.setImageBitmap(bitmap);	
					iv_banner.setTag(banner_i);
					GumibusApplication.setCount(banner_i, 1);
					// With Main.adcount = 3 the index runs 1, 2, 3, 1, ...
					banner_i++;
					if(banner_i > Main.adcount)
						banner_i = 1;
					mHandler.sendEmptyMessageDelayed(0,5000);		
			    }
			 else
			 {
				 iv_banner.setImageResource(R.drawable.defaultbanner);	
					iv_banner.setTag(banner_i);
					banner_i++;
					if(banner_i > Main.adcount)
						banner_i = 1;
					mHandler.sendEmptyMessageDelayed(0,5000);
			 }
			}
		}
	};
	
	/**
	 * Runs on the UI thread after the download thread finishes; it reads biscommingTime, which
	 * that thread filled.
	 */
	Handler downloadHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:				//도착정보 및 노선도
				boolean hastime;
				if(biscommingTime.size() == 0)
					hastime = false;
				else
					hastime = true;
				
				// Keys of the form busNumber_direction already handled, so each bus and direction
				// pair yields one row.
				ArrayList<String> searchNum = new ArrayList<String>();

				for(int i=0;i<biscommingTime.size();i++){
					StationResultData item;
	    			String number1 = biscommingTime.get(i).busNumber;
	    			String direction1 = biscommingTime.get(i).direction;
	    			String searchBus = number1 + "_" + direction1;
	    			if(!searchNum.contains(searchBus)){
	    				ArrayList<StationResultData> temp = new ArrayList<StationResultData>();
	    				for(StationResultData item1 : biscommingTime){
		    				String number2 = item1.busNumber;
			    			String direction2 = item1.direction;
			    			String searchBus2 = number2 + "_" + direction2;
			    			if(searchBus2.equals(searchBus))
			    				temp.add(item1);
	    				}
	    				
	    				// With several live entries for the same pair, the code keeps the one with
	    				// the lowest leading number in arrivalTime.
	    				if(temp.size() >= 2){
	    					item = temp.get(0);
		    				String timeFirst = item.arrivalTime;  //첫번째 도착정보
		    				int firstTime = 0;
		    				
		    				// The last two characters of the arrival text are dropped before
		    				// parsing, e.g. "12ab" (length 4) gives 12. Any other length leaves
		    				// the value at 0.
		    				if(timeFirst.length() == 5)
		    					firstTime = Integer.parseInt(timeFirst.substring(0,3));
		    				else if(timeFirst.length() == 4)
		    					firstTime = Integer.parseInt(timeFirst.substring(0,2));
		    				else if(timeFirst.length() == 3)
		    					firstTime = Integer.parseInt(timeFirst.substring(0,1));
		    				
		    				// Each entry is compared against the first entry's value, which is
		    				// never updated, so when several entries are lower, the last of them
		    				// is chosen.
		    				for(StationResultData item1 : temp){
		    					String timeSecond = item1.arrivalTime;  //두번째 도착정보
		    					int secondTime = 0;
		    					if(timeSecond.length() == 5)
		    						secondTime = Integer.parseInt(timeSecond.substring(0,3));
		    					else if(timeSecond.length() == 4)
				    				secondTime = Integer.parseInt(timeSecond.substring(0,2));
		    					else if(timeSecond.length() == 3)
				    				secondTime = Integer.parseInt(timeSecond.substring(0,1));
		    					if(secondTime < firstTime)
		    						item = item1;
		    				}
	    					bisTime.add(item);
	    				}else{
	    					bisTime.add(temp.get(0));
	    				}
	    				searchNum.add(searchBus);
	    			}
	    		}
	    		
	    		// Database rows whose bus number, info and direction match no live row are
	    		// appended, so buses without live data still appear after the timed ones.
	    		ArrayList<StationResultData> tempArray = new ArrayList<StationResultData>(10);
	    		for(StationResultData allbus : stationresult)
		    		 if(!(iscontain(allbus)))
		    			 tempArray.add(allbus);
	    		bisTime.addAll(tempArray);
				// A new adapter is bound to bisTime because the previous adapter held
				// stationresult.
				adapter = new StationResultAdapter(StationResult.this, bisTime);
				resultlist.setAdapter(adapter);
				pb.setVisibility(View.INVISIBLE);
				// hastime is false when the page gave no matched rows, including when every fetch
				// attempt failed.
				if(hastime){
					tvmsg.setText("다운로드 완료하였습니다.");
					tvmsg.setEllipsize(TextUtils.TruncateAt.END);
				}else{
					tvmsg.setText("BIS 구축 중이므로 시간정보가 없을 경우 해당 버스를 선택하면 노선정보를 보실 수 있습니다.");
					tvmsg.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					tvmsg.setSingleLine(true);
					tvmsg.setSelected(true);
				}
				
				// Lets the first drag gesture after the download hide the status text (see
				// dispatchTouchEvent) and blocks reloads until then.
				downComplete = true;
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_intracity_stationresult);
		// Order matters: the id is needed by every later step, and the databases must be open
		// before any query.
		initIntent();
		initDB();
		// initDB calls finish() when a database cannot be opened; this stops the rest of setup
		// from querying a null database.
		if(isFinishing())
			return;
		initBookmarkCheck(this.sid);
		initMenu();
		// initWidget must run before initMapView, which adds the header to resultlist, and before
		// initListView, which sets its adapter.
		initWidget();
		initStationGeoGode(this.sid);
		initMapView(this.mlatitude, this.mlongitude);
		initListView();
		// Started after initListView because the thread writes into biscommingTime and queries db.
		request = new httprequest(sid, mlatitude, mlongitude, stationName);
		request.start();
		initAdvertisementBanner();
	}
	
	private void initIntent(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			this.sid = bundle.getInt("sid");
			this.stationName = bundle.getString("stationName");
		}
	}
	
	private void initStationGeoGode(int sid){
		// The station table keys stops by sid+10000; with no matching row the coordinates stay 0.
		String query = String.format("select s_latitude, s_longitude from station where s_id = %d",sid+10000);
		Cursor cur = db.rawQuery(query, null);
		
		// Column 0 is stored as longitude and column 1 as latitude; the user position starts at
		// the stop until a location fix arrives.
		if(cur.moveToNext()){
			this.myLongitude = this.mlongitude = cur.getDouble(0); //경도
			this.myLatitude = this.mlatitude = cur.getDouble(1);//위도			
		}
		cur.close();
	}

	
	private void initMapView(double lat, double lon){
		GPSInit();
		// The map and stop title are inflated as a list header, so they scroll with the bus rows.
		RelativeLayout relative = (RelativeLayout)View.inflate(this, R.layout.header_stationresult, null);
		TextView sinfo = (TextView)relative.findViewById(R.id.stationinfo);
		sinfo.setText(String.format("%s(%d)", stationName,sid+10000));
		mapView = (MapView)relative.findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(false);
		mapView.setSatellite(false);
		GeoPoint p = getPoint(lat,lon);
		MapController mc = mapView.getController();
		mc.animateTo(p);
		mc.setZoom(16);
		StationLocationOverlay station = new StationLocationOverlay(lat,lon);
		mapView.getOverlays().add(station);
		ChildLocationOverlay mylocation = new ChildLocationOverlay();
		mapView.getOverlays().add(mylocation); 
		
		// Added before initListView calls setAdapter on the list.
		resultlist.addHeaderView(relative);
	}
	

    private GeoPoint getPoint(double lat, double lon)
    {
    	// Degrees are turned into the integer microdegrees GeoPoint takes, truncating toward zero,
    	// e.g. 36.1234567 becomes 36123456.
    	return(new GeoPoint((int)(lat*1000000.0), (int)(lon*1000000.0)));
    }
	
	private void initAdvertisementBanner(){
	}
	
	protected void onPause(){
		// Stops the banner chain at its next tick; onActivityResult with request code 0 restarts
		// it.
		activityState = false;
		super.onPause();
	}
	
	private void initWidget(){
		this.resultlist = (ListView)findViewById(R.id.resultlist);
		this.pb = (ProgressBar)findViewById(R.id.progressBar);
		this.tvmsg = (TextView)findViewById(R.id.tvmsg);
		this.tvmsg.setText("BIS정보를 다운로드 중입니다. 구미역 등 주요정류장은  오래 걸릴 수 있습니다.");
		this.tvmsg.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		this.tvmsg.setSingleLine(true);
		this.tvmsg.setSelected(true);  //마퀴
		this.iv_toolba = (ImageView)findViewById(R.id.toolbartransparent);
		Button bt_reload = (Button)findViewById(R.id.bt_reload);
		bt_reload.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A reload is ignored while downComplete is true or a download is still running
				// (progress bar shown). The live lists are emptied before a new thread starts, so
				// results from two runs never mix.
				if(!downComplete && pb.getVisibility() != View.VISIBLE){
					tvmsg.setText("BIS정보를 다운로드 중입니다. 구미역 등 주요정류장은  오래 걸릴 수 있습니다.");
					tvmsg.setVisibility(View.VISIBLE);
					iv_toolba.setVisibility(View.VISIBLE);
					pb.setVisibility(View.VISIBLE);
					// stationresult is not cleared, so the fallback set from the database is
					// reused by the next merge.
					biscommingTime.clear();
					bisTime.clear();
					adapter.notifyDataSetChanged();
					request = new httprequest(sid, mlatitude, mlongitude, stationName);
					request.start();
				}
				
			}
			
		});
	}
	
	private void initListView(){
		bisTime = new ArrayList<StationResultData>();
		biscommingTime = new ArrayList<StationResultData>();
		stationresult = new ArrayList<StationResultData>();
		// Buses that stop at this stop, one row per bus and direction, ordered by bus id; column 4
		// is the dispatch interval.
		String query = String.format("select _id,bi_busid, bi_info,bi_direction,bi_interval from bis_info where _id IN (select b_id from bus_station where s_id = %d) " +
				"group by bi_direction, bi_busid order by bi_busid asc",sid);
		Log.i(TAG, query);
		Cursor cur = db.rawQuery(query, null);
		while(cur.moveToNext()){
			// An interval of "0분" marks a bus with no schedule data, so the row shows a no-time
			// message instead of an interval.
			if(cur.getString(4).equals("0분")){
				stationresult.add(new StationResultData(cur.getString(0),cur.getString(1),cur.getString(2),"시간정보가 없음",cur.getString(3)));
			}else{
				stationresult.add(new StationResultData(cur.getString(0),cur.getString(1),cur.getString(2),"배차간격:" + cur.getString(4),cur.getString(3)));
			}
		}
		cur.close();
		// This first adapter shows database rows only, until downloadHandler replaces it.
		adapter = new StationResultAdapter(this, stationresult);
		resultlist.setAdapter(adapter);
		resultlist.setOnItemClickListener(this);
	}
	
	private void initDB(){
		GumibusApplication gumibus = (GumibusApplication) getApplication();
        bookmarkdb = gumibus.getBookmark();
        // Each database comes from the application object, and initialization is tried once when
        // it is not open yet.
        if(bookmarkdb == null){
        	bookmarkdb = gumibus.initializeBookmark();
        	if(bookmarkdb == null){
        		Toast.makeText(StationResult.this, "외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.", Toast.LENGTH_SHORT).show();
        		finish();
        	}
        }
        
        // This runs even after a failed bookmark database; onCreate returns on isFinishing()
        // afterwards.
        db = gumibus.getDB();
        if(db == null){
        	db = gumibus.initializeDB();
        	if(db == null){
        		Toast.makeText(StationResult.this, "외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.", Toast.LENGTH_SHORT).show();
        		finish();
        	}
        }
	}
	
	private void initBookmarkCheck(final int pk){
		Button back = (Button)findViewById(R.id.btnback);
	       back.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					StationResult.this.finish();
					StationResult.this.overridePendingTransition(R.anim.hold, R.anim.hold);				
				}});
		final Button bookmark = (Button)findViewById(R.id.btnbookmark);
		// Station bookmarks are rows with bm_type = 1 and bm_id equal to the raw sid; the button
		// image reflects whether such a row exists.
		String strbookmark = String.format("select * from bookmark where bm_type = 1 and bm_id = %d", pk);
		Cursor cur = bookmarkdb.rawQuery(strbookmark, null);
		
		if(cur.moveToNext())
			bookmark.setBackgroundResource(R.drawable.bookmarkon);
		else
			bookmark.setBackgroundResource(R.drawable.bookmarkoff);
		cur.close();
		// The id is kept on the button so the click handler reads it back from the view.
		bookmark.setTag(new Integer(pk));
		bookmark.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Integer pk = (Integer)v.getTag();
				String strbookmark = String.format("select * from bookmark where bm_id = %d and bm_type = 1",pk);
				Cursor cur = bookmarkdb.rawQuery(strbookmark, null);
				// Toggles the bookmark: an existing row is deleted, otherwise a row (NULL, id, 1)
				// is inserted, and the transaction commits only after setTransactionSuccessful.
				bookmarkdb.beginTransaction();
				try{
					if(cur.moveToNext()){
						String delbookmark = String.format("delete from bookmark where bm_id = %d and bm_type = 1", pk);				
						bookmarkdb.execSQL(delbookmark);
						bookmarkdb.setTransactionSuccessful();	
						bookmark.setBackgroundResource(R.drawable.bookmarkoff);
						Toast.makeText(StationResult.this, "즐겨찾기에서 제거 되었습니다.", Toast.LENGTH_SHORT).show();
					}else{
						String insertbookmark = String.format("insert into bookmark values (NULL, %d, 1)", pk);
						bookmarkdb.execSQL(insertbookmark);
						bookmarkdb.setTransactionSuccessful();	
						bookmark.setBackgroundResource(R.drawable.bookmarkon);
						Toast.makeText(StationResult.this, "즐겨찾기에 추가 되었습니다.", Toast.LENGTH_SHORT).show();
					}
					
					cur.close();
				}			
				finally {
					bookmarkdb.endTransaction();
				}
			}
		});
	}
	
	
	private void initMenu(){
		Button menu01 = (Button)findViewById(R.id.menu01);
		menu01.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each menu button opens another screen and finishes this one with RESULT_OK.
				Intent intent = new Intent(StationResult.this, BookMark.class);
				startActivity(intent);
				StationResult.this.overridePendingTransition(R.anim.hold, R.anim.hold);
				StationResult.this.setResult(RESULT_OK);
				StationResult.this.finish();
			}
		});
		
		Button menu02 = (Button)findViewById(R.id.menu02);
		menu02.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StationResult.this, LineSearch.class);
				startActivity(intent);
				StationResult.this.overridePendingTransition(R.anim.hold, R.anim.hold);
				StationResult.this.setResult(RESULT_OK);
				StationResult.this.finish();
			}
		});
		
		Button menu04 = (Button)findViewById(R.id.menu04);
		menu04.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StationResult.this, Information.class);
				startActivity(intent);
				StationResult.this.overridePendingTransition(R.anim.hold, R.anim.hold);
				StationResult.this.setResult(RESULT_OK);
				StationResult.this.finish();
			}
		});
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		
	       // Only the first drag after a finished download hides the status text and toolbar
	       // overlay; downComplete is then reset.
	       if(ev.getAction() == MotionEvent.ACTION_MOVE && downComplete){
	    	   this.tvmsg.setVisibility(View.INVISIBLE);
	    	   this.iv_toolba.setVisibility(View.INVISIBLE);
	    	   downComplete = false;	    	   
	       }
	       
		Log.i("dis",ev.toString() );
	       return super.dispatchTouchEvent(ev);
	}  
	
	public boolean iscontain(StationResultData allbus){
		// Linear scan of bisTime; a match needs equal bus number, info and direction.
		for(StationResultData timebus : bisTime){
			if(allbus.busNumber.equals(timebus.busNumber)&& allbus.businfo.equals(timebus.businfo) && allbus.direction.equals(timebus.direction))
				return true;
		}		
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter tags each row view with its data; a click on any view without that tag, such
		// as the map header, does nothing.
		StationResultData selectbusdata = (StationResultData)view.getTag();
	    if(selectbusdata != null){
	    	Intent intent=new Intent(this,LineAd.class);
	    	// Finds a bis_info id for the chosen bus with bi_class = 0; the "pk" extra is only
	    	// added when such a row exists.
	    	String query = "select _id from bis_info where _id IN (select _id from bis_info where bi_busid = ?) and bi_class = 0 group by bi_busid";
			Log.i("query",query);
			Cursor cur = db.rawQuery(query, new String[]{selectbusdata.busNumber});
			if(cur.moveToNext()){
				int pk = cur.getInt(0);
				intent.putExtra("pk", pk);
				Log.i("pk",pk+"");
			}
				
			// LineAd gets the stop id in the +10000 form and the request code STATION, so a
			// RESULT_OK from it finishes this screen too.
			int stationID = sid +10000;
			intent.putExtra("id", selectbusdata.id);
	    	intent.putExtra("busLine", selectbusdata.busNumber);
	    	intent.putExtra("sid", stationID);
	    	intent.putExtra("where", 1);
	    	Log.i("busLine", selectbusdata.busNumber);
	    	startActivityForResult(intent,STATION);
	    	overridePendingTransition(R.anim.hold, R.anim.hold);
	    }
	}
	
	/**
	 * Background download: fetches the arrival table for one stop, fills biscommingTime, then
	 * always signals downloadHandler unless UTF-8 encoding fails.
	 */
	class httprequest extends Thread{
		private int sid;
		private String stationName;
		private double latitude;
		private double longitude;

		httprequest(int _sid, double _latitude, double _longitude,String _stationName){
			this.sid = _sid;
			this.stationName = _stationName;
			this.latitude = _latitude;
			this.longitude = _longitude;
		}
		
		public void run(){
			try {
				// stopX gets the longitude and stopY the latitude; stopId is the raw sid, and the
				// name is sent as "name(sid+10000)", URL-encoded as UTF-8.
				String url = String.format("http://bis.gumi.go.kr/GCBIS/web/map04/srchBusArr.do?stopX=%f&stopY=%f&stopId=%d&stopKname=%s",longitude,latitude,sid,URLEncoder.encode(String.format("%s(%d)",stationName,sid+10000), "UTF-8"));
				Document doc = null;
				int count = 0;
				// 최대 5번까지 재시도
				do{
					// Each attempt may wait up to 30 seconds, so the loop can take about 150
					// seconds before giving up with doc still null.
					count++;
					try {
						doc = Jsoup.connect(url)
						.timeout(30000)
						.userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:2.0) Gecko/20100101 Firefox/4.0")
						.referrer("http://bis.gumi.go.kr/GCBIS/web/map04/main.do")
						.get();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}while(doc == null && count != 5);		
				
				Log.i("url", url);

				// Even with no page, the handler is signalled so the progress bar stops and
				// database rows are shown.
				if(doc == null){
					downloadHandler.sendEmptyMessage(0);
				}else{
					// Table cells come in groups of three: bus number, route info and arrival
					// text.
					Elements stations = doc.select("td");
					if(stations.size() > 1){
						for (int i = 0; i < stations.size(); i += 3)  //세개씩 증가 버스번호, 버스종착정보, 도착시간
						{
							// Checks the activity's current request field, which onDestroy
							// interrupts; the merge still runs with whatever was collected.
							if(request.isInterrupted()){
								downloadHandler.sendEmptyMessage(0);
								return;
							}
							
							String busid = stations.get(i).text();
							String businfo = stations.get(i+1).text();
							String commingtime = stations.get(i+2).text();
							
							// Live rows are matched to bis_info by bus id and route info to get
							// their id and direction; rows without a match are dropped.
							String query = "select _id,bi_direction from bis_info where bi_busid=? and bi_info=?";
							Cursor cur = db.rawQuery(query, new String[]{busid, businfo});
							if(cur.moveToNext()){
								biscommingTime.add(new StationResultData(cur.getString(0),busid,businfo,commingtime,cur.getString(1))); //bis로 구한 비교대상 리스트받기
							}
							cur.close();
					    } 
						downloadHandler.sendEmptyMessage(0);
					}else{
						downloadHandler.sendEmptyMessage(0);
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Interrupting lets the parse loop stop early; location updates are removed so the
		// listener no longer holds this activity.
		if(request != null && request.isAlive())
			request.interrupt();
		if(location != null)
			location.removeUpdates(locationlistener);
		super.onDestroy();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		switch(requestCode){
		// A RESULT_OK from the bus line screen is passed on, closing this screen as well.
		case STATION:
			if(resultCode == RESULT_OK){
				this.setResult(RESULT_OK);
				this.finish();
			}
			break;
		// Request code 0 restarts the banner loop with a 5000 ms delay.
		case 0:
			if(resultCode == RESULT_OK){
				activityState = true;
				mHandler.sendEmptyMessageDelayed(0,5000);
			}
			break;
		}
	}
	
	/**
	 * Binds a list of StationResultData to rows; the row view's tag carries the item for
	 * onItemClick.
	 */
	private class StationResultAdapter extends BaseAdapter{
		LayoutInflater inflater;
		ArrayList<StationResultData> arSrc;
		
		public StationResultAdapter(Context context, ArrayList<StationResultData> arItem) {
			inflater = LayoutInflater.from(context);
			this.arSrc = arItem;
		}
		
		@Override
		public int getCount(){
			return arSrc.size();
		}

		@Override
		public Object getItem(int position) {
			return arSrc.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Locks the list while reading one item, so other code that locks the same list cannot
			// run at the same time.
			synchronized (arSrc) {
				StationResultData station = arSrc.get(position);
				if(convertView == null){
					convertView = inflater.inflate(R.layout.row_stationresult,null);
				}
				convertView.setTag(station);
				TextView busNumber = (TextView)convertView.findViewById(R.id.busnumber);
				busNumber.setText(station.busNumber);
				TextView terminal = (TextView)convertView.findViewById(R.id.terminal);
				// 긴 종착정보는 마지막 구간을 다음 줄로 내림
				if(station.businfo.length() >= 22){
					// Every part except the last keeps its underscore, e.g. "A_B_C" becomes "A_B_"
					// then a line break then "C"; with no underscore the whole text moves to the
					// second line.
					String[] parts = station.businfo.split("_");
					int size = parts.length;
					String text = "";
					for(int i=0;i<size-1;i++)
						text += (parts[i] + "_");
					text += "\r\n" + parts[size-1];
					terminal.setText(text);
					
				}
				else
					terminal.setText(station.businfo);
				
				TextView arrivalTime = (TextView)convertView.findViewById(R.id.arrivaltime);				
				arrivalTime.setText(station.arrivalTime);
				
				return convertView;
			}
		}
	}
	
	
	/**
	 * One list row; arrivalTime holds either the live arrival text or the interval or no-time
	 * message from the database.
	 */
	class StationResultData{
		String id;
		String busNumber;
		String businfo;
		String arrivalTime;
		String direction;
		
		public StationResultData(String _id, String _busNumber, String _businfo, String _arraivalTime, String _direction){
			this.id = _id;
			this.busNumber = _busNumber;
			this.businfo = _businfo;
			this.arrivalTime = _arraivalTime;
			this.direction = _direction;
		}
	}
	
	/**
	 * MapActivity requires this; the map shows no route.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
	/**
	 * Keeps the user position current; ChildLocationOverlay reads it on each draw.
	 */
	private final LocationListener locationlistener = new LocationListener(){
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
	
    /**
     * Picks the best enabled provider for coarse accuracy; with none, no updates are requested and
     * the marker stays on the stop.
     */
    private void GPSInit(){
    	location = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
    	Criteria criteria = new Criteria();
    	criteria.setAccuracy(Criteria.ACCURACY_COARSE);
    	criteria.setPowerRequirement(Criteria.POWER_HIGH);
    	criteria.setAltitudeRequired(false);
    	criteria.setBearingRequired(false);
    	
    	String bestProvider = location.getBestProvider(criteria,true);
    	if(bestProvider != null){
    		// Updates at most every 2000 ms with no minimum distance; the last known fix, if any,
    		// is used at once.
    		location.requestLocationUpdates(bestProvider, 2000, 0, locationlistener);
    		Location loc = location.getLastKnownLocation(bestProvider);
    		if(loc != null){
    			myLatitude = loc.getLatitude();
    			myLongitude = loc.getLongitude();
    		}
    	}
    }
	
	/**
	 * Draws the user-position bitmap with its top-left corner at the projected point.
	 */
	class ChildLocationOverlay extends Overlay
    {
    	private Bitmap childLocation = null;
    	
    	public ChildLocationOverlay()
    	{
    		childLocation = BitmapFactory.decodeResource(getResources(), R.drawable.myposition);
    	}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow)
		{
			super.draw(canvas, mapView, shadow);
			Point point = new Point();
			Projection projection = mapView.getProjection();
			projection.toPixels(getPoint(myLatitude,myLongitude), point);
			canvas.drawBitmap(childLocation, point.x,point.y, null);
		}
    }
	
	/**
	 * Draws the stop pin at fixed coordinates and the stop name in blue at text size 20 beside it.
	 */
	class StationLocationOverlay extends Overlay{
		private Bitmap stationLocation = null;
		private double mLat, mLon;
		private Paint paint;
		public StationLocationOverlay(double _lat,double _lon){

			stationLocation = BitmapFactory.decodeResource(getResources(), R.drawable.pin);
			mLat = _lat;
			mLon = _lon;
			paint = new Paint();
			paint.setColor(Color.BLUE);
			paint.setTextSize(20);
	}
		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow)
		{
			super.draw(canvas, mapView, shadow);
			Point point = new Point();
			Projection projection = mapView.getProjection();
			projection.toPixels(getPoint(mLat,mLon), point);
			canvas.drawBitmap(stationLocation, point.x,point.y, null);
			// The text is placed 10 px left of and above the pin's top-left corner.
			canvas.drawText(stationName,point.x-10,point.y-10,paint);
		}
		private GeoPoint getPoint(double lat, double lon)
	    {
	    	return(new GeoPoint((int)(lat*1000000.0), (int)(lon*1000000.0)));
	    } 
	}
}
