/*
 * Shows a user's express-bus bookings from one of three booking sites in a single ListView; the
 * "mode" extra picks KOBUS, HTICKET or EASYTICKET. onCreate takes the first lists from the
 * launching intent, picks the matching adapter, and sends item clicks to ExpressBookItemDetail
 * with request code 1. A positive result there makes onActivityResult clear the data and scrape
 * the site again through HttpKobusBookList, HttpHticketBookList or HttpEasyTicketBookList.
 * initButton adds a refresh button and All/Booked/Cancelled filters, which rebuild Listitem or
 * ListHitem and record the choice in allBookedCancel, so clicks must index whichever list is on
 * screen. A Handler also rotates a banner image every five seconds while activityState is true.
 */
package com.priretec.gumibus.expressbus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.Main;
import com.priretec.gumibus.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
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

/**
 * Holds one site's bookings at a time, chosen by site; item, Hitem or bookitemArray is the full
 * source list that every filter copies from.
 */
public class ExpressBookList extends Activity {
	
	private static final String TAG = "ExpressBookList";
	
	// 사이트 구분용
	private static final int KOBUS = 0;
	/**
	 * These values match the "mode" intent extra, and every branch compares site against them;
	 * KOBUS is 0, so site also holds it when reading the extra fails.
	 */
	private static final int HTICKET = 1;
	private static final int EASYTICKET = 2;
	
    /**
     * Full KOBUS booking list from the intent, appended to by HttpKobusBookList; the KOBUS adapter
     * shows either this list or Listitem.
     */
    ArrayList<KobusBookItem> item;
	ExpressBookListAdapter Adapter;
	
	/**
	 * Full HTICKET list, appended to by HttpHticketBookList and therefore cleared by every caller
	 * before a refetch.
	 */
	ArrayList<HticketBookItem> Hitem;     // 하이티켓용 아이템
	ExpressHticketBookListAdapter HAdapter;
	
	// 이지티켓
    ArrayList<EasyTicketBookItem> bookitemArray;
    /**
     * Parallel to bookitemArray: entry n of each describes the same booking, and the item-click
     * handler relies on that pairing when it reads both at one position.
     */
    ArrayList<EasyTicketBookDetailitem> detailArray;
    ExpressEasyTicketBookListAdapter EasyticketAdapter;
	
    // ad 관련
	ImageView iv_banner;
	
	ListView list;
	/**
	 * Scratch list of one table row's non-empty cell texts during KOBUS parsing; it is cleared
	 * after every row so index 0 is always that row's state cell.
	 */
	ArrayList<String> arrtd = new ArrayList<String>();
	/**
	 * Every non-empty input value on the KOBUS page other than pChk_data, in page order;
	 * HttpKobusBookList reads them in blocks of 28 per booking.
	 */
	ArrayList<String> arrinput = new ArrayList<String>(); // input 종합
	/**
	 * Filtered copy of item for the Booked view (state equals 예약) or the Cancelled view (any other
	 * state), rebuilt from item on every filter click and refresh.
	 */
	ArrayList<KobusBookItem> Listitem = new ArrayList<KobusBookItem>();
	/**
	 * Integer values of every pChk_data input found on the KOBUS page.
	 */
	ArrayList<Integer> chkdata = new ArrayList<Integer>();
	
	/**
	 * HTICKET counterpart of Listitem, filtered on whether the status name contains 예약취소.
	 */
	ArrayList<HticketBookItem> ListHitem = new ArrayList<HticketBookItem>();
	
	/**
	 * Item clicks read this to decide whether the clicked position refers to the full list (0) or
	 * to the filtered list (1 or 2).
	 */
	int allBookedCancel = 0; // 전체 0, 예약 1, 취소 2
	int site;
	/**
	 * Card number from the intent; every refetch sends it to the site, and it is passed on to the
	 * detail screen.
	 */
	String num = "";        // 한번 더 확인하기 위해 카드 번호 임시 저장
	
	/**
	 * Index of the next banner to show, cycling from 1 up to Main.adcount.
	 */
	int banner_i = 1;
	
    /**
     * Gates the banner rotation: the handler only redraws and reschedules while this is true.
     */
    boolean activityState = true;
    boolean ad = true;
    
    /**
     * When true, HttpKobusBookList queries the holiday-booking inquiry page instead of the regular
     * one.
     */
    boolean myungjul = false; // 명절예매 체크용
    
    // 배너를 5초마다 교체, what == 1 이면 이지티켓 예매내역 다시 불러오기
    Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message redraws the banner and posts the next one, with what 0, five seconds
			// later, so a single message keeps the cycle going; a message with what 1 also
			// refetches the EASYTICKET list after the banner step.
			if (activityState) {
				if (Main.dbandad) {
					// Banners are read as banner<N>.png from the app's private files directory;
					// with Main.dbandad false a bundled default image is shown instead, and
					// banner_i still advances.
					String path = Environment.getDataDirectory().getAbsolutePath();
					path = path + "/data/com.priretec.gumibus/files/banner" + banner_i + ".png";
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					Log.i("Express_BookMark", path);
					iv_banner.setImageBitmap(bitmap);
					// The tag records which banner is on screen, and GumibusApplication.setCount
					// receives that index each time it is shown.
					iv_banner.setTag(banner_i);
					GumibusApplication.setCount(banner_i, 1);
					banner_i++;
					// Wraps after the last banner: with Main.adcount 3 the sequence runs 1, 2, 3,
					// 1, 2 and so on.
					if (banner_i > Main.adcount) {
						banner_i = 1;
					}
					mHandler.sendEmptyMessageDelayed(0, 5000L);
				}
				else {
					iv_banner.setImageResource(R.drawable.defaultbanner);
					iv_banner.setTag(banner_i);
					banner_i++;
					if (banner_i > Main.adcount) {
						banner_i = 1;
					}
					mHandler.sendEmptyMessageDelayed(0, 5000L);
				}
			}
			
			if (msg.what == 1) {
				HttpEasyTicketBookList();
			}
		}
    };
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_express_book_list);
        
        Bundle bundle = getIntent().getExtras();
                
        // 사이트 구분
        try {
        	// If the extras are missing or reading mode throws, the exception is only logged and
        	// site keeps its default 0, the KOBUS value.
        	site = bundle.getInt("mode");
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
        
		// 뒤로가기 버튼
        Button bt_express_main_back = (Button) findViewById(R.id.express_book_list_back);
        bt_express_main_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        
        list = (ListView) findViewById(R.id.listview_express_book_list);
        // Each branch reads the keys its caller supplies for that site and starts with the full,
        // unfiltered list.
        if (site == KOBUS) {
            num = bundle.getString("num");
            ad = bundle.getBoolean("ad",true);
            item = bundle.getParcelableArrayList("item");
            myungjul = bundle.getBoolean("myungjul", false);
            
        	Adapter = new ExpressBookListAdapter(this,
				    R.layout.row_line_express_book_list, item);
        	list.setAdapter(Adapter);
        } // if end
        else if (site == HTICKET) {
            num = bundle.getString("num");
            ad = bundle.getBoolean("ad",true);
        	Hitem = bundle.getParcelableArrayList("hitem");
        	HAdapter = new ExpressHticketBookListAdapter(this,
				    R.layout.row_line_express_book_list, Hitem);
        	
        	list.setAdapter(HAdapter);
        } // else if end
        else if (site == EASYTICKET) {
        	num = bundle.getString("num");
        	// The summaries and the details arrive as two separate lists, and they must have the
        	// same length and order.
        	bookitemArray = bundle.getParcelableArrayList("bookitemArray");
            detailArray = bundle.getParcelableArrayList("detailArray");
        	
        	EasyticketAdapter = new ExpressEasyTicketBookListAdapter(this, R.layout.row_line_express_book_list, bookitemArray);
        	
        	list.setAdapter(EasyticketAdapter);
        }
        
        
        // list 클릭시 상세내역 창으로 이동하게.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, 
					int position, long id) {
				
				// 상세내역 창에 전달할 position(예약 클릭 <-> 상세 내역 하는 경우)
				int tempPosition = position;
				// position counts rows of whichever adapter is showing, so with a filter active it
				// indexes Listitem or ListHitem rather than the full list.
				if (site == KOBUS) {
					KobusBookItem detail;
					
					if (allBookedCancel == 0) // 전체리스트
						detail = item.get(tempPosition);
					else
						detail = Listitem.get(tempPosition);
					
					Intent intent = new Intent(ExpressBookList.this,  ExpressBookItemDetail.class);
					intent.putExtra("mode", site);
					intent.putExtra("detailItem", detail);
					intent.putExtra("myungjul", myungjul);
					intent.putExtra("num", num);
					// Request code 1 is handled in onActivityResult, which refetches the list when
					// the detail screen reports a positive num.
					startActivityForResult(intent,1); // 취소 성공 유무
				} // if end
				else if (site == HTICKET) {	
					HticketBookItem detail;
					
					if (allBookedCancel == 0) // 전체리스트
						detail = Hitem.get(tempPosition);
					else
						detail = ListHitem.get(tempPosition);	
					
					Intent intent = new Intent(ExpressBookList.this, ExpressBookItemDetail.class);
					intent.putExtra("mode", site);
					intent.putExtra("detailItem", detail);
					intent.putExtra("num", num);
					startActivityForResult(intent,1); // 취소 성공 유무
				} // else if end
				else if (site == EASYTICKET) {
					// EASYTICKET ignores the filter, so position always indexes bookitemArray; the
					// paired detailArray entry goes to the detail screen along with company and
					// grade names from the summary.
					EasyTicketBookItem item = bookitemArray.get(tempPosition);
					EasyTicketBookDetailitem detailitem = detailArray.get(tempPosition);

					Intent intent = new Intent(ExpressBookList.this, ExpressBookItemDetail.class);
					intent.putExtra("mode", site);
					intent.putExtra("detailItem", detailitem);
					intent.putExtra("company", item.CoName);
					intent.putExtra("grade", item.GradeName);
					intent.putExtra("num", num);
					startActivityForResult(intent,1); // 취소 성공 유무
				}
			} // onitem click end
		});
        // list item 클릭 end
        
        // 하단 버튼 클릭시 해당 리스트로 이동
        initButton();
    }
	
	@Override
    protected void onResume() {
        super.onResume();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 restarts the banner rotation by posting a delayed message; request code 1
		// comes from the detail screen.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				activityState = true;
				mHandler.sendEmptyMessageDelayed(0, 5000L);
			} // if end
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				// This local num shadows the card-number field; the refetch methods still read the
				// field.
				int num = data.getIntExtra("num", -1);
				int mode = data.getIntExtra("mode", -1);
				// Only a positive num causes a refetch; a missing extra gives -1 and leaves the
				// list as it is.
				if (num > 0) {
					
					if (mode == KOBUS) {
						// The full list is cleared before fetching because the HTTP methods append
						// rather than replace; the result is then shown unfiltered, so clicks index
						// the full list again.
						item.clear();
						
						HttpKobusBookList();
						
						Listitem.clear();
						allBookedCancel = 0;
						
						Adapter = new ExpressBookListAdapter(this,
								R.layout.row_line_express_book_list, item);
						list.setAdapter(Adapter);
					
					} // if end
					else if (mode == HTICKET) {
						Hitem.clear();
						
						HttpHticketBookList();
						
						ListHitem.clear();
						allBookedCancel = 0;
						HAdapter = new ExpressHticketBookListAdapter(this, 
								R.layout.row_line_express_book_list, Hitem);
						list.setAdapter(HAdapter);
					
					} // if end
					else if (mode == EASYTICKET) {
						// The EASYTICKET fetch builds and sets its own adapter, so nothing else is
						// needed here.
						HttpEasyTicketBookList();
					}
				} // if end
			} // if end
			break;
		}
	}
	
	// listener 설정
   public void initButton() {

    	/* 뒤로가기 버튼 */
    	Button express_book_list_back = (Button) findViewById(R.id.express_book_list_back);
    	// onCreate already gave this button the same finish listener; this call replaces that one.
    	express_book_list_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
    	});
    	
    	/* 새로고침 버튼 */
    	Button bt_reload = (Button) findViewById(R.id.bt_reload);
    	bt_reload.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Refresh order matters: clear the full list, refetch into it, then clear and
				// rebuild the filtered list from the new data so the current filter stays applied.
				if (site == KOBUS) {
					item.clear();
					
					HttpKobusBookList();
					
					Listitem.clear();
					
					switch (allBookedCancel) {
					case 0 :
						Adapter = new ExpressBookListAdapter(ExpressBookList.this,
								R.layout.row_line_express_book_list, item);
						list.setAdapter(Adapter);
						break;
					case 1 :
						
						// The Booked view keeps rows whose state is exactly 예약, and case 2 keeps
						// every other row, so the two views split the list between them.
						for (KobusBookItem i : item) {
							if (i.getState().equals("예약")) {
								Listitem.add(i);
							}
						} 
						
						Adapter = new ExpressBookListAdapter(ExpressBookList.this,
								R.layout.row_line_express_book_list, Listitem);
						list.setAdapter(Adapter);
						break;
					case 2 :
						
						for (KobusBookItem i : item) {
							if ( ! i.getState().equals("예약")) {
								Listitem.add(i);
							}
						}
						
						Adapter = new ExpressBookListAdapter(ExpressBookList.this,
								R.layout.row_line_express_book_list, Listitem);
						list.setAdapter(Adapter);
						break;
					} // switch end
				} // if end
				else if (site == HTICKET) {
					Hitem.clear();
					
					HttpHticketBookList();
					
					ListHitem.clear();
					
					switch (allBookedCancel) {
					case 0 :
						HAdapter = new ExpressHticketBookListAdapter(ExpressBookList.this, 
								R.layout.row_line_express_book_list, Hitem);
						list.setAdapter(HAdapter);
						break;
					case 1 :
						
						// HTICKET classifies by substring: a status name containing 예약취소 counts as
						// cancelled, and anything else counts as booked.
						for (HticketBookItem i : Hitem) {
							if ( ! i.getRsvStatusName().contains("예약취소")) {
								ListHitem.add(i);
							}
						}
						
						HAdapter = new ExpressHticketBookListAdapter(ExpressBookList.this, 
								R.layout.row_line_express_book_list, ListHitem);
						list.setAdapter(HAdapter);
						break;
					case 2 :
						
						for (HticketBookItem i : Hitem) {
							if (i.getRsvStatusName().contains("예약취소")) {
								ListHitem.add(i);
							}
						} 
						
						HAdapter = new ExpressHticketBookListAdapter(ExpressBookList.this, 
								R.layout.row_line_express_book_list, ListHitem);
						list.setAdapter(HAdapter);
						break;
					} // switch end
				} // else if end
		        else if (site == EASYTICKET) {
		        	// The EASYTICKET refresh replaces both arrays and the adapter inside
		        	// HttpEasyTicketBookList.
		        	HttpEasyTicketBookList();
		        }
			} // onclick end
    	});
    	
    	// Looked up once and captured as final so every filter listener can set the on/off
    	// backgrounds of all three buttons.
    	final Button btAll = (Button) findViewById(R.id.express_book_list_all);
    	final Button btBooked = (Button) findViewById(R.id.express_book_list_book);
    	final Button btCancel = (Button) findViewById(R.id.express_book_list_cancel);
    	
    	/* 전체 */
    	btAll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				allBookedCancel = 0;
				
				v.setBackgroundResource(R.drawable.express_card_on);
				btBooked.setBackgroundResource(R.drawable.express_card_off);
				btCancel.setBackgroundResource(R.drawable.express_card_off);
				
				if (site == KOBUS) {
					Adapter = new ExpressBookListAdapter(ExpressBookList.this,
					        R.layout.row_line_express_book_list, item);
				    list.setAdapter(Adapter);
				}
				else if (site == HTICKET) {
					HAdapter = new ExpressHticketBookListAdapter(ExpressBookList.this,
				            R.layout.row_line_express_book_list, Hitem);
					list.setAdapter(HAdapter);
				}
				else if (site == EASYTICKET) {
					// The EASYTICKET list is not filtered here; the current adapter is only
					// invalidated, so the same rows are drawn again.
					EasyticketAdapter.notifyDataSetInvalidated();
				}
			} // onclick end
    	});
    	
    	// This label image repeats the All button's handler, so tapping either one selects the
    	// same filter; each filter has such a twin, and both bodies must be changed together.
    	ImageView ivAll = (ImageView) findViewById(R.id.express_card_normal_text);
    	ivAll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				allBookedCancel = 0;
				
				btAll.setBackgroundResource(R.drawable.express_card_on);
				btBooked.setBackgroundResource(R.drawable.express_card_off);
				btCancel.setBackgroundResource(R.drawable.express_card_off);
				
				if (site == KOBUS) {
					Adapter = new ExpressBookListAdapter(ExpressBookList.this,
					        R.layout.row_line_express_book_list, item);
				    list.setAdapter(Adapter);
				}
				else if (site == HTICKET) {
					HAdapter = new ExpressHticketBookListAdapter(ExpressBookList.this,
				            R.layout.row_line_express_book_list, Hitem);
					list.setAdapter(HAdapter);
				}
				else if (site == EASYTICKET) {
					EasyticketAdapter.notifyDataSetInvalidated();
				}
			} // onclick end
    	});
    	
    	
    	/* 예약 */
    	btBooked.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				allBookedCancel = 1;
				v.setBackgroundResource(R.drawable.express_card_on);
				btAll.setBackgroundResource(R.drawable.express_card_off);
				btCancel.setBackgroundResource(R.drawable.express_card_off);
				
				if (site == KOBUS) {
					// Listitem lasts between clicks, so it is cleared first; otherwise repeated
					// clicks would add the same rows again.
					Listitem.clear();
					for (KobusBookItem i : item) {
						if (i.getState().equals("예약")) {
							Listitem.add(i);
						}
					} // for end
				
					Adapter = new ExpressBookListAdapter(ExpressBookList.this, 
							R.layout.row_line_express_book_list, Listitem);
					list.setAdapter(Adapter);
				}
				else if (site == HTICKET) {
					ListHitem.clear();
					for (HticketBookItem i : Hitem) {
						if ( ! i.getRsvStatusName().contains("예약취소")) {
							ListHitem.add(i);
						}
					}
					
					HAdapter = new ExpressHticketBookListAdapter(ExpressBookList.this, 
							R.layout.row_line_express_book_list, ListHitem);
					list.setAdapter(HAdapter);
				}
				else if (site == EASYTICKET) {
					EasyticketAdapter.notifyDataSetInvalidated();
				}
			} // onclick end
    	});
    	
    	ImageView ivBooked = (ImageView) findViewById(R.id.express_book_list_book_text);
    	ivBooked.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				allBookedCancel = 1;
				btBooked.setBackgroundResource(R.drawable.express_card_on);
				btAll.setBackgroundResource(R.drawable.express_card_off);
				btCancel.setBackgroundResource(R.drawable.express_card_off);
				
				if (site == KOBUS) {
					Listitem.clear();
					for (KobusBookItem i : item) {
						if (i.getState().equals("예약")) {
							Listitem.add(i);
						}
					} // for end
				
					Adapter = new ExpressBookListAdapter(ExpressBookList.this, 
							R.layout.row_line_express_book_list, Listitem);
					list.setAdapter(Adapter);
				}
				else if (site == HTICKET) {
					ListHitem.clear();
					for (HticketBookItem i : Hitem) {
						if ( ! i.getRsvStatusName().contains("예약취소")) {
							ListHitem.add(i);
						}
					}
					
					HAdapter = new ExpressHticketBookListAdapter(ExpressBookList.this, 
							R.layout.row_line_express_book_list, ListHitem);
					list.setAdapter(HAdapter);
				}
				else if (site == EASYTICKET) {
					EasyticketAdapter.notifyDataSetInvalidated();
				}
			} // onclick end
    	});
    	
    	/* 예약 취소 */
    	btCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				allBookedCancel = 2;
				
				v.setBackgroundResource(R.drawable.express_card_on);
				btBooked.setBackgroundResource(R.drawable.express_card_off);
				btAll.setBackgroundResource(R.drawable.express_card_off);
				
				// No EASYTICKET branch: for that site the Cancelled filter only changes the button
				// highlight.
				if (site == KOBUS) {
   				 
					Listitem.clear();
					for (KobusBookItem i : item) {
						if ( !i.getState().equals("예약")) {
							Listitem.add(i);
						}
					}
					
					Adapter = new ExpressBookListAdapter(ExpressBookList.this, 
							R.layout.row_line_express_book_list, Listitem);
					list.setAdapter(Adapter);
				}
				else if (site == HTICKET) {
					ListHitem.clear();
					for (HticketBookItem i : Hitem) {
						if (i.getRsvStatusName().contains("예약취소")) {
							ListHitem.add(i);
						}
					} 
					
					HAdapter = new ExpressHticketBookListAdapter(ExpressBookList.this, 
							R.layout.row_line_express_book_list, ListHitem);
					list.setAdapter(HAdapter);
				}
			} // onclick end
    	});
    	
       	ImageView ivCancel = (ImageView) findViewById(R.id.express_book_cancel_text);
    	ivCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				allBookedCancel = 2;
 			   	
				btCancel.setBackgroundResource(R.drawable.express_card_on);
				btBooked.setBackgroundResource(R.drawable.express_card_off);
				btAll.setBackgroundResource(R.drawable.express_card_off);
				
				if (site == KOBUS) {
				 
					Listitem.clear();
					for (KobusBookItem i : item) {
						if ( !i.getState().equals("예약")) {
							Listitem.add(i);
						}
					}
					
					Adapter = new ExpressBookListAdapter(ExpressBookList.this, 
							R.layout.row_line_express_book_list, Listitem);
					list.setAdapter(Adapter);
				}
				else if (site == HTICKET) {
					ListHitem.clear();
					for (HticketBookItem i : Hitem) {
						if (i.getRsvStatusName().contains("예약취소")) {
							ListHitem.add(i);
						}
					} 
					
					HAdapter = new ExpressHticketBookListAdapter(ExpressBookList.this, 
							R.layout.row_line_express_book_list, ListHitem);
					list.setAdapter(HAdapter);
				}
			} // onclick end
    	});
    }
   
  	//카드 번호 넣은후 이지티켓 예매내역 불러오기
  	private void HttpEasyTicketBookList() {
        // Sends the card number as a form POST, retried until a response object comes back, then
        // hands off to HttpNextEasyTicketBookList for the result pages; this response itself is
        // never read.
        GumibusApplication gumibus = (GumibusApplication)this
        		.getApplication();
	    HttpClient client = gumibus.getHttpPostInstance();
	    
	    // Request
	    HttpPost httpPost = new HttpPost(
	    		"https://www.easyticket.co.kr/BusRsvQry/BusRsvQryCardCheck.asp");
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("CardNbr", num));
		
		UrlEncodedFormEntity reqEntity = null;
		try {
			// The form is encoded as EUC-KR, the charset the result pages are later decoded with;
			// if the encoding is unsupported, the entity stays null.
			reqEntity = new UrlEncodedFormEntity(params, "EUC-KR");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		// Every request in this flow carries the same desktop-browser User-Agent header.
		httpPost.setHeader("User-Agent", "Mozilla/4.0 (compatible;MSIE 8.0)");
		httpPost.setEntity(reqEntity);
		
		// Response(Http Status Code 처리는 생략)
		HttpResponse response = null;
		
		// 5회 시도
		int count = 0;
		// At most five attempts: the loop stops at the first non-null response or after the fifth
		// failure, and the next step runs in both cases.
		do {
			count++;
			try {
				response = client.execute(httpPost);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} while ((response == null) && (count != 5));
	    
		// 카드번호 입력후 예매내역 파싱
		HttpNextEasyTicketBookList();
	}
	
	/**
	 * Loads the result page, follows its iframe to the page that holds the bookings, parses that
	 * into new bookitemArray and detailArray lists, then sets a new adapter; an IOException is
	 * logged and leaves the old lists in place.
	 */
	private void HttpNextEasyTicketBookList() {
		
		try {		
		    GumibusApplication gumibus = (GumibusApplication)this
		    		.getApplication();
		    // This request sends no card number, so it relies on the shared client from
		    // getHttpPostInstance carrying over whatever the card POST set up.
		    HttpClient client = gumibus.getHttpPostInstance();
		    
		    // Request
			HttpPost httpPost = new HttpPost(
					"https://www.easyticket.co.kr/BusRsvQry/BusRsvQryResult.asp");
			httpPost.setHeader("User-Agent",
					"Mozilla/4.0 (compatible;MSIE 8.0)");
			
			// Response(Http Status Code 처리는 생략)
			HttpResponse response = client.execute(httpPost);
			
			StringBuilder builder = new StringBuilder();
			String line;
			// Lines are joined with newlines into one string so Jsoup can parse the whole page at
			// once.
			BufferedReader br = new BufferedReader(
					new InputStreamReader(response.getEntity().getContent(),
							"euc-kr"));
			while ((line = br.readLine()) != null) {
				builder.append(line + '\n');
			}
			br.close();
			
			Document doc = Jsoup.parse(builder.toString());
			// attr on the selection returns the src of the first iframe that has one, and it is
			// used as a path under the query directory.
			Elements iframe = doc.select("iframe[src]");
			String src = iframe.attr("src");
			
			String url = String.format(
					"https://www.easyticket.co.kr/BusRsvQry/%s", src);
			
			HttpPost httpPost2 = new HttpPost(url);
			httpPost2.setHeader("User-Agent",
					"Mozilla/4.0 (compatible;MSIE 8.0)");
			
			HttpResponse response2 = client.execute(httpPost2);
			
			StringBuilder builder2 = new StringBuilder();
			String line2;
			BufferedReader br2 = new BufferedReader(
					new InputStreamReader(response2.getEntity().getContent(),
							"euc-kr"));
			
			while ((line2 = br2.readLine()) != null) {
				builder2.append(line2 + '\n');
			}
			
			br2.close();

			ArrayList<String> temp = new ArrayList<String>();
			ArrayList<EasyTicketBookItem> bookitemArrayTemp = new ArrayList<EasyTicketBookItem>();
			
			Document document = Jsoup.parse(builder2.toString());
			// Only forms containing table rows are used, and every non-empty td text among their
			// rows is collected in page order.
			Elements form = document.select("form[name]:has(tr)");
			Elements elements = form.select("tr");
			
			for(Element element : elements.select("td")) {
				if (element != null && ! element.text().equals("")) {
					temp.add(element.text()); // temp에 기본 정보들 저장
				}
			}
			
			// 만약 예매내역이 있다면
			if ((temp.size()%9) == 0) {
				// Each booking is taken to fill exactly nine non-empty cells, so the texts are cut
				// into blocks of nine: 18 texts give two bookings at offsets 0 and 9, while a
				// count not divisible by nine gives no bookings at all.
				for (int i=0; i<temp.size(); i+=9) {
					EasyTicketBookItem bookItem = new EasyTicketBookItem();
					bookItem.revDate = temp.get(i);
					bookItem.stDate = temp.get(i+1);
					bookItem.stTime = temp.get(i+2);
					bookItem.startName = temp.get(i+3);
					bookItem.ArriveName = temp.get(i+4);
					bookItem.GradeName = temp.get(i+5);
					bookItem.CoName = temp.get(i+6);
					bookItem.AdultCount = temp.get(i+7);
					bookItem.ChildCount = temp.get(i+8);
				
					bookitemArrayTemp.add(bookItem);
				}
			}
			
			ArrayList<String> detailtemp = new ArrayList<String>();
			ArrayList<EasyTicketBookDetailitem> detailArrayTemp = new ArrayList<EasyTicketBookDetailitem>();
			
	        // The inputs of forms that have a method attribute carry the detail fields; they are
	        // collected in order, with empty values dropped.
	        Elements postform = document.select("form[method]");
			for(Element element : postform.select("input[type]")) {
				final String value = element.attr("value");
				if (value != null && ! value.equals("")) {
					detailtemp.add(value); // postform내부 input 값들 저장
				}
			}
			
			// 예매 한 건당 input 11개
			if ((detailtemp.size()%11) == 0) {
				// Same blocking with eleven values per booking, so 22 values give two detail
				// items; the n-th summary and the n-th detail are taken to be the same booking.
				for (int i=0; i<detailtemp.size(); i+=11) {
					EasyTicketBookDetailitem bookItem = new EasyTicketBookDetailitem();
					bookItem.StartNum = detailtemp.get(i);
					bookItem.ArriveNum = detailtemp.get(i+1);
					bookItem.StartName = detailtemp.get(i+2);
					bookItem.ArriveName = detailtemp.get(i+3);
					bookItem.sRsvDate = detailtemp.get(i+4);
					bookItem.sRsvTime = detailtemp.get(i+5);
					bookItem.sDate = detailtemp.get(i+6);
					bookItem.sTime = detailtemp.get(i+7);
					bookItem.sGrade = detailtemp.get(i+8);
					bookItem.sTicketA = detailtemp.get(i+9);
					bookItem.sTicketB = detailtemp.get(i+10);
				
					detailArrayTemp.add(bookItem);
				}
			}
			
			// Both arrays are replaced together so the shared position used by the item-click
			// handler stays valid.
			bookitemArray = bookitemArrayTemp;
			detailArray = detailArrayTemp;
			
			// A new adapter is built over the new list and set on the ListView, which redraws from
			// it.
			EasyticketAdapter = new ExpressEasyTicketBookListAdapter(ExpressBookList.this, R.layout.row_line_express_book_list, bookitemArray);
			EasyticketAdapter.notifyDataSetChanged();
			// 리스트 업데이트
	    	list.setAdapter(EasyticketAdapter);
		} catch (IOException e) {
			e.printStackTrace();
		} // catch end
	}
	
	
	// 코버스 예매내역 리스트 불러오기 (명절 예매도 여기서 처리!)
	public int HttpKobusBookList(){
		Document doc;
		Element body;
		String baseurlstr;
				
		// myungjul selects the holiday inquiry page; both pages take the card number as the
		// pCreditNo query parameter.
		if (myungjul) {
			baseurlstr = String.format("https://www.kobus.co.kr/web/11_Myungjul/m_inquiry_1.jsp?pCreditNo=%s", num);	
		}
		else {
			baseurlstr = String.format("https://www.kobus.co.kr/web/04_inquiry/inquiry01_2_.jsp?pCreditNo=%s", num);
		}
		int numcount = 0;
		
		// Up to five attempts, each with a 30-second timeout; after the fifth IOException the
		// method returns without touching item.
		do {
			numcount++;
			try {
		 	    doc = Jsoup.connect(baseurlstr).timeout(30000).get();
			} 
			catch (IOException e) {
				e.printStackTrace();
				if (numcount >= 5)
					return 0;
				continue;
			}
			
			if ( doc == null && numcount != 5 )
				continue;
			
			body = doc.body();
			
			// A body containing 현재일 이후 means there are no bookings from today on; the user is told
			// so, and dismissing the dialog closes the activity.
			if ((body.text()).contains("현재일 이후")) {
				AlertDialog.Builder bld = new AlertDialog.Builder(this);
		        bld.setTitle("오류");
		        bld.setMessage("현재일 이후 예약/예매, 해당\r\n자료가 존재하지 않습니다.");
		        bld.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
		        });
		        bld.show();
		        return 0;
			}
			
			break;
		} while ( true );
		
		// The hidden RowCount input gives the number of bookings; if it is missing or non-numeric,
		// parseInt throws NumberFormatException, which nothing here catches.
		int numRowCount = Integer.parseInt(doc.select("input[name=RowCount]").attr("value"));
		
		if (numRowCount > 0) {
			int count = 0;
			// Each non-empty row becomes one KobusBookItem built from its non-empty cell texts:
			// cell 0 is the state, cell 1 the booking day and cell 2 the departure day.
			for (Element tr : doc.select("tr[bgcolor=#EFF5F5]")) {
				if (! tr.text().equals("")) {
					for (Element td : tr.select("td")) {
						if (! td.text().equals("")) {
							arrtd.add(td.text());
						}
					}
					
					if (arrtd.get(0).equals("예약")) {
						KobusBookItem it = new KobusBookItem();
						it.setState(arrtd.get(0));
						it.setBookday(arrtd.get(1));
						it.setStartday(arrtd.get(2));
						item.add(it);
					} // if end
					
					else { 
						// Rows in any state other than 예약 also take the cancel day from cell 5.
						KobusBookItem it = new KobusBookItem();
						it.setState(arrtd.get(0));
						it.setBookday(arrtd.get(1));
						it.setStartday(arrtd.get(2));
						it.setCancelDay(arrtd.get(5));
						item.add(it);
					} // else end
					
					arrtd.clear();
					count++;
				} // if end
			} // tr end
			
			// 모든 input tag에서 값 읽기.  공백아닌것만 넣기 무조건(메모리 고려 안함)
			arrinput.clear();
			chkdata.clear();
			for (Element field : doc.select("input")) {
				// Every input with a non-empty value is sorted here: pChk_data values are parsed
				// as integers into chkdata, and a non-numeric one throws NumberFormatException;
				// all other values are appended to arrinput.
				if (! field.attr("value").equals("")) {
					if (field.attr("name").equals("pChk_data"))
						chkdata.add(Integer.parseInt(field.attr("value")));
					else
						arrinput.add(field.attr("value"));
				}
			}
			
			// 예매 한 건당 input 28개
			final int inputsPerBooking = ( 18 + 3 + 5 + 2 ); 
			// Booking r's values start at index r*28 of arrinput, and offsets 0 to 27 feed the
			// setters in this fixed order; with RowCount 2 the loop runs for i = 0 and i = 28 and
			// reads arrinput up to index 55.
			for (int i=0; i<numRowCount*inputsPerBooking; i += inputsPerBooking) {
				item.get(i%27).setInSetSta(arrinput.get(i));
				item.get(i%27).setInTckFee(arrinput.get(i + 1));
				item.get(i%27).setInResDte(arrinput.get(i + 2));
				item.get(i%27).setInResTim(arrinput.get(i + 3));
				item.get(i%27).setInResTimH(arrinput.get(i + 4));
				item.get(i%27).setInDte(arrinput.get(i + 5));
				item.get(i%27).setInResSeq(arrinput.get(i + 6));
				item.get(i%27).setInTerSfr(arrinput.get(i + 7));
				item.get(i%27).setInTerSto(arrinput.get(i + 8));
				item.get(i%27).setInTerFrH(arrinput.get(i + 9));
				item.get(i%27).setInTerToH(arrinput.get(i + 10));
				item.get(i%27).setInTckCodN(arrinput.get(i + 11));
				item.get(i%27).setInBusCodH(arrinput.get(i + 12));
				item.get(i%27).setInCorCodH(arrinput.get(i + 13));
				item.get(i%27).setInTcsSta(arrinput.get(i + 14));
				item.get(i%27).setInTcsStaOrg(arrinput.get(i + 15));					

				item.get(i%27).setInAdmAmt(arrinput.get(i + 16));
				item.get(i%27).setInVilDte(arrinput.get(i + 17));
				item.get(i%27).setInSecNO(arrinput.get(i + 18));
				item.get(i%27).setInTimDte(arrinput.get(i + 19));
				item.get(i%27).setInTimTim(arrinput.get(i + 20));
				item.get(i%27).setInTerFr(arrinput.get(i + 21));

				item.get(i%27).setInTerTo(arrinput.get(i + 22));
				item.get(i%27).setInCorCod(arrinput.get(i + 23));
				item.get(i%27).setInBusCod(arrinput.get(i + 24));
				item.get(i%27).setInCnt100(arrinput.get(i+25));
				item.get(i%27).setInCnt050(arrinput.get(i+26));
				item.get(i%27).setInTckCod(arrinput.get(i+27));
			}
		} // if end
		
		return 0;
	}

	// 하이티켓 예매내역 리스트 불러오기
	public int HttpHticketBookList(){
		// Scrapes the HTICKET booking page into Hitem and always returns 0; like the KOBUS method
		// it appends, so callers clear Hitem first.
		final int returnValue = 0;

		Document doc;
		String baseurlstr = String.format(
				"https://www.hticket.co.kr/booking/bookingSearchGo.action?CardNbr=%s", num);
		int numcount = 0;
		
		// Up to five tries, each with a 5-second timeout; the fifth IOException returns with Hitem
		// unchanged.
		do {
			numcount++;
			try {
		 	    doc = Jsoup.connect(baseurlstr).timeout(5000).get();
			} 
			catch (IOException e) {
				e.printStackTrace();
				if (numcount >= 5)
					return returnValue;
				continue;
			}
			
			if ( doc != null || numcount == 5 )
				break;
			
		} while ( true );
		
		Elements contents = doc.select("div[align=center]");
		
		// The site reports problems inside a centred div; when its text contains 오류메세지, that whole
		// text is shown and confirming closes the activity.
		if ( contents.text().contains("오류메세지")) {
			AlertDialog.Builder bld = new AlertDialog.Builder(this);
	        bld.setTitle("오류");
	        bld.setMessage( contents.text() );
	        bld.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
	        });
	        bld.show();
	        
	        return returnValue;
		}
		Elements inputs = doc.select("input");
		
		// 0 = RecCnt 개수, 1 = CardNbr 카드번호
		// 16개씩 들어갈거임
		ArrayList<String> inputData = new ArrayList<String>();
		// Inputs with empty values are dropped so the remaining values fall into fixed positions.
		for (Element item : inputs) {
			// 값이 없는게 인풋에 있었다;
			if ( ! item.attr("value").equals("")) {
				inputData.add(item.attr("value"));
			}
		}

		// Position 0 is the record count and position 1 the card number; both are copied into
		// every item built below.
		final String RecCntInt = inputData.get(0);
		final String cardNbr = inputData.get(1);
		
		// Each booking takes 16 values, because the step is i += 15 plus i++: the first item reads
		// indexes 2 to 17, the next 18 to 33, and so on.
		for ( int i = 2; i < inputData.size(); i+= 15, i++ ) {
			HticketBookItem item = new HticketBookItem(inputData.get(i), inputData.get(i+1), inputData.get(i+2)
					, inputData.get(i+3), inputData.get(i+4), inputData.get(i+5), inputData.get(i+6)
					, inputData.get(i+7), inputData.get(i+8), inputData.get(i+9), inputData.get(i+10)
					, inputData.get(i+11), inputData.get(i+12), inputData.get(i+13), inputData.get(i+14)
					, inputData.get(i+15), RecCntInt, cardNbr);
			Hitem.add(item);
		}
		  
		return returnValue;
	}
	
	// 코버스 통합 어댑터
	public static class ExpressBookListAdapter extends BaseAdapter {

		Context maincon;
		LayoutInflater Inflater;
		ArrayList<KobusBookItem> arSrc;
		int layout;

		/**
		 * Keeps a reference to the given list rather than copying it; the activity builds a new
		 * adapter each time it switches lists.
		 */
		public ExpressBookListAdapter(Context context, int alayout,
				ArrayList<KobusBookItem> aarSrc) {
			maincon = context;
			Inflater = (LayoutInflater) context
					     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			arSrc = aarSrc;
			layout = alayout;
		}

		public int getCount() {
			return arSrc.size();
		}

		public Object getItem(int position) {
			// getItem returns the booking's adult-count string, not the KobusBookItem, so code
			// that needs the item must index the list itself.
			return arSrc.get(position).getInCnt100();
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final int pos = position;
			// The background is set on both new and recycled views, because a recycled view may
			// come from a row of the other parity: even positions get intercity_row02 and odd ones
			// get intercity_row01.
			if (convertView == null) {
				convertView = Inflater.inflate(layout, parent, false);
				// 홀수줄 배경 변경 위해 if()처리
				if (pos % 2 == 0) {
					convertView.setBackgroundResource(R.drawable.intercity_row02);
				}
				else {
					convertView.setBackgroundResource(R.drawable.intercity_row01);
				}
			}
			
			else {
				// 홀수줄 배경 변경 위해 if()처리
				if (pos % 2 == 0) {
					convertView.setBackgroundResource(R.drawable.intercity_row02);
				}
				else {
					convertView.setBackgroundResource(R.drawable.intercity_row01);
				}
			}
			
			TextView txt = null;

			TextView txt1 = (TextView)convertView.findViewById(R.id.express_book_list_start_tr);
			txt1.setText(arSrc.get(pos).getInTerFr()); 

			TextView txt2 = (TextView)convertView.findViewById(R.id.express_book_list_end_tr);
			txt2.setText(arSrc.get(pos).getInTerTo());
			
			// 매수 : 성인 어린이 구분 합산하기
			TextView txt3 = (TextView)convertView.findViewById(R.id.express_book_list_ticket_num);
			// Adult and child counts are stored as numeric strings and summed, so 2 and 1 show as
			// 3매; a non-numeric string throws NumberFormatException.
			int man = Integer.parseInt(arSrc.get(pos).getInCnt100());
			int kid = Integer.parseInt(arSrc.get(pos).getInCnt050());
			int total = man + kid;
			txt3.setText( Integer.toString(total) + "매" );
			
			ImageView iv4 = (ImageView) convertView.findViewById(R.id.express_book_list_state);
			// Only state 예약 shows the booked label, and every other state shows the cancelled
			// label, matching the Booked and Cancelled filter rules.
			if ( arSrc.get(pos).getState().equals("예약")) {
				iv4.setImageResource(R.drawable.booklist_booked_text);
			}
			else {
				iv4.setImageResource(R.drawable.booklist_cancel_text);
			}
			
			txt = (TextView) convertView
					.findViewById(R.id.express_book_list_date);
			// The departure date and time come from the scraped hidden-input fields, not from the
			// table cells.
			String date = arSrc.get(pos).getInTimDte() + " " + arSrc.get(pos).getInTimTim() + "출발";
			txt.setText(date);
			
			return convertView;
		}

	} // ExpressBookListAdapter 끝
	
	// 이지티켓 통합 어댑터
	public static class ExpressEasyTicketBookListAdapter extends BaseAdapter {

		Context maincon;
		LayoutInflater Inflater;
		ArrayList<EasyTicketBookItem> arSrc;
		int layout;

		public ExpressEasyTicketBookListAdapter(Context context, int alayout,
				ArrayList<EasyTicketBookItem> aarSrc) {
			maincon = context;
			Inflater = (LayoutInflater) context
					     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			arSrc = aarSrc;
			layout = alayout;
		}

		public int getCount() {
			return arSrc.size();
		}

		public Object getItem(int position) {
			return arSrc.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final int pos = position;
			if (convertView == null) {
				convertView = Inflater.inflate(layout, parent, false);
				// 홀수줄 배경 변경 위해 if()처리
				if (pos % 2 == 0) {
					convertView.setBackgroundResource(R.drawable.intercity_row02);
				}
				else {
					convertView.setBackgroundResource(R.drawable.intercity_row01);
				}
			}
			
			else {
				// 홀수줄 배경 변경 위해 if()처리
				if (pos % 2 == 0) {
					convertView.setBackgroundResource(R.drawable.intercity_row02);
				}
				else {
					convertView.setBackgroundResource(R.drawable.intercity_row01);
				}
			}
			
			// 데이터 넣기
			final EasyTicketBookItem item = arSrc.get(pos);
			
			TextView txt = null;

			TextView txt1 = (TextView)convertView.findViewById(R.id.express_book_list_start_tr);
			// These summary fields come straight from the nine-cell table parse in
			// HttpNextEasyTicketBookList.
			txt1.setText(item.startName); 

			TextView txt2 = (TextView)convertView.findViewById(R.id.express_book_list_end_tr);
			txt2.setText(item.ArriveName);
			
			// 매수 : 성인 어린이 구분 합산하기
			TextView txt3 = (TextView)convertView.findViewById(R.id.express_book_list_ticket_num);
			// Only the first character of each count string is parsed, so each count is read as a
			// single digit.
			int man = Integer.parseInt(item.AdultCount.substring(0,1));
			int kid = Integer.parseInt(item.ChildCount.substring(0,1));
			int total = man + kid;
			txt3.setText( Integer.toString(total) + "매" );
			
			// 이지티켓은 현재 예약만 있음.
			ImageView iv4 = (ImageView) convertView.findViewById(R.id.express_book_list_state);
			// Every EASYTICKET row shows the booked label whatever its data.
			iv4.setImageResource(R.drawable.booklist_booked_text);
			
			txt = (TextView) convertView
					.findViewById(R.id.express_book_list_date);

			String date = item.stDate + " " + item.stTime + "출발";
			txt.setText(date);
			
			return convertView;
		}

	} // 이지티켓용 어댑터 끝
	
	// 하이티켓 통합 어댑터
	public static class ExpressHticketBookListAdapter extends BaseAdapter {

		Context maincon;
		LayoutInflater Inflater;
		ArrayList<HticketBookItem> arSrc;
		int layout;

		public ExpressHticketBookListAdapter(Context context, int alayout,
				ArrayList<HticketBookItem> aarSrc) {
			maincon = context;
			Inflater = (LayoutInflater) context
					     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			arSrc = aarSrc;
			layout = alayout;
		}

		public int getCount() {
			return arSrc.size();
		}

		public Object getItem(int position) {
			return arSrc.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final int pos = position;
			if (convertView == null) {
				convertView = Inflater.inflate(layout, parent, false);
				// 홀수줄 배경 변경 위해 if()처리
				if (pos % 2 == 0) {
					convertView.setBackgroundResource(R.drawable.intercity_row02);
				}
				else {
					convertView.setBackgroundResource(R.drawable.intercity_row01);
				}
			}
			
			else {
				// 홀수줄 배경 변경 위해 if()처리
				if (pos % 2 == 0) {
					convertView.setBackgroundResource(R.drawable.intercity_row02);
				}
				else {
					convertView.setBackgroundResource(R.drawable.intercity_row01);
				}
			}
			
			TextView txt = null;

			TextView txt1 = (TextView)convertView.findViewById(R.id.express_book_list_start_tr);
			txt1.setText(arSrc.get(pos).getRsvStTermName()); 

			TextView txt2 = (TextView)convertView.findViewById(R.id.express_book_list_end_tr);
			txt2.setText(arSrc.get(pos).getRsvArTermName());
			
			// 매수
			TextView txt3 = (TextView)convertView.findViewById(R.id.express_book_list_ticket_num);
			// getRsvCnt already gives one ticket count, so no adult and child sum is done here.
			txt3.setText( arSrc.get(pos).getRsvCnt() + "매" );
			
			// 예매 취소일 경우 예매취소 붙이기
			ImageView iv4 = (ImageView) convertView.findViewById(R.id.express_book_list_state);
			// Uses the same 예약취소 substring test as the HTICKET filters, so the row label and the
			// filter always agree.
			if ( arSrc.get(pos).getRsvStatusName().contains("예약취소")) {
				iv4.setImageResource(R.drawable.booklist_cancel_text);
			}
			else {
				iv4.setImageResource(R.drawable.booklist_booked_text);
			}
			
			txt = (TextView) convertView
					.findViewById(R.id.express_book_list_date);

			String date = arSrc.get(pos).getRsvStDate() + " " + arSrc.get(pos).getRsvStTime() + "출발";
			txt.setText(date);
			
			return convertView;
		}

	} // HticketBookListAdapter 끝

}
