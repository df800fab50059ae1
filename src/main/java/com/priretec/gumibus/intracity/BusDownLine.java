/*
 * Lists the downline stops of the bus line given in the "busline" extra, in s_idx order, from the
 * station_downline table of the application's main database. The first and last rows are labelled
 * as start and end points. Tapping a row opens StationMap with the line, the tapped location name
 * and isUp set to false. onCreate stops after initDB when the database cannot be opened, because
 * initListView queries it.
 */
package com.priretec.gumibus.intracity;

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
import com.priretec.gumibus.oldbus.StationMap;

public class BusDownLine extends ListActivity implements AdapterView.OnItemClickListener{
	
	private SQLiteDatabase db;
	private String busline;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_busdownline);
		initDB();
		if(isFinishing()) return;
		initListView();
	}
	private void initListView(){
		Bundle bundle = getIntent().getExtras();
		// With no extras at all, no adapter is set and the list stays empty.
		if(bundle != null){
			busline = bundle.getString("busline");
			String downline = "select _id, s_location from station_downline where s_busid = ? order by s_idx";
			// a missing extra is matched as the text "null"
			Cursor cur = db.rawQuery(downline, new String[]{String.valueOf(busline)});
			BusDownlineAdapter adapter = new BusDownlineAdapter(this, cur);
			setListAdapter(adapter);
			getListView().setOnItemClickListener(this);
		}
	}
	private void initDB(){
        GumibusApplication gumibus = (GumibusApplication)getApplication();
        db = gumibus.getDB();
        if(db == null){
        	db = gumibus.initializeDB();

        	// finish does not stop onCreate; onCreate returns itself when the screen is finishing.
        	if(db == null){
        		Toast.makeText(this, "외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.", Toast.LENGTH_SHORT).show();
        		finish();
        	}
        }
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The location is read back from the row's text rather than from the cursor, so it is
		// exactly the s_location that was shown.
		TextView text = (TextView)view.findViewById(R.id.toptext);
		Intent intent = new Intent(this,StationMap.class);
		intent.putExtra("busline",busline);
		intent.putExtra("location",text.getText().toString());
		intent.putExtra("isUp", false);
		
		startActivity(intent);
	}
	private static class BusDownlineAdapter extends CursorAdapter{
		LayoutInflater inflater;
		ViewHolder holder;
		
		public BusDownlineAdapter(Context context,Cursor cursor) {
			super(context,cursor);
			inflater = LayoutInflater.from(context);
		}
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			holder = (ViewHolder)view.getTag();
			int index = cursor.getPosition();
			// Position 0 is checked first, so a single-row list labels its only row as the start.
			// Middle rows hide the label, because recycled views may still carry it from an
			// earlier row.
			if(index == 0){
				holder.isfirstorlast.setVisibility(View.VISIBLE);
				holder.isfirstorlast.setText("기점");
			}else if(index == cursor.getCount()-1){
				holder.isfirstorlast.setVisibility(View.VISIBLE);
				holder.isfirstorlast.setText("종점");
			}else{
				holder.isfirstorlast.setVisibility(View.GONE);
			}
			holder.toptext.setText(cursor.getString(1));
			// Backgrounds alternate by position; for example, index 4 gets row03 and index 5 gets
			// row04.
			if(index%2 == 0){
				holder.line.setBackgroundResource(R.drawable.row03);
			}else {
				holder.line.setBackgroundResource(R.drawable.row04);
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
		static class ViewHolder{
			TextView toptext;
			LinearLayout line;
			TextView isfirstorlast;
		}
	}
}
