/*
 * Shows a screen of bus lines read from the shared SQLite database. On open it lists the lines
 * recorded in recentSearch with re_type 0, and typing in the text box replaces that list with a
 * LIKE search on bi_busid. Both queries feed the same BusLineAdapter through changeCursor, and its
 * bindView hides the static resultinfo message whenever a row is drawn. Tapping a row opens LineAd
 * with the row's _id, first adding it to recentSearch when in search mode. A Handler steps a
 * banner counter every five seconds while activityState is true, and also brings back the bottom
 * menu and banner after the keyboard closes.
 */
package com.priretec.gumibus.intracity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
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
import android.widget.Button;
import android.widget.CursorAdapter;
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

public class LineSearch extends Activity {
	/**
	 * Static, so it outlives a single instance; onCreate resets it to false so a new screen starts
	 * in recent-list mode, and the first text change sets it to true.
	 */
	private static boolean lineSearch = false;
	private ListView mList;
	private SQLiteDatabase db;
	private BusLineAdapter Adapter;
	ExEditText textline;
	InputMethodManager mImm;
	/**
	 * Static because the static BusLineAdapter reaches it directly from bindView to hide the
	 * empty-list message.
	 */
	private static TextView resultinfo;
	private static final String TAG = "LineSearch";
	private final int LINE = 0;
	/**
	 * Gates the five-second banner loop: onPause clears it so the next message does not
	 * reschedule, and onActivityResult sets it again for request code 0.
	 */
	private boolean activityState = true;
	/**
	 * Counts 1 up to Main.adcount and wraps; with adcount 3 it runs 1, 2, 3, 1.
	 */
	int banner_i = 1;

	LinearLayout li;

	 AdView iv_banner;

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (activityState) {
				if (Main.dbandad) {

					String path = Environment.getDataDirectory()
							.getAbsolutePath();
					// Builds the path banner<i>.png under the app's files folder, for example
					// banner2.png when banner_i is 2.
					path = path + "/data/com.priretec.gumibus/files/banner"
							+ banner_i + ".png";
					BitmapFactory.decodeFile(path);
					Log.i("Express_BookMark", path);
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
			if(msg.what==1){
				li.setVisibility(View.VISIBLE);
				iv_banner.setVisibility(View.VISIBLE);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_intracity_linesearch);

		lineSearch = false;

		// initDB must run before initListView, whose first query uses db.
		initDB();
		if(isFinishing()) return;

		initWidget();

		initListView();

		initMenu();

		initAdvertiseBanner();
	}


	@Override
	protected void onPause() {
		activityState = false;

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Only the adapter's cursor is closed; the database came from GumibusApplication, so here
		// only the field is cleared. There is no adapter when onCreate stopped without a database.
		if(Adapter != null)
			Adapter.getCursor().close();

		db = null;
	}


	private void initAdvertiseBanner() {
		iv_banner=(AdView)findViewById(R.id.ad);
	}

	private void initListView(){

		// The column order here fixes the indexes used in bindView: 0 is _id, 1 bi_busid, 5
		// bi_departure, 6 bi_arrival, 7 bi_interval.
		String line = "select _id, bi_busid, bi_info, bi_direction, bi_class, bi_departure, bi_arrival,bi_interval from bis_info where _id IN (select rs_id from recentSearch where re_type = 0);";
		Cursor cur = db.rawQuery(line, null);
		Adapter = new BusLineAdapter(this, cur);
		mList = (ListView)findViewById(R.id.linesearch);
		mList.setAdapter(Adapter);
		mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(lineSearch)
				{
					TextView text = (TextView) view.findViewById(R.id.toptext);

					// The holder was attached in newView, and its primarykey is the _id from
					// column 0 of the bound row.
					ViewHolder holder = (ViewHolder) view.getTag();

					// The key is an int formatted with %d, so only a number can enter the SQL
					// text.
					String query = String.format("select * from recentSearch where re_type = 0 and rs_id = %d", holder.primarykey);
					Cursor cur = db.rawQuery(query, null);

					// A row is inserted only when this check finds no re_type 0 row for the key,
					// the type the insert writes and the startup list reads.
					if(cur.moveToNext() == false)
					{
						/* 최근 검색 추가 하기 */
						String insertRecentSelect = String.format("insert into recentSearch values (NULL, %d, 0, '');", holder.primarykey);
						db.beginTransaction();
						try
						{
							db.execSQL(insertRecentSelect);
							db.setTransactionSuccessful();
							Toast.makeText(LineSearch.this, "최근검색에 추가되었습니다.", Toast.LENGTH_SHORT).show();
						}
						finally
						{
							db.endTransaction();
						}
					}
					cur.close();

					Intent intent = new Intent(LineSearch.this, LineAd.class);
					intent.putExtra("busLine", text.getText().toString());
					intent.putExtra("pk", holder.primarykey);
					intent.putExtra("where", LINE);
					// Request code 1: if LineAd returns RESULT_OK, onActivityResult finishes this
					// screen too.
					startActivityForResult(intent, 1);

					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
					li.setVisibility(View.VISIBLE);
					iv_banner.setVisibility(View.VISIBLE);

				}else{


					TextView text = (TextView) view.findViewById(R.id.toptext);

					ViewHolder holder = (ViewHolder) view.getTag();

					Intent intent = new Intent(LineSearch.this, LineAd.class);
					intent.putExtra("pk", holder.primarykey);
					intent.putExtra("busLine", text.getText().toString());
					startActivityForResult(intent, 1);

					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
					li.setVisibility(View.VISIBLE);
					iv_banner.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void initDB() {
		GumibusApplication gumibus = ((GumibusApplication) getApplication());
		db = gumibus.getDB();
		// The application may not have opened the database yet, so initializeDB is tried once
		// before giving up with a toast and finish().
		if(db == null)
		{
			db = gumibus.initializeDB();
			if(db == null)
			{
				Toast.makeText(LineSearch.this, "외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	private void initWidget(){

		mImm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		li = (LinearLayout) findViewById(R.id.bottommenu);

		textline = (ExEditText)findViewById(R.id.textline);

		// 완료 버튼
		Button btn = (Button)findViewById(R.id.intercity_result_top_back);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 최근 조회내역 전체 삭제
		Button btnallclear = (Button)findViewById(R.id.allclear);
		btnallclear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new AlertDialog.Builder(LineSearch.this)
				.setTitle("알림")
				.setMessage("최근 조회내역을 지우시겠습니까?")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//삭제 최근 검색
						String del_recent = "delete from recentSearch where re_type = 0";
						db.execSQL(del_recent);

						String line = "select _id, bi_busid, bi_info, bi_direction, bi_class, bi_departure, bi_arrival,bi_interval from bis_info where _id IN (select rs_id from recentSearch where re_type = 0);";
						Cursor cur = db.rawQuery(line, null);
						// changeCursor closes the previous cursor, so the old result set is not
						// leaked.
						Adapter.changeCursor(cur);
						Adapter.notifyDataSetChanged();
						// Shown first and hidden again by bindView if any row is bound, so it
						// stays visible only when the delete left nothing to list.
						resultinfo.setVisibility(View.VISIBLE);
					}
				})
				.setNegativeButton("취소", null)
				.show();
			}

		});


		// 북마크가 없습니다. 메시지 보여주기
		resultinfo = (TextView)findViewById(R.id.bookmarkinfoText);
		resultinfo.setVisibility(View.VISIBLE);

		textline
		.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {
				// Stays true for the rest of this screen, so even after the box is cleared a tap
				// follows the recent-search branch.
				lineSearch = true;

				// group by bi_busid keeps one row per bus number, and bi_class = 0 limits the
				// search to that class.
				String line = "select _id, bi_busid, bi_info, bi_direction, bi_class, bi_departure, bi_arrival,bi_interval from bis_info where _id IN (select _id from bis_info where bi_busid like ?) and bi_class = 0 group by bi_busid";
				// Wraps the text in wildcards: typing 5 gives %5%, which matches bi_busid 5, 15 or
				// 150; an empty box gives %% and lists every class 0 line. It is passed as a bind
				// argument, so quotes in the input cannot change the SQL.
				String keyword = "%" + textline.getText().toString() + "%";

				Log.i(TAG,"!!"+line);
				Cursor cur = db.rawQuery(line, new String[] { keyword });
				Adapter.changeCursor(cur);
				Adapter.notifyDataSetChanged();
				resultinfo.setVisibility(View.VISIBLE);
			}


			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {

			}


			public void afterTextChanged(Editable s) {

			}

		});
		textline.setOnTouchListener(new     View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the menu and banner while the keyboard is in use; returning false lets the
				// edit box still take the touch and focus.
				li.setVisibility(View.GONE);
				iv_banner.setVisibility(View.GONE);
				return false;
			}
		});

		InterfaceKeyback keyback=new InterfaceKeyback() {
			@Override
			public void closeSoftInput() {
				// Called through ExEditText when the keyboard is closed with back, undoing what
				// the touch listener hid.
				li.setVisibility(View.VISIBLE);
				iv_banner.setVisibility(View.VISIBLE);
			}
		};


		textline.setKeyBack(keyback);

		textline.setOnKeyListener(new View.OnKeyListener() { // 버튼을 눌렸을 때
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if(event.getAction()==KeyEvent.ACTION_DOWN
						&&keyCode==KeyEvent.KEYCODE_ENTER){

					mImm.hideSoftInputFromWindow(textline
							.getWindowToken(), 0);
					// Instead of showing the views here, posts what 1 so the handler shows them 50
					// ms later; returning false still passes the key on to the edit box.
					mHandler.sendEmptyMessageDelayed(1,50);
				}
				return false;
			}
		});
	}

	private void initMenu() {
		Button menu01 = (Button) findViewById(R.id.menu01);
		menu01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each menu button starts its screen and finishes this one, so the screens replace
				// one another instead of stacking.
				Intent intent = new Intent(LineSearch.this,
						BookMark.class);
				startActivity(intent);
				overridePendingTransition(R.anim.hold, R.anim.hold);
				finish();
			}
		});

		Button menu03 = (Button) findViewById(R.id.menu03);
		menu03.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LineSearch.this,
						StationSearch.class);
				startActivity(intent);
				overridePendingTransition(R.anim.hold, R.anim.hold);
				finish();
			}
		});

		Button menu04 = (Button) findViewById(R.id.menu04);
		menu04.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LineSearch.this,
						Information.class);
				startActivity(intent);
				overridePendingTransition(R.anim.hold, R.anim.hold);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		switch (requestCode) {
			// Request code 0 with RESULT_OK restarts the banner loop that onPause stopped.
			case 0:
				if (resultCode == RESULT_OK) {
					activityState = true;
					mHandler.sendEmptyMessageDelayed(0, 5000);
				}
				break;
			case 1:
				if(resultCode == RESULT_OK){
					finish();
				}
				break;
			default:
				break;
		}
	}

	public static class BusLineAdapter extends CursorAdapter {
		private LayoutInflater inflater;
		private Resources res;
		/**
		 * One holder field is shared: newView fills it for a fresh row and bindView reloads it
		 * from the row's tag before writing to it.
		 */
		private ViewHolder holder;

		public BusLineAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			inflater = LayoutInflater.from(context);
			res = context.getResources();
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			holder = (ViewHolder) view.getTag();

			// Position within the cursor drives the striping below: rows 0, 2, 4 get the even
			// background.
			int index = cursor.getPosition();

			if(resultinfo != null)
			{
				resultinfo.setVisibility(View.GONE);
			}

			holder.primarykey = cursor.getInt(0);
			holder.busNumber.setVisibility(View.VISIBLE);
			holder.busNumber.setText(cursor.getString(1));
			holder.busNumber.setTypeface(Typeface.create("sans", Typeface.BOLD));

			String departure = cursor.getString(5);
			departure = filterStationName(departure);

			String arrival = cursor.getString(6);
			arrival = filterStationName(arrival);

			// When both ends clean to the same name the line is a loop, shown as one name with a
			// circular marker instead of an arrow.
			if(departure.equals(arrival))
			{
				holder.station.setText(departure + " (순환)");
			}
			else
			{
				holder.station.setText(departure + " ↔ " + arrival);
			}

			String interval = cursor.getString(7);
			// Both the range and the single form of a zero interval mean no data, so the fallback
			// text is shown.
			if(interval.equals("0분 ~ 0분") || interval.equals("0분")){
				holder.interval.setText("배차간격 정보가 없습니다.");
			}else{
				holder.interval.setText("배차간격 : "+cursor.getString(7));
			}

			if (index % 2 == 0) // even
			{
				holder.line.setBackgroundResource(R.drawable.row_linesearch_even);
			}
			else
			{
				holder.line.setBackgroundResource(R.drawable.row_linesearch_odd);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final View view = inflater.inflate(R.layout.row, null);
			holder = new ViewHolder();


			holder.busNumber = (TextView) view.findViewById(R.id.toptext);
			holder.station = (TextView) view.findViewById(R.id.bottomtext);
			holder.interval = (TextView) view.findViewById(R.id.intervaltime);
			holder.line = (RelativeLayout) view.findViewById(R.id.row);

			view.setTag(holder);

			return view;
		}

		private String filterStationName(String station)
		{
			// Longer markers are removed before their shorter prefixes: removing 회차 first would
			// turn 회차지 into a stray 지, so 출발지 and 회차지 go before 출발 and 회차.
			String s = station.replace("출발지", "");
			s = s.replace("회차지", "");
			s = s.replace("회차", "");
			s = s.replace("출발", "");
			s = s.replace("종점", "");
			// After stripping, a name that contains one of these two long station names is
			// replaced whole by its short form.
			if(s.contains("구미역(선산노선정류장)"))
			{
				s = "구미역";
			}
			if(s.contains("도개2리 새마을회관"))
			{
				s = "도개2리";
			}
			return s;
		}
	}

	static class ViewHolder {
		TextView busNumber;
		TextView station;
		TextView interval;
		ImageView title;
		RelativeLayout line;
		int primarykey;
	}
}
