/*
 * Shows bookmarked intercity routes from a Cursor and supports a delete mode. In that mode each
 * row's button toggles the row's id in a shared selection list. The state lives in static fields
 * so the static BookmarkAdapter can read it, and onCreate resets it each time the screen opens.
 */
package com.priretec.gumibus.intercity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.R;

import java.util.ArrayList;

public class IntercityBookmark extends Activity implements View.OnClickListener {
	/**
	 * Static flags are shared with the static adapter; onCreate resets them so every opening
	 * starts outside delete mode with an empty selection.
	 */
	static Boolean recentOrBookmark = true;
	static Boolean deleteMode = false;
	static ArrayList<Integer> delItem;
	protected static final String Button = null;

	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.layout_intercity_bookmark);
		 	
		 deleteMode = false;
		 delItem = new ArrayList<Integer>();
		 recentOrBookmark = true;
		 
		 GumibusApplication ga = (GumibusApplication)getApplication();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		}
	 }
	
	 @Override
	 protected void onDestroy() {
		 super.onDestroy();		 
	 }	 

	public static class BookmarkAdapter extends CursorAdapter { 
		private LayoutInflater inflater;
		/**
		 * Reassigned in newView and bindView; it only refers to the row currently being built or
		 * bound.
		 */
		private ViewHolder holder;
		private Resources res;
		
		static class ViewHolder {
			TextView tvFrom;
			TextView tvTo;
			Button btDel;
			RelativeLayout line;
		}
		
		public BookmarkAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			
			this.inflater = LayoutInflater.from(context);
			res = context.getResources();
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Relies on newView having stored the ViewHolder as the view's tag.
			holder = (ViewHolder)view.getTag();
			
			// Column 5 must be integer text or parseInt throws. When it is above 0, only columns 1
			// and 2 are shown; otherwise column 4 is added under the origin and column 3 under the
			// destination, each on a new line.
			int i = Integer.parseInt(cursor.getString(5));
			if (i > 0) {
				holder.tvFrom.setText(cursor.getString(1));
				holder.tvFrom.setTypeface(Typeface.create("sans",Typeface.BOLD));
				holder.tvTo.setText(cursor.getString(2));
				holder.tvTo.setTypeface(Typeface.create("sans",Typeface.BOLD));
			} else {
				holder.tvFrom.setText(cursor.getString(1) + "\r\n" + cursor.getString(4));
				holder.tvFrom.setTypeface(Typeface.create("sans",Typeface.BOLD));
				holder.tvTo.setText(cursor.getString(2) + "\r\n" + cursor.getString(3));
				holder.tvTo.setTypeface(Typeface.create("sans",Typeface.BOLD));
			}
			
			holder.line.setBackgroundResource(R.drawable.intercity_result_row);

			if (deleteMode) {
				holder.btDel.setVisibility(View.VISIBLE);
				// The row id from column 0 is kept as a String tag and parsed back in the click
				// listener, so it must be integer text.
				holder.btDel.setTag(cursor.getString(0));
				
				int num_id = Integer.parseInt(cursor.getString(0));
				// The int autoboxes to Integer, so contains compares by value.
				if (delItem.contains(num_id)) {
					holder.btDel.setBackgroundResource(R.drawable.bt_delete_press);
				} else {
					holder.btDel.setBackgroundResource(R.drawable.bt_delete_normal);
				}
				
				holder.btDel.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						int num = Integer.parseInt((String)v.getTag());

						// The value is looked up with indexOf and removed by position, because
						// remove(int) on this list removes by index, not by value.
						if (delItem.contains(num)) {
							int index = delItem.indexOf(num);
							delItem.remove(index);
							v.setBackgroundResource(R.drawable.bt_delete_normal);
						} else {
							delItem.add(Integer.parseInt((String)v.getTag()));
							v.setBackgroundResource(R.drawable.bt_delete_press);
						}
					}
				});
			} else {
				// INVISIBLE rather than GONE keeps the button's space, so rows line up the same in
				// both modes.
				holder.btDel.setVisibility(View.INVISIBLE);
				
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflates with a null parent; the holder is built once per view and then reused by
			// bindView.
			View view = inflater.inflate(R.layout.row_line_bookmark, null);
			holder = new ViewHolder();
			holder.tvFrom = (TextView)view.findViewById(R.id.bookmark_from);
			holder.tvTo = (TextView)view.findViewById(R.id.bookmark_to);
			holder.btDel = (Button)view.findViewById(R.id.bookmark_delete);
			holder.btDel.setTag(cursor.getString(0));
			holder.line = (RelativeLayout)view.findViewById(R.id.bookmark_row_layout);
			view.setTag(holder);
			return view;
		}
	} // adapter
}
