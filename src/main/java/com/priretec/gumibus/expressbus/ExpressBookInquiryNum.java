/*
 * Takes a bus card number typed across four fields, checks that it is 13 to 16 characters long,
 * and opens ExpressWebViewBook with the number and mode. The rest of the class looks up bookings
 * for that card on one of three sites, chosen by mode, on a background BackThread. Kobus and
 * Hticket pages are scraped with Jsoup into item or hitem, and EasyTicket is queried with two
 * posts and an iframe fetch. Results go to mHandler, which opens a list or web view screen on
 * success or shows the alert dialog on failure. The background methods and the handler share
 * express_card_num, alert, myungjul and the item lists.
 */
package com.priretec.gumibus.expressbus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class ExpressBookInquiryNum extends Activity {
	/**
	 * Holds the non-empty cell texts of one Kobus row and is cleared after each row.
	 */
	ArrayList<String> arrtd = new ArrayList<String>();
	/**
	 * Holds every non-empty Kobus input value except pChk_data, in page order, and is read in
	 * blocks of 28.
	 */
	ArrayList<String> arrinput = new ArrayList<String>();
	/**
	 * Holds the pChk_data values parsed as integers.
	 */
	ArrayList<Integer> chkdata = new ArrayList<Integer>();
	/**
	 * Holds the Kobus bookings built by req_KobusParse and sent to ExpressBookList.
	 */
	ArrayList<KobusBookItem> item = new ArrayList<KobusBookItem>();
	/**
	 * Holds the Hticket bookings built by HttpHticketBookList and sent to ExpressWebViewBook.
	 */
	ArrayList<HticketBookItem> hitem = new ArrayList<HticketBookItem>();
	
	ProgressDialog mProgress;
	EditText express_book_card_num_input_one;
	EditText express_book_card_num_input_two;
	EditText express_book_card_num_input_three;
	EditText express_book_card_num_input_four;
	
	/**
	 * Each site's query reads the card number from here. alert holds the text shown by the notice
	 * dialog.
	 */
	String express_card_num = "";
	String alert = "";
	
	int mode = 0;
	/**
	 * Set by HttpKobusMyungjul. It picks which Kobus inquiry page is fetched and is forwarded to
	 * the list screen.
	 */
	boolean myungjul = false;
	
	
	/**
	 * These constants serve both as mode values and as the message what codes sent to mHandler.
	 */
	private static final int KOBUS = 0;
	private static final int HTICKET = 1;
	private static final int EASYTICKET = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_express_book_inquiry_num);
		mProgress = new ProgressDialog(this);
		mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgress.setTitle("예약 조회 중 입니다.");
		mProgress.setMessage("Wait...");
		
		// Without the extra, mode defaults to KOBUS.
		mode = getIntent().getIntExtra("mode", KOBUS);
		
		express_book_card_num_input_one = (EditText) findViewById(R.id.express_book_card_num_input_one);
		express_book_card_num_input_two = (EditText) findViewById(R.id.express_book_card_num_input_two);
		express_book_card_num_input_three = (EditText) findViewById(R.id.express_book_card_num_input_three);
		express_book_card_num_input_four = (EditText) findViewById(R.id.express_book_card_num_input_four);
		
		express_book_card_num_input_one.addTextChangedListener(et_one);
		express_book_card_num_input_two.addTextChangedListener(et_two);
		express_book_card_num_input_three.addTextChangedListener(et_three);
		
		Button top_book_inquiry_num_back = (Button) findViewById(R.id.top_book_inquiry_num_back);
		top_book_inquiry_num_back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
				
		Button express_book_finish = (Button) findViewById(R.id.express_book_finish);
		express_book_finish.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				String num_one = express_book_card_num_input_one.getText().toString();
				String num_two = express_book_card_num_input_two.getText().toString();
				String num_three = express_book_card_num_input_three.getText().toString();
				String num_four = express_book_card_num_input_four.getText().toString();
				
				// Joins the four parts in order, for example "1234"+"5678"+"9012"+"345" gives 15
				// characters. Only this combined length is checked here.
				String num = num_one + num_two + num_three + num_four;
				
				// Accepts lengths from 13 to 16. Three full fields and an empty fourth give 12,
				// which is rejected with the toast.
				if(num.length() > 16 || num.length() < 13) {
					Toast.makeText(ExpressBookInquiryNum.this, "13~16자리의 수를 입력 해주세요", Toast.LENGTH_SHORT).show();
				}
				else {
					// No lookup happens on this path. The web view screen receives the raw number
					// and mode.
					Intent intent = new Intent(ExpressBookInquiryNum.this, ExpressWebViewBook.class);
					intent.putExtra("mode", mode);
					intent.putExtra("num", num);
					startActivity(intent);
				}
			}
		});
		
		
	}
	
	//EditText를 체크하여 글자수가 4자리가 되면 다음 EditText로 넘어간다.
	private TextWatcher et_one = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		// Focus moves only when the length is exactly 4. The fourth field has no watcher, so its
		// length is limited only by the check on submit.
		public void afterTextChanged(Editable s) {
			String inputText = express_book_card_num_input_one.getText().toString();
			if(inputText.length() == 4) {
				express_book_card_num_input_two.requestFocus();
			}
		}
	};
	
	/**
	 * Same rule as et_one, moving from the second field to the third.
	 */
	private TextWatcher et_two = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		public void afterTextChanged(Editable s) {
			String inputText = express_book_card_num_input_two.getText().toString();
			if(inputText.length() == 4) {
				express_book_card_num_input_three.requestFocus();
			}
		}
	};
	
	/**
	 * Same rule, moving from the third field to the fourth.
	 */
	private TextWatcher et_three = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		public void afterTextChanged(Editable s) {
			String inputText = express_book_card_num_input_three.getText().toString();
			if(inputText.length() == 4) {
				express_book_card_num_input_four.requestFocus();
			}
		}
	};
	
	/**
	 * mProgress is dismissed first for every message. arg1 > 0 (or EASYTICKET) means the lookup
	 * failed and the dialog with alert (empty after a network error) is shown instead of results.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mProgress.dismiss();
			
			switch(msg.what) {
				// On success the whole item list goes in as a Serializable extra, so KobusBookItem
				// must be serializable for the intent to be delivered.
				case KOBUS: {
					if(msg.arg1 > 0) {
						showDialog(AldertDialog);
					}
					else {
						Intent intent = new Intent(ExpressBookInquiryNum.this, ExpressBookList.class);
						intent.putExtra("item", item);
						intent.putExtra("mode", mode);
						intent.putExtra("myungjul", myungjul);
						intent.putExtra("num", express_card_num);
						intent.putExtra("ad", false);
						startActivity(intent);
						// Finishing here keeps Back on the list screen from returning to this
						// form.
						finish();
					}
					break;
				}
				case HTICKET: {
					if(msg.arg1 > 0) {
						showDialog(AldertDialog);
					}
					else {
						// An Hticket success opens the web view rather than the list screen,
						// carrying hitem.
						Intent intent = new Intent(ExpressBookInquiryNum.this, ExpressWebViewBook.class);
						intent.putExtra("hitem", hitem);
						intent.putExtra("mode", mode);
						intent.putExtra("num", express_card_num);
						intent.putExtra("ad", false);
						startActivity(intent);
						finish();
					}
					break;
				}
				// An EASYTICKET message is sent only from the IOException path, so it always shows
				// the dialog.
				case EASYTICKET: {
					showDialog(AldertDialog);
					break;
				}
				
			}
			
		}
	};
	
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	static final int AldertDialog = 0;
		
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		// Activity caches managed dialogs by id after the first creation, so the message reflects
		// alert as it stood when the dialog was first shown.
		switch (id) {
		case AldertDialog:
			dialog = new AlertDialog.Builder(ExpressBookInquiryNum.this)
			.setTitle("알립니다.")
			.setMessage(alert)
			.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming closes this screen, which returns the user to the previous one
					// after a failed lookup.
					finish();
				}
			}).create();
		}
		
		// Any id other than AldertDialog yields null.
		return dialog;
	}
	
	/**
	 * Runs the network lookups off the UI thread and reports to mHandler by message, so the UI
	 * updates happen on the thread that owns mHandler.
	 */
	class BackThread extends Thread {
		
		@Override
		public void run() {
			// HttpKobusMyungjul must run first because HttpKobusBookList reads the myungjul flag
			// it sets to choose the URL.
			if(mode == KOBUS) {
				HttpKobusMyungjul();
				int i = HttpKobusBookList();
				
				Message msg = Message.obtain();
				msg.what = KOBUS;
				msg.arg1 = i;
				// The result reaches the UI thread 3 seconds later. arg1 is 1 when the lookup failed
				// (alert holds the site's message, if any) and 0 when item is filled.
				mHandler.sendMessageDelayed(msg, 3000);
			}
			else if(mode == HTICKET) {
				int i = HttpHticketBookList();
				
				Message msg = Message.obtain();
				msg.what = HTICKET;
				msg.arg1 = i;
				// Same delay and arg1 meaning as the Kobus branch. Here 1 means an error page or
				// five failed connections.
				mHandler.sendMessageDelayed(msg, 3000);
			}
			else if(mode == EASYTICKET) {
				// The EasyTicket path sends a message only on a network error. HttpNextEasyTicketBookList
				// dismisses the progress dialog and starts the next screen itself.
				HttpEasyTicketBookList();
			}
			
			
			// The one-second sleep comes after the result is posted, so it only delays the end of
			// the thread.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public int HttpKobusBookList() {
		String baseurlstr = null;
		// True selects the holiday-period inquiry page and false the regular one. Both take the
		// card number as pCreditNo.
		if(myungjul) {
			baseurlstr = String.format("https://www.kobus.co.kr/web/11_Myungjul/m_inquiry_1.jsp?pCreditNo=%s", express_card_num);
		}
		else {
			baseurlstr = String.format("https://www.kobus.co.kr/web/04_inquiry/inquiry01.jsp?pCreditNo=%s", express_card_num);
		}

		
		int i = 0;
		Document doc;
		// Each IOException repeats the request up to 5 times; after the fifth, 1 is returned.
		do {
			i++;
			try {
				doc = Jsoup.connect(baseurlstr).timeout(5000).get();
				// A null document triggers another request while fewer than five attempts have
				// been made. The do-while condition is always true, so continue restarts the loop.
				if(doc == null && i != 5) {
					continue;
				}
				
				Element body = doc.body();
				// Page text containing this phrase marks that no bookings exist. alert is set and
				// 1 is returned so the handler shows the dialog.
				if(body.text().contains("현재일 이후")) {
					alert = "현재일 이후 예약/예매, 해당\r\n자료가 존재하지 않습니다.";
					return 1;
				}
				else {
					// Otherwise the result of req_KobusParse is returned, which is 0.
					return req_KobusParse(doc);
				}
			} catch (IOException e) {
				e.printStackTrace();
				if(i >= 5) {
					return 1;
				}
			}
		} while(true);
	}
	/**
	 * RowCount comes from a hidden input. Jsoup returns an empty string when the input is absent,
	 * and parseInt then throws NumberFormatException, which nothing here catches.
	 */
	private int req_KobusParse(Document doc) {
		String RowCount = doc.select("input[name=RowCount]").attr("value");
		int numRowCount = Integer.parseInt(RowCount);
		
		// With zero rows, item stays empty and 0 is still returned, so the list screen opens with
		// no entries.
		if(numRowCount > 0) {
			int count = 0;
			// Booking rows are found by their background colour. Rows with no text are skipped.
			Elements trs = doc.select("tr[bgcolor=#EFF5F5]");
			for(Element tr : trs) {
				if(tr.text().equals("")) continue;
				Elements tds = tr.select("td");
				for(Element td : tds) {
					if(td.text().equals("")) continue;
					// Only non-empty cells are kept, so the indices below count non-empty cells,
					// not table columns.
					arrtd.add(td.text());
				}
				
				// Rows whose first cell is the reserved state take three fields. Any other state
				// also takes the cancel day from the sixth non-empty cell.
				if(arrtd.get(0).equals("예약")) {
					KobusBookItem it = new KobusBookItem();
					it.setState(arrtd.get(0));
					it.setBookday(arrtd.get(1));
					it.setStartday(arrtd.get(2));
					item.add(it);
				}
				else {
					KobusBookItem it = new KobusBookItem();
					it.setState(arrtd.get(0));
					it.setBookday(arrtd.get(1));
					it.setStartday(arrtd.get(2));
					it.setCancelDay(arrtd.get(5));
					item.add(it);
				}
				
				// Clearing keeps the next row's cells starting at index 0.
				arrtd.clear();
				count++;
			}
			
			
			// Walks all inputs in document order and skips empty values. pChk_data values go to
			// chkdata and all others to arrinput, so arrinput order follows the page.
			Elements input = doc.select("input");
			for(Element field : input) {
				if(field.attr("value").equals("")) continue;
				if(field.attr("name").equals("pChk_data")) {
					chkdata.add(Integer.parseInt(field.attr("value")));
				}
				else {
					arrinput.add(field.attr("value"));
				}
			}
			
			// 28 hidden input values per booking row
			for(int i =0, j = 0;i < numRowCount * 28;i += 28, j++) {
	            item.get(j % 27).setInSetSta(arrinput.get(i));
	            item.get(j % 27).setInTckFee(arrinput.get(i+1));
	            item.get(j % 27).setInResDte(arrinput.get(i+2));
	            item.get(j % 27).setInResTim(arrinput.get(i+3));
	            item.get(j % 27).setInResTimH(arrinput.get(i+4));
	            item.get(j % 27).setInDte(arrinput.get(i+5));
	            item.get(j % 27).setInResSeq(arrinput.get(i+6));
	            item.get(j % 27).setInTerSfr(arrinput.get(i+7));
	            item.get(j % 27).setInTerSto(arrinput.get(i+8));
	            item.get(j % 27).setInTerFrH(arrinput.get(i+9));
	            item.get(j % 27).setInTerToH(arrinput.get(i+10));
	            item.get(j % 27).setInTckCodN(arrinput.get(i+11));
	            item.get(j % 27).setInBusCodH(arrinput.get(i+12));
	            item.get(j % 27).setInCorCodH(arrinput.get(i+13));
	            item.get(j % 27).setInTcsSta(arrinput.get(i+14));
	            item.get(j % 27).setInTcsStaOrg(arrinput.get(i+15));
	            item.get(j % 27).setInAdmAmt(arrinput.get(i+16));
	            item.get(j % 27).setInVilDte(arrinput.get(i+17));
	            item.get(j % 27).setInSecNO(arrinput.get(i+18));
	            item.get(j % 27).setInTimDte(arrinput.get(i+19));
	            item.get(j % 27).setInTimTim(arrinput.get(i+20));
	            item.get(j % 27).setInTerFr(arrinput.get(i+21));
	            item.get(j % 27).setInTerTo(arrinput.get(i+22));
	            item.get(j % 27).setInCorCod(arrinput.get(i+23));
	            item.get(j % 27).setInBusCod(arrinput.get(i+24));
	            item.get(j % 27).setInCnt100(arrinput.get(i+25));
	            item.get(j % 27).setInCnt050(arrinput.get(i+26));
	            item.get(j % 27).setInTckCod(arrinput.get(i+27));
	        }
		}
		return 0;
	}

	// Reads the page and builds the redirect target from its location.href line
	private String Re_url(URLConnection c) throws IOException {

		// Only an HttpURLConnection is read. Any other connection type returns null.
		String url = null;
		String lourl = null;
		InputStream in = c.getInputStream();

		if (c instanceof HttpURLConnection) {
	
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = br.readLine()) != null) {
				if (line.contains("location.href")) {
					// The loop keeps overwriting url, so the last line containing location.href
					// wins.
					url = line;
				}
			}
				// For a line like location.href="/web/main.jsp"; the split gives "/web/main.jsp";
				// as the second part. substring(1, len-2) drops the opening quote and the closing
				// quote with its semicolon, leaving /web/main.jsp. Only the text between the first
				// and second '=' is used, so a target containing '=' is cut there.
				String[] urls = url.split("=");
				String strUrl = urls[1].substring(1, urls[1].length() - 2);
				
				lourl = "http://www.kobus.co.kr" + strUrl;	
		}
		
		return lourl;		
	}

	public int HttpKobusMyungjul() {
		URL url = null;
		boolean m_bErr = false;
		
		try {
			url = new URL("http://www.kobus.co.kr");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		String re_Url = null;
		try {
			// A failure leaves re_Url null. String.valueOf then logs it as "null".
			re_Url = Re_url(url.openConnection());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.i("re_Url", String.valueOf(re_Url));
		Document mdoc = null;
		int count = 0;
		
		// Makes up to five attempts with a 30-second timeout each and stops at the first document
		// returned.
		do {
			count++;
			try {
				mdoc = Jsoup.connect(re_Url).timeout(30000).get();
			} catch (Exception e) {
				e.printStackTrace();
				m_bErr = true;
			}
		}while(mdoc == null && count != 5);
		
		// m_bErr stays true once any attempt has thrown, so myungjul is false whenever an attempt
		// failed, even if a later one returned a page.
		if(m_bErr) {
			myungjul = false;
		}
		else {
			Element body = mdoc.body();
			// This marker text in the page switches to the holiday-period inquiry page.
			if(body.text().contains("특송기간 홈페이지")) {
				myungjul = true;
			}
			else {
				myungjul = false;
			}
		}
		
		// Always returns 0. The result is carried in myungjul, and BackThread ignores the return
		// value.
		return 0;
	}

	public int HttpHticketBookList() {
		String baseurlstr = String.format("https://www.hticket.co.kr/booking/bookingSearchGo.action?CardNbr=%s", express_card_num);

		Document doc;
		int count = 0;
		do {
			count++;
			try {
				doc = Jsoup.connect(baseurlstr).timeout(5000).get();
				if(doc == null && count != 5) {
					continue;
				}
				
				Elements contents = doc.select("div[align=center]");
				// An error marker inside the centred div makes the whole div text the alert
				// message.
				if(contents.text().contains("오류메세지")) {
					alert = contents.text();
					return 1;
				}
				else {
					Elements inputs = doc.select("input");
					ArrayList<String> inputData = new ArrayList<String>();
					
					// The loop variables named item shadow the field item, which this method does
					// not touch.
					for(Element item : inputs) {
						if(item.attr("value").equals("")) continue;
						inputData.add(item.attr("value"));
					}
					
					// The first two non-empty inputs are the record count and the card number.
					// Both are copied into every booking.
					String RecCntInt = inputData.get(0);
					String cardNbr = inputData.get(1);
					
					// 16 input values per booking
					for(int i = 2;i < inputData.size(); i+=16) {
						HticketBookItem item = new HticketBookItem(
						inputData.get(i),
						inputData.get(i+1),
						inputData.get(i+2),
						inputData.get(i+3),
						inputData.get(i+4),
						inputData.get(i+5),
						inputData.get(i+6),
						inputData.get(i+7),
						inputData.get(i+8),
						inputData.get(i+9),
						inputData.get(i+10),
						inputData.get(i+11),
						inputData.get(i+12),
						inputData.get(i+13),
						inputData.get(i+14),
						inputData.get(i+15),
						RecCntInt,
						cardNbr
						);
						
						hitem.add(item);
					}
					return 0;
				}
				
			} catch (IOException e) {
				e.printStackTrace();
				if(count >= 5) {
					return 1;
				}
			}
		} while(true);
	}
	
	private void HttpEasyTicketBookList() {
		GumibusApplication gumibus = (GumibusApplication) getApplication();
		// The client comes from the application object. The result request sent next carries no
		// card number of its own.
		HttpClient client = gumibus.getHttpPostInstance();
		HttpPost httpPost = new HttpPost("https://www.easyticket.co.kr/BusRsvQry/BusRsvQryCardCheck.asp");
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("CardNbr", express_card_num));
		
		UrlEncodedFormEntity reqEntity = null;
		try {
			// The form is encoded as EUC-KR. An UnsupportedEncodingException leaves reqEntity
			// null.
			reqEntity = new UrlEncodedFormEntity(params, "EUC-KR");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		HttpResponse response = null;
		
		//헤더 부분 셋팅.
		httpPost.setHeader("User-Agent", "Mozilla/4.0 (compatible;MSIE 8.0)");
		httpPost.setEntity(reqEntity);
		
		int count = 0;
		// Retries up to five times until a response arrives. The response is never read, and the
		// result request follows even after five failures.
		do {
			count++;
			try {
				response = client.execute(httpPost);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} while(response == null && count != 5);

		HttpNextEasyTicketBookList();
	}
	
	private void HttpNextEasyTicketBookList() {
		try {
			GumibusApplication gumibus = (GumibusApplication) getApplication();
			HttpClient client = gumibus.getHttpPostInstance();
			
			HttpPost httpPost = new HttpPost("https://www.easyticket.co.kr/BusRsvQry/BusRsvQryResult.asp");
			httpPost.setHeader("User-Agent", "Mozilla/4.0 (compatible;MSIE 8.0)");			
			
			HttpResponse response = client.execute(httpPost);
			StringBuilder builder = new StringBuilder();

			// Decodes the response as EUC-KR.
			BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "euc-kr"));
			String line;
			while((line = br.readLine()) != null) {
				builder.append(line + '\n');
			}
			
			br.close();
			
			Document doc = Jsoup.parse(builder.toString());
			
			Elements iframe = doc.select("iframe[src]");
			String src = iframe.attr("src");
			
			// The iframe src is relative and is resolved under the BusRsvQry folder.
			String url = String.format("https://www.easyticket.co.kr/BusRsvQry/%s", src );

			
			
			HttpPost httpPost2 = new HttpPost(url);
			httpPost2.setHeader("User-Agent", "Mozilla/4.0 (compatible;MSIE 8.0)");			
			
			response = client.execute(httpPost2);
			
			builder = new StringBuilder();

			br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "euc-kr"));
			while((line = br.readLine()) != null) {
				builder.append(line + '\n');
			}
			
			br.close();
			
			//다음 페이지 인디케이션 파싱
			ArrayList<String> temp = new ArrayList<String>();
			ArrayList<EasyTicketBookItem> bookitemArray = new ArrayList<EasyTicketBookItem>();
			
			Document document = Jsoup.parse(builder.toString());
			// Takes cell texts from named forms that contain table rows, flattened in document
			// order, with empty cells dropped.
			Elements form = document.select("form[name]:has(tr)");
			
			Elements	trs = form.select("tr");
			for(Element td : trs.select("td")) {
				if(td == null || td.text().equals("")) continue;
				temp.add(td.text());
			}

			// Nine cells make one booking, so 18 cells give two. Any count that is not a multiple
			// of 9 leaves bookitemArray empty.
			if(temp.size() % 9 == 0) {
				for(int i = 0; i < temp.size(); i += 9) {
					EasyTicketBookItem bookItem = new EasyTicketBookItem();
					
					bookItem.revDate	=	 temp.get(i); 	   //예매일자
					bookItem.stDate		=    temp.get(i+1); 	   //출발일자
					bookItem.stTime		=    temp.get(i+2); 	   //출발시간
					bookItem.startName	=    temp.get(i+3); 	   //출발터미널
					bookItem.ArriveName	=    temp.get(i+4); 	   //도착터미널
					bookItem.GradeName	=    temp.get(i+5); 	   //등급
					bookItem.CoName		=    temp.get(i+6); 	   //운수사
					bookItem.AdultCount	=    temp.get(i+7); 	   //성인매수
					bookItem.ChildCount	=    temp.get(i+8); 	   //청소년매수
					bookitemArray.add(bookItem);
				}
			}
			
			//다음 페이지 디테일 파싱
			ArrayList<String> detailtemp = new ArrayList<String>();
			ArrayList<EasyTicketBookDetailitem> detailArray = new ArrayList<EasyTicketBookDetailitem>();
			// Takes non-empty values of typed inputs in forms with a method attribute. Eleven
			// values make one detail record, so 22 give two, and any other count leaves
			// detailArray empty.
			Elements postform = document.select("form[method]");
			for(Element input : postform.select("input[type]")) {
				String value = input.attr("value");
				if(value == null || value.equals("")) continue;
				detailtemp.add(value);
			}
			
			if(detailtemp.size() % 11 == 0) {
				for(int i = 0; i < detailtemp.size(); i += 11) {
					EasyTicketBookDetailitem bookItem = new EasyTicketBookDetailitem();
					bookItem.StartNum			= detailtemp.get(i);	//출발터미널 번호	
					bookItem.ArriveNum			= detailtemp.get(i+1);	//도착터미널 번호
					bookItem.StartName			= detailtemp.get(i+2);	//출발터미널 이름
					bookItem.ArriveName			= detailtemp.get(i+3);	//도착터미널 이름
					bookItem.sRsvDate			= detailtemp.get(i+4);	//예매일자
					bookItem.sRsvTime			= detailtemp.get(i+5);	//예매시간
					bookItem.sDate				= detailtemp.get(i+6);	//출발일자
					bookItem.sTime				= detailtemp.get(i+7);	//출발시간
					bookItem.sGrade				= detailtemp.get(i+8);	//등급	
					bookItem.sTicketA			= detailtemp.get(i+9);	//성인매수	
					bookItem.sTicketB			= detailtemp.get(i+10);//청소년매수
					detailArray.add(bookItem);
				}
				
			}			
			
			mProgress.dismiss();
			Intent intent = new Intent(this, ExpressBookList.class);
			// The mode is always EASYTICKET here, whatever the field holds.
			intent.putExtra("mode", EASYTICKET);
			intent.putExtra("bookitemArray", bookitemArray);
			intent.putExtra("detailArray", detailArray);
			intent.putExtra("num", express_card_num);
			
			startActivity(intent);
			finish();
		} catch (IOException e) {
			e.printStackTrace();
			// An IOException in either request or in reading sends EASYTICKET. The handler then
			// shows the dialog with alert as it already stands.
			mHandler.sendEmptyMessage(EASYTICKET);
		}
		
	}	
	
}
