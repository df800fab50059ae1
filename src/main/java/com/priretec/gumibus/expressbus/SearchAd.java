/*
 * Shows an ad image while a background thread fetches bus departures for the route, date and hour
 * passed in the launching intent, then opens ExpressResult with the parsed rows and a fare
 * summary. onCreate reads the extras into static fields, adds the route to the bookmark_express
 * table and starts BackThread. BackThread picks a scraper by site; the scraper fills the shared
 * lists PostItem or HticketItems and the itembill object, and its return code goes to mHandler
 * after a delay. On the main thread the handler either forwards the collected data or shows a
 * dialog offering the next day, whose confirm button resets the date fields and starts a fresh
 * thread. arGeneral is a scratch list of cell texts shared by every scraper.
 */
package com.priretec.gumibus.expressbus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SearchAd extends Activity {
	
	// 즐겨찾기 DB
	private SQLiteDatabase db;
	
	/**
	 * Departure rows built only by HttpHticketPostData and forwarded when site is 1; pages are
	 * appended in order.
	 */
	ArrayList<HticketItem> HticketItems = new ArrayList<HticketItem>();
	/**
	 * Values cut from each booking link's href, nine per link in the order HticketItem expects,
	 * rebuilt for each page.
	 */
	ArrayList<String> strHticket = new ArrayList<String>();
	/**
	 * Scratch list of table cell texts; each scraper fills it, reads it by index and clears it
	 * before the next page or table.
	 */
	ArrayList<String> arGeneral = new ArrayList<String>();
	/**
	 * Departure rows for sites 0 and 2, forwarded to ExpressResult as the PostItem extra.
	 */
	ArrayList<ExpressResultItem> PostItem = new ArrayList<ExpressResultItem>();
	/**
	 * Fare summary filled from a fare table or from the parsed rows; fields stay unset when the
	 * cell count does not match a known layout.
	 */
	ExpressResultItemBill itembill = new ExpressResultItemBill();
	/**
	 * Search date used for the next-day dialog text and for the next search; each empty result
	 * moves it one day forward.
	 */
	Calendar calendar1 = Calendar.getInstance();
	
	// 전달받은 데이터 startTerminal,endTerminal,iarriveTerminal,arriveTerminal,grade
	static int startTerminal;
	/**
	 * Static, like the fields around it, so every instance of the activity shares these values and
	 * initIntent overwrites them.
	 */
	static int iarriveTerminal;
	/**
	 * Decimal text of iarriveTerminal; the scrapers pad a two-digit value to three digits, so 45
	 * becomes "045", while a one-digit value is left as it is.
	 */
	static String arriveTerminal;
	static int grade;
	/**
	 * Chooses the scraper in BackThread: 0, 1 or 2. The default of -1 matches no case, so no
	 * message is sent and the ad stays on screen.
	 */
	static int site;
	static String startTerminalName;
	static String endTerminalName;
	
	/**
	 * Search date and hour; mMonth counts from 1, as in the request strings.
	 */
	static int mYear;
	static int mMonth;
	static int mDay;
	static int mHour;
	/**
	 * Hour as four-digit text for the request strings: mHour 7 gives "0700", 15 gives "1500".
	 */
	static String mH;

	/**
	 * Set by HttpKobusMyungjul from the site's front page; it is only forwarded when site is 0.
	 */
	boolean myungjul = false;
	
	/**
	 * Forwarded to ExpressResult; it becomes false once the user accepts a next-day search.
	 */
	static boolean today = true;
	
	static String myResult;
	
	/**
	 * Dialog id shared by showDialog and onCreateDialog.
	 */
	static final int AldertDialog = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_express_searchad);

		// Must run before calendar1 is set and before the insert below, because both read the
		// static fields it fills.
		initIntent();
		// The month extra counts from 1, as the request URLs use it; Calendar counts from 0.
		calendar1.set(mYear, mMonth - 1,mDay);
		
		
		// 즐겨찾기 처리
		GumibusApplication gumibus = (GumibusApplication) this.getApplication();
		// Null here means the application has not opened the bookmark database yet, so one more
		// attempt follows.
		db = gumibus.getBookmark();
		
		// sd카드 접근이 불가능할때는 application 종료를 해야되기 때문에 하기의 코드가 추가됨
		if(db==null){
			db = gumibus.initializeBookmark();
			if(db==null){
				Toast.makeText(this, "\uc678\uc7a5 \uba54\ubaa8\ub9ac(SDCard) \uc811\uadfc\ud560\uc218 \uc5c6\uc2b5\ub2c8\ub2e4. \n\ud655\uc778\ud574 \uc8fc\uc2ed\uc2dc\uc624.", Toast.LENGTH_SHORT).show();
				finish();
				// Without this return the insert below would run on a null database.
				return;
			}
		}
		
		
		// Every visit adds a row, in the order start name, start number, end name, end number,
		// site, then the fixed 1 and null. String.valueOf turns a missing name into the text
		// "null". Whether repeats are rejected depends on the table definition.
		db.execSQL("INSERT INTO bookmark_express values(?,?,?,?,?,1,null)",
				new Object[] { String.valueOf(startTerminalName), startTerminal,
						String.valueOf(endTerminalName), iarriveTerminal, site });
		
		ImageView adimage = (ImageView)findViewById(R.id.imageView1);
		adimage.setImageResource(R.drawable.defaultad);
		
		// The network work runs off the main thread; the daemon flag keeps the thread from holding
		// the process open.
		BackThread backthread = new BackThread();
		backthread.setDaemon(true);
		backthread.start();
	}
	
	/**
	 * Copies the launching extras into the static fields; a missing int extra becomes -1 and a
	 * missing flag becomes true.
	 */
	public void initIntent(){
		Intent intent = this.getIntent();

		iarriveTerminal = intent.getIntExtra("arriveTerminal", -1);
		this.arriveTerminal = Integer.toString(iarriveTerminal);
		this.startTerminal = intent.getIntExtra("startTerminal", -1);
		this.grade = intent.getIntExtra("grade", -1);
		this.site = intent.getIntExtra("site", -1);

		mYear = intent.getIntExtra("mYear", -1);
		mMonth = intent.getIntExtra("mMonth", -1);
		mDay = intent.getIntExtra("mDay", -1);
		mHour = intent.getIntExtra("mHour", -1);
		startTerminalName = intent.getStringExtra("startTerminalName");
		endTerminalName = intent.getStringExtra("endTerminalName");
		
		today = intent.getBooleanExtra("todayOrTomorrow", true);
	}
	
	class BackThread extends Thread {

		/**
		 * Runs one scraper for the chosen site and posts its return code in arg1, with what equal
		 * to the site, so the handler knows which lists to forward.
		 */
		public void run() {
			
			
					switch (site) {
					case 0:
						// Runs first so myungjul is set before the results are forwarded; its
						// return value is not used.
						HttpKobusMyungjul();
						
						int i1 = HttpKobusPostData();
                        Message msg = Message.obtain();
						msg.what=0;
						msg.arg1 = i1;
                        // The three-second delay keeps the ad on screen for at least that long
                        // after the data arrives.
                        mHandler.sendMessageDelayed(msg,3000);
						break;

					case 1:
						int i = HttpHticketPostData();
                        Message msg1 = Message.obtain();
						msg1.what=1;
						msg1.arg1 = i;
                        mHandler.sendMessageDelayed(msg1,3000);
						break;

					case 2:
						int iE = HttpGuEasyTicketPostData();
                        Message msgE = Message.obtain();
						msgE.what=2;
						msgE.arg1 = iE;
                        mHandler.sendMessageDelayed(msgE,3000);
						break;

					}
				
				try {
					// This pause comes after the message is posted, so it does not delay the
					// handler.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		}

	}

	/**
	 * Created while the activity is constructed on the main thread, so it handles messages there
	 * and may start activities and show dialogs.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case 0:
				// A positive code means the scraper found no rows. The date moves one day forward
				// before the dialog, so the dialog shows the day that a retry would search.
				if (msg.arg1 > 0) {
					calendar1.add(Calendar.DATE, 1);
					showDialog(AldertDialog);
				} else {
					Intent mIntent = new Intent(SearchAd.this,
							ExpressResult.class);
					// Sites 0 and 2 forward PostItem, while site 1 forwards HticketItems; only
					// site 0 adds myungjul.
					mIntent.putExtra("PostItem", PostItem);
					mIntent.putExtra("itembill", itembill);
					mIntent.putExtra("today", today);
					mIntent.putExtra("startTerminalName", startTerminalName);
					mIntent.putExtra("endTerminalName", endTerminalName);
					mIntent.putExtra("site", site);
					mIntent.putExtra("startTerminal", startTerminal);
					mIntent.putExtra("arriveTerminal", iarriveTerminal);
					mIntent.putExtra("myungjul", myungjul);
					startActivity(mIntent);
		    		SearchAd.this.finish();
				}
				break;
			case 1:
				if (msg.arg1 > 0) {
					calendar1.add(Calendar.DATE, 1);
					showDialog(AldertDialog);
				} else {
					Intent mIntent = new Intent(SearchAd.this,
							ExpressResult.class);
					mIntent.putExtra("today", today);
					mIntent.putExtra("startTerminalName", startTerminalName);
					mIntent.putExtra("endTerminalName", endTerminalName);
					mIntent.putExtra("startTerminal", startTerminal);
					mIntent.putExtra("arriveTerminal", iarriveTerminal);
					mIntent.putExtra("site", site);
					mIntent.putExtra("HticketItems", HticketItems);
					mIntent.putExtra("itembill", itembill);
					startActivity(mIntent);
		    		SearchAd.this.finish();
				}
				break;
			case 2:
				// Only -1 ends with the toast; codes 0 and 1 both forward PostItem, even when it
				// is empty.
				if (msg.arg1 == -1) {
					Toast.makeText(SearchAd.this,
							"\ubc30\ucc28\uc815\ubcf4\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.",
							Toast.LENGTH_SHORT).show();
					SearchAd.this.finish();
				} else {
					Intent mIntent = new Intent(SearchAd.this,
							ExpressResult.class);
					mIntent.putExtra("today", today);
					mIntent.putExtra("startTerminalName", startTerminalName);
					mIntent.putExtra("endTerminalName", endTerminalName);
					mIntent.putExtra("startTerminal", startTerminal);
					mIntent.putExtra("arriveTerminal", iarriveTerminal);
					mIntent.putExtra("site", site);
					mIntent.putExtra("PostItem", PostItem);
					mIntent.putExtra("itembill", itembill);
					startActivity(mIntent);
		    		SearchAd.this.finish();
				}
				break;
	    		default :
	    			break;
			}
		}
	};

	/**
	 * Builds the next-day prompt. The month in the text adds 1 because Calendar counts months from
	 * 0.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case AldertDialog:
			dialog = new AlertDialog.Builder(SearchAd.this)
			.setTitle("\uc54c\ub9bd\ub2c8\ub2e4.")
			.setMessage("\ubc30\ucc28 \uc815\ubcf4\uac00 \uc5c6\uc2b5\ub2c8\ub2e4.\r\n"
					+ (calendar1.get(Calendar.MONTH) + 1) + "\uc6d4"
					+ calendar1.get(Calendar.DATE) + "\uc77c\ub85c \ub2e4\uc2dc \uac80\uc0c9 \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?")
			.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					// The old results are cleared before a new thread searches the next date from
					// hour 0. HticketItems is not cleared here.
					PostItem.clear();
					arGeneral.clear();
					// Copies calendar1 back into the static fields so the new thread builds its
					// request for the new day; mHour 0 searches from the start of that day.
					mYear = calendar1.get(Calendar.YEAR);
					mMonth = calendar1.get(Calendar.MONTH) + 1;
					today = false;
					mDay = calendar1.get(Calendar.DATE);
					mHour = 0;
					BackThread backthread = new BackThread();
					backthread.setDaemon(true);
					backthread.start();
				}
			})
			.setNegativeButton("\ucde8\uc18c", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					finish();
				}
			}).create();
			break;
		}
		return dialog;
	}

	/**
	 * Follows a script-driven redirect rather than an HTTP one. The page is read in full, the last
	 * line containing location.href is kept, and its target is opened on the fixed site host.
	 * redir stays false, so the loop body runs once.
	 */
	private InputStream openConnectionCheckRedirects(URLConnection c)
			throws IOException {
		boolean redir;
		InputStream in = null;
		do {

			if (c instanceof HttpURLConnection) {
				((HttpURLConnection) c).setInstanceFollowRedirects(false);
			}

			in = c.getInputStream();
			redir = false;
			if (c instanceof HttpURLConnection) {
				String url = null;
				BufferedReader br = new BufferedReader(
						new InputStreamReader(in));
				String line;
				// 페이지 스크립트의 마지막 location.href 주소로 다시 연결
				while ((line = br.readLine()) != null) {
					if (line.contains("location.href")) {
						url = line;
					}
				}
				// Takes the text after the first '=' and drops its first character and last two.
				// For location.href='/a.jsp'; the piece is '/a.jsp'; and the result is /a.jsp.
				String[] urls = url.split("=");
				String strUrl = urls[1].substring(1, urls[1]
						.length() - 2);
				strUrl = "http://www.kobus.co.kr" + strUrl;
				URL url_re = new URL(strUrl);
				c = url_re.openConnection();
				in = c.getInputStream();
			}
		} while (redir);
		return in;
	}

	/**
	 * Returns the page reached through openConnectionCheckRedirects as text, with a '\n' after
	 * every line. It returns null for an empty page or after an IOException.
	 */
	public String makeConnection(URL url) {
		String Html = null;

		URLConnection conn;
		try {
			conn = url.openConnection();
			InputStream is = openConnectionCheckRedirects(conn);

			BufferedReader br = new BufferedReader(new InputStreamReader(
					is));
			while (true) {
				String line = br.readLine();
				if (line == null)
					break;
				// The null check keeps the first line from being prefixed with the text "null".
				Html = (Html == null ? "" : Html) + line + '\n';
			}
			br.close();
			is.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return Html;
	}

	/**
	 * Same scan as openConnectionCheckRedirects, but this returns the target address instead of
	 * opening it. The result is null for a connection that is not HTTP or a page without that line.
	 */
	private String Re_url(URLConnection c) throws IOException {
		InputStream in = c.getInputStream();
		String lourl = null;

		if (c instanceof HttpURLConnection) {
			String url = null;
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			while (true) {
				String line = br.readLine();
				if (line == null)
					break;

				if (line.contains("location.href")) {
					url = line;
				}
			}
			// A page with no location.href line yields null, which HttpKobusMyungjul treats as a
			// failed attempt.
			if (url == null)
				return null;
			String[] urls = url.split("=");
			String strUrl = urls[1].substring(1, urls[1].length() - 2);
			lourl = "http://www.kobus.co.kr" + strUrl;
		}
		return lourl;
	}

	/**
	 * Resolves the front page's script redirect, fetches the target page and sets myungjul by
	 * whether its body text contains a fixed phrase. Each stage gets up to five attempts. When
	 * either stage fails, myungjul keeps its earlier value. The result is 0 in every case.
	 */
	public int HttpKobusMyungjul() {
		URL url = null;
		String url_re = null;
		
		try {
			url = new URL("http://www.kobus.co.kr");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		int count = 0;
		do {
			count ++;
			try {
				url_re = Re_url(url.openConnection());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} while (url_re == null && count != 5);
		if (url_re == null) {
			return 0;
		}

		
		Document mdoc = null;
		
		count = 0;
		do {
			count++;
			
			try {
				mdoc = Jsoup.connect(url_re).timeout(30000).get();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} while (mdoc == null && count != 5);
		if (mdoc == null) {
			return 0;
		}
		

		if (mdoc.body().text().contains("\ud2b9\uc1a1\uae30\uac04 \ud648\ud398\uc774\uc9c0")) {			
			myungjul = true;			
		}
		else {
			myungjul = false;
		}

		return 0;
	}

	/**
	 * Fetches the timetable page and then the fare page for the current fields. It returns 1 when
	 * no usable timetable is found, which makes the handler offer the next day, and 0 otherwise. A
	 * failed fare page does not change the result.
	 */
	public int HttpKobusPostData() {
		
		arGeneral.clear();
		// Pads a two-digit terminal number to three digits, matching the %03d used for the start
		// terminal: 45 becomes "045".
		if (this.arriveTerminal.length() == 2) {
			this.arriveTerminal = "0" + this.arriveTerminal;
		}
		
		if (mHour < 10) {
			mH = "0" + Integer.toString(mHour) + "00";
		}  
		else if (mHour >= 10) {
			mH = Integer.toString(mHour) + "00";
		}

		// The start terminal is zero-padded to three digits, month and day to two, so
		// startTerminal 7 and mMonth 3 give TER_FR=007 and Tim_date_Month=03.
		String baseurlstr = String.format(
				"http://www.kobus.co.kr/web/02_bus/bus_result_f01.jsp?TER_FR=%03d&"
						+ "TER_TO=%s&Tim_date_Year=%s&Tim_date_Month=%02d&Tim_date_Day=%02d&TIM_TIM_I=%s&BUS_GRA_I=%s",
				this.startTerminal, this.arriveTerminal, mYear, mMonth, mDay,
				mH, this.grade);
		
				
		Document mdoc = null;
		int count = 0;
		// 연결 오류가 나면 5번까지 다시 시도
		while (true) {
			count++;
			try {
				mdoc = Jsoup.connect(baseurlstr).timeout(30000).get();
			} catch (IOException e) {
				e.printStackTrace();
				if (count < 5)
					continue;
			}
			if (mdoc != null || count == 5) {
				break;
			}
		}
		if (mdoc == null) {
			return 1;
		}
		

		// Only the first table on the page is read; it holds five cells per departure, as the
		// column comment below lists.
		Element content = mdoc.select("table").first();
		if (content == null) {
			return 1;
		}
		Elements links = content.getElementsByTag("td");
		if (links.size() == 0) {
			return 1;
		}
		for (Element link : links) {
			arGeneral.add(link.text());

		}

		int arGeneralLength = arGeneral.size();
		// Two or fewer cells cannot form a departure row, so this counts as no result.
		if (arGeneralLength <= 2) {
			return 1;
		}

		// 0 출발시간|1 고속버스등급|2 회사이름|3 전체좌석|4 남은좌석
		int i;
		ExpressResultItem item = null;
		for (i = 0; i < arGeneralLength; i++) {

			// Cell i lands in column i % 5. An item is added only when its fifth cell is read, so
			// a trailing partial row is dropped: 12 cells give two items, and cells 10 and 11 are
			// discarded.
			int j = i % 5;
			if (j == 0) {
				item = new ExpressResultItem();
				item.setStartTime(arGeneral.get(i));
			} else if (j == 1) {
				item.setGradeList(arGeneral.get(i));
				// Picks the grade icon by substring; a grade text that matches none of the four
				// leaves the item's icon unset.
				if (arGeneral.get(i).contains("\uc77c\ubc18\uace0\uc18d")) {
					item.setGradeNum(R.drawable.express_normal);
				} else if (arGeneral.get(i).contains("\uc6b0\ub4f1\uace0\uc18d")) {
					item.setGradeNum(R.drawable.express_good);
				} else if (arGeneral.get(i).contains("\uc2ec\uc57c\uc6b0\ub4f1")) {
					item.setGradeNum(R.drawable.express_night_good);
				} else if (arGeneral.get(i).contains("\uc2ec\uc57c\uace0\uc18d")) {
					item.setGradeNum(R.drawable.express_night_android);
				}
			} else if (j == 2) {
				item.setCompany(arGeneral.get(i));
			} else if (j == 3) {
				item.setAllSeat(arGeneral.get(i));
			} else if (j == 4) {
				item.setRemainSeat(arGeneral.get(i));
				PostItem.add(item);
			}
		}
		arGeneral.clear();
		
		String baseurlstr1 = 
				String.format("http://www.kobus.co.kr/web/02_bus/bus01_1.jsp?TER_FR=%03d&TER_TO=%s&Tim_date_Year=%s" +
						"&Tim_date_Month=%02d&Tim_date_Day=%02d&TIM_TIM_I=%s&BUS_GRA_I=%s", startTerminal,
						arriveTerminal,mYear,mMonth,mDay,mH,grade);


		Document mdoc1 = null;
				
				count = 0;
				do {
					count++;
					try {
						mdoc1 = Jsoup.connect(baseurlstr1).timeout(30000).get();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} while (mdoc1 == null && count != 5);
	
				// A failed fare fetch gives an empty list, so itembill is simply left as it was.
				Elements contents = mdoc1 == null ? new Elements() : mdoc1.select("tr");
				for (Element link : contents) {	
					// Fare cells sit in rows with this background colour; their texts are gathered
					// in page order.
					if (link.attr("bgcolor").contains("#FFFAF7")) {
							Elements tds = link.select("td");
							for(Element td : tds) {
								arGeneral.add(td.text());
								
							}
					}
				}
					
				// Only the ten-cell layout is understood: odd positions carry the values, and
				// positions 4, 6 and 8 are skipped. Any other count leaves itembill unchanged.
				if (arGeneral.size() == 10) {
					itembill.setNormal(arGeneral.get(1));
					itembill.setGood(arGeneral.get(2));
					itembill.setNight(arGeneral.get(3));
					itembill.setKid(arGeneral.get(5));
					itembill.setTime(arGeneral.get(7));
					itembill.setDistance(arGeneral.get(9));
				}

		return 0;
	}

	/**
	 * Posts the search form, parses the departure block and fare block, and then pages through
	 * later departures. It returns -1 when the departure block is missing and 1 when it holds too
	 * few cells. It returns 0 otherwise, including after a network exception, in which case
	 * PostItem keeps whatever was added before it.
	 */
	private int HttpGuEasyTicketPostData() {
		
		int i;
		int j;

		int count1  = 0;
		
		try {

			if (mHour < 10) {
				mH = "0" + Integer.toString(mHour) + "00";
			} 
			else if (mHour >= 10) {
				mH = Integer.toString(mHour) + "00";
			}


			HttpClient client = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(
					"http://www.easyticket.co.kr/BusQry/BusQryResult.asp");

			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("StartName", startTerminalName));
			params.add(new BasicNameValuePair("ArriveName", endTerminalName));
			params.add(new BasicNameValuePair("StartNum", String.format("%03d", startTerminal)));
			params.add(new BasicNameValuePair("ArriveNum", String.format("%03d", iarriveTerminal)));
			// Date as year followed by two-digit month and day, so mMonth 3 and mDay 5 end in
			// "0305".
			params.add(new BasicNameValuePair("sDate", String.format("%d%02d%02d", mYear,mMonth,mDay)));
			params.add(new BasicNameValuePair("sTime", mH));
			params.add(new BasicNameValuePair("sGrade",Integer.toString(grade)));

			// The form is encoded in EUC-KR and the response is decoded as euc-kr, so the terminal
			// names and the page text keep their characters.
			UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(params,"EUC-KR");

			httpPost.setEntity(reqEntity);

			HttpResponse response = client.execute(httpPost);
			StringBuilder builder = new StringBuilder();

			BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"euc-kr"));

			while (true) {
				String line = br.readLine();
				if (line == null)
					break;
				builder.append(line + '\n');

			}
			br.close();

			Document doc = Jsoup.parse(builder.toString());

			Elements elements = doc.select("div#easyticketQryBusinfo");
			if (elements.size() == 0) {
				return -1;
			}
			Element element = elements.get(0);
			Elements es = element.select("td");
			for (Element e : es) {
				arGeneral.add(e.text());
			}

			int arGeneralLength = arGeneral.size();
			if (arGeneralLength <= 2) {
				return 1;
			}

			// 0 출발시간|1 고속버스등급|2 회사이름|3 전체좌석|4 남은좌석
			ExpressResultItem item = null;

			for (i = 0; i < arGeneralLength; i++) {

				j = i % 5;

				if (j == 0) {
					item = new ExpressResultItem();
					item.setYear(String.format("%d", mYear));
					item.setMonth(String.format("%02d", mMonth));
					item.setDay(String.format("%02d", mDay));
					String startTime = arGeneral.get(i);
					// A start cell equal to this fixed text marks the end of the list; parsing
					// stops there, and that item is never added.
					if (startTime.equals("\uc870\ud68c\ub41c \ubc30\ucc28\uc815\ubcf4\uc758 \ub9c8\uc9c0\ub9c9\uc785\ub2c8\ub2e4.")) {
						break;
					}
					item.setStartTime(startTime);

				} else if (j == 1) {
					item.setGradeList(arGeneral.get(i));
					if (arGeneral.get(i).contains("\uc77c\ubc18\uace0\uc18d")) {
						item.setGradeNum(R.drawable.express_normal);
					} else if (arGeneral.get(i).contains("\uc6b0\ub4f1\uace0\uc18d")) {
						item.setGradeNum(R.drawable.express_good);
					} else if (arGeneral.get(i).contains("\uc2ec\uc57c\uc6b0\ub4f1")) {
						item.setGradeNum(R.drawable.express_night_good);
					} else if (arGeneral.get(i).contains("\uc2ec\uc57c\uace0\uc18d")) {
						item.setGradeNum(R.drawable.express_night_android);
					} 
				} else if (j == 2) {
					item.setCompany(arGeneral.get(i));
				} else if (j == 3) {
					item.setAllSeat(arGeneral.get(i));
				} else if (j == 4) {
					item.setRemainSeat(arGeneral.get(i));
					
					PostItem.add(item);
					// Counts complete rows on this page; ten or more trigger the paging loop
					// below.
					count1 ++;
				}
			}	
			
			arGeneral.clear();

			Element fareelement = doc.select("div#easyticketFareInfo").first();
			Elements fareEs = fareelement.select("td");
			for (Element e : fareEs) {
				arGeneral.add(e.text());
			}

			// The fare block comes in three layouts, told apart by cell count: 13, 14 or 15 cells.
			// They share the first three fare positions but differ in the child and time
			// positions, and this site gives no distance, so "-" is stored.
			if (arGeneral.size() == 13) {
				itembill.setGood(arGeneral.get(6));
				itembill.setNormal(arGeneral.get(7));
				itembill.setNight(arGeneral.get(8));
				itembill.setKid(arGeneral.get(10));
				itembill.setTime(arGeneral.get(12));
				itembill.setDistance("-");
			}
			
			if (arGeneral.size() == 14) {
				itembill.setGood(arGeneral.get(6));
				itembill.setNormal(arGeneral.get(7));
				itembill.setNight(arGeneral.get(8));
				itembill.setKid(arGeneral.get(10));
				itembill.setTime(arGeneral.get(13));
				itembill.setDistance("-");
			}
			
			if (arGeneral.size() == 15) {
				itembill.setGood(arGeneral.get(6));
				itembill.setNormal(arGeneral.get(7));
				itembill.setNight(arGeneral.get(8));
				itembill.setKid(arGeneral.get(11));
				itembill.setTime(arGeneral.get(14));
				itembill.setDistance("-");
			}

			// Requests the next page starting from the last departure held: a start time of
			// "14:30" becomes sTime "1430". The first complete row of each new page repeats that
			// departure, so it is skipped. The loop ends when a page has fewer than 11 complete
			// rows, that is fewer than ten new ones.
			if (count1 >= 10) {

				// 마지막 출발시간부터 다음 페이지를 계속 조회
				while (true) {
					arGeneral.clear();
					int totsize = PostItem.size();
					String hour = PostItem.get(totsize - 1).getStartTime();
					String[] times = hour.split(":");
					hour = times[0] + times[1];
					count1 = 0;
					params.clear();
					params.add(new BasicNameValuePair("StartName",startTerminalName));
					params.add(new BasicNameValuePair("ArriveName", endTerminalName));
					params.add(new BasicNameValuePair("StartNum", String.format("%03d", startTerminal)));
					params.add(new BasicNameValuePair("ArriveNum", String.format("%03d", iarriveTerminal)));
					params.add(new BasicNameValuePair("sDate", String.format("%d%02d%02d", mYear,mMonth,mDay)));
					params.add(new BasicNameValuePair("sTime", hour));
					params.add(new BasicNameValuePair("sGrade",Integer.toString(grade)));

					reqEntity = new UrlEncodedFormEntity(params,"EUC-KR");
					httpPost.setEntity(reqEntity);

					response = client.execute(httpPost);
					builder = new StringBuilder();
					br = new BufferedReader(new InputStreamReader(response
							.getEntity().getContent(), "euc-kr"));
					while (true) {
						String line = br.readLine();
						if (line == null)
							break;

						builder.append(line + '\n');

					}
					br.close();
					doc = Jsoup.parse(builder.toString());

					elements = doc.select("div#easyticketQryBusinfo");
					if (elements.size() == 0) {
						// A missing block or too few cells here ends the method early, but the
						// rows from earlier pages stay in PostItem.
						return -1;
					}
					element = elements.get(0);
					es = element.select("td");
					for (Element e : es) {
						arGeneral.add(e.text());
					}

					arGeneralLength = arGeneral.size();
					if (arGeneralLength <= 2) {
						return 1;
					}

					// 0 출발시간|1 고속버스등급|2 회사이름|3 전체좌석|4 남은좌석
					for (i = 0; i < arGeneralLength; i++) {

						j = i % 5;

						if (j == 0) {
							item = new ExpressResultItem();
							item.setYear(String.format("%d", mYear));
							item.setMonth(String.format("%02d", mMonth));
							item.setDay(String.format("%02d", mDay));
							String startTime = arGeneral.get(i);
							if (startTime.equals("\uc870\ud68c\ub41c \ubc30\ucc28\uc815\ubcf4\uc758 \ub9c8\uc9c0\ub9c9\uc785\ub2c8\ub2e4.")) {
								break;
							}
							item.setStartTime(startTime);

						} else if (j == 1) {
							item.setGradeList(arGeneral.get(i));
							if (arGeneral.get(i).contains("\uc77c\ubc18\uace0\uc18d")) {
								item.setGradeNum(R.drawable.express_normal);
							} else if (arGeneral.get(i).contains("\uc6b0\ub4f1\uace0\uc18d")) {
								item.setGradeNum(R.drawable.express_good);
							} else if (arGeneral.get(i).contains("\uc2ec\uc57c\uc6b0\ub4f1")) {
								item.setGradeNum(R.drawable.express_night_good);
							} else if (arGeneral.get(i).contains("\uc2ec\uc57c\uace0\uc18d")) {
								item.setGradeNum(R.drawable.express_night_android);
							}

						} else if (j == 2) {
							item.setCompany(arGeneral.get(i));
						} else if (j == 3) {
							item.setAllSeat(arGeneral.get(i));
						} else if (j == 4) {
							item.setRemainSeat(arGeneral.get(i));
							// count1 is still 0 for the repeated first row, so that row is not
							// added a second time.
							if (count1 > 0) {
								PostItem.add(item);
							}
							count1++;
						}
					}
					if (count1 < 11) {
						break;
					}
				}
			}

		} catch (ClientProtocolException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Fetches the departure page and then pages through later departures. Each row of seven cell
	 * texts is joined with the nine values cut from its booking link, and itembill is filled from
	 * the rows' grades. It returns 1 when the first page cannot be fetched or has fewer than 16
	 * centred divs; otherwise it returns 0.
	 */
	public int HttpHticketPostData() {
		strHticket.clear();
		arGeneral.clear();

		try {
			URLEncoder.encode(startTerminalName, "EUC-KR");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		if (this.arriveTerminal.length() == 2) {
			this.arriveTerminal = "0" + this.arriveTerminal;
		}

		if (mHour < 10) {
			mH = "0" + Integer.toString(mHour) + "00";
		} else if (mHour >= 10) {
			mH = Integer.toString(mHour) + "00";
		}

		String month = String.format("%02d", mMonth);
		String day = String.format("%02d", mDay);
		// Unlike mH, the request uses the two-digit hour alone, and each item gets it with "00"
		// appended: 7 gives "07" and "0700".
		String hour = String.format("%02d", mHour);
		String mGrad = String.format("%02d", grade);

		String seearchDate = Integer.toString(mYear) + month + day;
		// Terminal numbers are padded to four digits here, and the names go into the query as they
		// are.
		String baseurlstr = String.format(
				"http://www.hticket.co.kr/booking/bookSearch_dispatch.action?searchArTermName=%s&"
						+ "searchArTermNbr=%04d&searchDate=%s&"
						+ "searchDay=%s&searchGrade=%s&searchMonth=%s&searchStTermName=%s&"
						+ "searchStTermNbr=%04d&searchTime=%s&searchYear=%s&upDownFlag=D",
				endTerminalName, iarriveTerminal, seearchDate, day, mGrad,
				month, startTerminalName, startTerminal, hour, mYear);
		
		
		
		
		Document mdoc = null;
		
		int count = 0;
		// 연결 오류가 나면 5번까지 다시 시도
		while (true) {
			count++;
			try {
				mdoc = Jsoup.connect(baseurlstr).timeout(30000).get();
			} catch (IOException e) {
				e.printStackTrace();
				if (count < 5)
					continue;
			}
			if (mdoc != null || count == 5) {
				break;
			}
		}
		if (mdoc == null) {
			return 1;
		}
		

		// Value of a hidden form field, copied unchanged into every item.
		String hometkt_use_flag = mdoc.select(
				"input[name=hometkt_use_flag]").attr("value");

		Elements contents = mdoc.select("div[align=center]");

		// The departure cells start at the tenth centred div; fewer than 16 divs is treated as no
		// result.
		if (contents.size() >= 16) {
			for (int i = 9; i < contents.size(); i++) {
				arGeneral.add(contents.get(i).text());
			}
		}
		else {
			return 1;
		}
			Elements links = mdoc.getElementsByTag("a");
			// Skips the first two and last two anchors, which are not booking links. Each href is
			// split on commas: the digit runs of the first piece come first, then pieces 1 to 7
			// with one character trimmed from each end, then piece 8 with two trimmed from its
			// end. A piece ' 'abc'' trims to "abc". This gives nine values per link when the first
			// piece holds one digit run.
			for (int i = 2; i < links.size() - 2; i++) {
				String[] href = links.get(i).attr("href").split(",");
				Pattern p = Pattern.compile("[0-9]+");
				Matcher m = p.matcher(href[0]);

				while (m.find()) {
					strHticket.add(m.group());
				}

				strHticket.add(href[1].trim().substring(1,
						href[1].trim().length() - 1));
				strHticket.add(href[2].trim().substring(1,
						href[2].trim().length() - 1));
				strHticket.add(href[3].trim().substring(1,
						href[3].trim().length() - 1));
				strHticket.add(href[4].trim().substring(1,
						href[4].trim().length() - 1));
				strHticket.add(href[5].trim().substring(1,
						href[5].trim().length() - 1));
				strHticket.add(href[6].trim().substring(1,
						href[6].trim().length() - 1));
				strHticket.add(href[7].trim().substring(1,
						href[7].trim().length() - 1));
				strHticket.add(href[8].trim().substring(1,
						href[8].trim().length() - 2));

			}

			// 0 등급명|1 출발시간|2 남은좌석|3 요금|4 특가|5 일반/정규|6 경유

			boolean choice = false;
			int j = 0;
			HticketItem item = null;
			int arNum = arGeneral.size();
			// arNum counts departures at seven cells each, and num counts links at nine values
			// each.
			arNum = arNum / 7;

			int strHticketSize = strHticket.size();
			int num = strHticketSize / 9;
			if (arNum != num) {// 출발 시간이 없는 경우
				// When there are fewer links than rows, the first rows are taken to lack links,
				// and num becomes a cell index: ten rows and eight links give num = 14. Rows
				// starting at cells 0 and 7 get empty link fields, and rows from cell 14 on take
				// links from the start.
				num = (arNum - num) * 7;
				choice = true;
			}

			for (int i = 0; i < arGeneral.size(); i++) {
				if (choice) {
					if (i < num - 1) {
						item = new HticketItem(arGeneral.get(i), arGeneral.get(i + 1),
								arGeneral.get(i + 2), arGeneral.get(i + 3),
								arGeneral.get(i + 4), arGeneral.get(i + 5),
								arGeneral.get(i + 6), "", "", "", "", "", "", "", "", "",
								hometkt_use_flag, endTerminalName, "", seearchDate,
								mGrad, startTerminalName, "", hour + "00");
						HticketItems.add(item);
					} else {
						item = new HticketItem(arGeneral.get(i), arGeneral.get(i + 1),
								arGeneral.get(i + 2), arGeneral.get(i + 3),
								arGeneral.get(i + 4), arGeneral.get(i + 5),
								arGeneral.get(i + 6), strHticket.get(j), strHticket
										.get(j + 1), strHticket.get(j + 2),
								strHticket.get(j + 3), strHticket.get(j + 4),
								strHticket.get(j + 5), strHticket.get(j + 6),
								strHticket.get(j + 7), strHticket.get(j + 8),
								hometkt_use_flag, endTerminalName, strHticket
										.get(j + 1), seearchDate, mGrad,
								startTerminalName, strHticket.get(j), hour + "00");
						HticketItems.add(item);
						j += 9;
					}
					// Together with the loop's i++, this moves i to the next seven-cell row.
					i += 6;
				} else {
					// The second link value and the first link value are each passed twice, in the
					// order HticketItem's constructor expects.
					item = new HticketItem(arGeneral.get(i), arGeneral.get(i + 1),
							arGeneral.get(i + 2), arGeneral.get(i + 3), arGeneral
									.get(i + 4), arGeneral.get(i + 5), arGeneral
									.get(i + 6), strHticket.get(j), strHticket
									.get(j + 1), strHticket.get(j + 2), strHticket
									.get(j + 3), strHticket.get(j + 4), strHticket
									.get(j + 5), strHticket.get(j + 6), strHticket
									.get(j + 7), strHticket.get(j + 8),
							hometkt_use_flag, endTerminalName, strHticket
									.get(j + 1), seearchDate, mGrad,
							startTerminalName, strHticket.get(j), hour + "00");

					HticketItems.add(item);
					i += 6;
					j += 9;
				}
			}

			// Exactly ten rows means the page may be full, so later pages are requested starting
			// from the last departure time.
			if (HticketItems.size() == 10) {

				// 마지막 출발시간부터 다음 페이지를 계속 조회
				while (true) {
					arGeneral.clear();
					strHticket.clear();
					// A start time longer than six characters has extra text after the time, so
					// only the first five characters, "HH:MM", are used: "09:40" gives "0940".
					if (HticketItems.get(HticketItems.size() - 1).getStartTime().length() > 6) {
						hour = HticketItems.get(HticketItems.size() - 1).getStartTime().substring(0,
								5);
						String[] t = hour.split(":");
						hour = t[0] + t[1];
					} else {
						hour = HticketItems.get(HticketItems.size() - 1).getStartTime().split(
								":")[0]
								+ HticketItems.get(HticketItems.size() - 1).getStartTime()
										.split(":")[1];
					}
					baseurlstr = String
							.format(
									"http://www.hticket.co.kr/booking/bookSearch_dispatch.action?searchArTermName=%s&"
											+ "searchArTermNbr=%04d&searchDate=%s&"
											+ "searchDay=%s&searchGrade=%s&searchMonth=%s&searchStTermName=%s&"
											+ "searchStTermNbr=%04d&searchTime=%s&searchYear=%s&upDownFlag=D",
									endTerminalName, iarriveTerminal,
									seearchDate, day, mGrad, month,
									startTerminalName, startTerminal, hour,
									mYear);
					count = 0;
					mdoc = null;
					// 연결 오류가 나면 5번까지 다시 시도
					while (true) {
						count ++;
						try {
							mdoc = Jsoup.connect(baseurlstr).timeout(30000).get();
						} catch (IOException e) {
							e.printStackTrace();
							if (count < 5)
								continue;
						}
						if (mdoc != null || count == 5) {
							break;
						}
					}
					if (mdoc == null) {
						// After five failed fetches paging stops, and the rows already collected
						// are kept.
						break;
					}
					
					contents = mdoc.select("div[align=center]");
					for (int i = 9; i < contents.size(); i++) {
						arGeneral.add(contents.get(i).text());
					}

					
					links = mdoc.getElementsByTag("a");
					for (int i = 2; i < links.size() - 2; i++) {
						String[] href = links.get(i).attr("href").split(",");
						Pattern p = Pattern.compile("[0-9]+");
						Matcher m = p.matcher(href[0]);

						while (m.find()) {
							strHticket.add(m.group());
						}

						strHticket.add(href[1].trim().substring(1,
								href[1].trim().length() - 1));
						strHticket.add(href[2].trim().substring(1,
								href[2].trim().length() - 1));
						strHticket.add(href[3].trim().substring(1,
								href[3].trim().length() - 1));
						strHticket.add(href[4].trim().substring(1,
								href[4].trim().length() - 1));
						strHticket.add(href[5].trim().substring(1,
								href[5].trim().length() - 1));
						strHticket.add(href[6].trim().substring(1,
								href[6].trim().length() - 1));
						strHticket.add(href[7].trim().substring(1,
								href[7].trim().length() - 1));
						strHticket.add(href[8].trim().substring(1,
								href[8].trim().length() - 2));
					}
					// 0 등급명|1 출발시간|2 남은좌석|3 요금|4 특가|5 일반/정규|6 경유

					arNum = arGeneral.size();
					arNum = arNum / 7;
					strHticketSize = strHticket.size();
					num = strHticketSize / 9;
					if (arNum != num) {// 출발 시간이 없는 경우
						num = (arNum - num) * 7;
						choice = true;
					}

					int nextCount = 1;
					j = 0;
					// Starting at cell 7 skips the first row of a page, which repeats the
					// departure the request started from. nextCount starts at 1, so fewer than 8
					// new rows give nextCount < 9 and end the paging.
					for (int i = 7; i < arGeneral.size(); i++) {
						if (choice) {
							if (i < num - 1) {
								item = new HticketItem(arGeneral.get(i), arGeneral
										.get(i + 1),arGeneral.get(i + 2), arGeneral.get(i + 3),
										arGeneral.get(i + 4), arGeneral
												.get(i + 5), arGeneral
												.get(i + 6), "", "", "", "", "","", "", "", "",
										hometkt_use_flag, endTerminalName, "",
										seearchDate, mGrad, startTerminalName, "",
										hour + "00");
								HticketItems.add(item);
								nextCount++;
							} else {
								item = new HticketItem(arGeneral.get(i), arGeneral
										.get(i + 1), arGeneral.get(i + 2), arGeneral
										.get(i + 3), arGeneral.get(i + 4), arGeneral
										.get(i + 5), arGeneral.get(i + 6),
										strHticket.get(j), strHticket.get(j + 1),
										strHticket.get(j + 2), strHticket.get(j + 3),
										strHticket.get(j + 4), strHticket.get(j + 5),
										strHticket.get(j + 6), strHticket.get(j + 7),
										strHticket.get(j + 8), hometkt_use_flag,
										endTerminalName,
										strHticket.get(j + 1), seearchDate, mGrad,
										startTerminalName, strHticket.get(j),
										hour + "00");
								HticketItems.add(item);
								nextCount++;
								j += 9;

							}
							i += 6;
						} else {
							item = new HticketItem(arGeneral.get(i), arGeneral
									.get(i + 1), arGeneral.get(i + 2), arGeneral
									.get(i + 3), arGeneral.get(i + 4), arGeneral
									.get(i + 5), arGeneral.get(i + 6), strHticket
									.get(j), strHticket.get(j + 1), strHticket
									.get(j + 2), strHticket.get(j + 3), strHticket
									.get(j + 4), strHticket.get(j + 5), strHticket
									.get(j + 6), strHticket.get(j + 7), strHticket
									.get(j + 8), hometkt_use_flag, endTerminalName,
									strHticket.get(j + 1), seearchDate, mGrad,
									startTerminalName, strHticket.get(j), hour
											+ "00");
							HticketItems.add(item);
							nextCount++;
							i += 6;
							j += 9;
						}
					}
					// Reset so the next page decides again whether its first rows lack links.
					choice = false;
					if (nextCount < 9) {
						break;
					}
				}
			}

			// Fills the fare summary from the rows by exact grade text. A later row of the same
			// grade overwrites an earlier one, so the last match wins. Only the normal grade sets
			// the travel time, and child fare and distance are not set here.
			for (HticketItem e : HticketItems) {
				
				if (e.getGrade().equals("\uace0\uc18d")) {
					itembill.setNormal(e.getMoney());
					itembill.setTime(e.getSpendTime());
				}
				if (e.getGrade().equals("\uc6b0\ub4f1")) {
					itembill.setGood(e.getMoney());
				}
				if (e.getGrade().equals("\uc2ec\uc57c\uc6b0\ub4f1")) {
					itembill.setNight(e.getMoney());
					
				}
			}

		return 0;
	}
}
