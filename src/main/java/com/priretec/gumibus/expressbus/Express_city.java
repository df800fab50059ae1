/*
 * Lists bus terminals from the app's SQLite database, filters them as the user types, and returns
 * the picked one to the caller as an activity result. onCreate chooses the query from the Mode and
 * site extras, wraps the cursor in BusLineAdapter, and wires up the list click, the search box and
 * the banner visibility. BusLineAdapter reads different column positions depending on mode and
 * fills a ViewHolder per row. The holder keeps the site code that the click handler sends back.
 * mHandler advances a banner index every five seconds while activityState is true, and
 * onActivityResult relays results from child screens.
 */
package com.priretec.gumibus.expressbus;

import android.app.Activity;
import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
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

public class Express_city extends Activity { // DB데이터로 화면표시

	static final int NUM_widecity = 3;
	static final int NUM_arrwidecity = 4;
	AdView iv_banner;
	int banner_i = 1;
	boolean activityState = true;
	private ListView mList;
	Cursor mcur;
	int mode, site;
	static TextView resultinfo;
	int bus_info;
	BusLineAdapter Adapter;
	private SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_express_city);
		GumibusApplication gumibus = (GumibusApplication) getApplication();
		db = gumibus.getDB();
		// The shared database comes from the application; if none is open yet, one initialization
		// attempt is made, and if that fails the screen ends with a toast.
		if (db == null) {
			db = gumibus.initializeDB();
			if (db == null) {
				Toast.makeText(this, "외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.",
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}

		Button btn = (Button) findViewById(R.id.bt_express_city_back);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent i = getIntent();

		mode = i.getIntExtra("Mode", 0);
		site = i.getIntExtra("site", 0);
		String line;
		// A mode of 0 or below lists every terminal with site 0 or 1 in city order. A positive
		// mode selects expressbus_DA rows whose p_value equals mode and whose site equals the site
		// extra; for example, Mode 2 and site 1 give p_value =2 and site = 1.
		if (mode <= 0)
			line = "select * from expressbus_info where site=0 or site=1 order by city asc";
		else
			line = String.format(
					"select * from expressbus_DA where p_value =%d and site = %d",
					mode,site);
		mcur = db.rawQuery(line, null);
		
		Adapter = new BusLineAdapter(this, mcur, bus_info, mode);
		mList = (ListView) findViewById(R.id.listview_startbus);
		mList.setAdapter(Adapter);
		mList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Values come from the tapped row's holder rather than the cursor; the number text
				// must parse as an int, or parseInt throws.
				ViewHolder viewholder = (ViewHolder) view.getTag();
				Intent intent = new Intent();
				
				intent.putExtra("num",
						Integer.parseInt(viewholder.busNumber.getText()
								.toString()));
				intent.putExtra("name", viewholder.station.getText().toString());
				intent.putExtra("site",viewholder.isite);
				mcur.close();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		
		resultinfo = (TextView) findViewById(R.id.tv_search_result);
		resultinfo.setVisibility(View.VISIBLE);
		final ExEditText textline = (ExEditText) findViewById(R.id.intercitystart);
		textline.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String line;
				// Wrapping the typed text in % gives a substring match; for example, typing ab
				// gives %ab%. The same pattern is bound to both placeholders, so the typed text is
				// never spliced into the SQL.
				String pattern = "%" + textline.getText().toString() + "%";
				if (mode <= 0) {
					line = "select * from expressbus_info where city like ? or citycho like ?";
				} else {
					line = String
							.format("select * from expressbus_DA where (city like ? or citycho like ?) and p_value = %d",
									mode);
				}
				mcur = db.rawQuery(line, new String[] { pattern, pattern });
				// changeCursor closes the previous cursor, so mcur always holds the one open
				// cursor.
				Adapter.changeCursor(mcur);
				Adapter.notifyDataSetChanged();
				// Shown after every query; bindView hides it as soon as any row is bound, so it
				// stays visible only when the result is empty.
				resultinfo.setVisibility(View.VISIBLE);
			}

		});
		textline.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Hiding the banner on touch frees space while typing; the key-back callback below
				// shows it again.
				iv_banner.setVisibility(View.GONE);
				return false;
			}
		});
		InterfaceKeyback listener = new InterfaceKeyback() {
			public void closeSoftInput() {
				iv_banner.setVisibility(View.VISIBLE);
			}
		};
		textline.setKeyBack(listener);
		// Assigned after the listeners are registered; they read it only when touch or key-back
		// events arrive.
		iv_banner = (AdView) findViewById(R.id.ad);

	}

	@Override
	protected void onPause() {
		activityState = false;
		super.onPause();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once activityState is false the message is not posted again, so the rotation stops
			// until onActivityResult restarts it.
			if (activityState) {
				if (Main.dbandad) {
					String path = Environment.getDataDirectory()
							.getAbsolutePath();
					// Builds the path of the current banner image inside the app's private files
					// directory.
					path += "/data/com.priretec.gumibus/files/banner" + banner_i
							+ ".png";
					BitmapFactory.decodeFile(path);
					Log.i("Express_BookMark", path);
					GumibusApplication.setCount(banner_i, 1);
					banner_i++;
					// banner_i runs from 1 to Main.adcount and wraps; with adcount 3 the sequence
					// is 1, 2, 3, 1.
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
		}
	};

	/**
	 * Request 0 resumes the banner rotation; requests 3 and 4 pass on the child's num and name
	 * unchanged as this screen's own result.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				activityState = true;
				mHandler.sendEmptyMessageDelayed(0, 5000);
			}
			break;
		case NUM_widecity:
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent();
				intent.putExtra("num", data.getIntExtra("num", -1));
				intent.putExtra("name", data.getStringExtra("name"));
				mcur.close();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			break;
		case NUM_arrwidecity:
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent();
				intent.putExtra("num", data.getIntExtra("num", -1));
				intent.putExtra("name", data.getStringExtra("name"));
				mcur.close();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes whichever cursor the adapter was last given, since mcur follows each new search
		// result.
		if (mcur != null)
			mcur.close();
		db = null;
	}

	/**
	 * Column positions differ between the two tables, so mode must match the query used in
	 * onCreate.
	 */
	public class BusLineAdapter extends CursorAdapter {

		private Resources res;
		private LayoutInflater inflater;
		private ViewHolder holder;
		private int bus_info;
		private int mode;

		public BusLineAdapter(Context context, Cursor cursor, int bus_info,
				int mode) {
			super(context, cursor);
			inflater = LayoutInflater.from(context);
			res = context.getResources();
			this.bus_info = bus_info;
			this.mode = mode;
		}

		public void bindView(View view, Context context, Cursor cursor) {

			holder = (ViewHolder) view.getTag();
			int index = cursor.getPosition();
			// Only the first row shows the title image; every other row hides it.
			if (index == 0)
				holder.title.setVisibility(View.VISIBLE);
			else
				holder.title.setVisibility(View.GONE);

			if (resultinfo != null) {
				resultinfo.setVisibility(View.GONE);
			}

			// With mode 0 or below, the number is column 2 and the site code is column 4;
			// otherwise, the number is column 4 and the site code is column 5. The station name is
			// column 3 in both cases.
			if (mode <= 0) {
				holder.busNumber.setText(cursor.getString(2));
				holder.busNumber.setTypeface(Typeface.create("sans",
						Typeface.BOLD));
				
				
				holder.setisite(cursor.getInt(4));
				
			} else {
				holder.busNumber.setText(cursor.getString(4));
				holder.busNumber.setTypeface(Typeface.create("sans",
						Typeface.BOLD));
				holder.setisite(cursor.getInt(5));
				
			}
			
			holder.station.setText(cursor.getString(3));

			// Even positions get the first row background and odd ones the second, so position 0
			// uses row01 and position 1 uses row02.
			if (index % 2 == 0) {
				holder.line.setBackgroundResource(R.drawable.intercity_row01);
			} else {
				holder.line.setBackgroundResource(R.drawable.intercity_row02);
			}

		}

		/**
		 * Builds the row once and caches its child views in the tag, so bindView can reuse them
		 * whenever the row is recycled.
		 */
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = inflater.inflate(R.layout.row_line_express_city, null);
			holder = new ViewHolder();
			holder.title = (ImageView) view.findViewById(R.id.startbus_title);
			holder.site=(TextView)view.findViewById(R.id.express_site);
			holder.busNumber = (TextView) view.findViewById(R.id.startbus_left);
			holder.station = (TextView) view.findViewById(R.id.startbus_right);
			holder.line = (RelativeLayout) view.findViewById(R.id.startbus_row);
			view.setTag(holder);
			return view;
		}
	}

	/**
	 * Caches one row's views and keeps the site code that the click handler returns as the site
	 * extra.
	 */
	class ViewHolder {
		int isite;
		ImageView title;
		TextView busNumber;
		TextView site;
		TextView station;
		RelativeLayout line;
		void setisite(int _site){
			isite=_site;
			// Codes 0 and 1 get their own labels; any other value, such as 2, falls through to the
			// third label.
			if(_site==0){
				site.setText("코버스");
				site.setTypeface(Typeface.create("sans", Typeface.BOLD));
			}else if(_site==1){
				site.setText("이지티켓");
				site.setTypeface(Typeface.create("sans", Typeface.BOLD));
			}else{
				site.setText("(구)이지티켓");
				site.setTypeface(Typeface.create("sans", Typeface.BOLD));
			}
		}
	};

}
