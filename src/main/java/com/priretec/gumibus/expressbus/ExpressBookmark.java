/*
 * Lists saved express routes from the SQLite table bookmark_express in two tabs, selected by
 * recentOrBookmark: rows with recent=1 and rows with recent=0, each ordered newest _id first. The
 * edit button toggles deleteMode. In delete mode the adapter shows a delete button on each row
 * that toggles that row's _id in delItem. Leaving delete mode deletes every collected id and
 * re-queries. The delete-all button clears the whole current tab after confirmation, or finishes
 * the screen when not in delete mode. Tapping a row loads its full record and opens SearchAd with
 * its terminals and the current date and hour.
 */
package com.priretec.gumibus.expressbus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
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

import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.R;

import java.util.ArrayList;
import java.util.Calendar;

public class ExpressBookmark extends Activity implements View.OnClickListener {

	/**
	 * The adapter, deleteMode and delItem are static because the static BookmarkAdapter class
	 * reads deleteMode and delItem directly.
	 */
	static BookmarkAdapter Adapter;

	private ListView mList;

	/**
	 * Comes from the application object and is only set to null in onDestroy, never closed here.
	 */
	private static SQLiteDatabase db;
	Cursor mcur;
	Cursor mcur_bookmark;

	/**
	 * Holds the _id values marked for deletion while in delete mode; Integer elements make
	 * contains and indexOf compare by value.
	 */
	static ArrayList<Integer> delItem;

	ImageView iv_banner;
	int banner_i = 1;
	boolean activityState = true;
	static Boolean recentOrBookmark = true;
	static Boolean deleteMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The statics outlive a single activity instance, so each creation resets them to the
		// recent tab, no marks and normal mode.
		deleteMode = false;
		delItem = new ArrayList<Integer>();
		recentOrBookmark = true;

		setContentView(R.layout.layout_express_bookmark);

		GumibusApplication gumibus = (GumibusApplication) getApplication();

		db = gumibus.getBookmark();

		if (db == null) {
			db = gumibus.initializeBookmark();

			// If initialization also fails, the user sees the storage toast and the screen
			// finishes; the return keeps onCreate from using a null database.
			if (db == null) {
				Toast.makeText(this, "외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.",
						Toast.LENGTH_SHORT).show();

				finish();
				return;
			}
		}

		String line = "select _id,city_from_name,city_to_name from bookmark_express "
				+ " where recent = 1"
				+ " order by _id desc";

		// CursorAdapter needs a column named _id. bindView reads by position: 0 is the id, 1 the
		// origin city, 2 the destination city.
		mcur = db.rawQuery(line, null);

		Adapter = new BookmarkAdapter(this, mcur);

		mList = (ListView) findViewById(R.id.listview_bookmark);

		mList.setAdapter(Adapter);
		mList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		Button bt_recent = (Button) findViewById(R.id.bt_bookmark_recent);
		bt_recent.setOnClickListener(this);
		Button bt_bookmark = (Button) findViewById(R.id.bt_bookmark_right);
		bt_bookmark.setOnClickListener(this);
		final Button btn = (Button) findViewById(R.id.bt_bookmark_dell_all);

		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Outside delete mode this handler does nothing but finish the activity.
				if (deleteMode == true) {
					new AlertDialog.Builder(ExpressBookmark.this)
							.setTitle("경고")
							.setMessage("내용이 모두 삭제 됩니다.\n 계속 진행 하시겠습니까?")
							.setPositiveButton("확인",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											String rowline;
											String allDel;
											// Only rows of the tab being shown are deleted and
											// re-queried.
											if (recentOrBookmark == true) {
												allDel = "delete from bookmark_express where recent=1";

												rowline = "select _id,city_from_name,city_to_name from bookmark_express "
														+ "where recent = 1 "
														+ "order by _id desc ";
											} else {
												allDel = "delete from bookmark_express where recent=0";
												rowline = "select _id,city_from_name,city_to_name from bookmark_express "
														+ "where recent = 0 "
														+ "order by _id desc  " ;
											}
											// The delete commits only because
											// setTransactionSuccessful runs before endTransaction;
											// an exception from execSQL skips it, so the
											// transaction rolls back.
											db.beginTransaction();
											try {
												db.execSQL(allDel);
												db.setTransactionSuccessful();
											} finally {
												db.endTransaction();
											}

											// changeCursor closes the cursor it replaces. The
											// second call therefore closes mcur_bookmark, and the
											// adapter ends up on mcur.
											mcur_bookmark = db.rawQuery(
													rowline, null);
											Adapter.changeCursor(mcur_bookmark);
											mcur = db.rawQuery(rowline, null);
											Adapter.changeCursor(mcur);

											Adapter.notifyDataSetChanged();
										}
									}).setNegativeButton("취소", null).show();
				} else {
					finish();
				}
			}
		});

		Button btn_edit = (Button) findViewById(R.id.bt_bookmark_edit);
		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deleteMode == true) {
					deleteMode = false;
					v.setBackgroundResource(R.drawable.edit);
					// Each marked id is deleted in its own transaction; with an empty list nothing
					// is deleted and the list is simply re-queried.
					for (int i : delItem) {
						String delbookmark = String.format(
								"delete from bookmark_express where _id=%d", i);

						db.beginTransaction();
						try {
							db.execSQL(delbookmark);
							db.setTransactionSuccessful();
						} finally {
							db.endTransaction();
						}

					}
					// Cleared so the next delete mode starts with no rows marked.
					delItem.clear();
					String recentline;
					if (recentOrBookmark == true)
						recentline = "select _id,city_from_name,city_to_name from bookmark_express "
								+ "where recent = 1 "
								+ "order by _id desc ";
						
					else
						recentline = "select _id,city_from_name,city_to_name from bookmark_express "
								+ "where recent = 0 " + "order by _id desc ";
					mcur = db.rawQuery(recentline, null);
					Adapter.changeCursor(mcur);
					Adapter.notifyDataSetChanged();

					btn.setVisibility(View.INVISIBLE);
				} else {
					deleteMode = true;
					v.setBackgroundResource(R.drawable.edit_exit);
					btn.setVisibility(View.VISIBLE);
					// Notifying makes bindView run again so the per-row delete buttons appear.
					Adapter.notifyDataSetChanged();
				}
			}
		});

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String line;
				if (recentOrBookmark == true) {
					// For a CursorAdapter, id is the row's _id value, so the query fetches exactly
					// that record within the current tab.
					line = String
							.format("select * from bookmark_express where recent=1 and _id=%d order by _id desc",
									id);
				} else {
					line = String
							.format("select * from bookmark_express where recent=0 and _id=%d order by _id desc",
									id);
				}
				// select * is read by column position, so this relies on the table's order: start
				// name, start terminal, end name, arrive terminal, site.
				Cursor cur = db.rawQuery(line, null);
				Calendar c = Calendar.getInstance();
				int mYear = c.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, which is why the extra sends mMonth + 1; for
				// example, March reads as 2 and is sent as 3.
				int mMonth = c.get(Calendar.MONTH);
				int mDay = c.get(Calendar.DAY_OF_MONTH);
				int mHour = c.get(Calendar.HOUR_OF_DAY);
				c.get(Calendar.MINUTE);
				int grade =0;
				int site = 0;
				int startTerminal = 0;
				int arriveTerminal = 0;
				String startTerminalName = "";
				String endTerminalName = "";

				// Nothing below changes this flag, so a search from this screen is always sent
				// with the value true.
				boolean todayOrTomorrow = true;

				// If no row matches, the defaults (0 and empty names) are what SearchAd receives.
				if (cur.moveToNext()) {
					startTerminalName = cur.getString(0);
					startTerminal = cur.getInt(1);
					endTerminalName = cur.getString(2);
					arriveTerminal = cur.getInt(3);
					site = cur.getInt(4);
				}

				Intent intent = new Intent(ExpressBookmark.this, SearchAd.class);

				intent.putExtra("startTerminal", startTerminal);
				intent.putExtra("arriveTerminal", arriveTerminal);
				intent.putExtra("mYear", mYear);
				intent.putExtra("mMonth", mMonth + 1);
				intent.putExtra("mDay", mDay);
				intent.putExtra("mHour", mHour);
				intent.putExtra("grade", grade);
				intent.putExtra("site", site);

				intent.putExtra("startTerminalName", startTerminalName);
				intent.putExtra("endTerminalName", endTerminalName);
				intent.putExtra("todayOrTomorrow", todayOrTomorrow);
				startActivity(intent);

				// Closing after startActivity is fine because the values were already copied into
				// the Intent extras.
				cur.close();
			}
		});
	}

	/**
	 * Re-queries on each resume, so the current tab reflects rows added or removed while the
	 * screen was paused.
	 */
	@Override
	protected void onResume() {
		String line;
		if (recentOrBookmark == true)
			line = "select _id,city_from_name,city_to_name from bookmark_express "
					+ "where recent = 1 "
					+ "order by _id desc ";
		else
			line = "select _id,city_from_name,city_to_name from bookmark_express "
					+ "where recent = 0 "
					+ "order by _id desc ";

		mcur_bookmark = db.rawQuery(line, null);
		Adapter.changeCursor(mcur_bookmark);
		mcur = db.rawQuery(line, null);
		Adapter.changeCursor(mcur);
		Adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_bookmark_recent:
			recentOrBookmark = true;
			Button btn_recent = (Button) v;
			Button btn_bookmark = (Button) findViewById(R.id.bt_bookmark_right);
			// The two background pairs mark which tab is selected: left1/right1 for recent,
			// left2/right2 for bookmarks.
			btn_recent.setBackgroundResource(R.drawable.bt_recent_left1);
			btn_bookmark.setBackgroundResource(R.drawable.bt_bookmark_right1);

			String line;
			line = "select _id,city_from_name,city_to_name from bookmark_express "
					+ "where recent = 1 "
					+ "order by _id desc ";

			mcur_bookmark = db.rawQuery(line, null);
			Adapter.changeCursor(mcur_bookmark);
			mcur = db.rawQuery(line, null);
			Adapter.changeCursor(mcur);
			Adapter.notifyDataSetChanged();
			break;

		case R.id.bt_bookmark_right:
			recentOrBookmark = false;
			Button btn_bookmark2 = (Button) v;
			Button btn_recent2 = (Button) findViewById(R.id.bt_bookmark_recent);
			btn_recent2.setBackgroundResource(R.drawable.bt_recent_left2);
			btn_bookmark2.setBackgroundResource(R.drawable.bt_bookmark_right2);
			String line2;
			line2 = "select _id,city_from_name,city_to_name from bookmark_express "
					+ "where recent = 0 "
					+ "order by _id desc " ;

			mcur_bookmark = db.rawQuery(line2, null);
			Adapter.changeCursor(mcur_bookmark);
			mcur = db.rawQuery(line2, null);
			Adapter.changeCursor(mcur);
			Adapter.notifyDataSetChanged();

			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mcur != null) {
			mcur.close();
		}
		if (mcur_bookmark != null) {
			mcur_bookmark.close();
		}
		// Only the static reference is cleared; the database itself belongs to the application
		// object.
		db = null;
	}

	public static class BookmarkAdapter extends CursorAdapter {
		private LayoutInflater inflater;
		private Resources res;
		/**
		 * A single shared holder field is overwritten by every newView and bindView; bindView
		 * therefore takes the correct holder from the view's tag.
		 */
		private ViewHolder holder;

		public BookmarkAdapter(Context context, Cursor cursor) {
			super(context, cursor);

			inflater = LayoutInflater.from(context);
			res = context.getResources();
		}

		static class ViewHolder {
			TextView tvFrom, tvTo;
			Button btDel;
			RelativeLayout line;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			holder = (ViewHolder) view.getTag();
			holder.tvFrom.setText(cursor.getString(1));
			holder.tvFrom.setTypeface(Typeface.create("sans", Typeface.BOLD));
			holder.tvTo.setText(cursor.getString(2));
			holder.tvTo.setTypeface(Typeface.create("sans", Typeface.BOLD));

			holder.line.setBackgroundResource(R.drawable.intercity_result_row);

			if (deleteMode == true) {
				holder.btDel.setVisibility(View.VISIBLE);
				// The row's _id string is stored in the button's tag so the click listener can
				// identify the row later.
				holder.btDel.setTag(cursor.getString(0));
				int num_id = Integer.parseInt(cursor.getString(0));

				// num_id is autoboxed, so contains matches by value; a marked row shows the
				// pressed image when it is rebound.
				if (delItem.contains(num_id) == true)
					holder.btDel
							.setBackgroundResource(R.drawable.bt_delete_press);
				else
					holder.btDel
							.setBackgroundResource(R.drawable.bt_delete_normal);
				holder.btDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int num = Integer.parseInt((String) v.getTag());
						if (delItem.contains(num) == true) {
							// indexOf is looked up first because remove(int) removes by position;
							// passing num itself would treat it as an index.
							int index = delItem.indexOf(num);
							delItem.remove(index);
							v.setBackgroundResource(R.drawable.bt_delete_normal);
						} else {
							delItem.add(Integer.parseInt((String) v
									.getTag()));
							v.setBackgroundResource(R.drawable.bt_delete_press);
						}
					}
				});
			} else {
				holder.btDel.setVisibility(View.INVISIBLE);
			}

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = inflater.inflate(R.layout.row_line_bookmark, null);

			holder = new ViewHolder();
			holder.tvFrom = (TextView) view.findViewById(R.id.bookmark_from);
			holder.tvTo = (TextView) view.findViewById(R.id.bookmark_to);
			holder.btDel = (Button) view.findViewById(R.id.bookmark_delete);
			// This tag is overwritten in bindView whenever delete mode is on.
			holder.btDel.setTag(cursor.getString(0));
			holder.line = (RelativeLayout) view
					.findViewById(R.id.bookmark_row_layout);

			view.setTag(holder);

			return view;
		}
	}
}
