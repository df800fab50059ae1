/*
 * Lists the stops of one bus line in the up direction and opens a map for a tapped stop. onCreate
 * takes the database from the application and falls back to initializeDB. If neither yields one,
 * it shows a toast and closes the screen; otherwise it queries station_upline for the line,
 * ordered by s_idx. BusUplineAdapter draws each row with start and end markers and alternating
 * backgrounds. onItemClick sends the row's stop name to StationMap with isUp set to true.
 */
package com.priretec.gumibus.oldbus;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.R;

public class BusUpline extends ListActivity implements
		AdapterView.OnItemClickListener {

	private String busline;
	private SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_old_busupline);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			busline = bundle.getString("busline");

			GumibusApplication app = (GumibusApplication) getApplication();
			this.db = app.getDB();
			if (db == null) {
				db = app.initializeDB();
				if (db == null) {
					Toast.makeText(this,
							"외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.",
							Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
			}
			// Column 1, s_location, is the text bindView shows; _id is the column CursorAdapter
			// needs.
			String upline = "select _id, s_location from station_upline where s_busid = ? order by s_idx";
			Cursor cur = db.rawQuery(upline,
					new String[] { String.valueOf(busline) });
			BusUplineAdapter adapter = new BusUplineAdapter(this, cur);
			setListAdapter(adapter);
			getListView().setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The stop name is read back from the row's toptext view rather than from the cursor, so
		// it is whatever bindView last put there.
		TextView text = (TextView) view.findViewById(R.id.toptext);
		Intent intent = new Intent(BusUpline.this, StationMap.class);
		intent.putExtra("busline", busline);
		intent.putExtra("location", text.getText().toString());
		intent.putExtra("isUp", true);
		startActivity(intent);

	}

	private static class BusUplineAdapter extends CursorAdapter {

		LayoutInflater inflater;
		static class ViewHolder {
			TextView isfirstorlast;
			TextView toptext;
			LinearLayout line;
		}

		ViewHolder holder;

		public BusUplineAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The tag is the ViewHolder that newView attached, so bindView depends on every row
			// view coming from newView. With five rows, position 0 shows the 기점 marker, position 4
			// shows 종점, and positions 1 to 3 hide the marker. A single-row list gets only 기점
			// because the first test wins.
			holder = (ViewHolder) view.getTag();
			int index = cursor.getPosition();// 현재 커서의 위치를 가져옵니다.
			if (index == 0) {
				holder.isfirstorlast.setVisibility(View.VISIBLE);
				holder.isfirstorlast.setText("기점");
			} else if (index == (cursor.getCount() - 1)) {
				holder.isfirstorlast.setVisibility(View.VISIBLE);
				holder.isfirstorlast.setText("종점");
			} else {
				holder.isfirstorlast.setVisibility(View.GONE);
			}

			holder.toptext.setText(cursor.getString(1));

			// Even positions use row01 and odd positions use row02, which gives alternating
			// stripes.
			if (index % 2 == 0) {
				holder.line.setBackgroundResource(R.drawable.row01);
			} else {
				holder.line.setBackgroundResource(R.drawable.row02);
			}

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = inflater.inflate(R.layout.row_line, null);
			holder = new ViewHolder();
			holder.toptext = (TextView) view.findViewById(R.id.toptext);
			holder.isfirstorlast =  (TextView) view.findViewById(R.id.isfirstorlast);
			holder.line = (LinearLayout) view.findViewById(R.id.line);
			view.setTag(holder);
			return view;
		}
	}
}
