/*
 * Lets the user pick a bus stop from the station table, narrowing the list as text is typed, and
 * returns the chosen stop's key, coordinates and name to the caller with RESULT_OK. onCreate gets
 * the shared database from the application object, opening it if needed, and binds a cursor over
 * all stations to BusLineAdapter. Each keystroke swaps in a filtered cursor. The adapter stores
 * each row's values in the row's ViewHolder tag, which the item click handler reads back. A
 * handler cycles a banner image every five seconds while the activity is active, and the bottom
 * menu jumps to sibling screens, closing this one.
 */
package com.priretec.gumibus.intracity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.gumibus.ExEditText;
import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.InterfaceKeyback;
import com.priretec.gumibus.Main;
import com.priretec.gumibus.R;

public class RouteStationList extends Activity {
	private ListView mList;
	private SQLiteDatabase db;
	/**
	 * Static so the static BusLineAdapter can hide this info text as soon as any row is bound; it
	 * is shown again on every query change, so it stays visible when no row gets bound.
	 */
	static TextView resultinfo;
	BusLineAdapter Adapter ;
	ImageView iv_banner;
	/**
	 * 1-based index of the next banner image; wraps back to 1 after passing Main.adcount.
	 */
	int banner_i=1;
	/**
	 * Cleared in onPause and set again only by a RESULT_OK reply to request code 0; while false
	 * the banner handler stops rescheduling itself.
	 */
	boolean activityState=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_intracity_stationsearch);
		
		//전역인스턴스를 가져와 db를 설정
		GumibusApplication gumibus = (GumibusApplication) getApplication();
		db = gumibus.getDB();
		// If the application has no open database yet, try to open it; on a second null the
		// activity shows a toast about external storage and closes before any view setup.
		if(db == null){
			db = gumibus.initializeDB();
			
			if(db == null) {
				Toast.makeText(this, "외장 메모리(SDCard) 접근할수 없습니다. \n" +
						"확인해 주십시오.", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		} 
		
		// BusLineAdapter.bindView reads the columns by index in the order _id, name, latitude,
		// longitude, so every query feeding the adapter must keep this order.
		String line = "select _id, s_Name, s_latitude, s_longitude from station;";
		Cursor cur = db.rawQuery(line, null);
		Adapter = new BusLineAdapter(this, cur);
		//상단 버튼중 닫기 만듬.
		Button intercity_result_top_back = (Button) findViewById(R.id.intercity_result_top_back);
		intercity_result_top_back.setOnClickListener(new View.OnClickListener() { // 즐겨찾기, 설정, 닫기 버튼중 닫기
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mList = (ListView) findViewById(R.id.stationsearch);
		mList.setAdapter(Adapter); 
		mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag was set in newView and filled in bindView, so it holds the values of the
				// row that was tapped.
				ViewHolder holder = (ViewHolder)view.getTag();
				Intent intent = new Intent();
				intent.putExtra("pk", holder.primarykey);
				intent.putExtra("latitude", holder.latitude);
				intent.putExtra("longitude", holder.longitude);
				intent.putExtra("stationName", holder.sName);
				// Hands the stop back to whatever started this activity for a result; the extras
				// keys pk, latitude, longitude and stationName are what that caller reads.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		resultinfo = (TextView)findViewById(R.id.stationinfoText);
		resultinfo.setVisibility(View.VISIBLE);
		final ExEditText textline = (ExEditText)findViewById(R.id.textline);
		
		textline.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// For input ab the pattern is %ab%, matching rows whose name or s_cho contains ab
				// anywhere; the text is passed as a bound argument rather than spliced into the
				// SQL.
				String input = textline.getText().toString();
				String line = "select _id, s_Name, s_latitude, s_longitude from station " +
						"where s_Name like ? or s_cho like ?";
				String pattern = "%" + input + "%";
				Cursor cur = db.rawQuery(line, new String[] { pattern, pattern });
				// changeCursor closes the previous cursor, so only the newest query stays open;
				// onDestroy closes the last one.
				Adapter.changeCursor(cur);
				Adapter.notifyDataSetChanged();
				// Shown again on every change; bindView hides it once rows are bound.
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
		final LinearLayout li = (LinearLayout)findViewById(R.id.bottommenu);
		
		// Touching the field hides the bottom menu and banner to make room for the keyboard;
		// returning false lets the edit text still handle the touch normally.
		textline.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				li.setVisibility(View.GONE);
				if (iv_banner != null) {
					iv_banner.setVisibility(View.GONE);
				}
				return false;
			}
		});
		
		// The edit text calls closeSoftInput when the soft input closes, and this restores what
		// the touch listener hid.
		InterfaceKeyback keyback = new InterfaceKeyback() {
			
			@Override
			public void closeSoftInput() {
				li.setVisibility(View.VISIBLE);
				if (iv_banner != null) {
					iv_banner.setVisibility(View.VISIBLE);
				}
			}
		};
		textline.setKeyBack(keyback);

		initMenu();
		
	}
	@Override
	protected void onPause() {
		// Stops the banner loop: a message already pending is still delivered but does nothing and
		// schedules no further one.
		activityState=false;
		super.onPause();
	}



	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// Each pass shows one banner and reposts itself after 5000 ms, so the loop runs only
			// while activityState stays true.
			if(activityState){
				// With Main.dbandad set, the banner is decoded from banner<N>.png in the app's
				// files directory and its display is counted through GumibusApplication.setCount;
				// otherwise the bundled default banner is shown and only the index advances.
				if (Main.dbandad) {
					String path = Environment.getDataDirectory().getAbsolutePath();
					path += "/data/com.priretec.gumibus/files/banner"+banner_i+".png";
					
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					Log.i("Express_BookMark", path);
				
					iv_banner.setImageBitmap(bitmap); 
					iv_banner.setTag(banner_i);
					GumibusApplication.setCount(banner_i, 1);
					banner_i++;
					// With Main.adcount at 3 the index runs 1, 2, 3, 1, and so on.
					if(banner_i>Main.adcount){
						banner_i = 1;
					}
					mHandler.sendEmptyMessageDelayed(0, 5000);
				} else { 
					 
					iv_banner.setImageResource(R.drawable.defaultbanner);
					iv_banner.setTag(banner_i);
					
					banner_i++;
					
					if(banner_i>Main.adcount){
						banner_i = 1;
					}
					mHandler.sendEmptyMessageDelayed(0, 5000);
				}
			}
		};
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			// Only a RESULT_OK reply to request 0 restarts the banner loop stopped in onPause.
			if (resultCode == RESULT_OK) {
				activityState = true;
				mHandler.sendEmptyMessageDelayed(0, 5000);
			}
			break;
			
		default:
			break;
		}
		
	}
	/** 하단 메뉴 */
	private void initMenu() {
		// Each bottom menu button opens its screen with the hold animation and finishes this one,
		// so these screens replace each other instead of stacking.
		Button menu01 = (Button) findViewById(R.id.menu01);
		menu01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RouteStationList.this, BookMark.class);
				startActivity(intent);
				overridePendingTransition(R.anim.hold, R.anim.hold);
				finish();
			}
		});
		Button menu02 = (Button) findViewById(R.id.menu02);
		menu02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RouteStationList.this, LineSearch.class);
				startActivity(intent);
				overridePendingTransition(R.anim.hold, R.anim.hold);
				finish();
			}
		});
		Button menu03 = (Button) findViewById(R.id.menu03);
		menu03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RouteStationList.this, StationSearch.class);
				startActivity(intent);
				overridePendingTransition(R.anim.hold, R.anim.hold);
				finish();
			}
		});
		Button menu04 = (Button) findViewById(R.id.menu04);
		menu04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RouteStationList.this, RouteSearch.class);
				startActivity(intent);
				overridePendingTransition(R.anim.hold, R.anim.hold);
				finish();
			}
		});
	}  
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the reference is dropped; the database itself is not closed here.
		db = null;
		if (Adapter != null) {
			// Closes whichever cursor the adapter holds last; changeCursor has already closed the
			// earlier ones.
			Adapter.getCursor().close();
		}
	}

	/**
	 * Per-row cache stored as the view tag: newView fills the view references, bindView the row's
	 * data, and the click handler reads the data back.
	 */
	static class ViewHolder { 
		int primarykey;
		ImageView title;
		TextView StationName;
		RelativeLayout line;
		
		double latitude;
		double longitude;
		String sName;
	}
	

	/**
	 * Binds station cursor rows to recycled row views; expects columns 0 to 3 to be _id, name,
	 * latitude and longitude.
	 */
	public static class BusLineAdapter  extends CursorAdapter
	{
		private LayoutInflater inflater;
		private ViewHolder holder;
		private Resources res; 

		public BusLineAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			inflater = LayoutInflater.from(context);
			
			res = context.getResources();
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The holder field is only scratch shared by newView and bindView; the holder that
			// counts is always the one in the view's tag.
			holder = (ViewHolder)view.getTag();
			
			int index = cursor.getPosition();

			if (resultinfo != null) {
				resultinfo.setVisibility(View.GONE);
			}

			holder.primarykey = cursor.getInt(0);
			// The label shows the name with the id offset by 10000, so id 123 appears as
			// Name(10123).
			holder.StationName.setText(String.format("%s(%d)",
					cursor.getString(1),
					cursor.getInt(0)+10000));
			
			holder.sName = cursor.getString(1);
			holder.StationName.setTypeface(Typeface.create("sans", Typeface.BOLD));
			
			holder.latitude = cursor.getDouble(2);
			holder.longitude = cursor.getDouble(3);


			// Even cursor positions get the first row background and odd ones the second, giving
			// alternating stripes.
			if(index % 2 == 0){
				holder.line.setBackgroundResource(R.drawable.row_intracity_01);
			}else{
				holder.line.setBackgroundResource(R.drawable.row_intracity_02);
			}
			
		}
		 
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Only the views are looked up here; CursorAdapter calls bindView after newView to
			// fill in the data fields.
			View view = inflater.inflate(R.layout.row_searchstation, null);
			
			holder = new ViewHolder();

			holder.StationName = (TextView)view.findViewById(R.id.tvstation);
			
			holder.line = (RelativeLayout)view.findViewById(R.id.row);
			
			view.setTag(holder);
			
			return view;
		}
	} 
}
