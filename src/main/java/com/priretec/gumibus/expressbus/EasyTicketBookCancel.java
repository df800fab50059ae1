/*
 * The nine reservation fields that initIntent copies from the Intent are sent unchanged as an
 * EUC-KR form, first to the cancel-certification page and then to the cancel page. Both requests
 * use one HttpClient taken from GumibusApplication. BackThread turns the outcome into 1 or 0 and
 * hands it to mHandler, which acts on the main thread 10 seconds later. The fields are shared
 * between initIntent and the background thread, so initIntent has to finish first, and onCreate
 * makes sure it does.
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
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * Cancels an easyticket reservation in two POSTs on a background thread, then finishes with num 1
 * and site 2, or shows the error dialog when a request failed.
 */
public class EasyTicketBookCancel extends Activity{

	static final int AldertDialog = 0;
	
	/**
	 * Each field is copied from the Intent extra of the same name and is null when that extra is
	 * missing.
	 */
	String sTime;
	String sTicketB;
	String sTicketA;
	String StartNum;
	String ArriveNum;
	String sRsvTime;
	String sRsvDate;
	String sGrade;
	String sDate;
	
	/**
	 * Reports num 1 when both requests were answered (arg1 1); otherwise shows the error dialog.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				// arg1 is 0 only when HttpPostData caught an IOException.
				if(msg.arg1 == 0){
					showDialog(AldertDialog);
					break;
				}
				Intent intent = new Intent();
				intent.putExtra("num", 1);
				intent.putExtra("site", 2);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_express_searchad);
		
		// Must run before BackThread starts, since HttpPostData reads these fields.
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
		sTime = intent.getStringExtra("sTime");
		sTicketB = intent.getStringExtra("sTicketB");
		sTicketA = intent.getStringExtra("sTicketA");
		StartNum = intent.getStringExtra("StartNum");
		ArriveNum = intent.getStringExtra("ArriveNum");
		sRsvTime = intent.getStringExtra("sRsvTime");
		sRsvDate = intent.getStringExtra("sRsvDate");
		sGrade = intent.getStringExtra("sGrade");
		sDate = intent.getStringExtra("sDate");
		
	}
	
	/**
	 * Shown by mHandler when a cancel request failed; it returns num 0.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id){
		case AldertDialog:
			return new AlertDialog.Builder(this)
			.setTitle("알립니다.")
			.setMessage("에러")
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
			
			int i=0;
			
			// 1 when both requests were answered, 0 when one failed.
			i = HttpPostData();
			
			Message msg = Message.obtain();
			msg.what = 0;
			msg.arg1 = i;
			// Hands the result to the main thread, where mHandler finishes or shows the dialog,
			// 10000 ms after the requests complete.
			mHandler.sendMessageDelayed(msg, 10000);
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Returns 1 once the second response body has been read to the end, and 0 if either request or
	 * the read throws an IOException. The content of the responses does not change the result.
	 */
	public int HttpPostData(){
			
		String baseurlstr =
				"https://www.easyticket.co.kr/BusRsvQry/Cancel/BusRsvCancelCert.asp";
		try {
			// The cast requires the application object to be a GumibusApplication.
			GumibusApplication gumibusApp = (GumibusApplication) getApplication();
			HttpClient httpclient = gumibusApp.getHttpPostInstance();

			HttpPost httppost = new HttpPost(baseurlstr);

			List<BasicNameValuePair> params = new ArrayList<>();
			params.add(new BasicNameValuePair("sTime", sTime));
			params.add(new BasicNameValuePair("sTicketB", sTicketB));
			params.add(new BasicNameValuePair("sTicketA", sTicketA));
			params.add(new BasicNameValuePair("StartNum", StartNum));
			params.add(new BasicNameValuePair("ArriveNum", ArriveNum));
			params.add(new BasicNameValuePair("sRsvTime", sRsvTime));
			params.add(new BasicNameValuePair("sRsvDate", sRsvDate));
			params.add(new BasicNameValuePair("sGrade", sGrade));
			params.add(new BasicNameValuePair("sDate", sDate));


			// The form body is encoded as EUC-KR, and each request carries the same User-Agent
			// header.
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(params,
			"EUC-KR");
			httppost.setHeader("User-Agent",
			"Mozilla/4.0 (compatible;MSIE 8.0)");
			httppost.setEntity(formEntity);

			HttpResponse response;

			
			
			// Runs before the cancel post; an IOException here skips the second request and
			// returns 0.
			response = httpclient.execute(httppost);
			
			
			String baseurlstr2 = "https://www.easyticket.co.kr/BusRsvQry/Cancel/BusRsvCancel.asp";
			HttpPost httppost2 = new HttpPost(baseurlstr2);

			List<BasicNameValuePair> params2 = new ArrayList<>();
			params2.add(new BasicNameValuePair("sTime", sTime));
			params2.add(new BasicNameValuePair("sTicketB", sTicketB));
			params2.add(new BasicNameValuePair("sTicketA", sTicketA));
			params2.add(new BasicNameValuePair("StartNum", StartNum));
			params2.add(new BasicNameValuePair("ArriveNum", ArriveNum));
			params2.add(new BasicNameValuePair("sRsvTime", sRsvTime));
			params2.add(new BasicNameValuePair("sRsvDate", sRsvDate));
			params2.add(new BasicNameValuePair("sGrade", sGrade));
			params2.add(new BasicNameValuePair("sDate", sDate));


			UrlEncodedFormEntity formEntity2 = new UrlEncodedFormEntity(params2,
			"EUC-KR");
			httppost2.setHeader("User-Agent",
			"Mozilla/4.0 (compatible;MSIE 8.0)");
			httppost2.setEntity(formEntity);

			HttpResponse response2;

			// Sent through the same client instance as the certification post.
			response2 = httpclient.execute(httppost2);

			String html2 = "";
			BufferedReader in2;
			StringBuilder sb2 = new StringBuilder();
			in2 = new BufferedReader(new InputStreamReader(response2
					.getEntity().getContent(), "euc-kr"));

			String bufString2 = null;
			while ((bufString2 = in2.readLine()) != null) {
				sb2.append(bufString2 + '\n');
			}
			in2.close();
			html2 = sb2.toString();	
			
			
			
			// Reached only after both posts and the full read of the second body have succeeded.
			return 1;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
		

}
