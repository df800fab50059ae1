/*
 * Shows the timetable and details of one bus line and lets the user toggle its bookmark.
 * initWidget reads the intent extras and titles the four departure-time sections. It then loads
 * one row from the bus table and reveals each section only when its value is non-empty. The map
 * button opens StationMap with the line, a start station and a direction, which only search
 * launches supply. The bookmark button checks the bookmark table for its icon and on each click
 * deletes or inserts the row, so BookMark shows the change on its next resume.
 */
package com.priretec.gumibus.oldbus;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.R;

public class BusInfo extends Activity {

	private SQLiteDatabase db;
	String startlocation;
	boolean isUp = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_old_businfo);

		GumibusApplication app = (GumibusApplication) getApplication();
		// Takes the database as already opened; no initializeDB fallback is attempted here.
		db = app.getDB();

		initWidget();

	}

	private void initWidget() {
		Bundle bundle = getIntent().getExtras();

		// Without extras the layout stays as inflated and no listeners are attached.
		if (bundle != null) {
			final String busline = bundle.getString("busline");
			boolean isSearch = bundle.getBoolean("issearch");
			String downline_title = bundle.getString("upline");
			String upline_title = bundle.getString("downline");

			TextView weekdayuplinetitle = (TextView) findViewById(R.id.weekdaytimeuplinetitle);
			weekdayuplinetitle.setText("평일 시점 출발시간 (" + upline_title + "발)");

			TextView weekdaydownlinetitle = (TextView) findViewById(R.id.busweekdaytimedownlinetitle);
			weekdaydownlinetitle.setText("평일 시점 출발시간 (" + downline_title + "발)");

			TextView weekenduplinetitle = (TextView) findViewById(R.id.busweekendtimeuplinetitle);
			weekenduplinetitle.setText("주말 시점 출발시간 (" + upline_title + "발)");

			TextView weekenddownlinetitle = (TextView) findViewById(R.id.busweekendtimedownlinetitle);
			weekenddownlinetitle.setText("주말 시점 출발시간 (" + downline_title + "발)");
			
	        Button map = (Button)findViewById(R.id.map);
			// startlocation and isUp change only on search launches; otherwise StationMap receives
			// a null location and isUp true.
			if(isSearch) {
				isUp = bundle.getBoolean("isup");
				startlocation = bundle.getString("start");
			}
			map.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BusInfo.this, StationMap.class);
					intent.putExtra("busline", busline);
					intent.putExtra("location", startlocation);
					intent.putExtra("isUp", isUp);
					
					startActivity(intent);
				}
			});

			// These defaults keep every optional section hidden when the bus row is missing;
			// bus_kind 0 then falls to the default case.
			String interval = "";
			String time_upline = "";
			String time_downline = "";
			String weekend_upline = "";
			String weekend_downline = "";
			String stopover = "";
			String terminial = "";
			int bus_kind = 0;

			String busInfo = "select b_kind, b_updown, b_stopover, b_interval, b_time_upline, b_time_downline, b_terminial, b_weekendtime_upline, b_weekendtime_downline from bus where b_id = ?";
			Cursor cursor = db.rawQuery(busInfo, new String[] { String.valueOf(busline) });

			// Cursor.getString returns null for SQL NULL columns, so each check below tests null
			// as well as the empty string.
			if (cursor.moveToNext()) {
				bus_kind = cursor.getInt(0);
				cursor.getInt(1);
				stopover = cursor.getString(2);
				interval = cursor.getString(3);
				time_upline = cursor.getString(4);
				time_downline = cursor.getString(5);
				terminial = cursor.getString(6);
				weekend_upline = cursor.getString(7);
				weekend_downline = cursor.getString(8);
			}

			cursor.close();

			// 버스번호, 버스종류
			setBusNumberAndKind(bus_kind, busline);

			// 버스 배차정보
			if (terminial != null && !terminial.equals("")) {
				setTerminial(terminial);
			}

			if (interval != null && !interval.equals("")) {
				setInterval(interval);
			}

			if (stopover != null && !stopover.equals("")) {
				setStopOver(stopover);
			}

			if (time_upline != null && !time_upline.equals("")) {
				setTimeUpline(time_upline);
			}

			if (time_downline != null && !time_downline.equals("")) {
				setTimeDownline(time_downline);
			}
			
			// sametime is shown when there is no separate weekend upline timetable, and hidden
			// when there is one.
			LinearLayout sametime = (LinearLayout)findViewById(R.id.sametime);
			if(weekend_upline != null && !weekend_upline.equals("")) {
				setWeekendTimeUpline(weekend_upline);
				sametime.setVisibility(View.GONE);
			} else {
				sametime.setVisibility(View.VISIBLE);
			}
			
			if(weekend_downline != null && !weekend_downline.equals("")) {
				setWeekendTimeDownline(weekend_downline);
			}
			
			final Button bookmark = (Button) findViewById(R.id.btnbookmark);

			// The initial icon shows whether a bookmark row for this line exists.
			String strbookmark = "select * from bookmark where b_busid = ?";
			Cursor cur = db.rawQuery(strbookmark, new String[] { String.valueOf(busline) });
			if (cur.moveToNext()) {
				bookmark.setBackgroundResource(R.drawable.bookmarkon);
			} else {
				bookmark.setBackgroundResource(R.drawable.bookmarkoff);
			}

			cur.close();

			bookmark.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The state is re-read from the table on each click, not kept in a field, so
					// the toggle follows the row even if it changed elsewhere.
					String exist = "select b_busid from bookmark where b_busid = ?;";
					Cursor cur = db.rawQuery(exist, new String[] { String.valueOf(busline) });
					if (cur.moveToNext()) {

						String deleteBookmark = "delete from bookmark where b_busid = ?;";
						try {
							// setTransactionSuccessful runs before endTransaction in finally, so
							// the delete commits; an exception from execSQL skips it and rolls
							// back.
							db.beginTransaction();
							db.execSQL(deleteBookmark, new Object[] { String.valueOf(busline) });
							db.setTransactionSuccessful();
						} finally {
							db.endTransaction();
						}

						bookmark.setBackgroundResource(R.drawable.bookmarkoff);
					} else {

						// The first column receives null and the second the bus id, which matches
						// BookMark reading column 1 as the bus id.
						String insertBookmark = "insert into bookmark values (null, ?);";
						try {
							db.beginTransaction();
							db.execSQL(insertBookmark, new Object[] { String.valueOf(busline) });
							db.setTransactionSuccessful();
						} finally {
							db.endTransaction();
						}

						bookmark.setBackgroundResource(R.drawable.bookmarkon);
					}
				}
			});
		}
	}

	private void setWeekendTimeDownline(String weekend_downline) {
		LinearLayout weekenddownline = (LinearLayout)findViewById(R.id.busweekendtimedownlinelayout);
		weekenddownline.setVisibility(View.VISIBLE);
		TextView tvweekenddown = (TextView)findViewById(R.id.busweekendtimedownline);
		tvweekenddown.setText(weekend_downline);
	}

	private void setWeekendTimeUpline(String weekend_upline) {
		LinearLayout weekendup = (LinearLayout)findViewById(R.id.weekendtimeuplayout);
		weekendup.setVisibility(View.VISIBLE);
		TextView tvweekendup = (TextView)findViewById(R.id.busweekendtimeupline);
		tvweekendup.setText(weekend_upline);
		
	}

	/**
	 * setTerminial, setInterval and setStopOver all reveal the same busintervallayout, so any one
	 * non-empty value is enough to show it.
	 */
	private void setTerminial(String terminial) {
		LinearLayout interval = (LinearLayout) findViewById(R.id.busintervallayout);
		interval.setVisibility(View.VISIBLE);

		TextView tvterminial = (TextView) findViewById(R.id.busroute);
		tvterminial.setText(terminial);
	}

	private void setInterval(String interval) {
		LinearLayout businterval = (LinearLayout) findViewById(R.id.busintervallayout);
		businterval.setVisibility(View.VISIBLE);

		TextView tvinterval = (TextView) findViewById(R.id.businterval);
		tvinterval.setText(interval);
	}

	private void setStopOver(String stopover) {
		LinearLayout stop = (LinearLayout) findViewById(R.id.busintervallayout);
		stop.setVisibility(View.VISIBLE);

		TextView tvstopover = (TextView) findViewById(R.id.busstopover);
		tvstopover.setText(stopover);
	}

	private void setTimeDownline(String time_downline) {
		LinearLayout uplinetime = (LinearLayout) findViewById(R.id.busweekdaytimeuplinelayout);
		uplinetime.setVisibility(View.VISIBLE);

		TextView tvtimedownline = (TextView) findViewById(R.id.busweekdaytimedownline);
		tvtimedownline.setText(time_downline);
	}

	private void setTimeUpline(String time_upline) {
		LinearLayout uplinetime = (LinearLayout) findViewById(R.id.busweekendtimeuplinelayout);
		uplinetime.setVisibility(View.VISIBLE);

		TextView tvtimeupline = (TextView) findViewById(R.id.busweekdaytime);
		tvtimeupline.setText(time_upline);
	}

	/**
	 * Kinds 1 to 4 map to a label and colour; any other value, including 0 from a missing row,
	 * keeps the layout's default text and colour.
	 */
	private void setBusNumberAndKind(int bus_kind, String busline) {
		TextView busnumber = (TextView) findViewById(R.id.busnumber);
		busnumber.setText(busline);

		TextView buskind = (TextView) findViewById(R.id.buskind);
		switch (bus_kind) {
		case 1:
			buskind.setText("일반버스");
			buskind.setTextColor(getResources().getColor(R.color.blue));
			break;
		case 2:
			buskind.setText("좌석버스");
			buskind.setTextColor(getResources().getColor(R.color.green));
			break;
		case 3:
			buskind.setText("순환버스");
			buskind.setTextColor(getResources().getColor(R.color.darkviolet));
			break;
		case 4:
			buskind.setText("저상버스");
			buskind.setTextColor(getResources().getColor(R.color.blue));
			break;
		default:
			break;
		}
	}
}
