/*
 * Lists every bus line from the bus table and narrows the list by prefix as the user types a line
 * id. BusLineAdapter renders each row from the columns b_id, b_terminial and b_interval, and the
 * text watcher swaps in a new cursor on each edit. Tapping a row opens BusInfoActivity for that
 * line, passing the two terminal names split out of b_terminial as upline and downline. The static
 * resultinfo view is shown whenever a query is issued and is hidden by the adapter as soon as a
 * row is bound.
 */
package com.priretec.gumibus.oldbus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.R;

public class LineSearch extends Activity {
	private SQLiteDatabase db;

	/**
	 * Static, so it reaches the activity only through the static resultinfo field.
	 */
	public static class BusLineAdapter extends CursorAdapter {

		private LayoutInflater inflater;
		private Resources res;

		static class ViewHolder {
			ImageView title;
			TextView busNumber;
			TextView station;
			TextView interval;
			RelativeLayout line;
		}

		private ViewHolder holder;

		public BusLineAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			inflater = LayoutInflater.from(context);
			res = context.getResources();

		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			holder = (ViewHolder) view.getTag();
			// Only the row at position 0 shows the title image and every other row hides it. The
			// visibility is set both ways because a recycled view may have been at position 0
			// before.
			int index = cursor.getPosition();
			if (index == 0) {
				holder.title.setVisibility(View.VISIBLE);
			} else {
				holder.title.setVisibility(View.GONE);
			}

			// Any bound row means the result is not empty, so the info text is hidden. With no
			// rows bindView never runs, and the text stays as onTextChanged left it.
			if (resultinfo != null) {
				resultinfo.setVisibility(View.GONE);
			}

			holder.busNumber.setText(cursor.getString(1));
			holder.busNumber.setTypeface(Typeface.create("sans", Typeface.BOLD));
			holder.station.setText(cursor.getString(2));
			// A null or empty b_interval falls back to a fixed interval text instead of leaving
			// the label blank.
			String interval = cursor.getString(3);
			if (interval != null && !interval.equals("")) {
				holder.interval.setText("배차간격 : " + interval);
			} else {
				holder.interval.setText("배차간격 : 60분 ~ 120분");
			}
			if (index % 2 == 0) {
				holder.line.setBackgroundResource(R.drawable.row01);
			} else {
				holder.line.setBackgroundResource(R.drawable.row02);
			}

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			View view = inflater.inflate(R.layout.row_old, null);
			holder = new ViewHolder();
			holder.title = (ImageView) view.findViewById(R.id.title);
			holder.busNumber = (TextView) view.findViewById(R.id.toptext);
			holder.station = (TextView) view.findViewById(R.id.bottomtext);
			holder.interval = (TextView) view.findViewById(R.id.intervaltime);
			holder.line = (RelativeLayout) view.findViewById(R.id.row);

			view.setTag(holder);

			return view;
		}
	}

	BusLineAdapter Adapter;
	private ListView mList;
	static TextView resultinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_old_linesearch);
		GumibusApplication app = (GumibusApplication) getApplication();
		this.db = app.getDB();
		if (db == null) {
			db = app.initializeDB();
			if (db == null) {
				Toast.makeText(this, "외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.",
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
		String line = "select _id, b_id, b_terminial, b_interval, b_kind from bus";
		Cursor cur = db.rawQuery(line, null);

		Adapter = new BusLineAdapter(this, cur);
		mList = (ListView) findViewById(R.id.linesearch);
		mList.setAdapter(Adapter);
		mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				TextView text = (TextView) view.findViewById(R.id.toptext);
				Intent intent = new Intent(LineSearch.this,
						BusInfoActivity.class);
				intent.putExtra("busline", text.getText().toString());
				// The tapped row's displayed b_id is looked up again to fetch its terminals; a
				// value such as "A↔B" gives upline A and downline B. If the split yields any other
				// number of parts, no titles are added and BusInfoActivity receives null for both.
				String upline_query = "select b_terminial from bus where b_id = ?";
				Cursor cur = db.rawQuery(upline_query,
						new String[] { text.getText().toString() });
				if (cur.moveToNext()) {
					String[] terminal = cur.getString(0).split("↔");
					if (terminal.length == 2) {
						intent.putExtra("upline", terminal[0]);
						intent.putExtra("downline", terminal[1]);
					}
				}
				cur.close();
				startActivity(intent);

			}
		});
		resultinfo = (TextView) findViewById(R.id.bookmarkinfoText);
		resultinfo.setVisibility(View.VISIBLE);
		final EditText textline = (EditText) findViewById(R.id.textline);
		textline.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Prefix match: typing "12" binds "12%", so ids starting with 12 match. Clearing
				// the field binds "%", which matches every non-null id.
				String line = "select _id, b_id, b_terminial, b_interval, b_kind from bus where b_id like ?";
				Cursor cur = db.rawQuery(line,
						new String[] { textline.getText().toString() + "%" });
				// changeCursor closes the previous cursor, so the query from each keystroke does
				// not leave the last one open.
				Adapter.changeCursor(cur);
				Adapter.notifyDataSetChanged();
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

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only drops the field's reference; the database is not closed here.
		db = null;
	}
}
