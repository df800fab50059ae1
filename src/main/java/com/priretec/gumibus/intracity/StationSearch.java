/*
 * Shows the in-city bus station search screen: a list that starts with recently chosen stations,
 * narrows as the user types in the search field, and can gain a section of stations within 500 m
 * of the device. Text changes query the station table into StationArray and swap in a fresh
 * StationSearchAdapter. A row click records the station in recentSearch and opens StationResult;
 * on return, the recent list is rebuilt. Location fixes from the network provider run
 * closeStationFind over every station, and closeStationHandler rebuilds the list as two sections.
 * mHandler separately advances a banner counter every five seconds while the screen is active.
 */
package com.priretec.gumibus.intracity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cauly.android.ad.AdView;
import com.priretec.gumibus.ExEditText;
import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.InterfaceKeyback;
import com.priretec.gumibus.Main;
import com.priretec.gumibus.R;

import java.util.ArrayList;

public class StationSearch extends Activity {
	private static final String TAG = "StationSearch";
	private ListView mList;
	private double myLatitude;
	private double myLongitude;
	private SQLiteDatabase db;
	StationSearchAdapter Adapter;
	StationSearchAdapter closeAdapter;
	private AdView iv_banner;
	private int banner_i = 1;
	/**
	 * Cleared in onPause so the five-second banner chain in mHandler stops rescheduling itself;
	 * set again when request code 0 returns RESULT_OK.
	 */
	private boolean activityState = true;
	/**
	 * Holds whatever the main list shows: recent stations or search results. Adapters keep a
	 * reference to this list rather than a copy, so clearing and refilling it changes what they
	 * display.
	 */
	ArrayList<StationData> StationArray = new ArrayList<StationData>();
	/**
	 * Stations found within 500 m by closeStationFind; shown as the first section of
	 * section_adapter.
	 */
	ArrayList<StationData> closestation = new ArrayList<StationData>();

	SectionedAdapter section_adapter;
	ImageView stopover_header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_intracity_stationsearch);
		// The database must be ready before initListView queries recentSearch, and the list must
		// exist before initWidget wires the search field to it.
		initDB();
		if (isFinishing())
			return;
		initListView();
		initWidget();
		initMenu();

		initAdvertisementBanner();
	}

	@Override
	protected void onPause() {
		activityState = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db = null;
	}

	Handler mHandler = new Handler() {
		// A message that arrives while activityState is true and no what 0 message is pending
		// advances banner_i and schedules another what 0 message five seconds later, so one chain
		// keeps running until onPause. With Main.adcount 3, banner_i cycles 1, 2, 3, 1.
		public void handleMessage(Message msg) {
			if (activityState && !hasMessages(0)) {
				if (Main.dbandad) {
					String path = Environment.getDataDirectory()
							.getAbsolutePath();
					path += "/data/com.priretec.gumibus/files/banner" + banner_i
							+ ".png";
					BitmapFactory.decodeFile(path);
					Log.i("Express_BookMark", path);

					// Records a count for the current banner index before moving to the next one.
					GumibusApplication.setCount(banner_i, 1);

					banner_i++;

					if (banner_i > Main.adcount) {
						banner_i = 1;
					}

					mHandler.sendEmptyMessageDelayed(0, 5000);

				} else {
					banner_i++;

					if (banner_i > Main.adcount) {
						banner_i = 1;
					}

					mHandler.sendEmptyMessageDelayed(0, 5000);

				}
			}
			// What 1 is sent after a row click or the Enter key. It restores the bottom menu and
			// banner, which the touch listener hides while the field is being typed in.
			if (msg.what == 1) {
				li.setVisibility(View.VISIBLE);
				iv_banner.setVisibility(View.VISIBLE);
			}
		};
	};

	private void initAdvertisementBanner() {
		iv_banner = (AdView) findViewById(R.id.ad);
	}

	/**
	 * Binds a list of StationData to row_searchstation rows. The list is held by reference, so the
	 * caller owns it and decides when to clear or refill it.
	 */
	private class StationSearchAdapter extends BaseAdapter {
		LayoutInflater inflater;
		ArrayList<StationData> stationdata;

		public StationSearchAdapter(Context context,
				ArrayList<StationData> data) {
			inflater = LayoutInflater.from(context);
			stationdata = data;
		}

		@Override
		public int getCount() {
			return stationdata.size();
		}

		@Override
		public Object getItem(int position) {
			return stationdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Drawing any row hides the info text, so the text stays visible only while the list
			// has nothing to draw.
			if (resultinfo != null)
				resultinfo.setVisibility(View.GONE);
			StationData sData = stationdata.get(position);
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.row_searchstation, parent,
						false);
			}
			// The displayed number is the stored id plus 10000. For example, sid 123 named "A"
			// shows as "A (10123)".
			String sText = String.format("%s (%d)", sData.getStationName(),
					sData.getStationId() + 10000);
			TextView station = (TextView) view.findViewById(R.id.tvstation);
			station.setText(sText);

			// The click listener reads the station's key and name from this tag instead of going
			// back to the adapter's list.
			ViewHolder data = new ViewHolder();
			data.sName = sData.stationName;
			data.primarykey = sData.sid;

			RelativeLayout line = (RelativeLayout) view.findViewById(R.id.row);
			if (position % 2 == 0) {
				line.setBackgroundResource(R.drawable.row_intracity_01);
			} else {
				line.setBackgroundResource(R.drawable.row_intracity_02);
			}
			view.setTag(data);
			return view;
		}
	}

	AdapterView.OnItemClickListener clicklistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Relies on the tag set in getView; header views carry no tag and are ignored.
			ViewHolder holder = (ViewHolder) view.getTag();
			if (holder == null)
				return;

			String query = String
					.format("select * from recentSearch where re_type = 1 and rs_id = %d",
							holder.primarykey);
			Cursor cur = db.rawQuery(query, null);
			// An existing recentSearch row of type 1 for this station means nothing is inserted,
			// so each station appears at most once in the recent list.
			if (cur.moveToNext())
				;
			else {
				// The columns are a NULL id so SQLite assigns one, the station key, type 1 for
				// station searches, and the name. The toast says the station was added to recent
				// searches.
				String insertRecentSelect = "insert into recentSearch values (NULL, ?, 1, ?)";
				db.beginTransaction();
				try {
					db.execSQL(insertRecentSelect, new Object[] {
							holder.primarykey, holder.sName });
					db.setTransactionSuccessful();

					Toast.makeText(StationSearch.this,
							"최근검색에 추가되었습니다.", Toast.LENGTH_SHORT).show();
				} finally {
					db.endTransaction();
				}
			}
			cur.close();

			Intent intent = new Intent(StationSearch.this,
					StationResult.class);
			intent.putExtra("sid", holder.primarykey);
			intent.putExtra("stationName", holder.sName);
			// Brings back the menu and banner after half a second, in case the keyboard had hidden
			// them.
			mHandler.sendEmptyMessageDelayed(1, 500);
			startActivityForResult(intent, ROOT);
			overridePendingTransition(R.anim.hold, R.anim.hold);
		}
	};

	/**
	 * Request code used for StationResult, whose result decides whether this screen closes or
	 * reloads.
	 */
	private final static int ROOT = 0x0001;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ROOT: {
			// 메인엑티비티로 종료
			if (resultCode == RESULT_OK) {
				finish();
				break;
			}
			// Clearing the text fires the TextWatcher, which fills StationArray with every
			// station. The reload below must come after it, or the recent list would be replaced
			// by the full station table.
			textline.setText("");
			StationArray.clear();
			String line = "select _id, rs_id ,stationName from recentSearch where re_type = 1;";
			Cursor cur = db.rawQuery(line, null);
			while (cur.moveToNext()) {
				StationArray.add(new StationData(cur.getInt(1), cur.getString(2)));
			}
			cur.close();

			// In the "notice" preferences, "gps" is 1 once the user has accepted location use.
			// Only then is the two-section layout rebuilt, with closestation kept from the last
			// search.
			int gps = getSharedPreferences("notice", 0).getInt("gps", 0);

			if (gps == 1) {
				section_adapter = new SectionedAdapter() {

					@Override
					protected View getHeaderView(String caption, int index,
							View convertView, ViewGroup parent) {
						// Section 0 gets a caption header for nearby stations within 500 m.
						// Section 1 gets the same recent-search image used as the plain list's
						// header.
						if (index == 0) {
							convertView = getLayoutInflater()
									.inflate(R.layout.header_line, null);
							TextView tvnumber = (TextView) convertView
									.findViewById(R.id.header_busnumber);
							tvnumber.setText("현재 위치에서 가까운 정류장(500m이내)");
							tvnumber.setTextSize(12);
						} else if (index == 1) {
							ImageView view = new ImageView(StationSearch.this);
							view.setBackgroundResource(R.drawable.recent_search_row);
							return view;
						}
						return convertView;
					}
				};

				closeAdapter = new StationSearchAdapter(this, closestation);
				section_adapter.addSection("businfo", closeAdapter);
				Adapter = new StationSearchAdapter(this, StationArray);
				section_adapter.addSection("stationinfo", Adapter);

				// The sectioned layout brings its own headers, so the single image header added in
				// initListView is taken off first.
				mList.removeHeaderView(stopover_header);
				mList.setAdapter(section_adapter);
				break;
			}
			Adapter = new StationSearchAdapter(this, StationArray);
			mList.setAdapter(Adapter);
			break;
		}
		// Request code 0 returning RESULT_OK reactivates the screen and restarts the banner chain
		// that onPause stopped.
		case 0:
			if (resultCode == RESULT_OK) {
				activityState = true;
				mHandler.sendEmptyMessageDelayed(0, 5000);
			}
			break;
		}
	}

	private void initListView() {
		// Column 1 is rs_id, the station key, and column 2 is the stored name; _id is selected but
		// not read.
		String line = "select _id, rs_id ,stationName from recentSearch where re_type = 1;";
		Cursor cur = db.rawQuery(line, null);
		while (cur.moveToNext()) {
			StationArray.add(new StationData(cur.getInt(1), cur.getString(2)));
		}
		cur.close();

		Adapter = new StationSearchAdapter(this, StationArray);
		mList = (ListView) findViewById(R.id.stationsearch);
		stopover_header = new ImageView(this);
		stopover_header.setBackgroundResource(R.drawable.recent_search_row);
		// On this Android API, the header is added before setAdapter so the list accepts it; row
		// positions then include this header.
		mList.addHeaderView(stopover_header);
		mList.setAdapter(Adapter);
		mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mList.setOnItemClickListener(clicklistener);
	}

	/**
	 * The preference "gps" acts as a three-state flag: 0 never asked, 1 accepted, 2 declined. A
	 * decline asks again on the next call, while acceptance skips the dialog and goes straight to
	 * location updates.
	 */
	private void askGPS() {
		final SharedPreferences pref = getSharedPreferences("notice",
				MODE_PRIVATE);
		int gps = pref.getInt("gps", 0);
		final SharedPreferences.Editor edit = pref.edit();
		if (gps == 0 || gps == 2) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"현재 위치정보를 사용하여  \r\n" + " 주변정류장을 검색하시겠습니까?")
					.setCancelable(false)
					.setPositiveButton("확인",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									edit.putInt("gps", 1);
									edit.commit();
									// The finder runs right away with the current myLatitude and
									// myLongitude, which may still hold earlier or default values.
									// Later fixes reach the listener and search again.
									GPSInit();
									closeStationFind stationfinder = new closeStationFind(
											myLatitude, myLongitude);
									stationfinder.start();
								}
							})
					.setNegativeButton("취소",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									edit.putInt("gps", 2);
									edit.commit();
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		} else if (gps == 1) {
			GPSInit();
			getLocation();
		}
	}

	private void initWidget() {
		Button btn = (Button) findViewById(R.id.intercity_result_top_back);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StationSearch.this.finish();
			}
		});

		Button bt_station_search = (Button) findViewById(R.id.bt_station_search);
		bt_station_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Registers for location updates and then scans at once with the coordinates
				// already held; each later fix repeats the scan through locationlistener.
				GPSInit();
				closeStationFind stationfinder = new closeStationFind(
						myLatitude, myLongitude);
				stationfinder.start();
			}
		});

		Button btnallclear = (Button) findViewById(R.id.allclear);
		btnallclear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(StationSearch.this)
						.setTitle("알림")
						.setMessage("최근 조회내역을 지우시겠습니까?")
						.setPositiveButton("확인",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Removes only station entries (type 1) from recentSearch;
										// other types stay.
										String del_recent = "delete from recentSearch where re_type = 1";
										db.execSQL(del_recent);
										StationArray.clear();
										String line = "select _id, stationName, rs_id from recentSearch where re_type = 1;";
										Cursor cur = db.rawQuery(line, null);
										while (cur.moveToNext()) {
											StationArray
													.add(new StationData(cur
															.getInt(0), cur
															.getString(1)));
										}
										cur.close();
										// The same StationArray instance backs Adapter, so a
										// change notice is enough here and no new adapter is
										// needed.
										Adapter.notifyDataSetChanged();

										SharedPreferences pref = getSharedPreferences(
												"notice", 0);

										int gps = pref.getInt("gps",
												0);

										if (gps == 1) {
											resultinfo.setVisibility(View.VISIBLE);
											resultinfo.setVisibility(View.GONE);
										} else {
											resultinfo
													.setVisibility(View.VISIBLE);
										}
									}
								}).setNegativeButton("취소", null).show();
			}
		});

		resultinfo = (TextView) findViewById(R.id.stationinfoText);
		resultinfo.setVisibility(View.VISIBLE);
		mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		textline = (ExEditText) this.findViewById(R.id.textline);
		textline.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String line;
				String[] args = null;
				// Reads the field itself rather than the callback's CharSequence; both hold the
				// new text at this point.
				String input = textline.getText().toString();
				// Empty input lists every station, in table order.
				if (input.equals("")) {
					line = "select _id, s_Name, _id from station";
				} else {
					// The input is wrapped for a substring match on name or on s_cho. For example,
					// "12" matches names or s_cho values containing "12" and, since it parses as a
					// number, also a station whose s_id equals 12.
					String pattern = "%" + input + "%";
					try {
						// Used only as a numeric test; the input still goes to SQLite as a bound
						// string, never through string formatting.
						Integer.parseInt(input);
						Log.i(TAG, input);
						line = "select _id, s_Name, _id from station where s_Name like ? or s_cho like ? or s_id=?";
						args = new String[] { pattern, pattern, input };
					} catch (NumberFormatException e) {
						line = "select _id, s_Name, _id from station where s_Name like ? or s_cho like ?";
						args = new String[] { pattern, pattern };
					}
				}

				// Clearing the list before each query keeps results from earlier keystrokes from
				// piling up.
				StationArray.clear();
				Cursor cur = db.rawQuery(line, args);
				while (cur.moveToNext()) {
					StationArray
							.add(new StationData(cur.getInt(0), cur.getString(1)));
				}
				cur.close();

				Adapter = new StationSearchAdapter(StationSearch.this,
						StationArray);
				mList.setAdapter(Adapter);

				resultinfo.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		li = (LinearLayout) findViewById(R.id.bottommenu);
		// Touching the search field hides the bottom menu and banner to leave room for the
		// keyboard. It returns false so the field still gets focus and the cursor.
		textline.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				li.setVisibility(View.GONE);
				iv_banner.setVisibility(View.GONE);
				return false;
			}
		});

		// Called by ExEditText when the keyboard is closed with back, which undoes what the touch
		// listener hid.
		InterfaceKeyback keyback = new InterfaceKeyback() {
			public void closeSoftInput() {
				li.setVisibility(View.VISIBLE);
				iv_banner.setVisibility(View.VISIBLE);

			}
		};
		textline.setKeyBack(keyback);

		textline.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter acts, so one press hides the keyboard and schedules
				// the menu restore once rather than twice.
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					mImm.hideSoftInputFromWindow(textline.getWindowToken(), 0);
					mHandler.sendEmptyMessageDelayed(1, 50);
				}
				return false;
			}
		});
	}

	private void initDB() {
		// The database is shared through the application object. If it is missing, it is opened
		// once; if that also fails, the user is told the external storage cannot be reached and
		// the screen closes.
		GumibusApplication gumibus = (GumibusApplication) getApplication();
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
	 * Each menu button starts a sibling screen and finishes this one, so the screens replace one
	 * another instead of stacking.
	 */
	private void initMenu() {
		Button menu01 = (Button) findViewById(R.id.menu01);
		menu01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StationSearch.this, BookMark.class);
				startActivity(intent);
				overridePendingTransition(R.anim.hold, R.anim.hold);
				StationSearch.this.finish();
			}
		});

		Button menu02 = (Button) findViewById(R.id.menu02);
		menu02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StationSearch.this, LineSearch.class);
				startActivity(intent);
				overridePendingTransition(R.anim.hold, R.anim.hold);
				StationSearch.this.finish();
			}
		});

		Button menu04 = (Button) findViewById(R.id.menu04);
		menu04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StationSearch.this,
						Information.class);
				startActivity(intent);
				overridePendingTransition(R.anim.hold, R.anim.hold);
				StationSearch.this.finish();
			}
		});
	}

	/**
	 * Only primarykey and sName are filled in by getView; the view fields are not set anywhere
	 * shown.
	 */
	static class ViewHolder {
		TextView station;
		RelativeLayout line;
		TextView interval;
		ImageView title;
		TextView StationName;
		int primarykey;
		String sName;
	}

	ExEditText textline;
	LinearLayout li;
	private InputMethodManager mImm;
	static TextView resultinfo;

	/**
	 * Pairs a station key with its name. The key is what is stored in recentSearch and passed to
	 * StationResult as "sid".
	 */
	class StationData {
		String stationName;
		int sid;

		public StationData(int _id, String _name) {
			sid = _id;
			stationName = _name;
		}

		public String getStationName() {
			return stationName;
		}

		public int getStationId() {
			return sid;
		}
	}

	private LocationManager location;

	/**
	 * Despite start(), this runs on the calling thread; it is not a Thread. It reads every
	 * station, keeps those within 500 m, then posts what 0 to closeStationHandler to redraw the list.
	 */
	class closeStationFind {
		double mylatitude;
		double mylongitude;

		public closeStationFind(double _mylat, double _mylon) {
			mylatitude = _mylat;
			mylongitude = _mylon;
		}

		public void start() {
			String query = "select _id, s_Name, s_latitude, s_longitude from station";
			Cursor cur = db.rawQuery(query, null);
			while (cur.moveToNext()) {
				// Column 3 is s_longitude and column 2 is s_latitude in the select list, and they
				// are read into these variables exactly as written here.
				double latitude = cur.getDouble(3);
				double longitude = cur.getDouble(2);

				float[] results = new float[3];
				// results[0] receives the distance in metres. A station 480 m away is kept and one
				// 520 m away is skipped.
				Location.distanceBetween(mylatitude, mylongitude, latitude,
						longitude, results);

				if (results[0] <= 500) {
					// Adds to closestation without clearing it. The location listener clears the
					// list before each call, but the button and dialog paths keep whatever was
					// already there.
					closestation.add(new StationData(cur.getInt(0), cur
							.getString(1)));
				}
			}
			cur.close();
			// Hands the list rebuild to a Handler rather than touching mList directly here.
			closeStationHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * What 0 rebuilds the list as two sections: nearby stations followed by StationArray. A new
	 * adapter is made for each section every time, so the sectioned layout always reflects both
	 * lists as they are now.
	 */
	Handler closeStationHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				section_adapter = new SectionedAdapter() {

					@Override
					protected View getHeaderView(String caption, int index,
							View convertView, ViewGroup parent) {
						if (index == 0) {
							convertView = getLayoutInflater()
									.inflate(R.layout.header_line, null);
							TextView tvnumber = (TextView) convertView
									.findViewById(R.id.header_busnumber);
							tvnumber.setText("현재 위치에서 가까운 정류장(500m이내)");
							tvnumber.setTextSize(12);
						} else if (index == 1) {
							ImageView view = new ImageView(StationSearch.this);
							view.setBackgroundResource(R.drawable.recent_search_row);
							return view;
						}
						return convertView;
					}
				};

				closeAdapter = new StationSearchAdapter(StationSearch.this,
						closestation);
				section_adapter.addSection("businfo", closeAdapter);
				Adapter = new StationSearchAdapter(StationSearch.this,
						StationArray);
				section_adapter.addSection("stationinfo", Adapter);

				mList.removeHeaderView(stopover_header);
				mList.setAdapter(section_adapter);
				break;
			}
		};
	};

	private final LocationListener locationlistener = new LocationListener() {
		// Every fix, with no minimum time or distance, clears the nearby list and scans the whole
		// station table again.
		public void onLocationChanged(Location location) {
			myLatitude = location.getLatitude();
			myLongitude = location.getLongitude();
			Log.i("Lati", "test ch " + myLatitude);
			Log.i("Long", "test ch " + myLongitude);
			closestation.clear();
			closeStationFind stationfinder = new closeStationFind(myLatitude,
					myLongitude);
			stationfinder.start();
		}

		public void onProviderDisabled(String provider) {
			Log.i("Lati", "dis ");
		}

		public void onProviderEnabled(String provider) {
			Log.i("Lati", "en");
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.i("Lati", "ch ");
		}
	};

	/**
	 * Logs Wi-Fi and mobile availability, then registers locationlistener on the network provider
	 * with zero minimum time and distance. Updates continue until onStop or getLocation removes
	 * them.
	 */
	private void GPSInit() {
		String status;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		boolean isWifiAvail = cm.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).isAvailable();
		boolean isWifiConn = cm.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).isConnected();
		boolean isMobileAvail = cm.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE).isAvailable();
		boolean isMobileConn = cm.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE).isConnected();

		status = "WiFi\nAvail = " + isWifiAvail + "\n" + "Conn = " + isWifiConn
				+ "\n" + "Mobile\n" + "Avail = " + isMobileAvail + "\n"
				+ "Conn = " + isMobileConn + "\n";

		Log.i("status", status);

		location = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		location.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
				locationlistener);
	}

	/**
	 * Shows a one-button warning dialog with the given message.
	 */
	private void AlertShow(String msg) {
		AlertDialog.Builder alert_internet_status = new AlertDialog.Builder(
				this);
		alert_internet_status.setTitle("Warning");
		alert_internet_status.setMessage(msg);
		alert_internet_status.setPositiveButton("close",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alert_internet_status.show();
	}

	/**
	 * Asks whether to turn on GPS; confirming opens the system location settings through
	 * showGpsOptions.
	 */
	private void createGpsDisabledAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("정류장 검색시 GPS 정보가 필요합니다. GPS를 켜시겠습니까?")
				.setCancelable(false)
				.setPositiveButton("확인",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								showGpsOptions();
							}
						})
				.setNegativeButton("취소",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showGpsOptions() {
		Intent gpsOptionsIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(gpsOptionsIntent);
	}

	/**
	 * Reads the last network fix into myLatitude and myLongitude, then removes and re-registers
	 * locationlistener so it is never registered twice. Needs GPSInit to have set location first.
	 */
	private Location getLocation() {
		Location loc = location
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		myLatitude = loc.getLatitude();
		myLongitude = loc.getLongitude();

		if (location != null) {
			location.removeUpdates(locationlistener);
		}
		location.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
				locationlistener);

		return loc;
	}

	/**
	 * Removing updates in onStop keeps network fixes, and their full-table scans, from continuing
	 * while the screen is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (location != null) {
			location.removeUpdates(locationlistener);
		}
	}
}
