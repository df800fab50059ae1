/*
 * Shows the existing reservations for a card number on one of two bus-booking sites, reusing the
 * booking screen's layout with its bookmark button hidden. The launching Intent supplies the site
 * in "mode" and the card number in "num", and initIntent runs before initLoad, which reads both.
 * Site 0 sends the card number as a POST body to the list page; site 1 loads the home page first
 * and, once it finishes, loads the list page with the number in the query string. A loading dialog
 * is shown before either load and closed by the last WebViewClient installed.
 */
package com.priretec.gumibus.expressbus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.priretec.gumibus.R;

import org.apache.http.util.EncodingUtils;

public class ExpressWebViewBook extends Activity {
    WebView mWeb;
    String num;
    int site;
    /**
     * Created in initLoad only on the connected branch; the page-finished callbacks that call
     * pd.isShowing() are installed only on that branch too.
     */
    private ProgressDialog pd = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_express_webview);
        initIntent();
        initSystem();
        initLoad();
    }

    private void initSystem() {
        // The layout is shared with the booking screen, so the bookmark button is hidden here.
        Button bookmark = (Button)findViewById(R.id.express_result_top_bookmark);
        bookmark.setVisibility(View.GONE);
        mWeb = (WebView) findViewById(R.id.WebView);
        mWeb.setWebChromeClient(new WebAlertClient());
        // Focus is taken on press and release so form fields accept typed input; returning false
        // leaves the touch to the WebView.
        mWeb.setOnTouchListener(new View.OnTouchListener() {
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
        WebSettings set = mWeb.getSettings();
        set.setJavaScriptEnabled(true);// 자바스크립트 사용가능하게 하기
        set.setDomStorageEnabled(true);//웹스토리지 사용
        //!닫기 버튼
        Button close = (Button)findViewById(R.id.express_result_top_back);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });
    }

    public void initIntent() {
        //인텐트로 받은 값을 여기서 사용하도록함.
        Intent intent=getIntent();
        // A missing mode defaults to site 0; a missing num is null, and string concatenation then
        // sends the text "null".
        site=intent.getIntExtra("mode",0);
        num=intent.getStringExtra("num");
    }

    private void initLoad() {
        ConnectivityManager cm;
        cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifiConn;
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo returns null where a network type does not exist; that counts as not
        // connected.
        isWifiConn = ni != null && ni.isConnected();
        boolean isMobileConn;
        ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        isMobileConn = ni != null && ni.isConnected();
        if (isWifiConn == false && isMobileConn == false) {
        	//네트워크 사용가능 안내 알림
            AlertDialog.Builder alert_internet_status;
            alert_internet_status = new AlertDialog.Builder(this);
            alert_internet_status.setTitle("연결 오류");
            alert_internet_status.setMessage("인터넷 연결을 확인하세요.");
            alert_internet_status.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            alert_internet_status.show();
        } else {
            // Shown before the switch, so a site value other than 0 or 1 leaves the dialog up with
            // nothing loading until back is pressed.
            pd = ProgressDialog.show(this, "", "잠시만 기다려 주세요..", true);
            switch(this.site){
                case 0:	
                    {String card="pCreditNo="+this.num;
                    // The card number is sent as a UTF-8 form body without URL encoding: num
                    // "1234" posts "pCreditNo=1234".
                    mWeb.postUrl("https://m.kobus.co.kr/web/m/change_reservation/list_rese.jsp", EncodingUtils.getBytes(card, "utf-8")); 
                    }
                    // On the first page finish the client stops any further loading and then
                    // closes the dialog.
                    mWeb.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            mWeb.stopLoading();
                            if(pd.isShowing())
                                pd.dismiss();
                        }
                    });
                    break;
                case 1:
                    mWeb.loadUrl("https://m.easyticket.co.kr");
                    mWeb.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // The list page is requested only after the home page has finished,
                            // with num placed directly in the query string; the inner client then
                            // handles the list page's finish.
                            mWeb.loadUrl("https://m.easyticket.co.kr/change_reservation/confirm_res_list.jsp?cardNum="+num);
                            mWeb.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    mWeb.stopLoading();
                                    if(pd.isShowing())
                                        pd.dismiss();
                                }
                            });
                            Log.i("test","easyticket");
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    class WebAlertClient extends WebChromeClient {

        /**
         * Shows page alerts in a native dialog and confirms the JsResult immediately, so page
         * script does not wait for the button; returning true replaces the default alert handling.
         */
        @Override
        //alert 창을 webview 위이 가애도록 하기위해서
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            Log.i("url", url);
            Log.i("message", message);

            new AlertDialog.Builder(ExpressWebViewBook.this)
                    .setMessage(message)
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            result.confirm();
            return true;
        }

    }// 클래스 WebAlertClient 끝

    /**
     * Back dismisses the loading dialog and closes the activity directly; unlike the booking
     * screen, it does not step back through WebView history first.
     */
    @Override
    public void onBackPressed() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        super.onBackPressed();
    }

}
