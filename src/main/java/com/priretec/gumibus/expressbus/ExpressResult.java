/*
 * Shows the express bus timetable for one route, as delivered by the launching Intent, and lets
 * the user start a booking from it. onCreate must call setContentView before initIntent, because
 * initIntent copies the route, the fare summary and the result list into static fields and writes
 * the fare text into the layout. The list then gets IntercityResultLineAdapter for site 0 or 2, or
 * HticketResultLineAdapter for site 1. A row tap checks departure status, the one-hour cutoff and
 * the seat count, then opens Express_book_chair or ExpressCardInfo with request code 1, and
 * onActivityResult forwards a finished booking to ExpressBookResult. A bookmark button stores the
 * route in the application's bookmark database, and a Handler rotates banner images every five
 * seconds until onPause stops it.
 */
package com.priretec.gumibus.expressbus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.Main;
import com.priretec.gumibus.R;

import java.util.ArrayList;
import java.util.Calendar;

public class ExpressResult extends Activity {
	public static final int ChairNum = 1;
	private static final int EASYTICKET = 0;
	private static final int HTICKET = 1;
	/**
	 * KOBUS and HTICKET are the site values 0 and 1; site 2, handled as the easy-ticket case, has
	 * no constant and is written as a literal throughout.
	 */
	private static final int KOBUS = 0;
	/**
	 * The route fields are static, so each initIntent call overwrites them, and they are read back
	 * when building booking and bookmark requests.
	 */
	static String startTerminalName;
	static String endTerminalName;
	static int startTerminal;
	static int arriveTerminal;
	static int site;
	static String mMonth; // 출발 달
	static String mDay; // 출발 날짜
	static String mH;
	static int mHour; // Integer형으로
	ExpressResultItemBill busBill;
	ArrayList<ExpressResultItem> PostItem;
	ArrayList<HticketItem> HticketItems;
	HticketResultLineAdapter HticketAdapter; // 하이티켓
	IntercityResultLineAdapter Adapter; // 포스트티켓

	// ------ 배너 부분 ----
	ImageView iv_banner;
	int banner_i = 1;
	boolean activityState = true;

	// 현재 년, 월, 일
	final static Calendar c = Calendar.getInstance();

	/**
	 * These values are taken from c once, when the class is first initialized; onCreate takes
	 * mmHour and mmin afresh each time the screen opens.
	 */
	private static int myear = c.get(Calendar.YEAR);
	private static int mmonth = c.get(Calendar.MONTH);
	private static int mday = c.get(Calendar.DAY_OF_MONTH);

	static int mYear;
	static String myResult;
	private static int mmHour = c.get(Calendar.HOUR_OF_DAY); // 현재 시간
	private static int mmin = c.get(Calendar.MINUTE); // 현재 분

	// 조회한 날짜가 오늘인지 (오늘이면 출발 한시간 이전에만 예매 가능)
	static boolean today = true;

	private SQLiteDatabase db; // 디비용

	static int grade; // 등급
	/**
	 * Copied from the launching Intent and passed on to Express_book_chair unchanged.
	 */
	boolean myungjul = false; // 명절기간인지아닌지

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_express_result);
		Calendar now = Calendar.getInstance();
		mmHour = now.get(Calendar.HOUR_OF_DAY);
		mmin = now.get(Calendar.MINUTE);
		// initIntent runs after setContentView because it writes into R.id.charge1, and before the
		// adapters are built because it fills PostItem or HticketItems.
		initIntent();
		initDB();
		initWedget();
		ListView list = (ListView) findViewById(R.id.intercity_result);
		// Sites 0 and 2 both deliver ExpressResultItem lists and share one adapter; any other
		// site, including the -1 default, leaves the list without an adapter.
		if ((site == KOBUS) || site == 2) {
			Adapter = new IntercityResultLineAdapter(this,
					R.layout.express_result_row_line, PostItem);
			list.setAdapter(Adapter);
		} else if (site == HTICKET) {
			HticketAdapter = new HticketResultLineAdapter(this,
					R.layout.express_result_row_line, HticketItems);
			list.setAdapter(HticketAdapter);
		}
		// A tap re-checks departure status, the one-hour cutoff and remaining seats before any
		// booking screen opens, and each refusal shows a centred toast.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// //포스트티켓이랑 이지티켓////////
				if ((site == KOBUS) || site == 2) {
					int mtime, min; // 출발 시,분
					// startTime is read by fixed positions: for "14:30" the hour is characters 0-1
					// (14) and the minute is everything from index 3 (30).
					mtime = Integer.parseInt(PostItem.get(position).startTime
							.substring(0, 2));
					min = Integer.parseInt(PostItem.get(position).startTime
							.substring(3));
					// The departed check comes first because the seat-count parseInt further down
					// would throw on that text.
					if (PostItem.get(position).remainSeat.contains("출발")) {
						Toast toast = Toast.makeText(ExpressResult.this,
								"출발한 버스입니다.", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else if (mmHour + 1 > mtime && today == true) {
						Toast toast = Toast.makeText(ExpressResult.this,
								"출발 한시간 이전에만 예약 하실수 있습니다.", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else if (mmHour + 1 == mtime && today == true) {

						// Same-hour case: at 13:20 a 14:30 bus passes because 20 < 30, while a
						// 14:20 bus is refused because the minutes are equal.
						if (mmin >= min) {
							Toast toast = Toast.makeText(ExpressResult.this,
									"출발 한시간 이전에만 예약 하실수 있습니다.",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else { // 포스트 티켓
							// Post ticket path: the Grade string is chosen by matching the row's
							// grade drawable id, and a drawable other than the four listed sends
							// no Grade extra.
							if (site != 2) {
								Intent intent = new Intent(ExpressResult.this,
										Express_book_chair.class);
								intent.putExtra(
										"remainSeat",
										Integer.parseInt(PostItem.get(position).remainSeat));
								intent.putExtra("startTime",
										PostItem.get(position).startTime);
								if (PostItem.get(position).getGradeNum() == R.drawable.express_normal) {
									intent.putExtra("Grade", "일반고속");
								} else if (PostItem.get(position).getGradeNum() == R.drawable.express_good) {
									intent.putExtra("Grade", "우등고속");
								} else if (PostItem.get(position).getGradeNum() == R.drawable.express_night_good) {
									intent.putExtra("Grade", "심야우등");
								} else if (PostItem.get(position).getGradeNum() == R.drawable.express_night_android) {
									intent.putExtra("Grade", "심야고속");
								}
								intent.putExtra("company",
										PostItem.get(position).getCompany());
								intent.putExtra("myungjul", myungjul); // 명절 기간인지
								intent.putExtra("site", site);
								startActivityForResult(intent, 1);
							} else if (site == 2) { // 이지티켓일경우
								Intent intent = new Intent(ExpressResult.this,
										ExpressCardInfo.class);
								intent.putExtra("site", site);
								intent.putExtra("easyticket", PostItem
										.get(position));
								intent.putExtra(
										"remainSeat",
										Integer.parseInt(PostItem.get(position).remainSeat));
								intent.putExtra("startTerminalName",
										startTerminalName);
								intent.putExtra("endTerminalName",
										endTerminalName);
								intent.putExtra("startTerminal", startTerminal);
								intent.putExtra("arriveTerminal",
										arriveTerminal);
								startActivityForResult(intent, 1);
							}
						}

					} else {// 오늘이 아니거나 출발까지 한시간 이상 남았을 때
						// Only the seat count is checked here, so remainSeat must be a plain
						// integer or parseInt throws.
						int num;
						num = Integer.parseInt(PostItem.get(position).remainSeat);
						if (num == 0) {
							Toast toast = Toast.makeText(ExpressResult.this,
									"잔여좌석이 없습니다.", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							if (site != 2) {// 포스트 티켓일경우
								Intent intent = new Intent(ExpressResult.this,
										Express_book_chair.class);
								intent.putExtra(
										"remainSeat",
										Integer.parseInt(PostItem.get(position).remainSeat));
								intent.putExtra("startTime",
										PostItem.get(position).startTime);
								if (PostItem.get(position).getGradeNum() == R.drawable.express_normal) {
									intent.putExtra("Grade", "일반고속");
								} else if (PostItem.get(position).getGradeNum() == R.drawable.express_good) {
									intent.putExtra("Grade", "우등고속");
								} else if (PostItem.get(position).getGradeNum() == R.drawable.express_night_good) {
									intent.putExtra("Grade", "심야우등");
								} else if (PostItem.get(position).getGradeNum() == R.drawable.express_night_android) {
									intent.putExtra("Grade", "심야고속");
								}
								intent.putExtra("company",
										PostItem.get(position).getCompany());
								intent.putExtra("myungjul", myungjul); // 명절 기간인지
								intent.putExtra("site", site);
								startActivityForResult(intent, 1);
							} else if (site == 2) { // 이지티켓일경우
								Intent intent = new Intent(ExpressResult.this,
										ExpressCardInfo.class);
								intent.putExtra("site", site);
								intent.putExtra("easyticket", PostItem
										.get(position));
								intent.putExtra(
										"remainSeat",
										Integer.parseInt(PostItem.get(position).remainSeat));
								intent.putExtra("startTerminalName",
										startTerminalName);
								intent.putExtra("endTerminalName",
										endTerminalName);
								intent.putExtra("startTerminal", startTerminal);
								intent.putExtra("arriveTerminal",
										arriveTerminal);
								startActivityForResult(intent, 1);
							}
						}
					}
				} else if (site == HTICKET) { // 하이티켓일경우
					int mtime; // 출발시간
					int min; // 출발 분
					String[] time; // 출발시간을 나누기 위해 String으로 저장
					// Start times longer than six characters carry extra text after the time, so
					// only the first five characters are split on the colon; "14:30" yields hour
					// 14 and minute 30.
					if (HticketItems.get(position).getStartTime().length() > 6) {
						time = HticketItems.get(position).getStartTime()
								.substring(0, 5).split(":");
					} else {
						time = HticketItems.get(position).getStartTime().split(
								":");
					}
					mtime = Integer.parseInt((time[0].trim())); // 출발시간을 나눠서저장

					min = Integer.parseInt(time[1].trim());
					if (mmHour + 1 > mtime && today == true) {
						Toast toast = Toast.makeText(ExpressResult.this,
								"출발 한시간 이전에만 예약 하실수 있습니다.", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();

					} else if (mmHour + 1 == mtime && today == true) {

						if (mmin >= min) {

							Toast toast = Toast.makeText(ExpressResult.this,
									"출발 한시간 이전에만 예약 하실수 있습니다.",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							Intent intent = new Intent(ExpressResult.this,
									Express_book_chair.class);
							HticketItem item = HticketItems.get(position);
							// startTime is rebuilt from the parsed integers, so a minute of 5 goes
							// out as "14:5", not "14:05".
							intent.putExtra("startTime", mtime + ":" + min);
							intent.putExtra("site", site);
							// The whole HticketItem travels as a parcel, and its remaining-seat
							// string is also sent as a separate extra.
							intent.putExtra("item", item);
							intent.putExtra("remainSeat", item.getRemainSeat());
							startActivityForResult(intent, 1);
						}
					} else {// 오늘이 아니거나 출발까지 한시간 이상 남았을 때

						int num;
						// The seat count is consulted only on this path, where the departure is
						// outside today's cutoff window.
						num = Integer.parseInt(HticketItems.get(position)
								.getRemainSeat());
						if (num == 0) {
							Toast toast = Toast.makeText(ExpressResult.this,
									"잔여좌석이 없습니다.", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else {
							Intent intent = new Intent(ExpressResult.this,
									Express_book_chair.class);
							HticketItem item = HticketItems.get(position);
							intent.putExtra("startTime", mtime + ":" + min);

							intent.putExtra("site", site);
							intent.putExtra("item", item);
							intent.putExtra("remainSeat", item.getRemainSeat());
							startActivityForResult(intent, 1);
						}

					}

				}

			}
		});

	}

	/**
	 * 뒤로가기 , 북마크 버튼 등록
	 */
	private void initWedget() {
		// 뒤로가기 버튼
		Button btn = (Button) this.findViewById(R.id.express_result_top_back);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 즐겨찾기
		Button bt_mark = (Button) this.findViewById(R.id.bt_bookmark);
		bt_mark.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Duplicates are matched on start and arrival codes among rows with recent=0 only,
				// so rows with any other recent value never block an insert.
				String line = String
						.format(
								"select * from bookmark_express where recent=0 and from_code=%d and to_code=%d",
								startTerminal, arriveTerminal);
				Cursor cur = db.rawQuery(line, null);
				if(cur.getCount()>0){
					Toast toast = Toast.makeText(ExpressResult.this,
							"같은 항목이 즐겨찾기에 있습니다.", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}else{
				// The new row stores the names, codes and site, with recent fixed at 0 and a null
				// last column, so the duplicate query above will find it next time.
				db
						.execSQL(
								"INSERT INTO bookmark_express values(?,?,?,?,?,0,null)",
								new Object[] { startTerminalName, startTerminal,
										endTerminalName, arriveTerminal, site });

				Toast toast = Toast.makeText(ExpressResult.this,
						"즐겨 찾기에 추가 되었습니다.", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				}
			}
		});
	}

	/**
	 * Bookmark 디비 열기
	 */
	private void initDB() {
		// GumibusApplication owns the database handle; a null handle triggers one
		// re-initialization, and if that also returns null a toast is shown and finish() is
		// requested.
		GumibusApplication gumibus = (GumibusApplication) getApplication();
		db = gumibus.getBookmark();
		if (db == null) // 초기화 실패시 다시 초기화하고 fail처리
		{
			db=gumibus.initializeBookmark();
			if(db==null){
			Toast.makeText(this,
					"외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.",
					Toast.LENGTH_SHORT).show();
			finish();
			}
		}
	}

	// 배너를 핸들러를 통한 5초마다 돌린다.
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message shows one banner and posts the next one after 5000 ms, so the chain
			// runs only while activityState stays true; once onPause clears it, the next message
			// ends the chain.
			if (activityState) {
				if (Main.dbandad) {

					// 내부 저장소 경로를 구한다.
					String path = Environment.getDataDirectory()
							.getAbsolutePath();
					// Banner files are read from the app's files directory as banner1.png up to
					// bannerN.png, where N is Main.adcount; banner_i wraps back to 1 after N.
					path += ("/data/com.priretec.gumibus/files/banner" + banner_i + ".png");
					// 파일 읽기
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					Log.i("Express_BookMark", path);
					iv_banner.setImageBitmap(bitmap);
					iv_banner.setTag(banner_i);
					GumibusApplication.setCount(banner_i, 1);
					banner_i++;
					if (banner_i > Main.adcount)
						banner_i = 1;
					mHandler.sendEmptyMessageDelayed(0, 5000); // 5초마다 이미지 변경.
				} else {
					// When Main.dbandad is false the default banner drawable is shown each time,
					// but banner_i still cycles and is stored as the view tag.
					iv_banner.setImageResource(R.drawable.defaultbanner);
					iv_banner.setTag(banner_i);
					banner_i++;
					if (banner_i > Main.adcount)
						banner_i = 1;
					mHandler.sendEmptyMessageDelayed(0, 5000); // 5초마다 이미지 변경.
				}
			}
		}
	};

	protected void onPause() {
		activityState = false;
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 0: { // 배너 다시 시작
			if (resultCode == RESULT_OK) {
				// Request 0 restarts the banner chain that onPause stopped, by setting
				// activityState again and posting a delayed message.
				activityState = true;
				mHandler.sendEmptyMessageDelayed(0, 5000);
			}
			break;
		}

		case 1: { // 좌석 예약을 했을때.
			// Request 1 results come from the booking screens; a missing num extra reads as -1, so
			// only a positive seat count moves on to ExpressBookResult.
			if (resultCode == RESULT_OK) {
				int num = data.getIntExtra("num", -1); // 예매좌석
				String date = data.getStringExtra("date"); // 날짜
				String startTime = data.getStringExtra("startTime"); // 시간
				String ticket = data.getStringExtra("ticket"); // 고속출발-도착
				String chairs = data.getStringExtra("chairs"); // 예매 좌석정보
				String Grade = data.getStringExtra("Grade"); // 등급
				String express_card_num = data.getStringExtra("express_card_num");
				// This local site comes from the result Intent, shadows the static field and
				// defaults to 0 when absent.
				int site = data.getIntExtra("site", 0);
				if (num > 0) {
					Intent intent = new Intent(ExpressResult.this,
							ExpressBookResult.class);
					intent.putExtra("date", date); // 날짜
					intent.putExtra("startTime", startTime); // 시간
					intent.putExtra("ticket", ticket); // 고속출발-도착
					intent.putExtra("chairs", chairs);
					intent.putExtra("Grade", Grade);
					// Money and company are forwarded only for results that are not from site 2.
					if (site != 2) {
						String money = data.getStringExtra("money"); // 가격
						String company = data.getStringExtra("company");
						intent.putExtra("money", money); // 가격
						intent.putExtra("company", company);
					}
					intent.putExtra("express_card_num", express_card_num);
					intent.putExtra("site", site);
					startActivity(intent);
					// finish() removes this list from the back stack, so leaving the result screen
					// does not return here.
					finish();
				}
			}
		}
		}
	}

	public void initIntent() {
		Intent intent = getIntent();
		// busBill is dereferenced in every branch below, so an Intent for site 0, 1 or 2 must
		// carry itembill.
		busBill = intent.getParcelableExtra("itembill");
		today = intent.getBooleanExtra("today", true);
		startTerminalName = intent.getStringExtra("startTerminalName");
		endTerminalName = intent.getStringExtra("endTerminalName");
		// site defaults to -1, which matches no branch here and no adapter in onCreate.
		site = intent.getIntExtra("site", -1);
		startTerminal = intent.getIntExtra("startTerminal", -1);
		arriveTerminal = intent.getIntExtra("arriveTerminal", -1);
		myungjul = intent.getBooleanExtra("myungjul", false);
		if (site == KOBUS) { // 포스트 티켓 일경우
			PostItem = intent.getParcelableArrayListExtra("PostItem");

			String normal = busBill.getNormal();
			String good = busBill.getGood();
			String night = busBill.getNight();
			String kid = busBill.getKid();
			String time = busBill.getTime();
			String distance = busBill.getDistance();
			TextView tv = (TextView) this.findViewById(R.id.charge1);
			tv.setText("일반:" + normal + " 우등:" + good + " 심야:" + night
					+ "\n아동요금:" + kid + "\n소요시간:" + time + "\n거리:" + distance);
		} else if (site == HTICKET) { // 하이티켓 일경우
			HticketItems = intent.getParcelableArrayListExtra("HticketItems");
			String normal = "";
			// For site 1, null fares and a null time fall back to empty text, and the kid fare and
			// distance are not shown.
			if (busBill.getNormal() != null) {
				normal = busBill.getNormal();
			}
			String good = "";

			if (busBill.getGood() != null) {
				good = busBill.getGood();
			}
			
			String time = "";
			if (busBill.getTime() != null) {
				time = busBill.getTime();
			}
			TextView tv = (TextView) this.findViewById(R.id.charge1);
			tv.setText("일반:" + normal + "\n우등:" + good 
					+ "\n소요시간:" + time + "\n");
		} else if (site == 2) {// 이지티켓일경우
			PostItem = intent.getParcelableArrayListExtra("PostItem");

			String normal = busBill.getNormal();
			String good = busBill.getGood();
			String night = busBill.getNight();
			String kid = busBill.getKid();
			String time = busBill.getTime();
			String distance = busBill.getDistance();
			TextView tv = (TextView) this.findViewById(R.id.charge1);
			tv.setText("일반:" + normal + " 우등:" + good + " 심야:" + night
					+ "\n아동요금:" + kid + "\n소요시간:" + time + "\n거리:" + distance);
		}

	}

	/**
	 * Row adapter for sites 0 and 2; as a static nested class it can read today, mmHour and mmin
	 * only because those fields are static.
	 */
	public static class IntercityResultLineAdapter extends BaseAdapter {
		Context maincon;
		LayoutInflater Inflater;
		ArrayList<ExpressResultItem> arSrc;
		int layout;

		public IntercityResultLineAdapter(Context context, int alayout,
				ArrayList<ExpressResultItem> aarSrc) {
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
			// getItem returns the row's allSeat value rather than the row itself.
			return arSrc.get(position).allSeat;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Recycled rows skip inflation and background setup, and every field below is
			// rewritten so a reused view shows current data.
			if (convertView == null) {
				convertView = Inflater.inflate(layout, parent, false);
				convertView
						.setBackgroundResource(R.drawable.intercity_result_row);
			}
			ImageView img = (ImageView) convertView
					.findViewById(R.id.express_grade);
			img.setImageResource(arSrc.get(position).gradeNum);

			TextView txt1 = (TextView) convertView
					.findViewById(R.id.express_start_time);
			txt1.setText(arSrc.get(position).startTime);

			TextView txt3 = (TextView) convertView
					.findViewById(R.id.express_company);
			txt3.setText(arSrc.get(position).company);

			TextView txt4 = (TextView) convertView
					.findViewById(R.id.express_remainseat);
			txt4.setText(arSrc.get(position).remainSeat);

			ImageView bt = (ImageView) convertView
					.findViewById(R.id.express_book);

			// The book image's tag holds its row position, and its visibility is recalculated from
			// isAvailableBook on every bind.
			bt.setTag(position);
			boolean availablebook = isAvailableBook(position);
			if (availablebook) {
				bt.setVisibility(View.VISIBLE);
			} else {
				bt.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * 해당 좌석이 가능한 좌석인지 아닌지 판별한다. 예매 버튼 보여주는 메소드 입니다.
		 * 
		 */

		public boolean isAvailableBook(int position) {
			// For today, only a departure two or more hours after the current hour can return
			// true, and only if remainSeat is neither departed nor zero; at 13:20, a 15:00 bus
			// with "12" seats shows the button, while a 14:30 bus does not.
			boolean myResult = true;

			if (today == true) {

				int mtime, min; // 출발 시,분
				mtime = Integer.parseInt(arSrc.get(position).startTime
						.substring(0, 2));
				min = Integer.parseInt(arSrc.get(position).startTime
						.substring(3));

				if (mmHour + 1 > mtime) {
					myResult = false;
				} else { // 출발 한시간 이전에만 예약 가능하게한다.
					if (mmHour + 1 == mtime) {
						if (mmin > min) {
							return false;
						}
						myResult = false;
					} else {
						if (arSrc.get(position).remainSeat.contains("출발")) {
							myResult = false;
						} else { // 예약 가능한
							int num;
							num = Integer
									.parseInt(arSrc.get(position).remainSeat);
							if (num == 0) {
								myResult = false;
							}
						}
					}
				}

			} else {// today가 아닐때
				int num;
				// On other days the departed marker is not checked, so remainSeat must parse as an
				// integer.
				num = Integer.parseInt(arSrc.get(position).remainSeat);
				if (num == 0) {
					myResult = false;
				}

			}
			return myResult;
		}

	}

	/**
	 * Row adapter for site 1; it derives the grade icon and a two-line time text from HticketItem
	 * strings.
	 */
	public static class HticketResultLineAdapter extends BaseAdapter {
		Context maincon;
		LayoutInflater Inflater;
		ArrayList<HticketItem> arSrc;
		int layout;

		public HticketResultLineAdapter(Context context, int alayout,
				ArrayList<HticketItem> aarSrc) {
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
			return arSrc.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = Inflater.inflate(layout, parent, false);
				convertView
						.setBackgroundResource(R.drawable.intercity_result_row);
			}

			ImageView img = (ImageView) convertView
					.findViewById(R.id.express_grade);

			// 고속 또는 일반은 고속이다.
			// 우등
			// 심야우등
			if (arSrc.get(position).getGrade().contains("고속")) {
				img.setImageResource(R.drawable.express_normal);
			} else if (arSrc.get(position).getGrade().equals("우등")) {
				img.setImageResource(R.drawable.express_good);
			} else if (arSrc.get(position).getGrade().contains("심야우등")) {
				img.setImageResource(R.drawable.express_night_good);
			}

			TextView txt1 = (TextView) convertView
					.findViewById(R.id.express_start_time);
			// Times longer than six characters are split after the fifth character, so the first
			// five characters fill one line and the rest go to a second line.
			if (arSrc.get(position).getStartTime().length() > 6) {
				String time1 = arSrc.get(position).getStartTime().substring(0,
						5);
				String time2 = arSrc.get(position).getStartTime().substring(5,
						arSrc.get(position).getStartTime().length());
				txt1.setText(time1 + "\r\n" + time2);
			} else {
				txt1.setText(arSrc.get(position).getStartTime());
			}

			TextView txt3 = (TextView) convertView
					.findViewById(R.id.express_company);
			txt3.setText(arSrc.get(position).getCompany());

			TextView txt4 = (TextView) convertView
					.findViewById(R.id.express_remainseat);
			txt4.setText(arSrc.get(position).getRemainSeat());

			ImageView bt = (ImageView) convertView
					.findViewById(R.id.express_book);
			bt.setTag(position);
			boolean availablebook = isAvailableBook(position);
			if (availablebook) {
				bt.setVisibility(View.VISIBLE);
			} else {
				bt.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * 해당 좌석이 가능한 좌석인지 아닌지 판별한다. 예매 버튼 보여주는 메소드 입니다.
		 * 
		 */

		public boolean isAvailableBook(int position) {
			boolean myResult = true;

			if (today == true) { // 오늘날짜일때
				int mtime; // 출발시간
				int min; // 출발 분
				String[] time; // 출발시간을 나누기 위해 String으로 저장
				// On today's list, a row with an empty RsvOStTermNbr never shows the button, and
				// this is checked before any time parsing.
				if (arSrc.get(position).getRsvOStTermNbr().equals("")) {
					return false;
				}

				time = arSrc.get(position).getStartTime().split(":");

				mtime = Integer.parseInt((time[0].trim())); // 출발시간을 나눠서저장

				// A minute part longer than three characters after trimming is cut to its first
				// two characters, taken from the untrimmed text; shorter parts are trimmed and
				// parsed whole.
				if (time[1].trim().length() > 3) {
					min = Integer.parseInt((String) time[1].subSequence(0, 2));
				} else {
					min = Integer.parseInt(time[1].trim());
				}
				// With mmHour 13, departure hours up to 13 are hidden; hour 14 shows only when
				// mmin is below the departure minute, and then the seat count is not checked;
				// later hours depend on the seat count.
				if (mmHour + 1 > mtime) {
					myResult = false;
				} else { // 출발 한시간 이전에만 예약 가능하게한다.
					if (mmHour + 1 == mtime) {
						if (mmin < min) {

						} else { // 현재 분이 출발 분보다 크거나 같으면 불가능하다. 시간은 같다는 이야기.
							return false;
						}
					} else {
						int num;
						num = Integer.parseInt(arSrc.get(position)
								.getRemainSeat());
						if (num == 0) {
							myResult = false;
						}

					}
				}

			} else {// today가 아닐때
				int num;
				// On other days only the seat count decides.
				num = Integer.parseInt(arSrc.get(position).getRemainSeat());
				if (num == 0) {
					myResult = false;
				}

			}
			return myResult;
		}
	}

}
