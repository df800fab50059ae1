/*
 * Shows a fixed ad image while a daemon BackThread looks up bus bookings for the card number in
 * the launching intent. The lookup uses one of three sites, chosen by the "mode" extra. Kobus and
 * Hticket pages are fetched and parsed with Jsoup; they fill the item or hitem list and produce a
 * status code. That code reaches mHandler on the main thread 3 s later and either opens
 * ExpressBookList or shows the alert dialog. The EasyTicket path posts forms through the
 * HttpClient obtained from GumibusApplication and opens ExpressBookList itself. The lists, alert
 * and myungjul are written on the background thread and read by the handler once the message
 * arrives.
 */
package com.priretec.gumibus.expressbus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BookListAd extends Activity {
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog; it is the only id handled
	 * there.
	 */
	static final int AldertDialog = 0;
	private static final String TAG = "BookListAd";
	/* variables */
	private static final int KOBUS = 0;
	/**
	 * KOBUS, HTICKET and EASYTICKET serve both as values of the "mode" extra and as the
	 * Message.what codes the background thread sends, so each mode's result arrives in its own
	 * handler case.
	 */
	private static final int HTICKET = 1;
	private static final int EASYTICKET = 2;

	/**
	 * Scratch list for the nonblank cell texts of one Kobus table row; it is cleared after each
	 * row so that indices 0, 1, 2 and 5 always refer to the current row.
	 */
	ArrayList<String> arrtd = new ArrayList<String>();
	/**
	 * Nonblank values of every page input except pChk_data, in document order; they are read in
	 * fixed blocks of 28 per row.
	 */
	ArrayList<String> arrinput = new ArrayList<String>();
	/**
	 * Values of pChk_data inputs parsed as int; a non-numeric value makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	ArrayList<Integer> chkdata = new ArrayList<Integer>();

	/**
	 * Filled by HttpKobusBookList and sent as the "item" extra; hitem is filled by
	 * HttpHticketBookList and sent as "hitem".
	 */
	ArrayList<KobusBookItem> item = new ArrayList<KobusBookItem>();
	ArrayList<HticketBookItem> hitem = new ArrayList<HticketBookItem>();

	/**
	 * Card number from the "num" extra, placed in every query URL or form and passed on to
	 * ExpressBookList.
	 */
	String express_card_num = "";
	/**
	 * Dialog text; it stays empty unless a site's page reported an error, so a network failure
	 * shows a dialog with no message.
	 */
	String alert = "";

	int mode = 0;
	/**
	 * Set by HttpKobusMyungjul before HttpKobusBookList runs; selects which Kobus inquiry URL is
	 * queried.
	 */
	boolean myungjul = false;

	/**
	 * Runs on the main thread. A positive arg1 (or what 2) means the lookup failed and alert holds
	 * the message, empty after a network error; zero forwards the parsed bookings to
	 * ExpressBookList and closes this screen.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is the mode that produced the result, and arg1 is the status returned by
			// the matching lookup.
			switch (msg.what) {
			case KOBUS:
				if (msg.arg1 > 0) {
					showDialog(AldertDialog);
				} else {
					Intent intent = new Intent(BookListAd.this,
							ExpressBookList.class);
					intent.putExtra("item", item);
					intent.putExtra("mode", mode);
					intent.putExtra("myungjul", myungjul);
					intent.putExtra("num", express_card_num);
					intent.putExtra("ad", false);
					BookListAd.this.startActivity(intent);
					// Finishing removes the ad screen, so Back from the list does not return to
					// it.
					BookListAd.this.finish();
				}
				break;
			case HTICKET:
				if (msg.arg1 > 0) {
					showDialog(AldertDialog);
				} else {
					Intent intent = new Intent(BookListAd.this,
							ExpressBookList.class);
					intent.putExtra("hitem", hitem);
					intent.putExtra("mode", mode);
					intent.putExtra("num", express_card_num);
					intent.putExtra("ad", false);
					BookListAd.this.startActivity(intent);
					BookListAd.this.finish();
				}
				break;
			case EASYTICKET:
				// Sent only when the EasyTicket requests throw IOException, in which case alert is
				// still empty.
				showDialog(AldertDialog);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_express_searchad);
		// Must run before the thread starts, because BackThread reads mode and express_card_num.
		initIntent();

		ImageView iv = (ImageView) findViewById(R.id.imageView1);
		iv.setImageResource(R.drawable.defaultad);

		BackThread thread = new BackThread();
		thread.setDaemon(true);
		thread.start();
	}

	public void initIntent() {
		// get intent data
		Intent intent = getIntent();
		express_card_num = intent.getStringExtra("num");
		// A missing "mode" extra defaults to KOBUS.
		mode = intent.getIntExtra("mode", KOBUS);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the dialog for AldertDialog only and returns null for any other id. With
		// showDialog the dialog is created on first use, so alert is read at that moment.
		AlertDialog dialog = null;

		switch (id) {
		case AldertDialog:
			dialog = new AlertDialog.Builder(this)
					.setTitle("알립니다.")
					.setMessage(alert)
					.setPositiveButton("확인",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Closing the dialog ends the activity, so a failed lookup
									// returns to the previous screen.
									BookListAd.this.finish();
								}
							}).create();
		}

		return dialog;

	}

	/**
	 * Returns 1 when no page could be fetched or the page says no bookings exist from today
	 * onward. Otherwise it returns 0, including when RowCount is zero and item stays empty. The
	 * URL depends on myungjul, so HttpKobusMyungjul must run first.
	 */
	public int HttpKobusBookList() {
		String baseurlstr = "";
		if (myungjul)
			baseurlstr = String
					.format("https://www.kobus.co.kr/web/11_Myungjul/m_inquiry_1.jsp?pCreditNo=%s",
							express_card_num);
		else
			baseurlstr = String
					.format("https://www.kobus.co.kr/web/04_inquiry/inquiry01_2_.jsp?pCreditNo=%s",
							express_card_num);

		Document doc = null;
		int numcount = 0;
		// a failed request is retried up to 5 times
		while (true) {
			numcount++;
			try {
				doc = Jsoup.connect(baseurlstr).timeout(5000).get();
				if (doc == null && numcount != 5)
					continue;
			} catch (IOException e) {
				e.printStackTrace();
				if (numcount != 5)
					continue;
			}
			break;
		}
		// After five failed attempts alert is left unchanged.
		if (doc == null)
			return 1;

		Element contents = doc.body();
		if (contents.text().contains("현재일 이후")) {
			alert = "현재일 이후 예약/예매, 해당\r\n자료가 존재하지 않습니다.";
			return 1;
		}

		// RowCount must hold a decimal number. Integer.parseInt throws NumberFormatException for
		// anything else, including the empty string Jsoup's attr returns when no such input
		// exists.
		String RowCount = doc.select("input[name=RowCount]").attr("value");
		int numRowCount = Integer.parseInt(RowCount);

		if (numRowCount > 0) {
			int count = 0;
			// Booking rows are recognised by their background color; rows whose text is blank are
			// skipped.
			Elements trs = doc.select("tr[bgcolor=#EFF5F5]");
			for (Element tr : trs) {
				if (!tr.text().equals("")) {
					Elements tds = tr.select("td");
					for (Element td : tds) {
						if (!td.text().equals("")) {
							arrtd.add(td.text());
						}
					}
					// Cell indices count only nonblank cells. A row whose first cell reads 예약
					// (reservation) takes state, booking day and departure day. Any other row also
					// takes the cancel day from the sixth nonblank cell.
					if (arrtd.get(0).equals("예약")) {
						KobusBookItem it = new KobusBookItem();
						it.setState(arrtd.get(0));
						it.setBookday(arrtd.get(1));
						it.setStartday(arrtd.get(2));
						item.add(it);
					} else {
						KobusBookItem it = new KobusBookItem();
						it.setState(arrtd.get(0));
						it.setBookday(arrtd.get(1));
						it.setStartday(arrtd.get(2));
						it.setCancelDay(arrtd.get(5));
						item.add(it);
					}
					arrtd.clear();
					count++;
				}
			}

			// All inputs on the page are scanned, not only those inside booking rows, so
			// arrinput's order follows the whole document.
			Elements input = doc.select("input");
			for (Element field : input) {
				if (!field.attr("value").equals("")) {
					if (field.attr("name").equals("pChk_data"))
						chkdata.add(Integer.parseInt(field.attr("value")));
					else
						arrinput.add(field.attr("value"));
				}
			}

			// each row holds 28 values; i % 27 yields the row index
			for (int i = 0; i < numRowCount * 28; i++) {
				item.get(i % 27).setInSetSta(arrinput.get(i));
				item.get(i % 27).setInTckFee(arrinput.get(i + 1));
				item.get(i % 27).setInResDte(arrinput.get(i + 2));
				item.get(i % 27).setInResTim(arrinput.get(i + 3));
				item.get(i % 27).setInResTimH(arrinput.get(i + 4));
				item.get(i % 27).setInDte(arrinput.get(i + 5));
				item.get(i % 27).setInResSeq(arrinput.get(i + 6));
				item.get(i % 27).setInTerSfr(arrinput.get(i + 7));
				item.get(i % 27).setInTerSto(arrinput.get(i + 8));
				item.get(i % 27).setInTerFrH(arrinput.get(i + 9));
				item.get(i % 27).setInTerToH(arrinput.get(i + 10));
				item.get(i % 27).setInTckCodN(arrinput.get(i + 11));
				item.get(i % 27).setInBusCodH(arrinput.get(i + 12));
				item.get(i % 27).setInCorCodH(arrinput.get(i + 13));
				item.get(i % 27).setInTcsSta(arrinput.get(i + 14));
				item.get(i % 27).setInTcsStaOrg(arrinput.get(i + 15));
				item.get(i % 27).setInAdmAmt(arrinput.get(i + 16));
				item.get(i % 27).setInVilDte(arrinput.get(i + 17));
				item.get(i % 27).setInSecNO(arrinput.get(i + 18));
				item.get(i % 27).setInTimDte(arrinput.get(i + 19));
				item.get(i % 27).setInTimTim(arrinput.get(i + 20));
				item.get(i % 27).setInTerFr(arrinput.get(i + 21));
				item.get(i % 27).setInTerTo(arrinput.get(i + 22));
				item.get(i % 27).setInCorCod(arrinput.get(i + 23));
				item.get(i % 27).setInBusCod(arrinput.get(i + 24));
				item.get(i % 27).setInCnt100(arrinput.get(i + 25));
				item.get(i % 27).setInCnt050(arrinput.get(i + 26));
				item.get(i % 27).setInTckCod(arrinput.get(i + 27));
				i = i + 27;
			}

		} else {
			return 0;
		}

		return 0;
	}

	/**
	 * Returns the redirect target that the page writes as a script location.href assignment, or
	 * null for a non-HTTP connection.
	 */
	private String Re_url(URLConnection c) throws IOException {
		String url = null;
		InputStream in = c.getInputStream();

		if (c instanceof HttpURLConnection) {
			// HTTP일 경우

			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			while (true) {
				String line = br.readLine();
				if (line == null)
					break;
				// When several lines match, the last one wins.
				if (line.contains("location.href"))
					url = line;
			}
			// Takes the text after the first '=' and strips one leading and two trailing
			// characters, then prefixes the host. If no line contained location.href, null is
			// returned.
			if (url == null)
				return null;
			String[] urls = url.split("=");
			// Example: location.href="/abc"; splits into location.href and "/abc"; and dropping
			// the leading quote and the trailing quote and semicolon leaves /abc. Any text after a
			// second '=' is dropped by the split.
			url = urls[1].substring(1, urls[1].length() - 2);
			url = "http://www.kobus.co.kr" + url;
			return url;

		}
		return url;
	}

	/**
	 * Returns 1 if the redirect address or the page behind it could not be loaded, and 0
	 * otherwise. BackThread ignores this result and relies only on myungjul.
	 */
	public int HttpKobusMyungjul() {
		URL mUrl = null;
		try {
			mUrl = new URL("http://www.kobus.co.kr");
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}

		String re_Url = null;
		try {
			re_Url = Re_url(mUrl.openConnection());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Without the redirect address myungjul stays false.
		if (re_Url == null)
			return 1;

		Document mdoc = null;
		int count = 0;
		// Retries up to 5 times with a 30 s timeout. If every try fails, myungjul stays false.
		do {
			count++;
			try {
				mdoc = Jsoup.connect(re_Url).timeout(30000).get();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} while (mdoc == null && count != 5);
		if (mdoc == null)
			return 1;
		// The special-period flag is set when the redirected page's text contains this marker.
		if (mdoc.body().text().contains("특송기간 홈페이지"))
			myungjul = true;
		else
			myungjul = false;

		return 0;
	}

	/**
	 * Returns 1 when no page was fetched or the page shows an error message, which then becomes
	 * the dialog text; otherwise it returns 0.
	 */
	public int HttpHticketBookList() {
		String baseurlstr = String
				.format("https://www.hticket.co.kr/booking/bookingSearchGo.action?CardNbr=%s",
						express_card_num);
		Document doc = null;
		int numcount = 0;
		// a failed request is retried up to 5 times
		while (true) {
			numcount++;
			try {
				doc = Jsoup.connect(baseurlstr).timeout(5000).get();
				if (doc == null && numcount != 5)
					continue;
			} catch (IOException e) {
				e.printStackTrace();
				if (numcount != 5)
					continue;
			}
			break;
		}
		if (doc == null)
			return 1;

		// The whole centered block's text is copied into alert, not just the message itself.
		Elements contents = doc.select("div[align=center]");
		if (contents.text().contains("오류메세지")) {
			alert = contents.text();
			return 1;
		}

		// Nonblank input values in document order: index 0 is the record count, index 1 the card
		// number, then 16 values per booking. inputData.get(0) throws if the page has no nonblank
		// input.
		Elements inputs = doc.select("input");
		ArrayList<String> inputData = new ArrayList<String>();
		for (Element item : inputs) {
			if (!item.attr("value").equals("")) {
				inputData.add(item.attr("value"));
			}
		}

		String RecCntInt = inputData.get(0);
		String cardNbr = inputData.get(1);

		// At i=2 a booking is built from [2..17], i is set to 17, and the increment moves it to 18
		// for the next booking. Values after index 1 must come in whole groups of 16, or get
		// throws IndexOutOfBoundsException. With only two values, no booking is added.
		for (int i = 2; i < inputData.size(); i++) {
			HticketBookItem item = new HticketBookItem(inputData.get(i), inputData.get(i + 1),
					inputData.get(i + 2), inputData.get(i + 3),
					inputData.get(i + 4), inputData.get(i + 5),
					inputData.get(i + 6), inputData.get(i + 7),
					inputData.get(i + 8), inputData.get(i + 9),
					inputData.get(i + 10), inputData.get(i + 11),
					inputData.get(i + 12), inputData.get(i + 13),
					inputData.get(i + 14), inputData.get(i + 15), RecCntInt,
					cardNbr);
			hitem.add(item);
			i = i + 15;
		}

		return 0;
	}

	/**
	 * First of two EasyTicket steps: posts the card number to the card-check page. It then always
	 * calls HttpNextEasyTicketBookList, whether or not a response arrived.
	 */
	private void HttpEasyTicketBookList() {
		GumibusApplication gumibus = (GumibusApplication) getApplication();
		HttpClient client = gumibus.getHttpPostInstance();
		// httpPost 생성
		HttpPost httpPost = new HttpPost(
				"https://www.easyticket.co.kr/BusRsvQry/BusRsvQryCardCheck.asp");
		UrlEncodedFormEntity reqEntity = null;
		HttpResponse response = null;

		// parameter 전송
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("CardNbr", express_card_num));

		try {
			// If EUC-KR were unsupported, reqEntity would stay null and the post would be sent
			// without a form body.
			reqEntity = new UrlEncodedFormEntity(params, "EUC-KR");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		httpPost.setHeader("User-Agent", "Mozilla/4.0 (compatible;MSIE 8.0)");
		httpPost.setEntity(reqEntity);

		// Reponse message...
		int count = 0;
		// Makes up to five attempts; an IOException leaves response null and triggers the next
		// one. The response body is never read.
		do {
			count++;
			try {
				response = client.execute(httpPost);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} while (response == null && count != 5);

		HttpNextEasyTicketBookList();
	}

	/**
	 * Posts to the result page, follows the address in the first iframe's src, and parses the
	 * framed page into booking summaries and detail records. It hands these to ExpressBookList and
	 * then finishes. An IOException from any step posts EASYTICKET instead; other exceptions are
	 * not caught here.
	 */
	private void HttpNextEasyTicketBookList() {

		try {
			GumibusApplication gumibus = (GumibusApplication) getApplication();
			HttpClient client = gumibus.getHttpPostInstance();
			// httpPost 생성
			HttpPost httpPost = new HttpPost(
					"https://www.easyticket.co.kr/BusRsvQry/BusRsvQryResult.asp");

			httpPost.setHeader("User-Agent", "Mozilla/4.0 (compatible;MSIE 8.0)");
			HttpResponse response = client.execute(httpPost);
			StringBuilder builder = new StringBuilder();
			// Both pages are decoded as EUC-KR, and lines are rejoined with '\n' before Jsoup
			// parses them.
			BufferedReader br = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "euc-kr"));
			while (true) {
				String line = br.readLine();
				if (line == null)
					break;
				builder.append(line + '\n');
			}
			br.close();
			Document doc = Jsoup.parse(builder.toString());
			Elements iframe = doc.select("iframe[src]");

			// attr gives the src of the first matched iframe, or "" when there is none; in that
			// case the BusRsvQry folder address itself is posted to.
			String src = iframe.attr("src");
			String url = String.format(
					"https://www.easyticket.co.kr/BusRsvQry/%s", src);

			HttpPost httpPost2 = new HttpPost(url);

			httpPost2.setHeader("User-Agent",
					"Mozilla/4.0 (compatible;MSIE 8.0)");
			response = client.execute(httpPost2);
			builder = new StringBuilder();
			br = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent(), "euc-kr"));
			while (true) {
				String line = br.readLine();
				if (line == null)
					break;
				builder.append(line + '\n');
			}

			br.close();

			ArrayList<String> temp = new ArrayList<String>();
			ArrayList<EasyTicketBookItem> bookitemArray = new ArrayList<EasyTicketBookItem>();

			doc = Jsoup.parse(builder.toString());
			// Collects every nonblank cell of every row in named forms that contain rows, in
			// document order; each booking has 9 cells.
			Elements form = doc.select("form[name]:has(tr)");
			Elements br12 = form.select("tr");
			for (Element t : br12.select("td")) {
				if (t != null && !t.text().equals("")) {
					temp.add(t.text());
				}
			}
			// Summaries are built only when the count is a multiple of 9; otherwise the list stays
			// empty. For 18 cells, i=0 builds one from [0..8], i becomes 8, and the increment
			// brings it to 9 to build the second from [9..17].
			if (temp.size() % 9 == 0) {
				for (int i = 0; i < temp.size(); i++) {
					EasyTicketBookItem bookItem = new EasyTicketBookItem();
					bookItem.revDate = temp.get(i);
					bookItem.stDate = temp.get(i + 1);
					bookItem.stTime = temp.get(i + 2);
					bookItem.startName = temp.get(i + 3);
					bookItem.ArriveName = temp.get(i + 4);
					bookItem.GradeName = temp.get(i + 5);
					bookItem.CoName = temp.get(i + 6);
					bookItem.AdultCount = temp.get(i + 7);
					bookItem.ChildCount = temp.get(i + 8);
					bookitemArray.add(bookItem);
					i = i + 8;
				}
			}

			ArrayList<String> detailtemp = new ArrayList<String>();
			ArrayList<EasyTicketBookDetailitem> detailArray = new ArrayList<EasyTicketBookDetailitem>();
			// Detail records come from the nonblank values of typed inputs in forms with a method
			// attribute, 11 per booking, again only when the count divides evenly.
			Elements postform = doc.select("form[method]");
			Elements inputs = postform.select("input[type]");

			for (Element input : inputs) {
				String t = input.attr("value");
				if (t != null && !t.equals("")) {
					detailtemp.add(t);
				}
			}
			if (detailtemp.size() % 11 == 0) {
				for (int i = 0; i < detailtemp.size(); i++) {
					EasyTicketBookDetailitem bookItem = new EasyTicketBookDetailitem();

					bookItem.StartNum = detailtemp.get(i);
					bookItem.ArriveNum = detailtemp.get(i + 1);
					bookItem.StartName = detailtemp.get(i + 2);
					bookItem.ArriveName = detailtemp.get(i + 3);
					bookItem.sRsvDate = detailtemp.get(i + 4);
					bookItem.sRsvTime = detailtemp.get(i + 5);
					bookItem.sDate = detailtemp.get(i + 6);
					bookItem.sTime = detailtemp.get(i + 7);
					bookItem.sGrade = detailtemp.get(i + 8);
					bookItem.sTicketA = detailtemp.get(i + 9);
					bookItem.sTicketB = detailtemp.get(i + 10);

					detailArray.add(bookItem);
					i = i + 10;
				}
			}

			Intent intent = new Intent(this, ExpressBookList.class);
			// The card number is passed on as well.
			intent.putExtra("mode", EASYTICKET);
			intent.putExtra("bookitemArray", bookitemArray);
			intent.putExtra("detailArray", detailArray);
			intent.putExtra("num", express_card_num);

			startActivity(intent);
			finish();
		} catch (IOException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(EASYTICKET);
		}

	}

	/** reservated information back-end. */
	class BackThread extends Thread {
		@Override
		public void run() {
			// The special-period check runs first because it sets myungjul, which chooses the URL
			// that HttpKobusBookList queries. If the check fails, the bookings lookup still runs
			// on the ordinary URL.
			if (mode == KOBUS) {
				HttpKobusMyungjul();
				int result = HttpKobusBookList();

				Message msg = Message.obtain();
				msg.what = KOBUS;
				msg.arg1 = result;
				// The result is delivered 3 s after the lookup finishes, which keeps the ad on
				// screen at least that long.
				mHandler.sendMessageDelayed(msg, 3000);

			} else if (mode == HTICKET) {
				int i = HttpHticketBookList();

				Message msg = Message.obtain();
				msg.what = HTICKET;
				msg.arg1 = i;
				mHandler.sendMessageDelayed(msg, 3000);

			} else if (mode == EASYTICKET) {
				// The EasyTicket path starts ExpressBookList and finishes this activity itself; only
				// a network error posts a message, which shows the dialog.
				HttpEasyTicketBookList();
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
