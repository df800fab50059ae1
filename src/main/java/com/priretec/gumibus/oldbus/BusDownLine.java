/*
 * Shows the stations on the downline of one bus route and opens StationMap for a tapped station.
 * onCreate reads the busline extra and gets or initialises the shared database. It then queries
 * station_downline for that route in s_idx order and binds the rows through a static CursorAdapter
 * that marks the first and last stops. Each tap forwards the route, the station name and isUp
 * false.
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

public class BusDownLine extends ListActivity implements AdapterView.OnItemClickListener {
	
	private String busline;
	private SQLiteDatabase db;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_old_busdownline);
		
		Bundle bundle = getIntent().getExtras();
		// Without extras nothing is queried and the list stays empty, and busline stays null for
		// any tap.
		if(bundle != null) {
			busline = bundle.getString("busline");
			
			GumibusApplication gumibus = (GumibusApplication)getApplication();
			db = gumibus.getDB();
			if(db == null) {
				db = gumibus.initializeDB();
				if(db == null) {
					Toast.makeText(this, "외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.", Toast.LENGTH_SHORT).show();
					finish();
					// Returning here keeps the query from running on a null database after
					// finish().
					return;
				}
			}
			
			// _id is selected because CursorAdapter requires it; s_location is column 1, the text
			// shown on each row.
			String downline = "select _id, s_location from station_downline where s_busid = ? order by s_idx";
			Cursor cur = db.rawQuery(downline, new String[] { String.valueOf(busline) });
			
			BusDownlineAdapter adapter = new BusDownlineAdapter(this, cur);
			setListAdapter(adapter);
			getListView().setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The station name is read back from the row's toptext, which bindView set.
		TextView text = (TextView)view.findViewById(R.id.toptext);
		
		Intent intent = new Intent(this, StationMap.class);
		intent.putExtra("busline", busline);
		intent.putExtra("location", text.getText().toString());
		// false marks the downline for StationMap, while BusInfo sends true unless a search launch
		// says otherwise.
		intent.putExtra("isUp", false);
		
		startActivity(intent);
	}
	
	/**
	 * Static because it needs no activity state, only the cursor and inflater.
	 */
	private static class BusDownlineAdapter extends CursorAdapter {

		LayoutInflater inflater;
		static class ViewHolder {
			TextView toptext;
			TextView isfirstorlast;
			LinearLayout line;
		}
		ViewHolder holder;
		
		public BusDownlineAdapter(Context context, Cursor c) {
			super(context, c);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			holder = (ViewHolder)view.getTag();
			int index = cursor.getPosition();
			
			// The first row is labelled 기점 and the last 종점. With a single row, index 0 also equals
			// count-1, the first branch wins and it shows 기점. Middle rows hide the label
			// explicitly because row views are recycled.
			if(index == 0) {
				holder.isfirstorlast.setVisibility(View.VISIBLE);
				holder.isfirstorlast.setText("기점");
			} else if(index == cursor.getCount()-1) {
				holder.isfirstorlast.setVisibility(View.VISIBLE);
				holder.isfirstorlast.setText("종점");
			} else {
				holder.isfirstorlast.setVisibility(View.GONE);
			}
			holder.toptext.setText(cursor.getString(1));
			
			if(index%2 == 0) {
				holder.line.setBackgroundResource(R.drawable.row01);
			} else {
				holder.line.setBackgroundResource(R.drawable.row02);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = inflater.inflate(R.layout.row_line, null);
			holder = new ViewHolder();
			holder.toptext = (TextView)view.findViewById(R.id.toptext);
			holder.isfirstorlast = (TextView)view.findViewById(R.id.isfirstorlast);
			holder.line = (LinearLayout)view.findViewById(R.id.line);

			view.setTag(holder);
			
			return view;
		}
	}
}
