/*
 * Shows the detail screen for one bus line. It reads the line number and direction extras from the
 * intent and loads that line's row from the bus table. Each section is filled in and shown only
 * when its column holds text. It also wires two buttons: a map button that hands the line, start
 * location and direction to StationMap, and a bookmark button that toggles a row in the bookmark
 * table and swaps its icon to match. All of this runs once, from onCreate through initWidget,
 * using the shared database handle taken from the application object.
 */
package com.priretec.gumibus.intracity;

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
import com.priretec.gumibus.oldbus.StationMap;

public class BusInfo extends Activity {

	/**
	 * Shared database handle from GumibusApplication; initWidget's queries and both click handlers
	 * read it, so it is assigned before initWidget runs.
	 */
	private SQLiteDatabase db;

	/**
	 * Direction and start location forwarded to the map. They keep their defaults (true and null)
	 * unless the intent carries issearch as true.
	 */
	boolean isUp = true;
	String startlocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_old_businfo);
		GumibusApplication app = (GumibusApplication) getApplication();
		// The handle must be set before initWidget, since every query below goes through db.
		db = app.getDB();

		initWidget();
	}

	private void initWidget() {
		Bundle bundle = getIntent().getExtras();
		// Without extras nothing is filled in or wired, so the layout keeps its XML defaults and
		// neither button responds.
		if (bundle != null) {
			// 버스번호를 가져온다.
			final String busline = bundle.getString("busline");
			boolean isSearch = bundle.getBoolean("issearch");
			// The extras are read crosswise: the value under "upline" becomes downline_title and
			// the value under "downline" becomes upline_title. BusInfoActivity stores them
			// crosswise too before forwarding, so here each title matches the key the original
			// intent used.
			String downline_title = bundle.getString("upline");
			String upline_title = bundle.getString("downline");

			TextView weekdayuplinetitle = (TextView) findViewById(R.id.weekdaytimeuplinetitle);
			weekdayuplinetitle.setText("평일 시점 출발시간 (" + upline_title + "발)");
			TextView weekdaydownlinetitle = (TextView) findViewById(R.id.busweekdaytimedownlinetitle);
			weekdaydownlinetitle.setText("평일 시점 출발시간 (" + downline_title
					+ "발)");
			TextView weekenduplinetitle = (TextView) findViewById(R.id.busweekendtimeuplinetitle);
			weekenduplinetitle.setText("주말 시점 출발시간 (" + upline_title + "발)");
			TextView weekenddownlinetitle = (TextView) findViewById(R.id.busweekendtimedownlinetitle);
			weekenddownlinetitle.setText("주말 시점 출발시간 (" + downline_title + "발)");

			Button map = (Button) findViewById(R.id.map);
			// isup and start are read only for searches; otherwise the map gets isUp true and a
			// null location.
			if (isSearch) {
				isUp = bundle.getBoolean("isup");
				startlocation = bundle.getString("start");
			}
			// The listener reads isUp and startlocation when it is clicked, not when it is
			// created.
			map.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(BusInfo.this, StationMap.class);
					intent.putExtra("busline", busline);
					intent.putExtra("location", startlocation);
					intent.putExtra("isUp", isUp);
					startActivity(intent);
				}
			});
			// With empty defaults, a line with no matching bus row skips every optional section
			// below.
			String interval = "";
			String time_upline = "";
			String time_downline = "";
			String weekend_upline = "";
			String weekend_downline = "";
			String stopover = "";
			String terminial = "";

			int bus_kind = 0;
			String busInfo = "select b_kind, b_updown, b_stopover, b_interval, "
							+ "b_time_upline, b_time_downline, b_terminial, "
							+ "b_weekendtime_upline, b_weekendtime_downline from bus where b_id = ?";
			// b_id is matched against the line number as text, and only the first matching row is
			// read.
			Cursor cursor = db.rawQuery(busInfo, new String[] { String.valueOf(busline) });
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

			setBusNumberAndKind(bus_kind, busline);
			// Each section is shown only for a non-null, non-empty column; a SQL NULL comes back
			// from getString as null, hence both checks.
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

			// The sametime block is the inverse of the weekend upline timetable: it is hidden when
			// that column has text and visible when it is empty. The weekend downline column does
			// not affect it.
			LinearLayout sametime = (LinearLayout) findViewById(R.id.sametime);
			if (weekend_upline != null && !weekend_upline.equals("")) {
				setWeekendTimeUpline(weekend_upline);
				sametime.setVisibility(View.GONE);
			} else {
				sametime.setVisibility(View.VISIBLE);
			}

			if (weekend_downline != null && !weekend_downline.equals("")) {
				setWeekendTimeDownline(weekend_downline);
			}

			final Button bookmark = (Button) findViewById(R.id.btnbookmark);
			// The icon starts as on if any bookmark row exists for this line.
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
				public void onClick(View arg0) {
					// Each click queries the table again instead of relying on the icon, so the
					// choice between delete and insert follows the stored state.
					String exist = "select b_busid from bookmark where b_busid = ?;";
					Cursor cur = db.rawQuery(exist, new String[] { String.valueOf(busline) });
					if(cur.moveToNext()){
						String deleteBookmark = "delete from bookmark where b_busid = ?;";
						try{
							// The delete runs in its own transaction. endTransaction in finally
							// closes it whether or not execSQL throws, and the icon changes only
							// after the statement returns.
							db.beginTransaction();
							db.execSQL(deleteBookmark, new Object[] { String.valueOf(busline) });
							db.setTransactionSuccessful();
						}finally{
							db.endTransaction();
						}
						bookmark.setBackgroundResource(R.drawable.bookmarkoff);
					}else{
						// Passes null for the first column and the line number for the second.
						String insertBookmark = "insert into bookmark values (null, ?);";
						try{
							db.beginTransaction();
							db.execSQL(insertBookmark, new Object[] { String.valueOf(busline) });
							db.setTransactionSuccessful();
						}finally{
							db.endTransaction();
						}
						bookmark.setBackgroundResource(R.drawable.bookmarkon);
					}
					cur.close();
				}
			});

		}

	}

	private void setWeekendTimeDownline(String weekend_downline) {
		LinearLayout lyweekendtimedownline = (LinearLayout) findViewById(R.id.busweekendtimedownlinelayout);
		lyweekendtimedownline.setVisibility(LinearLayout.VISIBLE);
		TextView tvweekenddown = (TextView) findViewById(R.id.busweekendtimedownline);
		tvweekenddown.setText(weekend_downline);
	}

	private void setWeekendTimeUpline(String weekend_upline) {
		LinearLayout lyweekendtimeup = (LinearLayout) findViewById(R.id.weekendtimeuplayout);
		lyweekendtimeup.setVisibility(LinearLayout.VISIBLE);
		TextView tvweekendup = (TextView) findViewById(R.id.busweekendtimeupline);
		tvweekendup.setText(weekend_upline);

	}

	/**
	 * Terminal, interval and stopover all reveal the same busintervallayout container, so any one
	 * of them being present makes that whole block visible.
	 */
	private void setTerminial(String terminial) {
		LinearLayout lyterminial = (LinearLayout) findViewById(R.id.busintervallayout);
		lyterminial.setVisibility(LinearLayout.VISIBLE);
		TextView tvterminial = (TextView) findViewById(R.id.busroute);
		tvterminial.setText(terminial);
	}

	private void setInterval(String interval) {
		LinearLayout linterval = (LinearLayout) findViewById(R.id.busintervallayout);
		linterval.setVisibility(LinearLayout.VISIBLE);

		TextView tvinterval = (TextView) findViewById(R.id.businterval);
		tvinterval.setText(interval);

	}

	private void setStopOver(String stopover) {
		LinearLayout lstopover = (LinearLayout) findViewById(R.id.busintervallayout);
		lstopover.setVisibility(LinearLayout.VISIBLE);
		TextView tvstopover = (TextView) findViewById(R.id.busstopover);
		tvstopover.setText(stopover);
	}

	private void setTimeDownline(String time_downline) {
		LinearLayout ltimedownline = (LinearLayout) findViewById(R.id.busweekdaytimeuplinelayout);
		ltimedownline.setVisibility(LinearLayout.VISIBLE);
		TextView tvtimedownline = (TextView) findViewById(R.id.busweekdaytimedownline);
		tvtimedownline.setText(time_downline);
	}

	private void setTimeUpline(String time_upline) {
		LinearLayout ltimeupline = (LinearLayout) findViewById(R.id.busweekendtimeuplinelayout);
		ltimeupline.setVisibility(LinearLayout.VISIBLE);
		TextView tvtimeupline = (TextView) findViewById(R.id.busweekdaytime);
		tvtimeupline.setText(time_upline);
	}

	private void setBusNumberAndKind(int bus_kind, String busline) {
		// 버스번호를 설정한다.
		TextView busnumber = (TextView) findViewById(R.id.busnumber);
		busnumber.setText(busline);

		TextView buskind = (TextView) findViewById(R.id.buskind);

		// Kinds 1 to 4 map to a label and a colour, with 1 and 4 both blue. Any other value,
		// including the 0 default when no row matched, leaves buskind as the layout defines it.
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
		}
	}
}
