/*
 * Shows one bus line's live row list as a single line of HTML in a WebView: stop names joined by
 * arrow images, with a bus icon wherever a bus row sits. The rows and the line values come from
 * the launching intent. The back, map and menu buttons either close this screen or start another
 * one. A banner rotation on mHandler repeats every five seconds. onPause stops it, and it resumes
 * when request 0 returns OK.
 */
package com.priretec.gumibus.intracity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretec.gumibus.ExEditText;
import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.Main;
import com.priretec.gumibus.R;

import java.util.ArrayList;

public class LineDetail extends Activity {
	private int busid;
	private String busLine; // 버스 번호 정보 
	/**
	 * Next banner index to show; cycles from 1 to Main.adcount.
	 */
	int banner_i=1;
	private int busDirection;
	private int busClass;
	ArrayList<LineCellData> bisupline;
	ImageView iv_banner;
	LinearLayout li;
	InputMethodManager mImm;
	ExEditText textline;
	TextView tv_line_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_intracity_linedetail);

		initIntent();
		initWidget();
		
		initMenu();
		initAdvertiseBanner();
	}
	/**
	 * Cleared in onPause; while it is false, mHandler stops rescheduling itself, which ends the
	 * banner loop.
	 */
	private boolean activityState = true;


	/**
	 * Prev Activity로 부터 패러미터를 가져온다.
	 */
	@SuppressWarnings("unchecked")
	private void initIntent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// initWidget iterates this list, so the launching intent must supply it.
			bisupline  = bundle.getParcelableArrayList("bisupline");
			busid = bundle.getInt("busid");
			busLine = bundle.getString("busLine");

			busDirection = bundle.getInt("busDirection");
			busClass = bundle.getInt("busClass");
		}
	}

	/**
	 * 화면이 가려지면 배너 갱신을 멈춘다.
	 */
	@Override
	protected void onPause() {
		activityState = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {    	
		super.onDestroy();
	}
	private void initAdvertiseBanner(){
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		switch(requestCode){
		case 0:
			if(resultCode == RESULT_OK)
			{
				activityState = true;
				// Restarts the five-second banner cycle when the screen launched with request code
				// 0 returns OK.
				mHandler.sendEmptyMessageDelayed(0, 5000);
			}
			break;
		}
	}
	Handler mHandler = new Handler(){
		// Each tick shows the next banner while the screen is active and posts the next tick 5000
		// ms later. When Main.dbandad is set, the image is decoded from banner<n>.png in the app's
		// files directory and the index is passed to GumibusApplication.setCount. Otherwise the
		// default banner is shown. Example: with Main.adcount 3, banner_i goes 1, 2, 3, 1.
		public void handleMessage(Message msg) {
			if(activityState){
				if(Main.dbandad){
					String path = Environment.getDataDirectory().getAbsolutePath();
					path += "/data/com.priretec.gumibus/files/banner"+banner_i+".png";
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					Log.i("Express_BookMark",path);
					iv_banner.setImageBitmap(bitmap);
					iv_banner.setTag(banner_i);
					GumibusApplication.setCount(banner_i, 1);
					banner_i++;
					if(banner_i > Main.adcount){
						banner_i=1;
					}
					mHandler.sendEmptyMessageDelayed(0, 5000);
				}else{
					iv_banner.setImageResource(R.drawable.defaultbanner);
					iv_banner.setTag(banner_i);
					banner_i++;
					if(banner_i > Main.adcount){
						banner_i=1;
					}
					mHandler.sendEmptyMessageDelayed(0, 5000);
				}
				
			}
			// Message 1 also makes the banner and its container visible, whatever activityState
			// is.
			if(msg.what == 1){
				li.setVisibility(View.VISIBLE);
				iv_banner.setVisibility(View.VISIBLE);
			}
		}
	};

	private void initWidget() {
		Button back = (Button) findViewById(R.id.btnback); 
		back.setOnClickListener(new  Button.OnClickListener() {
			public void onClick(View v) {				
				finish();
				overridePendingTransition(R.anim.hold,R.anim.hold);
			}
		});
		//노선도	
		Button map = (Button) findViewById(R.id.btnmap); 
		map.setOnClickListener(new  Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LineDetail.this, StationMap.class);
				intent.putExtra("busid", busid);
				intent.putExtra("busLine", busLine);
				intent.putExtra("busDirection", busDirection);
				intent.putExtra("busClass", busClass);
				startActivity(intent);
			}
		});

		// The black background with white text matches the background colour set on the WebView
		// below.
		String line = "<html>" +
				"<head>" +
				"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" +
				"<style type=\"text/css\">" +
				"body {" +
				"background-color: black;" +
				"color: white;" +
				"}" +
				"</style>" +
				"</head>" +
				"<body>";
		// i counts every row, including skipped ones, so the trailing arrow is left off only when
		// the element is the list's final row.
		int i = 0, size = bisupline.size();
		for(LineCellData item : bisupline){
			i++;
			// sId 0 marks a bus row and becomes a bus icon. A positive sId is a stop, whose name
			// is HTML-escaped before insertion. Rows with a negative sId are left out.
			if(item.getsId() == 0){
				if(i == size ){
					line += (" <img src=\"file:///android_asset/bus_icon.png\" align=\"absmiddle\"></img>");
				}else{
					line += (" <img src=\"file:///android_asset/bus_icon.png\" align=\"absmiddle\"></img>" +
							" <img src=\"file:///android_asset/line_arrow_icon.png\" align=\"absmiddle\"></img>");
				}
			}else if(item.getsId() > 0){
				if(i == size ){
					line += (TextUtils.htmlEncode(item.getsName()));
				}else{
					line += (TextUtils.htmlEncode(item.getsName()) + 
							" <img src=\"file:///android_asset/line_arrow_icon.png\" align=\"absmiddle\"></img>");
				}
			}
		}
		line += "</body></html>";
		WebView browser = (WebView) findViewById(R.id.webkit);
		browser.setBackgroundColor(0xFF000000);
		browser.getSettings().setJavaScriptEnabled(true);
		browser.setHorizontalScrollBarEnabled(false);
		browser.setVerticalScrollBarEnabled(false);
		browser.loadDataWithBaseURL("file:///android_asset/", line, "text/html", "utf-8", "");
	}

	private void initMenu() {
		//즐겨찾기 메뉴 
		Button menu01 = (Button) findViewById(R.id.menu01);
		menu01.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(LineDetail.this,BookMark.class);
				startActivity(intent);
				// Each menu button starts its screen, reports RESULT_OK to this screen's caller
				// and closes this one.
				setResult(RESULT_OK);
				overridePendingTransition(R.anim.hold,R.anim.hold);
				finish();
			}
		});
		//검색 메뉴 
		Button menu03 = (Button) findViewById(R.id.menu03);
		menu03.setOnClickListener(new Button.OnClickListener()	{
			public void onClick(View v) {
				Intent intent=new Intent(LineDetail.this,StationSearch.class);
				startActivity(intent);
				setResult(RESULT_OK);
				overridePendingTransition(R.anim.hold,R.anim.hold);
				finish();
			}
		});
		//infomation 메뉴 
		Button menu04 = (Button) findViewById(R.id.menu04);
		menu04.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent(LineDetail.this,Information.class);
				startActivity(intent);
				setResult(RESULT_OK);
				overridePendingTransition(R.anim.hold,R.anim.hold);
				finish();
			}
		});     
	}
	public class ImageGetter implements Html.ImageGetter {
		public Drawable getDrawable(String source) {
			Drawable d;
			int id = 0;

			if (source.equals("bus")) {
			} else if (source.equals("arrow")) {
			}

			d = getResources().getDrawable(id);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

			return d;
		}
	}
}
