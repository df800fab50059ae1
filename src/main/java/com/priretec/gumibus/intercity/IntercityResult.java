/*
 * Shows the departure times for one intercity or express route out of Gumi. It reads the
 * destination, fares, route id and bus type from the launching intent, loads that route's times
 * from the local SQLite table, and turns each time into a list row with a fare footer below. The
 * database must be obtained before initIntent and GetData run, and initIntent must run before
 * GetData because the query and the row label depend on station_id and type. The adapter holds the
 * same contents list that GetData fills. A handler rotates banner images every five seconds once
 * onActivityResult starts it.
 */
package com.priretec.gumibus.intercity;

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

public class IntercityResult extends Activity{
	IntercityResultLineAdapter Adapter;
	/**
	 * Filled by GetData before the adapter is built; the adapter keeps this same list object, so
	 * rows must be added to it and not to a replacement list.
	 */
	ArrayList<IntercityItem> contents = new ArrayList<IntercityItem>();

	String station_stop = "";
	String adult_cost = "";
	String student_cost = "";
	String baby_cost = "";
	/**
	 * Comes from the intent and is -1 when the extra is missing; any value above zero selects the
	 * express label in GetData.
	 */
	int type = 0;
	/**
	 * Used as busid in the departure-time query; it is -1 when the extra is missing.
	 */
	int station_id = 0; 
	
	/**
	 * 1-based number of the next banner to show; it wraps back to 1 after Main.adcount.
	 */
	int banner_i = 1;
	/**
	 * Gates the banner handler; in this class it is only ever set to true.
	 */
	boolean activityState = true;
	private SQLiteDatabase db;
	ImageView iv_banner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_intercity_result);
		
		Button btn = (Button)findViewById(R.id.intercity_result_top_back);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
	    //메모리 위치 
        GumibusApplication gumibus = ((GumibusApplication)getApplication());
        // Reuses the application-wide database and tries initializeDB once if there is none. If
        // that also yields null, the activity shows a toast and returns, so nothing below runs
        // against a null database.
        db = gumibus.getDB();
        if (db == null) {
            db = gumibus.initializeDB();
            if (db == null) {
            	Toast.makeText(this, "외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.", Toast.LENGTH_SHORT).show();
            	finish();
            	return;
            }
        }
		initIntent();
		
		GetData();
		
		TextView tv_left = (TextView)findViewById(R.id.intercity_result_left);
		tv_left.setText("구미");
		TextView tv_right = (TextView)findViewById(R.id.intercity_result_right);
		tv_right.setText(station_stop);

        // The fare strings come straight from the intent, so a missing extra is printed as "null"
        // by the string concatenation.
        View footer = getLayoutInflater().inflate(R.layout.intercity_footerview, null, false);
        TextView tv = (TextView)footer.findViewById(R.id.intercity_charge);
        String tot = "운행요금\r\n\r\n어른: " + adult_cost + "원\r\n학생: "+student_cost+"원\r\n아동: "+baby_cost+"원";
        tv.setText(tot);
		
        Adapter = new IntercityResultLineAdapter(this, R.layout.row_line_intercity_result, contents);
	    ListView list = (ListView)this.findViewById(R.id.intercity_result);
	    // The footer is added before setAdapter, which older platform versions require for footer
	    // views.
	    list.addFooterView(footer);
	    list.setAdapter(Adapter);

	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only request code 0 with RESULT_OK restarts the banner rotation, after 5000 ms; every
    	// other result is ignored.
    	switch (requestCode) {
    	case 0:
    		if(resultCode == RESULT_OK) {
    			activityState = true;  			
    			mHandler.sendEmptyMessageDelayed(0, 5000);
    		}
    		break;
    	}
    }
    
	public void initIntent() {
		Intent intent = getIntent();
		station_stop = intent.getStringExtra("station_stop");
		adult_cost = intent.getStringExtra("adult_cost");
		student_cost = intent.getStringExtra("student_cost");
		baby_cost = intent.getStringExtra("baby_cost");
		type = intent.getIntExtra("type", -1); 
		station_id = intent.getIntExtra("station_id", -1);
	}
	
	public void GetData() {
		// SQLite 에서 노선별 출발 시각 가져오기 
		String line = String.format("select * from otherbus_time where busid=%s", station_id);
		Cursor cur = db.rawQuery(line, null);

		String kind = "";
		// Any type of 1 or more is labelled express; 0 and the missing-extra default of -1 fall
		// through to the intercity label.
		if(type > 0) kind = "고속버스";
		else kind = "시외버스";
		
		while(cur.moveToNext()) {
			String time = cur.getString(1);
			String hour = "";
			String min = "";
			// 시각은 HHMM 또는 HMM 형식
			if(time.length() > 3) {
				hour = time.substring(0, 2);
				min = time.substring(2, 4);
			} else {
				hour = time.substring(0, 1);
				min = time.substring(1, 3);
			}
			
			// The terminal name is fixed for every row, and the time is shown as hour plus 시 plus
			// minute plus 분, for example 07시30분.
			IntercityItem item = new IntercityItem(kind, "구미시외버스터미널", hour+"시"+min+"분");
	    	contents.add(item);
		}
	}
	
    /**
     * A non-static inner class holding the three display strings of one list row.
     */
    class IntercityItem {
    	String kind = "" ;
    	String terName = "" ;
    	String startTime = "" ;
    	
    	public IntercityItem() {}
    	public IntercityItem(String _kind, String _terName, String _startTime) {
    		kind = _kind;
    		terName = _terName;
    		startTime = _startTime;
    	}
		public String getKind() {
			return kind;
		}
		public void setKind(String kind) {
			this.kind = kind;
		}
		public String getTerName() {
			return terName;
		}
		public void setTerName(String terName) {
			this.terName = terName;
		}
		public String getStartTime() {
			return startTime;
		}
		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}
    }
    
	
	/**
	 * Reads rows from the list it was given, keeping a reference rather than a copy, so the row
	 * count always equals the current size of contents.
	 */
	public static class IntercityResultLineAdapter extends BaseAdapter {
		Context maincon;
		LayoutInflater Inflater;
		ArrayList<IntercityItem> arSrc;
		int layout;
		
		public IntercityResultLineAdapter(Context context, int alayout, ArrayList<IntercityItem> aarSrc)
		{
			maincon = context;
			Inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			arSrc = aarSrc;
			layout = alayout;
		}
		
		public int getCount() {
			return arSrc.size();
		}
		
		public Object getItem(int position) {
			return arSrc.get(position);
		}
		
		public long getItemId(int position) {
			// The row position serves as the id, since items have no key of their own.
			return position;
		}
		
		/**
		 * Inflates a row view and sets its background only when no recycled view is supplied. All
		 * three text fields are overwritten on every call, so a recycled view never keeps text
		 * from its earlier row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = Inflater.inflate(layout, parent, false);
				convertView.setBackgroundResource(R.drawable.intercity_result_row);  
			}
            
			TextView txt1 = (TextView) convertView.findViewById(R.id.intercity_result_kind);
			txt1.setText(arSrc.get(position).getKind());
			TextView txt2 = (TextView) convertView.findViewById(R.id.intercity_result_trname);
			txt2.setText(arSrc.get(position).getTerName());
			TextView txt3 = (TextView) convertView.findViewById(R.id.intercity_starttime);
			txt3.setText(arSrc.get(position).getStartTime());
			
			return convertView;
		}
		
	}	
	
	// 배너 이미지를 5초마다 순환
	Handler mHandler = new Handler() {
		// Ignores msg.what and does nothing once activityState is false. Otherwise it shows banner
		// number banner_i, advances the index and reschedules itself in 5000 ms, so the loop keeps
		// running on its own. With Main.adcount of 3, the banners shown are 1, 2, 3, 1 and so on.
		public void handleMessage(Message msg) {
			if(activityState) {
				if(Main.dbandad) {
					String bannerDir = Environment.getDataDirectory().getAbsolutePath();   
				    bannerDir += "/data/com.priretec.gumibus/files/";
				    String bannerFile = "banner" + banner_i + ".png";
				    
					String filePath = bannerDir+bannerFile;
					// decodeFile returns null when the file is missing or cannot be decoded, which
					// clears the image.
					Bitmap bitmap = BitmapFactory.decodeFile(filePath);
					Log.i("Express_BookMark",filePath);
					iv_banner.setImageBitmap(bitmap);
					iv_banner.setTag(banner_i);
					// Reports the banner just shown to setCount with 1 before the index advances.
					GumibusApplication.setCount(banner_i, 1);
					banner_i++;
					if(banner_i > Main.adcount)
						banner_i = 1;
					mHandler.sendEmptyMessageDelayed(0, 5000);
				}else{
					iv_banner.setImageResource(R.drawable.defaultbanner);
					iv_banner.setTag(banner_i);
					banner_i++;
					if(banner_i > Main.adcount)
						banner_i = 1;
					mHandler.sendEmptyMessageDelayed(0, 5000);
				}
			}
		}
	};
}
