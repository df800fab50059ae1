/*
 * Opens one of two mobile bus-booking web pages in a WebView and pre-fills its reservation form
 * from the route, grade and date passed in the launching Intent. onCreate runs initDB, initIntent,
 * initSystem and initLoad in that order, so the bookmark database and the static route fields are
 * set before the buttons and page callbacks read them. After the first page finishes, WebClient
 * swaps in a chain of WebViewClients, each handling a later page-finished event, and the form is
 * filled through injected javascript: URLs. The bookmark button saves the current route to a local
 * table unless a matching entry with recent=0 already exists.
 */
package com.priretec.gumibus.expressbus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.R;

import java.util.Calendar;

/**
 * The route and date fields below are static, so they keep the values of the last Intent read and
 * are shared by every instance; the page callbacks build their script text from them.
 */
@SuppressLint({"HandlerLeak", "ShowToast", "DefaultLocale", "SetJavaScriptEnabled"})
public class ExpressWebView extends Activity {
    WebView mWeb;
    // Set to 1 when the user leaves through the close button or through back with no WebView
    // history; nothing in this class reads it.
    static int caution_check = 0;
    private SQLiteDatabase db;
    boolean myungjul = false;
    // Loading dialog, created on a resource load when none exists and reset to null at full
    // progress so the next load can show a new one.
    private ProgressDialog pd = null;
    // Terminal codes as received; startTerminal and arriveTerminal hold the same codes zero-padded
    // to three digits for the web forms.
    static int istartTerminal;
    static int iarriveTerminal;
    static String startTerminal;
    static String arriveTerminal;
    static String startTerminalName;
    static String endTerminalName;
    static int site;
    static String myResult;
    static int grade;
    static int mYear;
    static int mMonth;
    static int mDay;
    static int mHour;
    static int mMinute;
    static String mH;
    static final Calendar gCalendar = Calendar.getInstance();
    static boolean today = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_express_webview);
        initDB();
        initIntent();
        initSystem();
        initLoad();
    }

    // Uses the application's shared bookmark database, creating it if absent; if both attempts
    // return null it shows a toast and calls finish(), which only schedules the close, so the
    // remaining init steps in onCreate still run.
    private void initDB() {
        GumibusApplication gumibus = (GumibusApplication) getApplication();
        db = gumibus.getBookmark();
        if (db == null) {
            db = gumibus.initializeBookmark();
            if (db == null) {
                Toast.makeText(this, "외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    public void initIntent() {
        //인텐트로 받은 값을 여기서 사용하도록함.
        Intent intent = getIntent();
        // Missing extras become -1; the padded form of code 5 is "005", and of -1 is "-01".
        iarriveTerminal = intent.getIntExtra("arriveTerminal", -1);
        arriveTerminal = String.format("%03d", iarriveTerminal);
        istartTerminal = intent.getIntExtra("startTerminal", -1);
        startTerminal = String.format("%03d", istartTerminal);
        grade = intent.getIntExtra("grade", -1);
        site = intent.getIntExtra("site", -1);
        mYear = intent.getIntExtra("mYear", -1);
        mMonth = intent.getIntExtra("mMonth", -1);
        mDay = intent.getIntExtra("mDay", -1);
        mHour = intent.getIntExtra("mHour", -1);
        mMinute = intent.getIntExtra("mMinute", -1);
        startTerminalName = intent.getStringExtra("startTerminalName");
        endTerminalName = intent.getStringExtra("endTerminalName");
        today = intent.getBooleanExtra("todayOrTomorrow", true);

        // Only the date fields of the shared static calendar are set; its time fields keep
        // whatever they held before.
        gCalendar.set(mYear, mMonth, mDay);
    }

    private void initSystem() {
        mWeb = (WebView) findViewById(R.id.WebView);
        mWeb.setWebViewClient(new WebClient());//WebViewClient 지정
        mWeb.setWebChromeClient(new WebAlertClient());
        // Giving the WebView focus on press and release lets its form fields accept typed input;
        // returning false leaves the event to the WebView's own handling.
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
        // Lets page scripts use DOM (local and session) storage.
        set.setDomStorageEnabled(true);
        //!닫기 버튼
        Button close = (Button) findViewById(R.id.express_result_top_back);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //이전 화면으로
                caution_check = 1;
                finish();
            }
        });
        //!작성한 정보를 즐겨 찾기에 추가하는 버튼
        Button bookmark = (Button) findViewById(R.id.express_result_top_bookmark);
        bookmark.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //같은 항목이 있는지 db에서 읽행
                String line = String.format("select * from bookmark_express where recent=0 and from_code=%d and to_code=%d",
                        istartTerminal, iarriveTerminal);
                // The query matches on the numeric codes and only on rows with recent=0, so a row
                // stored with any other recent value does not block adding the bookmark.
                Cursor cur = db.rawQuery(line, null);
                //같은 값이 이미 있는 경우.
                if (cur.getCount() > 0) {
                    Toast toast = Toast.makeText(ExpressWebView.this, "같은 항목이 즐겨찾기에 있습니다.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // Values go in table column order: start name, start code, end name, end code,
                    // site, then recent fixed at 0 and a null last column; a change to the table's
                    // columns must be mirrored here.
                    String MasterSQL = "INSERT INTO bookmark_express values(?,?,?,?,?,0,null)";
                    db.execSQL(MasterSQL, new Object[]{
                            startTerminalName, istartTerminal, endTerminalName, iarriveTerminal, site});
                    Toast toast = Toast.makeText(ExpressWebView.this, "즐겨 찾기에 추가 되었습니다.", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            }
        });
    }


    private void initLoad() {
        ConnectivityManager cm;
        cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isWifiConn;

        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo returns null on devices without that network type, which counts as not
        // connected.
        isWifiConn = ni != null && ni.isConnected();
        boolean isMobileConn;
        ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        isMobileConn = ni != null && ni.isConnected();
        // The error dialog appears only when neither Wi-Fi nor mobile data is connected; its
        // button finishes the activity.
        if (isWifiConn == false && isMobileConn == false) {
        	/*네트워크 사용가능 안내 알림*/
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
            // A site value other than 0 or 1 (including the -1 default) loads nothing, so the
            // WebView stays blank.
            switch (site) {
                case 0:
                    mWeb.loadUrl("http://m.kobus.co.kr");
                    break;
                case 1:
                    mWeb.loadUrl("https://m.easyticket.co.kr");
                    break;
            }
        }

    }

    // Runs on the main thread when the site 1 flow posts message 0 after queuing its form script;
    // the dialog's button writes the arrival terminal into the form again, with an extra leading
    // 0, so "012" becomes "0012".
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            String temp = "배차 정보를 확인해 주세요";
            new AlertDialog.Builder(ExpressWebView.this)
                    .setMessage(temp)
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mWeb.loadUrl("javascript:document.frm.ar_term.value='0" + arriveTerminal + "'");
                        }
                    })
                    .show();
        }
    };

    class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // A new dialog is made only when pd is null; WebAlertClient clears it at full
            // progress.
            if (pd == null) {
                pd = ProgressDialog.show(ExpressWebView.this, "", "잠시만 기다려 주세요..", true);
            }
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // This method runs only for the first page-finished event: each case replaces the
            // WebViewClient, so later events go to the replacement, and onLoadResource no longer
            // shows the loading dialog because the replacements do not override it.
            switch (site) {
                case 0:
                    // Site 0 waits for one more page-finished event before loading the reservation
                    // page, then installs the client that fills the form when that page finishes.
                    mWeb.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {

                            mWeb.loadUrl("http://m.kobus.co.kr/web/m/reservation/in_res.jsp?");
                            mWeb.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    // Each select gets selectedIndex and then its value, and
                                    // fc_ChangeTer() runs after the departure terminal is set and
                                    // before the arrival one. This client is never replaced, so
                                    // every later page finish in this WebView runs the same script
                                    // again.
                                    mWeb.loadUrl("javascript:document.InputForm.TER_FR.selectedIndex='1'");
                                    mWeb.loadUrl("javascript:document.InputForm.TER_FR.value='" + startTerminal + "'");
                                    mWeb.loadUrl("javascript:fc_ChangeTer()");
                                    mWeb.loadUrl("javascript:document.InputForm.TER_TO.selectedIndex='1'");
                                    mWeb.loadUrl("javascript:document.InputForm.TER_TO.value='" + arriveTerminal + "'");
                                    mWeb.loadUrl("javascript:document.InputForm.Tim_date_Year.selectedIndex='1'");
                                    mWeb.loadUrl("javascript:document.InputForm.Tim_date_Year.value='" + mYear + "'");
                                    mWeb.loadUrl("javascript:document.InputForm.Tim_date_Month.selectedIndex='1'");
                                    // Month and day values below 10 get a leading 0: month 3
                                    // becomes "03", while day 12 stays "12".
                                    if (mMonth < 10)
                                        mWeb.loadUrl("javascript:document.InputForm.Tim_date_Month.value='0" + mMonth + "'");
                                    else
                                        mWeb.loadUrl("javascript:document.InputForm.Tim_date_Month.value='" + mMonth + "'");
                                    mWeb.loadUrl("javascript:document.InputForm.Tim_date_Day.selectedIndex='1'");
                                    if (mDay < 10)
                                        mWeb.loadUrl("javascript:document.InputForm.Tim_date_Day.value='0" + mDay + "'");
                                    else
                                        mWeb.loadUrl("javascript:document.InputForm.Tim_date_Day.value='" + mDay + "'");
                                    mWeb.loadUrl("javascript:document.InputForm.TIM_TIM_I.selectedIndex='1'");
                                    // The hour becomes a four-digit value with minutes fixed at
                                    // 00: hour 9 gives "0900" and 14 gives "1400"; mMinute is not
                                    // used.
                                    if (mHour < 10)
                                        mWeb.loadUrl("javascript:document.InputForm.TIM_TIM_I.value='0" + mHour + "00'");
                                    else
                                        mWeb.loadUrl("javascript:document.InputForm.TIM_TIM_I.value='" + mHour + "00'");
                                    // Grade is written as the plain integer, without padding.
                                    mWeb.loadUrl("javascript:document.InputForm.BUS_GRA_I.value='" + grade + "'");
                                    // Passenger counts are set to 1 and 0 before fc_SeatCheck50()
                                    // is called, which runs last, after every field above has been
                                    // set.
                                    mWeb.loadUrl("javascript:document.InputForm.pCnt_100.selectedIndex='1'");
                                    mWeb.loadUrl("javascript:document.InputForm.pCnt_100.value='1'");
                                    mWeb.loadUrl("javascript:document.InputForm.pCnt_050.selectedIndex='0'");
                                    mWeb.loadUrl("javascript:document.InputForm.pCnt_050.value='0'");
                                    mWeb.loadUrl("javascript:fc_SeatCheck50()");

                                    super.onPageFinished(view, url);
                                }
                            });
                            Log.i("ExpressWebView", "onPageFinished");
                        }
                    });
                    break;
                case 1:
                    // Site 1 goes straight to the input page and installs a client that acts on
                    // that page's finish.
                    mWeb.loadUrl("https://m.easyticket.co.kr/reservation/input_info.jsp");
                    mWeb.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // Terminal codes get one more leading 0, so code 7 is sent as "0007";
                            // month, day and hour are not padded here, so month 3 stays "3" and
                            // hour 9 gives "900".
                            mWeb.loadUrl("javascript:document.frm.st_term.value='0" + startTerminal + "'");
                            mWeb.loadUrl("javascript:document.frm.st_term_nbr.value='0" + startTerminal + "'");
                            mWeb.loadUrl("javascript:change_st()");
                            mWeb.loadUrl("javascript:document.frm.ar_term.value='0" + arriveTerminal + "'");
                            mWeb.loadUrl("javascript:document.frm.sel_year.value='" + mYear + "'");
                            mWeb.loadUrl("javascript:document.frm.sel_month.value='" + Integer.toString(mMonth) + "'");
                            mWeb.loadUrl("javascript:document.frm.sel_day.value='" + Integer.toString(mDay) + "'");
                            mWeb.loadUrl("javascript:document.frm.sel_time.value='" + Integer.toString(mHour) + "00'");
                            // Grade gets a leading 0: grade 1 is sent as "01".
                            mWeb.loadUrl("javascript:document.frm.grade.value='0" + grade + "'");
                            mWeb.loadUrl("javascript:document.frm.sel_adult.value='1'");

                            // 이후 페이지 로드에서는 아무 동작도 하지 않도록 한다.
                            mWeb.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);
                                }
                            });
                            //핸들러를 이용해서 이동 된 페이지에서 원하는 명령을 수행하도록 한다.
                            mHandler.sendEmptyMessage(0);
                        }
                    });
                    break;
            }
        }

    }//클래스 WebClient 끝

    class WebAlertClient extends WebChromeClient {

        /**
         * Shows the page's alert() text in a native dialog and confirms the JsResult at once, so
         * page script continues without waiting for the button; returning true replaces the
         * WebView's default alert handling.
         */
        @Override
        //alert 창을 webview 위이 가애도록 하기위해서
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            Log.i("url", url);
            Log.i("message", message);

            new AlertDialog.Builder(ExpressWebView.this)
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

        @Override
        //웹페이지 진행상황을 알기위해
        public void onProgressChanged(WebView view, int newProgress) {
            // The dialog is closed only at 100 percent; setting pd to null lets onLoadResource
            // create a fresh one for the next load.
            if (newProgress >= 100) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                    pd = null;
                }
            }

        }
    }//클래스 WebAlertClient 끝

    // Back dismisses any open loading dialog and then steps back through WebView history; only
    // when there is no history does it set caution_check and close the activity.
    @Override
    public void onBackPressed() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        if (mWeb.canGoBack())
            mWeb.goBack();
        else {
            caution_check=1;
            super.onBackPressed();
        }
    }

}
