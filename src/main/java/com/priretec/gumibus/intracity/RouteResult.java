/*
 * Shows the bus routes passed in through the intent as a list, then fills in live arrival times
 * for the first boarding stop. onCreate reads the routes, opens the bookmark database and wires
 * the buttons. It then starts the httprequest thread, which scrapes the arrival table into
 * biscommingTime and posts a status code to downloadHandler. On the main thread, downloadHandler
 * copies matching arrival times into the TransferData rows and rebuilds the adapter. A separate
 * Handler rotates a banner image every five seconds while activityState is true. Picking a row
 * opens RouteResultDetail, and this screen closes itself once that returns RESULT_OK.
 */
package com.priretec.gumibus.intracity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.Main;
import com.priretec.gumibus.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class RouteResult extends Activity {
	private static final String TAG = "RouteResult";
	String dStationName;
	String aStationName;
	ArrayList<TransferData> transferArray;
	ListView routeresult;
	RouteResultAdapter result;
	private ArrayList<StationResultData> biscommingTime;
	ImageView iv_banner;
	int banner_i = 1;
	boolean activityState = true;
	
	/**
	 * Each message shows banner number banner_i, advances it so it wraps from Main.adcount back to
	 * 1, and schedules the next message 5000 ms later. With adcount 3 the images run 1, 2, 3, 1,
	 * and so on. Within this class the cycle is started only from onActivityResult. Once onPause
	 * clears activityState, the next message does nothing and the chain stops.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(activityState) {
				// When Main.dbandad is set, the image is read from banner<i>.png under the app's
				// private files directory; otherwise the bundled default drawable is shown and
				// only the index advances.
				if(Main.dbandad) {
					String root = Environment.getDataDirectory().getAbsolutePath();
		        	String path = root + "/data/com.priretec.gumibus/files/banner" + banner_i + ".png";    
		        	Bitmap bit = BitmapFactory.decodeFile(path);
		        	Log.i("Express_BookMark",path);
					iv_banner.setImageBitmap(bit);	
					// The tag records which banner is on screen, so whoever reads the view's tag
					// gets the current index.
					iv_banner.setTag(banner_i);
					GumibusApplication.setCount(banner_i,1);
					banner_i ++;
					if(banner_i > Main.adcount) {
						banner_i = 1;
					}
					mHandler.sendEmptyMessageDelayed(0,5000);
				}
				else {
					iv_banner.setImageResource(R.drawable.defaultbanner);
					iv_banner.setTag(banner_i);
					banner_i ++;
					if(banner_i > Main.adcount) {
						banner_i = 1;
					}
					mHandler.sendEmptyMessageDelayed(0,5000);
				}
			}
		}
	};
	
	/**
	 * Values of TransferData.type; they choose the row layout in RouteResultAdapter.getView.
	 */
	private static final int NONSTOP = 0;
	private static final int TRANSFER = 1;
	private SQLiteDatabase bookmarkdb;
	TextView tvmsg;
	ProgressBar pb;
	httprequest request;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_intracity_routeresult);
		initDB();
		// initDB may already have called finish(), so the rest of setup is skipped, including the
		// database reads in initTopMenuBookmarkCheck.
		if(isFinishing()) return;
		
		Intent intent = getIntent();

		// 인텐트에 추가된 extra 얻기
		transferArray = intent.getParcelableArrayListExtra("transferArray");
		Bundle bundle = getIntent().getExtras();
		dStationName = bundle.getString("dStationName");
		bundle.getInt("dSid");
		double dlatitude = bundle.getDouble("dLatitude");
		double dlongitude = bundle.getDouble("dLongitude");

		aStationName = bundle.getString("aStationName");
		bundle.getInt("aSid");
		bundle.getDouble("aLatitude");
		bundle.getDouble("aLongitude");
		
		if(transferArray.size() == 0) {
			Toast.makeText(this, "이동 가능한 버스가 없습니다.", Toast.LENGTH_LONG).show();
			finish();
		}
		
		// The adapter keeps a reference to transferArray itself, so times written into its items
		// later show up once the adapter is set again.
		result = new RouteResultAdapter(this, transferArray);
		routeresult = (ListView) findViewById(R.id.routeresult);
		routeresult.setAdapter(result);
		routeresult.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Each row opens RouteResultDetail with request code 10; onActivityResult closes this
		// screen too when that returns RESULT_OK.
		routeresult.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TransferData selectData = transferArray.get(position);
				Intent intent = new Intent(RouteResult.this,
						RouteResultDetail.class);
				intent.putExtra("TransferData", selectData);
				startActivityForResult(intent, 10);

			}
		});
		
		// These run after the adapter is set and need the bookmark database from initDB and the
		// station names read above.
		initWidget();
		initTopMenuBookmarkCheck();
		initMenu();
		
		//출발역에서 오는 버스 정보
        biscommingTime = new ArrayList<StationResultData>();
        if(transferArray.size() !=0 ) {
        	// Only the first route's boarding stop is queried, and its arrival times are then
        	// matched against every route's first bus.
        	TransferData data = transferArray.get(0);
			String station = data.firstbus_geton;

			// The delimiter string is a set of characters, so '(', '|' and ')' each split. For
			// example, "Stop(10123)" gives the tokens "Stop" and "10123".
			StringTokenizer tokens = new StringTokenizer(station,"(|)");
			String sName = tokens.nextToken();
			int sid = Integer.parseInt(tokens.nextToken());
        	//sid가 변환일경우 : sid -=10000
        	
        	request = new httprequest(sid - 10000, dlongitude, dlatitude, sName);
        	request.start();
        }
	}
	
	
	@Override
	protected void onPause() {
		// The flag makes the banner Handler drop its next message, so the rotation stops while
		// paused.
		activityState = false;
		super.onPause();
	}
	
	private void initWidget() {
		tvmsg = (TextView)findViewById(R.id.tvmsg);
		pb = (ProgressBar)findViewById(R.id.progressBar);
		// This message stays until downloadHandler replaces it with the result of the download.
		tvmsg.setText("BIS 정보를 다운로드 중입니다.");
	}

	private void initDB() {
		GumibusApplication gumibus = (GumibusApplication)getApplication();
		bookmarkdb = gumibus.getBookmark();
		// The bookmark database is opened lazily; if it still cannot be opened, the activity
		// closes itself, and onCreate returns right after this.
		if(bookmarkdb == null) {
			bookmarkdb = gumibus.initializeBookmark();
			if(bookmarkdb == null) {
				Toast.makeText(this, "외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Besides the back button, this sets the bookmark button's image from whether a bookmark_route
	 * row exists for this departure and arrival pair.
	 */
	private void initTopMenuBookmarkCheck() {
		// 즐겨찾기
		Button back = (Button) findViewById(R.id.btnback);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		final Button bookmark = (Button) findViewById(R.id.btnbookmark);
		
		String strbookmark = "select * from bookmark_route where bmr_startstation = ? and bmr_endstation = ?";

			Cursor cur = bookmarkdb.rawQuery(strbookmark,
					new String[] { String.valueOf(dStationName), String.valueOf(aStationName) });
			if (cur.moveToNext() == true) {
				bookmark.setBackgroundResource(R.drawable.bookmarkon);
			} else {
				bookmark.setBackgroundResource(R.drawable.bookmarkoff);
			}
			cur.close();

			// A click toggles the bookmark: it deletes the pair when a row is found and inserts it
			// otherwise, then flips the button image to match.
			bookmark.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String strbookmark = "select * from bookmark_route where bmr_startstation = ? and bmr_endstation = ?";

					Cursor cur = bookmarkdb.rawQuery(strbookmark,
							new String[] { String.valueOf(dStationName), String.valueOf(aStationName) });
					// The delete or insert is committed by endTransaction in the finally block
					// only when setTransactionSuccessful was reached; if execSQL throws, the
					// change is rolled back.
					bookmarkdb.beginTransaction();
					try {
						if (cur.moveToNext() == true) {
							String delbookmark = "delete from bookmark_route where bmr_startstation = ? and bmr_endstation = ?";
							bookmarkdb.execSQL(delbookmark,
									new Object[] { String.valueOf(dStationName), String.valueOf(aStationName) });
							bookmarkdb.setTransactionSuccessful();
							bookmark.setBackgroundResource(R.drawable.bookmarkoff);
						} else {
							String insertbookmark = "insert into bookmark_route values (NULL, ?, ?)";
							bookmarkdb.execSQL(insertbookmark,
									new Object[] { String.valueOf(dStationName), String.valueOf(aStationName) });
							bookmarkdb.setTransactionSuccessful();
							bookmark.setBackgroundResource(R.drawable.bookmarkon);
						}
						cur.close();
					} finally {
						bookmarkdb.endTransaction();
					}
				}
			});
			

	}

	/**
	 * Each bottom menu button opens another screen, reports RESULT_OK to this screen's caller and
	 * closes this one.
	 */
	private void initMenu() {
		Button menu01 = (Button) findViewById(R.id.menu01);
		menu01.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(RouteResult.this, BookMark.class);
				startActivity(intent);
				overridePendingTransition(R.anim.hold, R.anim.hold);
				setResult(RESULT_OK);
				finish();
			}
		});

		Button menu02 = (Button) findViewById(R.id.menu02);
		menu02.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(RouteResult.this, LineSearch.class);
				startActivity(intent);
				overridePendingTransition(R.anim.hold, R.anim.hold);
				setResult(RESULT_OK);
				finish();
			}
		});

		Button menu03 = (Button) findViewById(R.id.menu03);
		menu03.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(RouteResult.this, StationSearch.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				setResult(RESULT_OK);
				finish();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Every result other than RESULT_OK is ignored.
		if (resultCode == RESULT_OK) 
			switch (requestCode)
			{
				// Request code 0 restarts the banner rotation: it sets activityState again and
				// queues the first message after 5000 ms.
				case 0:
					if (resultCode == RESULT_OK) {
						activityState = true;
						mHandler.sendEmptyMessageDelayed(0,5000);
					}
					break;
				case 10:
					finish();
					break;
			}
	}
	
	@Override
	protected void onDestroy() {
		// Interrupting only raises the flag that the parse loop checks; a Jsoup request already
		// under way is not cut short and can still post to downloadHandler.
		if(request !=null && request.isAlive())
			request.interrupt();
		
		super.onDestroy();
	}
	
	/**
	 * Runs on the main thread and handles the three codes that httprequest posts: 0 means the
	 * table was parsed, 1 means an I/O or encoding error, and 2 means fewer than three table cells
	 * were found.
	 */
	Handler downloadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch(msg.what) {
			case 0: {
				// The table had cells but produced no entries, so this shows the same "no bus
				// expected" message as code 2.
				if(biscommingTime.size() == 0) {
					pb.setVisibility(View.GONE);
					tvmsg.setText("도착 예정인 버스가 없거나, 버스운행시간이 아닙니다");
					tvmsg.setEllipsize(TextUtils.TruncateAt.MARQUEE);
					tvmsg.setSingleLine(true) ;
					tvmsg.setSelected(true) ;
					}
				else {
					Toast.makeText(RouteResult.this, "Download Complete", Toast.LENGTH_SHORT).show();
					for(TransferData data : transferArray) {
						
						// Each route's first bus text, such as "12(A)", is split into number "12"
						// and terminal "A". Both are compared, trimmed, against every downloaded
						// row, and when more than one row matches, the last one sets the time.
						for(StationResultData timebus : biscommingTime) {
							String info = data.getFirstbus_info();
							StringTokenizer tokens = new StringTokenizer(info,"(|)");
							String busnumber = tokens.nextToken().trim();
							String busterminial = tokens.nextToken().trim();
							Log.i(TAG, "compare - " + busnumber + busterminial + timebus.busNumber+ timebus.businfo);
							if(busnumber.equals(timebus.busNumber.trim()) && busterminial.equals(timebus.businfo.trim())) {
								data.setTimedata(timebus.arrivalTime);
								Log.i(TAG, "equal - "+ busnumber + busterminial);
							}
						}
					}
					pb.setVisibility(View.INVISIBLE);
					tvmsg.setText("다운로드 완료하였습니다.");
					// A new adapter over the same list forces every row to be redrawn with the
					// times just set.
					result = new RouteResultAdapter(RouteResult.this, transferArray);
					routeresult.setAdapter(result);
				}
			}
			break;
			case 1 : {
				pb.setVisibility(View.INVISIBLE);
				tvmsg.setText("다운로드 중 오류가 발생하였습니다.");
				break;
			}
			case 2: {
				pb.setVisibility(View.INVISIBLE);
				tvmsg.setText("도착예정인 버스가 없거나, 버스 운행시간이 아닙니다.");
				tvmsg.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				tvmsg.setSingleLine(true) ;
				tvmsg.setSelected(true) ;
				break;
			}
			}
		}
	};
	
	// 이동가능한 버스정보

	private class RouteResultAdapter extends BaseAdapter {
		LayoutInflater inflater;
		ArrayList<TransferData> arSrc;

		public RouteResultAdapter(Context context, ArrayList<TransferData> arItem) {
			inflater = LayoutInflater.from(context);
			arSrc = arItem;
		}

		@Override
		public int getCount() {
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

		/**
		 * Inflates a new row on each call without reusing convertView. A nonstop row shows the
		 * first bus only, while a transfer row adds the second bus; both show timedata, which
		 * stays as set on the TransferData until a download fills it in.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			TransferData data = arSrc.get(position);
			if (data.type == NONSTOP) {
				v = inflater.inflate(R.layout.row_routenonstop, parent, false);

				TextView msg = (TextView) v.findViewById(R.id.msg);
				msg.setText(data.msg);
				TextView first_info = (TextView) v
						.findViewById(R.id.firstbus_info);
				first_info.setText(data.firstbus_info);
				TextView first_geton = (TextView) v
						.findViewById(R.id.firstbus_geton);
				first_geton.setText(data.firstbus_geton);
				TextView first_getoff = (TextView) v
						.findViewById(R.id.firstbus_getoff);
				first_getoff.setText(data.firstbus_getoff);
				
				TextView timemsg = (TextView)v.findViewById(R.id.timemsg);
				timemsg.setText(data.timedata);
				
				
			} else if (data.type == TRANSFER) {
				v = inflater.inflate(R.layout.row_routetransfer, parent, false);

				TextView msg = (TextView) v.findViewById(R.id.msg);
				msg.setText(data.msg);
				TextView first_info = (TextView) v
						.findViewById(R.id.firstbus_info);
				first_info.setText(data.firstbus_info);
				TextView first_geton = (TextView) v
						.findViewById(R.id.firstbus_geton);
				first_geton.setText(data.firstbus_geton);
				TextView first_getoff = (TextView) v
						.findViewById(R.id.firstbus_getoff);
				first_getoff.setText(data.firstbus_getoff);

				TextView second_info = (TextView) v
						.findViewById(R.id.secondbus_info);
				second_info.setText(data.secondbus_info);
				TextView second_geton = (TextView) v
						.findViewById(R.id.secondbus_geton);
				second_geton.setText(data.secondbus_geton);
				TextView second_getoff = (TextView) v
						.findViewById(R.id.secondbus_getoff);
				second_getoff.setText(data.secondbus_getoff);
				
				TextView timemsg = (TextView)v.findViewById(R.id.timemsg);
				timemsg.setText(data.timedata);
			}

			return v;
		}
	}
	/**
	 * Worker thread that downloads arrival times for the departure stop from the Gumi BIS web page
	 * and reports back through downloadHandler.
	 */
	class httprequest extends Thread {
		/**
		 * A stopId with the 10000 offset removed; run() adds it back only when building the stop
		 * name in the URL.
		 */
		private int sid;
		private String stationName;
		private double latitude, longitude;
		httprequest(int _sid, double _latitude, double _longitude, String _stationName) {
			sid = _sid;
			stationName = _stationName;
			latitude = _latitude;
			longitude = _longitude;
		}
		public void run() {
			try {
				// Coordinates are formatted with %f and the stop name with its offset id is
				// URL-encoded as UTF-8 before being appended to the query.
				String url = String.format("http://bis.gumi.go.kr/GCBIS/web/map04/srchBusArr.do?stopX=%f&stopY=%f&stopId=%d&stopKname=%s", 
						longitude, latitude, sid, URLEncoder.encode(String.format("%s(%d)", stationName, sid + 10000), "UTF-8"));
				// The request waits up to 30 seconds and sends a fixed browser user agent and
				// referrer; a timeout or HTTP failure ends up in the IOException branch.
				Document doc = Jsoup.connect(url)
				       .timeout(30000)
				       .userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:2.0) Gecko/20100101 Firefox/4.0")
				       .referrer("http://bis.gumi.go.kr/GCBIS/web/map04/main.do")
				       .get();
				
				Elements stations = doc.select("td");
				Log.i("url",url);
				Log.i(TAG,"size - " + stations.size());
				// Every td cell on the page is taken in groups of three, read as bus number, route
				// info and arrival text.
				if (stations.size() >= 3) {
					for ( int i = 0 ; i < stations.size() ; i += 3) {
						// This checks the interrupt flag of the thread stored in the request
						// field, which is this thread, so onDestroy stops the parsing between rows
						// and no message is sent.
						if (request.isInterrupted() == true) return;
						
				        String busid = stations.get(i).text();
				        String businfo = stations.get(i + 1).text();
				        String commingtime = stations.get(i + 2).text();
				        // The list is filled on this worker thread and read by downloadHandler on the
				        // main thread only after message 0 is sent, so nothing is added once the
				        // loop has finished.
				        biscommingTime.add(new StationResultData(busid, businfo, commingtime));
				        
					}	
					downloadHandler.sendEmptyMessage(0);
				}
				else {
					downloadHandler.sendEmptyMessage(2);
				}
				
			}catch(UnsupportedEncodingException e) {
				e.printStackTrace();
				downloadHandler.sendEmptyMessage(1);
			} catch (IOException e) {
				e.printStackTrace();
				downloadHandler.sendEmptyMessage(1);
			}
		}
	}
	
	/**
	 * Holds one three-cell row of the downloaded arrival table; downloadHandler matches it against
	 * the routes by busNumber and businfo.
	 */
	class StationResultData {
		String busNumber;
		String businfo;
		String arrivalTime;
		public StationResultData(String _busNumber, String _businfo, String _arraivalTime) {
			busNumber = _busNumber;
			businfo = _businfo;
			arrivalTime = _arraivalTime;
		}
	}
	
}
