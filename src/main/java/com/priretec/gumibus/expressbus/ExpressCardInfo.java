/*
 * Collects payment card details for a bus reservation or a cancellation: four card-number parts,
 * expiry year and month, the express_jumin_input field and a personal/corporate toggle. onCreate
 * binds the card fields before initIntent, because in cancel mode initIntent writes into them.
 * When finish is pressed, bookcancel mode posts a cancellation through sendCardCancel. Otherwise
 * KOBUS and HTICKET confirm in a dialog and open BookResultAd, while EASYTICKET posts two form
 * requests and opens Express_book_chair. Results under request code 1 are repacked into a summary
 * Intent for the caller, and mHandler rotates a banner every five seconds while activityState is
 * true.
 */
package com.priretec.gumibus.expressbus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.Main;
import com.priretec.gumibus.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ExpressCardInfo extends Activity {
	private static final String TAG = "ExpressCardInfo";

	/**
	 * Site codes compared with the "site" Intent extra, forwarded to child screens and matched
	 * again against the "site" those screens return.
	 */
	private static final int KOBUS = 0;
	private static final int HTICKET = 1;
	private static final int EASYTICKET = 2;
	
	/**
	 * For KOBUS exactly one of item and item2 is filled, chosen by myungjul, although both are
	 * read from the same "kobusItem2" extra.
	 */
	KobusItem2 item;
	KobusMyungjuItem2 item2;
	
	HticketItem2 hitem;
	
	ExpressResultItem easyticketItem;
	
	/**
	 * Seat list from the "chair" extra, filled only on the KOBUS path and read again in
	 * onActivityResult to build the "chairs" result.
	 */
	ArrayList<String> chairnum;
	String startTime;
	
	int startTerminal, arriveTerminal; //출발터미널, 도착터미널
	int remainSeat = 0; // 남은좌석
	String startTerminalName, endTerminalName; //출발지, 도착지
	
	KobusBookItem detailItem;
	/**
	 * Seats joined with no separator, so ["05","06"] becomes "0506".
	 */
	String pSeat_no = "";
	
	int man = 0; 
	int kid = 0;
	
	int site = 0;
	
	boolean cardKind = true; //true:개인카드  false:법인카드
	boolean myungjul = false;
	
	EditText express_book_card_num_input_one;
	EditText express_book_card_num_input_two;
	EditText express_book_card_num_input_three;
	EditText express_book_card_num_input_four;
	String express_card_num = "";
	String express_jumin_num = "";
	String express_card_express_year = "";
	String express_card_express_month = "";
	
	/**
	 * Card number handed in for cancel mode; sendCardCancel sends it as pCAD_NO instead of
	 * rereading the four fields.
	 */
	String num = "";
	
	/**
	 * One-based banner index that wraps back to 1 once it passes Main.adcount.
	 */
	int banner_i = 1;
	/**
	 * Cleared in onPause so the next banner message does not reschedule itself; set again by a
	 * RESULT_OK under request code 0.
	 */
	boolean activityState = true;
	
	ImageView iv_banner;
	
	/**
	 * When true, no site or passenger extras are read, and the finish button sends a cancellation
	 * instead of a booking.
	 */
	boolean bookcancel = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_express_card_info);
		
		// Must run before initIntent, which in cancel mode sets text on the card fields this call
		// looks up.
		initTextView();
		initIntent();
		initButton();
		initBanner();
	}
	
	public void initIntent()
	{
		Intent intent = getIntent();
		detailItem = intent.getParcelableExtra("detailItem");
		bookcancel = intent.getBooleanExtra("bookcancel", false);
		myungjul = intent.getBooleanExtra("myungjul", false);
		if(bookcancel)
		{
			num = intent.getStringExtra("num");
			// Only a 16-character number is split into the four fields, e.g. "1234567812345678"
			// gives "1234", "5678", "1234", "5678". Any other length leaves the fields empty, but
			// num is still sent on cancel.
			if(num.length() == 16)
			{
				String one = num.substring(0,4);
				String two = num.substring(4,8);
				String three = num.substring(8,12);
				String four = num.substring(12,16);
				
				express_book_card_num_input_one.setText(one);
				express_book_card_num_input_two.setText(two);
				express_book_card_num_input_three.setText(three);
				express_book_card_num_input_four.setText(four);
			}
		}
		else
		{
			site = intent.getIntExtra("site", KOBUS);
			
			// Missing extras default to one adult and no children, and these counts feed both the
			// confirmation text and the fare sums.
			man = intent.getIntExtra("Man", 1);
			kid = intent.getIntExtra("Kid", 0);
			
			startTime = intent.getStringExtra("startTime");
			
			if(site == KOBUS)
			{
				if(myungjul)
				{
					item2 = intent.getParcelableExtra("kobusItem2");	
				}
				else
				{
					item = intent.getParcelableExtra("kobusItem2");
				}
				
				chairnum = (ArrayList<String>)intent.getSerializableExtra("chair");
				
				// Concatenates in list order, so the seat order chosen earlier is kept in
				// pSeat_no.
				for(String i : chairnum)
				{
					pSeat_no += i;
				}
				
				pSeat_no.trim();
			}
			else if(site == HTICKET)
			{
				hitem = intent.getParcelableExtra("HticketItem2");
			}
			else if(site == EASYTICKET)
			{
				easyticketItem = intent.getParcelableExtra("easyticket");
				
				startTerminalName = intent.getStringExtra("startTerminalName");
				endTerminalName = intent.getStringExtra("endTerminalName");
				// A value of -1 stands for a terminal extra that was absent; it is forwarded
				// unchanged to Express_book_chair.
				startTerminal = intent.getIntExtra("startTerminal", -1);
				arriveTerminal = intent.getIntExtra("arriveTerminal", -1);
				
				remainSeat = intent.getIntExtra("remainSeat", 0);
			}
		}
	}
	
	private void initTextView()
	{
		express_book_card_num_input_one = (EditText)findViewById(R.id.express_book_card_num_input_one);
		express_book_card_num_input_two = (EditText)findViewById(R.id.express_book_card_num_input_two);
		express_book_card_num_input_three = (EditText)findViewById(R.id.express_book_card_num_input_three);
		express_book_card_num_input_four = (EditText)findViewById(R.id.express_book_card_num_input_four);
		
		// The fourth field gets no watcher because there is no next field to move focus to.
		express_book_card_num_input_one.addTextChangedListener(et_one);
		express_book_card_num_input_two.addTextChangedListener(et_two);
		express_book_card_num_input_three.addTextChangedListener(et_three);
	}
	
	/**
	 * Once the first part holds exactly four characters, focus jumps to the second part. The next
	 * two watchers do the same for parts two and three, and any other length leaves focus where it
	 * is.
	 */
	private TextWatcher et_one = new TextWatcher(){
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			String cardPart = express_book_card_num_input_one.getText().toString();
			
			if(cardPart.length() == 4)
			{
				express_book_card_num_input_two.requestFocus();
			}
		}
	};
	
	private TextWatcher et_two = new TextWatcher(){
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			String cardPart = express_book_card_num_input_two.getText().toString();
			
			if(cardPart.length() == 4)
			{
				express_book_card_num_input_three.requestFocus();
			}
		}
	};
	
	private TextWatcher et_three = new TextWatcher(){
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {
			String cardPart = express_book_card_num_input_three.getText().toString();
			
			if(cardPart.length() == 4)
			{
				express_book_card_num_input_four.requestFocus();
			}
		}
	};
	
	/**
	 * Each message shows one banner and posts the next message 5000 ms later, so a single message
	 * keeps the rotation running. If activityState is false when a message arrives, nothing is
	 * rescheduled and the loop ends.
	 */
	Handler mHandler = new Handler() {
		@Override
		  public void handleMessage(Message msg) {
			if(activityState)
			{
			// Main.dbandad chooses between banner images stored in the app's files directory and
			// the bundled default drawable.
			if(Main.dbandad)
			{
			// The file name follows the index, e.g. banner_i 2 reads ".../files/banner2.png".
			String path = Environment.getDataDirectory().getAbsolutePath() + "/data/com.priretec.gumibus/files/banner"+banner_i+".png";
			
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			Log.i("Express_BookMark", path);
			
			iv_banner.setImageBitmap(bitmap);
			iv_banner.setTag(banner_i);
			
			// Passes the index just shown to GumibusApplication.setCount before moving on to the
			// next one.
			GumibusApplication.setCount(banner_i, 1);
			
			banner_i++;
			
			// With Main.adcount 3 the index runs 1, 2, 3, 1, and so on.
			if(banner_i > Main.adcount)
				banner_i=1;
				
			mHandler.sendEmptyMessageDelayed(0, 5000);
			}
			else
			{
				// The fallback still sets the tag and advances the index, so the rotation stays in
				// step with the file-based branch.
				iv_banner.setImageResource(R.drawable.defaultbanner);
				iv_banner.setTag(banner_i);
				banner_i++;
				
				if(banner_i > Main.adcount)
					banner_i=1;
					
				mHandler.sendEmptyMessageDelayed(0, 5000);
			}
			}
		}
	};
	
	private void initBanner()
	{

	}
	
	public void initButton() {
		Button back = (Button)findViewById(R.id.top_title_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Declared final because each button's listener changes the other button's background.
		final Button express_card_normal = (Button)findViewById(R.id.express_card_normal);
		final Button express_card_company = (Button)findViewById(R.id.express_card_company);
		ImageView express_card_normal_text = (ImageView)findViewById(R.id.express_card_normal_text);
		ImageView express_card_company_text = (ImageView)findViewById(R.id.express_card_company_text);
		
		final ImageView express_jumin = (ImageView)findViewById(R.id.express_jumin);
		
		// Selects a personal card: sets cardKind, lights this button, dims the corporate one and
		// swaps the label image above the express_jumin_input field.
		express_card_normal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cardKind = true;
				v.setBackgroundResource(R.drawable.express_card_on);
				express_card_company.setBackgroundResource(R.drawable.express_card_off);
				express_jumin.setImageResource(R.drawable.express_jumin);
			}
		});
		
		express_card_company.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cardKind = false;
				v.setBackgroundResource(R.drawable.express_card_on);
				express_card_normal.setBackgroundResource(R.drawable.express_card_off);
				express_jumin.setImageResource(R.drawable.express_company_num);
			}
		});
		
		// The two text images repeat the button choices: each sets cardKind and the label image
		// and dims the opposite button.
		express_card_normal_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cardKind = true;
				express_card_company.setBackgroundResource(R.drawable.express_card_off);
				express_jumin.setImageResource(R.drawable.express_jumin);
			}
		});
		
		express_card_company_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cardKind = false;
				express_card_normal.setBackgroundResource(R.drawable.express_card_off);
				express_jumin.setImageResource(R.drawable.express_company_num);
			}
		});
		
		Button express_finish = (Button)findViewById(R.id.express_finish);
		express_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// In cancel mode the post runs first. The caller then receives RESULT_OK with num 1
				// when the site confirmed the cancellation, and num 0 otherwise.
				if(bookcancel)
				{
					// 예약 취소 완료
					int cancelled = sendCardCancel();
					
					Intent intent = new Intent();
					intent.putExtra("num", cancelled);
					
					setResult(RESULT_OK, intent);
					finish();
				}
				else
				{
					//카드 번호 확인
					EditText express_year_input = (EditText)findViewById(R.id.express_year_input);
					express_card_express_year = express_year_input.getText().toString();
					
					EditText express_month_input = (EditText)findViewById(R.id.express_month_input);
					express_card_express_month = express_month_input.getText().toString();
					
					String one = express_book_card_num_input_one.getText().toString();
					String two = express_book_card_num_input_two.getText().toString();
					String three = express_book_card_num_input_three.getText().toString();
					String four = express_book_card_num_input_four.getText().toString();
					
					express_card_num = one+two+three+four;
					
					// The joined card number must have at least 13 characters, e.g. 4+4+4+0 = 12
					// is refused and 4+4+4+1 = 13 passes. Expiry fields are not checked here.
					if(express_card_num.length() < 13)
					{
						Toast toast = Toast.makeText(ExpressCardInfo.this, "카드번호를 다시 확인해 주세요",
								Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					else
					{
						//주민번호 확인
						EditText express_jumin_input = (EditText)findViewById(R.id.express_jumin_input);
						
						express_jumin_num = express_jumin_input.getText().toString();
						
						// The express_jumin_input text must have at least 7 characters, otherwise
						// a toast is shown and nothing is sent.
						if(express_jumin_num.length() < 7)
						{
							Toast toast = Toast.makeText(ExpressCardInfo.this, "주민번호를 다시 확인해 주세요",
									Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						else
						{
						// KOBUS and HTICKET wait for the user to confirm in a dialog, while
						// EASYTICKET contacts the site straight away.
						if(site != EASYTICKET)
						{
							// startTime needs at least one colon, e.g. "14:30" becomes "14시30분";
							// without one, Times[1] throws.
							String[] Times = startTime.split(":");
							String time = Times[0] + "시" + Times[1] + "분";
							// Terminal names and the date come from static SearchAd fields, not
							// from this activity. The seat count is man+kid, e.g. 2 adults and 1
							// child gives 3.
							final String info = String.format("-출발지: %s \r\n-도착지: %s\r\n-출발일: %s\r\n-출발시간: %s\r\n-좌석수: %d매(어른:%d,아동:%d)\r\n위와같이 예약하시겠습니까?", 
									SearchAd.startTerminalName,SearchAd.endTerminalName, SearchAd.mYear + "년"+ SearchAd.mMonth + "월"+SearchAd.mDay+"일", 
									time, man + kid,man,kid);
							
							AlertDialog.Builder bld = new AlertDialog.Builder(ExpressCardInfo.this);
							bld.setTitle("선택내용 확인");
							bld.setMessage(info);
							bld.setPositiveButton("예약", new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									//예약 결과 화면으로 이동
									Intent intent = new Intent(ExpressCardInfo.this, BookResultAd.class);
									
									intent.putExtra("site", site);
									// KOBUS passes the raw card fields, the cardKind and myungjul
									// flags, the matching item and the joined seat string.
									if(site == KOBUS)
									{
										intent.putExtra("cardKind", cardKind);
										intent.putExtra("myungjul", myungjul);
										if(myungjul)
										{
											intent.putExtra("kobusItem2", item2);
										}
										else
										{
											intent.putExtra("kobusItem2", item);
										}
										intent.putExtra("pSeat_no", pSeat_no);
										
										intent.putExtra("express_card_num", express_card_num);
										intent.putExtra("express_card_express_year", express_card_express_year);
										intent.putExtra("express_card_express_month", express_card_express_month);
										intent.putExtra("express_jumin_num", express_jumin_num);
										
										startActivityForResult(intent,1);
									}
									else if(site == HTICKET)
									{
										// HTICKET uses its own extra names, with constant values
										// for cardPassword, cardGubunR and cardGubun.
										intent.putExtra("cardYear", express_card_express_year);
										intent.putExtra("cardPassword","00");
										intent.putExtra("cardNbr", express_card_num);
										intent.putExtra("cardMonth", express_card_express_month);
										intent.putExtra("cardJumin", express_jumin_num);
										intent.putExtra("cardGubunR","P");
										intent.putExtra("cardGubun", "P");
										
										intent.putExtra("hitem", hitem);
										
										// Request code 1 sends the booking outcome to the case 1
										// branch of onActivityResult.
										startActivityForResult(intent,1);
									}
								}
							});
							bld.setNegativeButton("취소", null);
							bld.show();
						}
						else
						{
							
							try {
								// The same client object from the application carries both
								// requests below.
								HttpClient client = ((GumibusApplication)getApplication()).getHttpPostInstance();
								
								//카드 번호 확인
								HttpPost httpPost = new HttpPost("https://www.easyticket.co.kr/BusRsv/BusRsvCardCheck.asp");
								List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
								params.add(new BasicNameValuePair("AccessCode","1000"));
								params.add(new BasicNameValuePair("CardNbr",express_card_num));
								
								// The form is encoded as EUC-KR, and the reply is decoded with the
								// same charset further down.
								UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(params, "EUC-KR");
								
								httpPost.setHeader("User-Agent", "Mozilla/4.0 (compatible;MSIE 8.0");
								httpPost.setEntity(reqEntity);
								
								// Up to five attempts are made; the loop stops at the first
								// attempt that returns a response. Exceptions from execute are
								// only logged before the next try.
								int trycount = 0;
								
								HttpResponse response = null;
								do
								{
									trycount++;
									
									try {
										response = client.execute(httpPost);
									} catch (ClientProtocolException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								} while (response == null && trycount !=5);
								
								StringBuilder builder = new StringBuilder();
								BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"euc-kr"));
								
								String line = null;
								while((line=br.readLine())!=null)
								{
									builder.append(line+"\n");
								}
								
								br.close();
								
								// If the reply contains the unusable-card phrase, the screen
								// closes with no result set, so the caller gets RESULT_CANCELED.
								if(builder.toString().contains("사용이 불가능한 카드"))
								{
									ExpressCardInfo.this.finish();
								}
								else
								{
									// Drops the first two characters of the year and appends the
									// month, e.g. year "2015" and month "07" give "1507". The year
									// must have at least two characters.
									String validThru = express_card_express_year.substring(2) + express_card_express_month;
									//카드 유효성 확인
									HttpPost httpPost2 = new HttpPost("https://www.easyticket.co.kr/BusRsv/BusRsvSelect.asp");
									List<BasicNameValuePair> params2 = new ArrayList<BasicNameValuePair>();
									params2.add(new BasicNameValuePair("AccessCode","1000"));
									params2.add(new BasicNameValuePair("ValidThru",validThru));
									params2.add(new BasicNameValuePair("selYear",express_card_express_year));
									params2.add(new BasicNameValuePair("selMonth",express_card_express_month));
									params2.add(new BasicNameValuePair("Pass",express_jumin_num));
									
									UrlEncodedFormEntity reqEntity2 = new UrlEncodedFormEntity(params2, "EUC-KR");
									
									httpPost2.setHeader("User-Agent", "Mozilla/4.0 (compatible;MSIE 8.0)");
									httpPost2.addHeader("Referer", "https://www.easyticket.co.kr/BusRsv/BusRsvCardPass.asp?AccessCode=1000");
									httpPost2.setEntity(reqEntity2);
									
									// The reply to the second post is not read; seat selection
									// opens right after it.
									client.execute(httpPost2);
									
									//승차권 예매 - 좌석 선택
									Intent intent = new Intent(ExpressCardInfo.this, Express_book_chair.class);
									// EASYTICKET makes Express_book_chair handle this site
									// path.
									intent.putExtra("site", EASYTICKET);
									
									intent.putExtra("easyticket", easyticketItem);
									
									intent.putExtra("startTerminalName", startTerminalName);
									intent.putExtra("endTerminalName", endTerminalName);
									intent.putExtra("startTerminal", startTerminal);
									intent.putExtra("arriveTerminal", arriveTerminal);
									intent.putExtra("remainSeat", remainSeat);
									
									startActivityForResult(intent,1);
								}
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						}
					}
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch(requestCode)
		{
			// Request code 0 restarts the banner loop that onPause halted.
			case 0 : //배너 순환 재개
				if(resultCode == RESULT_OK)
				{
					activityState = true;
					mHandler.sendEmptyMessageDelayed(0, 5000);
				}
				break;
			case 1 : //예약 완료 -> 예약 결과 전달 
				if(resultCode == RESULT_OK)
				{
					int num;
					int site;
					// A missing "num" reads as -1, so only a positive value from the child screen
					// produces a result here.
					num = data.getIntExtra("num", -1);
					// This local site shadows the field, so the branch below follows the site the
					// child reported.
					site = data.getIntExtra("site", -1);
					
					if(num > 0)
					{
						//EditText 카드번호 정보
						String one = express_book_card_num_input_one.getText().toString();
						String two = express_book_card_num_input_two.getText().toString();
						String three = express_book_card_num_input_three.getText().toString();
						String four = express_book_card_num_input_four.getText().toString();
						
						String express_card_num = one+two+three+four;
						
						int total = kid+man;
						
						Intent intent = new Intent();
						intent.putExtra("num", 1);
						intent.putExtra("site", site);
						
						if(site == KOBUS)
						{
							intent.putExtra("startTime", startTime);// 출발시간
							intent.putExtra("ticket", Integer.toString(total));

							if(myungjul)
							{
								intent.putExtra("date", item2.getpTim_dte());
								// Fares are parsed from strings and multiplied by the counts, e.g.
								// pFee_100 "20000" and pFee_050 "10000" with 2 adults and 1 child
								// give 40000 + 10000 = "50000". A non-integer fee throws
								// NumberFormatException.
								int manValue = Integer.parseInt(item2.getpFee_100());
								manValue *= man;
								int kidValue = Integer.parseInt(item2.getpFee_050());
								kidValue *= kid;
								
								int sum = manValue+kidValue;
								
								String money = Integer.toString(sum);															
								intent.putExtra("money", money);
							}
							else
							{
								intent.putExtra("date", item.getpTim_dte());
								int manValue = Integer.parseInt(item.getpFee_100());
								manValue *= man;
								int kidValue = Integer.parseInt(item.getpFee_050());
								kidValue *= kid;
								
								int sum = manValue+kidValue;
								
								String money = Integer.toString(sum);															
								intent.putExtra("money", money);
							}
							
							String chairs = "";
							// More than two seats are each followed by a comma, so ["1","2","3"]
							// gives "1,2,3,". Two or fewer are joined bare, so ["1","2"] gives
							// "12".
							if(chairnum.size() > 2)
							{
								for(String chnum : chairnum)
								{
									chairs += chnum + ",";
								}
							}
							else
							{
								for(String chnum : chairnum)
								{
									chairs += chnum;
								}
							}
							
							intent.putExtra("chairs", chairs);
							intent.putExtra("express_card_num", express_card_num);
							
							setResult(RESULT_OK, intent);
							finish();
						}
						else if(site == HTICKET)
						{
							// For HTICKET, date, time, seats and total fee all come from hitem
							// rather than from the child's result.
							intent.putExtra("date", hitem.getSearchDate());//출발날짜
							intent.putExtra("startTime", hitem.getStTime());//출발시간
							intent.putExtra("ticket", Integer.toString(total));
							intent.putExtra("chairs", hitem.getSeatTotNbr());//선택한 좌석
							
							intent.putExtra("money", hitem.getSeatTotFee());//총결제금액
							intent.putExtra("express_card_num", express_card_num);
							
							setResult(RESULT_OK, intent);
							finish();
						}
						else if(site == EASYTICKET)
						{
							// For EASYTICKET the booking details returned by Express_book_chair
							// are passed on to the caller unchanged.
							String date = data.getStringExtra("date");
							String startTime = data.getStringExtra("startTime");
							
							String ticket = data.getStringExtra("ticket");
							String chairs = data.getStringExtra("chairs");
							String Grade = data.getStringExtra("Grade");
							
							intent.putExtra("num", 1);
							intent.putExtra("date", date);
							intent.putExtra("startTime", startTime);
							intent.putExtra("ticket", ticket);
							intent.putExtra("chairs", chairs);
							intent.putExtra("site", site);
							intent.putExtra("Grade", Grade);
							intent.putExtra("express_card_num", express_card_num);
							
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				}
				break;
		}
	}
	
	@Override
	protected void onPause() {
		// Stops the banner loop at its next tick; onActivityResult request code 0 is what restarts
		// it.
		activityState = false;
		super.onPause();
	}
	
	/**
	 * Gathers reservation fields from detailItem and card values from the screen, posts them as a
	 * form to one of two cancel pages chosen by myungjul, and keeps only the reply lines
	 * containing "alert". It returns 1 when they report the cancellation and 0 otherwise, and
	 * detailItem must be non-null.
	 */
	public int sendCardCancel()  //POST METHOD
	{
		String BusCod = detailItem.getInBusCod();
		String BusCodH = detailItem.getInBusCodH();
		String Cnt050 = detailItem.getInCnt050();
		String Cnt100 = detailItem.getInCnt100();
		String CorCod = detailItem.getInCorCod();
		String CorCodH = detailItem.getInCorCodH();
		// Jumin and RepCod are sent as the fixed texts here, not as user input.
		String Jumin = "주민번호 뒷 7자리";
		String RepCod = "취소위약금 없음";
		String ResDte = detailItem.getInResDte();
		String ResSeq = detailItem.getInResSeq();
		String SetSta = detailItem.getInSetSta();
		String SetStaH = detailItem.getInSetSta();
		String TckCod = detailItem.getInTckCod();
		String TckCodN = detailItem.getInTckCodN();
		// The fee is sent with the "원" suffix appended, e.g. "15000" becomes "15000원".
		String TckFee = detailItem.getInTckFee()+"원";
		String TerFr = detailItem.getInTerFr();
		String TerFrH = detailItem.getInTerFrH();
		String TerSfr = detailItem.getInTerSfr();
		String TerSto = detailItem.getInTerSto();
		String TerTo = detailItem.getInTerTo();
		String TerToH = detailItem.getInTerToH();
		String TimDte = detailItem.getInTimDte();
		String TimTim = detailItem.getInTimTim();
		String cad_flag;
		if(cardKind)
		{
			cad_flag = "0";
		}
		else
		{
			cad_flag = "1";
		}
		// The card number comes from the "num" extra, not from the edited fields.
		String pCAD_NO = num;
		EditText express_jumin_input = (EditText)findViewById(R.id.express_jumin_input);
		String pUSR_JUMIN = express_jumin_input.getText().toString();
		EditText express_year_input = (EditText)findViewById(R.id.express_year_input);
		String pVIL_YEAR = express_year_input.getText().toString();
		EditText express_month_input = (EditText)findViewById(R.id.express_month_input);
		String pVIL_MONTH = express_month_input.getText().toString();
		String koreng = "0";
		String pSecNo = detailItem.getInSecNO();
		// The tokenizer removes every dot, e.g. "12.34.56" becomes "123456".
		StringTokenizer token = new StringTokenizer(TimDte,".");
		String pTim_dte = "";
		while(token.hasMoreTokens())
		{
			pTim_dte += token.nextToken();
		}
		String[] pTim = TimTim.split(":");
		// The time must contain a colon, e.g. "09:30" becomes "0930".
		String pTimTim = pTim[0]+pTim[1];
		// Takes the first two characters of the year and adds the month, e.g. year "15" and month
		// "07" give "1507". A shorter year is taken whole.
		String pVilDte = (pVIL_YEAR.length() < 2 ? pVIL_YEAR : pVIL_YEAR.substring(0, 2))+pVIL_MONTH;
		
		try
		{
			HttpPost httpPost;

			// A new client is created for each cancellation, unlike the shared client used on the
			// EASYTICKET path.
			DefaultHttpClient client = new DefaultHttpClient();
			
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			
			// myungjul selects the endpoint and the leading fields; every parameter added after
			// this block is common to both endpoints.
			if(myungjul)
			{
				httpPost = new HttpPost("https://www.kobus.co.kr/web/11_Myungjul/m_inquiry_can_2.jsp");
				
				params.add(new BasicNameValuePair("pSecNo", pSecNo));
				params.add(new BasicNameValuePair("pTimTim", pTimTim));//출발시간
				params.add(new BasicNameValuePair("pTim_dte", pTim_dte));//출발날짜 
				params.add(new BasicNameValuePair("pVilDte", pVilDte));
			}
			else
			{
				httpPost = new HttpPost("https://www.kobus.co.kr/web/04_inquiry/inquiry03_1.jsp");
								
				params.add(new BasicNameValuePair("BusCod",BusCod));
				params.add(new BasicNameValuePair("CorCod",CorCod));
				params.add(new BasicNameValuePair("SetSta",SetSta));
				params.add(new BasicNameValuePair("TckCod",TckCod));
				params.add(new BasicNameValuePair("TimDte",TimDte));
				params.add(new BasicNameValuePair("TimTim",TimTim));				
			}
			
			params.add(new BasicNameValuePair("BusCodH",BusCodH));
			params.add(new BasicNameValuePair("Cnt050",Cnt050));
			params.add(new BasicNameValuePair("Cnt100",Cnt100));
			params.add(new BasicNameValuePair("CorCodH",CorCodH));
			params.add(new BasicNameValuePair("Jumin",Jumin));
			params.add(new BasicNameValuePair("RepCod",RepCod));
			params.add(new BasicNameValuePair("ResDte",ResDte));
			params.add(new BasicNameValuePair("ResSeq",ResSeq));
			params.add(new BasicNameValuePair("SetStaH",SetStaH));
			params.add(new BasicNameValuePair("TckCodN",TckCodN));
			params.add(new BasicNameValuePair("TckFee",TckFee));
			params.add(new BasicNameValuePair("TerFr",TerFr));
			params.add(new BasicNameValuePair("TerSfr",TerSfr));
			params.add(new BasicNameValuePair("TerSto",TerSto));
			params.add(new BasicNameValuePair("TerTo",TerTo));
			params.add(new BasicNameValuePair("cad_flag",cad_flag));
			params.add(new BasicNameValuePair("koreng",koreng));
			params.add(new BasicNameValuePair("pCAD_NO",pCAD_NO));
			params.add(new BasicNameValuePair("pUSR_JUMIN",pUSR_JUMIN));
			params.add(new BasicNameValuePair("pVIL_MONTH",pVIL_MONTH));
			params.add(new BasicNameValuePair("pVIL_YEAR",pVIL_YEAR));
			
			// This form is encoded as UTF-8, while the reply is decoded as EUC-KR.
			UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(reqEntity);
			
			HttpResponse response = client.execute(httpPost);
			
			StringBuilder builder = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"euc-kr"));
			
			String line = null;
			while((line=br.readLine())!=null)
			{
				// Keeps script alert lines and skips the one notice about the six-passenger
				// home-ticket limit.
				if(line.contains("alert") && !line.contains(
				"홈티켓발행은 예약인원 6명 이하일때만 가능합니다, 출발터미널에서 예약발권받으시기 바랍니다")) // alert 줄만 수집
					builder.append(line+"\n");
			}
			br.close();
			
			String recallResult = builder.toString();
			if(recallResult.contains("취소되었습니다"))
				return 1;
		}catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Builds a query URL from item's fields and the passenger counts, posts the card fields as an
	 * EUC-KR form and keeps the alert lines of the reply. It returns 1 when they report a
	 * completed reservation; any other alert text is shown in an error dialog. It reads only item,
	 * never item2.
	 */
	public int sendCardInfo() 
	{
		int info = 0;	//카드 전송 결과
		
		//카드 번호 정보
		String one = express_book_card_num_input_one.getText().toString();
		String two = express_book_card_num_input_two.getText().toString();
		String three = express_book_card_num_input_three.getText().toString();
		String four = express_book_card_num_input_four.getText().toString();
		
		String express_card_num = one+two+three+four;
		
		//유효기간 정보
		EditText express_year_input = (EditText)findViewById(R.id.express_year_input);
		String express_card_express_year = express_year_input.getText().toString();
		
		EditText express_month_input = (EditText)findViewById(R.id.express_month_input);
		String express_card_express_month = express_month_input.getText().toString();
		
		//주민번호 정보
		EditText express_jumin_input = (EditText)findViewById(R.id.express_jumin_input);
		String express_jumin = express_jumin_input.getText().toString();
		
		//개인 or 법인
		String cad_flag;
		if(cardKind)
		{
			cad_flag = "0";//개인
		}
		else
		{
			cad_flag = "1";//법인
		}
		
		// Inserted verbatim as the Jumin query parameter.
		String jumin = "%C3%81%C3%96%C2%B9%C3%8E%C2%B9%C3%B8%C3%88%C2%A3%20%C2%B5%C3%9E%207%C3%80%C3%9A%C2%B8%C2%AE";
		
		// kid fills pCnt_050, man fills pCnt_100 and the final pUsrCard is always 1; the seat
		// string is pSeat_no from initIntent.
		String baseurlstr = String.format(
		"https://www.kobus.co.kr/web/03_reservation/reservation01_4.jsp?Jumin=%s&cad_flag=%s&koreng=%s&pBus_gra=%s&pCardform=%s&pChg_Ter_To=%s&pChg_Tim_Tim=%s&pCnt_050=%d&pCnt_100=%d&pCor_cod=%s&pExc_amt=%s&pExm_amt=%s&pFee_050=%s&pFee_100=%s&pGet_Lin=%s&pLin_tim=%s&pSeat_no=%s&pSer_num=%s&pSev_call=%s&pTer_fr=%s&pTer_sfr=%s&pTer_sto=%s&pTer_to=%s&pTic_cod=%s&pTim_dte=%s&pTim_tim=%s&pUsrCard=%s",
		jumin,cad_flag,item.getKoreng(),item.getpBus_gra(),item.getpCardform(),item.getpChg_Ter_To(),item.getpChg_Tim_Tim(),kid,man,item.getpCor_cod(),
		item.getpExc_amt(),item.getpExm_amt(),item.getpFee_050(),item.getpFee_100(),
		item.getpGet_Lin(),item.getpLin_tim(),pSeat_no,item.getpSer_num(),item.getpSev_call(),item.getpTer_fr(),item.getpTer_sfr(),item.getpTer_sto()
		,item.getpTer_to(),item.getpTic_cod(),item.getpTim_dte(),item.getpTim_tim(),1);
		
		HttpPost httpPost = new HttpPost(baseurlstr);
		
		DefaultHttpClient client = new DefaultHttpClient();
		//send start
		String html = "";
		try {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("pCAD_NO", express_card_num));
			params.add(new BasicNameValuePair("pUSR_JUMIN", express_jumin));
			params.add(new BasicNameValuePair("pVIL_MONTH", express_card_express_month));
			params.add(new BasicNameValuePair("pVIL_YEAR", express_card_express_year));
			httpPost.setEntity(new UrlEncodedFormEntity(params, "EUC-KR"));
			
			HttpResponse response = client.execute( httpPost );
			
			StringBuilder builder = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"euc-kr"));
			
			String line = null;
			while((line=br.readLine())!=null)
			{
				if(line.contains("alert") && !line.contains(
				"홈티켓발행은 예약인원 6명 이하일때만 가능합니다, 출발터미널에서 예약발권받으시기 바랍니다")) // alert 줄만 수집
					builder.append(line+"\n");
			}
			br.close();
			
			html = builder.toString();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// At least 9 characters are needed so that substring(5, length-4) is valid. It drops 5
		// leading and 4 trailing characters, e.g. a 20-character text yields characters 5 to 15.
		if(html != null && html.length() >= 9)
		{
			html.trim();
			String alert = html.substring(5, html.length()-4);
			
			// Only the completion phrase counts as success; any other alert text is shown to the
			// user unchanged.
			if(alert.contains("예약이 완료되었습니다."))
			{
				info = 1;
			}
			else
			{
				AlertDialog.Builder bld = new AlertDialog.Builder(this);
				bld.setTitle("오류");
				bld.setMessage(alert);
				bld.setPositiveButton("확인", null);
				bld.show();
			}
		}
		
		// Returns 0 when the request failed, the reply was too short or the alert was not the
		// completion message.
		return info;
	}
}
