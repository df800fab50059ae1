/*
 * Runs the intercity search screen: a three-row list shows the departure point, the destination
 * and today's date, and only the destination row can be tapped. Tapping it opens Startbus for
 * request code 1, and onActivityResult stores the returned station, fares, type and station_id,
 * then redraws row 1. The search button refuses with a toast while station_id is still the -1 set
 * in onCreate; otherwise it forwards all stored values to IntercityResult. A Handler rotates a
 * banner index every 5 seconds while activityState stays true.
 */
package com.priretec.gumibus.intercity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import java.util.Calendar;

public class Intercity extends Activity implements View.OnClickListener{
	ImageView iv_banner;
	ArrayList <TextItem> arBus;
	IntercityLineAdapter Adapter;
	static final int NUM_arrive = 1;
	int arriveTerminal = -1;	
	
	String station_stop = ""; // 도착지
	String adult_cost = ""; // 성인요금
	String student_cost = ""; // 학생요금
	String baby_cost = ""; // 유아요금
	/**
	 * Holds the "type" extra from Startbus (-1 when it is absent) and is forwarded unchanged to
	 * IntercityResult.
	 */
	int type = 0;
	/**
	 * Stays negative until Startbus returns a destination; onClick reads a negative value as "no
	 * destination chosen".
	 */
	int station_id;
	
	/**
	 * 1-based index of the next banner to show; handleMessage wraps it back to 1 after
	 * Main.adcount.
	 */
	int banner_i = 1;
	
	/**
	 * Cleared in onPause and set again only by an OK result for request code 0; the banner handler
	 * stops rescheduling itself once this is false.
	 */
	boolean activityState = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_intercity);
		
		/* ----- search button ----- */
		
		View intercity_search_Button = findViewById(R.id.intercity_search);
		intercity_search_Button.setOnClickListener(this);
		
		/* ----- home button ----- */
		
		Button btn = (Button)findViewById(R.id.intercity_home);
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		// Resetting to -1 keeps search blocked until a destination actually comes back from
		// Startbus.
		station_id = -1;
		
		/* ----- start listview ----- */
		
		arBus = new ArrayList<TextItem>();

		// Row order is relied on elsewhere: index 0 is departure, index 1 is the destination
		// (rewritten in onActivityResult), index 2 is the date (rewritten by updateDisplay); the
		// click listener and the adapter's arrow logic key on these positions.
		TextItem ti = new TextItem(R.drawable.intercity_start, "구미");
		arBus.add(ti);
		
		TextItem ti1 = new TextItem(R.drawable.intercity_arrive, "미지정");
		arBus.add(ti1);
		
		TextItem ti2 = new TextItem(R.drawable.intercity_start_day, "미지정");
		arBus.add(ti2);

		Adapter = new IntercityLineAdapter(this, R.layout.row_line_intercity, arBus);
		ListView list = (ListView)findViewById(R.id.intercity);
		
		list.setAdapter(Adapter);
		list.setOnItemClickListener(mItemClickListener);
		
		 /* Get the current date */
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        // Writes today's date straight into row 2; this runs inside onCreate, before the list is
        // first drawn, so no notify is needed here.
        updateDisplay();
	}
	
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) 
	    { 
			String s = "Selecet Item = " + arBus.get(position); 
		    
			// Only position 1 (destination) reacts; request code 1 is the case onActivityResult
			// uses to read the destination extras.
			switch(position) {
				case 1:
					Intent intent = new Intent(Intercity.this, Startbus.class);
			        	startActivityForResult(intent, NUM_arrive);	
					break;
			}
	    }
	};
	
	@Override
	protected void onPause() {
		activityState = false;

		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.intercity_search:
			// 도착터미널이 선택 되지 안았을때
			if(station_id < 0){
				Toast.makeText(this, "도착지를 선택하세요", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Every extra here comes from the last Startbus result, so the fares and station name
			// always match the chosen station_id.
			Intent intent = new Intent(Intercity.this, IntercityResult.class);
			intent.putExtra("station_id", station_id);
			intent.putExtra("station_stop", station_stop);
			intent.putExtra("adult_cost", adult_cost);
			intent.putExtra("student_cost", student_cost);
			intent.putExtra("baby_cost", baby_cost);
			intent.putExtra("type", type);
			
			startActivity(intent);
			
			break;

		default:
			break;
		}
	}

	/**
	 * name holds a drawable resource id for the row icon, not text; info is the text shown on the
	 * right of the row.
	 */
	class TextItem {
		String info;
		int name;
		
		TextItem(int aName, String aInfo) {
			name = aName;
			info = aInfo;
		}
		
		public void setName(int name) {
			this.name = name;
		}

		public void setInfo(String info) {
			this.info = info;
		}

		public String getInfo() {
			return info;
		}
	}
	
	/**
	 * Keeps the activity's list by reference, so setInfo changes appear once notifyDataSetChanged
	 * is called.
	 */
	public static class IntercityLineAdapter extends BaseAdapter { 
        Context maincon; 
        LayoutInflater Inflater; 
        ArrayList<TextItem> arSrc; 
        int layout; 
         
        public IntercityLineAdapter(Context context, int alayout, ArrayList<TextItem> aarSrc) {
                maincon = context;
                Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
                arSrc = aarSrc;
                layout = alayout; 
        }
        
        @Override
        public int getCount() { 
                return arSrc.size(); 
        }  
         
        @Override
        public Object getItem(int position) { 
                // Returns the icon resource id boxed as an Integer, not the TextItem itself.
                return arSrc.get(position).name; 
        }  
         
        @Override
        public long getItemId(int position) {
                return position;
        }  
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                // Both branches set arrow visibility and background because a recycled view keeps
                // the previous row's state; only position 1 shows the arrow, matching the one
                // clickable row.
                if (convertView == null) {
                        convertView = Inflater.inflate(layout, parent, false);
                        switch(position) {
                        	case 0: case 2:
	                        	ImageView im = (ImageView) convertView.findViewById(R.id.intercity_arrow);
	    	                    im.setVisibility(View.INVISIBLE);
	    	                    break;
                        	default:
                        		ImageView im2 = (ImageView) convertView.findViewById(R.id.intercity_arrow);
	    	                    im2.setVisibility(View.VISIBLE);
	    						break;
                        	}
                        // Alternates row backgrounds by parity: positions 0 and 2 get row01,
                        // position 1 gets row02.
                        if((position%2)== 0)
                        	convertView.setBackgroundResource(R.drawable.intercity_row01);
                        else
                        	convertView.setBackgroundResource(R.drawable.intercity_row02);
                        
                        
                } else {
                        switch(position) {
                        	case 0: case 2:
	                        	ImageView im = (ImageView) convertView.findViewById(R.id.intercity_arrow);
	    	                    im.setVisibility(View.INVISIBLE);
	    	                    break;
								
							default:
								ImageView im2 = (ImageView) convertView.findViewById(R.id.intercity_arrow);
	    	                    im2.setVisibility(View.VISIBLE);
	    						break;
							}
                        if((position%2)== 0)
                        	convertView.setBackgroundResource(R.drawable.intercity_row01);
                        else
                        	convertView.setBackgroundResource(R.drawable.intercity_row02);
                        
                }
                // The icon view receives the row's icon resource id.
                ImageView icon = (ImageView) convertView.findViewById(R.id.intercity_img);
                icon.setImageResource(arSrc.get(position).name);
                
                TextView txt2 = (TextView) convertView.findViewById(R.id.intercity_right);
                txt2.setText(arSrc.get(position).info);
                
                return convertView;
        } 
    }
	
	private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    
	private void updateDisplay() {
		// Calendar.MONTH is zero-based, hence the +1; there is no zero padding, so mMonth 0 and
		// mDay 7 give "...1.7" after the year.
		arBus.get(2).setInfo(new StringBuilder().append(Integer.toString(mYear)).append(".")
				.append(Integer.toString(mMonth+1)).append(".")
				.append(Integer.toString(mDay)).toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 restarts banner rotation: it sets activityState back to true and queues
		// the first message 5 seconds later.
		switch (requestCode) {
		case 0 : 
				if(resultCode == RESULT_OK) {
					activityState = true;
					mHandler.sendEmptyMessageDelayed(0, 5000);
				}
				break;
				
	        // This case has no break and falls into default, which only breaks.
	        case NUM_arrive:
				if (resultCode == RESULT_OK) {
					station_stop = data.getStringExtra("station_stop");
					adult_cost = data.getStringExtra("adult_cost");
					student_cost = data.getStringExtra("student_cost");
					baby_cost = data.getStringExtra("baby_cost");
					// Missing extras default to -1; a station_id of -1 keeps the search button
					// blocked.
					type = data.getIntExtra("type", -1);
					station_id = data.getIntExtra("station_id", -1);
					
					// Updates the destination row in place, then notifies the adapter so the list
					// redraws it.
					arBus.get(1).setInfo(station_stop);
				    Adapter.notifyDataSetChanged();
				}
	    default:
				break;
	    }
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * handleMessage runs on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message schedules the next one 5000 ms later, but only while activityState is
			// true; once it is false, the chain ends.
			if (activityState) {
				if (Main.dbandad) {
					// Builds the path from the data directory plus the app's files folder, e.g.
					// banner_i 2 gives ".../files/banner2.png"; decodeFile returns null when the
					// file is missing.
					String path = Environment.getDataDirectory()
							.getAbsolutePath();
					path += "/data/com.priretec.gumibus/files/banner" + banner_i
							+ ".png";
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					Log.i("Express_BookMark", path);

					iv_banner.setImageBitmap(bitmap);

					iv_banner.setTag(banner_i);

					// Passes the index of the banner just shown to GumibusApplication.setCount
					// before advancing.
					GumibusApplication.setCount(banner_i, 1);
					banner_i++;
					// Wraps the index: with Main.adcount 3 the sequence is 1, 2, 3, 1.
					if (banner_i > Main.adcount) {
						banner_i = 1;
					}
					mHandler.sendEmptyMessageDelayed(0, 5000);
				}
				else{
					// Without the downloaded banners, the default image is shown, but the index
					// still advances and wraps so the tag cycles the same way.
					iv_banner.setImageResource(R.drawable.defaultbanner);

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
}
