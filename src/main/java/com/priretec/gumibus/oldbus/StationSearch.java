/*
 * Lets the user type an origin station and, optionally, a destination. It searches the SQLite
 * station tables for buses serving them and lists upline matches followed by downline matches;
 * tapping a row opens BusInfoActivity for that bus. onCreate gets the database from the
 * application object, then initWidget fills both autocomplete boxes and attaches one text watcher
 * to each. Each watcher clears the shared result lists and bus-id maps, refills them from queries,
 * and calls notifyDataSetChanged. StationAdapter holds references to the same two lists and maps
 * one flat row position across them, up entries first.
 */
package com.priretec.gumibus.oldbus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class StationSearch extends Activity {

	/**
	 * Owned by GumibusApplication; every query in this activity goes through it.
	 */
	private SQLiteDatabase db;
	AutoCompleteTextView station, destination;
	/**
	 * Shared by reference with StationAdapter, so they are only cleared and refilled in place,
	 * never reassigned, or the adapter would keep showing stale lists.
	 */
	private ArrayList<StationInfo> upStationArray, downStationArray;
	private ListView mList;
	private StationAdapter Adapter;
	/**
	 * Bus ids (key and value are the same) that serve a location starting with the origin text,
	 * one map per direction; used only to intersect with the buses found for the destination.
	 */
	private HashMap<String,String> uptemporaryData, downtemporaryData;
	private boolean isUp = true;
	/**
	 * Made visible after each refresh and hidden again whenever the adapter draws a row.
	 */
	private TextView resultinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_old_stationsearch);

		GumibusApplication gumibus = (GumibusApplication) getApplication();
		db = gumibus.getDB();
		// If the application has not opened the database yet, one initialization is tried; if that
		// also yields null, a toast is shown and the activity finishes before any widget or
		// listener is set up, so no query can run against a null db.
		if (db == null) {
			db = gumibus.initializeDB();
			if (db == null) {
				Toast.makeText(this, "\uc678\uc7a5 \uba54\ubaa8\ub9ac(SDCard) \uc811\uadfc\ud560\uc218 \uc5c6\uc2b5\ub2c8\ub2e4. \n\ud655\uc778\ud574 \uc8fc\uc2ed\uc2dc\uc624.",
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}

		resultinfo = (TextView)findViewById(R.id.bookmarkinfoText);
		resultinfo.setVisibility(View.VISIBLE);
		
		// Must exist before initWidget, because the watchers registered there read these maps; the
		// result lists are created afterwards and are first read only when text changes.
		uptemporaryData = new HashMap<String, String>();
		downtemporaryData = new HashMap<String, String>();
		initWidget();
		upStationArray = new ArrayList<StationInfo>();
		downStationArray = new ArrayList<StationInfo>();
		mList = (ListView) findViewById(R.id.stationsearch);

		// The adapter receives the same list objects the watchers fill.
		Adapter = new StationAdapter(this, upStationArray, downStationArray);

		mList.setAdapter(Adapter);
		mList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		mList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The bus id is recovered by stripping from the row's bottom text the suffix that
				// getView appends to BusId, so the two strings must stay identical.
				TextView bottomtext = (TextView) view.findViewById(R.id.bottomtext);
				Intent intent = new Intent(StationSearch.this, BusInfoActivity.class);
				String busline = bottomtext.getText().toString().replace("\ubc88 \ubc84\uc2a4", "");
				// This is the origin text as typed, which may be only a prefix of a station name.
				String startlocation = station.getText().toString();
				intent.putExtra("busline", busline);
				intent.putExtra("issearch", true);
				// rows after the upline entries belong to the downline
				if(upStationArray.size() == 0 || position >= upStationArray.size()) {
					intent.putExtra("isup", false);
				} else {
					intent.putExtra("isup", true);	
				}
				intent.putExtra("start", startlocation);

				// b_terminial holds both terminal names joined by U+2194. For example, "A↔B" gives
				// upline A and downline B. Any other number of parts leaves both extras out.
				String upline_query = "select b_terminial from bus where b_id = ?";
				Cursor cur = db.rawQuery(upline_query, new String[] { busline });
				if (cur.moveToNext()) {
					String[] terminal = cur.getString(0).split("\u2194");
					if(terminal.length == 2){
						intent.putExtra("upline", terminal[0]);
						intent.putExtra("downline", terminal[1]);
					}
				}
				cur.close();
				startActivity(intent);
			}

		});

	}

	/**
	 * Collects suggestions from the distinct s_location values of both line tables in a HashSet,
	 * so a station on both lines appears once. Their order follows HashSet iteration, not any
	 * sort.
	 */
	private void initWidget() {
		ArrayList<String> station_name = new ArrayList<String>();
		HashSet<String> hashset = new HashSet<String>();
		String query = "Select distinct s_location from station_upline";
		Cursor cur = db.rawQuery(query, null);
		while (cur.moveToNext()) {
			hashset.add(cur.getString(0));
		}
		cur.close();

		query = "Select distinct s_location from station_downline";
		cur = db.rawQuery(query, null);
		while (cur.moveToNext()) {
			hashset.add(cur.getString(0));
		}
		cur.close();

		int size = hashset.size();
		if (size != 0) {
			Iterator<String> iter = hashset.iterator();
			while (iter.hasNext()) {
				station_name.add(iter.next());
			}
		}

		// One suggestion adapter serves both boxes, so origin and destination offer the same
		// names.
		ArrayAdapter<String> station_list = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, station_name);
		station = (AutoCompleteTextView) findViewById(R.id.textstation);
		station.setAdapter(station_list);
		destination = (AutoCompleteTextView) findViewById(R.id.textdestination);
		destination.setAdapter(station_list);

		station.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {
				upStationArray.clear();
				downStationArray.clear();
				uptemporaryData.clear();
				downtemporaryData.clear();
				// With an empty destination, only station_upline is searched. Every distinct
				// location and bus pair whose location starts with the typed text is listed with
				// count -1, and the downline list stays empty.
				if (destination.getText().toString().equals("")) {
					String line = "select distinct s_location, s_busid from station_upline where s_location like ? " + "and s_location != ?";
					Cursor cur = db.rawQuery(line, new String[] { station.getText().toString() + "%",
							destination.getText().toString() });
					while (cur.moveToNext()) {
						// Here the row title is the matched location itself, not an origin and
						// destination pair.
						upStationArray.add(new StationInfo(cur.getString(0), cur.getString(1), -1));
					}
					cur.close();

				} else {
					// Otherwise, bus ids serving a location that starts with the origin text,
					// excluding the exact destination name, are gathered per direction.
					String upline = "select distinct s_busid from station_upline where s_location like ? " + "and s_location != ?";
					String downline = "select distinct s_busid from station_downline where s_location like ? "
									+ "and s_location != ?";
					Cursor cur = db.rawQuery(upline, new String[] { station.getText().toString() + "%",
							destination.getText().toString() });
					while (cur.moveToNext()) {
						uptemporaryData.put(cur.getString(0), cur.getString(0));
					}
					cur.close();

					cur = db.rawQuery(downline, new String[] { station.getText().toString() + "%",
							destination.getText().toString() });
					while (cur.moveToNext()) {
						downtemporaryData.put(cur.getString(0), cur.getString(0));
					}
					cur.close();

					String updes = "select distinct s_busid from station_upline where s_location like ? "
							+ "and s_location != ?";
					String downdes = "select distinct s_busid from station_downline where s_location like ? "
									+ "and s_location != ?";

					// Each bus serving a location that starts with the destination text, excluding
					// the exact origin, is kept only if it also serves the origin, which gives the
					// buses passing both.
					Cursor cursor = db.rawQuery(updes, new String[] { destination.getText().toString() + "%",
							station.getText().toString() });
					while (cursor.moveToNext()) {
						if (uptemporaryData.containsKey(cursor.getString(0))) {
							int startindex = -1;
							int endindex = -1;
							// Looks up the stop indices of the exact origin and destination names
							// on this bus in s_idx order and keeps the first hit of each. A prefix
							// that matched in the intersection but is not an exact name finds no
							// row, so its index stays -1.
							String qeury = "select s_idx, s_location from station_upline where "
									+ "(s_busid = ? and s_location = ?) or (s_busid = ? and" + " s_location = ?) order by s_idx";
							Cursor distance = db.rawQuery(qeury, new String[] { cursor.getString(0),
									station.getText().toString(), cursor.getString(0),
									destination.getText().toString() });
							while (distance.moveToNext()) {
								if (distance.getString(1).equals(station.getText().toString())) {
									if (startindex == -1)
										startindex = distance.getInt(0);
								} else if (distance.getString(1).equals(destination.getText().toString())) {
									if (endindex == -1)
										endindex = distance.getInt(0);
								}
							}

							// The count is the absolute index difference, so direction does not
							// matter: origin at s_idx 12 and destination at s_idx 5 give 7. If
							// either index is missing, the count is 0, which getView shows as a
							// prompt.
							if (startindex != -1 && endindex != -1) {
								upStationArray.add(new StationInfo(station.getText().toString() + "\n \u2194 "
										+ destination.getText().toString(), cursor.getString(0), Math.abs(endindex
										- startindex)));
							} else {
								upStationArray.add(new StationInfo(station.getText().toString() + "\n \u2194 "
										+ destination.getText().toString(), cursor.getString(0), 0));
							}

							distance.close();
						}

					}
					cursor.close();
					// Repeats the intersection and distance steps for station_downline against
					// downtemporaryData.
					cursor = db.rawQuery(downdes, new String[] { destination.getText().toString() + "%",
							station.getText().toString() });
					while (cursor.moveToNext()) {
						if (downtemporaryData.containsKey(cursor.getString(0))) {
							int startindex = -1;
							int endindex = -1;
							String qeury = "select s_idx, s_location from station_downline where (s_busid = ? and s_location = ?) or "
											+ "(s_busid = ? and s_location = ?) order by s_idx";
							Cursor distance = db.rawQuery(qeury, new String[] { cursor.getString(0),
									station.getText().toString(), cursor.getString(0),
									destination.getText().toString() });
							while (distance.moveToNext()) {
								if (distance.getString(1).equals(station.getText().toString())) {
									if (startindex == -1)
										startindex = distance.getInt(0);
								} else if (distance.getString(1).equals(destination.getText().toString())) {
									if (endindex == -1)
										endindex = distance.getInt(0);
								}
							}

							if (startindex != -1 && endindex != -1) {
								downStationArray.add(new StationInfo(station.getText().toString() + "\n \u2194 "
										+ destination.getText().toString(), cursor.getString(0), Math.abs(endindex
										- startindex)));
							} else {
								downStationArray.add(new StationInfo(station.getText().toString() + "\n \u2194 "
										+ destination.getText().toString(), cursor.getString(0), 0));
							}

							distance.close();
						}

					}
					cursor.close();

				}

				// The adapter reads the shared lists directly, so notifying it is enough to
				// redraw.
				Adapter.notifyDataSetChanged();
				resultinfo.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Unlike the origin watcher, this one has no empty-destination branch: a cleared
		// destination turns the destination pattern into "%", which matches any location.
		destination.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				upStationArray.clear();
				downStationArray.clear();
				uptemporaryData.clear();
				downtemporaryData.clear();

				String upline = "select distinct s_busid from station_upline where s_location like ? "
						+ "and s_location != ?";
				String downline = "select distinct s_busid from station_downline where s_location like ? "
						+ "and s_location != ?";
				Cursor cur = db.rawQuery(upline, new String[] { station.getText().toString() + "%",
						destination.getText().toString() });
				while (cur.moveToNext()) {
					uptemporaryData.put(cur.getString(0), cur.getString(0));
				}
				cur.close();

				cur = db.rawQuery(downline, new String[] { station.getText().toString() + "%",
						destination.getText().toString() });
				while (cur.moveToNext()) {
					downtemporaryData.put(cur.getString(0), cur.getString(0));
				}
				cur.close();

				String updes = "select distinct s_busid from station_upline where s_location like ? "
								+ "and s_location != ?";
				String downdes = "select distinct s_busid from station_downline where s_location like ? "
						+ "and s_location != ?";

				Cursor cursor = db.rawQuery(updes, new String[] { destination.getText().toString() + "%",
						station.getText().toString() });
				while (cursor.moveToNext()) {
					if (uptemporaryData.containsKey(cursor.getString(0))) {
						int startindex = -1;
						int endindex = -1;
						String qeury = "select s_idx, s_location from station_upline where "
										+ "(s_busid = ? and s_location = ?) or (s_busid = ? and"
										+ " s_location = ?) order by s_idx";
						Cursor distance = db.rawQuery(qeury, new String[] { cursor.getString(0),
								station.getText().toString(), cursor.getString(0),
								destination.getText().toString() });
						while (distance.moveToNext()) {
							if (distance.getString(1).equals(station.getText().toString())) {
								if (startindex == -1)
									startindex = distance.getInt(0);
							} else if (distance.getString(1).equals(
									destination.getText().toString())) {
								if (endindex == -1)
									endindex = distance.getInt(0);
							}
						}

						if (startindex != -1 && endindex != -1) {
							upStationArray.add(new StationInfo(station.getText().toString() + "\n \u2194 "
									+ destination.getText().toString(), cursor.getString(0),
									Math.abs(endindex - startindex)));
						} else {
							upStationArray.add(new StationInfo(station.getText().toString() + "\n \u2194 "
									+ destination.getText().toString(), cursor.getString(0), 0));
						}

						distance.close();
					}

				}
				cursor.close();
				cursor = db.rawQuery(downdes, new String[] { destination.getText().toString() + "%",
						station.getText().toString() });
				while (cursor.moveToNext()) {
					if (downtemporaryData.containsKey(cursor.getString(0))) {
						int startindex = -1;
						int endindex = -1;
						String qeury = "select s_idx, s_location from station_downline where (s_busid = ? and s_location = ?) or "
										+ "(s_busid = ? and s_location = ?) order by s_idx";
						Cursor distance = db.rawQuery(qeury, new String[] { cursor.getString(0),
								station.getText().toString(), cursor.getString(0),
								destination.getText().toString() });
						while (distance.moveToNext()) {
							if (distance.getString(1).equals(station.getText().toString())) {
								if (startindex == -1)
									startindex = distance.getInt(0);
							} else if (distance.getString(1).equals(
									destination.getText().toString())) {
								if (endindex == -1)
									endindex = distance.getInt(0);
							}
						}

						if (startindex != -1 && endindex != -1) {
							downStationArray.add(new StationInfo(station.getText().toString() + "\n \u2194 "
									+ destination.getText().toString(), cursor.getString(0),
									Math.abs(endindex - startindex)));
						} else {
							downStationArray.add(new StationInfo(station.getText().toString() + "\n \u2194 "
									+ destination.getText().toString(), cursor.getString(0), 0));
						}

						distance.close();
					}

				}
				cursor.close();

				Adapter.notifyDataSetChanged();
				resultinfo.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	/**
	 * One result row; getView treats stationCount values 0 and -1 as markers rather than
	 * distances.
	 */
	class StationInfo {

		public String StationName;
		public String BusId;
		public int stationCount;

		public StationInfo(String station, String busId, int count) {
			StationName = station;
			BusId = busId;
			stationCount = count;
		}
	}

	/**
	 * Presents the upline list followed by the downline list as one list, with a header image on
	 * the first row of each part.
	 */
	private class StationAdapter extends BaseAdapter {
		private ArrayList<StationInfo> upitems, downitems;
		private LayoutInflater mInflater;

		public StationAdapter(Context context, ArrayList<StationInfo> upitems, ArrayList<StationInfo> downitems) {
			this.upitems = upitems;
			this.downitems = downitems;
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return upitems.size()+downitems.size();
		}

		@Override
		public Object getItem(int position) {
			StationInfo temp;
			// This is the same as position < size. With an empty upline list, size-1 is -1, so
			// every position goes to the downline list. With 3 up and 2 down rows, position 4 maps
			// to downitems.get(1).
			if(position<=upitems.size()-1) {
				temp = upitems.get(position);
			} 
			else {
				temp = downitems.get(position-upitems.size());
			}
			return temp;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StationViewHolder viewHolder;

			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.row_old_searchstation,null);

				viewHolder = new StationViewHolder();
				viewHolder.StationName = (TextView) convertView.findViewById(R.id.toptext);
				viewHolder.BusId = (TextView) convertView.findViewById(R.id.bottomtext);
				viewHolder.title = (ImageView) convertView.findViewById(R.id.title);
				viewHolder.distance = (TextView) convertView.findViewById(R.id.intervaltime);
				viewHolder.line = (RelativeLayout)convertView.findViewById(R.id.row);
				// The downline test comes first, so when the upline list is empty, row 0 gets the
				// downline header instead of the upline one.
				if(position == upitems.size()) {
					viewHolder.title.setBackgroundResource(R.drawable.searchlist_downline);
					viewHolder.title.setVisibility(View.VISIBLE);
				}
				else if(position == 0) {
					viewHolder.title.setBackgroundResource(R.drawable.searchlist_upline);
					viewHolder.title.setVisibility(View.VISIBLE);
				}
				else {
					viewHolder.title.setVisibility(View.GONE);
				}
				convertView.setTag(viewHolder);
			} else {
				// A recycled row keeps its previous header state, so the visibility is set again
				// on every branch.
				viewHolder = (StationViewHolder) convertView.getTag();
				
				if(position == upitems.size()) {
					viewHolder.title.setBackgroundResource(R.drawable.searchlist_downline);
					viewHolder.title.setVisibility(View.VISIBLE);
				}
				else if(position == 0) {
					viewHolder.title.setBackgroundResource(R.drawable.searchlist_upline);
					viewHolder.title.setVisibility(View.VISIBLE);
				}
				else {
					viewHolder.title.setVisibility(View.GONE);
					resultinfo.setVisibility(View.GONE);
				}
			}

			StationInfo p;
			// Same position mapping as getItem.
			if(position<=upitems.size()-1) {
				p = upitems.get(position);
			} else {
				p = downitems.get(position-upitems.size());
			}

			viewHolder.StationName.setText(p.StationName);
			// The suffix added here is the one onItemClick strips to get the bus id back.
			viewHolder.BusId.setText(p.BusId + "\ubc88 \ubc84\uc2a4");

			// A count of 0 means both stations were not found exactly on that bus and shows a
			// prompt. A count of -1 comes from the origin-only search and clears the distance text
			// and its alignment.
			if(p.stationCount == 0 ) {
				viewHolder.distance.setText("\uc815\ub958\uc7a5\uc744 \uc815\ud655\ud788\n\uc785\ub825\ud574 \uc8fc\uc138\uc694");
				viewHolder.distance.setGravity(Gravity.RIGHT);
			}else if(p.stationCount == -1) {
				viewHolder.distance.setText("");
				viewHolder.distance.setGravity(Gravity.TOP | Gravity.START);
			} else {
				viewHolder.distance.setText(p.stationCount + " \uac1c\uc758 \uc815\uac70\uc7a5");		
			}
			
			// Rows alternate between two backgrounds by position parity.
			if (position % 2 == 0) {
				viewHolder.line.setBackgroundResource(R.drawable.row03);
			} else {
				viewHolder.line.setBackgroundResource(R.drawable.row04);
			}
			
			// Drawing any row hides the info text, so it stays visible only when a refresh
			// produces no rows to draw.
			if(resultinfo != null) {
				resultinfo.setVisibility(View.GONE);
			}
			return convertView;
		}

		private class StationViewHolder {
			public TextView StationName;
			public TextView BusId;
			public ImageView title;
			public TextView distance;
			public RelativeLayout line;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the reference is dropped; the database belongs to the application and is not closed
		// here.
		db = null;
		
	}
}
