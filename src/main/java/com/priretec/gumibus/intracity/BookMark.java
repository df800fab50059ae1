/*
 * Shows saved bus-line, station and route bookmarks from the bookmark database in one list, and
 * the field selectSegment decides which kind is shown. onCreate opens both databases through the
 * application object and wires the menu and back buttons. Each onResume builds a fresh cursor and
 * adapter for the current segment. The adapter looks up each bookmark id in the main database as
 * it binds rows. A tap opens a line, station or route result screen, and a long press offers to
 * delete the bookmark and then swaps a fresh cursor into the existing adapter.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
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

import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.R;

import java.util.ArrayList;

public class BookMark extends Activity {
	private BookMarkAdapter Adapter;
	private ListView mList;
	private SQLiteDatabase db;
	private SQLiteDatabase bookmarkdb;
	private ArrayList<String> bookMark;
	private boolean isLongClick = false;
	/**
	 * Picks the query that feeds the list and tells bindView and the click handlers how to read
	 * each row. It stays LINE until a segment button changes it, and it keeps its value across
	 * resumes because onResume reads it.
	 */
	private int selectSegment = LINE;
	private TextView text;
	/**
	 * LINE and STATION match the bm_type values 0 and 1 in the bookmark table. ROUTE reads the
	 * separate bookmark_route table instead.
	 */
	private static final int LINE = 0;
	private static final int STATION = 1;
	private static final int ROUTE = 2;
	private static final String TAG = "BookMark";
	/**
	 * Set true on resume and false on pause; this class only ever writes it.
	 */
	boolean activityState = true;
	SharedPreferences.Editor edit;
	/**
	 * Handles message 1, posted from onCreate, to prepare a one-time notice dialog, using the
	 * "read" flag in the "notice" preferences to tell a first launch from later ones.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			if(msg.what == 1){
				SharedPreferences pref = getSharedPreferences("notice", MODE_PRIVATE);
				int notice = pref.getInt("read", 0);
				edit = pref.edit();
				// A value of 0 means the flag was never written. Committing 1 before building the
				// dialog means later launches skip this branch.
				if(notice == 0){
					edit.putInt("read", 1);
					edit.commit();
					AlertDialog.Builder bld = new AlertDialog.Builder(BookMark.this);
					bld.setTitle("알림니다.");
					bld.setMessage("구미시에서 하는 버스 정보시스템(BIS) 서버 구축작업으로 인하여 앱이 정상 동작되지 않을 수 있습니다.");
					bld.setPositiveButton("확인", null);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_intracity_bookmark);
		initDB();
		initMenu();
		initWidget();
		initAdvertisementBanner();
		// Posted with a 100 ms delay so the notice check runs after onCreate and the rest of the
		// screen setup have returned.
		mHandler.sendEmptyMessageDelayed(1, 100L);

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Made visible again on each resume. bindView hides it as soon as row 0 is bound, so it
		// stays shown only when the list has no rows.
		text.setVisibility(View.VISIBLE);
		// Rebuilt on every resume so bookmarks added or removed on other screens appear. It also
		// looks up the list again and reattaches its listeners.
		initListView();

		activityState = true;
	}
	@Override
	protected void onPause() {

		activityState = false;
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is rebuilt on every resume, so only the latest cursor is closed here;
		// earlier ones were handed to changeCursor, which closes the cursor it replaces. There is
		// none when onCreate finished for want of a database and no resume ran.
		if(Adapter != null)
			Adapter.getCursor().close();
		db = null;
	}
	@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		}
	/**
	 * Only the back button is wired here. The hint text is kept so that onResume and bindView can
	 * toggle it.
	 */
	private void initWidget() {
		text = (TextView)findViewById(R.id.bookmarkinfoText);
		Button btn = (Button)findViewById(R.id.intercity_result_top_back);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initAdvertisementBanner(){

	}
	/**
	 * Reuses the application's open bookmark and main databases, opening each one if it is absent.
	 * If either still cannot be opened, a toast is shown and finish is called, but onCreate
	 * carries on with the remaining setup.
	 */
	private void initDB(){
		GumibusApplication gumibus = (GumibusApplication)getApplication();
		bookmarkdb = gumibus.getBookmark();
		if(bookmarkdb == null){
			bookmarkdb = gumibus.initializeBookmark();

			if(bookmarkdb == null){
				Toast.makeText(this, "외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		db = gumibus.getDB();
		if(db == null){
			db = gumibus.initializeDB();

			if(db == null){
				Toast.makeText(this, "외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.", Toast.LENGTH_SHORT).show();
				finish();
			}
		}

	}
	/**
	 * LINE and STATION read bm_id and bm_type from bookmark, filtered by bm_type and ordered by
	 * bm_id. ROUTE reads the start and end station names from bookmark_route. Every query selects
	 * _id because CursorAdapter requires that column.
	 */
	private void initListView(){
		String bookmarkquery = "";
		if(selectSegment == LINE){
			bookmarkquery = "select _id, bm_id, bm_type from bookmark where bm_type = 0 order by bm_id asc";
		}else if(selectSegment == STATION){
			bookmarkquery = "select _id, bm_id, bm_type from bookmark where bm_type = 1 order by bm_id asc";
		}else if(selectSegment == ROUTE){
			bookmarkquery = "select _id, bmr_startstation, bmr_endstation from bookmark_route ";
		}
		Cursor cur = bookmarkdb.rawQuery(bookmarkquery, null);


		// A new adapter is made on each call, and later segment switches and deletes reuse it
		// through changeCursor.
		Adapter = new BookMarkAdapter(this,cur);
		mList = (ListView)findViewById(R.id.bookmark);
		mList.setAdapter(Adapter);
		mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				if(!isLongClick){
					// The holder carries what bindView filled in. For LINE and STATION, primarykey
					// is the bis_info or station _id taken from bm_id, not the bookmark row id.
					ViewHolder bookmark = (ViewHolder)view.getTag();
					if(selectSegment == LINE){
						Intent intent = new Intent(BookMark.this,LineAd.class);
						intent.putExtra("pk", bookmark.primarykey);
						intent.putExtra("busLine", bookmark.toptext.getText().toString());
						startActivity(intent);
						overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
						// Only the line branch finishes this screen after opening the next one.
						// The station and route branches leave it on the back stack.
						finish();
					}else if(selectSegment == STATION){
						Intent intent = new Intent(BookMark.this, StationResult.class);
						intent.putExtra("sid", bookmark.primarykey);
						intent.putExtra("stationName", bookmark.toptext.getText().toString());
						startActivity(intent);
						overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

					}else if(selectSegment == ROUTE){
						// These defaults reach the intent unchanged when a name has no match in
						// station, for example sid 0 with latitude and longitude 0.0.
						String depatureStationName = "";
						int depatureSid = 0;
						double depatureLatitude = 0;
						double depatureLongitude = 0;

						String arrivalStationName = "";
						int arrivalSid = 0;
						double arrivalLatitude = 0;
						double arrivalLongitude = 0;

						// Route bookmarks store station names, so each end is found by s_Name. If
						// several stations share a name, only the first row returned is used.
						String startquery = "select _id, s_Name, s_latitude, s_longitude from station where s_Name = ?";
						Cursor cur = db.rawQuery(startquery, new String[]{bookmark.start.getText().toString()});
						if(cur.moveToNext()){
							depatureSid = cur.getInt(0);
							depatureStationName = cur.getString(1);
							depatureLatitude = cur.getDouble(2);
							depatureLongitude = cur.getDouble(3);
						}
						cur.close();

						String endquery = "select _id, s_Name, s_latitude, s_longitude from station where s_Name = ?";
						Cursor endcur = db.rawQuery(endquery, new String[]{bookmark.end.getText().toString()});
						if(endcur.moveToNext()){
							arrivalSid = endcur.getInt(0);
							arrivalStationName = endcur.getString(1);
							arrivalLatitude = endcur.getDouble(2);
							arrivalLongitude = endcur.getDouble(3);
						}
						endcur.close();

						Intent intent = new Intent(BookMark.this,RouteResult.class);
						intent.putExtra("dStationName", depatureStationName);
						intent.putExtra("dSid", depatureSid);
						intent.putExtra("dLatitude", depatureLatitude);
						intent.putExtra("dLongitude", depatureLongitude);
						intent.putExtra("aStationName", arrivalStationName);
						intent.putExtra("aSid", arrivalSid);
						intent.putExtra("aLatitude", arrivalLatitude);
						intent.putExtra("aLongitude", arrivalLongitude);
						startActivity(intent);
						overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

					}
				}

			}
		});
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				isLongClick = true;
				// Kept final so the dialog callback, which runs later, still refers to the row
				// that was pressed.
				final ViewHolder longclickitem = (ViewHolder)view.getTag();
				new AlertDialog.Builder(BookMark.this).setTitle("경고").setMessage("삭제하시겠습니까?")
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Each branch deletes inside a transaction, then queries again and
								// passes the new cursor to changeCursor, which closes the old one.
								// LINE and STATION delete by bm_id plus bm_type, using the id held
								// in the holder; ROUTE deletes by the bookmark_route _id.
								if(selectSegment == LINE){
									String delbookmark = String.format("delete from bookmark where bm_id=%d and bm_type = 0;",longclickitem.primarykey);
									bookmarkdb.beginTransaction();
									try{

										bookmarkdb.execSQL(delbookmark);
										bookmarkdb.setTransactionSuccessful();
									}finally{
										bookmarkdb.endTransaction();
									}
									String bookmarkquery = "select * from bookmark where bm_type = 0";
									Cursor cur = bookmarkdb.rawQuery(bookmarkquery, null);
									Adapter.changeCursor(cur);
									Adapter.notifyDataSetChanged();

								}else if(selectSegment == STATION){
									String delbookmark = String.format("delete from bookmark where bm_id=%d and bm_type = 1;",longclickitem.primarykey);
									bookmarkdb.beginTransaction();
									try{

										bookmarkdb.execSQL(delbookmark);
										bookmarkdb.setTransactionSuccessful();
									}finally{
										bookmarkdb.endTransaction();
									}
									String bookmarkquery = "select * from bookmark where bm_type = 1";
									Cursor cur = bookmarkdb.rawQuery(bookmarkquery, null);
									Adapter.changeCursor(cur);
									Adapter.notifyDataSetChanged();

								}else if(selectSegment == ROUTE){
									String delbookmark = String.format("delete from bookmark_route where _id=%d",longclickitem.primarykey);
									bookmarkdb.beginTransaction();
									try{

										bookmarkdb.execSQL(delbookmark);
										bookmarkdb.setTransactionSuccessful();
									}finally{
										bookmarkdb.endTransaction();
									}
									String bookmarkquery = "select * from bookmark_route";
									Cursor cur = bookmarkdb.rawQuery(bookmarkquery, null);
									Adapter.changeCursor(cur);
									Adapter.notifyDataSetChanged();
								}
							}
						})
						.setNegativeButton("취소", null)
						.show();

				isLongClick = false;
				// Returning true consumes the long press, so the normal click does not also fire.
				return true;
			}
		});
		initSegmented();
	}
	/**
	 * Wires the line and station buttons. Each sets its highlight, updates selectSegment and swaps
	 * a new cursor into Adapter, so this must run after initListView has created the adapter. The
	 * closing lines restore the highlight for the current segment after a resume.
	 */
	private void initSegmented(){
		final Button line = (Button)findViewById(R.id.line);
		final Button station = (Button)findViewById(R.id.station);
		line.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				line.setBackgroundResource(R.drawable.linebookmark_ov);
				station.setBackgroundResource(R.drawable.stationbookmark);
				selectSegment = LINE;
				String bookmarkquery = "select _id, bm_id, bm_type from bookmark where bm_type = 0";
				Cursor cur = bookmarkdb.rawQuery(bookmarkquery, null);
				Adapter.changeCursor(cur);
				Adapter.notifyDataSetChanged();
				Adapter.notifyDataSetInvalidated();
			}
		});
		station.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				line.setBackgroundResource(R.drawable.linebookmark);
				station.setBackgroundResource(R.drawable.stationbookmark_ov);
				selectSegment = STATION;
				String bookmarkquery = "select _id, bm_id, bm_type from bookmark where bm_type = 1";
				Cursor cur = bookmarkdb.rawQuery(bookmarkquery, null);
				Adapter.changeCursor(cur);
				Adapter.notifyDataSetChanged();
			}
		});

		line.setBackgroundResource(R.drawable.linebookmark);
		station.setBackgroundResource(R.drawable.stationbookmark);
		if(selectSegment == LINE)
			line.setBackgroundResource(R.drawable.linebookmark_ov);
		else if(selectSegment == STATION)
			station.setBackgroundResource(R.drawable.stationbookmark_ov);
	}



	/**
	 * One row layout holds both a line or station part (row) and a route part (route_row), and
	 * bindView shows one and hides the other according to selectSegment.
	 */
	private class BookMarkAdapter extends CursorAdapter{
		LayoutInflater inflater;
		ViewHolder holder;


		public BookMarkAdapter(Context context,Cursor cursor) {
			super(context,cursor);
			inflater = LayoutInflater.from(context);

		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The holder field is only a scratch reference reused on every call; the per-row state
			// lives in each view's tag.
			holder = (ViewHolder)view.getTag();
			int index = cursor.getPosition();
			// Binding position 0 means the list has at least one row, so the empty-list hint is
			// hidden.
			if(index == 0){
				text.setVisibility(View.GONE);
			}
			if(selectSegment == LINE){
				holder.route_row.setVisibility(View.GONE);
				holder.row.setVisibility(View.VISIBLE);
				// Column 1 of the bookmark cursor is bm_id, used here as the bis_info _id. The top
				// text gets bi_busid, the bottom text bi_info, and the interval text bi_interval.
				String query = String.format("select _id, bi_busid, bi_info, bi_interval from bis_info where _id =  %s", cursor.getString(1));
				Cursor cur = db.rawQuery(query, null);
				if(cur.moveToNext()){
					holder.primarykey = cur.getInt(0);
					holder.toptext.setText(cur.getString(1));

					holder.station.setText(cur.getString(2));

					// An interval stored as "0분" is replaced by a no-interval message.
					if(cur.getString(3).equals("0분"))
						holder.interval.setText("배차간격 정보가 없습니다.");
					else
						holder.interval.setText(cur.getString(3));
				}
				cur.close();
				// Even and odd positions alternate backgrounds; for example, position 3 gets the
				// odd drawable.
				if(index%2 == 0){
					holder.row.setBackgroundResource(R.drawable.row_linesearch_even);
				}else{
					holder.row.setBackgroundResource(R.drawable.row_linesearch_odd);
				}
			}else if(selectSegment == STATION){
				holder.route_row.setVisibility(View.GONE);
				holder.row.setVisibility(View.VISIBLE);
				String query = String.format("select _id, s_Name from station where _id =  %s", cursor.getString(1));
				Cursor cur = db.rawQuery(query, null);
				if(cur.moveToNext()){
					holder.primarykey = cur.getInt(0);
					holder.toptext.setText(cur.getString(1));
					holder.station.setText("");
					holder.interval.setText("");
				}
				cur.close();
				if(index%2 == 0){
					holder.row.setBackgroundResource(R.drawable.row01);
				}else{
					holder.row.setBackgroundResource(R.drawable.row02);
				}
			}else if(selectSegment == ROUTE){
				// Route rows use the bookmark_route _id as primarykey, which the ROUTE delete
				// branch matches on.
				holder.primarykey = cursor.getInt(0);
				holder.row.setVisibility(View.GONE);
				holder.route_row.setVisibility(View.VISIBLE);
				holder.start.setText(cursor.getString(1)); //start
				holder.end.setText(cursor.getString(2)); //end
				if(index%2 == 0){
					holder.route_row.setBackgroundResource(R.drawable.row_intracity_01);
				}else{
					holder.route_row.setBackgroundResource(R.drawable.row_intracity_02);
				}
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflated without a parent. newView only caches the child views in a ViewHolder
			// stored as the tag, and bindView fills in the content.
			View view = inflater.inflate(R.layout.row_bookmark, null);

			holder = new ViewHolder();
			holder.toptext = (TextView)view.findViewById(R.id.toptext);
			holder.row = (RelativeLayout)view.findViewById(R.id.row);
			holder.station = (TextView)view.findViewById(R.id.bottomtext);
			holder.interval = (TextView)view.findViewById(R.id.intervaltime);
			holder.route_row = (RelativeLayout)view.findViewById(R.id.route_row);
			holder.start = (TextView)view.findViewById(R.id.start);
			holder.end = (TextView)view.findViewById(R.id.end);
			view.setTag(holder);
			return view;
		}

	}
	/**
	 * A per-row cache of child views. primarykey is rewritten on every bind and read by the click
	 * and long-press handlers.
	 */
	class ViewHolder{
		int primarykey;
		ImageView title;
		TextView toptext;
		TextView station;
		TextView interval;

		RelativeLayout route_row;
		TextView start;
		TextView end;


		RelativeLayout row;
	}
	/**
	 * Each bottom menu button opens line search, station search or the information screen with the
	 * hold animation, then finishes this screen.
	 */
	private void initMenu() {
		Button menu02 = (Button)findViewById(R.id.menu02);
		menu02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookMark.this, LineSearch.class);
				startActivity(intent);
				overridePendingTransition (R.anim.hold, R.anim.hold);
				finish();
			}
		});
		Button menu03 = (Button)findViewById(R.id.menu03);
		menu03.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookMark.this, StationSearch.class);

				startActivity(intent);
				overridePendingTransition (R.anim.hold, R.anim.hold);
				finish();
			}
		});
		Button menu04 = (Button)findViewById(R.id.menu04);
		menu04.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookMark.this, Information.class);
				startActivity(intent);
				overridePendingTransition (R.anim.hold, R.anim.hold);
				finish();
			}
		});
	}
}
