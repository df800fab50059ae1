/*
 * Shows the details of one bus route found by an earlier search. It reads a TransferData from the
 * launching intent, opens the shared SQLite database through the application object, and in
 * onResume builds a sectioned list: a route summary first, then the stations ridden on the first
 * bus and, for a transfer route, on the second bus. Each station list is queried from bus_station
 * and trimmed to the stretch between the boarding and alighting stops. A Handler rotates an
 * advertising banner every five seconds while activityState is true. The bottom buttons open other
 * search screens and close this one.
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
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.Main;
import com.priretec.gumibus.R;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class RouteResultDetail extends Activity {
	private static final String TAG = "RouteResultDetail";
	/**
	 * The route passed in by the caller; it is read once in onCreate and used by the summary row,
	 * both headers and both station queries.
	 */
	private TransferData data;
	SectionedAdapter adapter;
	private SQLiteDatabase db;
	/**
	 * Station names for each leg, filled in onResume and held by reference by that leg's
	 * RouteDetailAdapter.
	 */
	private ArrayList<String> routeFirstArray; 
	private ArrayList<String> routeSecondArray; 
	private RouteDetailAdapter firstRoute;
	private RouteDetailAdapter secondRoute;
	private RouteDetailInfoAdapter routeinfo;
	private ListView mList;
	ImageView iv_banner;
	/**
	 * 1-based index of the next banner to show; it wraps back to 1 after passing Main.adcount.
	 */
	int banner_i = 1;
	/* 광고 */
	boolean activityState = true;
	/**
	 * Each message shows one banner and posts the next message 5000 ms later, so one message keeps
	 * the rotation going. When activityState is false the message is dropped without reposting,
	 * which ends the loop. With Main.adcount at 3 the indices run 1, 2, 3, 1 and so on. Within
	 * this class the loop is started only from onActivityResult.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (activityState) {
				if (Main.dbandad) {
					// When Main.dbandad is set, the image is decoded from banner<n>.png under the
					// app's files directory, built from the data directory path. Otherwise the
					// bundled default banner is shown, but the index still advances.
					String path = Environment.getDataDirectory()
							.getAbsolutePath();
					path = path
							+ "/data/com.priretec.gumibus/files/banner"+banner_i+".png";
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					Log.i("Express_BookMark", path);
					iv_banner.setImageBitmap(bitmap);
					// The view's tag records the index of the banner currently displayed.
					iv_banner.setTag(banner_i);
					GumibusApplication.setCount(banner_i, 1);
					banner_i++;
					if (banner_i > Main.adcount) {
						banner_i = 1;
					}
					mHandler.sendEmptyMessageDelayed(0, 5000);
				} else {
					iv_banner
							.setImageResource(R.drawable.defaultbanner);
					iv_banner.setTag(banner_i);
					banner_i++;
					if (banner_i > Main.adcount) {
						banner_i = 1;
					}
					mHandler.sendEmptyMessageDelayed(0, 5000);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_intracity_routeresultdetail);
		// The caller must supply this extra, because every section and header below reads from it.
		data = getIntent().getParcelableExtra("TransferData");
		Log.i(TAG, data.toString());
		GumibusApplication gumibus = (GumibusApplication) getApplication();
		db = gumibus.getDB();
		// If the application has no open database yet, one more initialization is tried; if that
		// also fails, a toast is shown and the activity finishes.
		if (db == null) {
			// 다시 초기화
			db = gumibus.initializeDB();
			if (db == null) {
				Toast.makeText(this, "외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		routeFirstArray = new ArrayList<String>();
		routeSecondArray = new ArrayList<String>();
		initTopMenu();
		initMenu();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 with RESULT_OK turns the banner loop back on after onPause stopped it,
		// and the first new message is posted five seconds later.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				activityState = true;
				mHandler.sendEmptyMessageDelayed(0, 5000);
			}
			break;
		}
	}
	
	@Override
	protected void onPause() {
		// Clearing the flag lets the next pending banner message fall through without rescheduling
		// itself.
		activityState = false;
		super.onPause();
	}

	private void initTopMenu() {
		Button back = (Button) findViewById(R.id.btnback);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initMenu() {
		// Each menu button opens its screen, reports RESULT_OK to the starter of this activity and
		// finishes, so this detail screen does not stay on the stack; the hold animation is used
		// for both enter and exit.
		Button menu01 = (Button) findViewById(R.id.menu01);
		menu01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RouteResultDetail.this, BookMark.class);
				startActivity(intent);
				RouteResultDetail.this.overridePendingTransition(R.anim.hold, R.anim.hold);			
				setResult(RESULT_OK);
				finish();
			}
		});
		Button menu02 = (Button) findViewById(R.id.menu02);
		menu02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RouteResultDetail.this, LineSearch.class);
				startActivity(intent);	
				RouteResultDetail.this.overridePendingTransition(R.anim.hold, R.anim.hold);
				setResult(RESULT_OK);
				finish();
			}
		});
		Button menu03 = (Button) findViewById(R.id.menu03);
		menu03.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// bring an existing StationSearch to the front instead of stacking a new one
				Intent intent = new Intent(RouteResultDetail.this, StationSearch.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);				
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The adapter and all of its sections are built again on every resume.
		routeFirstArray.clear();
		routeSecondArray.clear();
		adapter = new SectionedAdapter() {
			@Override
			protected View getHeaderView(String caption, int index,
					View convertView, ViewGroup parent) {
				// Read against the addSection calls below: index 0 gets a blue-line image created
				// fresh each time, and indices 1 and 2 get a row_detailheader showing the first or
				// second bus number.
				if (index == 0) {
					ImageView view = new ImageView(RouteResultDetail.this);
					view.setBackgroundResource(R.drawable.blue_line);
					return (view);
				}
				if (index == 1) {
					if (convertView == null) {
						LayoutInflater inflater = getLayoutInflater();
						convertView = inflater.inflate(
								R.layout.row_detailheader, null);
					}
					TextView tvidx = (TextView) convertView
							.findViewById(R.id.header_id);
					TextView tvnumber = (TextView) convertView
							.findViewById(R.id.header_busnumber);
					tvidx.setText("1번째 버스");
					String info = data.firstbus_info;
					// StringTokenizer treats each of '(', '|' and ')' as its own delimiter, so an
					// info string shaped like X(Y) yields X first, which is the bus number, and Y
					// second.
					StringTokenizer tokens = new StringTokenizer(info, "(|)");
					String busnumber = tokens.nextToken();
					tvnumber.setText(busnumber);
				} else if (index == 2) {
					if (convertView == null) {
						LayoutInflater inflater = getLayoutInflater();
						convertView = inflater.inflate(
								R.layout.row_detailheader, null);
					}
					TextView tvidx = (TextView) convertView
							.findViewById(R.id.header_id);
					TextView tvnumber = (TextView) convertView
							.findViewById(R.id.header_busnumber);
					tvidx.setText("2번째 버스");
					String info = data.secondbus_info;
					StringTokenizer tokens = new StringTokenizer(info, "(|)");
					String busnumber = tokens.nextToken();
					tvnumber.setText(busnumber);
				}
				return (convertView);
			}
		};

		routeinfo = new RouteDetailInfoAdapter(this, data);
		adapter.addSection("routeinfo", routeinfo);
		
		// firstBus
		StringTokenizer tokens = new StringTokenizer(data.firstbus_info, "(|)");
		String busnumber = tokens.nextToken();
		String busterminal = tokens.nextToken();
		
		// Spaces are stripped and everything from the first delimiter on is dropped, so the stop
		// names can be compared as plain strings with the s_Name values.
		String first_geton = new StringTokenizer(data.firstbus_geton.replace(
				" ", ""), "(|)").nextToken();
		String first_getoff = new StringTokenizer(data.firstbus_getoff.replace(
				" ", ""), "(|)").nextToken();
		ArrayList<String> temp = new ArrayList<String>();
		// The bus number is formatted straight into the SQL text, while the terminal value is
		// bound as a parameter. If several bis_info rows match, SQLite's scalar subquery uses the
		// first one.
		String firstquery = String
				.format("select s_Name from bus_station where b_id = (select _id from bis_info where bi_busid = %s and bi_info = ?)",
						busnumber);
		Cursor cur = db.rawQuery(firstquery, new String[] { busterminal });
		while (cur.moveToNext()) {
			temp.add(cur.getString(0));
		}
		cur.close();
		// keep only the stations from the boarding stop up to the alighting stop
		boolean isStore = false;
		for (String station : temp) {
			if (station.equals(first_geton))
				isStore = true;
			if (isStore)
				routeFirstArray.add(station);
			// Both end stops are kept: for stations A, B, C, D, E with geton B and getoff D, the
			// list becomes B, C, D. If getoff comes before geton, the loop breaks with nothing
			// stored, and if geton is never matched, the list stays empty.
			if (station.equals(first_getoff))
				break;
		}

		// The adapter keeps a reference to routeFirstArray, not a copy.
		firstRoute = new RouteDetailAdapter(this, routeFirstArray);
		adapter.addSection("1번째 버스", firstRoute);

		// type 1: route with a transfer
		if (data.type == 1) {
			// secondBus
			String secondinfo = data.secondbus_info;
			// The second leg repeats the first leg's query and trimming, using the secondbus_*
			// fields.
			StringTokenizer tokens1 = new StringTokenizer(secondinfo, "(|)");
			String secondbusnumber = tokens1.nextToken();
			String secondbusterminal = tokens1.nextToken();
			ArrayList<String> secondtemp = new ArrayList<String>();
			String secondquery = String
					.format("select s_Name from bus_station where b_id = (select _id from bis_info where bi_busid = %s and bi_info = ?)",
							secondbusnumber);
			Cursor seccur = db.rawQuery(secondquery, new String[] { secondbusterminal });
			while (seccur.moveToNext()) {
				secondtemp.add(seccur.getString(0));
			}
			seccur.close();
			String second_geton = new StringTokenizer(
					data.secondbus_geton.replace(" ", ""), "(|)").nextToken();
			String second_getoff = new StringTokenizer(
					data.secondbus_getoff.replace(" ", ""), "(|)").nextToken();
			isStore = false;
			for (String station : secondtemp) {
				if (station.equals(second_geton))
					isStore = true;
				if (isStore)
					routeSecondArray.add(station);
				if (station.equals(second_getoff))
					break;
			}

			secondRoute = new RouteDetailAdapter(this, routeSecondArray);
			adapter.addSection("2번째 버스", secondRoute);
		}
		mList = (ListView) findViewById(R.id.routedetail);
		mList.setAdapter(adapter);
		mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
	}

	/**
	 * Single-row adapter for the summary section; which layout it uses and which fields it fills
	 * depend on routedata.type.
	 */
	private class RouteDetailInfoAdapter extends BaseAdapter {
		LayoutInflater inflater;
		TransferData routedata;

		public RouteDetailInfoAdapter(Context context, TransferData userdata) {
			inflater = LayoutInflater.from(context);
			routedata = userdata;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return routedata;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// type 0: direct route, type 1: route with a transfer
			if (routedata.type == 0) {
				// A recycled view is reused as it is; only a null convertView is inflated.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.row_routenonstop,
							parent, false);
				}
				TextView msg = (TextView) convertView.findViewById(R.id.msg);
				msg.setText(routedata.msg);
				TextView first_info = (TextView) convertView
						.findViewById(R.id.firstbus_info);
				first_info.setText(routedata.firstbus_info);
				TextView first_geton = (TextView) convertView
						.findViewById(R.id.firstbus_geton);
				first_geton.setText(routedata.firstbus_geton);
				TextView first_getoff = (TextView) convertView
						.findViewById(R.id.firstbus_getoff);
				first_getoff.setText(routedata.firstbus_getoff);
				TextView timemsg = (TextView) convertView
						.findViewById(R.id.timemsg);
				timemsg.setText(routedata.timedata);
			} else if (routedata.type == 1) {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.row_routetransfer,
							parent, false);
				}
				TextView msg = (TextView) convertView.findViewById(R.id.msg);
				msg.setText(routedata.msg);
				TextView first_info = (TextView) convertView
						.findViewById(R.id.firstbus_info);
				first_info.setText(routedata.firstbus_info);
				TextView first_geton = (TextView) convertView
						.findViewById(R.id.firstbus_geton);
				first_geton.setText(routedata.firstbus_geton);
				TextView first_getoff = (TextView) convertView
						.findViewById(R.id.firstbus_getoff);
				first_getoff.setText(routedata.firstbus_getoff);
				TextView second_info = (TextView) convertView
						.findViewById(R.id.secondbus_info);
				second_info.setText(routedata.secondbus_info);
				TextView second_geton = (TextView) convertView
						.findViewById(R.id.secondbus_geton);
				second_geton.setText(routedata.secondbus_geton);
				TextView second_getoff = (TextView) convertView
						.findViewById(R.id.secondbus_getoff);
				second_getoff.setText(routedata.secondbus_getoff);
				TextView timemsg = (TextView) convertView
						.findViewById(R.id.timemsg);
				timemsg.setText(routedata.timedata);
			}
			return convertView;
		}
	}

	/**
	 * One row per station name in arSrc, each shown in a row_routedetailcell; the item id is just
	 * the position.
	 */
	private class RouteDetailAdapter extends BaseAdapter {
		LayoutInflater inflater;
		ArrayList<String> arSrc;

		public RouteDetailAdapter(Context context,
				ArrayList<String> userdata) {
			inflater = LayoutInflater.from(context);
			arSrc = userdata;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_routedetailcell,
						parent, false);
			}
			TextView start = (TextView) convertView
					.findViewById(R.id.stationname);
			start.setText(arSrc.get(position));
			return convertView;
		}

	}


}
