/*
 * Shows the trains SearchAd found: one row per TrainListData with its type, number and time. The
 * top line repeats the search (date, hour, departure and destination) from the extras SearchAd
 * passes on. When the list is empty, because no train runs or the search failed, a notice is shown
 * in place of the rows. Back returns to the search form, since SearchAd has finished itself.
 */
package com.priretec.gumibus.train;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.priretec.gumibus.R;

import java.util.ArrayList;

public class TrainList extends Activity {

	ArrayList<TrainListData> tLineDataArray;
	TrainListAdapter Adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_train_list);

		Intent intent = getIntent();
		tLineDataArray = intent.getParcelableArrayListExtra("tLineDataArray");
		if (tLineDataArray == null) {
			tLineDataArray = new ArrayList<TrainListData>();
		}

		// 예) 2024년01월05일 09시 구미 → 서울
		TextView title = (TextView) findViewById(R.id.top_title);
		title.setText(String.format("%s %02d시  %s → %s",
				intent.getStringExtra("date"),
				intent.getIntExtra("goHour", 0),
				intent.getStringExtra("gostart"),
				intent.getStringExtra("goend")));

		Button back = (Button) findViewById(R.id.top_title_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Adapter = new TrainListAdapter(this, R.layout.row_trainlist, tLineDataArray);

		ListView list = (ListView) findViewById(R.id.resultlist);
		// The notice stands in for the list while it has no rows.
		list.setEmptyView(findViewById(R.id.tv_search_result));
		list.setAdapter(Adapter);
	}

	/**
	 * Binds each TrainListData to a row with the train type, number and time.
	 */
	public static class TrainListAdapter extends BaseAdapter {
		LayoutInflater Inflater;
		ArrayList<TrainListData> arSrc;
		int layout;

		public TrainListAdapter(Context context, int alayout,
				ArrayList<TrainListData> aarSrc) {
			Inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			arSrc = aarSrc;
			layout = alayout;
		}

		public int getCount() {
			return arSrc.size();
		}

		public Object getItem(int position) {
			return arSrc.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = Inflater.inflate(layout, parent, false);
			}

			TrainListData data = arSrc.get(position);

			TextView type = (TextView) convertView.findViewById(R.id.traintype);
			type.setText(data.trainType);

			TextView number = (TextView) convertView.findViewById(R.id.trainnumber);
			number.setText(data.trainNumber);

			TextView time = (TextView) convertView.findViewById(R.id.traintime);
			time.setText(data.trainTime);

			return convertView;
		}
	}
}
