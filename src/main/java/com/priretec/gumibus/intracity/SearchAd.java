/*
 * Shows a placeholder ad while a background thread asks the city bus information web service for
 * routes between two stops passed in the starting intent. The returned HTML is parsed with Jsoup
 * into TransferData items in transferArray, either direct routes or routes with one transfer.
 * Three seconds after the fetch, the handler on the main thread does one of two things. It either
 * shows a no-bus dialog that closes the screen, or it forwards the list and both stops to
 * RouteResult.
 */
package com.priretec.gumibus.intracity;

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

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SearchAd extends Activity {
	/**
	 * Dialog id used with showDialog; onCreateDialog builds the no-route alert for it.
	 */
	static final int AldertDialog = 0;
	ArrayList<TransferData> transferArray = new ArrayList<TransferData>();
	
	/**
	 * The d fields describe the source stop and the a fields the destination, as the request URL
	 * sends them.
	 */
	String dStationName;
	int dsid = 0;
	double dlatitude = 0;
	double dlongitude = 0;
	
	String aStationName;
	int asid = 0;
	double alatitude = 0;
	double alongitude = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_express_searchad);
		initIntent();
		ImageView iv = (ImageView)findViewById(R.id.imageView1);
		iv.setImageResource(R.drawable.defaultad);
		// Network work runs off the main thread; as a daemon it does not keep the process alive.
		BackThread thread = new BackThread();
		thread.setDaemon(true);
		thread.start();
	}	
	
	public void initIntent() {
		Intent intent = getIntent();
		// Missing extras fall back to 0 or a null name, and these are sent on unchanged.
		dStationName = intent.getStringExtra("dStationName");
		dsid = intent.getIntExtra("dSid",0);
		dlatitude = intent.getDoubleExtra("dLatitude", 0);
		dlongitude = intent.getDoubleExtra("dLongitude", 0);
		
		aStationName = intent.getStringExtra("aStationName");
		asid = intent.getIntExtra("aSid",0);
		alatitude = intent.getDoubleExtra("aLatitude", 0);
		alongitude = intent.getDoubleExtra("aLongitude", 0);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {		
		Dialog dialog = null;
		switch (id) {			
		case AldertDialog:
			dialog = new AlertDialog.Builder(this)
					.setTitle("알립니다.")
					.setMessage("이동 가능한 버스가 없습니다")
					.setPositiveButton("확인",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									finish();
								}
							}).create();
			break;		
		default:
			break;
		}
		return dialog;
	}
	private static final int NONSTOP = 0;
	private static final int TRANSFER = 1;
	@SuppressWarnings("deprecation")
	public void HttpPostData(){
		// The six values fill the query in order: source id, X, Y, then destination id, X, Y, with
		// latitude placed in X and longitude in Y as passed.
		String url = String.format("http://bis.gumi.go.kr/GCBIS/web/map01/srchSrcDst.do?srcStopId=%d&srcStopX=%f&srcStopY=%f&dstStopId=%d&dstStopX=%f&dstStopY=%f"
				, dsid, dlatitude, dlongitude, asid, alatitude, alongitude);
		Document doc;
		try {
			doc = Jsoup.connect(url)
	    	.timeout(30000)
	    	.userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:2.0) Gecko/20100101 Firefox/4.0")
	    	.referrer("http://bis.gumi.go.kr/GCBIS/web/map01/main.do")
	    	.get(); 
  	   int i;
		   // Header cells come in route blocks: a direct route spans 4 cells with its name at i+1,
		   // a transfer route 7 cells with names at i+1 and i+4; the loop's own i++ adds the last
		   // step, so a direct block at 0 moves i to 4. Any other header text ends the scan.
		   Elements headers = doc.select("th");
	   
			   for(i = 0; i < headers.size(); i++) {
				   if(headers.get(i).text().equals("미환승")) {
					TransferData data = new TransferData(headers.get(i+1).text());
					transferArray.add(data);
					i+=3;
				   } else if (headers.get(i).text().equals("환승")) {
					TransferData data = new TransferData(headers.get(i+1).text(),headers.get(i+4).text());
					transferArray.add(data);
					i+=6;
				} else {
					break;
				}		
			}
			   
			   // Data cells are used in the same order as the headers: 5 per direct route, read at
			   // offsets 0, 2, 3 and 4, and 8 per transfer route, which adds the second bus at 5
			   // to 7; j walks transferArray in step, and cells past the last route are left unread.
			   if(transferArray.size() !=0) {
				   Elements content = doc.select("td");
				   int j = 0;
				   for(i = 0; i < content.size() && j < transferArray.size(); ) {
					   TransferData data = transferArray.get(j);
					   //미환승
					   if(data.getType() == NONSTOP) {
						   data.setMeg(content.get(i).text());
						   data.setFirstbus_geton(content.get(i+2).text());
						   data.setFirstbus_count(content.get(i+3).text());
						   data.setFirstbus_getoff(content.get(i+4).text());
						   i+=5;
					   } else if (data.getType() == TRANSFER) {//환승
						   //환승역정보
						   data.setMeg(content.get(i).text());
						   //1번 버스
						   data.setFirstbus_geton(content.get(i+2).text());
						   data.setFirstbus_count(content.get(i+3).text());
						   data.setFirstbus_getoff(content.get(i+4).text());
						   //2번버스
						   data.setSecondbus_geton(content.get(i+5).text());
						   data.setSecondbus_count(content.get(i+6).text());
						   data.setSecondbus_getoff(content.get(i+7).text());

						   i+=8;
					   }
					   j++;
				   }
			   }
	   
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				
					// arg1 carries the thread's verdict: above 0 means no route was found.
					if(msg.arg1>0) {
						showDialog(AldertDialog);						
						break;
					}else{

						Intent intent=new Intent(SearchAd.this,RouteResult.class);						
						// The list travels as a Serializable extra, which needs its elements to be
						// serializable too.
						intent.putExtra("transferArray", transferArray);
						intent.putExtra("dStationName", dStationName);
						intent.putExtra("dSid", dsid);
						intent.putExtra("dLatitude", dlatitude);
						intent.putExtra("dLongitude", dlongitude);
						intent.putExtra("aStationName", aStationName);
						intent.putExtra("aSid", asid);
						intent.putExtra("aLatitude", alatitude);
						intent.putExtra("aLongitude", alongitude);
						startActivity(intent);
						finish();
						break;
					}
					
			default:
				break;
							
			}
		}
	};
	
	class BackThread extends Thread {
		
		@Override
		public void run() {
			HttpPostData();
			// Both outcomes post message 0 with a 3000 ms delay, keeping the ad on screen at least
			// that long; arg1 of 1 means empty and 0 means found.
			if(transferArray.size()==0){
				Message msg = Message.obtain();
				msg.what = 0;
				msg.arg1 = 1;
				mHandler.sendMessageDelayed(msg, 3000);
			}
			else{				
				Message msg = Message.obtain();
				msg.what = 0;
				msg.arg1 = 0;
				mHandler.sendMessageDelayed(msg, 3000);
				
			}
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				
				e.printStackTrace();
			}
		}
	}	
}
