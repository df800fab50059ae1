/*
 * Lets the user pick adult and child seat counts for one chosen express bus departure, then
 * fetches seat availability from whichever of three booking sites the departure came from,
 * identified by the "site" extra. initIntent reads that site's extras in onCreate. onClick keeps
 * man, kid and totalSheat within remainSeat, and on the next button runs the site's fetch. KOBUS
 * builds an item from scraped form inputs, HTICKET collects checkbox seat values into
 * hticketChair, and EASYTICKET posts forms and then scrapes the enabled seats. Each path opens a
 * seat-choice screen with request code 1, and onActivityResult repackages its result for this
 * screen's caller.
 */
package com.priretec.gumibus.expressbus;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.Main;
import com.priretec.gumibus.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Express_book_chair extends Activity implements View.OnClickListener {

	private static final String TAG = "Express_book_chair";

	/**
	 * Site codes compared against the "site" extra and passed on to the seat-choice screens and to
	 * this screen's own result.
	 */
	private static final int HTICKET = 1;
	private static final int KOBUS = 0;
	private static final int EASYTICKET = 2;

	/**
	 * Upper bound for totalSheat in onClick. When an extra is missing it defaults to -1 for KOBUS
	 * and to 0 for EASYTICKET.
	 */
	int remainSeat;
	String startTime;
	String company;
	boolean myungjul;
	String selectedGrade;
	/**
	 * Source of every query parameter in HticketBookSearch, and of the Grade and company returned
	 * for HTICKET in onActivityResult.
	 */
	HticketItem hitem;

	// variables for hticket booking chair
	String hticketChair;
	/**
	 * Fee strings copied from the seat page's inputs and passed through unchanged.
	 */
	String selectFee01;
	String selectFee02;
	/**
	 * Number of checkbox seats plus the number of red font elements on the same page.
	 */
	int chairTotalSize;

	/**
	 * Passenger counts. totalSheat starts at 1 so that it equals man plus kid from the start.
	 */
	int man = 1;
	int kid = 0;
	int totalSheat = 1;
	int site;

	// 배너 광고 관련 변수
	ImageView iv_banner;

	/**
	 * 1-based banner index that wraps back to 1 once it passes Main.adcount.
	 */
	int banner_i = 1;
	/**
	 * Gates the banner loop. onPause clears it so that the next message posts nothing further, and
	 * a RESULT_OK from request code 0 sets it again and restarts the loop.
	 */
	boolean activityState = true;
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (activityState) {
				// Picks between a banner file stored in the app's data directory and the bundled
				// default drawable.
				if (Main.dbandad) {
					String filepath = Environment.getDataDirectory()
							.getAbsolutePath();
					// With banner_i 2, the path ends in "files/banner2.png".
					filepath += "/data/com.priretec.gumibus/files/banner" + banner_i
							+ ".png";
					Bitmap banner = BitmapFactory.decodeFile(filepath);
					Log.i("Express_BookMark", filepath);
					iv_banner.setImageBitmap(banner);
					// The view's tag records which banner index is currently showing.
					iv_banner.setTag(Integer.valueOf(banner_i));
					GumibusApplication.setCount(banner_i, 1);

					// With Main.adcount 3, the banners cycle 1, 2, 3, 1 and so on.
					banner_i++;
					if (banner_i > Main.adcount) {
						banner_i = 1;
					}

					// Reposts itself, so the rotation continues every 5 seconds until
					// activityState turns false.
					mHandler.sendEmptyMessageDelayed(0, 5000);
				} else {
					iv_banner.setImageResource(R.drawable.defaultbanner);
					iv_banner.setTag(Integer.valueOf(banner_i));
					banner_i++;
					if (banner_i > Main.adcount) {
						banner_i = 1;
					}
					mHandler.sendEmptyMessageDelayed(0, 5000);
				}
			}
		}
	};

	// variables for easyticket

	String startTerminalName;
	/**
	 * Trip data read from the EASYTICKET intent and used by both of its form posts.
	 */
	String endTerminalName;
	ExpressResultItem easyticketItem;
	int startTerminal;
	int arriveTerminal;
	String Grade;
	String selectCompanyCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_express_chair);
		// Must run before the label below, because the label reads remainSeat.
		initIntent();

		TextView tv_chari_count = (TextView) findViewById(R.id.tv_chari_count);
		tv_chari_count.setText("예약하실 좌석 수를 입력해 주십시오\r\n예약 가능한 좌석은 "
				+ remainSeat + "석 입니다.");

		initButton();
	}

	public void initIntent() {
		Intent in = getIntent();
		// The default of -1 matches no branch, so every field keeps its default value.
		site = in.getIntExtra("site", -1);
		if (site == KOBUS) {
			remainSeat = in.getIntExtra("remainSeat", -1);
			startTime = in.getStringExtra("startTime");
			Grade = in.getStringExtra("Grade");
			company = in.getStringExtra("company");
			myungjul = in.getBooleanExtra("myungjul", false);
		} else if (site == HTICKET) {
			// This site sends remainSeat as a String, so it is parsed here. Non-numeric text
			// throws NumberFormatException.
			remainSeat = Integer.parseInt(in.getStringExtra("remainSeat"));
			startTime = in.getStringExtra("startTime");
			company = in.getStringExtra("company");
			hitem = in.getParcelableExtra("item");
		} else if (site == EASYTICKET) {
			remainSeat = in.getIntExtra("remainSeat", 0);
			easyticketItem = in.getParcelableExtra("easyticket");
			startTerminalName = in.getStringExtra("startTerminalName");
			endTerminalName = in.getStringExtra("endTerminalName");
			startTerminal = in.getIntExtra("startTerminal", -1);
			arriveTerminal = in.getIntExtra("arriveTerminal", -1);
		}
	}

	/**
	 * The four stepper buttons and the next button share this activity's onClick. The back button
	 * only finishes the screen.
	 */
	public void initButton() {
		Button man_minus_bt = (Button) findViewById(R.id.man_minus_bt);
		man_minus_bt.setOnClickListener(this);
		Button man_plus_bt = (Button) findViewById(R.id.man_plus_bt);
		man_plus_bt.setOnClickListener(this);
		Button kid_minus_bt = (Button) findViewById(R.id.kid_minus_bt);
		kid_minus_bt.setOnClickListener(this);
		Button kid_plus_bt = (Button) findViewById(R.id.kid_plus_bt);
		kid_plus_bt.setOnClickListener(this);
		Button chair_btnext = (Button) findViewById(R.id.chair_btnext);
		chair_btnext.setOnClickListener(this);

		Button back = (Button) findViewById(R.id.top_title_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Button man_center = (Button) findViewById(R.id.man_center);
		Button kid_center = (Button) findViewById(R.id.kid_center);

		switch (v.getId()) {
		case R.id.man_minus_bt:
			// A count is decremented only while it is positive, so neither count goes below 0. The
			// clamp below also holds totalSheat at 0 or above.
			if (man > 0) {
				man--;
				totalSheat--;
			}
			if (totalSheat <= 0) {
				totalSheat = 0;
				if (man <= 0) {
					man = 0;
				}
			}
			man_center.setText(Integer.toString(man));
			break;
		case R.id.man_plus_bt:
			// The count is raised first and reverted if the total exceeds remainSeat. With
			// remainSeat 2, man 1 and kid 1, a plus makes the total 3, which is reverted to 2 with
			// the label unchanged.
			man++;
			totalSheat++;
			if (totalSheat <= remainSeat)
				man_center.setText(Integer.toString(man));
			else {
				totalSheat--;
				man--;
			}
			break;
		case R.id.kid_minus_bt:
			if (kid > 0) {
				kid--;
				totalSheat--;
			}
			if (totalSheat <= 0) {
				totalSheat = 0;
				if (kid <= 0) {
					kid = 0;
				}
			}
			kid_center.setText(Integer.toString(kid));
			break;
		case R.id.kid_plus_bt:
			kid++;
			totalSheat++;
			if (totalSheat <= remainSeat)
				kid_center.setText(Integer.toString(kid));
			else {
				totalSheat--;
				kid--;
			}
			break;
		case R.id.chair_btnext:
			// At least one passenger is required before any network work starts.
			if (man == 0 && kid == 0) {
				Toast.makeText(Express_book_chair.this,
						"한명 이상 좌석을 선택해 주십시오", Toast.LENGTH_SHORT).show();
			} else {
				if (site == KOBUS) {
					Intent ksb = new Intent(this, Express_book_chair_choice.class);
					ksb.putExtra("Man", man);
					ksb.putExtra("Kid", kid);
					ksb.putExtra("startTime", startTime);
					ksb.putExtra("myungjul", myungjul);
					ksb.putExtra("site", site);
					// The myungjul flag decides which scraper runs and which extra key carries the
					// item, and the null check below uses the same key.
					if(myungjul) {
						KobusMyungjulItem item = HttpPostData_Myungjul_reservation01_1();
						ksb.putExtra("KobusMyungjulItem", item);
					} else {
						KobusItem item = HttpPostData_reservation01_1();
						ksb.putExtra("kobusItem", item);
					}
					// A null item means the scrape failed, so a toast is shown and the seat screen
					// is not opened.
					if (ksb.getParcelableExtra(myungjul ? "KobusMyungjulItem" : "kobusItem") == null) {
						Toast.makeText(this, "인터넷 연결을 확인하세요.", Toast.LENGTH_SHORT).show();
						break;
					}
					startActivityForResult(ksb, 1);
				} else if (site == HTICKET) {
					// Fills hticketChair, the fee fields and chairTotalSize. Only hticketChair is
					// checked to detect failure.
					HticketBookSearch();
					if (hticketChair == null) {
						Toast.makeText(this, "인터넷 연결을 확인하세요.", Toast.LENGTH_SHORT).show();
						break;
					}
					Intent ksb = new Intent(this, Hticket_Express_book_chair_choice.class);

					ksb.putExtra("Man", man);
					ksb.putExtra("Kid", kid);
					ksb.putExtra("startTime", startTime);
					ksb.putExtra("selectFee01", selectFee01);
					ksb.putExtra("selectFee02", selectFee02);
					ksb.putExtra("hticketChair", hticketChair);
					ksb.putExtra("hitem", hitem);
					ksb.putExtra("site", site);
					ksb.putExtra("chairTotalSize", chairTotalSize);

					startActivityForResult(ksb, 1);
				} else if (site == EASYTICKET) {
					// No intent is built here. NextEasyTicketRequest opens the seat screen itself
					// when the whole chain succeeds.
					EasyTicketRequest();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the route, date and passenger counts in UTF-8 through the application's shared
	 * HttpClient. It ignores the response and, once the post returns, continues with
	 * NextEasyTicketRequest.
	 */
	private void EasyTicketRequest() {
		try {
			GumibusApplication app = ((GumibusApplication) getApplication());
			HttpClient httpClient = app.getHttpPostInstance();
			HttpPost httpPost = new HttpPost(
					"https://www.easyticket.co.kr/BusRsv/BusRsvStatusWait.asp");
			List<BasicNameValuePair> nv = new ArrayList<BasicNameValuePair>();
			nv.add(new BasicNameValuePair("StartName", startTerminalName));
			nv.add(new BasicNameValuePair("ArriveName", endTerminalName));
			nv.add(new BasicNameValuePair("StartNum", String
					.format("%03d", startTerminal)));
			nv.add(new BasicNameValuePair("ArriveNum", String.format("%03d",
					arriveTerminal)));
			// Year, month and day are concatenated exactly as the getters return them. No padding
			// is added here.
			nv.add(new BasicNameValuePair("sDate", "" + easyticketItem.getYear()
					+ easyticketItem.getMonth() + easyticketItem.getDay()));
			nv.add(new BasicNameValuePair("sTime", "0000"));
			nv.add(new BasicNameValuePair("sGrade", "3"));
			nv.add(new BasicNameValuePair("sTicketB", String.format("%d", kid)));
			nv.add(new BasicNameValuePair("sTicketA", String.format("%d", man)));
			nv.add(new BasicNameValuePair("AccessCode", "1000"));

			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nv,
					"UTF-8");
			httpPost.setHeader("User-Agent",
					"Mozilla/4.0 (compatible;MSIE 8.0)");
			httpPost.setEntity(formEntity);
			HttpResponse response = httpClient.execute(httpPost);

			NextEasyTicketRequest();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs three steps on the shared HttpClient: posts a search to get the departure list, finds
	 * the row matching the chosen time, then posts to that row's seat page and extracts the
	 * enabled seat numbers.
	 */
	private void NextEasyTicketRequest() {
		try {
			GumibusApplication app = ((GumibusApplication) getApplication());
			HttpClient httpClient = app.getHttpPostInstance();
			HttpPost httpPost = new HttpPost(
					"https://www.easyticket.co.kr/BusRsv/BusRsvResult.asp");
			List<BasicNameValuePair> nv = new ArrayList<BasicNameValuePair>();
			nv.add(new BasicNameValuePair("StartName", startTerminalName));
			nv.add(new BasicNameValuePair("ArriveName", endTerminalName));
			nv.add(new BasicNameValuePair("StartNum", String
					.format("%03d", startTerminal)));
			nv.add(new BasicNameValuePair("ArriveNum", String.format("%03d",
					arriveTerminal)));
			nv.add(new BasicNameValuePair("sDate", "" + easyticketItem.getYear()
					+ easyticketItem.getMonth() + easyticketItem.getDay()));
			// Sends only the departure hour: "14:30" becomes "1400".
			nv.add(new BasicNameValuePair("sTime", ""
					+ easyticketItem.startTime.substring(0, 2) + "00"));
			nv.add(new BasicNameValuePair("sGrade", "3"));
			nv.add(new BasicNameValuePair("sTicketB", String.format("%d", kid)));
			nv.add(new BasicNameValuePair("sTicketA", String.format("%d", man)));
			nv.add(new BasicNameValuePair("AccessCode", "1000"));
			nv.add(new BasicNameValuePair("sReverseFlag", "0"));

			// Unlike the first request, this form and the ones after it are encoded as EUC-KR, and
			// responses are decoded the same way.
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nv,
					"EUC-KR");
			httpPost.setHeader("User-Agent",
					"Mozilla/4.0 (compatible;MSIE 8.0)");
			httpPost.setEntity(formEntity);
			HttpResponse response = httpClient.execute(httpPost);
			StringBuilder sb = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "euc-kr"));
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line + '\n');
			}
			br.close();

			Document doc = Jsoup.parse(sb.toString());
			// Narrows the page to img elements in table cells inside the div with id
			// easyticketRsvStatus. Their onclick attributes hold each departure's fields.
			Elements item = doc.select("div#easyticketRsvStatus");
			item = item.select("table");
			item = item.select("tr");
			item = item.select("td");
			item = item.select("img");

			String dataLine = "";
			String selectTime = easyticketItem.startTime.replace(":", "");
			// Spaces are removed and each onclick is split on commas. The first image whose field
			// 1 equals the chosen time, such as "1430", supplies fields 1 to 4 as dataLine and
			// fields 2 and 3 as grade and company code. With no match, dataLine stays empty and
			// selectedGrade stays null.
			for (Element e : item) {
				String[] array = e.attr("onclick").replace(" ", "")
						.split(",");

				if (array[1].equals(selectTime)) {
					dataLine = String.format("%s%s%s%s", array[1],
							array[2], array[3], array[4]);
					selectedGrade = array[2];
					selectCompanyCode = array[3];
					break;
				}
			}

			// The seat page URL carries year, month, day and dataLine joined into one DTGCi value.
			String url = String
					.format("https://www.easyticket.co.kr/BusRsv/BusRsvSelSeat.asp?DTGCi=%s%s%s%s",
							easyticketItem.getYear(),
							easyticketItem.getMonth(),
							easyticketItem.getDay(), dataLine);
			HttpPost httpPost2 = new HttpPost(url);
			List<BasicNameValuePair> nv2 = new ArrayList<BasicNameValuePair>();
			nv2.add(new BasicNameValuePair("StartName", startTerminalName));
			nv2.add(new BasicNameValuePair("ArriveName", endTerminalName));
			nv2.add(new BasicNameValuePair("StartNum", String.format("%03d",
					startTerminal)));
			nv2.add(new BasicNameValuePair("ArriveNum", String.format("%03d",
					arriveTerminal)));
			nv2.add(new BasicNameValuePair("sDate", "" + easyticketItem.getYear()
					+ easyticketItem.getMonth() + easyticketItem.getDay()));
			nv2.add(new BasicNameValuePair("sTime", "0000"));
			nv2.add(new BasicNameValuePair("sGrade", "3"));
			nv2.add(new BasicNameValuePair("sTicketB", String.format("%d", kid)));
			nv2.add(new BasicNameValuePair("sTicketA", String.format("%d", man)));
			nv2.add(new BasicNameValuePair("AccessCode", "1000"));
			nv2.add(new BasicNameValuePair("sReverseFlag", "0"));

			UrlEncodedFormEntity formEntity2 = new UrlEncodedFormEntity(nv2,
					"EUC-KR");
			httpPost2.setHeader("User-Agent",
					"Mozilla/4.0 (compatible;MSIE 8.0)");
			httpPost2.setEntity(formEntity2);
			HttpResponse response2 = httpClient.execute(httpPost2);
			StringBuffer sb2 = new StringBuffer();
			BufferedReader br2 = new BufferedReader(new InputStreamReader(
					response2.getEntity().getContent(), "euc-kr"));
			String line2;
			while ((line2 = br2.readLine()) != null) {
				sb2.append(line2 + '\n');
			}
			br2.close();

			StringBuilder chair = new StringBuilder();

			// Each script line that sets a seat's disabled flag to 0 is taken as an available
			// seat. "document.frmBusSeat.Seat12.disabled = 0" is stripped to "12" and appended as
			// "12-".
			Pattern p = Pattern
					.compile("document.frmBusSeat.Seat([0-9]+).disabled\\s*=\\s*0");
			Matcher matcher = p.matcher(sb2.toString());
			while (matcher.find()) {
				String strmatch = matcher.group();
				strmatch = strmatch.replace("document.frmBusSeat.Seat", "");
				strmatch = strmatch.replace(".disabled = 0", "");
				chair.append(strmatch + "-");

			}

			// Hands the seat list, counts, trip data and matched grade and company code to the
			// seat-choice screen.
			Intent i = new Intent(this, EasyTicket_Express_book_chair_choice.class);

			i.putExtra("easyTicketChair", chair.toString());
			i.putExtra("Man", man);
			i.putExtra("Kid", kid);
			i.putExtra("site", EASYTICKET);
			i.putExtra("easyticketItem", easyticketItem);
			i.putExtra("selectedGrade", selectedGrade);
			i.putExtra("startTerminalName", startTerminalName);
			i.putExtra("endTerminalName", endTerminalName);
			i.putExtra("startTerminal", startTerminal);
			i.putExtra("arriveTerminal", arriveTerminal);
			i.putExtra("selectedGrade", selectedGrade);
			i.putExtra("selectCompanyCode", selectCompanyCode);
			startActivityForResult(i, 1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		activityState = false;
		super.onPause();
	}

	// 광고 및 좌석선택 화면의 결과 처리
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 comes from the banner screen and restarts rotation on RESULT_OK. Request
		// code 1 comes from whichever seat-choice screen was opened.
		switch (requestCode) {
		case 0: // 광고
			if (resultCode == RESULT_OK) {
				activityState = true;
				mHandler.sendEmptyMessageDelayed(0, 5 * 1000);
			}
			break;
		case 1: // 좌석선택
			if (resultCode == RESULT_OK) {
				int num = data.getIntExtra("num", -1);
				int site = data.getIntExtra("site", KOBUS);
				String date = data.getStringExtra("date");
				String startTime = data.getStringExtra("startTime");
				String ticket = data.getStringExtra("ticket");
				String chairs = data.getStringExtra("chairs");

				// The EASYTICKET result is forwarded without checking num, and Grade comes from
				// the returned data.
				if (site == EASYTICKET) {
					Intent i = new Intent();
					i.putExtra("num", 1);
					i.putExtra("date", date);
					i.putExtra("startTime", startTime);
					i.putExtra("ticket", ticket);
					i.putExtra("chairs", chairs);
					i.putExtra("site", EASYTICKET);
					i.putExtra("Grade", data.getStringExtra("Grade"));
					setResult(RESULT_OK, i);
					finish();
				} else {
					String money = data.getStringExtra("money");
					String express_card_num = data
							.getStringExtra("express_card_num");
					// For the other sites, a result is returned only when num is positive.
					// Otherwise this screen stays open.
					if (num > 0) {
						Intent i = new Intent();
						i.putExtra("num", 1);
						i.putExtra("date", date);
						i.putExtra("startTime", startTime);
						i.putExtra("ticket", ticket);
						i.putExtra("chairs", chairs);
						i.putExtra("money", money);
						i.putExtra("site", site);
						// KOBUS takes grade and company from this screen's own intent extras, and
						// HTICKET takes them from hitem.
						if (site == KOBUS) {
							i.putExtra("Grade", Grade);
							i.putExtra("company", company);
						} else if (site == HTICKET) {
							i.putExtra("Grade", hitem.getGrade());
							i.putExtra("company", hitem.getCompany());
						}
						i.putExtra("express_card_num", express_card_num);
						i.putExtra("site", site);
						setResult(RESULT_OK, i);
						finish();
					}
				}

			}
			break;
		default:
			break;
		}
	}

	public void HticketBookSearch() {
		// Every value from hitem is formatted straight into the query string of a GET request.
		String baseurlstr = String
				.format("http://www.hticket.co.kr/booking/bookSearch_seat.action?busGradeName=%s&busGradeNbr=%s&coName=%s&coNbr=%s&directionNbr=%s&hometkt_use_flag=%s&lastTermNbr=%s&lineNbr=%s&rsvOStTermNbr=%s&rsv_oen_limit_cnt=&searchArTermName=%s&searchArTermNbr=%s&searchDate=%s&searchGrade=%s&searchStTermName=%s&searchStTermNbr=%s&searchTime=%s&stTime=%s&upDownFlag=",
						hitem.getBusGradeName(), hitem.getBusGradeNbr(), hitem.getCoName(), hitem.getCoNbr(),
						hitem.getDirectionNbr(), hitem.getHometkt_use_flag(), hitem.getLastTermNbr(),
						hitem.getLineNbr(), hitem.getRsvOStTermNbr(), hitem.getSearchArTermName(),
						hitem.getSearchArTermNbr(), hitem.getSearchDate(), hitem.getSearchGrade(),
						hitem.getSearchStTermName(), hitem.getSearchStTermNbr(), hitem.getSearchTime(),
						hitem.getStTime());
		Document doc = null;
		int count = 0;
		// Makes up to 5 attempts and stops at the first that returns a document. If all 5 fail,
		// hticketChair is set to null.
		do {
			count++;
			try {
				doc = Jsoup.connect(baseurlstr).get();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} while (doc == null && count != 5);
		if (doc == null) {
			hticketChair = null;
			return;
		}

		// Jsoup returns an empty string when no matching input carries the attribute.
		selectFee01 = doc.select("input[name=selectFee01]").attr("value");
		selectFee02 = doc.select("input[name=selectFee02]").attr("value");

		int i = 0;
		// Each checkbox value is treated as one seat. Values 3 and 7 give "3-7-" with i equal to
		// 2.
		Elements contents = doc.select("input[type=checkbox]");
		StringBuilder chair = new StringBuilder();
		for (Element e : contents) {
			String value = e.attr("value");
			chair.append(value + "-");
			i++;
		}
		hticketChair = chair.toString();
		// With 2 checkboxes and 25 red font elements, chairTotalSize is 27.
		chairTotalSize = i + doc.select("font[color=red]").size();
	}

	/**
	 * Scrapes the departure list for the chosen hour and picks the entry whose time contains
	 * startTime. It returns null when fetching or parsing throws an IOException.
	 */
	public KobusMyungjulItem HttpPostData_Myungjul_reservation01_1() {
		try {
			String time = startTime.substring(0, 2);
			// Grade and terminals come from SearchAd's static fields. Start terminal, day and
			// month are zero-padded, kid fills pCnt_050, and man fills pCnt_100.
			String baseurlstr = String
					.format("http://www.kobus.co.kr/web/11_Myungjul/m_reservation_1_1.jsp?BUS_GRA_I=%d&TER_FR=%03d&TER_TO=%s&TIM_TIM_I=%s&Tim_date_Day=%02d&Tim_date_Month=%02d&Tim_date_Year=%s&pCnt_050=%d&pCnt_100=%d&pageCheck=0",
							SearchAd.grade, SearchAd.startTerminal, SearchAd.arriveTerminal, time + "00", SearchAd.mDay,
							SearchAd.mMonth, SearchAd.mYear, kid, man);
			int count = 0;
			Document doc = null;
			do {
				count++;
				try {
					doc = Jsoup.connect(baseurlstr).get();
				} catch (IOException e) {
					// The fifth failure is rethrown so that the outer catch returns null.
					if (count == 5)
						throw e;
					e.printStackTrace();
				}
			} while (doc == null && count != 5);

			// Only inputs with a non-empty value are kept, so indexes below count just those
			// inputs.
			Element element = doc.select("table[width=640]").first();
			Elements all = element.select("input");
			ArrayList<Element> allValue = new ArrayList<Element>();
			for (Element i : all) {
				String str = i.attr("value");
				if (!str.equals(""))
					allValue.add(i);
			}
			ArrayList<KobusMyungjulItem> items = new ArrayList<KobusMyungjulItem>();
			// 22개의 값이 한 배차 정보를 이룸
			for (int i = 9; i < allValue.size() - 16; i++) {
				KobusMyungjulItem item = new KobusMyungjulItem(allValue.get(i + 1).attr("value"), allValue
						.get(i + 2).attr("value"), allValue.get(i + 3).attr("value"), allValue.get(i + 4).attr(
						"value"), allValue.get(i + 5).attr("value"), allValue.get(i + 6).attr("value"), allValue.get(
						i + 7).attr("value"), allValue.get(i + 8).attr("value"), allValue.get(i + 9).attr("value"),
						allValue.get(i + 10).attr("value"), allValue.get(i + 11).attr("value"), allValue.get(i + 12)
								.attr("value"), allValue.get(i + 13).attr("value"), allValue.get(i + 14).attr("value"),
						allValue.get(i + 15).attr("value"), allValue.get(i + 16).attr("value"), allValue.get(i + 17)
								.attr("value"), allValue.get(i + 18).attr("value"), allValue.get(i + 19)
								.attr("value"), allValue.get(i + 20).attr("value"), allValue.get(i + 21).attr("value"),
						allValue.get(i + 22).attr("value"));
				items.add(item);
				i += 21;
			}

			// "14:30" becomes "1430". The last entry whose time contains it wins, and entry 0 is
			// the fallback when none matches.
			String times[] = startTime.split(":");
			time = times[0] + times[1]; // 1430 같은 형태로 받음
			int selectItemNum = 0;
			for (int i = 0; i < items.size(); i += 1) {
				if (items.get(i).getpTim_tim_o().contains(time)) {
					selectItemNum = i;
				}
			}
			return items.get(selectItemNum);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Works like the scraper above but targets the table that has a dwcopytype attribute. It waits
	 * up to 15 seconds per attempt and returns null after 5 failed fetches.
	 */
	public KobusItem HttpPostData_reservation01_1() {
		String time = startTime.substring(0, 2);
		String baseurlstr = String
				.format("http://www.kobus.co.kr/web/03_reservation/reservation01_1.jsp?BUS_GRA_I=%d&TER_FR=%03d&TER_TO=%s&TIM_TIM_I=%s&Tim_date_Day=%02d&Tim_date_Month=%02d&Tim_date_Year=%s&pCnt_050=%d&pCnt_100=%d",
						SearchAd.grade, SearchAd.startTerminal, SearchAd.arriveTerminal, time + "00", SearchAd.mDay,
						SearchAd.mMonth, SearchAd.mYear, kid, man);

		int count = 0;
		Document doc = null;
		do {
			count++;
			try {
				doc = Jsoup.connect(baseurlstr).timeout(15000).get();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} while (doc == null && count != 5);
		if (doc == null)
			return null;

		Element element = doc.select("table[dwcopytype]").first();
		Elements all = element.select("input");
		ArrayList<Element> allValue = new ArrayList<Element>();
		for (Element i : all) {
			String str = i.attr("value");
			if (!str.equals(""))
				allValue.add(i);
		}

		ArrayList<KobusItem> items = new ArrayList<KobusItem>();
		// 22개의 값이 한 배차 정보를 이룸
		for (int i = 9; i < allValue.size() - 3; i++) {
			KobusItem item = new KobusItem(allValue.get(i + 1).attr("value"), allValue.get(i + 2).attr("value"),
					allValue.get(i + 3).attr("value"), allValue.get(i + 4).attr("value"), allValue.get(i + 5).attr(
							"value"), allValue.get(i + 6).attr("value"), allValue.get(i + 7).attr("value"), allValue
							.get(i + 8).attr("value"), allValue.get(i + 9).attr("value"), allValue.get(i + 10).attr(
							"value"), allValue.get(i + 11).attr("value"), allValue.get(i + 12).attr("value"), allValue
							.get(i + 13).attr("value"), allValue.get(i + 14).attr("value"),
					allValue.get(i + 15).attr("value"), allValue.get(i + 16).attr("value"), allValue.get(i + 17).attr(
							"value"), allValue.get(i + 18).attr("value"), allValue.get(i + 19).attr("value"), allValue
							.get(i + 20).attr("value"), allValue.get(i + 21).attr("value"), allValue.get(i + 22).attr(
							"value"));
			items.add(item);
			i += 21;
		}

		// Chooses the entry the same way as above: the last time containing "HHmm" wins, otherwise
		// index 0.
		String times[] = startTime.split(":");
		time = times[0] + times[1]; // 1430 같은 형태로 받음
		int selectItemNum = 0;
		for (int i = 0; i < items.size(); i += 1) {
			if (items.get(i).getpTim_tim_o().contains(time)) {
				selectItemNum = i;
			}
		}

		return items.get(selectItemNum);
	}
}
