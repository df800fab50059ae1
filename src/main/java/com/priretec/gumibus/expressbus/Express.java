/*
 * Lets the user pick an express bus departure terminal, arrival terminal, date, hour and grade,
 * then saves the route as a bookmark row and opens ExpressWebView with those choices as extras.
 * The five choices are rows of arBus, shown through ExpressLineAdapter. Each picker writes its
 * value into a field such as startTerminal, mHour or grade, updates the row text and calls
 * notifyDataSetChanged. Terminals come back from Express_city through onActivityResult, while
 * date, time and grade come from dialogs built in onCreateDialog. Arrival and grade are refused
 * until the earlier steps are done, and picking a new departure clears the arrival.
 */
package com.priretec.gumibus.expressbus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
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

import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.R;

import java.util.ArrayList;
import java.util.Calendar;

/******************************************************************************************
 * 고속버스 메인 액티비티. 출발지, 도착지와 출발시간 등의 정보를 입력하여 조회한다.
 */

@SuppressLint("ShowToast")
public class Express extends Activity implements View.OnClickListener {

	/**
	 * Row order is fixed and used by index everywhere: 0 departure, 1 arrival, 2 date, 3 hour, 4
	 * grade. The adapter holds this same list, so setInfo followed by notifyDataSetChanged updates
	 * the screen.
	 */
	ArrayList<TextItem> arBus;

	ExpressLineAdapter Adapter;

	static final int NUM_Intercity = 0;
	static final int NUM_arrive = 1;

	/** 출발시각 다이얼로그 식별 ID */
	static final int TIME_DIALOG_ID = 0;

	/** 날짜 DatePickerDialog 식별 ID */
	static final int DATE_DIALOG_ID = 1;

	static final int GRADE_DIALOG_ID = 2;

	/** 출발지 번호 저장 */
	int startTerminal = -1;

	/** 도착지 번호 저장 */
	int arriveTerminal = -1;

	/** 출발시각, 날짜 저장 */
	private int mYear, mMonth, mDay;
	private int mHour, mMinute;

	/** 등급 선택 */
	private int grade = 0;

	/**
	 * Site number reported by the terminal picker; it selects which grade list the grade dialog
	 * shows and is sent on as the "site" extra.
	 */
	private int site = 0;

	private SQLiteDatabase db;

	/** 오늘인지 내일인지 저장 */
	boolean todayOrTomorrow = true;
	
	boolean g_bDialog = false;
	
	///////////////////////////////////////////////////////////////////////

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_express_main);
		initDB();

		arBus = new ArrayList<TextItem>();

		TextItem ti = new TextItem(R.drawable.intercity_start, "미지정");
		arBus.add(ti);
		TextItem ti1 = new TextItem(R.drawable.intercity_arrive, "미지정");
		arBus.add(ti1);
		TextItem ti2 = new TextItem(R.drawable.intercity_start_day, "미지정");
		arBus.add(ti2);
		TextItem ti3 = new TextItem(R.drawable.intercity_start_time, "미지정");
		arBus.add(ti3);
		TextItem ti4 = new TextItem(R.drawable.intercity_grade, "전체등급");
		arBus.add(ti4);

		Adapter = new ExpressLineAdapter(this, R.layout.row_line_express_main,
				arBus);

		View footer = getLayoutInflater().inflate(R.layout.footerview, null,
				false);

		Button express_search_Button = (Button) footer
				.findViewById(R.id.express_search);

		express_search_Button.setOnClickListener(this);

		ListView list = (ListView) findViewById(R.id.list_express);
		// The footer is added before setAdapter, which older Android releases require for ListView
		// footers.
		list.addFooterView(footer);
		list.setOnItemClickListener(mItemClickListener);

		list.setAdapter(Adapter);

		// 출발시각, 날짜 정보
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		// The default hour is one hour after now: at 14:35 this gives 15, shown as "15:00"; from
		// 23:00 on it stays 23. Minutes are stored but never displayed or sent.
		mHour = Math.min(c.get(Calendar.HOUR_OF_DAY) + 1, 23);
		mMinute = c.get(Calendar.MINUTE);

		updateDisplay();

		// 뒤로가기 버튼 누를시 처리
		Button bt_express_main_back = (Button) findViewById(R.id.bt_express_main_back);
		bt_express_main_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 다른 창에서 돌아올 때 필요하면 주의사항 표시
	public void onResume() {
		
		
		// ExpressWebView.caution_check is a shared static flag; the notice shows once when it is
		// 1, and the flag is cleared right after so a later return does not repeat it.
		if (ExpressWebView.caution_check==1) {
			caution_show();
		}
		ExpressWebView.caution_check=0;

			super.onResume();
	}

	@SuppressLint("ShowToast")
	private void initDB() {
		GumibusApplication gumibus = (GumibusApplication) getApplication();
		db = gumibus.getBookmark();
		if (db == null) {
			// 북마크 DB가 없으면 새로 초기화
			db = gumibus.initializeBookmark();
			// If initializing the bookmark store also yields null, the user is told external
			// storage cannot be reached and the activity closes.
			if (db == null) {
				// 오류 메시지 출력하고 종료
				Toast.makeText(
						this,
						"외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	// 입력값이 모두 선택되었는지 확인하고 조회 화면으로 넘어가는 함수
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.express_search:
			// Search needs both terminals, and -1 is the unset value for each.
			if (startTerminal < 0) {

				Toast.makeText(this, "출발지를 먼저 선택하세요", Toast.LENGTH_SHORT)
						.show();
				// 출발지 입력이 안된경우 다른 처리 없이 리턴
			} else if (arriveTerminal < 0) {
				Toast.makeText(this, "도착지를 선택하세요", Toast.LENGTH_SHORT).show();
			} else {

				// 데이터베이스에 입력!
				db.execSQL(
						"INSERT INTO bookmark_express values(?,?,?,?,?,1,null)",
						new Object[] { arBus.get(0).getInfo(), startTerminal,
								arBus.get(1).getInfo(), arriveTerminal, site });

				Intent intent = new Intent(Express.this,
						ExpressWebView.class);
				intent.putExtra("startTerminal", startTerminal);
				intent.putExtra("arriveTerminal", arriveTerminal);
				intent.putExtra("mYear", mYear);// 출발일
				// Calendar months are zero-based, so the extra is one higher: month index 2 is
				// sent as 3. The "mMonth" log line below prints the zero-based value.
				intent.putExtra("mMonth", mMonth + 1);
				intent.putExtra("mDay", mDay);
				intent.putExtra("mHour", mHour);// 출발시간
				intent.putExtra("grade", grade);
				intent.putExtra("site", site);//버스회사번호
				intent.putExtra("startTerminalName", arBus.get(0).getInfo());
				intent.putExtra("endTerminalName", arBus.get(1).getInfo());
				intent.putExtra("todayOrTomorrow", todayOrTomorrow);
				Log.i("tester", "express startTerminal : " + startTerminal);
				Log.i("tester", "express arriveTerminal" + arriveTerminal);
				Log.i("tester", "express grade" + grade);
				Log.i("tester", "express mYear" + mYear);
				Log.i("tester", "express mMonth" + mMonth );
				Log.i("tester", "express mDay" + mDay);
				Log.i("tester", "express mHour" + mHour);
				startActivity(intent);

			}
			break;
		}
	}

	// 입력범위 설정한 DatePickerDialog 생성하는 함수
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog caches the dialog each id creates, so the date and time dialogs are built
		// once with the values current at first opening. The grade dialog is removed after a
		// choice and whenever a departure is picked, so it is rebuilt for the current site.
		Dialog dialog1 = null;

		AlertDialog.Builder builder;
		Datepositive mPostive = new Datepositive();
		switch (id) {
		case TIME_DIALOG_ID:
			Timechange mTime = new Timechange();

			// 입력값 지정
			TimePicker timePicker = new TimePicker(this);
			timePicker.setCurrentHour(mHour);
			timePicker.setCurrentMinute(0);
			timePicker.setOnTimeChangedListener(mTime);
			dialog1 = new AlertDialog.Builder(this).setTitle("출발시각")
					.setView(timePicker).setPositiveButton("확인", mPostive)
					.setNegativeButton("취소", null).create();
			return dialog1;
		case DATE_DIALOG_ID:

			final Datechange mDate = new Datechange();

			// 입력값 지정
			final DatePicker datePicker = new DatePicker(this);
			datePicker.init(mYear, mMonth, mDay, null);
			// The picked date reaches the fields only on OK, so a cancel keeps the shown one.
			dialog1 = new AlertDialog.Builder(this).setTitle("출발일 선택")
					.setView(datePicker).setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mDate.onDateChanged(datePicker, datePicker.getYear(), datePicker.getMonth(),
									datePicker.getDayOfMonth());
							updateDisplay();
						}
					})
					.setNegativeButton("취소", null).create();
			return dialog1;
		case GRADE_DIALOG_ID:

			int gradeid;
			// Sites 0 and 1 have their own grade arrays and every other site uses Easy_grade; the
			// click handler repeats the same choice, so the clicked index maps to the shown array.
			if (site == 0)
				gradeid = R.array.express_grade;
			else if (site == 1)
				gradeid = R.array.HTicket_grade;
			else
				gradeid = R.array.Easy_grade;
			Log.i("gradeid", gradeid + "");
			Log.i("site", site + "");

			builder = new AlertDialog.Builder(this);
			builder.setTitle("등급선택");
			builder.setSingleChoiceItems(gradeid, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							String[] items;
							if (site == 0)
								items = getResources().getStringArray(
										R.array.express_grade);
							else if (site == 1)
								items = getResources().getStringArray(
										R.array.HTicket_grade);
							else
								items = getResources().getStringArray(
										R.array.Easy_grade);
							String strItem = items[item];
							// For site 3 the stored grade is the list index plus 3, so index 1
							// stores 4; other sites store the index unchanged.
							if (site == 3)
								item = item + 3;
							grade = item;
							arBus.get(4).setInfo(strItem);
							Adapter.notifyDataSetChanged();

							dialog.dismiss();
							// Dropping the cached dialog makes the next opening build a fresh
							// list.
							removeDialog(GRADE_DIALOG_ID);

						}
					});
			dialog1 = builder.create();
			return dialog1;
		}

		return dialog1;
	}

	// 날짜 업데이트하는 함수
	private void updateDisplay() {

		// The month is shown one-based without zero padding, so mMonth 2 and mDay 5 appear as
		// year.3.5.
		arBus.get(2).setInfo(
				new StringBuilder(Integer.toString(mYear))
						.append(".").append(Integer.toString(mMonth + 1))
						.append(".").append(Integer.toString(mDay)).toString());

		// Only the hour is kept, so the time row always ends in ":00": mHour 9 shows "9:00".
		arBus.get(3).setInfo(
				new StringBuilder(Integer.toString(mHour))
						.append(":").append("00").toString());

		Adapter.notifyDataSetChanged();

	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 0:// 터미널 불러옴
			if (resultCode == RESULT_OK) {
				// Request 0 is the departure picker; the arrival is reset because the arrival
				// choice depends on the departure.
				arBus.get(1).setInfo("미지정");
				arriveTerminal = -1;
				startTerminal = data.getIntExtra("num", -1);
				// site falls back to -1 when the extra is missing, and site 2 starts with grade 3
				// instead of 0.
				site = data.getIntExtra("site", -1);
				if (site == 2)
					grade = 3;
				// The departure name is shown only for numbers above zero.
				if (startTerminal > 0) {
					arBus.get(0).setInfo(data.getStringExtra("name"));
					Adapter.notifyDataSetChanged();
				}
			}
			break;
		case 1:// 터미널 불러옴
			if (resultCode == RESULT_OK) {
				arriveTerminal = data.getIntExtra("num", -1);
				arBus.get(1).setInfo(data.getStringExtra("name"));
				Adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/** 출발지, 도착지 리스트뷰 클릭 시 리스너 생성 */
	AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			switch (position) {

			// 고속버스 출발지 리스트뷰 클릭
			case 0:
				// Picking a departure again resets grade and drops the cached grade dialog, since
				// the new site may use a different grade list.
				grade = 0;
				arBus.get(4).setInfo("전체등급");
				Adapter.notifyDataSetChanged();
				removeDialog(GRADE_DIALOG_ID);
				Intent intent = new Intent(Express.this, Express_city.class);
				startActivityForResult(intent, 0);
				break;
			// 고속버스 도착지 리스트뷰 클릭
			case 1:
				if (startTerminal < 0) {
					Toast.makeText(Express.this, "출발지를 먼저 선택하세요",
							Toast.LENGTH_SHORT).show();
				} else {

					intent = new Intent(Express.this, Express_city.class);
					// The picker receives the departure number as "Mode" along with the site, and
					// it answers under request code 1.
					intent.putExtra("Mode", startTerminal);
					intent.putExtra("site", site);
					startActivityForResult(intent, 1);

				}
				break;
			// 고속버스 출발 일자 리스트뷰 클릭
			case 2:
				showDialog(DATE_DIALOG_ID);
				break;
			// 고속버스 출발시각 리스트뷰 클릭
			case 3:
				showDialog(TIME_DIALOG_ID);
				break;
			// 고속버스 등급 클릭
			case 4:
				// Grade needs the arrival, and the arrival can only be set after a departure, so
				// this single check covers both.
				if (arriveTerminal < 0) {
					
					Toast.makeText(Express.this, "출발지와 도착지를 먼저 선택해 주세요",
							Toast.LENGTH_SHORT).show();

				} else { 
					showDialog(GRADE_DIALOG_ID);
				}
				break;
			}
		}
	};

	// 날짜 변경할 때의 리스너
	private class Datechange implements DatePicker.OnDateChangedListener {

		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// c1 is today at the current time of day; c gets the picked date with the time of day
			// at its own creation.
			final Calendar c1 = Calendar.getInstance();
			int y = c1.get(Calendar.YEAR);
			int m = c1.get(Calendar.MONTH);
			int d = c1.get(Calendar.DAY_OF_MONTH);
			c1.set(y, m, d);

			Calendar c = Calendar.getInstance();
			c.set(year, monthOfYear, dayOfMonth);
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			// 지난 날짜는 오늘로 되돌림
			if (c.before(c1)) {
				view.updateDate(y, m, d);
				mYear = y;
				mMonth = m;
				mDay = d;
			}

			// 오늘 이후 날짜면 todayOrTomorrow를 false로 설정
			if (c.after(c1)) {
				todayOrTomorrow = false;
			} else {
				todayOrTomorrow = true;
			}
		}
	}

	// 시간 변경할 때의 리스너
	private class Timechange implements TimePicker.OnTimeChangedListener {
		@Override
		public void onTimeChanged(TimePicker timepicker, int hourOfDay,
				int minute) {
			if (minute > 0) {
				timepicker.setCurrentMinute(0);
			}

			final Calendar c1 = Calendar.getInstance();
			int y = c1.get(Calendar.YEAR);
			int m = c1.get(Calendar.MONTH);
			int d = c1.get(Calendar.DAY_OF_MONTH);
			int k = c1.get(Calendar.HOUR_OF_DAY);

			// The comparison point is the start of the current hour on today's date.
			c1.set(y, m, d, k, 0);

			Calendar c = Calendar.getInstance();
			// The picked hour is placed on the chosen date, so on a later date any hour is
			// accepted. On today at 14:20, picking 13 resets to 14 and picking 16 keeps 16.
			c.set(mYear, mMonth, mDay, hourOfDay, 0);

			// 지난 시각은 현재 시각으로 되돌림
			if (c.before(c1)) {
				timepicker.setCurrentHour(k);
				mHour = k;
			}
			else
			{
			mHour = hourOfDay;
			}

			// Unlike the date, the hour row refreshes while the picker moves.
			updateDisplay();

		}

	}

	// 날짜변경시 확인버튼 눌렀을 때 발생하는 리스너
	private class Datepositive implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The OK button of the time dialog (the date dialog has its own, which sets the date
			// first); it refreshes rows 2 and 3 from the fields.
			updateDisplay();
		}
	}

	// 주의사항 공지창을 띄우는 함수
	public void caution_show() {
		View noticeDialog = getLayoutInflater().inflate(
				R.layout.express_notice, null);

		String caution_text = new String(
				"- 고속버스 예약 및 예약취소/변경 시 다시 한번 확인하시기 바랍니다. (주)샘플컴퍼니 에서는 예약 및 예약취소/변경 시 발생하는 불이익을 책임 지지 않습니다. ");

		TextView title_notice = (TextView) noticeDialog
				.findViewById(R.id.title_notice);
		title_notice.setTextSize(20);
		title_notice.setText("─────────────");
		title_notice.setTextColor(Color.YELLOW);
		TextView title_caution = (TextView) noticeDialog
				.findViewById(R.id.title_caution);
		title_caution.setTextSize(25);
		title_caution.setTextColor(Color.RED);
		title_caution.setText("주의사항");
		TextView message_caution = (TextView) noticeDialog
				.findViewById(R.id.message_caution);
		message_caution.setTextSize(20);
		message_caution.setText(caution_text);
		TextView title_end = (TextView) noticeDialog
				.findViewById(R.id.title_end);
		title_end.setTextSize(20);
		title_end.setText("─────────────");
		title_end.setTextColor(Color.YELLOW);

		AlertDialog.Builder noticebld = new AlertDialog.Builder(this);
		// Not cancelable, so only the OK button closes the notice.
		noticebld.setView(noticeDialog).setCancelable(false)
				.setPositiveButton("확인", null);
		noticebld.show();
		super.onResume();
	}

	// 리스트뷰의 어댑터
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
			// Returns the row's drawable resource id, not its text.
			return arSrc.get(position).name;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * The background is set in both branches because a recycled view may come from a row of
		 * the other parity: even rows get intercity_row03, odd rows intercity_row04.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = Inflater.inflate(layout, parent, false);
				if (position % 2 == 0)
					convertView
							.setBackgroundResource(R.drawable.intercity_row03);
				else
					convertView
							.setBackgroundResource(R.drawable.intercity_row04);
			} else {
				if (position % 2 == 0)
					convertView
							.setBackgroundResource(R.drawable.intercity_row03);
				else
					convertView
							.setBackgroundResource(R.drawable.intercity_row04);
			}

			ImageView icon = (ImageView) convertView
					.findViewById(R.id.intercity_img);

			icon.setImageResource(arSrc.get(position).name);

			TextView text = (TextView) convertView
					.findViewById(R.id.intercity_right);

			text.setText(arSrc.get(position).info);

			return convertView;
		}

	}

	/**
	 * name holds the drawable resource id of the row icon, and info holds the text shown at the
	 * right of the row.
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
}
