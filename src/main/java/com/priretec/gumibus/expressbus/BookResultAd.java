/*
 * Runs one booking request for an express-bus trip on a background thread and hands the outcome
 * back to the activity that started it. initIntent reads the site code and the matching booking
 * data from the launching Intent. BackThread then posts to one of three booking endpoints, picked
 * by site and myungjul, and sends a 0 or 1 result to mHandler. The handler runs on the main
 * thread: a positive result finishes with num and site extras, and anything else shows a dialog
 * whose message is the text the request method left in the shared alert field.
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

import com.priretec.gumibus.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class BookResultAd extends Activity{

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	static final int AldertDialog = 0;
	
	/**
	 * initIntent fills only one of item, item2 and hitem, chosen by site and myungjul, and the
	 * other two stay null; each request method reads only its own one.
	 */
	KobusItem2 item;
	KobusMyungjuItem2 item2;
	HticketItem2 hitem;
	
	/**
	 * 0 selects the kobus requests and 1 the hticket request; the value is also returned to the
	 * caller as the site extra.
	 */
	int site;
	
	/**
	 * true is sent as cad_flag "0" and false as "1".
	 */
	boolean cardKind = true;
	
	/**
	 * Payment fields for site 1; each one is URL-encoded as EUC-KR by encodeParam before it goes
	 * into the hticket query.
	 */
	String cardYear,cardPassword,cardNbr;
	String cardJumin,cardMonth,cardGubunR,cardGubun;
	
	/**
	 * Seat and payment fields for site 0; initIntent replaces these defaults with the Intent
	 * extras, which are null when an extra is missing.
	 */
	String pSeat_no="";
	String express_card_num="";
	String express_card_express_year="";
	String express_card_express_month="";
	String express_jumin_num="";
	
	/**
	 * Selects item2 and the Myungjul endpoint instead of item and the regular reservation
	 * endpoint.
	 */
	boolean myungjul = false;
	/**
	 * Written by the request methods on the background thread and read by onCreateDialog as the
	 * dialog message.
	 */
	String alert;
	/**
	 * what is 0 for the site 0 requests and 1 for site 1; both cases take the same action.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				// The request methods return only 0 or 1, so a success always carries num 1.
				if(msg.arg1 > 0){
					Intent intent = new Intent();
					intent.putExtra("num", msg.arg1);
					intent.putExtra("site", site);
					setResult(RESULT_OK, intent);
					finish();
				}
				else{
					showDialog(AldertDialog);
				}
				break;
			case 1:
				if(msg.arg1 > 0){
					Intent intent = new Intent();
					intent.putExtra("num", msg.arg1);
					intent.putExtra("site", site);
					setResult(RESULT_OK, intent);
					finish();
				}
				else{
					showDialog(AldertDialog);
				}
				break;
			}
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_express_searchad);
		
		// Must run before the thread starts, because the request methods read the fields it sets.
		initIntent();
		
		ImageView image1 = (ImageView)findViewById(R.id.imageView1);
		image1.setImageResource(R.drawable.defaultad);
		
		BackThread backTread = new BackThread();
		// As a daemon, the thread does not keep the process alive on its own.
		backTread.setDaemon(true);
		backTread.start();
	}
	
	public void initIntent(){
		
		Intent intent = getIntent();
		// Defaults to 0, the kobus path, when the extra is absent.
		site = intent.getIntExtra("site", 0);
		
		if(site == 0){
			myungjul = intent.getBooleanExtra("myungjul",false);
			cardKind = intent.getBooleanExtra("cardKind", true);
			
			if(myungjul){
				// Both branches read the same "kobusItem2" extra; myungjul decides which
				// Parcelable type it is read as.
				item2 = intent.getParcelableExtra("kobusItem2");
			}
			else{
				item = intent.getParcelableExtra("kobusItem2");
			}
			
			pSeat_no = intent.getStringExtra("pSeat_no");
			express_card_num = intent.getStringExtra("express_card_num");
			express_card_express_year = intent.getStringExtra("express_card_express_year");
			express_card_express_month = intent.getStringExtra("express_card_express_month");
			express_jumin_num = intent.getStringExtra("express_jumin_num");
		}
		else if(site == 1){
			
			cardYear = intent.getStringExtra("cardYear");
			cardPassword = intent.getStringExtra("cardPassword");
			cardNbr = intent.getStringExtra("cardNbr");
			cardJumin = intent.getStringExtra("cardJumin");
			
			cardMonth = intent.getStringExtra("cardMonth");
			cardGubunR = intent.getStringExtra("cardGubunR");
			cardGubun = intent.getStringExtra("cardGubun");
			
			hitem = intent.getParcelableExtra("hitem");
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id){
		case AldertDialog:
			// Confirming finishes with num 0 and no site extra, still as RESULT_OK, so the caller
			// has to check num.
			return new AlertDialog.Builder(this)
			.setTitle("알립니다.")
			.setMessage(alert)
			.setPositiveButton("확인",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					Intent intent = new Intent();
					intent.putExtra("num", 0);
					setResult(RESULT_OK, intent);
					finish();
				}
			}).create();
		default:
			return null;
		}
	}
	
	class BackThread extends Thread{
		
		public void run(){
			
			// Stays 0, and no message is sent, when site is neither 0 nor 1; in that case the
			// screen stays open.
			int i=0;
			
			if(site == 0){
				
				if(myungjul){
					i = HttpPostData_Myungjul();
				}
				else{
					i = HttpPostData();
				}
	
				Message msg = Message.obtain();
				msg.what = 0;
				msg.arg1 = i;
				// Delivered through mHandler so that finish and showDialog run on the main thread,
				// 3000 ms after the request returns.
				mHandler.sendMessageDelayed(msg, 3000);
			}
			else if(site == 1){
				i = Http_Hticket();
	
				Message msg = Message.obtain();
				msg.what = 1;
				msg.arg1 = i;
				mHandler.sendMessageDelayed(msg, 3000);
			}
			
			
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	/**
	 * Books the trip in item by sending every field in the query string of a POST, then keeps only
	 * the reply's alert lines. It returns 1 only when the extracted alert text contains the
	 * completion message, and 0 on a network error, a short reply or any other message.
	 */
	public int HttpPostData(){
		
		int reutnValue = 0;
		
		String cad_flag;
		
		if(cardKind){
			cad_flag = "0";
		}
		else{
			cad_flag = "1";
		}
		
		String jumin2 = "%C3%81%C3%96%C2%B9%C3%8E%C2%B9%C3%B8%C3%88%C2%A3%20%C2%B5%C3%9E%207%C3%80%C3%9A%C2%B8%C2%AE";
		
		// Values from item are inserted as they are, while the card, jumin, month and year values
		// pass through encodeParam; pUsrCard is always 1.
		String baseurlstr = 
			String.format("https://www.kobus.co.kr/web/03_reservation/reservation01_4.jsp?" +
				"Jumin=%s&cad_flag=%s&koreng=%s&pBus_gra=%s&pCAD_NO=%s&pCardform=%s&pChg_Ter_To=%s&pChg_Tim_Tim=%s&" +
				"pCnt_050=%s&pCnt_100=%s&pCor_cod=%s&pExc_amt=%s&pExm_amt=%s&pFee_050=%s&pFee_100=%s&pGet_Lin=%s&" +
				"pLin_tim=%s&pSeat_no=%s&pSer_num=%s&pSev_call=%s&pTer_fr=%s&pTer_sfr=%s&" +
				"pTer_sto=%s&pTer_to=%s&pTic_cod=%s&pTim_dte=%s&pTim_tim=%s&pUSR_JUMIN=%s&" +
				"pUsrCard=%s&pVIL_MONTH=%s&pVIL_YEAR=%s",
				jumin2,cad_flag,item.getKoreng(),item.getpBus_gra(),encodeParam(express_card_num),item.getpCardform(),
				item.getpChg_Ter_To(),item.getpChg_Tim_Tim(),item.getpCnt_050(),item.getpCnt_100(),
				item.getpCor_cod(),item.getpExc_amt(),item.getpExm_amt(),item.getpFee_050(),item.getpFee_100(),
				item.getpGet_Lin(),item.getpLin_tim(),pSeat_no,item.getpSer_num(),item.getpSev_call(),
				item.getpTer_fr(),item.getpTer_sfr(),item.getpTer_sto(),item.getpTer_to(),item.getpTic_cod(),
				item.getpTim_dte(),item.getpTim_tim(), encodeParam(express_jumin_num), 1,
				encodeParam(express_card_express_month),encodeParam(express_card_express_year));
		
		
		HttpPost httpPost = new HttpPost(baseurlstr);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		String html = "";
		
		try {
			// A ClientProtocolException or IOException is only printed; html stays empty, so the
			// method returns 0 and alert keeps its earlier value.
			HttpResponse response = httpClient.execute(httpPost);
			BufferedReader in;
			StringBuilder sb = new StringBuilder();
			
			
			
			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"euc-kr"));
			String line = null;
			while ((line = in.readLine()) != null) {
				// keep only the alert script lines of the response
				if(line.contains("alert")){
					// One fixed notice line is left out even though it contains "alert".
					if(!line.contains("홈티켓발행은 예약인원 6명 이하일때만 가능합니다, 출발터미널에서 예약발권받으시기 바랍니다")){	
						sb.append(line + '\n');
												
					}
				}
			}
			in.close();
			html = sb.toString();
		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		
		// The 9-character minimum keeps the substring range valid: a length of 9 gives
		// substring(5, 5), which is empty, and a length of 20 gives characters 5 to 15.
		if(html != null && html.length() >= 9){
			html.trim();
			
			
			// Drops the first 5 and the last 4 characters of the collected alert lines.
			alert = html.substring(5, html.length()-4);
			
			if(alert.contains("예약이 완료되었습니다.")){
				reutnValue = 1;
			}
			
		}
		
		return reutnValue;
	}
	
	/**
	 * Works the same way as HttpPostData, but for item2 against the Myungjul endpoint, and it
	 * sends no pLin_tim parameter.
	 */
	public int HttpPostData_Myungjul(){
		
		int reutnValue = 0;
		
		String cad_flag;
		
		if(cardKind){
			cad_flag = "0";
		}
		else{
			cad_flag = "1";
		}
		
		String jumin2 = "%C1%D6%B9%CE%B9%F8%C8%A3+%B5%DE+7%C0%DA%B8%AE";
		
		String baseurlstr = 
			String.format("https://www.kobus.co.kr/web/11_Myungjul/m_reservation_3.jsp?" +
				"Jumin=%s&cad_flag=%s&koreng=%s&pBus_gra=%s&pCAD_NO=%s&pCardform=%s&pChg_Ter_To=%s&pChg_Tim_Tim=%s&" +
				"pCnt_050=%s&pCnt_100=%s&pCor_cod=%s&pExc_amt=%s&pExm_amt=%s&pFee_050=%s&pFee_100=%s&pGet_Lin=%s&" +
				"pSeat_no=%s&pSer_num=%s&pSev_call=%s&pTer_fr=%s&pTer_sfr=%s&" +
				"pTer_sto=%s&pTer_to=%s&pTic_cod=%s&pTim_dte=%s&pTim_tim=%s&pUSR_JUMIN=%s&" +
				"pUsrCard=%s&pVIL_MONTH=%s&pVIL_YEAR=%s",
				jumin2,cad_flag,item2.getKoreng(),item2.getpBus_gra(),encodeParam(express_card_num),item2.getpCardform(),
				item2.getpChg_Ter_To(),item2.getpChg_Tim_Tim(),item2.getpCnt_050(),item2.getpCnt_100(),
				item2.getpCor_cod(),item2.getpExc_amt(),item2.getpExm_amt(),item2.getpFee_050(),item2.getpFee_100(),
				item2.getpGet_Lin(),pSeat_no,item2.getpSer_num(),item2.getpSev_call(),
				item2.getpTer_fr(),item2.getpTer_sfr(),item2.getpTer_sto(),item2.getpTer_to(),item2.getpTic_cod(),
				item2.getpTim_dte(),item2.getpTim_tim(), encodeParam(express_jumin_num), 1,
				encodeParam(express_card_express_month),encodeParam(express_card_express_year));
		
		
		HttpPost httpPost = new HttpPost(baseurlstr);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		String html = "";
		
		try {
			HttpResponse response = httpClient.execute(httpPost);
			BufferedReader in;
			StringBuilder sb = new StringBuilder();
			
			
			
			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"euc-kr"));
			String line = null;
			while ((line = in.readLine()) != null) {
				// keep only the alert script lines of the response
				if(line.contains("alert")){
					if(!line.contains("홈티켓발행은 예약인원 6명 이하일때만 가능합니다, 출발터미널에서 예약발권받으시기 바랍니다")){		
						sb.append(line + '\n');
												
					}
				}
			}
			in.close();
			html = sb.toString();
		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		
		if(html != null && html.length() >= 9){
			html.trim();
			
			alert = html.substring(5, html.length()-4);
			
			if(alert.contains("예약이 완료되었습니다.")){
				reutnValue = 1;
			}
			
		}
		
		return reutnValue;
	}
	
	/**
	 * Books the hticket trip in hitem, with the card fields, through a POST that carries every
	 * value in the query string. It returns 1 when the reply was read and has no error marker, and
	 * 0 otherwise; on a network error it returns early without touching alert.
	 */
	public int Http_Hticket(){
		
		int reutnValue = 0;
		
		String seatTypeCntName = null;
		String searchStTermName = null;
		String searchArTermName = null;
		String coName = null;
		String busGradeName = null;
		
		
		try {
			// Korean display names are URL-encoded as EUC-KR; if the charset is rejected, every
			// one of the five stays null.
			seatTypeCntName = URLEncoder.encode(hitem.getSeatTypeCntName(),"euc-kr");
			searchStTermName = URLEncoder.encode(hitem.getSearchStTermName(),"euc-kr");
			searchArTermName = URLEncoder.encode(hitem.getSearchArTermName(),"euc-kr");
			coName = URLEncoder.encode(hitem.getCoName(),"euc-kr");
			busGradeName = URLEncoder.encode(hitem.getBusGradeName(),"euc-kr");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		// Numeric and code fields from hitem are inserted as they are; only the five names above
		// and the card fields are encoded.
		String baseurlstr = 
			String.format("https://www.hticket.co.kr/booking/bookRealBooking.action?" +
				"stTime=%s&seatTypeCntName=%s&seatTypeCnt=%s&seatTotNbr=%s&" +
				"seatTotFee=%s&searchStTermNbr=%s&searchStTermName=%s&searchDate=%s&" +
				"searchArTermNbr=%s&searchArTermName=%s&rsvTime=%s&rsvStTermNbr=%s&" +
				"rsvOStTermNbr=%s&rsvNbr=%s&rsvDate=%s&payType=%s&" +
				"lineNbr=%s&lastTermNbr=%s&hometkt_use_flag=%s&directionNbr=%s&coNbr=%s&" +
				"coName=%s&cardYear=%s&cardPassword=%s&cardNbr=%s&cardMonth=%s&cardJumin=%s&cardGubunR=%s&" +
				"cardGubun=%s&busGradeNbr=%s&busGradeName=%s",
				hitem.getStTime(),seatTypeCntName,hitem.getSeatTypeCnt(),hitem.getSeatTotNbr(),
				hitem.getSeatTotFee(),hitem.getSearchStTermNbr(),searchStTermName,hitem.getSearchDate(),
				hitem.getSearchArTermNbr(),searchArTermName,hitem.getRsvTime(),hitem.getRsvStTermNbr(),
				hitem.getRsvOStTermNbr(),hitem.getRsvNbr(),hitem.getRsvDate(),hitem.getPayType(),
				hitem.getLineNbr(),hitem.getLastTermNbr(),hitem.getHometkt_use_flag(),hitem.getDirectionNbr(),hitem.getCoNbr(),
				coName,encodeParam(cardYear),encodeParam(cardPassword),encodeParam(cardNbr),
				encodeParam(cardMonth),encodeParam(cardJumin),encodeParam(cardGubunR),
				encodeParam(cardGubun),hitem.getBusGradeNbr(),busGradeName);
			
		
		HttpPost httpPost = new HttpPost(baseurlstr);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		String html = "";
		
		try {
			HttpResponse response = httpClient.execute(httpPost);
			BufferedReader in;
			StringBuilder sb = new StringBuilder();
			
			
			
			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(),"euc-kr"));
			String line = null;
			while ((line = in.readLine()) != null) {
				// The whole body is kept, not only alert lines, because the result is decided by
				// parsing the HTML below.
				sb.append(line + '\n');
			}
			in.close();
			html = sb.toString();
			
		} 
		catch (ClientProtocolException e) 
		{
			e.printStackTrace();
			return reutnValue;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			return reutnValue;
		}
		
		 // Success means a reply came and no centered div contains "오류메세지". On failure, alert gets
		 // the text of those divs.
		 Document doc = Jsoup.parse(html);
		 Elements contents = doc.select("div[align=center]");
		 
		 if(contents.text().contains("오류메세지")){
			 reutnValue = 0;
			 alert = contents.text();
		 }
		 else{
			 reutnValue = 1;
		 }
		
		return reutnValue;
	}
	
	/**
	 * Returns null for null, the EUC-KR URL-encoded form otherwise (for example "12 34" becomes
	 * "12+34"), and the raw value if the charset is unsupported.
	 */
	private static String encodeParam(String value){
		if(value == null){
			return null;
		}
		try {
			return URLEncoder.encode(value, "euc-kr");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
}
