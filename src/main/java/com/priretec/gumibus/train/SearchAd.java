/*
 * Reads route and date parameters from the launching intent, shows a fixed image, and starts a
 * daemon thread that fetches a timetable page over HTTP and parses it into tLineDataArray. When
 * parsing returns, the thread posts a message delayed three seconds to a handler on the UI thread.
 * The handler forwards the same parameters plus the parsed list to TrainList and finishes this
 * activity. The worker thread writes the list and the handler reads it only after that message is
 * sent.
 */
package com.priretec.gumibus.train;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.priretec.gumibus.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SearchAd extends Activity {
	
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	final static int AldertDialog = 0;
	
	/**
	 * Appended to by HttpPostData on the background thread, then sent whole as an intent extra.
	 */
	ArrayList<TrainListData> tLineDataArray = new ArrayList<TrainListData>();
	
	int jobid = 0;
	int hour = 0;
	String goabrddt = "";
	String date = "";
	String departureTerminal = "";
	String destinationTerminal = "";
	/**
	 * Holds the selected list index until HttpPostData overwrites it with the server's train code.
	 */
	int traintype = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_express_searchad);
		
		// Init
		initIntent();
		
		ImageView imageview = (ImageView)findViewById(R.id.imageView1);
		imageview.setImageResource(R.drawable.defaultad);
		
		// Load the timetable in the background
		BackThread bt = new BackThread();
		// Daemon, so a thread still blocked on the network does not keep the process alive.
		bt.setDaemon(true);
		bt.start();
		
	}
	
	public void initIntent()
	{
		Intent intent = getIntent();
		// The launcher must supply extras; with none, bundle is null and the reads below throw.
		Bundle bundle = intent.getExtras();
		
		// jobId, GoHour, goabrddt, date, gostart, goend, selgotrain
		jobid = bundle.getInt("jobId");
		hour = bundle.getInt("goHour");
		goabrddt = bundle.getString("goabrddt");
		date = bundle.getString("date");
		departureTerminal = bundle.getString("gostart");
		destinationTerminal = bundle.getString("goend");
		traintype = bundle.getInt("selgotrain");
	}

	class BackThread extends Thread {
		@Override
	    public void run() {
			// Blocks on the network; the 5000 ms Jsoup timeout bounds the wait.
			HttpPostData();
			
	        Message msg = Message.obtain();
	        msg.what = 0;
	        msg.arg1 = 0;
	        // arg1 is 0, so the handler takes the TrainList branch about three seconds after
	        // parsing ends.
	        mHandler.sendMessageDelayed(msg,3000);
	        
	        
	        try {
	            Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    }
	}
	
    /**
     * Created during activity construction on the main thread, so messages are handled on the UI
     * thread.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(Message msg){
            switch (msg.what) {
            case 0:
                // A positive arg1 shows the error dialog, whose OK button finishes the activity.
                if(msg.arg1>0) {
                    showDialog(AldertDialog);
                }else {
                    
                    // 화면 전환.
                	Intent intent = new Intent(SearchAd.this, TrainList.class);

            		intent.putExtra("jobId", jobid);
            		intent.putExtra("goHour", hour);
            		intent.putExtra("goabrddt", goabrddt);
            		intent.putExtra("date", date);
            		intent.putExtra("gostart", departureTerminal);
            		intent.putExtra("goend", destinationTerminal);
            		// By now this is the converted server code, not the original index.
            		intent.putExtra("selgotrain", traintype);
            		intent.putExtra("tLineDataArray", tLineDataArray);
        			startActivity(intent);
        			finish();
                }
            }
       }
    };
    
    /**
     * Ids other than AldertDialog return null.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
        case AldertDialog:
            dialog = new AlertDialog.Builder(this)
                    .setTitle("알립니다.")
                    .setMessage("에러  ")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) { 
                            finish();
                        }
                    })
                    .create();     
        }
        return dialog;
    }

    public void HttpPostData(){
    	try {
    		
    		String departureTerminalStr = "";
    		String departureTerminalEncode = departureTerminal;
    		// Builds JavaScript-style %u escapes. For example, 가 is encoded by URLEncoder in
    		// UTF-16BE as %AC%00. Stripping the percent signs leaves AC00, and the loop emits
    		// %uAC00. The four-digit grouping holds only if every character is escaped; URLEncoder
    		// leaves ASCII letters and digits as they are.
    		departureTerminalEncode = URLEncoder.encode(departureTerminalEncode, "UTF-16BE");
    		departureTerminalEncode = departureTerminalEncode.replace("%", "");
    		for(int i=0; i<departureTerminalEncode.length(); i+=4) {
    			departureTerminalStr+="%u";
    			departureTerminalStr+=departureTerminalEncode.substring(i, i+4);
    		}
          
    		Log.i("train", departureTerminalStr);
    		
    		String destinationTerminalStr = "";
    		String destinationTerminalEncode = destinationTerminal;
    		// Same %u conversion for the destination name.
    		destinationTerminalEncode = URLEncoder.encode(destinationTerminalEncode, "UTF-16BE");
    		destinationTerminalEncode = destinationTerminalEncode.replace("%", "");
    		for(int i=0; i<destinationTerminalEncode.length(); i+=4) {
    			destinationTerminalStr+="%u";
    			destinationTerminalStr+=destinationTerminalEncode.substring(i, i+4);
            }  // for
          
          String baseurlstr;
          
          // Map the selected index to the server's train code
          switch(traintype) {
          
          // Example: index 2 becomes 9, sent as 09 by %02d. An index above 6 is left unchanged.
          case 0:
        	  traintype = 5;
        	  break;
          case 1:
        	  traintype = 0;
        	  break;
          case 2:
        	  traintype = 9;
        	  break;
          case 3:
        	  traintype = 1;
        	  break;
          case 4:
        	  traintype = 2;
        	  break;
          case 5:
        	  traintype = 4;
        	  break;
          case 6:
        	  traintype = 3;
        	  break;
          }
          
          // The terminal strings already contain %u sequences, so UTF-8 encoding turns each % into
          // %25; %uAC00 travels as %25uAC00. The hour is zero-padded, so 7 is sent as 07.
          baseurlstr = String.format("http://m.korail.com/servlets/mo.mo21100.sw_mo21111_i1Svt?" +
  		              "txtJobId=%d" +
  		              "&txtGoHour=%s" +
  		              "&selGoTrain=%02d" +
  		              "&txtGoAbrdDt=%s" +
  		              "&txtGoStart=%s" +
  		              "&txtGoEnd=%s" +
  		              "&checkStnNm=Y" +
  		              "&txtMenuId=11",
  		              
  		              jobid,
  		              String.format("%02d", hour),
  		              traintype,
  		              goabrddt,
  		              URLEncoder.encode(departureTerminalStr, "UTF-8"),
  		              URLEncoder.encode(destinationTerminalStr, "UTF-8"));
          	
          	Log.i("url", baseurlstr);
            
          try {
  			// On an IOException nothing is added to the list, but the handler message is still
  			// sent, so TrainList opens with an empty list.
  			Document doc = Jsoup.connect(baseurlstr)
  					.timeout(5000).get();
  			Element body_elements = doc.body();
  			
  			Elements li_elements = body_elements.select("li");
  			ArrayList<TrainData> tDataArray = new ArrayList<TrainData>();
  			for(Element ele : li_elements) {
  				// Each li's onclick value is a "fn_menu('a','b',...);" call. Removing whitespace,
  				// quotes and the call wrapper leaves a plain comma-separated list. An li with fewer
  				// than ten fields holds no train and is skipped.
  				String allstr = ele.attr("onclick");
  				allstr = allstr.replace(" ", "");
  				allstr = allstr.replace("\n", "");
  				allstr = allstr.replace("\r", "");
  				allstr = allstr.replace("\t", "");
  				allstr = allstr.replace("'", "");
  				allstr = allstr.replace("fn_menu(", "");
  				allstr = allstr.replace(");", "");

  				String[] allStrArray = allstr.split(",");
  				if(allStrArray.length < 10) continue;
  				
  				// Fields are taken by position 0 to 9; any further fields are ignored.
  				TrainData tdata = new TrainData(allStrArray[0],
  						allStrArray[1],
  						allStrArray[2],
  						allStrArray[3],
  						allStrArray[4],
  						allStrArray[5],
  						allStrArray[6],
  						allStrArray[7],
  						allStrArray[8],
  						allStrArray[9]);
  				tDataArray.add(tdata);

  				Log.i("onclick", allstr);
                }
            
  			Elements div_elements = body_elements.select("div");
  			
  			// Each train is expected to appear as three divs: type, number and time. If the count
  			// is not a multiple of three, no rows are built.
  			if(div_elements.size()%3 == 0) {
  				int loop = 0;
  				while(loop<div_elements.size()) {
  					Log.i("onclick", div_elements.get(loop).text());
  					Log.i("onclick", div_elements.get(loop+1).text());
  					Log.i("onclick", div_elements.get(loop+2).text());
  					
  					TrainListData lineData = new TrainListData();
  					lineData.trainType = div_elements.get(loop).text();
  					lineData.trainNumber = div_elements.get(loop+1).text();
  					lineData.trainTime = div_elements.get(loop+2).text();
  					// The k-th div triple is paired with the k-th li that had at least ten fields.
  					// If there are fewer such li entries than triples, get throws
  					// IndexOutOfBoundsException on the worker thread.
  					lineData.trainData = tDataArray.get(loop/3);
  					tLineDataArray.add(lineData);
  					
  					loop += 3;
                  }
                  
  			}  // if(div_elements.size%3 == 0)
  		
  		} catch (IOException e) {
  			e.printStackTrace();
  		}
          
    	}
    	catch (UnsupportedEncodingException e1) {
    		// UTF-8 and UTF-16BE are charsets every Java platform must support.
    		e1.printStackTrace();
    	}
      }
	
}
