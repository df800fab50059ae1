/*
 * Lets the user pick bus seats on a 28-seat or 45-seat layout, then fetches the next reservation
 * step's form values and hands everything to the card-information screen. initIntent reads the
 * passenger counts and the trip item from the launching intent. The length of that item's
 * seat-status string picks the layout, and buttoninit wires the seat buttons and greys out seats
 * marked '1'. The shared chair_event listener keeps addChair and totalchair in step, capped at
 * man+kid. On "next", one HttpPostData method parses a fetched page into an item, and
 * onActivityResult relays a finished booking to the caller while a Handler rotates a banner every
 * five seconds.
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
import android.view.View.OnClickListener;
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
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Express_book_chair_choice extends Activity implements OnClickListener {
	/**
	 * Trip data from the launching intent; initIntent fills exactly one of item and myungjulItem,
	 * chosen by myungjul, and only the matching HttpPostData method reads it.
	 */
	KobusItem item;
	KobusMyungjulItem myungjulItem;
	
	/**
	 * Seat-status string with one character per seat in seat order, where '1' marks a seat that
	 * cannot be picked; its length also decides the layout.
	 */
	String chair;
	ArrayList<String> arGeneral = new ArrayList<String>();
	/**
	 * Seat buttons in seat order, so index i holds the button for seat i+1; buttoninit fills it
	 * once per onCreate.
	 */
	ArrayList<Button> arrBt_chair = new ArrayList<Button>();
	/**
	 * 1-based numbers of the seats marked '1' in chair, kept as Integers and checked by
	 * chair_event before any selection.
	 */
	ArrayList<Integer> disChair = new ArrayList<Integer>();
	/**
	 * Selected seats as the tag strings of their buttons, in the order picked; sent on as the
	 * "chair" extra.
	 */
	ArrayList<String> addChair = new ArrayList<String>();
	
	String startTime;
	boolean myungjul = false;
	
	//button
	Button chair_num1;
	/**
	 * In the 28-seat layout only chair_num1 to chair_num28 are assigned; the higher fields stay
	 * null there.
	 */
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
	//textView
	TextView info;
	
	//총 선택 좌석
	int totalchair = 0;
	
	/**
	 * Passenger counts from the intent; sum is their total, the number of seats that must be
	 * chosen and the denominator shown in info.
	 */
	int man = 0;
	int kid = 0;
	int sum = 0;
	
	/**
	 * True selects the 28-seat layout and the 28-button branch of buttoninit; false selects the
	 * 45-seat ones.
	 */
	Boolean mode = true;
	
	/**
	 * 1-based number of the next banner to show; it wraps back to 1 after Main.adcount.
	 */
	int banner_i = 1;
	/**
	 * Gates the banner loop: onStart sets it and onPause clears it, so a pending message that
	 * finds it false does not repost and the loop ends.
	 */
	boolean activityState = true;

	ImageView iv_banner;
	
	
	/**
	 * Each message shows one banner and posts the next message 5000 ms later, so one message keeps
	 * the rotation running until activityState turns false.
	 */
	Handler mHandler = new Handler() {   
		public void handleMessage(Message msg) {
			if(activityState)
			{
				if(Main.dbandad) {
					// The file path is built from the banner number, e.g. banner_i 2 gives the
					// data directory plus "/data/com.priretec.gumibus/files/banner2.png".
					String path = Environment.getDataDirectory().getAbsolutePath();
					path += "/data/com.priretec.gumibus/files/banner" + banner_i + ".png";
	
					Bitmap bitmap = BitmapFactory.decodeFile(path);				
					Log.i("Express_BookMark",path);
					iv_banner.setImageBitmap(bitmap);
					iv_banner.setTag(banner_i);
					
					// Passes the shown banner number and 1 to GumibusApplication.setCount before
					// the index moves on.
					GumibusApplication.setCount(banner_i, 1);
					banner_i++;
					
					// Wraps the index: with Main.adcount 3 the banners go 1, 2, 3, 1, 2 and so on.
					if(banner_i > Main.adcount)
						banner_i = 1;
					
					mHandler.sendEmptyMessageDelayed(0,5000);
				} else {
					// Without Main.dbandad the bundled default image is shown, but the tag and
					// index still advance so the numbering stays in step.
					iv_banner.setImageResource(R.drawable.defaultbanner);	
					iv_banner.setTag(banner_i);
					banner_i++;
					
					if(banner_i > Main.adcount)
						banner_i = 1;
					
					mHandler.sendEmptyMessageDelayed(0,5000);
				}
			}
		} 
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Must run before the length check, because chair is only set inside initIntent.
		initIntent();
		// A status string of 28 characters or fewer uses the 28-seat layout; 29 or more uses the
		// 45-seat one.
		if(chair.length() <= 28) {
			mode = true;
			setContentView(R.layout.layout_express_chair_choice_28);
		
			Button top_title_back = (Button)findViewById(R.id.express_chair_choice_back);
			top_title_back.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		else {
			mode = false;
			setContentView(R.layout.layout_express_chair_choice_45);
			
			Button top_title_back = (Button)findViewById(R.id.express_chair_choice_back);
			top_title_back.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		// The counter starts at 0 out of sum; chair_event rewrites it after every change to the
		// selection.
		info = (TextView)findViewById(R.id.text_chair_total_info);
		info.setText("좌석선택 0/"+ sum +" 선택되었습니다.");
		// Runs after setContentView because it looks up the seat ids in the chosen layout and
		// reads mode.
		buttoninit();
		
		Button chair_choice_next = (Button)findViewById(R.id.chair_choice_next);
		// The next button goes to this activity's onClick, while seat buttons use chair_event.
		chair_choice_next.setOnClickListener(this);
		iv_banner = (ImageView)findViewById(R.id.bottom_banner);
	}

	@Override
    protected void onStart() {
		activityState = true;
		// Starts the banner loop each time the activity becomes visible; the first image appears
		// only after the 5000 ms delay.
		mHandler.sendEmptyMessageDelayed(0,5000);
        super.onStart();
    }


    @Override
    protected void onPause() {
    	// Only clears the flag; the already posted message still arrives, sees false and does not
    	// schedule another.
    	activityState = false;
        super.onPause();
    }
    
    public void initIntent() {
    	Intent intent = getIntent();
    	// Missing extras default to one adult and no children, so sum is at least 1 in that case.
    	man = intent.getIntExtra("Man", 1);
    	kid = intent.getIntExtra("Kid", 0);
    	sum = man+kid;
    	startTime = intent.getStringExtra("startTime");
    	myungjul = intent.getBooleanExtra("myungjul", false);
    	// The flag decides which parcelable key is read and which item supplies chair.
    	if(myungjul) {
        	myungjulItem = intent.getParcelableExtra("KobusMyungjulItem");
        	chair = myungjulItem.getpSet_sta();    		
    	}
    	else {
        	item = intent.getParcelableExtra("kobusItem");
        	chair = item.getpSet_sta();
    	}
    	
    }
    
    /**
     * Both branches do the same work, one for 28 buttons and one for 45. They must run after the
     * layout is set, since they find num1 to numN by id.
     */
    public void buttoninit() {
        if(mode) {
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
			
	        // Character i equal to '1' marks seat i+1. For example, "0110" gives disChair [2, 3],
	        // and buttons at indexes 1 and 2 get the disabled image. In this branch chair has at
	        // most 28 characters, so every index has a button.
	        char[] seatStatus = chair.toCharArray();
	        int index = seatStatus.length;
	        for(int i=0; i<index; i++){
	        	if(seatStatus[i] == '1')
	        		disChair.add(i+1);
	        }
			// Disabling is only a background change; taps on these buttons still reach
			// chair_event, which rejects them through disChair.
			for(int i:disChair){
				arrBt_chair.get(i-1).setBackgroundResource(R.drawable.express_chair_disable);
			}	
        }
	
    else {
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
			chair_num42 = (Button)findViewById(R.id.num42);
			chair_num42.setOnClickListener(chair_event);
			chair_num43 = (Button)findViewById(R.id.num43);
			chair_num43.setOnClickListener(chair_event);
			chair_num44 = (Button)findViewById(R.id.num44);
			chair_num44.setOnClickListener(chair_event);
			chair_num45 = (Button)findViewById(R.id.num45);
			chair_num45.setOnClickListener(chair_event);
	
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
			arrBt_chair.add(chair_num42);
			arrBt_chair.add(chair_num43);
			arrBt_chair.add(chair_num44);
			arrBt_chair.add(chair_num45);
			
	        // Same scan as in the 28-seat branch, with the character at index i mapped to button
	        // i+1 of the 45.
	        char[] seatStatus = chair.toCharArray();
	        int index = seatStatus.length;
	        for(int i=0; i<index; i++){
	        	if(seatStatus[i] == '1')
	        		disChair.add(i+1);
	        }
			for(int i:disChair){
				arrBt_chair.get(i-1).setBackgroundResource(R.drawable.express_chair_disable);
			}	
       }
	}

	/**
	 * Only the next button is handled here; any other id falls through the switch and does
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.chair_choice_next:{
			// chair_event never lets totalchair pass man+kid, so this check rejects only too few
			// seats. Moving on needs exactly man+kid seats.
			if(totalchair < man+kid) {
				Toast toast = Toast.makeText(this, "예약 하신 매수와 같지 않습니다.", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			else {
				// The card screen gets the counts, start time, mode flag, the freshly fetched item
				// and the list of chosen seats.
				Intent intent = new Intent(this,ExpressCardInfo.class);
				intent.putExtra("Man", man);
				intent.putExtra("Kid", kid);
				intent.putExtra("startTime", startTime);
				intent.putExtra("myungjul", myungjul);
				if(myungjul) {
					// The page fetch runs inside this click, and the card screen starts only after
					// it returns.
					KobusMyungjuItem2 item2 = HttpPostData__Myungjul_reservation01_2();
					intent.putExtra("kobusItem2", item2);
				}
				else {
					KobusItem2 item2 = HttpPostData_reservation01_2();
					intent.putExtra("kobusItem2", item2);
				}
				if (intent.getParcelableExtra("kobusItem2") == null) {
					Toast.makeText(this, "인터넷 연결을 확인하세요.", Toast.LENGTH_SHORT).show();
					break;
				}
				intent.putExtra("chair", addChair);
				// Request code 1 is the one onActivityResult treats as the booking result.
				startActivityForResult(intent,1);
			}
			break;
		}
		}
	}
	
	/**
	 * Shared by every seat button. Each button's tag must be a string holding its seat number,
	 * which is parsed for the disChair check and kept as a string in addChair.
	 */
	View.OnClickListener chair_event = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String num = (String) v.getTag();
			int i = Integer.parseInt(num);

				// disChair holds Integers, so the parsed number is compared. addChair holds the
				// raw tag strings, so it is searched with num itself.
				if(!disChair.contains(i)) {
					// A second tap on a chosen seat deselects it, lowers the count and restores
					// the normal image.
					if(addChair.contains(num)) {
						addChair.remove(addChair.indexOf(num));
						totalchair--;
						v.setBackgroundResource(R.drawable.express_chair_normal);
					}
					else {
						// Once totalchair reaches man+kid, any new seat is refused with a toast
						// and nothing changes.
						if(totalchair >= man+kid) {
							Toast toast = Toast.makeText(Express_book_chair_choice.this, "예약 하실 매수를 초과하였습니다.", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
						else {
							totalchair++;
							addChair.add(num);
							v.setBackgroundResource(R.drawable.express_chair_pressed);
						}
					}
					
					// addChair.size() always equals totalchair here, since both change together in
					// each branch above.
					int size = addChair.size();
					info.setText("좌석선택" + size + "/" + sum +" 선택되었습니다.");
				}
				else {
					Toast toast = Toast.makeText(Express_book_chair_choice.this, "이미 예약된 좌석 입니다.", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}

		}
	};


    /**
     * Request code 1 returns from the card screen and request code 0 restarts the banner loop;
     * other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Intent intent;
        switch(requestCode){
        case 1:
            if(resultCode == Activity.RESULT_OK){
                int num = data.getIntExtra("num", -1);
                String date = data.getStringExtra("date");
                String startTime = data.getStringExtra("startTime");
                String ticket = data.getStringExtra("ticket");
                String chairs = data.getStringExtra("chairs");
                String money = data.getStringExtra("money");
                String express_card_num = data.getStringExtra("express_card_num");
                int site = data.getIntExtra("site", 0);
                
                // Only a positive "num" ends this screen: the received fields are copied into a
                // new result with "num" set to 1, and the activity finishes with RESULT_OK.
                // Otherwise the current seat selection stays on screen.
                if(num > 0) {
                	intent = new Intent();
                	intent.putExtra("num", 1);
                	intent.putExtra("date", date);
                	intent.putExtra("startTime", startTime);
                	intent.putExtra("ticket", ticket);
                	intent.putExtra("chairs", chairs);
                	intent.putExtra("money", money);
                	intent.putExtra("site", site);
                	intent.putExtra("express_card_num", express_card_num);
                	setResult(RESULT_OK,intent);
                    finish();
                }
            }
            break;
        case 0:
        	if(resultCode == Activity.RESULT_OK){
        		// Turns the banner flag back on and posts one message to restart the rotation.
        		activityState = true;
        		mHandler.sendEmptyMessageDelayed(0,5000);
        	}
        	break;
        }
    }
	
    /**
     * Builds a GET request with 22 query parameters, the first a fixed encoded "ad" value and the
     * rest taken from myungjulItem. It then fetches and parses the page into a KobusMyungjuItem2.
     */
    public KobusMyungjuItem2 HttpPostData__Myungjul_reservation01_2() {
		String baseurlstr = String.format("https://www.kobus.co.kr/web/11_Myungjul/m_reservation_2.jsp?ad=%s&i_Ter_To=%s&i_Tim_Tim=%s&pArr_res=%s&pBus_gra_o=%s&pCnt_050=%s&pCnt_100=%s&pCor_cod_o=%s&pExc_amt=%s&pExm_amt=%s&pGet_Lin=%s&pSet_sta=%s&pTck_pay=%s&pTer_chk=%s&pTer_fr_o=%s&pTer_sfr=%s&pTer_sto=%s&pTer_to_o=%s&pTic_cod=%s&pTim_dte=%s&pTim_tim_o=%s&pWeb_cnt=%s",
				"%BC%B1+%C5%C3"
				,myungjulItem.getI_Ter_To()
				,myungjulItem.i_Tim_Tim
				,myungjulItem.getpArr_res()
				,myungjulItem.getpBus_gra_o()
				,myungjulItem.getpCnt_050()
				,myungjulItem.getpCnt_100()
				,myungjulItem.getpCor_cod_o()
				,myungjulItem.getpExc_amt()
				,myungjulItem.getpExm_amt()
				,myungjulItem.getpGet_Lin()
				,myungjulItem.getpSet_sta()
				,myungjulItem.getpTck_pay()
				,myungjulItem.getpTer_chk()
				,myungjulItem.getpTer_fr_o()
				,myungjulItem.getpTer_sfr()
				,myungjulItem.getpTer_sto()
				,myungjulItem.getpTer_to_o()
				,myungjulItem.getpTic_cod()
				,myungjulItem.getpTim_dte()
				,myungjulItem.getpTim_tim_o()
				,myungjulItem.getpWeb_cnt()
				);
		
		// Retries up to five times with a 30-second timeout each, stopping at the first page that
		// loads; null if none does.
		Document doc = null;
		int count = 0;
		do{
			count++;
			try {
				doc = Jsoup.connect(baseurlstr)
						.timeout(30000).get();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}while (doc == null && count!=5);
		if (doc == null)
			return null;
		Element body = doc.body();
		Elements inputs = body.select("input");
		int index =0;
		// The index is overwritten on every match, so the last input whose name contains "koreng"
		// wins; with no match it stays 0.
		for (int i = 0; i < inputs.size(); i++) {
			if (inputs.get(i).attr("name").contains("koreng"))
				index = i;
		}

		// the values are read from the inputs starting at the last "koreng" input
		KobusMyungjuItem2 item = null;
		// The loop body runs once, since i starts at index and the step of 25 ends it. It reads
		// inputs index to index+23 and puts an empty string in the third slot in place of input
		// index+2.
		for (int i = index; i <index+25; i += 25) {
			item = new KobusMyungjuItem2(
					inputs.get(i).attr("value")
					, inputs.get(i + 1).attr("value")
					, ""
					, inputs.get(i + 3).attr("value")
					, inputs.get(i + 4).attr("value")
					, inputs.get(i + 5).attr("value")
					, inputs.get(i + 6).attr("value")
					, inputs.get(i + 7).attr("value")
					, inputs.get(i + 8).attr("value")
					, inputs.get(i + 9).attr("value")
					, inputs.get(i + 10).attr("value")
					, inputs.get(i + 11).attr("value")
					, inputs.get(i + 12).attr("value")
					, inputs.get(i + 13).attr("value")
					, inputs.get(i + 14).attr("value")
					, inputs.get(i + 15).attr("value")
					, inputs.get(i + 16).attr("value")
					, inputs.get(i + 17).attr("value")
					, inputs.get(i + 18).attr("value")
					, inputs.get(i + 19).attr("value")
					, inputs.get(i + 20).attr("value")
					, inputs.get(i + 21).attr("value")
					, inputs.get(i + 22).attr("value")
					, inputs.get(i + 23).attr("value")
					);
		}
        // Returns the one item built from the page's inputs.
        return item;
	}
	
	/**
	 * Same fetch-and-parse flow as the method above, but its 22 parameters come from item, with
	 * pLin_tim in place of the "ad" value. Its result is a KobusItem2.
	 */
	public KobusItem2 HttpPostData_reservation01_2() {
		String baseurlstr = String.format("https://www.kobus.co.kr/web/03_reservation/reservation01_2.jsp?i_Ter_To=%s&i_Tim_Tim=%s&pArr_res=%s&pBus_gra_o=%s&pCnt_050=%s&pCnt_100=%s&pCor_cod_o=%s&pExc_amt=%s&pExm_amt=%s&pGet_Lin=%s&pLin_tim=%s&pSet_sta=%s&pTck_pay=%s&pTer_chk=%s&pTer_fr_o=%s&pTer_sfr=%s&pTer_sto=%s&pTer_to_o=%s&pTic_cod=%s&pTim_dte=%s&pTim_tim_o=%s&pWeb_cnt=%s",
				 item.getI_Ter_To()
				,item.i_Tim_Tim
				,item.getpArr_res()
				,item.getpBus_gra_o()
				,item.getpCnt_050()
				,item.getpCnt_100()
				,item.getpCor_cod_o()
				,item.getpExc_amt()
				,item.pExm_amt
				,item.getpGet_Lin()
				,item.getpLin_tim()
				,item.getpSet_sta()
				,item.getpTck_pay()
				,item.getpTer_chk()
				,item.getpTer_fr_o()
				,item.getpTer_sfr()
				,item.getpTer_sto()
				,item.getpTer_to_o()
				,item.getpTic_cod()
				,item.getpTim_dte()
				,item.getpTim_tim_o()
				,item.getpWeb_cnt()
				);
		
		// Up to five attempts with a 30-second timeout each, ending as soon as one succeeds; null if
		// none does.
		Document doc = null;
		int count = 0;
		do{
			count++;
			try {
				doc = Jsoup.connect(baseurlstr)
						.timeout(30000).get();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}while (doc == null && count!=5);
		if (doc == null)
			return null;
		Element body = doc.body();
		Elements inputs = body.select("input");
		int index =0;
		// As above, the last input whose name contains "koreng" sets the starting index, and 0 is
		// used if none does.
		for (int i = 0; i < inputs.size(); i++) {
			if (inputs.get(i).attr("name").contains("koreng"))
				index = i;
		}

		// the values are read from the inputs starting at the last "koreng" input
		KobusItem2 item = null;
		// Runs once and reads 25 consecutive input values, index to index+24, all taken from the
		// page with none left blank.
		for (int i = index; i <index+25; i += 25) {
			item = new KobusItem2(
					inputs.get(i).attr("value")
					, inputs.get(i + 1).attr("value")
					, inputs.get(i + 2).attr("value")
					, inputs.get(i + 3).attr("value")
					, inputs.get(i + 4).attr("value")
					, inputs.get(i + 5).attr("value")
					, inputs.get(i + 6).attr("value")
					, inputs.get(i + 7).attr("value")
					, inputs.get(i + 8).attr("value")
					, inputs.get(i + 9).attr("value")
					, inputs.get(i + 10).attr("value")
					, inputs.get(i + 11).attr("value")
					, inputs.get(i + 12).attr("value")
					, inputs.get(i + 13).attr("value")
					, inputs.get(i + 14).attr("value")
					, inputs.get(i + 15).attr("value")
					, inputs.get(i + 16).attr("value")
					, inputs.get(i + 17).attr("value")
					, inputs.get(i + 18).attr("value")
					, inputs.get(i + 19).attr("value")
					, inputs.get(i + 20).attr("value")
					, inputs.get(i + 21).attr("value")
					, inputs.get(i + 22).attr("value")
					, inputs.get(i + 23).attr("value")
					, inputs.get(i + 24).attr("value")
					);
		}
        // Returns the one item built from those 25 values.
        return item;
	}
}
