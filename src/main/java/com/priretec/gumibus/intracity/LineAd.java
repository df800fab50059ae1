/*
 * Looks up every direction of one intracity bus line in the local bis_info table and fetches the
 * live stop and bus rows for each direction from a web page. The results are then handed to
 * BusUpline. onCreate reads the extras, opens the shared database and shows a default ad image. A
 * daemon BackThread then does the database and network work off the main thread. The thread fills
 * stopoverlist, taking bisupline and remainStation from HttpPostData, and then posts SEND_DATA to
 * mHandler, which starts BusUpline on the main thread.
 */
package com.priretec.gumibus.intracity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LineAd extends Activity{
	private SQLiteDatabase db;
	private String id; //즐겨찾기 선택시 해당 정류소의 번호 정보를 가진다.
	private String busLine; // 시내버스 노선 버스 정보
	private int pk; //해당 노선의  DB Row의 primary key 값.
	private int where; //프로그램 처리에 사용. 즐겨찾기 선택인지. 버스 노선선택인지 구분
	private int sid; //정류소 번호.
	/**
	 * Filled only by the background thread and read by mHandler after SEND_DATA, which is posted
	 * once all rows have been added.
	 */
	ArrayList<LineData> stopoverlist = new ArrayList<LineData>();
	/**
	 * Replaced with a new list on every HttpPostData call, so each LineData keeps the list built
	 * for its own direction.
	 */
	ArrayList<LineCellData> bisupline = new ArrayList<LineCellData>();
	/**
	 * Set by HttpPostData only when where is 1; otherwise it keeps its last value, starting at 0.
	 */
	int remainStation = 0;
	private static final String TAG = "LineAd";
	private static final int SHOW_ALERT = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_express_searchad);
		
		initIntent();
		initDB();
		if(isFinishing()) return;
		
    	ImageView iv=(ImageView)findViewById(R.id.imageView1);
    	iv.setImageResource(R.drawable.defaultad);	
    	
    	// Runs as a daemon so it does not keep the process alive; its results reach the screen
    	// only through mHandler.
    	BackThread mBackThread = new BackThread();
    	mBackThread.setDaemon(true);
    	mBackThread.start();
	}
	
	private void initDB(){
		GumibusApplication gumibus = (GumibusApplication)getApplication(); //응용프로그램 객체 얻기
		db = gumibus.getDB(); // DB 객체 가져오기

		// Falls back to initializing the database once; if that also fails, the user is told
		// external storage can't be read and the screen closes.
		if(db == null){
			db = gumibus.initializeDB(); //DB 초기화. 
			if(db == null){
				Toast.makeText(this, "외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.",
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	
	//즐겨찾기 정류소 정보와 버스 번호 정보, 정류소 번호등을 저정하고 있는 Intent 객체에서 정보를 가져온다.
	public void initIntent(){
		//이전 startActivity의 Intent객체에서 값을 가져온다. 
		Intent intent=getIntent();
		//버스 노선 버스 정보.
		busLine=intent.getStringExtra("busLine");
		
		//해당 노선의 DB Row의 primary 값
		pk = intent.getIntExtra("pk", -1);
		
		//정류소 번호. :
		sid = intent.getIntExtra("sid", -1);
		
		//프로그램 처리에 사용. 즐겨찾기 선택인지. 버스 노선선택인지 구분
		where = intent.getIntExtra("where", 0);
		
		//프로그램 처리에 사용. 즐겨찾기일경우에만 가지고 온다.
		if(where == 1){
			id = intent.getStringExtra("id");
		}
		Log.i("line ad busline",busLine);
		Log.i("line ad pk",""+pk);
	}
	
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
	     switch (requestCode) {
	     case 1:          // BusUpline 화면이 닫혔을 때 실행
	    	 // Request code 1 is the BusUpline launch. This screen always closes afterwards, and
	    	 // any result other than OK is turned into RESULT_OK for this screen's own caller.
	    	 if(resultCode == RESULT_OK)
	    		 finish();
	    	 else{
	    		 setResult(RESULT_OK);
	    		 finish();
	    	 }	    		
	    	 break;
	     }	    
	}  
		
	private static final int AldertDialog = 0;
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case AldertDialog :
			dialog = new AlertDialog.Builder(this)
			.setTitle("알립니다.")
			.setMessage("이동 가능한 버스가 없습니다")
			.setPositiveButton("확인", new Dialog.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})      			
			.create();
			break;
		}
		return dialog;
	}

	private static final int SEND_DATA = 1;
	/**
	 * Created as a field on the main thread, so handleMessage runs there and can start activities
	 * and show dialogs for messages posted by BackThread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case SHOW_ALERT:
				showDialog(AldertDialog);
				break;
			case SEND_DATA:
				Intent intent = new Intent(LineAd.this, BusUpline.class);
				intent.putExtra("pk", pk);
				intent.putExtra("busLine", busLine);
				intent.putExtra("stopoverlist", stopoverlist);
				intent.putExtra("sid", sid);
				intent.putExtra("where", where);
				intent.putExtra("id", id);
				startActivityForResult(intent,1); // BusUpline Activity를 Start 시킨다.
				overridePendingTransition(R.anim.fade,R.anim.hold); // Fade 효과 설정
				break;
			}
		}
	};
	
	/**
	 * Adds every bis_info row for busLine with bi_class 0, whether or not any bus is running. The
	 * first and last bus columns are the weekday ones Monday to Friday and the weekend ones
	 * otherwise. Cursor indexes follow the select order, so 6 and 7 are the first and last bus
	 * times.
	 */
	private void initDefaultLine(){
		Calendar cal = Calendar.getInstance();
		int day_of_week = cal.get(Calendar.DAY_OF_WEEK);  
		String query;
		if(day_of_week != Calendar.SATURDAY && day_of_week != Calendar.SUNDAY){
			query = "select _id, bi_info," +
					"bi_busid, bi_direction,bi_class,bi_interval,thefirstbus,thelastbus from bis_info where bi_busid = ? and bi_class = 0";
		}else{
			query = "select _id, bi_info," +
					"bi_busid, bi_direction,bi_class,bi_interval,thefirstbusweekend,thelastbusweekend from bis_info where bi_busid = ? and bi_class = 0";
		}
		Cursor cur = db.rawQuery(query, new String[]{String.valueOf(busLine)});
		while(cur.moveToNext()){
			//HttpPost문 호출
			int busCount = HttpPostData(cur.getString(2), cur.getInt(3), cur.getInt(4));
			LineData item = new LineData(cur.getString(1), cur.getInt(0), cur.getInt(3), bisupline);
			item.setInterval(cur.getString(5));
			item.setBusnum(busCount);
			item.setRemainStation(remainStation);
			item.setPk(cur.getInt(0));
			item.setFirstStart(cur.getString(6));
			item.setLastStart(cur.getString(7));
			stopoverlist.add(item);
			Log.i(TAG, "additem");
		}
		cur.close();
	}
	
	/**
	 * Walks every table row of the fetched page. A three-cell row is a stop: its second cell is
	 * the stop number, or -1 when that cell is blank. The row index of the stop equal to sid is
	 * kept. A two-cell row is a bus, stored with sId 0 and type 1 and counted. The count is
	 * returned, and stays 0 when the page can't be loaded.
	 */
	public int HttpPostData(String bi_busid, int bi_direction, int bi_class) {

		int count = 0;
		ArrayList<Integer> busStationNum = new ArrayList<Integer>();// 버스가 현재 있는 위치 저장
		int stationNumber = 0;
		bisupline = new ArrayList<LineCellData>();
		String url = String.format("http://bis.gumi.go.kr/GCBIS/web/map03/getBrtBusPosList.do?brtId=%s&brtDirection=%d&brtClass=%d", bi_busid, bi_direction, bi_class);		
		Log.i("url", url);
		try {
			Document doc = Jsoup.connect(url).timeout(10000).userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:2.0) Gecko/20100101 Firefox/4.0").referrer("http://bis.gumi.go.kr/GCBIS/web/map03/main.do").get();
			Elements trs = doc.select("tr");

			for (int i = 0; i < trs.size(); i++) {
				Element tr = trs.get(i);
				Elements tds = tr.select("td");

				if(tds.size() == 3){
					if (tds.get(1).text().equals("")) {
						bisupline.add(new LineCellData(tds.get(0).text(), -1, 0));
					} else {
						int stationNum = Integer.parseInt(tds.get(1).text());
						if(stationNum == sid)
							stationNumber = i;
						bisupline.add(new LineCellData(tds.get(0).text(), stationNum, 0));
					} 
				}else if(tds.size() == 2){
					bisupline.add(new LineCellData(tds.get(0).text(), 0, 1));
					count++;
					busStationNum.add(i);
				}
			}

			// For a favourite, the result is the row distance from sid's stop back to the nearest
			// bus row at or before it. Example: the stop is at row 7 and buses are at rows 2 and
			// 5, giving distances 5 and 2, so 2. With no earlier bus, it stays the stop's row
			// index.
			if(where == 1){

				int nearest = stationNumber;
				//남은 정거장 수를 계산한다.
				for(Integer integer : busStationNum){
					int  item = integer;
					if(item <= stationNumber){
						int distance = stationNumber - item;
						if(distance < nearest){
							nearest = distance;
						}
					}
				}
				remainStation = nearest;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return count;	
	}

	/**
	 * 시내버스 노선을 결정하는 대화상자에 표시할 노선 정보 획득
	 * 서버에 등록되어 있는 모든 노선을 즉에 검색에 시도한다.
	 */
	class BackThread extends Thread {
	    /**
	     * Runs initDefaultLine first so class 0 rows come first. Other-class rows are added only
	     * when HttpPostData counts at least one bus. SEND_DATA is posted even if nothing was
	     * added.
	     */
	    public void run() {
			initDefaultLine();
			Calendar cal = Calendar.getInstance();
			int day_of_week = cal.get(Calendar.DAY_OF_WEEK);  
			String query;
			if(day_of_week != Calendar.SATURDAY && day_of_week != Calendar.SUNDAY){
				query = "select _id, bi_info, " +
						"bi_busid, bi_direction, bi_class,bi_interval,thefirstbus,thelastbus from bis_info where bi_busid = ? and bi_class != 0";
			}else{
				query = "select _id, bi_info, " +
						"bi_busid, bi_direction, bi_class,bi_interval,thefirstbusweekend,thelastbusweekend from bis_info where bi_busid = ? and bi_class != 0";
			}
			Cursor cur = db.rawQuery(query, new String[]{String.valueOf(busLine)});
			while(cur.moveToNext()){
				//HttpPost문 호출
				int busCount = HttpPostData(cur.getString(2), cur.getInt(3), cur.getInt(4));
				if(busCount > 0){
					LineData item = new LineData(cur.getString(1), cur.getInt(0), cur.getInt(3), bisupline);
					item.setInterval(cur.getString(5));
					item.setBusnum(busCount);
					item.setRemainStation(remainStation);
					item.setPk(cur.getInt(0));
					item.setFirstStart(cur.getString(6));
					item.setLastStart(cur.getString(7));
					stopoverlist.add(item);
					Log.i(TAG, "additem");
				}else{
					Log.i(TAG, "not exist item");
				}
			}
			cur.close();
			mHandler.sendEmptyMessage(SEND_DATA);
	    }
	}
}
