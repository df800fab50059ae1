/*
 * Lets the user pick a departure and an arrival station, saves the pair as a recent search in the
 * route_record table, and opens SearchAd with each station's name, id and coordinates. Station
 * choices come back through onActivityResult from RouteStationList, keyed by the DEPARTURE or
 * ARRIVAL request code, and are held in the activity's fields. Each time the screen returns,
 * onResume reloads the recent-search rows into RouteRecentAdapter. Tapping a row looks both names
 * up in the station table before launching the same search. A Handler loop rotates a banner image
 * every five seconds while activityState stays true.
 */
package com.priretec.gumibus.intracity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class RouteSearch extends Activity {
	private final static String TAG = "RouteSearch";
	/**
	 * Request codes passed to startActivityForResult, so onActivityResult knows which end of the
	 * route the picked station fills.
	 */
	private static final int DEPARTURE = 1;
	private static final int ARRIVAL = 2;

	private ListView mList;
	private RouteRecentAdapter Adapter;
	private ArrayList<Recentitem> routeRecentArray;
	private SQLiteDatabase db;
	private TextView tvArrival, tvDeparture;

	/**
	 * Current selection for each end. The names stay null until a station is picked or a recent
	 * row is tapped, and the search button checks them before searching.
	 */
	String depatureStationName, arrivalStationName;
	int depatureSid, arrivalSid;
	double depatureLatitude, depatureLongitude;
	double arrivalLatitude, arrivalLongitude;

	ImageView iv_banner;
	/**
	 * 1-based index of the next banner to show; the Handler wraps it back to 1 after it passes
	 * Main.adcount.
	 */
	int banner_i = 1;
	/**
	 * Gates the banner loop: onPause clears it, so the next scheduled message neither redraws nor
	 * reschedules.
	 */
	boolean activityState = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_intracity_routesearch);
		routeRecentArray = new ArrayList<Recentitem>();

		// initDB runs first because the click listeners and onResume all use db.
		initDB();
		initMenu();
		initWidgetButton();

		mList = (ListView) findViewById(R.id.routerecent);
		// Header row at list position 0. It carries no tag, so the item click listener ignores
		// taps on it.
		ImageView recentHeader = new ImageView(this);
		recentHeader.setBackgroundResource(R.drawable.recentsearchlist);
		mList.addHeaderView(recentHeader);

		Button btn = (Button) findViewById(R.id.intercity_result_top_back);
		btn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		activityState = false;
		super.onPause();
	}

	/**
	 * Reuses the application's shared database and asks the application to open one when none
	 * exists yet. If that also yields null, it shows a toast and finishes.
	 */
	private void initDB() {
		GumibusApplication gumibus = (GumibusApplication) this.getApplication();

		db = gumibus.getDB();
		if (db == null) {
			db = gumibus.initializeDB();

			if (db == null) {
				Toast.makeText(this,
						"외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Each tab button opens its screen with the hold animation and finishes this activity, so
	 * switching tabs replaces the screen instead of stacking it.
	 */
	private void initMenu() {
		Button menu01 = (Button) findViewById(R.id.menu01);
		menu01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RouteSearch.this, BookMark.class);
				startActivity(intent);
				overridePendingTransition(R.anim.hold, R.anim.hold);
				finish();
			}
		});

		Button menu02 = (Button) findViewById(R.id.menu02);
		menu02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RouteSearch.this, LineSearch.class);
				startActivity(intent);
				overridePendingTransition(R.anim.hold, R.anim.hold);
				finish();
			}
		});

		Button menu03 = (Button) findViewById(R.id.menu03);
		menu03.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RouteSearch.this,
						StationSearch.class);
				startActivity(intent);
				overridePendingTransition(R.anim.hold, R.anim.hold);
				finish();
			}
		});

		tvArrival = (TextView) findViewById(R.id.tvarrival);
		tvDeparture = (TextView) findViewById(R.id.tvdeparture);
	}

	private void initWidgetButton() {
		Button btnallclear = (Button) findViewById(R.id.allclear);
		btnallclear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(RouteSearch.this)
						.setTitle("알림")
						.setMessage("최근 조회내역을 지우시겠습니까?")
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Deletes every flagged recent-search row, then reruns the
										// same query onResume uses, so the rebuilt list reflects
										// the deletion.
										String del_recent = "delete from route_record where isbookmark = 1";
										db.execSQL(del_recent);
										routeRecentArray.clear();
										String recentquery = "select startstation, endstation from route_record " +
												"where isbookmark = 1";
										Cursor cur = db.rawQuery(recentquery, null);
										while(cur.moveToNext()){
											routeRecentArray.add(new Recentitem(cur.getString(0), cur.getString(1)));
										}
										cur.close();
										Adapter = new RouteRecentAdapter(RouteSearch.this, routeRecentArray);
										mList.setAdapter(Adapter); 
									}
								}).setNegativeButton("취소", null).show();
			}
		});

		Button btndeparture = (Button) findViewById(R.id.btndeparture);
		Button btnarrival = (Button) findViewById(R.id.btnarrival);
		Button btnsearch = (Button) findViewById(R.id.btnsearch);

		btndeparture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RouteSearch.this,
						RouteStationList.class);
				// The departure and arrival buttons open the same picker and differ only in
				// request code.
				startActivityForResult(intent, DEPARTURE);
			}
		});

		btnarrival.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RouteSearch.this,
						RouteStationList.class);
				startActivityForResult(intent, ARRIVAL);
			}
		});

		btnsearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in the order departure, arrival, then sameness, so only the first
				// problem found is shown as a toast.
				if (depatureStationName != null && !depatureStationName.equals("")) {
					if(arrivalStationName != null && !arrivalStationName.equals("")){
						if(depatureStationName.equals(arrivalStationName)){
							Toast.makeText(RouteSearch.this, "출발지와 도착지가 같습니다.", Toast.LENGTH_SHORT).show();
						} else {
							// Looks for an existing row with the same pair, so repeated searches
							// do not add duplicate recent entries.
							String strbookmark = "select * from route_record where isbookmark = 1 and startstation = ? and endstation = ?";
							Cursor cur = db.rawQuery(strbookmark,
									new String[] { depatureStationName, arrivalStationName });
							if (!cur.moveToNext()) {
								// The insert has no column list, so route_record must have exactly
								// three columns: start name, end name, and the flag 1 that the
								// list queries filter on.
								String insertRecentSelect = "insert into route_record values (?, ?, 1);";
								db.beginTransaction();
								try {
									db.execSQL(insertRecentSelect,
											new Object[] { depatureStationName, arrivalStationName });
									db.setTransactionSuccessful();
								} finally {
									db.endTransaction();
								}
							}
							cur.close();

							// SearchAd receives both ends as name, sid, latitude and longitude
							// extras, prefixed d for departure and a for arrival; the item click
							// listener sends the same keys.
							Intent intent = new Intent(RouteSearch.this, SearchAd.class);
							intent.putExtra("dStationName", depatureStationName);
							intent.putExtra("dSid", depatureSid);
							intent.putExtra("dLatitude", depatureLatitude);
							intent.putExtra("dLongitude", depatureLongitude);

							intent.putExtra("aStationName", arrivalStationName);
							intent.putExtra("aSid", arrivalSid);
							intent.putExtra("aLatitude", arrivalLatitude);
							intent.putExtra("aLongitude", arrivalLongitude);

							startActivity(intent);
						}
					}
					else
						Toast.makeText(RouteSearch.this, "도착지를 입력해주세요", Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(RouteSearch.this, "출발지를 입력해주세요", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilding the list here means a pair inserted by the search button shows up when the
		// user returns from SearchAd.
		routeRecentArray.clear();
		String recentquery = "select startstation, endstation from route_record where isbookmark = 1";
		Cursor cur = db.rawQuery(recentquery, null);
		while(cur.moveToNext()){
			routeRecentArray.add(new Recentitem(cur.getString(0), cur.getString(1)));
		}
		cur.close();
		Adapter = new RouteRecentAdapter(this, routeRecentArray);
		mList.setAdapter(Adapter); 

		mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag is the Recentitem that getView attached to this row.
				Recentitem item = (Recentitem) view.getTag();
				if (item != null) {
					
					// 출발지 ID - stationName - latitude - longitude
					String startquery = "select _id, s_Name, s_latitude, s_longitude from station where s_Name = ?";
					Cursor cur = db.rawQuery(startquery, new String[] { item.start });
					if(cur.moveToNext()){
						depatureSid = cur.getInt(0);
						depatureStationName = cur.getString(1);
						depatureLatitude = cur.getDouble(2);
						depatureLongitude = cur.getDouble(3);
					}
					cur.close();
					
					// 도착지
					String endquery = "select _id, s_Name, s_latitude, s_longitude from station where s_Name = ?";
					Cursor endcur = db.rawQuery(endquery, new String[] { item.end });
					if(endcur.moveToNext()){
						arrivalSid = endcur.getInt(0);
						arrivalStationName = endcur.getString(1);
						arrivalLatitude = endcur.getDouble(2);
						arrivalLongitude = endcur.getDouble(3);
					}
					endcur.close();
					
					Intent intent = new Intent(RouteSearch.this, SearchAd.class);
					intent.putExtra("dStationName", depatureStationName);
					intent.putExtra("dSid", depatureSid);
					intent.putExtra("dLatitude", depatureLatitude);
					intent.putExtra("dLongitude", depatureLongitude);

					intent.putExtra("aStationName", arrivalStationName);
					intent.putExtra("aSid", arrivalSid);
					intent.putExtra("aLatitude", arrivalLatitude);
					intent.putExtra("aLongitude", arrivalLongitude);

					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results leave the current selection untouched.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();

			switch (requestCode) {
			case DEPARTURE: {
				// These keys match what the station picker returns: stationName, pk, latitude and
				// longitude.
				depatureStationName = bundle.getString("stationName");
				depatureSid = bundle.getInt("pk");
				depatureLatitude = bundle.getDouble("latitude");
				depatureLongitude = bundle.getDouble("longitude");

				Log.i(TAG, depatureStationName + ", " + depatureLatitude
						+ ", " + depatureLongitude + ", " + depatureSid);
				tvDeparture.setText(depatureStationName);
			}
				break;

			case ARRIVAL: {
				arrivalStationName = bundle.getString("stationName");
				arrivalSid = bundle.getInt("pk");
				arrivalLatitude = bundle.getDouble("latitude");
				arrivalLongitude = bundle.getDouble("longitude");

				Log.i(TAG, arrivalStationName + ", " + arrivalLatitude + ", " + arrivalLongitude + ", " + arrivalSid);
				tvArrival.setText(arrivalStationName);
			}
				break;
			// A result with request code 0 restarts the banner loop: it sets activityState back to
			// true so the handler keeps rescheduling.
			case 0:
				if (resultCode == RESULT_OK) {
					activityState = true;
					mHandler.sendEmptyMessageDelayed(0, 5000);
				}
				break;
			}
		}
	}

	/**
	 * Each message shows one banner and posts the next message 5000 ms later. For example, with
	 * Main.adcount of 3 the index runs 1, 2, 3, 1.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (activityState) {
				if (Main.dbandad) {
					// Banner files sit in the app's private files directory, named banner1.png,
					// banner2.png and so on.
					String path = Environment.getDataDirectory()
							.getAbsolutePath()
							+ "/data/com.priretec.gumibus/files/banner"
							+ banner_i + ".png";
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					Log.i("Express_BookMark", path);
					iv_banner.setImageBitmap(bitmap);
					iv_banner.setTag(banner_i);
					// Called with the index of the banner just shown and the value 1.
					GumibusApplication.setCount(banner_i, 1);
					banner_i++;
					if (banner_i > Main.adcount)
						banner_i = 1;
					mHandler.sendEmptyMessageDelayed(0, 5000);
				} else {
					// Without Main.dbandad the default drawable is shown, but the index still
					// advances so the rotation stays in step.
					iv_banner.setImageResource(R.drawable.defaultbanner);
					iv_banner.setTag(banner_i);
					banner_i++;
					if (banner_i > Main.adcount)
						banner_i = 1;
					mHandler.sendEmptyMessageDelayed(0, 5000);
				}
			}
		};
	};

	/**
	 * 아이템 하나를 나타내는 클래스
	 */
	class Recentitem {
		/**
		 * Station names as stored in route_record; the item click listener later matches them
		 * against station.s_Name.
		 */
		String start;
		String end;

		public Recentitem(String _start, String _end) {
			start = _start;
			end = _end;
		}
	}

	private class RouteRecentAdapter extends BaseAdapter {
		LayoutInflater inflater;
		ArrayList<Recentitem> arSrc;

		public RouteRecentAdapter(Context context, ArrayList<Recentitem> arItem) {
			inflater = LayoutInflater.from(context);
			// Holds the caller's list itself, so clearing routeRecentArray also empties this
			// adapter's data.
			arSrc = arItem;
		}

		// 전체 아이템 갯수
		@Override
		public int getCount() {
			return arSrc.size();
		}

		// 해당 갯수를 치환하는 객체 꺼내옴
		@Override
		public Object getItem(int position) {
			return arSrc.get(position);
		}

		// 해당 갯수를 치환하는 객체의 고유 id return
		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since rows have no stable key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused; a new one is inflated only when none is passed in.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.row_routerecent, parent, false);
			}
			// The tag is reset on every call because a recycled view may still carry another row's
			// item.
			convertView.setTag(arSrc.get(position));

			TextView start = (TextView) convertView
					.findViewById(R.id.startstation);
			start.setText(arSrc.get(position).start);

			TextView end = (TextView) convertView
					.findViewById(R.id.endstation);
			end.setText(arSrc.get(position).end);

			return convertView;
		}
	}
}
