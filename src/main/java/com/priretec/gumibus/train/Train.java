/*
 * Shows a six-row train search form and gathers departure, destination, date, hour, trip kind and
 * train type before opening the result screen. Station rows start the station list for a result,
 * date and time rows open picker dialogs, and the last two rows open single-choice lists. Every
 * choice is written into a shared row list, and the adapter is told to redraw. The search button
 * checks that both stations have been chosen, then packs the fields into an intent. A handler also
 * cycles a banner counter every five seconds while the activity is active.
 */
package com.priretec.gumibus.train;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cauly.android.ad.AdView;
import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.Main;
import com.priretec.gumibus.R;

import java.util.ArrayList;
import java.util.Calendar;

public class Train extends Activity implements View.OnClickListener {

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int GRADE_DIALOG_ID = 2;
	private static final int DATE_DIALOG_ID = 1;
	private static final int JOB_DIALOG_ID = 3;
	private static final int TIME_DIALOG_ID = 0;
	/**
	 * Request codes for the station list, matched in onActivityResult.
	 */
	private static final int DEPARTURE=1;
	private static final int DESTINATION=2;
	
	AdView	iv_banner;

	ExpressLineAdapter Adapter;
	ArrayList<TextItem> arBus;

	/**
	 * Negative until the station list returns a result, and the search button refuses to proceed
	 * while either is negative.
	 */
	int departureCode = -1;
	int destinationCode = -1;
	String departureTerminal = null;
	String destinationTerminal = null;

	// load된 Calendar의 년, 월, 일, 시, 분
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	/**
	 * traintype holds the index picked in the type list, and jobId holds the picked trip index
	 * plus one.
	 */
	private int grade = 0;
	private int site = 0;
	private int jobId = 1;
	private int traintype = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_train);

		// Row order is fixed: 0 departure, 1 destination, 2 date, 3 hour, 4 trip kind, 5 train
		// type. The item click switch and every arBus.get index rely on it.
		arBus = new ArrayList<TextItem>();

		TextItem ti = new TextItem(R.drawable.train_departure, "미지정");
		arBus.add(ti);

		TextItem ti1 = new TextItem(R.drawable.train_destination, "미지정");
		arBus.add(ti1);

		TextItem ti2 = new TextItem(R.drawable.train_day, "미지정");
		arBus.add(ti2);

		TextItem ti3 = new TextItem(R.drawable.train_time, "미지정");
		arBus.add(ti3);

		TextItem ti4 = new TextItem(R.drawable.train_transfer, "직통");
		arBus.add(ti4);

		TextItem ti5 = new TextItem(R.drawable.train_type, "전체");
		arBus.add(ti5);

		// BaseAdapter를 상속받은 adapter 객체 생성
		Adapter = new ExpressLineAdapter(this, R.layout.row_line_train_main,
				arBus);

		View footer = getLayoutInflater().inflate(R.layout.footerview, null,
				false);
		Button express_search_Button = (Button) footer
				.findViewById(R.id.express_search);

		// 검색 버튼과 리스트에 리스너 연결
		express_search_Button.setOnClickListener(this);
		ListView list = (ListView) findViewById(R.id.list_express);
		// The footer becomes list position 6, which falls to the default case of the click
		// listener.
		list.addFooterView(footer);
		list.setOnItemClickListener(mItemClickListener);

		list.setAdapter(Adapter);

		// 오늘 일자를 구하기 위한 Calendar객체를 생성
		final Calendar c = Calendar.getInstance();

		// year month day변수에 각각 오늘 날자를 get해서 담는다
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		// Fills the date and hour rows with today's values before anything is picked.
		updateDisplay();

		Button bt_express_main_back = (Button) findViewById(R.id.bt_express_main_back);
		bt_express_main_back
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
		iv_banner = (AdView)findViewById(R.id.ad);

	}

	/**
	 * banner_i runs from 1 up to Main.adcount and then wraps back to 1.
	 */
	int banner_i=1;
	boolean activityState =true;
	/**
	 * Each message reschedules itself five seconds later while activityState is true. A chain
	 * stops once onPause clears the flag, and it is started again only by an OK result for request
	 * code 0.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(activityState){
				if (Main.dbandad) {
					String path = Environment.getDataDirectory().getAbsolutePath()
					+ "/data/com.priretec.gumibus/files/banner" + (banner_i) + ".png";
					BitmapFactory.decodeFile(path);
					Log.i("Express_BookMark", path);
					
					GumibusApplication.setCount(banner_i, 1);

					banner_i++;
					// For example, with Main.adcount 3 the counter runs 1, 2, 3, 1.
					if(banner_i>Main.adcount) banner_i = 1;
					
					mHandler.sendEmptyMessageDelayed(0, 5000);
				} else {
					banner_i++;
					if(banner_i>Main.adcount) banner_i = 1;
					mHandler.sendEmptyMessageDelayed(0,5000);
				}
			}
		}

	};

	protected void onPause() {
		activityState = false;
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.express_search:
			// departureCode and destinationCode turn non-negative only after an OK result from the
			// station list.
			if (departureCode < 0) {
				Toast.makeText(this, "출발지를 먼저 선택하세요", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (destinationCode < 0) {
				Toast.makeText(this, "도착지를 선택하세요", Toast.LENGTH_SHORT).show();
				break;
			}

			Intent intent = new Intent(this, SearchAd.class);
			intent.putExtra("jobId", jobId);

			intent.putExtra("goHour", mHour);

			// mMonth is zero-based, so one is added. mMonth 2 and mDay 5 end the string in 0305.
			intent.putExtra("goabrddt", String.format("%04d%02d%02d", mYear,
					mMonth + 1, mDay));
			intent.putExtra("date", String.format("%04d년%02d월%02d일", mYear,
					mMonth + 1, mDay));
			intent.putExtra("gostart", departureTerminal);
			intent.putExtra("goend", destinationTerminal);
			intent.putExtra("selgotrain", traintype);

			startActivity(intent);
			break;
		}
	}

	/**
	 * With managed dialogs the framework calls this only the first time an id is shown. After that
	 * the pickers keep their own state rather than being rebuilt from the fields.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		// The shared OK listener only redraws the rows. The fields themselves are already updated
		// by the change listeners as the pickers move.
		Datepositive mPostive = new Datepositive();

		switch (id) {
		// 시간을 보여주는 TimePcker 화면
		// 이때는 Hour의 값만 변할수 있도록 수정하였다
		case TIME_DIALOG_ID:
			// TimePicker에서 변한 Hour값을 다시 Activity에게 전달해줌
			Timechange mTime = new Timechange();
			TimePicker timePicker = new TimePicker(this);

			timePicker.setCurrentHour(mHour);
			// Minutes start at zero because only the hour is kept.
			timePicker.setCurrentMinute(0);

			timePicker.setOnTimeChangedListener(mTime);

			AlertDialog.Builder timeDialog = new AlertDialog.Builder(this);

			timeDialog.setTitle("출발시각");
			timeDialog.setView(timePicker);

			timeDialog.setPositiveButton("확인", mPostive);
			timeDialog.setNegativeButton("취소", null);
			dialog = timeDialog.create();
			break;

		case DATE_DIALOG_ID:

			Datechange mDate = new Datechange();
			DatePicker datePicker = new DatePicker(this);

			Log.i("datePicker", mYear + "  " + mMonth + " " + mDay);
			datePicker.init(mYear, mMonth, mDay, mDate);

			dialog = new AlertDialog.Builder(this)

			.setTitle("출발일 선택").setView(datePicker).setPositiveButton("확인",
					mPostive).setNegativeButton("취소", null).create();

			break;

		case GRADE_DIALOG_ID:

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("열차종류");
			builder.setSingleChoiceItems(R.array.train_type, // 배열명
					0, // 초기 선택값
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int item) {
							String items[] = getResources().getStringArray(
									R.array.train_type);
							// The list index is stored as is, and its text goes to row 5.
							traintype = item;

							String grade = items[item];
							arBus.get(5).setInfo(grade);
							Adapter.notifyDataSetChanged();
							dialog.dismiss();
						}
					});

			dialog = builder.create();
			break;
		case JOB_DIALOG_ID:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("여정");
			builder.setSingleChoiceItems(R.array.train_job, 0,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int item) {
							String items[] = getResources().getStringArray(
									R.array.train_job);

							String job = items[item];
							// Stored one-based: the first entry gives jobId 1, matching the
							// initial value.
							jobId = item + 1;
							arBus.get(4).setInfo(job);
							Adapter.notifyDataSetChanged();
							dialog.dismiss();
						}
					});

			dialog = builder.create();
			break;
		}

		return dialog;
	}

	// 년 월 일을 updata해서 update하는 부분
	private void updateDisplay() {
		arBus.get(2).setInfo(
				new StringBuilder().append(Integer.toString(mYear)).append(".")
						.append(Integer.toString(mMonth + 1)).append(".")
						.append(Integer.toString(mDay)).toString());

		arBus.get(3).setInfo(
				new StringBuilder().append(Integer.toString(mHour))
						.append(":").append("00").toString());
		Adapter.notifyDataSetChanged();

	}

	/**
	 * One form row: name is a drawable resource id for the row icon, and info is the text shown
	 * beside it.
	 */
	class TextItem {

		int name;
		String info;

		TextItem(int aName, String aInfo) {
			name = aName;
			info = aInfo;
		}

		public void setName(int name) {
			this.name = name;
		}

		public void setInfo(String info) {
			this.info = info;
		}

		public int getName() {
			return name;
		}

		public String getInfo() {
			return info;
		}

	}

	/**
	 * Binds each TextItem to a row view with an icon and a text. getItem returns the icon resource
	 * id, not the TextItem.
	 */
	public static class ExpressLineAdapter extends BaseAdapter {
		Context maincon;
		LayoutInflater Inflater;
		ArrayList<TextItem> arSrc;

		int layout;

		public ExpressLineAdapter(Context context, int alayout,
				ArrayList<TextItem> aarSrc) {
			maincon = context;
			Inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			arSrc = aarSrc;
			layout = alayout;
		}

		public int getCount() {
			return arSrc.size();
		}

		public Object getItem(int position) {
			return arSrc.get(position).name;
		}

		public long getItemId(int position) {
			return position;
		}

		// 행 뷰를 만들거나 재사용해서 채운다
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = Inflater.inflate(layout, parent, false);
				// Even rows get one background and odd rows the other.
				if (position % 2 == 0) {
					convertView.setBackgroundResource(R.drawable.intercity_row03);
				} else {
					convertView.setBackgroundResource(R.drawable.intercity_row04);
				}
			} else {
				// A recycled view may have been drawn for a row of the other parity, so its
				// background is set again.
				if (position % 2 == 0) {
					convertView.setBackgroundResource(R.drawable.intercity_row03);
				} else {
					convertView.setBackgroundResource(R.drawable.intercity_row04);
				}
			}

			ImageView txt1 = (ImageView) convertView
					.findViewById(R.id.intercity_img);
			txt1.setImageResource(arSrc.get(position).name);

			TextView txt2 = (TextView) convertView
					.findViewById(R.id.intercity_right);
			txt2.setText(arSrc.get(position).info);

			return convertView;
		}
	}

	// 분은 항상 0으로 고정하고, 지난 시각을 고르면 현재 시각으로 되돌린다
	private class Timechange implements TimePicker.OnTimeChangedListener {

		public void onTimeChanged(TimePicker timepicker, int hourOfDay,
				int minute) {

			if (minute > 0) {
				minute = 0;
				timepicker.setCurrentMinute(0);

			}
			Calendar calendar = Calendar.getInstance();

			int cYear = calendar.get(Calendar.YEAR);
			int cMonth = calendar.get(Calendar.MONTH);
			int cDay = calendar.get(Calendar.DAY_OF_MONTH);
			int cHour = calendar.get(Calendar.HOUR_OF_DAY);

			// The hour is truncated to whole hours, so the current hour itself still counts as
			// allowed.
			calendar.set(cYear, cMonth, cDay, cHour, 0);

			Calendar calendar1 = Calendar.getInstance();
			// The picked hour on the stored date is compared with now. For example, at 14:35 on
			// today's date, picking 13 gives 13:00, which is before 14:00, so the hour snaps back
			// to 14. Picking 14 is kept.
			calendar1.set(mYear, mMonth, mDay, hourOfDay, minute);

			if (calendar1.before(calendar)) {
				timepicker.setCurrentHour(cHour);
				mHour = cHour;
			} else {
				mHour = hourOfDay;
			}

			// Unlike the date listener, this redraws the row at once.
			updateDisplay();
		}
	}

	// 선택된 날짜를 저장하고, 오늘 이전 날짜면 오늘로 되돌린다
	// month : 0부터 시작하는 월
	private class Datechange implements DatePicker.OnDateChangedListener {

		public void onDateChanged(DatePicker view, int selectedYear,
				int month, int dayofMonth) {

			Calendar calendar = Calendar.getInstance();

			int cYear = calendar.get(Calendar.YEAR);
			int cMonth = calendar.get(Calendar.MONTH);
			int cDay = calendar.get(Calendar.DAY_OF_MONTH);

			// Sets only the date fields, so both calendars keep the same time of day. That makes
			// any earlier day compare as before, while today does not.
			calendar.set(cYear, cMonth, cDay);

			Calendar calendar1 = Calendar.getInstance();
			calendar1.set(selectedYear, month, dayofMonth);

			Log.i(" calendar1", cYear + " " + cMonth + " " + cDay);

			// The picked date is stored first and overwritten below if it lies before today.
			mYear = selectedYear;
			Log.i("mYear", selectedYear + "");
			mMonth = month;
			Log.i("mMonth", mMonth + "");
			mDay = dayofMonth;
			Log.i("mDay", mDay + "");

			if (calendar1.before(calendar)) {
				view.updateDate(cYear, cMonth, cDay);

				mYear = cYear;
				mMonth = cMonth;
				mDay = cDay;

				Log.i("Datechange before", "before");
			}
		}
	}

	/**
	 * Shared OK handler for the date and time dialogs. It copies the stored fields into rows 2 and
	 * 3.
	 */
	private class Datepositive implements DialogInterface.OnClickListener {

		public void onClick(DialogInterface dialog, int which) {
			updateDisplay();
			Log.i("update", "update");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case DEPARTURE:
			if (resultCode == RESULT_OK) {
				// getStringExtra("station") : 인텐트가 가지고 있는 정보중 station이라는 값의 문자열
				departureTerminal = data.getStringExtra("station");
				arBus.get(0).setInfo(departureTerminal);
				// A missing code reads as 0, which still counts as chosen in the search check.
				departureCode = data.getIntExtra("code", 0);

				Adapter.notifyDataSetChanged();
			}
			break;
		case DESTINATION:
			if (resultCode == RESULT_OK) {
				destinationTerminal = data.getStringExtra("station");
				arBus.get(1).setInfo(destinationTerminal);
				destinationCode = data.getIntExtra("code", 0);
				Adapter.notifyDataSetChanged();
			}
			break;

		// An OK result for request code 0 resumes the banner handler after onPause stopped it.
		case 0:
			if (resultCode == RESULT_OK) {
				activityState = true;
				mHandler.sendEmptyMessageDelayed(0, 5000);
			}
			break;

		}
	}

	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			// Positions match the row order built in onCreate.
			switch (position) {
			case 0:
				Intent intent = new Intent(Train.this,
						TrainStationList.class);
				startActivityForResult(intent, DEPARTURE);
				break;

			case 1:

				Intent intent2 = new Intent(Train.this,
						TrainStationList.class);
				startActivityForResult(intent2, DESTINATION);
				break;
				
			case 2:
				showDialog(DATE_DIALOG_ID);
				break;
			case 3:
				Log.i("deichp", "1");
				showDialog(TIME_DIALOG_ID);
				break;
			case 4:
				showDialog(JOB_DIALOG_ID);
				break;

			case 5:
				showDialog(GRADE_DIALOG_ID);
				break;

			default:
				break;
			}
		}
	};

}
