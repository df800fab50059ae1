/*
 * Embeds the terminal's mobile reservation site in a WebView with JavaScript and DOM storage on.
 * The fixed start page loads in onCreate; onResume loads it only if no page is loaded yet. Page alerts are shown again
 * as native dialogs, the back key steps through web history before leaving, and the home button
 * acts as back. A notice layout is also filled from the intent's notice extra.
 */
package com.priretec.gumibus.intercity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.priretec.gumibus.R;

@SuppressLint("HandlerLeak")
public class IntercityWebView extends Activity implements View.OnClickListener{
	/**
	 * Dismissed and cleared by onProgressChanged once loading reaches 100.
	 */
	private ProgressDialog pd = null;
    private WebView webView;

    /**
     * Fixed start page, loaded by onCreate, and by onResume only while no page is loaded.
     */
    private static final String URL = "https://m.busterminal.or.kr:444/1_rese/"; //예약

    private Button homeBtn;
    private String notice;
    
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_intercity_webview);

		setLayout();
		
		homeBtn = (Button)findViewById(R.id.intercity_result_top_home);
		homeBtn.setOnClickListener(this);
		 
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebAlertClient());
		// Requests focus on touch down and up so that page inputs can receive keyboard focus. It
		// returns false, so the WebView still handles the touch itself.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if(!v.hasFocus()){
						v.requestFocus();
					}
					break;
					
				}
				return false;
			}
		});
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		
		Intent intent = getIntent();
		notice = intent.getStringExtra("notice");
		setNotice();
		webView.loadUrl(URL);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Returning to this activity keeps the page and any navigation done within the site.
		if (webView.getUrl() == null) webView.loadUrl(URL);
	}
	
	private void setLayout() {
		webView = (WebView)findViewById(R.id.WebView);
	}
	
    class WebAlertClient extends WebChromeClient
	{
		@Override
		public boolean onJsAlert(WebView view, String url, String message,JsResult result) {
			Log.i("url",url);
			Log.i("message", message);
			final AlertDialog.Builder builder = new AlertDialog.Builder(IntercityWebView.this);
			builder.setMessage(message).setPositiveButton("확인",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					}).show();

			result.confirm();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int progress) {
			// Acts only when loading is complete and a dialog is showing; it then clears pd so the
			// check will not run against it again.
			if (progress >= 100 && pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Steps back through the web history while there is any; after that, the key falls through
		// to the default handling and leaves the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	private void setNotice() {
		// Fills a notice view with the intent's notice text and a fixed caution text, using the
		// same layout and sizes as the tab's dialog.
		View v = getLayoutInflater().inflate(R.layout.express_notice, null);
		String caution_text = null;
		
		caution_text = new String("- 시외버스 예약 및 예약취소/변경 시 다시 한번 확인하시기 바랍니다.(주)샘플컴퍼니 에서는 예약 및 예약취소/변경 시 발생하는 불이익을 책임 지지 않습니다. ");
		TextView title_notice = (TextView) v.findViewById(R.id.title_notice);
		title_notice.setTextSize(20);
		title_notice.setText("공지사항");
		TextView message_notice = (TextView)v.findViewById(R.id.message_notice);
		message_notice.setTextSize(16);
		message_notice.setText(notice);
		
		TextView title_caution = (TextView) v.findViewById(R.id.title_caution);
		title_caution.setTextSize(20);
		title_caution.setTextColor(Color.RED);
		title_caution.setText("주의사항");
		TextView message_caution = (TextView) v.findViewById(R.id.message_caution);
		message_caution.setTextSize(16);
		message_caution.setText(caution_text);
	}


	@Override
	public void onClick(View v) {
		// The home button calls onBackPressed directly, which skips onKeyDown, so it leaves the
		// activity instead of stepping back through the web history.
		switch(v.getId()){
		case R.id.intercity_result_top_home:
			onBackPressed();
			break;
		}
	}
}
