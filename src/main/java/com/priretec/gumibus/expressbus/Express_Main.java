/*
 * Hosts three tabs, each running its own activity, and shows a one-time notice dialog passed in by
 * the launching intent. onCreate builds the tabs and swaps the tab-bar background image whenever
 * the selected tab changes. It then copies the intent extras into fields and posts a delayed
 * message to mHandler. The handler inflates the notice layout but shows it only for message 1 with
 * a usable notice text; onResume and onActivityResult post message 0, which never opens the
 * dialog. activityState records whether the activity is between onResume and onPause.
 */
package com.priretec.gumibus.expressbus;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.priretec.gumibus.R;
import com.priretec.gumibus.Util;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class Express_Main extends TabActivity {
	
	private TabHost tabHost;
	boolean activityState=true;
	SharedPreferences pref;
	String app_version,message,notice;
	ArrayList<String> urls=new ArrayList<String>();
	/**
	 * Static so it can be read without an instance; it is set from the launching intent and
	 * defaults to false.
	 */
	static boolean dbandad;
	/**
	 * Every message rebuilds the notice view, but only what == 1 reaches the dialog branch below.
	 */
	Handler mHandler=new Handler( ){
		@Override
		public void handleMessage(Message msg) {
			LayoutInflater vi = getLayoutInflater();
			View v = vi.inflate(R.layout.express_notice, null);
			String caution_text=new String("- 고속버스 예약 및 예약취소/변경 시 다시 한번 확인하시기 바랍니다. "
					+ "(주)샘플앱스 에서는 예약 및 예약취소/변경 시 발생하는 불이익을 책임 지지 않습니다. ");
			TextView tv=(TextView) v.findViewById(R.id.title_notice);
			tv.setTextSize(20);
			tv.setText("공지사항");
			tv=(TextView) v.findViewById(R.id.message_notice);
			tv.setTextSize(16);
			tv.setText(notice);
			tv=(TextView) v.findViewById(R.id.title_caution);
			tv.setTextSize(20);
			tv.setTextColor(Color.RED);
			tv.setText("주의사항");
			tv=(TextView) v.findViewById(R.id.message_caution);
			tv.setTextSize(16);
			tv.setText(caution_text);
			
			// The length test alone already rules out an empty notice; a notice of three
			// characters or fewer, such as "abc", is never shown.
			if(msg.what==1&&(notice!=null&&!notice.equals(""))&&notice.length()>3) {
				AlertDialog.Builder noticebld=new AlertDialog.Builder(Express_Main.this);
				// Not cancelable, so only the confirm button dismisses it; that button has no
				// listener and just closes the dialog.
				noticebld.setView(v).setCancelable(false)
				.setPositiveButton("확인",null);
				noticebld.show();
			}
		};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_express_tab);
		this.tabHost = getTabHost();
		this.tabHost.addTab(this.tabHost.newTabSpec("express_bus")
				.setIndicator(new MyTabView(this))
				.setContent(new Intent(this, Express.class)));

		this.tabHost.addTab(this.tabHost.newTabSpec("express_bus_search")
				.setIndicator(new MyTabView(this))
				.setContent(new Intent(this, ExpressBookmark.class)));

		this.tabHost.addTab(this.tabHost.newTabSpec("express_bus_book")
				.setIndicator(new MyTabView(this))
				.setContent(new Intent(this, ExpressBooks.class)));
		
		// Tab 0 is selected just below, so its background is set up front; the listener handles
		// every later change.
		this.tabHost.getTabWidget().setBackgroundResource(
				R.drawable.express_tabfirst);
		this.tabHost.setCurrentTab(0);

		this.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				// Each tag given in onCreate maps to one whole-bar background image, so the bar's
				// look shows which tab is active.
				if (tabId == "express_bus") {
					tabHost.getTabWidget().setBackgroundResource(
							R.drawable.express_tabfirst);
				} else if (tabId == "express_bus_search") {
					tabHost.getTabWidget().setBackgroundResource(
							R.drawable.express_tabsecond);
				} else if (tabId == "express_bus_book") {
					tabHost.getTabWidget().setBackgroundResource(
							R.drawable.express_third);
				}
			}
		});
		
		/*
		 * tab 의 탭이미지의 높이값을 56으로 설정함
		 */
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget()
					.getChildAt(i).getLayoutParams().height = Util.getPixel(this,
															56);							 
		}
		// urls is replaced by the extra list, which is null when the intent carries none.
		Intent i=getIntent();
		app_version=i.getStringExtra("app_version");
		message=i.getStringExtra("message");
		notice=i.getStringExtra("notice");
		urls=i.getStringArrayListExtra("urls");
		dbandad=i.getBooleanExtra("dbandad",false);
		// Posted with a short delay so the dialog is requested only after onCreate has returned.
		mHandler.sendEmptyMessageDelayed(1, 100);		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if(resultCode==RESULT_OK){
				// Only request code 0 with RESULT_OK posts anything, and message 0 opens no
				// dialog.
				mHandler.sendEmptyMessageDelayed(0, 5000);
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		activityState=true;
		mHandler.sendEmptyMessageDelayed(0, 5000);
		super.onResume();
	}
	@Override
	protected void onPause() {
		activityState=false;
		super.onPause();
	}
	/**
	 * An empty layout used as every tab indicator, so tabs have no label or icon of their own and
	 * the bar background supplies the visuals.
	 */
	private class MyTabView extends LinearLayout {
		public MyTabView(Context c) {
			super(c);
		}	
	}
}
