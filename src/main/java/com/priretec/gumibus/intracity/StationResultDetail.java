/*
 * Shows, for one bus line and one station, the buses now heading toward that station. onCreate
 * reads the line's details from the local database, which also supplies the direction and class
 * used in the request. It then starts a background thread that downloads the line's page with
 * Jsoup, splits its links into stops and running buses, and works out each bus's current stop and
 * how many entries remain to this station. The thread posts message 0 to downloadHandler, which
 * builds one list section per bus on the UI thread and updates the status text.
 */
package com.priretec.gumibus.intracity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.R;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class StationResultDetail extends ListActivity {
	
	private static final String TAG = "StatinResultDetail";
	
	// 정류장 버스 정보
	String busLine;
	String busInfo;
	String stationName;
	int sid;
	
	// 크롤링한 노선의 정류장 및 운행 중인 버스 리스트
	ArrayList<LineData> bisline;
	
	// 크롤링 중 발견된 운행 중인 버스 리스트
	ArrayList<LineData> RecevieBusData;
	
	// UI 
	TextView tvmsg;
	ProgressBar pb;
	
	// 이 정류장으로 오고 있는 버스 리스트
	ArrayList<SRD_BusData> busData;
	// Section 이 있는 우리만의 커스텀 아답터
	SectionedAdapter Adapter;
	
	/** 내 DB를 위한 변수 */
	private SQLiteDatabase db;
	
	/**
	 * Set by initWidget from bis_info and left at 0 when no row matches; passed both to the
	 * download thread and to the map screen.
	 */
	int busDirection;
	int busClass;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_stationresultdetail);
		// initIntent must run first, because initWidget, the map button and the download thread
		// all read busLine, busInfo, stationName and sid.
		initIntent();
		initDB();
		if (isFinishing())
			return;
		initMenu();
		// initWidget must finish before the request is built below, since it is what fills
		// busDirection and busClass.
		initWidget();
		
		// The lists are created before the thread starts, so run never sees them as null.
		bisline = new ArrayList<LineData>();
		RecevieBusData = new ArrayList<LineData>();
		busData = new ArrayList<SRD_BusData>();
		
		httprequest request = new httprequest(busLine, busDirection, busClass);
		request.start();
	}
	
	// Intent로 데이터 받기
	private void initIntent() {
		Bundle bundle = getIntent().getExtras();
		busLine = bundle.getString("busnumber");
		busInfo = bundle.getString("businfo");
		stationName = bundle.getString("stationName");
		sid = bundle.getInt("stationId");
	}
	
	private void initWidget() {
		
		// 그 정보 꺼내기 
		String departure = "";
		String arrival = "";
		String interval = "";
		
		// 버스 노선 정보 꺼내기
		String query = "select bi_departure, bi_arrival, bi_interval, bi_direction, bi_class " +
					   "from bis_info " +
					   "where bi_busid = ? and bi_info = ?";
		
		// Only the first matching row is used; with no row the labels stay empty and busDirection
		// and busClass keep 0.
		Cursor cur = db.rawQuery(query, new String[] { String.valueOf(busLine), String.valueOf(busInfo) });
		if(cur.moveToNext()) {
			departure = cur.getString(0);
			arrival = cur.getString(1);
			interval = cur.getString(2);
			busDirection = cur.getInt(3);
			busClass = cur.getInt(4);
		}
		cur.close();
		
		TextView tvbusline = (TextView)findViewById(R.id.busline);
		tvbusline.setText(busLine + "번 버스");
		
		TextView tvstationinfo = (TextView)findViewById(R.id.stationinfo);
		// The station label is the name plus sid offset by 10000, e.g. a sid of 52 shows as
		// name(10052).
		tvstationinfo.setText(String.format("%s(%d)", stationName, (sid + 10000)));
		
		TextView tvstart = (TextView)findViewById(R.id.start);
		tvstart.setText(departure);
		
		TextView tvend = (TextView)findViewById(R.id.end);
		tvend.setText(arrival);
		
		TextView tvinterval = (TextView)findViewById(R.id.interval);
		tvinterval.setText(interval);
		
		// 뒤로가기 버튼
		Button back = (Button)findViewById(R.id.btnback);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// 지도보기 버튼
		Button map = (Button)findViewById(R.id.btnmap);
		map.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				/* 여기서는 버스이름을 보내주고... 버스경로 pk 값도 같이 보낸다.  */
				Intent intent = new Intent(StationResultDetail.this, StationMap.class);
				// The row id is looked up at click time, and 0 is sent when no bis_info row
				// matches.
				intent.putExtra("busid", getpk());
				intent.putExtra("busLine", busLine);
				intent.putExtra("busDirection", busDirection);
				intent.putExtra("busClass", busClass);
				startActivity(intent);
			}
		});
		
		// UI
		tvmsg = (TextView)findViewById(R.id.tvmsg);
		pb = (ProgressBar)findViewById(R.id.progressBar);
		tvmsg.setText("BIS 정보를 다운로드 중입니다.");
	}

	
	/**
	 * Returns the _id of the first bis_info row matching busLine and busInfo, or 0 when there is
	 * none.
	 */
	private int getpk() {
		int pk = 0;
		String getpk = "select _id from bis_info where bi_busid = ? and bi_info = ?";
		Cursor cur = db.rawQuery(getpk, new String[] { String.valueOf(busLine), String.valueOf(busInfo) });
		if (cur.moveToNext()) {
			pk = cur.getInt(0);
		}
		cur.close();
		return pk;
	}
	
	/** 내 DB 불러오기 */
	private void initDB() {
		GumibusApplication gumibus = (GumibusApplication) getApplication();
		db = gumibus.getDB();
		// If the database cannot be opened even after initialization, the activity finishes and
		// onCreate stops before initWidget, which uses db.
		if (db == null) {
			db = gumibus.initializeDB();
			if (db == null) {
				Toast.makeText(StationResultDetail.this,
						"외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	// 리스트 하단에 메뉴
	private void initMenu() {
		// 즐겨찾기로 움직이는 버튼
		Button menu01 = (Button) findViewById(R.id.menu01);
		// Each menu button opens its screen, sets RESULT_OK for the caller and finishes this
		// activity, so it is removed from the back stack.
		menu01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(StationResultDetail.this, BookMark.class);
				startActivity(intent);
				overridePendingTransition(R.anim.hold, R.anim.hold); // 고정
				setResult(RESULT_OK);
				finish();
			}
		});
		
		// 버스노선로 움직이는 버튼
		Button menu02 = (Button) findViewById(R.id.menu02);
		menu02.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(StationResultDetail.this, LineSearch.class);
				startActivity(intent);
				overridePendingTransition(R.anim.hold, R.anim.hold); // 고정
				setResult(RESULT_OK);
				finish();
			}
		});
		 
		// 루트검색로 움직이는 버튼
		Button menu04 = (Button) findViewById(R.id.menu04);
		menu04.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(StationResultDetail.this, RouteSearch.class);
				startActivity(intent);
				overridePendingTransition(R.anim.hold, R.anim.hold); // 고정
				setResult(RESULT_OK);
				finish();
			}
		});
	}
	
	// 해당 정류장으로 오는 버스: 현재 정류장, 버스이름, 남은 정류장 수
	class SRD_BusData {
		String currentStation;
		String busNamba;
		/**
		 * Number of list entries from the bus to this station, as returned by
		 * getTheRetainBusStationIndex; always 0 or more, because buses returning -1 are never
		 * stored.
		 */
		int retainindex;

		public SRD_BusData(String _current, String _namba, int _retainindex) {
			currentStation = _current;
			busNamba = _namba;
			retainindex = _retainindex;
		}
	}
	
	// 어떤정류장에서 가져오는 버스베이스 아답터
	private class StationResultDetailAdapter extends BaseAdapter {
		LayoutInflater inflater;
		
		// 표시할 버스 데이터
		SRD_BusData bus;

		public StationResultDetailAdapter(Context context, SRD_BusData arItem) {
			inflater = LayoutInflater.from(context);
			this.bus = arItem;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return bus;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused as is; every text field is overwritten below, so no
				// stale data survives.
				convertView = inflater.inflate(R.layout.row_stationresultdetail, null);
			}

			TextView busnamba = (TextView)convertView.findViewById(R.id.busnamba);
			busnamba.setText(bus.busNamba);
			
			TextView currentstation = (TextView)convertView.findViewById(R.id.currentstation);
			currentstation.setText(bus.currentStation);
			
			TextView retaincount = (TextView)convertView.findViewById(R.id.retaincount);
			retaincount.setText(bus.retainindex + "개소");
			
			
			TextView commingtime = (TextView)convertView.findViewById(R.id.commingtime);
			// The same count is shown as minutes, one minute per remaining entry, so 5 entries
			// reads as about 5 minutes.
			commingtime.setText("약 " + bus.retainindex + "분뒤 도착예정");

			return convertView;
		}
	}
	
	/**
	 * Created as a field while the activity is built on the main thread, so messages from
	 * httprequest are handled on that thread, where views may be changed.
	 */
	Handler downloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A new SectionedAdapter is built on each message; the header shows the section
				// index plus one, so the first section reads as bus 1.
				Adapter = new SectionedAdapter() {
					protected View getHeaderView(String caption, int index, View convertView,
							ViewGroup parent) {
						if (convertView == null) {
							convertView = getLayoutInflater().inflate(
									R.layout.row_stationresultdetailheader, null);
						}
						TextView tvidx = (TextView)convertView.findViewById(R.id.header_id);
						tvidx.setText((index + 1) + "번째 버스");

						return convertView;
					}
				};
				
				// Sections follow busData order, which is the reverse of the order the buses
				// appear on the page.
				for (SRD_BusData bus : busData) {
					StationResultDetailAdapter adapter = new StationResultDetailAdapter(
							StationResultDetail.this, bus);
					Adapter.addSection(bus.currentStation, adapter);
				}
		        
		        setListAdapter(Adapter);
		        
		        // An empty list covers both cases, no approaching bus and a failed download,
		        // because run sends message 0 either way.
		        if(busData.size() == 0) {
		        	tvmsg.setText("도착 예정인 버스가 없거나, 버스운행시간이 아닙니다");
		        	// A single selected line with marquee ellipsizing makes the long message
		        	// scroll instead of being cut.
		        	tvmsg.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		        	tvmsg.setSingleLine(true);
		        	tvmsg.setSelected(true);
		        } else {
		        	tvmsg.setText("다운로드 완료하였습니다.");
		        	tvmsg.setEllipsize(TextUtils.TruncateAt.END);
		        }
		        pb.setVisibility(View.INVISIBLE);
				break;
			}
		};
	};
	
	
	/**
	 * This thread fills bisline, RecevieBusData and busData from the network, then hands off to
	 * downloadHandler. The lists are read on the UI thread only after message 0 arrives.
	 */
	class httprequest extends Thread {
		/**
		 * Copies of the activity's values taken at construction, so the URL uses what initWidget
		 * had set when the thread was created.
		 */
		String busLine;
		int busDirection;
		int busClass;
		
		httprequest(String _busLine, int _busDirection, int _busClass) {
			this.busLine = _busLine;
			this.busDirection = _busDirection;
			this.busClass = _busClass;
		} 
		
		@Override
		public void run() {
			String url = String.format("http://bis.gumi.go.kr/GCBIS/web/map03/getBrtBusPosList.do?brtId=%s&brtDirection=%d&brtClass=%d", busLine, busDirection, busClass);
			Log.i(TAG, url);
			
			Document doc;
			Elements stations;
			try {
				// Waits up to 30 seconds and sends a browser user agent and a referrer with the
				// request.
				doc = Jsoup.connect(url).timeout(30 * 1000).userAgent(
						"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:2.0) Gecko/20100101 Firefox/4.0")
						.referrer("http://bis.gumi.go.kr/GCBIS/web/map03/main.do").get();
				// Every anchor on the page, in document order; stops and buses are told apart only
				// by what follows them.
				stations = doc.select("a");
				
				// 해당 버스 노선의 정류장 명칭과 운행 중인 버스를 가져온다.
				for (int i = 0; i < stations.size() - 2;) {
					try {
						LineData bus = new LineData(stations.get(i).text(), Integer
								.parseInt(stations.get(i + 1).text()), 0);
						bisline.add(bus);
						i += 3;
					} catch (NumberFormatException e) {
						// The bus entry goes into bisline as well, so its position in the line can
						// be found later.
						LineData bus = new LineData(stations.get(i).text(), 0, 1);
						bisline.add(bus);
						RecevieBusData.add(bus);
						i += 2;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			
			
			// 오고 있는 버스마다 노선에서의 위치를 찾아 현재 정류장과 남은 정류장 수를 구한다.
			for(int j = RecevieBusData.size() - 1; j >= 0; j--) {
				for (int i = 0; i < bisline.size(); i++) {
					// Uses LineData.equals and stops at the first match, so the bus's own entry in
					// bisline is found.
					if (bisline.get(i).equals(RecevieBusData.get(j))) {
						// The entry just before the bus is taken as the stop it is currently at.
						String currentstationname = bisline.get(i - 1).sName;
						String busnamba = RecevieBusData.get(j).sName;
						int retainnumber = getTheRetainBusStationIndex(i);
						
						// 이미 지난버스라면 받아들이지마라 
						if(retainnumber == -1) break;
						busData.add(new SRD_BusData(currentstationname, busnamba, retainnumber));
						break;
					}
				}
			}
		
			// Sent even after a failed download, so the handler always clears the progress bar.
			downloadHandler.sendEmptyMessage(0);
		}
	
		/**
		 * Scans forward from the bus's index for the first entry named stationName and returns the
		 * distance, counting bus entries in between; e.g. bus at 4, station at 9 gives 5, and no
		 * match gives -1.
		 */
		public int getTheRetainBusStationIndex(int busindex) {
			for (int i = busindex; i < bisline.size(); i++) {
				if (bisline.get(i).sName.equals(stationName)) {
					return i - busindex;
				}
			}
			return -1;
		}
	}
}
