/*
 * Shows the stop-over entries of one bus line as a sectioned list, and handles the screen's
 * bookmark toggle, bottom menu and back button. The entries come as a parcelable list in the
 * launching intent, and each row's cell list is passed on to a detail screen when tapped. A worker
 * thread can fetch the live bus-position table from the city bus information web page with Jsoup.
 * It appends the parsed cells to the shared bisupline field, then posts to downloadHandler, which
 * rebuilds the list adapter and status text on the main thread. A second handler rotates a banner
 * image every five seconds while the activity is in front. onCreate must read the intent before
 * building the list, and it stops after initDB if either database could not be opened.
 */
package com.priretec.gumibus.intracity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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

public class BusUpline extends ListActivity
{
    private static final String TAG = "BusUpline";

    // Bundle로 넘어올 파라메터
    private int primarykey;
    /**
     * Line number shown in the header; inithttpRequest and onListItemClick overwrite it from
     * bis_info, and later header redraws show the new value.
     */
    private String busLine;
    /**
     * Entry mode from the intent; when it is 1 the id extra is read and stop-over rows may show
     * remaining stations.
     */
    private int where;
    private int sid;    // 즐겨찾기 정류장의 고유번호.
    /**
     * Stop-over entries from the intent; every adapter section built here reads from this list,
     * and list clicks index into it.
     */
    private ArrayList<LineData> stopoverlist;
    private String id;

    /*=================================================
     * 변수
     *=================================================*/
    private ArrayList<LineCellData> bisupline;
    private ArrayList<LineCellData> upline;
    private ArrayList<StationInfoItem> stationdata;
    /**
     * Holds the departure, arrival and interval read by InitSection; it keeps its previous value
     * if the query finds no row.
     */
    private BusInfoSection routedata;

    private SQLiteDatabase bookmarkdb;
    private SQLiteDatabase db;

    private String busInterval;
    private int busDirection;
    private int busClass;

    /**
     * BUSINFO and STATION share the value 0, and BUSINFO serves both as a request code and as a
     * section tag; STOPOVERINFO is the request code for the detail screen.
     */
    private static final int BUSINFO = 0;
    private static final int STATION = 0;
    private static final int BUS = 1;
    private static final int LINEINFO = 2;
    public static final int STOPOVERINFO = 1;

    private BusInfo businfoAd;
    private StopOverInfo stationAd;
    private BusUplineAdapter adapter;
    private TextView tvmsg;
    private ProgressBar pb;

    private ImageView iv_toolba;

    private SectionedAdapter section_adapter;

    // 광고관련 변수들
    ImageView iv_banner;
    /**
     * Set only after a download result is handled; until then, drag gestures leave the overlay
     * message in place.
     */
    private boolean downComplete = false;
    /**
     * 1-based index of the next banner file; it wraps back to 1 after Main.adcount.
     */
    int banner_i = 1;
    /**
     * Cleared in onPause so the banner handler stops rescheduling itself; set again when the
     * BUSINFO request returns OK.
     */
    boolean activityState = true;

    /*=================================================
     * onCreate
     *=================================================*/
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.layout_intracity_busupline);

	// 인텐트로부터 받은 정보를 셋팅한다.
	initIntent();
	// 데이터 베이스 초기화
	initDB();
	// finish() in initDB marks the activity finishing, so building the list is skipped when a
	// database is missing.
	if (isFinishing()) return;
	// 리스트뷰 초기화
	InitList();
	// 메뉴 초기화
	initMenu();
	// 상단 메뉴와 즐겨찾기 표시 초기화
	initTopMenuBookmarkCheck(primarykey);
	// 위젯 초기화
	initWidget();
	// 광고배너를 설정
	initAdvertisementBanner();
    }

    /*=================================================
     * 초기화 함수들
     *=================================================*/
    // 인텐트로부터 받은 정보를 셋팅한다.
    private void initIntent()
    {
	// Without extras every parameter keeps its default, including a null stopoverlist.
	Bundle bundle = getIntent().getExtras();
	if (bundle != null)
	{
	    primarykey = bundle.getInt("pk");
	    busLine = bundle.getString("busLine");
	    where = bundle.getInt("where");
	    // sid defaults to -1 when the caller did not supply it.
	    sid = bundle.getInt("sid", -1);
	    if (where == 1)
	    {
		id = bundle.getString("id");
	    }
	    stopoverlist = bundle.getParcelableArrayList("stopoverlist");
	}
    }

    // 광고배너를 설정
    private void initAdvertisementBanner()
    {
    }

    /*=================================================
     * 인텐트 결과 받기
     *=================================================*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
	// A request code other than BUSINFO or STOPOVERINFO is ignored.
	switch (requestCode)
	{
	case BUSINFO:
	    if (resultCode == RESULT_OK)
	    {
		// 배너 핸들러를 다시 동작시킨다.
		activityState = true;
		// Restarts the banner loop that stopped when the activity paused.
		mHandler.sendEmptyMessageDelayed(0, 5000);
	    }
	    break;
	case STOPOVERINFO:
	    if (resultCode == RESULT_OK)
	    {
		// An OK result from the detail screen closes this screen too, passing control back past
		// it.
		finish();
	    }
	    break;
	default:
	    break;
	}
    }

    /*=================================================
     * 터치이벤트 : 다운로드가 끝난 뒤 움직이면 안내 메시지를 숨긴다.
     *=================================================*/
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
	// Hides the download message and the transparent toolbar image on the first drag after a
	// download result is shown; earlier drags only reach the normal dispatch.
	if ((ev.getAction() == MotionEvent.ACTION_MOVE) && (downComplete == true))
	{
	    tvmsg.setVisibility(View.INVISIBLE);
	    iv_toolba.setVisibility(View.INVISIBLE);
	}

	return super.dispatchTouchEvent(ev);
    }

    /*=================================================
     * onPause
     *=================================================*/
    @Override
    protected void onPause()
    {
	// Stops the banner rotation at its next tick, since the handler reschedules only while this
	// flag is true.
	activityState = false;
	super.onPause();
    }

    /*=================================================
     * 리스트뷰를 초기화 하는 함수
     *=================================================*/
    private void InitList()
    {
	// Builds the initial list with a single stop-over section; bisupline is reset so no earlier
	// download cells survive.
	bisupline = new ArrayList<LineCellData>();

	section_adapter = new SectionedAdapter()
	{
	    @Override
	    protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
		// The header with index 0 carries the bus number and a reload button; indexes 1 and 2 get
		// a background image view and a reused or inflated image row.
		if(index == 0) {
		    convertView = getLayoutInflater().inflate(R.layout.line_header_line, null);

		    TextView tvnumber = (TextView) convertView.findViewById(R.id.header_busnumber);
		    tvnumber.setText(String.valueOf(busLine) + "번");

		    Button bt_reload = (Button) convertView.findViewById(R.id.header_reload);
		    bt_reload.setOnClickListener(new View.OnClickListener()
		    {
			public void onClick(View v)
			{
			    // 연속노선버스 화면의 재로딩을 위해 다시 실행한다.
			    Intent intent = new Intent(BusUpline.this, LineAd.class);
			    // Relaunches LineAd with the same parameters, minus the stop-over list, then
			    // finishes this screen with RESULT_OK so the caller sees a normal return.
			    intent.putExtra("pk", primarykey);
			    intent.putExtra("id", id);
			    intent.putExtra("busLine", busLine);
			    intent.putExtra("sid", sid);
			    intent.putExtra("where", where);

			    BusUpline.this.startActivity(intent);
			    BusUpline.this.setResult(RESULT_OK);
			    BusUpline.this.overridePendingTransition(R.anim.hold, R.anim.hold);
			    BusUpline.this.finish();
			}
		    });
		}
		else if(index == 1) {
		    ImageView iv = new ImageView(BusUpline.this);
		    iv.setBackgroundResource(R.drawable.background_stopover);

		    convertView = iv;
		}
		else if(index == 2 && convertView == null) {
		    convertView = getLayoutInflater().inflate(R.layout.row_image_view, null);
		}
		
		return convertView;
	    }
	};

	stationAd = new StopOverInfo(this, stopoverlist);
	// Only the "stationinfo" section is added here, so its rows map one to one onto stopoverlist.
	section_adapter.addSection("stationinfo", stationAd);

	setListAdapter(section_adapter);
    }

    // 선택한 버스정류장의 리스트를 만든다.
    private void InitSection(int index)
    {
	// Builds a three-section list for the stop-over at index: route info, stop-over entries, then
	// every station of that route.
	bisupline = new ArrayList<LineCellData>();

	section_adapter = new SectionedAdapter()
	{
	    @Override
	    protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
		if(index == 0) {
		    convertView = getLayoutInflater().inflate(R.layout.header_line, null);

		    TextView tvnumber = (TextView) convertView.findViewById(R.id.header_busnumber);
		    tvnumber.setText(String.valueOf(busLine) + "번");
		}
		else if(index == 1) {
		    ImageView iv = new ImageView(BusUpline.this);
		    iv.setBackgroundResource(R.drawable.background_stopover);

		    convertView = iv;
		}
		else if(index == 2 && convertView == null) {
		    convertView = getLayoutInflater().inflate(R.layout.row_image_view, null);
		}

		return convertView;
	    }
	};

	// 버스정류장의 고유번호를 가져온다.
	primarykey = stopoverlist.get(index).getsId();
	// 해당 버스정류장 운행정보를 불러온다.
	String query = String.format("select bi_departure, bi_arrival, bi_interval from bis_info where _id = %d", primarykey);
	// The stop-over's sId becomes primarykey and is used as the bis_info key; the query is built
	// by string formatting with an int.
	Cursor cur = db.rawQuery(query, null);
	// Only the first matching row is used; with no row, routedata stays as before.
	if (cur.moveToNext())
	{
	    routedata = new BusInfoSection(cur.getString(0), cur.getString(1), cur.getString(2));
	}
	cur.close();
	Log.i(TAG, routedata.start + " " + routedata.end);

	// 버스정류장의 운행정보
	businfoAd = new BusInfo(this, routedata);
	section_adapter.addSection("businfo", businfoAd);

	// 버스정류장의 정차노선정보 
	stationAd = new StopOverInfo(this, stopoverlist);
	section_adapter.addSection("stationinfo", stationAd);

	// 버스정류장의 모든 버스노선을 출력한다.
	upline = new ArrayList<LineCellData>();
	query = String.format("select _id, s_Name, s_id from bus_station where b_id = %d", primarykey);
	Log.i(TAG, query);
	cur = db.rawQuery(query, null);
	while (cur.moveToNext())
	{
	    // Station numbers are shifted by 10000 and the cell type is 0, so a row with s_id 123 is
	    // shown as "name(10123)".
	    upline.add(new LineCellData(cur.getString(1), cur.getInt(2) + 10000, 0));
	}
	cur.close();

	adapter = new BusUplineAdapter(this, upline);
	section_adapter.addSection("station", adapter);

	setListAdapter(section_adapter);
    }

    // 위젯을 초기화한다.
    private void initWidget()
    {
	// Progress bar, status message and toolbar overlay all start hidden.
	pb = (ProgressBar) findViewById(R.id.progressBar);
	pb.setVisibility(View.INVISIBLE);

	tvmsg = (TextView) findViewById(R.id.tvmsg);
	tvmsg.setText("BIS정보를 다운로드 중입니다.");
	tvmsg.setVisibility(View.INVISIBLE);

	iv_toolba = (ImageView) findViewById(R.id.toolbartransparent);
	iv_toolba.setVisibility(View.INVISIBLE);
    }

    // HTTP 다운로드를 시작한다.
    private void inithttpRequest(int pk)
    {
	// 해당 버스라인을 찾기 위한 번호를 얻는다.
	String query = String.format("select bi_busid, bi_direction, bi_class, bi_interval from bis_info where _id = %d", pk);
	// Loads the line id, direction, class and interval for pk into the activity fields; if no row
	// matches, the previous field values are used for the request.
	Cursor cur = db.rawQuery(query, null);
	if (cur.moveToNext())
	{
	    busLine = cur.getString(0);
	    busDirection = cur.getInt(1);
	    busClass = cur.getInt(2);
	    busInterval = cur.getString(3);

	    Log.i(TAG, busLine + ", " + busDirection + ", " + busClass + ", " + busInterval);
	}
	cur.close();

	// HTTP를 다운로드 한다.
	httprequest request = new httprequest(busLine, busDirection, busClass, busInterval);
	// The download runs off the main thread; its result arrives through downloadHandler.
	request.start();
    }

    // 데이터베이스를 초기화한다.
    private void initDB()
    {
	/*=================================================
	 * 글로벌 변수들
	 *=================================================*/
	GumibusApplication gumibus = (GumibusApplication) getApplication();

	// The application object holds the shared database handles; each one is opened on demand when
	// it is not open yet.
	bookmarkdb = gumibus.getBookmark();
	// When either database cannot be opened the screen shows a message and finishes, and onCreate
	// returns right after this.
	if (bookmarkdb == null)
	{
	    bookmarkdb = gumibus.initializeBookmark();
	    if (bookmarkdb == null)
	    {
		Toast.makeText(this, "외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.",Toast.LENGTH_SHORT).show();
		finish();
	    }
	}

	db = gumibus.getDB();
	if (db == null)
	{
	    db = gumibus.initializeDB();
	    if (db == null)
	    {
		Toast.makeText(this, "외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.",Toast.LENGTH_SHORT).show();
		finish();
	    }
	}
    }

    // 북마크 정보를 확인하고 북마크가 설정되어 있으면 별을 표시한다. 
    private void initTopMenuBookmarkCheck(int pk)
    {
	// Back returns RESULT_OK, so a caller waiting on BUSINFO restarts its banner loop.
	Button back = (Button) findViewById(R.id.btnback);
	back.setOnClickListener(new View.OnClickListener()
	{
	    public void onClick(View v)
	    {
		BusUpline.this.setResult(RESULT_OK);
		BusUpline.this.finish();
		BusUpline.this.overridePendingTransition(R.anim.hold, R.anim.hold);
	    }
	});

	// 북마크 아이콘
	final Button bookmark = (Button) findViewById(R.id.btnbookmark);

	// Type 0 bookmarks are keyed by this screen's primary key; the star reflects whether such a
	// row exists.
	String strbookmark = String.format("select * from bookmark where bm_type = 0 and bm_id = %d", pk);
	Cursor cur = bookmarkdb.rawQuery(strbookmark, null);
	if (cur.moveToNext())
	{
	    bookmark.setBackgroundResource(R.drawable.bookmarkon);
	}
	else
	{
	    bookmark.setBackgroundResource(R.drawable.bookmarkoff);
	}
	cur.close();

	// The key is stored on the button so the click handler uses the key from setup, even if
	// primarykey changes later.
	bookmark.setTag(new Integer(pk));
	bookmark.setOnClickListener(new View.OnClickListener()
	{
	    public void onClick(View v)
	    {
		// Each click rechecks the table, so the toggle follows the stored state rather than the
		// icon.
		Integer pk = (Integer) v.getTag();
		String strbookmark = String.format("select * from bookmark where bm_id = %d and bm_type = 0", pk.intValue());
		Cursor cur = bookmarkdb.rawQuery(strbookmark, null);

		// The delete or insert commits only when setTransactionSuccessful runs before
		// endTransaction in the finally block.
		bookmarkdb.beginTransaction();
		try
		{
		    if (cur.moveToNext())
		    {
			// Only the line bookmark (type 0) with this bm_id is removed, as the check above looks.
			String delbookmark = String.format("delete from bookmark where bm_id = %d and bm_type = 0", pk);
			bookmarkdb.execSQL(delbookmark);
			bookmarkdb.setTransactionSuccessful();

			bookmark.setBackgroundResource(R.drawable.bookmarkoff);
			Toast.makeText(BusUpline.this, "즐겨찾기에서 제거되었습니다.",Toast.LENGTH_SHORT).show();
		    }
		    else
		    {
			// Inserts a row with NULL in the first column, the key in the second and type 0 in the
			// third.
			String insertbookmark = String.format("insert into bookmark values (NULL, %d, 0)", pk);
			bookmarkdb.execSQL(insertbookmark);
			bookmarkdb.setTransactionSuccessful();

			bookmark.setBackgroundResource(R.drawable.bookmarkon);
			Toast.makeText(BusUpline.this, "즐겨찾기에 추가 되었습니다.",Toast.LENGTH_SHORT).show();
		    }
		    cur.close();
		}
		finally
		{
		    bookmarkdb.endTransaction();
		}
	    }
	});
    }

    // 하단 메뉴관련 위젯을 초기화 한다.
    private void initMenu()
    {
	// 메뉴01
	Button menu01 = (Button) findViewById(R.id.menu01);
	// Each working menu button opens its screen and finishes this one, so it does not stay on the
	// back stack.
	menu01.setOnClickListener(new View.OnClickListener()
	{
	    public void onClick(View v)
	    {
		Intent intent = new Intent(BusUpline.this, BookMark.class);
		BusUpline.this.startActivity(intent);
		BusUpline.this.overridePendingTransition(R.anim.hold, R.anim.hold);

		BusUpline.this.finish();
	    }
	});

	// 메뉴02
	Button menu02 = (Button) findViewById(R.id.menu02);
	// The second menu button has an empty handler.
	menu02.setOnClickListener(new View.OnClickListener()
	{
	    public void onClick(View v)
	    {
	    }
	});

	// 메뉴03
	Button menu03 = (Button) findViewById(R.id.menu03);
	menu03.setOnClickListener(new View.OnClickListener()
	{
	    public void onClick(View v)
	    {
		Intent intent = new Intent(BusUpline.this, StationSearch.class);
		BusUpline.this.startActivity(intent);
		BusUpline.this.overridePendingTransition(R.anim.hold, R.anim.hold);

		BusUpline.this.finish();
	    }
	});

	// 메뉴04
	Button menu04 = (Button) findViewById(R.id.menu04);
	menu04.setOnClickListener(new View.OnClickListener()
	{
	    public void onClick(View v)
	    {
		Intent intent = new Intent(BusUpline.this, Information.class);
		BusUpline.this.startActivity(intent);
		BusUpline.this.overridePendingTransition(R.anim.hold, R.anim.hold);

		BusUpline.this.finish();
	    }
	});
    }

    /*=================================================
     * 리스트 클릭 처리
     *=================================================*/
    @SuppressWarnings("unchecked")
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
	// 선택한 라인의 정류장들을 표시한다.
	ArrayList<LineCellData> bisupline = (ArrayList<LineCellData>) v.getTag();

	// 이미 경유지 번호를 가지고 있다. 
	LineData item = stopoverlist.get(position - 1);
	// position minus one is used as the stopoverlist index, so one list row is expected before the
	// first stop-over entry.
	int pk = item.getPk();

	// 해당 버스를 찾기 위한 정보를 불러온다.
	String query = String.format("select bi_busid, bi_direction, bi_class from bis_info where _id = %d", pk);
	Log.i("sql", query);
	// Only the line id, direction and class are reloaded here; busInterval keeps its earlier
	// value.
	Cursor cur = db.rawQuery(query, null);
	if (cur.moveToNext())
	{
	    busLine = cur.getString(0);
	    busDirection = cur.getInt(1);
	    busClass = cur.getInt(2);
	}
	cur.close();

	// The cell list taken from the row's tag and the route fields go to LineDetail; its OK result
	// then finishes this screen as well.
	Intent intent = new Intent(BusUpline.this, LineDetail.class);
	intent.putExtra("bisupline", bisupline);
	intent.putExtra("busid", pk);
	intent.putExtra("busLine", busLine);
	intent.putExtra("busDirection", busDirection);
	intent.putExtra("busClass", busClass);
	startActivityForResult(intent, STOPOVERINFO);
	overridePendingTransition(R.anim.hold, R.anim.hold);
    }

    // 현재 버스정류장의 다운로드 값을 찾기 위해...
    class httprequest extends Thread
    {
	/**
	 * Copies of the route fields taken at construction, so later changes to the activity fields do
	 * not alter a running request.
	 */
	String busLine;
	int busDirection;
	int busClass;
	String busInterval;

	httprequest(String _busLine, int _busDirection, int _busClass, String _busInterval)
	{
	    busLine = _busLine;
	    busDirection = _busDirection;
	    busClass = _busClass;
	    busInterval = _busInterval;
	}

	@Override
	public void run()
	{
	    // The request is keyed by line id, direction and class; busInterval is stored but not part
	    // of the URL.
	    String url = String.format("http://bis.gumi.go.kr/GCBIS/web/map03/getBrtBusPosList.do?brtId=%s&brtDirection=%d&brtClass=%d", busLine, busDirection, busClass);
	    Document doc = null;
	    int count = 0;

	    // 다운로드에 성공할 때까지 최대 5회 시도한다.
	    while (doc == null) 
	    {
		// Up to five attempts: count goes 1 to 5 on failed tries, and the sixth pass of the loop
		// breaks with doc still null.
		if(count == 5) 
		    break;

		count ++;

		try
		{
		    // Each attempt waits up to 30 seconds and sends a browser user agent and a referrer
		    // with the request.
		    doc = Jsoup.connect(url).timeout(30000).userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:2.0) Gecko/20100101 Firefox/4.0")
		    .referrer("http://bis.gumi.go.kr/GCBIS/web/map03/main.do")
		    .get();

		    // Table rows are told apart by cell count: three cells describe a station, two a bus
		    // position; other rows are skipped.
		    Elements trs = doc.select("tr");
		    for (Element element : trs)
		    {
			Elements tds = element.select("td");
			// tds.size()를 사용해서 버스와 정류장을 구분할수 있다.

			// 정류장 정보
			if (tds.size() == 3)
			{
			    // 두번째 요소가 비어 있으면 번호를 -1로 둔다.
			    if (tds.get(1).text().equals(""))
			    {
				// A blank number cell gives -1, which the line adapter shows as a name without a
				// number.
				bisupline.add(new LineCellData(tds.get(0).text(), -1, 0));
			    }
			    else
			    {
				bisupline.add(new LineCellData(tds.get(0).text(), Integer.parseInt(tds.get(1).text()), 0));
			    }
			}
			// 버스 현재 위치 정보
			else if (tds.size() == 2)
			{
			    // Bus-position cells carry type 1 and number 0; only the first cell's text is
			    // kept.
			    bisupline.add(new LineCellData(tds.get(0).text(), 0, 1));
			}
		    }
		}
		catch (IOException e)
		{
		    e.printStackTrace();
		}
	    }

	    // Sent after success or after five failures, so the handler always runs once per finished
	    // thread.
	    downloadHandler.sendEmptyMessage(0);
	}
    }

    /*=================================================*
     * 운행정보 클래스
     *=================================================*/
    private class BusInfo extends BaseAdapter
    {
	/**
	 * Single-row adapter that shows departure, arrival and interval from one BusInfoSection.
	 */
	LayoutInflater inflater;
	BusInfoSection routedata;

	public BusInfo(Context context, BusInfoSection data)
	{
	    inflater = LayoutInflater.from(context);
	    routedata = data;
	    Log.i(TAG, routedata.start + " " + routedata.end);
	}

	@Override
	public int getCount()
	{
	    return 1;
	}

	@Override
	public Object getItem(int position)
	{
	    return routedata;
	}

	@Override
	public long getItemId(int position)
	{
	    return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
	    Log.i(TAG, routedata.start + " " + routedata.end);
	    // A blank cell tagged with the BUSINFO section is set as the view's tag to mark this row.
	    LineCellData station = new LineCellData("", 0, 0);
	    station.setSection(BUSINFO);

	    if (convertView == null)
	    {
		convertView = inflater.inflate(R.layout.row_businfosection, parent, false);
	    }

	    // 출발지 -> 종점
	    TextView start = (TextView) convertView.findViewById(R.id.start);
	    start.setText("출발지 : " + routedata.getStart());
	    TextView end = (TextView) convertView.findViewById(R.id.end);
	    end.setText("도착지 : " + routedata.getEnd());

	    // 배차 간격
	    TextView interval = (TextView) convertView.findViewById(R.id.interval);
	    interval.setText("배차 간격 : " + routedata.getInterval());

	    // The tag is set on every call, so a reused view always carries this row's marker.
	    convertView.setTag(station);

	    return convertView;
	}
    }

    // 운행정보를 담는 클래스.
    class BusInfoSection
    {
	/**
	 * Plain holder for the three route strings read from bis_info.
	 */
	private String start;
	private String end;
	private String interval;

	public BusInfoSection(String start, String end, String interval)
	{
	    this.start = start;
	    this.end = end;
	    this.interval = interval;
	}

	public String getStart()
	{
	    return start;
	}

	public void setStart(String start)
	{
	    this.start = start;
	}

	public String getEnd()
	{
	    return end;
	}

	public void setEnd(String end)
	{
	    this.end = end;
	}

	public String getInterval()
	{
	    return interval;
	}

	public void setInterval(String interval)
	{
	    this.interval = interval;
	}

    }

    /*=================================================*
     * 통나버스 노선도의 Adapter
     *=================================================*/
    private class BusUplineAdapter extends BaseAdapter
    {
	 /*=================================================
     * 변수 선언
     *=================================================*/
	LayoutInflater inflater;
	/**
	 * Shows route cells from a list; each call inflates a new view instead of reusing convertView.
	 */
	ArrayList<LineCellData> arSrc;

	public BusUplineAdapter(Context context, ArrayList<LineCellData> arItem)
	{
	    inflater = LayoutInflater.from(context);
	    arSrc = arItem;
	}

	@Override
	public int getCount()
	{
	    return arSrc.size();
	}

	@Override
	public Object getItem(int position)
	{
	    return arSrc.get(position);
	}

	@Override
	public long getItemId(int position)
	{
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
	    LineCellData station = arSrc.get(position);
	    // Marks the shared cell object itself as LINEINFO, so the change is visible to anyone
	    // holding that list.
	    station.setSection(LINEINFO);

	    View view = null;

	    // 정류장 리스트
	    if (station.type == 0)
	    {
		// Type 0 cells are station rows with a name and an optional number.
		view = inflater.inflate(R.layout.row_line, null);
		view.setTag(station);

		TextView toptext = (TextView) view.findViewById(R.id.toptext);

		// -1 means the page had no number for this station.
		if (station.sId == -1)
		{
		    toptext.setText(String.format("%s", station.sName));
		}
		else
		{
		    toptext.setText(String.format("%s(%d)", station.sName, station.sId));
		}
	    }

	    // 버스 현래 위치 리스트
	    else if (station.type == 1)
	    {
		// Type 1 cells are bus-position rows; the arrow is hidden and only the bus text is shown.
		view = inflater.inflate(R.layout.row_uplinebus, null);
		view.setTag(station);

		ImageView right_arrow = (ImageView) view.findViewById(R.id.right_arrow);
		right_arrow.setVisibility(View.INVISIBLE);

		TextView namba = (TextView) view.findViewById(R.id.busnamba);
		namba.setText(station.sName);
	    }
	    return view;
	}

    }

    // 경유정류장 버스노선 정보를 담는 클래스
    class StationInfoItem
    {
	/**
	 * Id and station-name pair for a stop-over line entry.
	 */
	private String id;
	private String station;

	public StationInfoItem(String id, String station)
	{
	    this.id = id;
	    this.station = station;
	}

	public String getId()
	{
	    return id;
	}

	public void setId(String id)
	{
	    this.id = id;
	}

	public String getStation()
	{
	    return station;
	}

	public void setStation(String station)
	{
	    this.station = station;
	}
    }

    /*=================================================*
     * 경유정류장에 대한 Adapter
     *=================================================*/
    private class StopOverInfo extends BaseAdapter
    {
	/**
	 * Adapter over the stop-over entries; each row shows the stop-over text and carries that
	 * entry's cell list as its tag.
	 */
	LayoutInflater inflater;
	ArrayList<LineData> stationdata;

	public StopOverInfo(Context context, ArrayList<LineData> data)
	{
	    inflater = LayoutInflater.from(context);
	    stationdata = data;
	}

	@Override
	public int getCount()
	{
	    return stationdata.size();
	}

	@Override
	public Object getItem(int position)
	{
	    return stationdata.get(position);
	}

	@Override
	public long getItemId(int position)
	{
	    return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
	    LineData data = stationdata.get(position);

	    // Taken before the view is filled, so the tag set at the end always matches this position.
	    ArrayList<LineCellData> bisupline = data.getBisupline();

	    if (convertView == null)
	    {
		convertView = inflater.inflate(R.layout.row_stopover_section, parent, false);
	    }

	    // 해당 버스정류장의 운행 정보를 표시해 준다.
	    // 텍스트 정보
	    TextView content = (TextView) convertView.findViewById(R.id.content);

	    // 정류장의 이름을 표시한다. ( 긴 글은 창을 넘어서 겹쳐서 보여지기 때문에 보여지는 데로 변환시켜줘야 한다. )
	    String tvContentString = "경유지:";

	    // Names of 17 or more characters are split on "_" and wrapped. For "AAAA_BBBB_CCCC_DDDD"
	    // (19 chars) the running text first reaches 17 at the fourth token, so count is 3 and the
	    // result is "AAAA_BBBB_CCCC", a line break and indent, then "_DDDD".
	    if (data.getsName().length() >= 17)
	    {
		String[] str = data.getsName().split("_");

		String temp = "";
		int count = 0;

		for (int i = 0; i < str.length; ++i)
		{
		    temp += str[i] + "_";
		    // count is the index of the token that pushes the length to 17; that token starts the
		    // second line.
		    if (temp.length() >= 17)
		    {
			count = i;
			break;
		    }
		}

		// If the limit is never reached or is reached at the first token, count stays 0 and the
		// first line is empty.
		temp = "";
		for (int i = 0; i < count; ++i)
		{
		    temp += str[i] + "_";
		}

		if (temp.length() > 0)
		{
		    temp = temp.substring(0, temp.length() - 1);
		}
		// The line break plus twelve spaces lines the second line up under the name after the
		// "경유지:" label.
		temp += "\r\n            ";

		// Each remaining token is prefixed with "_", restoring the separator lost at the break.
		for (int i = count; i < str.length; ++i)
		{
		    temp += "_" + str[i];
		}

		tvContentString += temp;
	    }
	    else
	    {
		tvContentString += data.getsName();
	    }

	    // 정류장 방향
	    // UP-LINE, DOWN-LINE, CYCLE
	    ImageView icon = (ImageView) convertView.findViewById(R.id.stopover_icon);
	    // Direction 1, 2 and 3 pick the up, down and cycle icons; any other value sets no image.
	    switch (data.sDirection)
	    {
	    case 1:
		icon.setImageResource(R.drawable.icon_upline);
		break;
	    case 2:
		icon.setImageResource(R.drawable.icon_downline);
		break;
	    case 3:
		icon.setImageResource(R.drawable.icon_cycle);
		break;
	    }

	    // 첫차 출발시값
	    String firstTime = data.getFirstStart();
	    // Times longer than one character are read as "hours:minutes", so "05:30" becomes
	    // "05시30분"; shorter strings are shown as they are.
	    if (firstTime.length() > 1)
	    {
		String[] time = firstTime.split(":");
		firstTime = time[0] + "시" + time[1] + "분";
	    }

	    // 막차 출발시값
	    String lastTime = data.getLastStart();
	    if (lastTime.length() > 1)
	    {
		String[] time = lastTime.split(":");
		lastTime = time[0] + "시" + time[1] + "분";
	    }

	    tvContentString += "\r\n첫차출발시각:" + firstTime + "\r\n"  
	    + "막차출발시각:" + lastTime + "\r\n";

	    // An interval of "0분" or "0분 ~ 0분" is treated as missing data.
	    if (data.getInterval().equals("0분 ~ 0분") || data.getInterval().equals("0분"))
	    {
		tvContentString += "배차간격 정보가 없습니다." + "\r\n";
	    }
	    else
	    {
		tvContentString += "배차간격:" + data.getInterval() + "\r\n";
	    }	    

	    // 톻나버스에 대한 위치정보가 없는 경우가 있다. 
	    // 이때는 정보가 없다고 알려준다.
	    int busNum = data.getBusnum();
	    // A count of zero or less is shown as no running buses.
	    if (busNum > 0)
	    {
		tvContentString += "운행중인 버스: " + data.getBusnum() + "대";
	    }
	    else
	    {
		tvContentString += "운행중인 버스가 없습니다.";
	    }

	    // 즐겨찾기로 넘어온 경우 해당 버스 정류소까지 남은 정류소를 출력해 준다.
	    int numRemainStation = data.getRemainStation();
	    // Remaining stations appear only in entry mode 1, with at least one running bus and a
	    // positive remaining count.
	    if (where == 1 && busNum > 0 && numRemainStation > 0)
	    {
		tvContentString += "\r\n남은 정류소: " + numRemainStation + "정류소";
	    }

	    // 셋팅
	    content.setText(tvContentString);

	    // onListItemClick reads this tag back and passes it to the detail screen.
	    convertView.setTag(bisupline);
	    return convertView;

	}
    }

    /*=================================================
     * 핸들러
     *=================================================*/
    Handler mHandler = new Handler()
    {
	// Rotates the banner every 5000 ms while activityState is true; once it is false, no new
	// message is queued and the loop stops.
	@Override
	public void handleMessage(Message msg)
	{
	    // 액티비티가 화면에 있을 때만 배너를 바꾼다.
	    if (activityState)
	    {
		// With Main.dbandad set, banners come from numbered PNG files in the app's files
		// directory; otherwise the built-in default image is shown.
		if (Main.dbandad == true)
		{
		    String path = Environment.getDataDirectory().getAbsolutePath();
		    // For banner_i 2 the path ends in "files/banner2.png".
		    path += "/data/com.priretec.gumibus/files/banner" + banner_i + ".png";

		    Bitmap bitmap = BitmapFactory.decodeFile(path);
		    Log.i("Express_BookMark", path);

		    iv_banner.setImageBitmap(bitmap);
		    iv_banner.setTag(banner_i);

		    // 카운트를 체크해 준다.
		    GumibusApplication.setCount(banner_i, 1);

		    // 다음 광고 배너
		    banner_i++;
		    // With Main.adcount 3 the sequence is 1, 2, 3, 1 and so on.
		    if (banner_i > Main.adcount)
		    {
			banner_i = 1;
		    }
		    mHandler.sendEmptyMessageDelayed(0, 5000);
		}
		else
		{
		    // The index still advances and is stored as the tag even though the same default image
		    // is shown.
		    iv_banner.setImageResource(R.drawable.defaultbanner);
		    iv_banner.setTag(banner_i);

		    // 다음 광고 배너
		    banner_i++;
		    if (banner_i > Main.adcount)
		    {
			banner_i = 1;
		    }
		    mHandler.sendEmptyMessageDelayed(0, 5000);
		}
	    }
	}
    };

    /**
     * The download thread posts what=0 here so list and message updates run on the main thread.
     */
    Handler downloadHandler = new Handler()
    {
	@Override
	public void handleMessage(Message msg)
	{
	    switch (msg.what)
	    {
	    case 0:
		// bisupline is replaced with a new empty list before the adapter is rebuilt.
		bisupline = new ArrayList<LineCellData>();

		// The rebuilt list has the plain header (no reload button) and, as in InitList, only the
		// stop-over section.
		section_adapter = new SectionedAdapter()
		{
		    @Override
		    protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
			if(index == 0) {
			    convertView = getLayoutInflater().inflate(R.layout.header_line, null);

			    TextView tvnumber = (TextView) convertView.findViewById(R.id.header_busnumber);
			    tvnumber.setText(String.valueOf(busLine) + "번");
			}
			else if(index == 1) {
			    ImageView iv = new ImageView(BusUpline.this);
			    iv.setBackgroundResource(R.drawable.background_stopover);

			    convertView = iv;
			}
			else if(index == 2 && convertView == null) {
			    convertView = getLayoutInflater().inflate(R.layout.row_image_view, null);
			}

			return convertView;
		    }
		};

		// 경유지에 대한 연속노선버스를 넣어준다.
		stationAd = new StopOverInfo(BusUpline.this, stopoverlist);
		section_adapter.addSection("stationinfo", stationAd);

		setListAdapter(section_adapter);

		// 운행중인 버스가 있는지 체크한다.
		boolean existBus = false;
		// Scans the current bisupline for any type 1 cell; the first match is enough.
		for (LineCellData data : bisupline)           
		{
		    if (data.type == 1)       
		    {
			existBus = true;
			break;
		    }
		}

		if (existBus)
		{
		    tvmsg.setText("다운로드 완료하였습니다.");
		    pb.setVisibility(View.INVISIBLE);
		}
		else
		{
		    tvmsg.setText("운행중인 버스가 없습니다.");
		    pb.setVisibility(View.INVISIBLE);
		}

		// From here on, the next drag hides the status message and toolbar overlay.
		downComplete = true;
		
		break;
	    }
	}
    };
}
