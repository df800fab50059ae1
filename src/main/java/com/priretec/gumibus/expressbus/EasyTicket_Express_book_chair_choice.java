/*
 * Lets the user pick bus seats for an already chosen express trip and books them with two form
 * posts to a remote booking server. The trip, passenger counts and the dash-separated list of open
 * seats come in through the launching Intent. buttoninit paints every seat button disabled, then
 * marks only the listed seats as open. chair_event toggles seats into addChair up to the passenger
 * count, and the next button confirms and then calls EasyTicketRequest, which chains into
 * EasyTicketNextRequest. The activity finishes with RESULT_OK only when the second response shows
 * the finish redirect. A Handler also cycles a banner image every five seconds while the activity
 * is active.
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class EasyTicket_Express_book_chair_choice extends Activity implements OnClickListener { 
	private static final String TAG = EasyTicket_Express_book_chair_choice.class.getSimpleName();
	private int startTerminal;
	private int arriveTerminal;
	ArrayList<String> arGeneral = new ArrayList<String>();
	/**
	 * Seat buttons in seat-number order, so seat n is always at index n-1; both buttoninit and the
	 * open-seat marking rely on this.
	 */
	ArrayList<Button> arrBt_chair = new ArrayList<Button>();
	/**
	 * Seat numbers sent as open in the Intent, kept as the raw split tokens; a click is allowed
	 * only when the button tag string equals one of these exactly.
	 */
	ArrayList<String> selectChair = new ArrayList<String>();
	/**
	 * Seats the user has picked so far, in click order; this order is the order used in the posted
	 * seat string and the returned "chairs" extra.
	 */
	ArrayList<String> addChair = new ArrayList<String>();
	
	Button chair_num1;Button chair_num2;Button chair_num3;
	Button chair_num4;Button chair_num5;Button chair_num6;Button chair_num7;
	Button chair_num8;Button chair_num9;Button chair_num10;Button chair_num11;
	Button chair_num12;Button chair_num13;Button chair_num14;Button chair_num15;
	Button chair_num16;Button chair_num17;Button chair_num18;Button chair_num19;
	Button chair_num20;Button chair_num21;Button chair_num22;Button chair_num23;
	Button chair_num24;Button chair_num25;Button chair_num26;Button chair_num27;
	Button chair_num28;Button chair_num29;Button chair_num30;Button chair_num31;
	Button chair_num32;

	Button chair_num33;Button chair_num34;Button chair_num35;Button chair_num36;
	Button chair_num37;Button chair_num38;Button chair_num39;
	Button chair_num40;Button chair_num41;
	
	boolean myungjul = false;
	/**
	 * Count of picked seats, kept equal to addChair.size() by chair_event and never raised above
	 * man+kid.
	 */
	int totalchair = 0;
	int man = 0;
	int kid = 0;
	/**
	 * Total passengers (man + kid), set in initIntent and used as the denominator of the on-screen
	 * seat counter.
	 */
	int sum = 0;
	int site=1;
	
	private String startTerminalName;
	private String endTerminalName;
	
	String chair;
	String easyTicketChair;
	HticketItem hitem;
	ExpressResultItem easyticketItem;
	private String selectedGrade;
	private String selectCompanyCode;
	String startTime;
	String selectFee01;
	String selectFee02;
	TextView info;
	/**
	 * true selects the 27-seat layout and button set, false the 41-seat one; it stays true if the
	 * grade label matches neither branch in onCreate.
	 */
	Boolean mode = true;
	ImageView iv_banner;
	/**
	 * 1-based index of the next banner to show, wrapping back to 1 after Main.adcount.
	 */
	int banner_i = 1;
	
	boolean activityState = true; // ACTIVITY가 활성화 되었을때 true / 비활성화 되었을때 false
	/**
	 * Banner rotation loop: each message shows one banner and posts the next message five seconds
	 * later. When activityState is false the message is dropped without reposting, which ends the
	 * chain until onStart or onActivityResult starts it again.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (activityState) {
				if(Main.dbandad){			
					// When Main.dbandad is set, banners are read as banner<N>.png from the app's
					// files directory; otherwise the bundled default image is shown and only the
					// index advances.
					String _dirNameAd = Environment.getDataDirectory().getAbsolutePath()+"/data/com.priretec.gumibus/files";
					String _fileNameAd = _dirNameAd+"/banner"+banner_i+".png";
					Bitmap bm = BitmapFactory.decodeFile(_fileNameAd);
					Log.i("Express_BookMark", _fileNameAd);
					iv_banner.setImageBitmap(bm);	
					iv_banner.setTag(banner_i);
					// Reports the index just shown to GumibusApplication.setCount before
					// advancing; for example with Main.adcount of 3 the indices run 1, 2, 3, 1, 2.
					GumibusApplication.setCount(banner_i, 1);
					banner_i++;
					if(banner_i > Main.adcount){
						banner_i = 1;
					}
					mHandler.sendEmptyMessageDelayed(0, 5000);
				} else {
					iv_banner.setImageResource(R.drawable.defaultbanner);
					iv_banner.setTag(banner_i);
					banner_i++;
					if(banner_i > Main.adcount){
						banner_i = 1;
					}		
					mHandler.sendEmptyMessageDelayed(0, 5000);
				}
			}
		}
	};
	
    /**
     * initIntent must run before the grade check, because easyticketItem is only filled there and
     * its grade label decides which seat layout is inflated.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntent();
        // The grade label picks both the layout and mode; buttoninit later reads mode to know
        // whether 27 or 41 seat IDs exist in the inflated view.
        if(easyticketItem.getGradeList().contains("우등")){
        	mode = true;
        	setContentView(R.layout.layout_express_chair_choice_27);
        	Button top_title_back = (Button)findViewById(R.id.express_chair_choice_back);
        	top_title_back.setOnClickListener(new OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				finish();	
    			}        		
        	});
        } else if(easyticketItem.getGradeList().equals("일반고속")){
        	mode = false;
        	setContentView(R.layout.layout_express_chair_choice_41);
        	Button top_title_back = (Button)findViewById(R.id.express_chair_choice_back);
        	top_title_back.setOnClickListener(new OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				finish();	
    			}        		
        	});
        }    
        // The counter starts at 0 of sum; chair_event rewrites it after every seat click.
        info = (TextView)findViewById(R.id.text_chair_total_info);
        info.setText("좌석선택 0/"+sum+" 선택되었습니다.");
        buttoninit();       
        // The next button goes to this activity's own onClick, while seat buttons use chair_event,
        // so the two click paths stay separate.
        Button chair_choice_next = (Button) findViewById(R.id.chair_choice_next);
        chair_choice_next.setOnClickListener(this);
        iv_banner = (ImageView)findViewById(R.id.bottom_banner);
    }  
	/**
	 * Clearing the flag stops the banner chain at its next message rather than removing the
	 * pending one.
	 */
	@Override
	protected void onPause() {
		activityState = false;
		super.onPause();
	}

	@Override
	protected void onStart() {
		activityState = true;
		mHandler.sendEmptyMessageDelayed(0, 5000);
		super.onStart();
	}    
	/**
	 * Reads all trip data from the launching Intent; without extras the passengers default to one
	 * adult and no children, and the terminal codes to -1.
	 */
	public void initIntent(){
    	Intent intent = getIntent();
    	man = intent.getIntExtra("Man", 1);
    	kid = intent.getIntExtra("Kid", 0);
    	site = intent.getIntExtra("site", 0);
    	sum = man + kid;
    	easyTicketChair = intent.getStringExtra("easyTicketChair");
    	easyticketItem = intent.getParcelableExtra("easyticketItem");
    	selectedGrade = intent.getStringExtra("selectedGrade");
    	selectCompanyCode = intent.getStringExtra("selectCompanyCode");
    	
    	startTerminalName = intent.getStringExtra("startTerminalName");
    	endTerminalName = intent.getStringExtra("endTerminalName");
    	startTerminal = intent.getIntExtra("startTerminal", -1);
    	arriveTerminal = intent.getIntExtra("arriveTerminal", -1);
    }
    /**
     * Binds the seat buttons for the current layout, greys them all out, and then marks only the
     * seats listed in easyTicketChair as selectable.
     */
    public void buttoninit(){ 
    	if(mode){
    		chair_num1 = (Button)findViewById(R.id.num1);
    		chair_num1.setOnClickListener(chair_event);
    		chair_num2 = (Button)findViewById(R.id.num2);
    		chair_num2.setOnClickListener(chair_event);
    		chair_num3 = (Button)findViewById(R.id.num3);
    		chair_num3.setOnClickListener(chair_event);
    		chair_num4 = (Button)findViewById(R.id.num4);
    		chair_num4.setOnClickListener(chair_event);
    		chair_num5 = (Button)findViewById(R.id.num5);
    		chair_num5.setOnClickListener(chair_event);
    		chair_num6 = (Button)findViewById(R.id.num6);
    		chair_num6.setOnClickListener(chair_event);
    		chair_num7 = (Button)findViewById(R.id.num7);
    		chair_num7.setOnClickListener(chair_event);
    		chair_num8 = (Button)findViewById(R.id.num8);
    		chair_num8.setOnClickListener(chair_event);
    		chair_num9 = (Button)findViewById(R.id.num9);
    		chair_num9.setOnClickListener(chair_event);
    		chair_num10 = (Button)findViewById(R.id.num10);
    		chair_num10.setOnClickListener(chair_event);
    		chair_num11 = (Button)findViewById(R.id.num11);
    		chair_num11.setOnClickListener(chair_event);
    		chair_num12 = (Button)findViewById(R.id.num12);
    		chair_num12.setOnClickListener(chair_event);
    		chair_num13 = (Button)findViewById(R.id.num13);
    		chair_num13.setOnClickListener(chair_event);
    		chair_num14 = (Button)findViewById(R.id.num14);
    		chair_num14.setOnClickListener(chair_event);
    		chair_num15 = (Button)findViewById(R.id.num15);
    		chair_num15.setOnClickListener(chair_event);
    		chair_num16 = (Button)findViewById(R.id.num16);
    		chair_num16.setOnClickListener(chair_event);
    		chair_num17 = (Button)findViewById(R.id.num17);
    		chair_num17.setOnClickListener(chair_event);
    		chair_num18 = (Button)findViewById(R.id.num18);
    		chair_num18.setOnClickListener(chair_event);
    		chair_num19 = (Button)findViewById(R.id.num19);
    		chair_num19.setOnClickListener(chair_event);
    		chair_num20 = (Button)findViewById(R.id.num20);
    		chair_num20.setOnClickListener(chair_event);
    		chair_num21 = (Button)findViewById(R.id.num21);
    		chair_num21.setOnClickListener(chair_event);
    		chair_num22 = (Button)findViewById(R.id.num22);
    		chair_num22.setOnClickListener(chair_event);
    		chair_num23 = (Button)findViewById(R.id.num23);
    		chair_num23.setOnClickListener(chair_event);
    		chair_num24 = (Button)findViewById(R.id.num24);
    		chair_num24.setOnClickListener(chair_event);
    		chair_num25 = (Button)findViewById(R.id.num25);
    		chair_num25.setOnClickListener(chair_event);
    		chair_num26 = (Button)findViewById(R.id.num26);
    		chair_num26.setOnClickListener(chair_event);
    		chair_num27 = (Button)findViewById(R.id.num27);
    		chair_num27.setOnClickListener(chair_event);
    		
    		arrBt_chair.add(chair_num1);
    		arrBt_chair.add(chair_num2);
    		arrBt_chair.add(chair_num3);
    		arrBt_chair.add(chair_num4);
    		arrBt_chair.add(chair_num5);
    		arrBt_chair.add(chair_num6);
    		arrBt_chair.add(chair_num7);
    		arrBt_chair.add(chair_num8);
    		arrBt_chair.add(chair_num9);
    		arrBt_chair.add(chair_num10);
    		arrBt_chair.add(chair_num11);
    		arrBt_chair.add(chair_num12);
    		arrBt_chair.add(chair_num13);
    		arrBt_chair.add(chair_num14);
    		arrBt_chair.add(chair_num15);
    		arrBt_chair.add(chair_num16);
    		arrBt_chair.add(chair_num17);
    		arrBt_chair.add(chair_num18);
    		arrBt_chair.add(chair_num19);
    		arrBt_chair.add(chair_num20);
    		arrBt_chair.add(chair_num21);
    		arrBt_chair.add(chair_num22);
    		arrBt_chair.add(chair_num23);
    		arrBt_chair.add(chair_num24);
    		arrBt_chair.add(chair_num25);
    		arrBt_chair.add(chair_num26);
    		arrBt_chair.add(chair_num27);
    		// Every seat starts as disabled so that only seats named in easyTicketChair end up
    		// looking open.
    		for(Button bt:arrBt_chair){
    			bt.setBackgroundResource(R.drawable.express_chair_disable);
    		}
    		// easyTicketChair is a dash-separated list of open seat numbers; for "3-7-12" the
    		// buttons at indexes 2, 6 and 11 turn normal and selectChair holds "3", "7" and "12".
    		String[] chairs = easyTicketChair.split("-");
    		for(String seat:chairs){
    			selectChair.add(seat);
    			// Each token must parse as an int between 1 and the button count for this layout
    			// (27 here, 41 in the other branch), since it is used directly as a list index
    			// after subtracting one.
    			int num = Integer.parseInt(seat);
    			arrBt_chair.get(num-1).setBackgroundResource(R.drawable.express_chair_normal);
    		}
    	} else {
    		// Same steps as the branch above, but for the 41-seat layout with IDs num1 to num41.
    		chair_num1 = (Button)findViewById(R.id.num1);
    		chair_num1.setOnClickListener(chair_event);
    		chair_num2 = (Button)findViewById(R.id.num2);
    		chair_num2.setOnClickListener(chair_event);
    		chair_num3 = (Button)findViewById(R.id.num3);
    		chair_num3.setOnClickListener(chair_event);
    		chair_num4 = (Button)findViewById(R.id.num4);
    		chair_num4.setOnClickListener(chair_event);
    		chair_num5 = (Button)findViewById(R.id.num5);
    		chair_num5.setOnClickListener(chair_event);
    		chair_num6 = (Button)findViewById(R.id.num6);
    		chair_num6.setOnClickListener(chair_event);
    		chair_num7 = (Button)findViewById(R.id.num7);
    		chair_num7.setOnClickListener(chair_event);
    		chair_num8 = (Button)findViewById(R.id.num8);
    		chair_num8.setOnClickListener(chair_event);
    		chair_num9 = (Button)findViewById(R.id.num9);
    		chair_num9.setOnClickListener(chair_event);
    		chair_num10 = (Button)findViewById(R.id.num10);
    		chair_num10.setOnClickListener(chair_event);
    		chair_num11 = (Button)findViewById(R.id.num11);
    		chair_num11.setOnClickListener(chair_event);
    		chair_num12 = (Button)findViewById(R.id.num12);
    		chair_num12.setOnClickListener(chair_event);
    		chair_num13 = (Button)findViewById(R.id.num13);
    		chair_num13.setOnClickListener(chair_event);
    		chair_num14 = (Button)findViewById(R.id.num14);
    		chair_num14.setOnClickListener(chair_event);
    		chair_num15 = (Button)findViewById(R.id.num15);
    		chair_num15.setOnClickListener(chair_event);
    		chair_num16 = (Button)findViewById(R.id.num16);
    		chair_num16.setOnClickListener(chair_event);
    		chair_num17 = (Button)findViewById(R.id.num17);
    		chair_num17.setOnClickListener(chair_event);
    		chair_num18 = (Button)findViewById(R.id.num18);
    		chair_num18.setOnClickListener(chair_event);
    		chair_num19 = (Button)findViewById(R.id.num19);
    		chair_num19.setOnClickListener(chair_event);
    		chair_num20 = (Button)findViewById(R.id.num20);
    		chair_num20.setOnClickListener(chair_event);
    		chair_num21 = (Button)findViewById(R.id.num21);
    		chair_num21.setOnClickListener(chair_event);
    		chair_num22 = (Button)findViewById(R.id.num22);
    		chair_num22.setOnClickListener(chair_event);
    		chair_num23 = (Button)findViewById(R.id.num23);
    		chair_num23.setOnClickListener(chair_event);
    		chair_num24 = (Button)findViewById(R.id.num24);
    		chair_num24.setOnClickListener(chair_event);
    		chair_num25 = (Button)findViewById(R.id.num25);
    		chair_num25.setOnClickListener(chair_event);
    		chair_num26 = (Button)findViewById(R.id.num26);
    		chair_num26.setOnClickListener(chair_event);
    		chair_num27 = (Button)findViewById(R.id.num27);
    		chair_num27.setOnClickListener(chair_event);

    		chair_num28 = (Button)findViewById(R.id.num28);
    		chair_num28.setOnClickListener(chair_event);
    		chair_num29 = (Button)findViewById(R.id.num29);
    		chair_num29.setOnClickListener(chair_event);
    		chair_num30 = (Button)findViewById(R.id.num30);
    		chair_num30.setOnClickListener(chair_event);
    		chair_num31 = (Button)findViewById(R.id.num31);
    		chair_num31.setOnClickListener(chair_event);
    		chair_num32 = (Button)findViewById(R.id.num32);
    		chair_num32.setOnClickListener(chair_event);
    		chair_num33 = (Button)findViewById(R.id.num33);
    		chair_num33.setOnClickListener(chair_event);
    		chair_num34 = (Button)findViewById(R.id.num34);
    		chair_num34.setOnClickListener(chair_event);
    		chair_num35 = (Button)findViewById(R.id.num35);
    		chair_num35.setOnClickListener(chair_event);
    		chair_num36 = (Button)findViewById(R.id.num36);
    		chair_num36.setOnClickListener(chair_event);
    		chair_num37 = (Button)findViewById(R.id.num37);
    		chair_num37.setOnClickListener(chair_event);
    		chair_num38 = (Button)findViewById(R.id.num38);
    		chair_num38.setOnClickListener(chair_event);
    		chair_num39 = (Button)findViewById(R.id.num39);
    		chair_num39.setOnClickListener(chair_event);
    		chair_num40 = (Button)findViewById(R.id.num40);
    		chair_num40.setOnClickListener(chair_event);
    		chair_num41 = (Button)findViewById(R.id.num41);
    		chair_num41.setOnClickListener(chair_event);
    		
    		arrBt_chair.add(chair_num1);
    		arrBt_chair.add(chair_num2);
    		arrBt_chair.add(chair_num3);
    		arrBt_chair.add(chair_num4);
    		arrBt_chair.add(chair_num5);
    		arrBt_chair.add(chair_num6);
    		arrBt_chair.add(chair_num7);
    		arrBt_chair.add(chair_num8);
    		arrBt_chair.add(chair_num9);
    		arrBt_chair.add(chair_num10);
    		arrBt_chair.add(chair_num11);
    		arrBt_chair.add(chair_num12);
    		arrBt_chair.add(chair_num13);
    		arrBt_chair.add(chair_num14);
    		arrBt_chair.add(chair_num15);
    		arrBt_chair.add(chair_num16);
    		arrBt_chair.add(chair_num17);
    		arrBt_chair.add(chair_num18);
    		arrBt_chair.add(chair_num19);
    		arrBt_chair.add(chair_num20);
    		arrBt_chair.add(chair_num21);
    		arrBt_chair.add(chair_num22);
    		arrBt_chair.add(chair_num23);
    		arrBt_chair.add(chair_num24);
    		arrBt_chair.add(chair_num25);
    		arrBt_chair.add(chair_num26);
    		arrBt_chair.add(chair_num27);

    		arrBt_chair.add(chair_num28);
    		arrBt_chair.add(chair_num29);
    		arrBt_chair.add(chair_num30);
    		arrBt_chair.add(chair_num31);
    		arrBt_chair.add(chair_num32);
    		arrBt_chair.add(chair_num33);
    		arrBt_chair.add(chair_num34);
    		arrBt_chair.add(chair_num35);
    		arrBt_chair.add(chair_num36);
    		arrBt_chair.add(chair_num37);
    		arrBt_chair.add(chair_num38);
    		arrBt_chair.add(chair_num39);
    		arrBt_chair.add(chair_num40);
    		arrBt_chair.add(chair_num41);

    		for(Button bt:arrBt_chair){
    			bt.setBackgroundResource(R.drawable.express_chair_disable);
    		}
    		// Same open-seat marking as the 27-seat branch; the index range here runs to 41.
    		String[] chairs = easyTicketChair.split("-");
    		for(String seat:chairs){
    			selectChair.add(seat);
    			int num = Integer.parseInt(seat);
    			arrBt_chair.get(num-1).setBackgroundResource(R.drawable.express_chair_normal);
    		}
    	}
    }
    /**
     * Handles a click on any seat button, using the button tag as its seat number. An open seat
     * toggles in or out of addChair, limited to man+kid picks, and a seat not in selectChair shows
     * an already-booked toast.
     */
    View.OnClickListener chair_event = new OnClickListener() {
		@Override
		public void onClick(View v) {
			 String seat = (String)v.getTag();
			 // The tag must be a numeric string, or parseInt throws inside the click handler.
			 int num = Integer.parseInt(seat);
			 
			 // Membership is checked by string equality, so a tag matches a seat only if it is
			 // spelled exactly like the token from easyTicketChair.
			 if(selectChair.contains(seat)){
				//이미 예약 되지 않음
				 if(addChair.contains(seat)){
					// A second click on a picked seat removes it and restores the normal image, so
					// a seat acts as a toggle.
					int j = addChair.indexOf(seat);
					addChair.remove(j);
					totalchair--;
					v.setBackgroundResource(R.drawable.express_chair_normal);
				 } else {
					 // A new pick is taken only while fewer than man+kid seats are held; for
					 // example with 2 adults and 1 child the fourth pick shows the over-count
					 // toast and changes nothing.
					 if(totalchair < man+kid){
						 totalchair++;
						 addChair.add(seat);
						 v.setBackgroundResource(R.drawable.express_chair_pressed);						 
					 } else {
						Toast toast = Toast.makeText(EasyTicket_Express_book_chair_choice.this, "예약 하실 매수를 초과하였습니다.", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					 }
				 }	
			    // The counter is refreshed from addChair.size(), so it reflects both adds and
			    // removals.
			    int size = addChair.size();
			    info.setText("좌석선택"+size+"/"+sum + " 선택되었습니다.");
			} else {
				 Toast toast = Toast.makeText(EasyTicket_Express_book_chair_choice.this, "이미 예약된 좌석 입니다.", Toast.LENGTH_SHORT);
				 toast.setGravity(Gravity.CENTER, 0, 0);
				 toast.show();
			} 
		}
	};
	/**
	 * Handles the next button: it checks the seat count, shows a confirmation dialog, and on
	 * confirm runs the booking requests and returns the result to the caller.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.chair_choice_next:
			// Since chair_event caps picks at man+kid, reaching past this check means exactly
			// man+kid seats are picked.
			if(totalchair < (man+kid)){
				Toast toast = Toast.makeText(this, "예약 하신 매수와 같지 않습니다.", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			} 
			// Builds the confirmation text from the terminal names, the trip date pieces, the
			// start time and the adult and child counts.
			String info = String.format("-출발지: %s \r\n-도착지: %s\r\n-출발일: %s\r\n-출발시간: %s\r\n-좌석수: %d매(어른:%d,아동:%d)\r\n위와같이 예약하시겠습니까?", 
					startTerminalName,  endTerminalName, easyticketItem.getYear()+"년"+easyticketItem.getMonth()+"월"+easyticketItem.getDay()+"일", easyticketItem.startTime,(man+kid),man,kid);
			AlertDialog.Builder bld = new AlertDialog.Builder(this);
			bld.setTitle("선택내용 확인");
			bld.setMessage(info);
			bld.setPositiveButton("예약",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					// Runs both booking posts right inside the dialog callback and waits for them;
					// 1 means the finish redirect was seen and 0 covers every other outcome,
					// including an IOException.
					int value = EasyTicketRequest();
					if(value == 1){
						Intent intent = new Intent();
						intent.putExtra("num", 1);
						intent.putExtra("site", 2);
						// The date extra joins year, month and day as they are returned, with no
						// separator added, in the same way as the posted sDate.
						intent.putExtra("date", String.valueOf(easyticketItem.getYear())+easyticketItem.getMonth()+easyticketItem.getDay());
						intent.putExtra("startTime", easyticketItem.startTime);
						intent.putExtra("ticket", Integer.toString((kid + man)));
						// Seats in the result are each prefixed by a space, for example addChair
						// of "5" and "12" gives " 5 12", unlike the posted sSeat, which has no
						// separators.
						StringBuffer sSeat = new StringBuffer();
						for(String seat : addChair){
							sSeat.append(" "+seat);
						}												
						intent.putExtra("chairs",sSeat.toString());
						// Any grade code containing the character 0 is reported as the general
						// grade label; every other code is reported as the premium label.
						if(selectedGrade.contains("0")){
							intent.putExtra("Grade", "일반고속");
						} else {
							intent.putExtra("Grade", "우등고속");
						}
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Toast toast = Toast.makeText(EasyTicket_Express_book_chair_choice.this, "예약 실패 다시 실행 시켜 주십시요 ", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			});
			bld.setNegativeButton("취소",null);
			bld.show();
			break;
		}
	}
	/**
	 * First of the two booking posts: it sends the trip, passenger and seat form, reads the whole
	 * response into a buffer that is not checked, then returns the result of
	 * EasyTicketNextRequest. An IOException here returns 0, and the second post is never sent.
	 */
	private int EasyTicketRequest(){
		
		// Seat numbers are joined with no separator, for example "5" and "12" give "512".
		StringBuffer sSeat = new StringBuffer();
		for(String seat : addChair){
			sSeat.append(seat);
		}
		try {
			GumibusApplication gumibus = (GumibusApplication) getApplication();
			HttpClient client = gumibus.getHttpPostInstance();
			HttpPost httpPost = new HttpPost("https://www.easyticket.co.kr/BusRsv/BusRsvCert.asp");
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// The start time is sent with colons removed, for example "14:30" becomes "1430".
			params.add(new BasicNameValuePair("sTime", easyticketItem.startTime.replace(":", "")));
			params.add(new BasicNameValuePair("sTicketB", String.format("%d", kid))); // 아동
			params.add(new BasicNameValuePair("sTicketA", String.format("%d", man))); // 어른
			// Terminal codes are zero-padded to three digits, for example 7 becomes "007".
			params.add(new BasicNameValuePair("StartNum", String.format("%03d", startTerminal))); //000 터미널 코드
			params.add(new BasicNameValuePair("ArriveNum", String.format("%03d", arriveTerminal))); //000 터미널 코드
			params.add(new BasicNameValuePair("StartName", startTerminalName));
			params.add(new BasicNameValuePair("ArriveName", endTerminalName));
			params.add(new BasicNameValuePair("sSeat", sSeat.toString()));
			params.add(new BasicNameValuePair("sDate", String.valueOf(easyticketItem.getYear())+easyticketItem.getMonth()+easyticketItem.getDay()));
			params.add(new BasicNameValuePair("AccessCode", "1000"));
			params.add(new BasicNameValuePair("sGrade", selectedGrade));
			params.add(new BasicNameValuePair("sReverseFlag", "0"));
			params.add(new BasicNameValuePair("sCompanyCode", selectCompanyCode));
			
			// The form is encoded as EUC-KR, and the response is read in the same charset, so the
			// Korean terminal names reach the server intact.
			UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(params, "EUC-KR");
			httpPost.setHeader("User-Agent", "Mozilla/4.0 (compatible;MSIE 8.0)");
			httpPost.setEntity(reqEntity);
			HttpResponse response = client.execute(httpPost);
			StringBuilder builder = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "euc-kr"));
			String line = null;
			while ((line = br.readLine()) != null) {
				builder.append(line + '\n');
			}
			br.close();
			// The second post is sent only after the first response has been fully read and
			// closed, so the two requests always run in this order on the shared client from
			// getHttpPostInstance.
			return EasyTicketNextRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Second booking post with the same form fields as the first, sent to a different server path.
	 * Success is decided only by scanning the response lines for the finish-page redirect.
	 */
	private int EasyTicketNextRequest(){
		// Starts at 0, so both a missing redirect line and an IOException count as failure.
		int returnValue = 0;
		StringBuffer sSeat = new StringBuffer();
		for(String seat : addChair){
			sSeat.append(seat);
		}
		try {
			GumibusApplication gumibus = (GumibusApplication) getApplication();
			HttpClient client = gumibus.getHttpPostInstance();
			HttpPost httpPost = new HttpPost("https://www.easyticket.co.kr/BusRsv/BusRsvPccom.asp");
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("sTime", easyticketItem.startTime.replace(":", "")));
			params.add(new BasicNameValuePair("sTicketB", String.format("%d", kid))); // 아동
			params.add(new BasicNameValuePair("sTicketA", String.format("%d", man))); // 어른
			params.add(new BasicNameValuePair("StartNum", String.format("%03d", startTerminal))); //000 터미널 코드
			params.add(new BasicNameValuePair("ArriveNum", String.format("%03d", arriveTerminal))); //000 터미널 코드
			params.add(new BasicNameValuePair("StartName", startTerminalName));
			params.add(new BasicNameValuePair("ArriveName", endTerminalName));
			params.add(new BasicNameValuePair("sSeat", sSeat.toString()));
			params.add(new BasicNameValuePair("sDate", String.valueOf(easyticketItem.getYear())+easyticketItem.getMonth()+easyticketItem.getDay()));
			params.add(new BasicNameValuePair("AccessCode", "1000"));
			params.add(new BasicNameValuePair("sGrade", selectedGrade));
			params.add(new BasicNameValuePair("sReverseFlag", "0"));
			params.add(new BasicNameValuePair("sCompanyCode", selectCompanyCode));
			
			UrlEncodedFormEntity reqEntity = new UrlEncodedFormEntity(params, "EUC-KR");
			httpPost.setHeader("User-Agent", "Mozilla/4.0 (compatible;MSIE 8.0)");
			httpPost.setEntity(reqEntity);
			HttpResponse response = client.execute(httpPost);
			StringBuilder builder = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "euc-kr"));
			String line = null;
			// Every line is scanned; a match on any line sets the flag, and later lines never
			// clear it.
			while ((line = br.readLine()) != null) {
				builder.append(line + '\n');
				// a redirect to the finish page means the booking went through
				if(line.contains("top.document.location.href = \"./BusRsvFinish.asp?")){
					returnValue = 1;
				}
			}
			br.close();
			return returnValue;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnValue;
	}
	
	/**
	 * Request code 0 restarts the banner loop; request code 1 passes a positive "num" result on to
	 * this activity's caller and finishes.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch(requestCode){
		case 0:
			if(resultCode==RESULT_OK){
				activityState = true; // ACTIVITY가 활성화 되었을때 true / 비활성화 되었을때 false
				// Posting again here starts another banner chain next to any chain posted by
				// onStart.
				mHandler.sendEmptyMessageDelayed(0, 5000);
			}
			break;
		case 1:
			if(resultCode==RESULT_OK){
				int num = data.getIntExtra("num", -1);
				String date = data.getStringExtra("date");
				String startTime = data.getStringExtra("startTime");
				String ticket = data.getStringExtra("ticket");
				String chairs = data.getStringExtra("chairs");
				String money = data.getStringExtra("money");
				String express_card_num = data.getStringExtra("express_card_num");
				int site = data.getIntExtra("site", 0);
				// The result is forwarded only when "num" is positive; a missing extra reads as -1
				// and leaves this activity open.
				if(num > 0){
					Intent intent = new Intent();
					intent.putExtra("num", 1);
					intent.putExtra("date", date);
					intent.putExtra("startTime", startTime);
					intent.putExtra("ticket",ticket);
					intent.putExtra("chairs",chairs);
					intent.putExtra("money", money);
					intent.putExtra("site",site);
					intent.putExtra("express_card_num", express_card_num);
					setResult(RESULT_OK,intent);
					finish();
				}
			}
			break;			
		}
	}
}
