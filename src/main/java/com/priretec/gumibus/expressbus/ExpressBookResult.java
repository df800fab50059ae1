/*
 * Shows a booking result screen. onCreate reads the booking details from the launching Intent and
 * turns them into icon-and-text rows. The nested adapter binds those rows to a ListView,
 * alternating the row background. The "site" extra changes the layout: site 0 reformats a compact
 * date, and site 2 leaves out the company and money rows. One button opens BookListAd with the
 * card number and site, then closes this screen; the other button only closes it.
 */
package com.priretec.gumibus.expressbus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priretec.gumibus.R;

import java.util.ArrayList;

public class ExpressBookResult extends Activity {
	
	ArrayList<BookResultItem> arBus;
	KobusBookItem detailItem;
	ExpressBookResultAdapter Adapter;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_express_book_result);
		Intent data = getIntent();
		
		// The default of 0 means a missing "site" extra takes the site-0 path, which reformats the
		// date.
		final int site = data.getIntExtra("site", 0);
		
		String date = data.getStringExtra("date");
		String startTime = data.getStringExtra("startTime");
		String ticket = data.getStringExtra("ticket");
		String chairs = data.getStringExtra("chairs");
		String Grade = data.getStringExtra("Grade");
		String money = null;
		String company = null;
		// For site 2, money and company stay null; the same condition at the row-building step
		// skips their rows.
		if(site != 2){
			money = data.getStringExtra("money");
			company = data.getStringExtra("company");
		}
		final String express_card_num = data.getStringExtra("express_card_num");
		
		
		arBus = new ArrayList<BookResultItem>();
		BookResultItem startDayItem = null;
		if (site == 0)
		{
			// 20130909 형태의 문자열을 2013년09월09일 형태로 바꾼다
			String year = date.substring(0, 4);
			// For site 0 the date must have at least 8 characters, or substring throws
			// StringIndexOutOfBoundsException.
			String month = date.substring(4, 6);
			String day = date.substring(6, 8);
			startDayItem = new BookResultItem(R.drawable.express_detail_start_day , year + "년" + month + "월" + day + "일");
			arBus.add(startDayItem);
		}
		else 
		{
			startDayItem = new BookResultItem(R.drawable.express_detail_start_day , date);
			arBus.add(startDayItem);
		}
		BookResultItem startTimeItem = new BookResultItem(R.drawable.express_detail_start_time , startTime);
		arBus.add(startTimeItem);
		BookResultItem gradeItem = new BookResultItem(R.drawable.express_detail_grade , Grade);
		arBus.add(gradeItem);
		if(site != 2){
			BookResultItem companyItem = new BookResultItem(R.drawable.express_detail_company  , company);
			arBus.add(companyItem);
			BookResultItem moneyItem = new BookResultItem(R.drawable.express_book_result_money , money);
			arBus.add(moneyItem);
		}
		// The ticket count gets the counter suffix appended, e.g. "2" becomes "2매".
		BookResultItem ticketItem = new BookResultItem(R.drawable.express_book_result_ticket_total  , ticket + "매");
		arBus.add(ticketItem);
		BookResultItem chairItem = new BookResultItem(R.drawable.express_book_result_chair , chairs);
		arBus.add(chairItem);
		
		// Rows appear in insertion order: date, time, grade, then company and money unless site is
		// 2, then tickets and chairs. That gives 7 rows, or 5 for site 2.
		Adapter = new ExpressBookResultAdapter(ExpressBookResult.this, R.layout.row_line_express_detail_item, arBus);
		ListView list = (ListView)findViewById(R.id.list_express_book_result);
		
		list.setAdapter(Adapter);

		Button express_book_result_review  = (Button)findViewById(R.id.express_book_result_review);
		express_book_result_review.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ExpressBookResult.this, BookListAd.class);
				intent.putExtra("num",express_card_num);
				// "mode" carries the same site value that selected the row layout here.
				intent.putExtra("mode",site);
				startActivity(intent);
				// The result screen finishes after opening the list, so Back from the list skips
				// it.
				finish();
			}
		});
		Button express_book_result_ok  = (Button)findViewById(R.id.express_book_result_ok);
		express_book_result_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * One display row: name is a drawable resource id used for the icon, not text, and info is the
	 * text beside it.
	 */
	class BookResultItem{
		int name;
		String info;
		
		BookResultItem(int aName, String aInfo)		{			name = aName;			info = aInfo;		}
		public void setName(int name) { this.name = name; }
		public void setInfo(String info) {this.info = info;			}
		public int getName(            ) {return name;}
		public String getInfo(            ) {	return info;}
	}
	
	public static class ExpressBookResultAdapter extends BaseAdapter {
		Context maincon;
		LayoutInflater Inflater;
		ArrayList<BookResultItem> arSrc;
		int layout;

		public ExpressBookResultAdapter(Context context, int alayout, ArrayList<BookResultItem> aarSrc) {
			maincon = context;
			Inflater = (LayoutInflater) context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			arSrc = aarSrc;
			layout = alayout;
		}

		public int getCount() {
			return arSrc.size();
		}

		public Object getItem(int position) {
			// Returns the row's icon resource id, boxed as an Integer, rather than the
			// BookResultItem itself.
			return arSrc.get(position).name;
		}

		public long getItemId(int position) {
			return position;
		}
		


		/*
		 * 짝수/홀수 행마다 배경 이미지를 번갈아 지정한다
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = Inflater.inflate(layout, parent, false);
				if (position % 2 == 0)
					convertView.setBackgroundResource(R.drawable.intercity_row01);
				else
					convertView.setBackgroundResource(R.drawable.intercity_row02);
			} else {
				// A recycled view may come back at a position of different parity, so its
				// background must be reset here too, not only when a view is first inflated.
				if (position % 2 == 0)
					convertView.setBackgroundResource(R.drawable.intercity_row01);
				else
					convertView.setBackgroundResource(R.drawable.intercity_row02);
			}

			ImageView icon = (ImageView) convertView
					.findViewById(R.id.express_detail_left);
			// Looks up the views on every call, because no holder is cached in the row's tag.
			icon.setImageResource(arSrc.get(position).name);
			TextView text = (TextView) convertView
					.findViewById(R.id.express_detail_right);
			text.setText(arSrc.get(position).info);

			return convertView;
		}
	}

	
	

}
