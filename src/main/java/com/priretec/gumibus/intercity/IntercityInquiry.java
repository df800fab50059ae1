/*
 * Shows a bus terminal web page inside a WebView with JavaScript and DOM storage enabled, and
 * loads it again on every resume. The back key steps through web history before leaving, while the
 * home button leaves right away. JavaScript alerts from the page appear as native dialogs. Launch
 * extras are copied into fields, and dbandad is static.
 */
package com.priretec.gumibus.intercity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.priretec.gumibus.R;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class IntercityInquiry extends Activity implements View.OnClickListener {	
	/**
	 * Fixed start page, loaded in onCreate and again in every onResume.
	 */
	private static final String URL = "https://m.busterminal.or.kr:444/2_iden/";
	
	private WebView webView;
	private Button homeBtn;

	String app_version;
	String message;
	String notice;

	ArrayList<String> urls = new ArrayList<String>();
	
	/**
	 * Static, so the value from the last launch's "dbandad" extra is shared by all instances; it
	 * defaults to false.
	 */
	static boolean dbandad = false;
	
	private ProgressDialog pd = null;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_intercity_webview);

		homeBtn = (Button)findViewById(R.id.intercity_result_top_home);
		homeBtn.setOnClickListener(this);
		
		setLayout();
		
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebAlertClient());
				
		// Requests focus on touch down and up so fields in the page can take keyboard input;
		// returning false lets the WebView still handle the touch.
		webView.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        switch (event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
			        case MotionEvent.ACTION_UP:
			            if (!v.hasFocus()) {
			                v.requestFocus();
			            }
			            break;
		        }
		        return false;
		    }
		});
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		
		// onResume runs right after onCreate and loads the same URL again, so every return to this
		// screen restarts at the start page.
		webView.loadUrl(URL);
		
		Intent intent = getIntent();
		app_version = intent.getStringExtra("app_version");
		message = intent.getStringExtra("message");
		notice = intent.getStringExtra("notice");
		// getStringArrayListExtra returns null when the extra is absent, which replaces the empty
		// list set at declaration.
		urls = intent.getStringArrayListExtra("urls");
		dbandad = intent.getBooleanExtra("dbandad", false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		webView.loadUrl(URL);
	}
	
	private void setLayout() {
		webView = (WebView)findViewById(R.id.WebView);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through web history first and only leaves the activity when there is nothing
		// left to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) { 
		    webView.goBack(); 
		    return true; 
		} 

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.intercity_result_top_home) {
			// Calls onBackPressed directly, skipping the web-history step in onKeyDown, so home
			// leaves the page regardless of history.
			onBackPressed();
		}
		
	}
	
	
	/**
	 * 웹 뷰에서 Alert Message 처리를 위해 WebChromeClient 생성.
	 */
	class WebAlertClient extends WebChromeClient {
		@Override
	    public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
	     {
	    	Log.i("url", url);
	    	Log.i("message", message);
	    	
	        	new AlertDialog.Builder(IntercityInquiry.this)
	        	
	            .setMessage(message)
	            .setPositiveButton("확인", new DialogInterface.OnClickListener()
	            {
					@Override
					public void onClick(DialogInterface dialog, int which)
	                {
	                   dialog.dismiss();

	                }
	            })
	            .create()
	            .show();
	        	
	        	// Confirms at once, so the page's script continues without waiting for the dialog
	        	// button to be pressed.
	        	result.confirm();
	        return true;
	        
	     }

		/**
		 * ProgressDialog Process ..
		 */
		@Override
	    public void onProgressChanged(WebView view, int progress)
	    {
	 
	        // Dismisses and clears the dialog once loading reaches 100, so later progress
	        // callbacks skip this branch.
	        if (progress >= 100 && pd != null && pd.isShowing())
	        {
	            pd.dismiss();
	            pd = null;
	        }
	    }
	 
	}
}
