/*
 * Lets the user pick an intercity departure stop from the otherBusInfo table and returns it to the
 * caller. onCreate loads every row into BusLineAdapter, and each keystroke in the search box swaps
 * in a filtered cursor. A tapped row is looked up again by its exact stop name, and its columns
 * are packed into the result intent before the activity finishes. A Handler loop rotates a banner
 * image every five seconds while activityState is true.
 */
package com.priretec.gumibus.intercity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.gumibus.ExEditText;
import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.InterfaceKeyback;
import com.priretec.gumibus.Main;
import com.priretec.gumibus.R;

public class Startbus extends Activity {

	static final int NUM_widecity = 3;
	static final int NUM_arrwidecity = 4;

	int mode;
	int site;
	int bus_info;
	Cursor mcur;
	BusLineAdapter Adapter;

	private ListView mList;
	static TextView resultinfo;
	private SQLiteDatabase db;

	ImageView iv_banner;
	int banner_i =1;
	/**
	 * Cleared in onPause; the banner handler checks it before each step, so clearing it ends the
	 * five-second loop.
	 */
	boolean activityState = true;	// activity가 활성 상태인지 유무
	/**
	 * banner service
	 */
	Handler mHandler = new Handler() {
		// Each step shows banner banner_i, then advances it so it cycles from 1 up to
		// Main.adcount. With adcount 3 the sequence is 1, 2, 3, 1, and the step reschedules itself
		// 5000 ms later.
		public void handleMessage(Message msg) {
			if (activityState) {
			    if (Main.dbandad) {
			    	String path = Environment.getDataDirectory ().getAbsolutePath ();
			    	// Loads the downloaded banner file from the app's private files directory, for
			    	// example banner2.png when banner_i is 2.
			    	path += "/data/com.priretec.gumibus/files/banner"+banner_i+".png";
			    	Bitmap bitmap =  BitmapFactory.decodeFile(path); 
			    	Log.i ("Express_BookMark", path);
				    iv_banner.setImageBitmap (bitmap);
				    iv_banner.setTag (banner_i);
				    // Records one display of this banner index with the application object.
				    GumibusApplication.setCount (banner_i, 1);
				    banner_i ++;
				    if (banner_i > Main.adcount) {
				    	banner_i = 1;
				    }	
			    	mHandler.sendEmptyMessageDelayed(0, 5*1000);
			    } else {
			    	// Without downloaded banners the default drawable is shown, but the index
			    	// still advances so the tag keeps cycling.
			    	iv_banner.setImageResource (R.drawable.defaultbanner);
			    	iv_banner.setTag (banner_i);
			    	banner_i ++;
				    if (banner_i > Main.adcount) {
				    	banner_i = 1;
				    }	
			    	mHandler.sendEmptyMessageDelayed(0, 5*1000);
			    }
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_intercity_startbus);
		iv_banner = (ImageView) findViewById(R.id.ad);

		// 데이터베이스 접속한다.
		GumibusApplication gumibus;
		gumibus = (GumibusApplication) this.getApplication();
		db = gumibus.getDB();
		// Uses the database the application already holds, and opens it only when it is not yet
		// open.
		if (db == null) {
			db = gumibus.initializeDB();
			if (db == null) {
				Toast.makeText(Startbus.this,
						"외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.", Toast.LENGTH_SHORT)
						.show();
				finish();
				return;
			}
		}

		Button btn = (Button) findViewById(R.id.starbus_top_title_home);
		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Startbus.this.finish();
			}
		});

		// The unfiltered cursor lists every stop and backs the list until the first edit.
		String line = "select * from otherBusinfo";
		mcur = db.rawQuery(line, null);
		// 터미널 아답터
		Adapter = new BusLineAdapter(Startbus.this, mcur);

		mList = (ListView) findViewById(R.id.listview_startbus);
		mList.setAdapter(Adapter);
		mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mList.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				Log.i("test", "focus ch");

			}
		});

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Log.i("clcik", "click");

				TextView text = (TextView) view
						.findViewById(R.id.intercity_station);

				// The stop name is passed without wildcards, so LIKE matches it as a whole value,
				// apart from case.
				String line = "select * from otherBusInfo where station_stop like ?";

				Cursor cur = db.rawQuery(line,
						new String[] { text.getText().toString() });

				String station_stop = "";
				String adult_cost = "";
				String student_cost = "";
				String baby_cost = "";
				int type = 0;
				int station_id = 0;

				// Only the first matching row is used. If nothing matches, the result still
				// carries 0 and empty strings.
				if (cur.moveToNext()) {

					// Columns are read by position: 0 id, 1 stop name, 2 to 4 the adult, student
					// and child fares, 5 type.
					station_id = cur.getInt(0);
					station_stop = cur.getString(1);
					adult_cost = cur.getString(2);
					student_cost = cur.getString(3);
					baby_cost = cur.getString(4);
					type = cur.getInt(5);

				}

				Intent intent = new Intent();
				intent.putExtra("station_id", station_id);
				intent.putExtra("station_stop", station_stop);
				intent.putExtra("adult_cost", adult_cost);
				intent.putExtra("student_cost", student_cost);
				intent.putExtra("baby_cost", baby_cost);
				intent.putExtra("type", type);

				cur.close();
				mcur.close();

				setResult(RESULT_OK, intent);
				finish();

			}
		});

		resultinfo = (TextView) findViewById(R.id.bookmarkinfoText);
		resultinfo.setVisibility(View.INVISIBLE);

		final ExEditText textline = (ExEditText) findViewById(R.id.intercitystart);
 
		textline.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String line = "select * from otherBusInfo where station_stop like ? ";

				// Wrapping the text in % gives a substring match. An empty box yields "%%", which
				// lists every row again.
				Cursor cur = db.rawQuery(line,
						new String[] { "%" + textline.getText().toString() + "%" });

				// changeCursor closes the adapter's previous cursor, so each keystroke's cursor
				// lives until the next one replaces it.
				Adapter.changeCursor(cur);
				Adapter.notifyDataSetChanged();
				// The "no result" notice is shown only when the filter matches no row.
				if (cur.getCount() == 0) {
					resultinfo.setVisibility(View.VISIBLE);
				} else {
					resultinfo.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		textline.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
	
				// Hides the banner while the keyboard is in use. Returning false lets the edit
				// text still take the touch and gain focus.
				iv_banner.setVisibility(View.GONE);
				return false;
			}

		});
		
		InterfaceKeyback keyback = new InterfaceKeyback() {
			public void closeSoftInput() {
				// Restores the banner when ExEditText reports that the soft input has closed.
				iv_banner.setVisibility(View.VISIBLE);
			}
		};
		textline.setKeyBack (keyback);
	}

	/**
	 * Binds one row per cursor record, showing only column 1, the stop name.
	 */
	public static class BusLineAdapter extends CursorAdapter {

		private LayoutInflater inflater;
		private Resources res;

		public BusLineAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			inflater = LayoutInflater.from(context);
			res = context.getResources();
		}

		static class ViewHolder {
			TextView station;
			RelativeLayout line;
		}

		private ViewHolder holder;

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			// Relies on newView having stored a ViewHolder as the tag of every row view.
			holder = (ViewHolder) view.getTag();
			int index = cursor.getPosition();

			holder.station.setText(cursor.getString(1));

			// Rows alternate background by cursor position: even positions get row_intercity_01
			// and odd ones row_intercity_02.
			if (index % 2 == 0) {
				holder.line.setBackgroundResource(R.drawable.row_intercity_01);
			} else {
				holder.line.setBackgroundResource(R.drawable.row_intercity_02);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v = inflater.inflate(R.layout.row_intercity_bus, null);

			// The holder field is overwritten for every new view, so only the tag ties a holder to
			// its own row.
			holder = new ViewHolder();

			holder.station = (TextView) v.findViewById(R.id.intercity_station);
			holder.line = (RelativeLayout) v
					.findViewById(R.id.intercity_station_row);

			v.setTag(holder);
			return v;
		}

	}

	/**
	 * 호출한 activity에서 결과가 돌아왔을때 호출된다.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			// Request code 0 with RESULT_OK marks the activity active again and restarts the
			// banner loop after five seconds.
			if (resultCode == RESULT_OK) {
				activityState = true;
				mHandler.sendEmptyMessageDelayed(0, 5*1000);
			}
			break;

		}
	}

	protected void onPause() {
		// Stops the banner loop; a message already queued runs once and then does not reschedule.
		activityState = false;
		super.onPause();
	}

	protected void onDestroy() {

		super.onDestroy();
		// Closes the cursor created in onCreate. The database itself stays open because the
		// application object holds it; only this activity's reference is dropped. mcur is null when
		// onCreate finished early for want of a database.
		if (mcur != null) mcur.close();
		db = null;
	}
}
