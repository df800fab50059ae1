/*
 * Lets the user pick bus seats up to the passenger count, then requests a temporary booking and
 * hands the result to the card-payment screen. onCreate reads the launching intent through
 * initIntent, picks a seat layout from the grade and seat count, and calls buttoninit, which wires
 * every seat button to chair_event and marks only the seats listed in hticketChair as bookable.
 * chair_event keeps addChair and totalchair in step as seats are toggled. The next button runs
 * onClick, which checks the count, calls hticketPost to POST the booking query and read the reply
 * into an HticketItem2, and starts ExpressCardInfo. onActivityResult passes that screen's outcome
 * back to this screen's caller, while mHandler rotates a banner image every five seconds as long
 * as activityState is true.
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
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.Main;
import com.priretec.gumibus.R;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Hticket_Express_book_chair_choice extends Activity implements View.OnClickListener{

	String chair; 
	Button chair_num1;
	Button chair_num2;
	Button chair_num3;
	Button chair_num4;
	Button chair_num5;
	Button chair_num6;
	Button chair_num7;
	Button chair_num8;
	Button chair_num9;
	Button chair_num10;
	Button chair_num11;
	Button chair_num12;
	Button chair_num13;
	Button chair_num14;
	Button chair_num15;
	Button chair_num16;
	Button chair_num17;
	Button chair_num18;
	Button chair_num19;
	Button chair_num20;
	Button chair_num21;
	Button chair_num22;
	Button chair_num23;
	Button chair_num24;
	Button chair_num25;
	Button chair_num26;
	Button chair_num27;
	Button chair_num28;
	Button chair_num29;
	Button chair_num30;
	Button chair_num31;
	Button chair_num32;
	Button chair_num33;
	Button chair_num34;
	Button chair_num35;
	Button chair_num36;
	Button chair_num37;
	Button chair_num38;
	Button chair_num39;
	Button chair_num40;
	Button chair_num41;
	Button chair_num42;
	Button chair_num43;
	Button chair_num44;
	Button chair_num45;
	ArrayList<String> arGeneral = new ArrayList<String>();
	/**
	 * Seat buttons in seat-number order, so index i holds seat i+1; buttoninit depends on this
	 * when it turns a number from hticketChair into a button.
	 */
	ArrayList<Button> arrBt_chair = new ArrayList<Button>();

	/**
	 * Seat numbers that are bookable, as the strings split from hticketChair; chair_event treats
	 * any seat not in this list as already booked.
	 */
	ArrayList<String> selectChair = new ArrayList<String>();
	/**
	 * Seats the user has picked, in the order they were tapped; hticketPost joins them into
	 * seatTotNbr, and removing one drops it from that order.
	 */
	ArrayList<String> addChair = new ArrayList<String>();
	
	//confirm
	TextView info;

	boolean myungjul = false;
	/**
	 * Always equal to addChair.size(), because both change together in chair_event; onClick
	 * compares it with man+kid.
	 */
	int totalchair = 0;//선택 된 좌석 수 
	int man = 0;
	int kid = 0;
	/**
	 * man + kid, set in initIntent; it is the most seats chair_event allows and the total shown in
	 * the info label.
	 */
	int sum = 0;
	int site = 1;
	/**
	 * Comes from the intent and chooses between the 27 and 28 layouts or the 41 and 45 layouts; it
	 * also decides whether buttoninit looks up the extra seat buttons.
	 */
	int chairTotalSize = 0;
	/**
	 * True for grade "우등" and false for "고속"; buttoninit uses it to choose which set of buttons to
	 * wire.
	 */
	Boolean service_mode = true;
	
	/**
	 * Trip details from the launching intent; hticketPost copies its route, company and time
	 * fields into both the query and the result item.
	 */
	HticketItem hitem;
	
	String selectFee01;
	String selectFee02;
	/**
	 * Dash-separated list of bookable seat numbers, read by buttoninit.
	 */
	String hticketChair;
	String startTime;
	
	//banner
	int banner_i = 1;
	/**
	 * Gate for the banner loop; once false, the next queued message neither updates the banner nor
	 * schedules another.
	 */
	boolean activityState = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
	  // hitem is only set by initIntent, so the grade checks below would dereference null if this
	  // call were moved after them.
	  initIntent();//onCreate에서 가장 먼저 수행 해야함.
	  
	  if(hitem.getGrade().contains("우등")){
		  
		  //우등 service mode = true;
		  service_mode = true;

		  // Any seat count other than 27 falls through to the 28-seat layout.
		  if(chairTotalSize == 27){//27좌석
			  //27좌석
			  setContentView(R.layout.layout_express_chair_choice_27);
		  }
		  else{
			  //28좌석
			  setContentView(R.layout.layout_express_chair_choice_28);
		  }
		  
		  Button top_title_back = (Button) findViewById(R.id.express_chair_choice_back);
		  top_title_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();			
				}
			});
	  }
	  
	  else if(hitem.getGrade().equals("고속")){
		  
		//일반 service mode = false;  
		service_mode = false;
		  // Any seat count other than 41 gets the 45-seat layout.
		  if(chairTotalSize == 41){//41좌석
			//41좌석
			setContentView(R.layout.layout_express_chair_choice_41);
		  }
		  else{
			//45좌석
			setContentView(R.layout.layout_express_chair_choice_45);
		  }
		  
		  Button top_title_back = (Button) findViewById(R.id.express_chair_choice_back);
		  top_title_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();			
				}
			});
	  }
	  //confirm
	  info = (TextView) findViewById(R.id.text_chair_total_info);
	  // The label starts at zero picked; chair_event rewrites it after each toggle.
	  info.setText("좌석선택 0/"+sum+" 선택되었습니다.");
	  
	  // Has to run after setContentView, because every findViewById inside it looks in the layout
	  // chosen above.
	  buttoninit();
	  
	  //next
	  Button chair_choice_next = (Button) findViewById(R.id.chair_choice_next);
	  chair_choice_next.setOnClickListener(this);
	}
	
	/**
	 * Each message shows banner number banner_i and schedules the next in 5000 ms, wrapping back
	 * to 1 after Main.adcount; with adcount 3 the sequence is 1, 2, 3, 1. When Main.dbandad is
	 * true the image is decoded from banner<n>.png in the app's files directory, otherwise the
	 * default drawable is shown, but the index still advances.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (activityState) {
				if (Main.dbandad) {
					String sdPath = Environment.getDataDirectory().getAbsolutePath();
					String filePath = sdPath + "/data/com.priretec.gumibus/files/banner" + banner_i + ".png";
					Bitmap bitmap = BitmapFactory.decodeFile(filePath);
					Log.i("Express_BookMark", filePath);
					iv_banner.setImageBitmap(bitmap);
					// The view's tag records which banner index is currently on screen.
					iv_banner.setTag(banner_i);
					GumibusApplication.setCount(banner_i, 1);
					banner_i++;
					if (banner_i > Main.adcount)
						banner_i = 1;
					mHandler.sendEmptyMessageDelayed(0, 5000);
				} else {
					iv_banner.setImageResource(R.drawable.defaultbanner);
					iv_banner.setTag(banner_i);
					banner_i++;
					if (banner_i > Main.adcount)
						banner_i = 1;
					mHandler.sendEmptyMessageDelayed(0, 5000);
				}
			}
		}
	};
	ImageView iv_banner;
	@Override
	protected void onPause() {
		// Stops the banner chain: the message already queued still arrives but skips everything
		// because the flag is false.
		activityState = false;
		super.onPause();
	}
	/**
	 * Missing extras default to 1 adult and 0 children; with Man 2 and Kid 1, sum becomes 3 and
	 * the user must pick exactly three seats.
	 */
	public void initIntent(){
		  Intent intent = getIntent();  
		  
		  man = intent.getIntExtra("Man", 1);
		  kid = intent.getIntExtra("Kid", 0);
		  site = intent.getIntExtra("site", 0);
		  chairTotalSize = intent.getIntExtra("chairTotalSize", 0);
		  startTime = intent.getStringExtra("startTime");
		  sum = man + kid;
			                                               
		  hitem = intent.getParcelableExtra("hitem");
		  selectFee01 = intent.getStringExtra("selectFee01");
		  selectFee02 = intent.getStringExtra("selectFee02");
		  hticketChair = intent.getStringExtra("hticketChair");
	}
	
	/**
	 * Shared by every seat button; it reads the seat number from the button's tag, parses it to an
	 * int and formats it back, so a tag of "07" becomes "7" before it is matched against
	 * selectChair and addChair.
	 */
	View.OnClickListener chair_event = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			String tagOfButton = (String)v.getTag();
			int chair_num = Integer.parseInt(tagOfButton);
			String chairNo = String.format("%d",chair_num);
			
			// Three outcomes: a booked seat gives a toast, a picked seat is released, and a free
			// seat is picked only while under the passenger limit.
			if(selectChair.contains(chairNo)){//예약 가능한 좌석이면 
				if(addChair.contains(chairNo))//중복 check
				{//해제 하는 과정
					// Removes by index, not by value, so only the first matching entry is dropped.
					addChair.remove(addChair.indexOf(chairNo));
					totalchair--;
					v.setBackgroundResource(R.drawable.express_chair_normal);
				}//해제 과정
				else{//좌석 선택 과정
					// With sum 2 and two seats already picked, a third tap only shows the toast
					// and leaves all state unchanged.
					if(totalchair>=(man+kid)){//선택 가능 한 수 초과 
						Toast toast = Toast.makeText(Hticket_Express_book_chair_choice.this, "예약 하실 매수를 초과하였습니다.", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					else{//선택 가능 한 수 충족
						totalchair++;
						addChair.add(chairNo);
						v.setBackgroundResource(R.drawable.express_chair_pressed);
					}//선택 가능 한 수 충
				}//좌석 선택 과정
				// Uses the list size, which always matches totalchair, to refresh the
				// "picked/total" label.
				int result = addChair.size();
				info.setText("좌석선택"+result+"/"+sum+" 선택되었습니다.");
			}
			else{//예약된 좌석 
				Toast toast = Toast.makeText(Hticket_Express_book_chair_choice.this, "이미 예약된 좌석 입니다.", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			
		}
	};
	
	/**
	 * Wires the seat buttons for the current layout, greys them all out, then restores the normal
	 * background for each seat number in hticketChair and records it in selectChair. For example,
	 * "3-5-12" makes buttons at indexes 2, 4 and 11 selectable. A number outside 1..button count
	 * makes arrBt_chair.get throw, and a non-numeric piece makes parseInt throw.
	 */
	public void buttoninit(){	
		
		String[] chairs;
		
		// The "우등" branch wires 27 or 28 buttons and returns early, so the 41/45 code below only
		// runs for "고속".
		if(service_mode){
			chair_num1 = (Button) findViewById(R.id.num1);
			chair_num1.setOnClickListener(chair_event);
			
			chair_num2 = (Button) findViewById(R.id.num2);
			chair_num2.setOnClickListener(chair_event);
			
			chair_num3 = (Button) findViewById(R.id.num3);
			chair_num3.setOnClickListener(chair_event);
			
			chair_num4 = (Button) findViewById(R.id.num4);
			chair_num4.setOnClickListener(chair_event);
			
			chair_num5 = (Button) findViewById(R.id.num5);
			chair_num5.setOnClickListener(chair_event);
			
			chair_num6 = (Button) findViewById(R.id.num6);
			chair_num6.setOnClickListener(chair_event);
			
			chair_num7 = (Button) findViewById(R.id.num7);
			chair_num7.setOnClickListener(chair_event);
			
			chair_num8 = (Button) findViewById(R.id.num8);
			chair_num8.setOnClickListener(chair_event);
			
			chair_num9 = (Button) findViewById(R.id.num9);
			chair_num9.setOnClickListener(chair_event);
			
			chair_num10 = (Button) findViewById(R.id.num10);
			chair_num10.setOnClickListener(chair_event);
			
			chair_num11 = (Button) findViewById(R.id.num11);
			chair_num11.setOnClickListener(chair_event);
			
			chair_num12 = (Button) findViewById(R.id.num12);
			chair_num12.setOnClickListener(chair_event);
			
			chair_num13 = (Button) findViewById(R.id.num13);
			chair_num13.setOnClickListener(chair_event);
			
			chair_num14 = (Button) findViewById(R.id.num14);
			chair_num14.setOnClickListener(chair_event);
			
			chair_num15 = (Button) findViewById(R.id.num15);
			chair_num15.setOnClickListener(chair_event);
			
			chair_num16 = (Button) findViewById(R.id.num16);
			chair_num16.setOnClickListener(chair_event);
			
			chair_num17 = (Button) findViewById(R.id.num17);
			chair_num17.setOnClickListener(chair_event);
			
			chair_num18 = (Button) findViewById(R.id.num18);
			chair_num18.setOnClickListener(chair_event);
			
			chair_num19 = (Button) findViewById(R.id.num19);
			chair_num19.setOnClickListener(chair_event);
			
			chair_num20 = (Button) findViewById(R.id.num20);
			chair_num20.setOnClickListener(chair_event);
			
			chair_num21 = (Button) findViewById(R.id.num21);
			chair_num21.setOnClickListener(chair_event);
			
			chair_num22 = (Button) findViewById(R.id.num22);
			chair_num22.setOnClickListener(chair_event);
			
			chair_num23 = (Button) findViewById(R.id.num23);
			chair_num23.setOnClickListener(chair_event);
			
			chair_num24 = (Button) findViewById(R.id.num24);
			chair_num24.setOnClickListener(chair_event);
			
			chair_num25 = (Button) findViewById(R.id.num25);
			chair_num25.setOnClickListener(chair_event);
			
			chair_num26 = (Button) findViewById(R.id.num26);
			chair_num26.setOnClickListener(chair_event);
			
			chair_num27 = (Button) findViewById(R.id.num27);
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
			
			// Seat 28 is only looked up and listed when the trip reports 28 seats, so a 27-seat
			// trip leaves 27 entries in arrBt_chair.
			if(chairTotalSize == 28){
				chair_num28 = (Button) findViewById(R.id.num28);
				chair_num28.setOnClickListener(chair_event);

				arrBt_chair.add(chair_num28);
			}
			
			// Everything starts disabled so that only the seats listed in hticketChair look
			// selectable; chair_event still rejects taps on the rest through selectChair.
			for(Button bt : arrBt_chair){
				bt.setBackgroundResource(R.drawable.express_chair_disable);
			}

			// 예약 가능한 좌석만 선택 가능 상태로 표시
			chairs = hticketChair.split("-");
			String chairNo;
			Log.i("hticketChair size",""+chairs.length);
			
			for(int j = 0; j<chairs.length; j++){
				chairNo = chairs[j];
				selectChair.add(chairNo);
				int i = Integer.parseInt(chairNo);
				arrBt_chair.get(i-1).setBackgroundResource(R.drawable.express_chair_normal);
			}
						
			// Skips the 41/45-seat wiring that follows.
			return;
		}
		
		//41, 45좌석
		chair_num1 = (Button) findViewById(R.id.num1);
		chair_num1.setOnClickListener(chair_event);
		
		chair_num2 = (Button) findViewById(R.id.num2);
		chair_num2.setOnClickListener(chair_event);
		
		chair_num3 = (Button) findViewById(R.id.num3);
		chair_num3.setOnClickListener(chair_event);
		
		chair_num4 = (Button) findViewById(R.id.num4);
		chair_num4.setOnClickListener(chair_event);
		
		chair_num5 = (Button) findViewById(R.id.num5);
		chair_num5.setOnClickListener(chair_event);
		
		chair_num6 = (Button) findViewById(R.id.num6);
		chair_num6.setOnClickListener(chair_event);
		
		chair_num7 = (Button) findViewById(R.id.num7);
		chair_num7.setOnClickListener(chair_event);
		
		chair_num8 = (Button) findViewById(R.id.num8);
		chair_num8.setOnClickListener(chair_event);
		
		chair_num9 = (Button) findViewById(R.id.num9);
		chair_num9.setOnClickListener(chair_event);
		
		chair_num10 = (Button) findViewById(R.id.num10);
		chair_num10.setOnClickListener(chair_event);
		
		chair_num11 = (Button) findViewById(R.id.num11);
		chair_num11.setOnClickListener(chair_event);
		
		chair_num12 = (Button) findViewById(R.id.num12);
		chair_num12.setOnClickListener(chair_event);
		
		chair_num13 = (Button) findViewById(R.id.num13);
		chair_num13.setOnClickListener(chair_event);
		
		chair_num14 = (Button) findViewById(R.id.num14);
		chair_num14.setOnClickListener(chair_event);
		
		chair_num15 = (Button) findViewById(R.id.num15);
		chair_num15.setOnClickListener(chair_event);
		
		chair_num16 = (Button) findViewById(R.id.num16);
		chair_num16.setOnClickListener(chair_event);
		
		chair_num17 = (Button) findViewById(R.id.num17);
		chair_num17.setOnClickListener(chair_event);
		
		chair_num18 = (Button) findViewById(R.id.num18);
		chair_num18.setOnClickListener(chair_event);
		
		chair_num19 = (Button) findViewById(R.id.num19);
		chair_num19.setOnClickListener(chair_event);
		
		chair_num20 = (Button) findViewById(R.id.num20);
		chair_num20.setOnClickListener(chair_event);
		
		chair_num21 = (Button) findViewById(R.id.num21);
		chair_num21.setOnClickListener(chair_event);
		
		chair_num22 = (Button) findViewById(R.id.num22);
		chair_num22.setOnClickListener(chair_event);
		
		chair_num23 = (Button) findViewById(R.id.num23);
		chair_num23.setOnClickListener(chair_event);
		
		chair_num24 = (Button) findViewById(R.id.num24);
		chair_num24.setOnClickListener(chair_event);
		
		chair_num25 = (Button) findViewById(R.id.num25);
		chair_num25.setOnClickListener(chair_event);
		
		chair_num26 = (Button) findViewById(R.id.num26);
		chair_num26.setOnClickListener(chair_event);
		
		chair_num27 = (Button) findViewById(R.id.num27);
		chair_num27.setOnClickListener(chair_event);
		
		chair_num28 = (Button) findViewById(R.id.num28);
		chair_num28.setOnClickListener(chair_event);
		
		chair_num29 = (Button) findViewById(R.id.num29);
		chair_num29.setOnClickListener(chair_event);
		
		chair_num30 = (Button) findViewById(R.id.num30);
		chair_num30.setOnClickListener(chair_event);
		
		chair_num31 = (Button) findViewById(R.id.num31);
		chair_num31.setOnClickListener(chair_event);
		
		chair_num32 = (Button) findViewById(R.id.num32);
		chair_num32.setOnClickListener(chair_event);
		
		chair_num33 = (Button) findViewById(R.id.num33);
		chair_num33.setOnClickListener(chair_event);
		
		chair_num34 = (Button) findViewById(R.id.num34);
		chair_num34.setOnClickListener(chair_event);
		
		chair_num35 = (Button) findViewById(R.id.num35);
		chair_num35.setOnClickListener(chair_event);
		
		chair_num36 = (Button) findViewById(R.id.num36);
		chair_num36.setOnClickListener(chair_event);
		
		chair_num37 = (Button) findViewById(R.id.num37);
		chair_num37.setOnClickListener(chair_event);
		
		chair_num38 = (Button) findViewById(R.id.num38);
		chair_num38.setOnClickListener(chair_event);
		
		chair_num39 = (Button) findViewById(R.id.num39);
		chair_num39.setOnClickListener(chair_event);
		
		chair_num40 = (Button) findViewById(R.id.num40);
		chair_num40.setOnClickListener(chair_event);
		
		chair_num41 = (Button) findViewById(R.id.num41);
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
		
		// Each extra button is appended right after it is looked up, which keeps seat n at index
		// n-1.
		if(chairTotalSize == 45){
			chair_num42 = (Button) findViewById(R.id.num42);
			chair_num42.setOnClickListener(chair_event);

			arrBt_chair.add(chair_num42);
			chair_num43 = (Button) findViewById(R.id.num43);
			chair_num43.setOnClickListener(chair_event);

			arrBt_chair.add(chair_num43);
			chair_num44 = (Button) findViewById(R.id.num44);
			chair_num44.setOnClickListener(chair_event);

			arrBt_chair.add(chair_num44);
			chair_num45 = (Button) findViewById(R.id.num45);
			chair_num45.setOnClickListener(chair_event);

			arrBt_chair.add(chair_num45);
		}
		
		// Same reset as the other branch: every button disabled before the available ones are
		// re-enabled.
		for(Button bt : arrBt_chair){
			bt.setBackgroundResource(R.drawable.express_chair_disable);
		}

		// 예약 가능한 좌석만 선택 가능 상태로 표시
		chairs = hticketChair.split("-");
		String chairNo;
		
		Log.i("hticketChair", ""+hticketChair);
		
		// Walks the dash-separated seat list so the available buttons get their normal background.
		for(int j = 0; j<chairs.length; j++){
			chairNo = chairs[j];
			selectChair.add(chairNo);
			int i = Integer.parseInt(chairNo);
			
			arrBt_chair.get(i-1).setBackgroundResource(R.drawable.express_chair_normal);
		}
	}
	/**
	 * Builds the temporary-booking query from hitem, the fares and the picked seats, POSTs it with
	 * retries, and copies the reply's hidden input values into an HticketItem2. The fare strings
	 * must parse as integers, or parseInt throws before any request is made.
	 */
	public HticketItem2 hticketPost(){
		int iselectFee01 = Integer.parseInt(selectFee01);
		int iselectFee02 = Integer.parseInt(selectFee02);
		
		String seatTotNbr = "";
		String seatTypeCnt = null;
		
		// Joins picked seats with commas and drops the trailing one: ["3","5"] gives "3,5,", then
		// "3,5". A single seat is used as is; the else branch needs at least one pick, which
		// onClick's count check supplies whenever man+kid is positive.
		if(addChair.size() > 1){
			for(String chairNo : addChair){
				seatTotNbr += chairNo+",";
			}
			seatTotNbr = seatTotNbr.substring(0,seatTotNbr.length()-1);
		}
		else{
			seatTotNbr = addChair.get(0);
		}
		
		// Encodes passenger types: 2 adults and 1 child give "01:2;02:1", children only give
		// "02:1", and with neither it stays null, which String.format prints as "null".
		if(man>0){
			seatTypeCnt = "01:"+Integer.toString(man);
		}
		if(kid >0 ){
			seatTypeCnt = (seatTypeCnt == null ? "" : seatTypeCnt + ";") + "02:"+Integer.toString(kid);
		}
		
		// The arguments must stay in the same order as the placeholders. The total fee is computed
		// as man*fee01 + kid*fee02; for example 2 adults at "10000" and 1 child at "7000" give
		// 37000.
		String baseurlstr = String.format("https://www.hticket.co.kr/booking/bookTmpBooking.action?busGradeName=%s&busGradeNbr=%s&coName=%s&coNbr=%s&directionNbr=%s&hometkt_use_flag=%s&lastTermNbr=%s&lineNbr=%s&rsvOStTermNbr=%s&sTime=%s&searchArTermName=%s&searchArTermNbr=%s&searchDate=%s&searchStTermName=%s&searchStTermNbr=%s&seatTotFee=%s&seatTotNbr=%s&seatTypeCnt=%s&selectFee01=%s&selectFee02=%s&selectName01=%s&selectName02=%s&selectTkt01=%s&selectTkt02=%s&stTime=%s",
				hitem.getBusGradeName(),//busgradename
				hitem.getBusGradeNbr(), //busgradenbr
				hitem.getCoName(),//coname
				hitem.getCoNbr(),//conbr
				hitem.getDirectionNbr(),//directionNbr
				hitem.getHometkt_use_flag(),//hometkt_use_flag
				hitem.getLastTermNbr(),//last
				hitem.getLineNbr(),//line
				hitem.getRsvOStTermNbr(),
				hitem.getStTime(),
				hitem.getSearchArTermName(),
				hitem.getSearchArTermNbr(),
				hitem.getSearchDate(),
				hitem.getSearchStTermName(),
				hitem.getSearchStTermNbr(),
				
				man*iselectFee01+kid*iselectFee02,//totalfee
				seatTotNbr,//총 좌석
				seatTypeCnt,//좌석 정보
				selectFee01,
				selectFee02,
				"어른",
				"아동",
				
				Integer.toString(man),
				Integer.toString(kid),
				hitem.getStTime());

		
		// Counts attempts: the loop ends at the first successful response or after the fifth
		// attempt.
		int count = 0;
		Document doc = null;
		
		// 최대 5회까지 재시도
		do{
			count++;
			
			// Each attempt waits up to 30000 ms; an IOException is printed and leaves doc null, so
			// the loop tries again.
			try {
				//Create JSoup object
				doc = Jsoup.connect(baseurlstr)
						.timeout(30000)
						.post();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}while(doc == null && count!=5);
		if (doc == null)
			return null;
		
		// Reads the value attribute of each named input in the reply; Jsoup returns an empty
		// string when no such input exists.
		String seatTypeCntName = doc.select("input[name=seatTypeCntName]").attr("value");
		String seatTotFee = doc.select("input[name=seatTotFee]").attr("value");
		String rsvTime = doc.select("input[name=rsvTime]").attr("value");
		String rsvStTermNbr = doc.select("input[name=rsvStTermNbr]").attr("value");
		String rsvNbr = doc.select("input[name=rsvNbr]").attr("value");
		String rsvDate = doc.select("input[name=rsvDate]").attr("value");
		String payType = doc.select("input[name=payType]").attr("value");
		// Combines the values scraped from the reply with trip fields from hitem and the locally
		// built seat strings, in the order the constructor takes them.
		HticketItem2 item = new HticketItem2(hitem.getStTime(),seatTypeCntName,seatTypeCnt,seatTotNbr,seatTotFee,
				hitem.getSearchStTermNbr(),hitem.getSearchStTermName(),hitem.getSearchDate(),hitem.getSearchArTermNbr(),
				hitem.getSearchArTermName(),rsvTime,rsvStTermNbr,hitem.getRsvOStTermNbr(),
				rsvNbr,rsvDate,payType,hitem.getLineNbr(),hitem.getLastTermNbr(),
				hitem.getHometkt_use_flag(),hitem.getDirectionNbr(),hitem.getCoNbr(),hitem.getCoName(),
				hitem.getBusGradeNbr(),hitem.getBusGradeName());
		return item;
	}
	/**
	 * Only the next button is registered with this listener, so the switch has a single case.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.chair_choice_next:
			// chair_event never lets totalchair go above man+kid, so passing this check means
			// exactly the right number of seats is picked.
			if(totalchair<(man+kid)){
				Toast toast = Toast.makeText(Hticket_Express_book_chair_choice.this, "예약 하신 매수와 같지 않습니다.",Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			else{
				HticketItem2 item = hticketPost();
				if (item == null) {
					Toast.makeText(Hticket_Express_book_chair_choice.this, "인터넷 연결을 확인하세요.", Toast.LENGTH_SHORT).show();
					break;
				}
				Intent intent = new Intent(Hticket_Express_book_chair_choice.this, ExpressCardInfo.class);
				intent.putExtra("site", site);
				intent.putExtra("HticketItem2", item);
				intent.putExtra("Man", man);
				intent.putExtra("Kid", kid);
				intent.putExtra("startTime", hitem.getStartTime());
				// Request code 1 links this launch to the matching case in onActivityResult;
				// startTime is taken from hitem, not from the startTime field read in initIntent.
				startActivityForResult(intent,1);
			}
			
			break;
		}
		
	}
	/**
	 * Request code 0 restarts the banner loop. Request code 1 receives the payment screen's reply
	 * and, when it carries a positive num, returns the booking details to this screen's caller and
	 * closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				activityState = true;
				mHandler.sendEmptyMessageDelayed(0, 5000);
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				// -1 marks a missing value, so the forward below happens only when the payment
				// screen sent a positive num.
				int num = data.getIntExtra("num", -1);//기본값 -1
				// These locals hide the site and startTime fields, so the values passed on are the
				// ones from the reply, not the ones this screen received.
				int site = data.getIntExtra("site", 0);
				String date = data.getStringExtra("date");
				String startTime = data.getStringExtra("startTime");
				String ticket = data.getStringExtra("ticket");
				String chairs = data.getStringExtra("chairs");
				String money = data.getStringExtra("money");
				String express_card_num = data.getStringExtra("express_card_num");
				if(num > 0){
					Intent intent = new Intent();
					// Always sends num as 1, whatever positive value arrived.
					intent.putExtra("num", 1);
					intent.putExtra("date", date);
					intent.putExtra("startTime", startTime);
					intent.putExtra("ticket", ticket);
					intent.putExtra("chairs", chairs);
					intent.putExtra("money", money);
					intent.putExtra("site", site);
					intent.putExtra("express_card_num", express_card_num);
					setResult(RESULT_OK, intent);
					// Closing here makes the booking details go straight to the screen that opened
					// seat selection.
					finish();
				}
			}
			break;
		}
		
	}
	
}
