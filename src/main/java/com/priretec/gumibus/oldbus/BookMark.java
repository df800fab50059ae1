/*
 * Lists the bookmarked bus lines from the shared SQLite database and lets the user open or delete
 * them. onCreate gets the database from the application object and initialises it if needed.
 * onResume then queries the bookmark table and binds it through an inner CursorAdapter, which
 * looks up each line's interval and terminals in the bus table. A tap opens BusInfoActivity with
 * the line and its two terminals, and a long press asks for confirmation, deletes the row and
 * swaps in a fresh cursor. A Handler rotates a banner image every five seconds while activityState
 * is true, and it can also show a one-time notice.
 */
package com.priretec.gumibus.oldbus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.Main;
import com.priretec.gumibus.R;

import java.util.ArrayList;

public class BookMark extends Activity {
	
	/**
	 * Rebuilt on every onResume, and given a new cursor after each deletion.
	 */
	private BookMarkAdapter Adapter;
	private ArrayList<String> bookMark;
	private SQLiteDatabase db;
	private ListView mList;
	private TextView text;
	/**
	 * Guards the tap handler; the long-press handler sets it only for the length of its own call.
	 */
	private boolean isLongClick = false;
	SharedPreferences.Editor edit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_old_bookmark);
		
		GumibusApplication gumibus = (GumibusApplication)getApplication();
		db = gumibus.getDB();
		// getDB can return null, so initializeDB is the fallback; a second null means storage
		// could not be opened, and the screen closes.
		if(db == null) {
			db = gumibus.initializeDB();
			if(db == null) {
				Toast.makeText(this, "외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		
		// Info text is made visible on each resume and hidden by bindView once row 0 is bound, so
		// it stays only when the list is empty.
		text = (TextView)findViewById(R.id.bookmarkinfoText);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		activityState = true;
		text.setVisibility(View.VISIBLE);
		
		// The query runs on every resume, so bookmarks added or removed on other screens appear on
		// return. CursorAdapter needs an _id column, which select * must supply from the bookmark
		// table.
		String bookmarkquery = "select * from bookmark";
		Cursor cur = db.rawQuery(bookmarkquery, null);
		
		Adapter = new BookMarkAdapter(this, cur);
		mList = (ListView)findViewById(R.id.bookmark);
		mList.setAdapter(Adapter);
		mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if(!isLongClick) {
					// The row's toptext holds the bus id written by bindView, so it serves as both
					// the busline extra and the lookup key.
					TextView text = (TextView)view.findViewById(R.id.toptext);
					
					Intent intent = new Intent(BookMark.this, BusInfoActivity.class);
					intent.putExtra("busline", text.getText().toString());

					String upline_query = "select b_terminial from bus where b_id = ?";
					Cursor cur = db.rawQuery(upline_query, new String[] { text.getText().toString() });

					if(cur.moveToNext()) {
						// The terminal field is expected as two names joined by '↔': "A↔B" gives
						// upline A and downline B. Any other number of parts, or no matching bus
						// row, sends the intent without those two extras.
						String terminal[] = cur.getString(0).split("↔");
						if(terminal.length == 2) {
							intent.putExtra("upline", terminal[0]);
							intent.putExtra("downline", terminal[1]);
						}
					}
					cur.close();

					startActivity(intent);
				}
			}
		});
		
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// show() does not block, so this flag is set and cleared within the same call; the
				// long press is consumed below, so no click follows it.
				isLongClick = true;
				
				final TextView text = (TextView)view.findViewById(R.id.toptext);
				new AlertDialog.Builder(BookMark.this)
				.setTitle("경고")
				.setMessage("삭제하시겠습니까?")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String delbookmark = "delete from bookmark where b_busid = ?;";
						// The delete commits only because setTransactionSuccessful runs before
						// endTransaction in finally; if execSQL throws, the transaction rolls
						// back.
						db.beginTransaction();
						try {
							db.execSQL(delbookmark, new Object[] { text.getText().toString() });
							db.setTransactionSuccessful();
						} finally {
							db.endTransaction();
						}
						
						// Requerying and calling changeCursor drops the deleted row from the list;
						// changeCursor also closes the previous cursor.
						String bookmarkquery = "select * from bookmark";
						Cursor cur = db.rawQuery(bookmarkquery, null);
						Adapter.changeCursor(cur);
						Adapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton("취소", null)
				.show();
				
				isLongClick = false;
				
				// Returning true consumes the long press, so the platform does not also deliver a
				// normal click.
				return true;
			}
		});
	}
	
	ImageView iv_banner;
    /**
     * Index of the next banner file, cycling from 1 up to Main.adcount.
     */
    int banner_i = 1;
    /**
     * Cleared in onPause and set in onResume; the handler reposts itself only while this is true,
     * so a pause ends the rotation loop.
     */
    boolean activityState = true;
	Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			// Message 0 drives the banner rotation: each pass shows banner number banner_i,
			// advances it and posts itself again after 5000 ms. With Main.adcount 3 the sequence
			// is 1, 2, 3, 1. When activityState is false the message is dropped and nothing is
			// reposted.
			if(msg.what == 0 && activityState) {
				// Main.dbandad selects the PNG files in the app's private files directory;
				// otherwise the built-in default banner is shown while the counter still advances.
				if(Main.dbandad) {
					String path = Environment.getDataDirectory()
							.getAbsolutePath();
					path = path+"/data/com.priretec.gumibus/files/"+"banner"+banner_i+".png";
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					Log.i("Express_BookMark", path);
					iv_banner.setImageBitmap(bitmap);
					
					// The tag records which banner number is on screen, and
					// GumibusApplication.setCount is called with that index each time it is shown.
					iv_banner.setTag(banner_i);
					GumibusApplication.setCount(banner_i, 1);
					
					banner_i++;
					if (banner_i > Main.adcount) {
						banner_i = 1;
					}
					
					mHandler.sendEmptyMessageDelayed(0, 5000);
				} else {
					iv_banner.setImageResource(R.drawable.defaultbanner);

					iv_banner.setTag(banner_i);
					banner_i++;
					if (banner_i > Main.adcount) {
						banner_i = 1;
					}
					
					mHandler.sendEmptyMessageDelayed(0, 5000);
				}
			}
			
			// Message 1 shows the notice once: the 'read' flag in the 'notice' preferences goes
			// from 0 to 1 and is committed before the dialog appears, so later messages find 1 and
			// do nothing.
			if(msg.what == 1) {
				SharedPreferences pref = getSharedPreferences("notice", 0);
				int notice = pref.getInt("read", 0);
				edit = pref.edit();
				
				if(notice == 0) {
					edit.putInt("read", 1);
					edit.commit();
					
					AlertDialog.Builder bld = new AlertDialog.Builder(BookMark.this);
					bld.setTitle("알립니다.");
					bld.setMessage("구미시에서 하는 버스 정보시스템(BIS) 서버 구축작업으로 인하여 앱이 정상 동작되지 않을 수 있습니다.");
					bld.setPositiveButton("확인", null);
					bld.show();
				}
			}
		}	
	};

	private void initAdvertisementBanner() {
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
	
	/**
	 * Inner, not static, so bindView can use the activity's db and info text.
	 */
	private class BookMarkAdapter extends CursorAdapter {
		
		LayoutInflater inflater;
		class ViewHolder {
			TextView interval;
			TextView toptext;
			TextView station;
			ImageView title;
			RelativeLayout row;
		}
		/**
		 * Shared reference reassigned in newView and bindView; each row view keeps its own holder
		 * in its tag.
		 */
		ViewHolder holder;
		
		public BookMarkAdapter(Context context, Cursor c) {
			super(context, c);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Column 1 of the bookmark row is the bus id; it fills toptext and keys the bus lookup
			// below.
			holder = (ViewHolder)view.getTag();
			int index = cursor.getPosition();
			
			if(index == 0) {
				holder.title.setVisibility(View.VISIBLE);
				text.setVisibility(View.GONE);
			} else {
				holder.title.setVisibility(View.GONE);
			}
			
			String query = "select b_interval, b_terminial from bus where b_id = ?";
			// One extra query runs per bound row. If no bus row matches, interval and station are
			// left unchanged; an empty interval shows a dash instead.
			Cursor cur = db.rawQuery(query, new String[] { String.valueOf(cursor.getString(1)) });
			if(cur.moveToNext()) {
				String interval = cur.getString(0);		
				if(!interval.equals("")) {
					holder.interval.setText("배차간격 : " +interval);
				}
				else {
					holder.interval.setText("배차간격 : - ");
				}
				
				String terminal = cur.getString(1);
				
				holder.station.setText(terminal);
			}
			
			cur.close();
			holder.toptext.setText(cursor.getString(1));
			
			// Even positions use row01 and odd positions row02, giving alternating backgrounds.
			if(index%2 == 0) {
				holder.row.setBackgroundResource(R.drawable.row01);
			} else {
				holder.row.setBackgroundResource(R.drawable.row02);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflated without a parent; bindView later reads back the holder stored in the tag
			// here.
			View view = inflater.inflate(R.layout.row_old, null);
			holder = new ViewHolder();
			holder.toptext = (TextView)view.findViewById(R.id.toptext);
			holder.title = (ImageView)view.findViewById(R.id.title);
			holder.row = (RelativeLayout)view.findViewById(R.id.row);
			holder.station = (TextView)view.findViewById(R.id.bottomtext);
			holder.interval = (TextView)view.findViewById(R.id.intervaltime);
			
			view.setTag(holder);
			
			return view;
		}
	}

}
