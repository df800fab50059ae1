/*
 * On start, copies the bundled gumibus.db and bookmark.db assets to fixed paths on external
 * storage and opens both as SQLite databases, shared through getDB and getBookmark. The main
 * database is copied again when it is missing, is 1,024,000 bytes or smaller, or its stored
 * version differs from the app's versionName; the bookmark file is copied only when absent. Ad
 * counters live in SharedPreferences behind the static pref and edit fields. onCreate runs the
 * version check against the "Gumibus" preferences and then switches pref to "AD", so setCount
 * depends on onCreate having run first.
 */
package com.priretec.gumibus;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public class GumibusApplication extends Application {
	private static final String TAG = "GumibusApplication";
	/**
	 * All database paths sit under this external-storage root, and the databases folder is created
	 * before anything is written there.
	 */
	private static final String ROOT_DIR = "/sdcard/data/com.priretec.gumibus/";
	private static final String DATABASE_FULLPATH = "/sdcard/data/com.priretec.gumibus/databases/gumibus.db";
	private static final String BOOKMARK_FULLPATH = "/sdcard/data/com.priretec.gumibus/databases/bookmark.db";
	private static final String BOOKMARK_NAME= "bookmark.db";
	private static final String DATABASE_NAME= "gumibus.db";
	final String INPUT_ASSET_NAME= "gumibus.db";
	/**
	 * Stays empty until initialize reads the package versionName.
	 */
	String version = "";
	/**
	 * The mode values for setCount, matched in its switch.
	 */
	public static final int ADCLICKCOUNT = 0;
	public static final int ADEXPOSECOUNT = 1;
	public static final int HOMEPAGE_CLICK_COUNT= 2;
	public static final int PHONE_CLICK_COUNT = 3;
	HttpClient client;
	private SQLiteDatabase db;
	private SQLiteDatabase bookmark;
	/**
	 * Static so that setCount can reach it without an instance; it is reassigned in onCreate.
	 */
	private static SharedPreferences pref;
	static SharedPreferences.Editor edit;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		pref = getSharedPreferences("Gumibus",Context.MODE_PRIVATE);
		initialize(this);
		initDB();
		initializeBookMark(this);
		initBookmarkDB();
		pref = getSharedPreferences("AD", 0);
		edit = pref.edit();
	}
	/**
	 * Runs after onCreate, so initialize reads and stores "version" in the "AD" preferences, not
	 * "Gumibus", since pref has already been replaced.
	 */
	public void init(){
		initialize(this);
		initDB();
		initializeBookMark(this);
		initBookmarkDB();
	}
	public void initialize(Context ctx) {
		// Set when the file on the card is missing or too small, so the copy happens whatever the
		// stored version is.
		boolean forcedbupdate = false;
		
		File folder = new File(ROOT_DIR + "databases");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		try {
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// DB파일의 포인터를 가져옵니다.
		File outfile = new File(DATABASE_FULLPATH);
		if(!outfile.exists()){	//SD카드에 데이터베이스가 없으면 전체 업데이트 처리함
			forcedbupdate = true;
		}else{	//데이터베이스 파일이 1,024,000 바이트 이하이면 무조건 업데이트를 한다.
			long dbsize = outfile.length();
			Log.i(TAG,String.format("%d",dbsize));
			// For example, a 1,024,000-byte file is copied again, while a 1,024,001-byte file is
			// kept unless the version differs.
			if(dbsize <= 1024000){
				forcedbupdate = true;
			}
		}
		// With nothing stored yet, the default "0" is compared, which forces a copy unless
		// versionName is "0".
		String curversion = pref.getString("version", "0");
		if(!forcedbupdate && curversion.equals(version)) return;
		// 앱이 설치된 곳의 assets 디렉터리의 파일들을 관리할 객체 리턴
		try {
			AssetManager assetManager = ctx.getResources().getAssets();
			// SD카드의 DB 파일에 쓸 스트림
			OutputStream os = new FileOutputStream(outfile);
			outfile.createNewFile();
			// The asset is copied in 1,024-byte chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[1024];
			InputStream inputStream = assetManager.open(INPUT_ASSET_NAME);
			while (true) {	//assets의 DB 파일을 SD카드로 복사합니다.
				int bytesRead = inputStream.read(buffer);
				if (bytesRead == -1)
					break;
				os.write(buffer, 0, bytesRead);
			}
			inputStream.close();
			os.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// The version is stored only after a whole copy, so a copy that threw is made again at the next start.
		pref.edit().putString("version",version).commit();
		if(BuildConfig.DEBUG){
			Toast.makeText(ctx, "DB를 업데이트 하였습니다.", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void initializeBookMark(Context ctx) {
		File bookfolder = new File(ROOT_DIR +"databases");
		if (!bookfolder.exists()) {
			bookfolder.mkdirs();
		}

		// Unlike the main database, the bookmark file is never replaced once it exists, so the
		// bookmarks stored in it survive version changes.
		File books = new File(BOOKMARK_FULLPATH);
		// 데이터 베이스 없으면 생성
		if(!books.exists()){
			AssetManager assets = ctx.getResources().getAssets();
			try {
			    InputStream inputStream = assets.open(BOOKMARK_NAME,AssetManager.ACCESS_BUFFER);
			    // The whole asset is read with a single read call into a buffer sized by
			    // available().
			    long filesize = inputStream.available();
			        byte[] tempdata = new byte[(int)filesize];
			        inputStream.read(tempdata);
			        inputStream.close();
			        
			        books.createNewFile();

			        FileOutputStream fileOut = new FileOutputStream(books);
			        
			        fileOut.write(tempdata);
			        fileOut.close();
			        if(BuildConfig.DEBUG){
			        	Toast.makeText(ctx, "bookmark DB를 업데이트 하였습니다.", Toast.LENGTH_SHORT).show();
			        }
			} catch (IOException e) {
			    e.printStackTrace();
			    if(BuildConfig.DEBUG){
			    	Toast.makeText(ctx, "bookmark DB를 업데이트 실패하였습니다.", Toast.LENGTH_SHORT).show();
			    }
			}
		 // This log line runs after the copy attempt, whether it succeeded or failed.
		 Log.i("data","not exists");
		}else{
			
			Log.i("data","exists");
		}
	}

	/**
	 * Tries read-write first and falls back to read-only; if both fail, db keeps its previous
	 * value, which is null on first start.
	 */
	private void initDB() {
			try {
				db = SQLiteDatabase.openDatabase(DATABASE_FULLPATH, null, SQLiteDatabase.OPEN_READWRITE);
			} catch (SQLiteException e) {
				try{
					db = SQLiteDatabase.openDatabase(DATABASE_FULLPATH, null, SQLiteDatabase.OPEN_READONLY);
				}catch (SQLException ee) {
					Log.i("SQLite", "SQL open Error");
				}
			}
	}
	private void initBookmarkDB() {
		try {
			bookmark = SQLiteDatabase.openDatabase(BOOKMARK_FULLPATH, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteException e) {
			try{
				bookmark = SQLiteDatabase.openDatabase(BOOKMARK_FULLPATH, null, SQLiteDatabase.OPEN_READONLY);
			}catch (SQLException ee) {
				Log.i("SQLite", "SQL open Error");
			}
		}	
	}
	// db 초기화 메소드 처리에 db에 정보 조회를 위해 사용
	 public SQLiteDatabase initializeDB(){
		 // Reopens the main database and replaces the shared db field; the result is null only
		 // when both modes fail.
		 SQLiteDatabase database = null;
		 try {
		  db = SQLiteDatabase.openDatabase(DATABASE_FULLPATH,
		         null, SQLiteDatabase.OPEN_READWRITE);
		  database = db;
		  
		 } catch (SQLiteException e) {
		  try
		  {
			  db=SQLiteDatabase.openDatabase(DATABASE_FULLPATH, null, SQLiteDatabase.OPEN_READONLY);
			  database = db;
		  }catch (SQLException e1) {
			Log.i("SQLite","SQL open Error");
		}
		 }
		 return database;
	 }
	 
	 /**
	  * Reopens the bookmark database the same way and replaces the shared bookmark field.
	  */
	 public SQLiteDatabase initializeBookmark(){
		 SQLiteDatabase database = null;
		 try {
		  bookmark = SQLiteDatabase.openDatabase(BOOKMARK_FULLPATH,
		         null, SQLiteDatabase.OPEN_READWRITE);
		  database = bookmark;
		  
		 } catch (SQLiteException e) {
		  try
		  {
			  bookmark = SQLiteDatabase.openDatabase(BOOKMARK_FULLPATH, null, SQLiteDatabase.OPEN_READONLY);
			  database = bookmark;
		  }catch (SQLException e1) {
			Log.i("SQLite","SQL open Error");
		}
		 }
		 return database;
	 }
	public SQLiteDatabase getDB() {
		return db;
	}

	public SQLiteDatabase getBookmark(){
		return bookmark;
	}
	/**
	 * Creates one DefaultHttpClient the first time and hands the same instance to every later
	 * caller.
	 */
	public HttpClient getHttpPostInstance(){
		if(client==null){
			client = new DefaultHttpClient();
		}
		return client;
	}
	/**
	 * num is 1-based and the keys use num-1; for example, num 3 with ADCLICKCOUNT raises
	 * "adclickcount2", but only when "ad_id2" is stored and above zero.
	 */
	public static void setCount(int num,int mode){
		int number = num-1;
		int ad_id = pref.getInt("ad_id"+number,-1);
		int adclickcount = 0;
		int adexposecount = 0;
		int phone_click_count = 0;
		int homepage_click_count = 0;
		// A mode outside 0–3 matches no case and changes nothing; each increment is committed at
		// once through the shared edit.
		switch(mode){
//			클릭 카운트
			case ADCLICKCOUNT:
				if(ad_id>0){
					adclickcount = pref.getInt("adclickcount"+number, 0);
					adclickcount++;
					Log.i("adclickcount",adclickcount+"");
					edit.putInt("adclickcount"+number, adclickcount);
					edit.commit();
				}
				break;
//		      열람 카운트
			case ADEXPOSECOUNT:
				if(ad_id>0){
					adexposecount = pref.getInt("adexposecount"+number,0);
					adexposecount++;
					edit.putInt("adexposecount"+number, adexposecount);
					edit.commit();
				}
		      break;
//		    홈페이지 클릭
			case HOMEPAGE_CLICK_COUNT:
			if(ad_id>0){
				homepage_click_count = pref.getInt("homepage_click_count"+number,0);
				homepage_click_count++;
				edit.putInt("homepage_click_count"+number, homepage_click_count);
				edit.commit();
			}
			break;
			case PHONE_CLICK_COUNT:
			if(ad_id>0){
				phone_click_count = pref.getInt("phone_click_count"+number,0);
				phone_click_count++;
				edit.putInt("phone_click_count"+number, phone_click_count);
				edit.commit();
			}
		}
	}
	public String getVersion(){
		return version;
	}
	
}
