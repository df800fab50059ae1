/*
 * Lists the railway stations from the train_station table of gumibus.db and returns the tapped one
 * to Train, which starts this screen for the departure and for the destination. The result carries
 * "station", the Korail station name that SearchAd sends, and "code", the row's _id.
 */
package com.priretec.gumibus.train;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.R;

public class TrainStationList extends Activity {

	Cursor mcur;
	private SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_train_stationlist);

		// 데이터베이스 접속한다.
		GumibusApplication gumibus = (GumibusApplication) getApplication();
		db = gumibus.getDB();
		if (db == null) {
			db = gumibus.initializeDB();
			if (db == null) {
				Toast.makeText(this, "외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.",
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}

		Button btn = (Button) findViewById(R.id.starbus_top_title_home);
		btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		// Stations come in line order, the order of their _id.
		mcur = db.rawQuery("select _id, station from train_station order by _id", null);

		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_list_item_1, mcur,
				new String[] { "station" }, new int[] { android.R.id.text1 });

		ListView list = (ListView) findViewById(R.id.listview_startbus);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's item is its cursor moved to the tapped row; id is that row's _id.
				Cursor cur = (Cursor) parent.getItemAtPosition(position);

				Intent intent = new Intent();
				intent.putExtra("station", cur.getString(1));
				intent.putExtra("code", (int) id);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mcur != null) {
			mcur.close();
		}
		db = null;
	}
}
