/*
 * Hosts two tabs, the reservation web page and the inquiry screen, in a TabHost. It copies the app
 * version, message, notice, URL list and dbandad flag from its launching intent. It then posts a
 * message that opens a notice dialog. Switching tabs swaps the tab bar's background drawable. The
 * same handler is also posted with what 0 on resume and on a matching activity result; in that
 * case it only inflates the notice layout and shows nothing.
 */
package com.priretec.gumibus.intercity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cauly.android.ad.AdView;
import com.priretec.gumibus.R;
import com.priretec.gumibus.Util;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class IntercityTab extends TabActivity implements TabHost.OnTabChangeListener {
	private TabHost tabHost;
	/**
	 * Hidden or shown in onConfigurationChanged according to whether the hardware keyboard is
	 * hidden.
	 */
	AdView iv_banner;
	
	boolean activityState = true;
	ArrayList<String> urls = new ArrayList<String>();
	/**
	 * Static, so every instance shares it; each onCreate overwrites it from the intent, defaulting
	 * to false.
	 */
	static boolean dbandad;
	
	String app_version;
	String message;
	String notice;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_intercity_tab);
		
		iv_banner = (AdView)findViewById(R.id.ad);

		tabHost = getTabHost();
		
		// Empty LinearLayouts serve as indicators, so each tab's look comes entirely from the
		// background drawable that onTabChanged sets.
		View reservationTabView = new MyTabView(this);
		View inquiryTabView = new MyTabView(this);
		
		// These tag strings must match the ones that onTabChanged compares against.
		tabHost.addTab(tabHost.newTabSpec("intercity_bus")
				.setIndicator(reservationTabView)
				.setContent(new Intent(this, IntercityWebView.class)));
		tabHost.addTab(tabHost.newTabSpec("intercity_bus_inquiry")
				.setIndicator(inquiryTabView)
				.setContent(new Intent(this, IntercityInquiry.class)));
		
		tabHost.getTabWidget().setBackgroundResource(R.drawable.inter_tabfirst);
		tabHost.setCurrentTab(0);
		tabHost.setOnTabChangedListener(this);
		
		// Runs after both tabs are added, so that the indicators exist; it sets each one's height
		// to Util.getPixel(this, 56).
		for(int i=0;i<tabHost.getTabWidget().getChildCount();i++) {
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = Util.getPixel(this, 56);
		}
		
		Intent intent = getIntent();
		
		app_version = intent.getStringExtra("app_version");
		message = intent.getStringExtra("message");
		notice = intent.getStringExtra("notice");
		// Replaces the initial empty list; this becomes null if the intent has no urls extra.
		urls = intent.getStringArrayListExtra("urls");
		dbandad = intent.getBooleanExtra("dbandad", false);
		// Sent with what 1 after a 100 ms delay, which is the only path that shows the notice
		// dialog.
		mHandler.sendEmptyMessageDelayed(1, 100);
	
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Hides the banner while the hardware keyboard is hidden and shows it when the keyboard is
		// exposed; any other state leaves the banner as it is.
		if(newConfig.hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_YES){
			iv_banner.setVisibility(View.GONE);
		}
		else if(newConfig.hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_NO){
			iv_banner.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if(resultCode == RESULT_OK) {
				// Sent with what 0, so the handler rebuilds the notice view but does not show it.
				mHandler.sendEmptyMessageDelayed(0, 5000);
			}
			break;
		}
	}
	
	@Override
	protected void onResume() {
    	activityState = true;
    	mHandler.sendEmptyMessageDelayed(0, 5000);
		super.onResume();
	};
	
	@Override
	protected void onPause() {
		// The handler in this class does not read this flag.
		activityState = false;
		super.onPause();
	}
	
	// what == 1 이면 공지사항 대화상자 표시
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		// Hold the most recently inflated notice views; every message replaces them.
		View v = null;
		String caution_text = null;
		TextView title_notice = null;
		TextView message_notice = null;
		TextView title_caution = null;
		TextView message_caution = null;
		
		public void handleMessage(Message msg) {
			v = getLayoutInflater().inflate(R.layout.express_notice, null);
			
			caution_text = new String("- 시외버스 예약 및 예약취소/변경 시 다시 한번 확인하시기 바랍니다. (주)샘플컴퍼니 에서는 예약 및 예약취소/변경 시 발생하는 불이익을 책임 지지 않습니다. ");
			title_notice = (TextView) v.findViewById(R.id.title_notice);
			title_notice.setTextSize(20.0f);
			title_notice.setText("공지사항");
			message_notice = (TextView)v.findViewById(R.id.message_notice);
			message_notice.setTextSize(16.0f);
			message_notice.setText(notice);
			
			title_caution = (TextView) v.findViewById(R.id.title_caution);
			title_caution.setTextSize(20.0f);
			title_caution.setTextColor(Color.RED);
			title_caution.setText("주의사항");
			message_caution = (TextView) v.findViewById(R.id.message_caution);
			message_caution.setTextSize(16.0f);
			message_caution.setText(caution_text);
			
			// The dialog appears only for what 1 and a notice longer than three characters, which
			// also rules out null and empty. For example, "abcd" is shown and "abc" is not. It
			// cannot be cancelled, and its button has no listener, so pressing it simply closes
			// the dialog.
			if(msg.what == 1 && notice != null && !notice.equals("") && notice.length() >3){
				AlertDialog.Builder noticebld = new AlertDialog.Builder(IntercityTab.this);
				noticebld.setView(v).setCancelable(false).setPositiveButton("확인", null);
				noticebld.show();
			}	
		}
	};
	
	private class MyTabView extends LinearLayout {
    	public MyTabView(Context c) {
    		super(c);

    	}

    }

	
	@SuppressWarnings("unused")
	public void onTabChanged(String tabId) {
		// Picks the tab bar background from the tab tag; any other tag leaves the background
		// unchanged.
		if(tabId == "intercity_bus")
			tabHost.getTabWidget().setBackgroundResource(R.drawable.inter_tabfirst);
		else if(tabId == "intercity_bus_inquiry")
			tabHost.getTabWidget().setBackgroundResource(R.drawable.inter_third);
	}
}
