/*
 * Shows the details of one bus reservation as a list of icon and text rows, with a cancel button
 * as the list footer. The reservation object comes from the intent in one of three forms, chosen
 * by the mode extra, and that same mode decides which rows are built and how cancellation runs.
 * KOBUS and EASYTICKET hand cancellation to another activity and wait for its result, while
 * HTICKET posts the cancel request itself and parses the HTML reply. Every exit reports back to
 * the caller with RESULT_OK, a num extra (0 for a plain return, 1 for a completed cancellation)
 * and the mode. A Handler separately rotates banner images every five seconds while activityState
 * is true.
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
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ExpressBookItemDetail extends Activity {
	private static final String TAG = "ExpressBookItemDetail";
	/**
	 * These three values pick which detail field is filled in onCreate, which rows are built and
	 * which cancel route runs; every later use of a detail field sits behind the same mode check.
	 */
	private static final int KOBUS = 0;
	private static final int HTICKET = 1;
	private static final int EASYTICKET = 2;
	/**
	 * Read once in onCreate and put back into every result intent, so the caller knows which
	 * service the result belongs to.
	 */
	int mode;
	
	
	/* 광고 뷰 */
	ImageView iv_banner;
	/**
	 * A 1-based index of the next banner that wraps back to 1 once it passes Main.adcount; with
	 * adcount 3 the shown banners go 1, 2, 3, 1, and so on.
	 */
	int banner_i = 1;
	/**
	 * When this is false, an arriving message does nothing and schedules no follow-up, so the
	 * rotation stops until case 0 of onActivityResult sets it true and posts a new message.
	 */
	boolean activityState = true;
	
	/**
	 * Read only in KOBUS mode and only forwarded to ExpressCardInfo when cancelling.
	 */
	boolean myungjul = false; // 명절표시모드
	ExpressBookDetailAdapter Adapter;
	ArrayList<BookDetailItem> arBus;
	KobusBookItem detailItem;
	HticketBookItem hdetailItem;
	EasyTicketBookDetailitem edetailItem;
	/**
	 * Stays null if the extra is missing, and is only forwarded to ExpressCardInfo in the KOBUS
	 * cancel path.
	 */
	String num = "";
	/**
	 * Set only in EASYTICKET mode, where they fill the company and grade rows.
	 */
	String CoName, GradeName;
	
	Handler mHandler = new Handler(){
		// Each message shows one banner and schedules the next one 5000 ms later, so one message
		// keeps the loop going; posting a second message would run two interleaved loops.
		public void handleMessage(Message msg) {
			if(activityState){
				/* 광고 배너 */
				if(Main.dbandad){
					// Builds a path under the data directory to banner<index>.png; for example,
					// banner_i 2 gives .../files/banner2.png. If the file cannot be decoded,
					// decodeFile returns null and the image view is cleared.
					String path = Environment.getDataDirectory().getAbsolutePath();
					path += "/data/com.priretec.gumibus/files/banner"+banner_i+".png";
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					Log.i("Express_BookMark", path);
					
					iv_banner.setImageBitmap(bitmap);
					// The tag holds the index of the banner now shown, and that index is reported
					// to GumibusApplication.setCount with a count of 1.
					iv_banner.setTag(banner_i);
					GumibusApplication.setCount(banner_i, 1);
					
					banner_i++;
					if(banner_i > Main.adcount) banner_i = 1; // 초기화
					mHandler.sendEmptyMessageDelayed(0, 5000);
				}else{
					// Without Main.dbandad the default drawable is shown every time, but the index
					// still advances, so the tag changes on each cycle.
					iv_banner.setImageResource(R.drawable.defaultbanner);
					iv_banner.setTag(banner_i);
					
					banner_i++;
					if(banner_i > Main.adcount) banner_i = 1; // 초기화
					mHandler.sendEmptyMessageDelayed(0, 5000);
				}
		}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_express_book_item_detail);

		/* 세부정보를 받아온다. */
		Intent intent = getIntent();
		num = intent.getStringExtra("num");
		// Defaults to KOBUS when the caller gives no mode.
		mode = intent.getIntExtra("mode", KOBUS);
		if(mode == KOBUS){
		detailItem = intent.getParcelableExtra("detailItem");
		myungjul = intent.getBooleanExtra("myungjul", false);
		}
		else if(mode == HTICKET){
		hdetailItem = intent.getParcelableExtra("detailItem");
		
		}
		else if(mode == EASYTICKET){
		edetailItem = intent.getParcelableExtra("detailItem");
		CoName = intent.getStringExtra("company");
		GradeName = intent.getStringExtra("grade");
		}
		
		/* 뒤로가기 버튼에 대한 리스너 입니다. */
		Button btBack = (Button)findViewById(R.id.bt_express_book_item_detail_back);
		// The back button reports num 0, which the caller can tell apart from the num 1 sent after
		// a completed cancellation.
		btBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
			    Intent intent = new Intent();
			    intent.putExtra("num", 0);
			    intent.putExtra("mode", mode);
			    setResult(RESULT_OK, intent);
			    finish();
			}
		});
		
		/* 예약 취소에 대한 리스너 입니다. */
		View listFoot = getLayoutInflater().inflate(R.layout.bookcancel_view, null, false);
		Button express_cancel_Button = (Button)listFoot.findViewById(R.id.express_book_detail_cancel);
		express_cancel_Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				AlertDialog.Builder bld = new AlertDialog.Builder(ExpressBookItemDetail.this);
				bld.setTitle("예약취소");
				bld.setMessage("예약을 취소하시겠습니까?\r\n(예약 취소시 취소 수수료가\r\n발생할 수 있습니다. 자세한\r\n내용은 해당 웹사이트를 참고 \r\n바랍니다.)");
				bld.setPositiveButton("확인", new  DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						/* 예약카드 정보를 실어 카드정보 액티비티를 호출한다. */
						if(mode == KOBUS){
						Intent intent = new Intent(ExpressBookItemDetail.this, ExpressCardInfo.class);
						intent.putExtra("detailItem", detailItem);
						intent.putExtra("bookcancel", true);
						intent.putExtra("myungjul", myungjul);
						intent.putExtra("num",num);
						// Request code 1 routes the returning result to case 1 of
						// onActivityResult.
						startActivityForResult(intent, 1);
						}
						else if(mode == HTICKET){
						/* 고속버스 예약 취소 process */
						
		    			/* 파라미터 euc-kr로 인코딩 */
						String rsvStTermName = null;
						String rsvStatusName = null;
						String rsvCoName = null;
						String rsvBusGradeName = null;
						String rsvArTermName = null;
						try {
							rsvStTermName = URLEncoder.encode(hdetailItem.getRsvStTermName(), "euc-kr");
							rsvStatusName = URLEncoder.encode(hdetailItem.getRsvStatusName(), "euc-kr");
							rsvCoName = URLEncoder.encode(hdetailItem.getRsvCoName(), "euc-kr");
							rsvBusGradeName = URLEncoder.encode(hdetailItem.getRsvBusGradeName(), "euc-kr");
							rsvArTermName = URLEncoder.encode(hdetailItem.getRsvArTermName(), "euc-kr");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}    			
		    			// The remaining fields go into the URL exactly as their getters return
		    			// them, and the POST sends every parameter in the query string with no
		    			// body.
		    			String baseurlstr = String.format("https://www.hticket.co.kr/booking/bookingCanGo.action?rsvTime=%s&rsvStTime=%s&rsvStTermNbr=%s&rsvStTermName=%s&rsvStDate=%s&rsvStatusName=%s&rsvOStTermNbr=%s&rsvNbr=%s&rsvDate=%s&rsvCoName=%s&rsvCnt=%s&rsvBusGradeName=%s&rsvArTermName=%s&printTktFee=%s&cardNbr=%s",
		    			hdetailItem.getRsvTime(),
	        			hdetailItem.getRsvStTime(),
	        			hdetailItem.getRsvStTermNbr(),
	        			rsvStTermName, 
	        			hdetailItem.getRsvStDate(),
	        			rsvStatusName, 
	        			hdetailItem.getRsvOStTermNbr(),
	        			hdetailItem.getRsvNbr(), 
	        			hdetailItem.getRsvDate(), 
	        			rsvCoName, 
	        			hdetailItem.getRsvCnt(), 
	        			rsvBusGradeName, 
	        			rsvArTermName, 
	        			hdetailItem.getPrintTktFee(), 
	        			hdetailItem.getCardNbr());
		    			HttpPost httpPost = new HttpPost(baseurlstr);
		    			DefaultHttpClient client = new DefaultHttpClient();
		    			HttpResponse response;
		    			String html = "";
		    			try {
		    				response = client.execute(httpPost);
		    				StringBuilder builder = new StringBuilder();
		    				// The reply body is decoded as euc-kr and rebuilt line by line with
		    				// newlines; on a protocol or I/O exception the stack trace is printed
		    				// and html keeps its initial value.
		    				BufferedReader br = new BufferedReader(new InputStreamReader(
		    							response.getEntity().getContent(), "euc-kr"));
		    				String line = null;
		    				while((line = br.readLine()) != null) {
		    					builder.append(line + "\n");
		    				}
		    				br.close();
		    				html = builder.toString();
		    			} catch (ClientProtocolException e) {
		    				e.printStackTrace();
		    			} catch (IOException e) {
		    				e.printStackTrace();
		    			}
		    			
		    			// The outcome is judged by the text of div elements with align=center.
		    			// If no reply came or that text contains "오류메세지", it is shown in a
		    			// dialog whose OK button finishes without setting a result; otherwise the
		    			// cancellation is reported as done.
		    			Document doc = Jsoup.parse(html);
		    			Elements contents = doc.select("div[align=center]");
		                if(html.equals("") || contents.text().contains("오류메세지")){
		                	AlertDialog.Builder bld = new AlertDialog.Builder(ExpressBookItemDetail.this);
		    				bld.setTitle("오류");
		    				bld.setMessage(contents.text());
		    				bld.setPositiveButton("확인", new  DialogInterface.OnClickListener(){
		    					@Override
		    					public void onClick(DialogInterface arg0, int arg1) {
		    						finish();
		    					}
		    				});
		    				bld.show();
		                }else{
		                    Intent intent = new Intent();
		                    // num 1 tells the caller the reservation was cancelled.
		                    intent.putExtra("num", 1);
		                    intent.putExtra("mode", mode);
		                    setResult(RESULT_OK, intent);
		                    finish();
		    			}
						}
						else if(mode == EASYTICKET){
							// The EASYTICKET cancel screen gets the reservation fields one by one
							// as extras, and its result comes back through request code 1.
							Intent intent = new Intent(ExpressBookItemDetail.this, EasyTicketBookCancel.class);
							intent.putExtra("sTime", edetailItem.sTime);
							intent.putExtra("sTicketB", edetailItem.sTicketB);
							intent.putExtra("sTicketA", edetailItem.sTicketA); 
							intent.putExtra("StartNum", edetailItem.StartNum); 
							intent.putExtra("ArriveNum", edetailItem.ArriveNum);
							intent.putExtra("sRsvTime", edetailItem.sRsvTime);
							intent.putExtra("sRsvDate", edetailItem.sRsvDate);
							intent.putExtra("sGrade", edetailItem.sGrade);
							intent.putExtra("sDate", edetailItem.sDate);
							startActivityForResult(intent, 1);
						}
					}
				});
				// A null listener means "취소" only dismisses the dialog.
				bld.setNegativeButton("취소", null);
				bld.show();
			}
		});

        /* 버스 예약정보들을 arBus에 저장합니다. */
        arBus = new ArrayList<BookDetailItem>();

    	/* 예약정보 각각을 어댑터에 저장합니다. */
        if(mode == KOBUS){
        // There are ten KOBUS rows in a fixed order: status, booking day, start date (getInTimDte
        // joined directly to getStartday), time, origin, destination, company, grade, adult count
        // and child count, with both counts followed by "매".
        BookDetailItem ti = new BookDetailItem(R.drawable.express_detail_stat, detailItem.getState());
        arBus.add(ti);
        ti = new BookDetailItem(R.drawable.express_detail_book_day, detailItem.getBookday());
        arBus.add(ti);
        ti = new BookDetailItem(R.drawable.express_detail_start_day, detailItem.getInTimDte()+detailItem.getStartday());
        arBus.add(ti);
        ti = new BookDetailItem(R.drawable.express_detail_start_time, detailItem.getInTimTim());
        arBus.add(ti);
        ti = new BookDetailItem(R.drawable.express_detail_start_location, detailItem.getInTerFr());
        arBus.add(ti);
        ti = new BookDetailItem(R.drawable.express_detail_end_location, detailItem.getInTerTo());
        arBus.add(ti);
        ti = new BookDetailItem(R.drawable.express_detail_company, detailItem.getInCorCod());
        arBus.add(ti);
        ti = new BookDetailItem(R.drawable.express_detail_grade, detailItem.getInBusCod());
        arBus.add(ti);
        ti = new BookDetailItem(R.drawable.express_detail_man, detailItem.getInCnt100()+"매");
        arBus.add(ti);
        ti = new BookDetailItem(R.drawable.express_detail_kid, detailItem.getInCnt050()+"매");
        arBus.add(ti);
        }else if(mode == HTICKET){
        // There are seven HTICKET rows, and the first row shows getRsvStDate under the status
        // icon.
        BookDetailItem ti = new BookDetailItem(R.drawable.express_detail_stat, hdetailItem.getRsvStDate());
        arBus.add(ti);
        ti = new BookDetailItem(R.drawable.express_detail_book_day, hdetailItem.getRsvDate());
        arBus.add(ti);
        ti = new BookDetailItem(R.drawable.express_detail_start_location, hdetailItem.getRsvStTermName());
        arBus.add(ti);
        ti = new BookDetailItem(R.drawable.express_detail_end_location, hdetailItem.getRsvArTermName());
        arBus.add(ti);
        ti = new BookDetailItem(R.drawable.express_detail_company, hdetailItem.getRsvCoName());
        arBus.add(ti);
        ti = new BookDetailItem(R.drawable.express_detail_grade, hdetailItem.getRsvBusGradeName());
        arBus.add(ti);
        ti = new BookDetailItem(R.drawable.express_book_result_chair, hdetailItem.getRsvCnt()+"매");
        arBus.add(ti);
        }else if(mode == EASYTICKET){
        // There are seven EASYTICKET rows; sRsvDate fills both the status and booking-day rows,
        // and sTicketA goes under the seat icon with no "매" suffix.
        BookDetailItem ti = new BookDetailItem(R.drawable.express_detail_stat, edetailItem.sRsvDate);
        arBus.add(ti);
        ti = new BookDetailItem(R.drawable.express_detail_book_day, edetailItem.sRsvDate);
        arBus.add(ti);
        ti = new BookDetailItem(R.drawable.express_detail_start_location, edetailItem.StartName);
        arBus.add(ti);
        ti = new BookDetailItem(R.drawable.express_detail_end_location, edetailItem.ArriveName);
        arBus.add(ti);
        ti = new BookDetailItem(R.drawable.express_detail_company, CoName);
        arBus.add(ti);
        ti = new BookDetailItem(R.drawable.express_detail_grade, GradeName);
        arBus.add(ti);
        ti = new BookDetailItem(R.drawable.express_book_result_chair, edetailItem.sTicketA);
        arBus.add(ti);
        }
        // The adapter keeps a reference to arBus rather than its own list, so any change to arBus
        // shows on the next redraw.
        Adapter = new ExpressBookDetailAdapter(this, R.layout.row_line_express_detail_item, arBus);
        
        /* 리스트의 푸터에 예약취소버트를 붙입니다. */
        ListView list = (ListView)findViewById(R.id.list_express);
        // The footer goes only on reservations whose status lacks the cancel marker; KOBUS checks
        // "예약 취소" with a space and HTICKET checks "예약취소" without one, while EASYTICKET always gets
        // it. It is added before setAdapter, as older Android releases require.
        if(mode == KOBUS){
        if(detailItem.getState().contains("예약 취소") == false) //예약취소가 아닌경우
        list.addFooterView(listFoot);
        }else if(mode == HTICKET){
        if(hdetailItem.getRsvStatusName().contains("예약취소") == false) //예약취소가 아닌경우
        	list.addFooterView(listFoot);
        }else if(mode == EASYTICKET){
        	list.addFooterView(listFoot);
        }
        list.setAdapter(Adapter);
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	switch (requestCode) {
		// Returning from the banner target with RESULT_OK turns rotation back on by posting one
		// delayed message.
		case 0: /* 광고로 부터 복귀된 경우에는 메시지 큐를 다시 연결합니다.*/
			if(resultCode ==  RESULT_OK){
				activityState = true;
				mHandler.sendEmptyMessageDelayed(0, 5000);
			}
			break;
		case 1: /* 예약취소로 부터 복귀된 경우 예약조회 액티비티로 리턴합니다. */
			if(resultCode == RESULT_OK){
				// The default is -1 when the extra is absent. Only a positive num makes this
				// screen pass num 1 upward and close, so a child returning num 0 leaves it open.
				int num = data.getIntExtra("num", -1);
				if(num > 0){
				    Intent intent = new Intent();
				    intent.putExtra("num", 1);
				    intent.putExtra("mode", mode);
				    setResult(RESULT_OK, intent);
				    finish();
				}
			}
			break;
		}
	}

	/**
	 * Pairs a drawable resource id, kept in name, with the text shown beside it.
	 */
	class BookDetailItem {
		int name;
		String info;
		
		BookDetailItem(int aName, String aInfo){
			name = aName;
			info = aInfo;
		}
		
		public void setName(int name) {
			this.name = name;
		}

		public void setInfo(String info) {
			this.info = info;
		}

		public int getName() {
			return name;
		}
		
		public String getInfo() {
			return info;
		}
	}

	/* 예약상세정보 어댑터*/
	public static class ExpressBookDetailAdapter extends BaseAdapter{
		LayoutInflater Inflater;
		ArrayList<BookDetailItem> arSrc;
		int layout;
		Context maincon;
		
		/**
		 * Keeps the context and a LayoutInflater so getView can inflate the given row layout.
		 */
		public ExpressBookDetailAdapter(Context context, int alayout, ArrayList<BookDetailItem> aarSrc) {
			maincon = context;
			Inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			arSrc = aarSrc;
			layout = alayout;
		}

		public int getCount() {
			return arSrc.size();
		}

		public Object getItem(int position) {
			// Returns the row's drawable id, not the BookDetailItem itself.
			return arSrc.get(position).name;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows alternate between two backgrounds by position parity, with even positions using
		 * row01 and odd ones row02; for example, position 3 gets row02. A recycled view is
		 * repainted too, because it may carry the other colour from its previous position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) { // 최초 호출시
        		convertView = Inflater.inflate(layout, parent, false);
        		if(position%2 == 0)
        			convertView.setBackgroundResource(R.drawable.intercity_row01);
        		else
                    convertView.setBackgroundResource(R.drawable.intercity_row02);        		
        	} else { // 최초 호출이 아닐 경우
        		if(position%2 == 0)
        			convertView.setBackgroundResource(R.drawable.intercity_row01);
        		else
                    convertView.setBackgroundResource(R.drawable.intercity_row02);        		
        	}
			
			// The left image shows the row's drawable id and the right text shows its info string.
			ImageView icon = (ImageView) convertView.findViewById(R.id.express_detail_left);
			icon.setImageResource(arSrc.get(position).name);
			
			TextView text = (TextView) convertView.findViewById(R.id.express_detail_right);
			text.setText(arSrc.get(position).info);

			return convertView;
		}
	}
}
