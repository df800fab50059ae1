/*
 * Home screen with buttons for intra-city, intercity, express, train and old-bus screens. onCreate
 * takes the flag, message and ad count from Intro's intent, then checkDB fetches visit info
 * (app_id=2) on the main thread. From the JSON it fills the version, message and notice fields. If
 * the server reports a newer database version, it stores that version and runs the supplied SQL on
 * the application's database. onClick forwards these fields as extras to the chosen screen.
 * onDestroy ends the whole process.
 */
package com.priretec.gumibus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.priretec.gumibus.expressbus.AndroidHttpClient;
import com.priretec.gumibus.expressbus.Express_Main;
import com.priretec.gumibus.intercity.IntercityTab;
import com.priretec.gumibus.intracity.BookMark;
import com.priretec.gumibus.oldbus.GumiBusActivity;
import com.priretec.gumibus.train.Train;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Main extends Activity implements View.OnClickListener {

	public static final int ADRESULT = 0;

	boolean activityState = true;

	/**
	 * Public static fields, overwritten on every onCreate from the extras Intro sends.
	 */
	public static boolean dbandad = false;
	public static int adcount = 0;

	SharedPreferences pref;
	SharedPreferences.Editor edit;

	/**
	 * Starts true and is set false only when checkDB's own download fails; the intercity and
	 * express screens receive it.
	 */
	Boolean conOrNot = true;
	String message = "";
	String notice = "";
	String expressNotice = null;
	String intercityNotice = null;
	String app_version = "";

	/**
	 * Sent as "urls" to the intercity and express screens; nothing in this class adds entries to
	 * it.
	 */
	ArrayList<String> urls = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		adcount = intent.getIntExtra("adcount", 0);
		dbandad = intent.getBooleanExtra("dbandad", false);
		// checkDB replaces this value when the server reply parses and contains "message".
		message = intent.getStringExtra("message");

		setContentView(R.layout.main);
		pref = getSharedPreferences("AD", 0);
		edit = pref.edit();

		View intra_city_Button = findViewById(R.id.main_intra_city_bus);
		intra_city_Button.setOnClickListener(this);

		View intercity_Button = findViewById(R.id.main_intercity_bus);
		intercity_Button.setOnClickListener(this);

		View express_Button = findViewById(R.id.main_express_bus);
		express_Button.setOnClickListener(this);

		View ktx_Button = findViewById(R.id.main_ktx);
		ktx_Button.setOnClickListener(this);

		Button old_bus = (Button)findViewById(R.id.main_oldbus);
		old_bus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Main.this,GumiBusActivity.class);
				startActivity(intent);
			}
		});

		// checkDB can call finish() through errToast before onCreate returns.
		checkDB();
		mHandler.sendEmptyMessageDelayed(1, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void onResume() {
		activityState = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		activityState = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Terminating the process also resets the static dbandad and adcount for the next launch.
		System.exit(0);
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				break;

			case 1:
				break;

			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.main_intra_city_bus:		
			Intent intent = new Intent(this, BookMark.class);
			// The intra-city screen gets Intro's flag, while the intercity and express screens get
			// conOrNot from checkDB.
			intent.putExtra("dbandad", dbandad);
			startActivity(intent);
			break;

		case R.id.main_intercity_bus:
			intent = new Intent(this, IntercityTab.class);
			intent.putExtra("dbandad", conOrNot);
			intent.putExtra("app_version", app_version);
			intent.putExtra("message", message);
			intent.putExtra("notice", intercityNotice);
			intent.putExtra("urls", urls);
			startActivity(intent);
			break;

		case R.id.main_express_bus:
			intent = new Intent(this, Express_Main.class);
			intent.putExtra("dbandad", conOrNot);
			intent.putExtra("app_version", app_version);
			intent.putExtra("message", message);
			intent.putExtra("notice", expressNotice);
			intent.putExtra("urls", urls);
			startActivity(intent);
			break;
		case R.id.main_ktx:
			intent = new Intent(this, Train.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Requests visit info and parses app_version, message, notice, express, intercity and database
	 * in that order. A non-empty database field with a higher dbversion is then applied as SQL.
	 */
	private void checkDB() {
		int memberId = pref.getInt("memberId", -1);
		String php = "";

		GumibusApplication gumibus = (GumibusApplication) getApplication();
		String version = gumibus.getVersion();
		
		php = String.format("https://www.busads.example/ad/visit.php?app_id=2&memberid=%d&version=%s", memberId, version);
		
		php = DownloadHtml(php);

		int dbversion;
		// A server dbversion must exceed this stored or default value before the SQL runs, for
		// example 2013020100 > 2013013101.
		dbversion = pref.getInt("dbversion", 2013013101);

		try {
			if (conOrNot) {
				JSONObject jo = new JSONObject(php);

				app_version = jo.getString("app_version");

				message = jo.getString("message");

				notice = jo.getString("notice");
				expressNotice = jo.getString("express");

				intercityNotice = jo.getString("intercity");
				
				String dbsql = jo.getString("database");
				if (dbsql != null) { 
					if (!dbsql.equals("")) {
						int dbv = jo.getInt("dbversion");
						
							if (dbv > dbversion) {
								// The version is committed before the SQL runs, so later launches
								// compare against it whatever execSQL does.
								edit.putInt("dbversion", dbv);
								edit.commit();
								
								String database = jo.getString("database");
								if (database != null && !database.equals("")) {
									// Opens the database on demand; if initializeDB also returns
									// null, errToast reports the error and finishes this activity.
									SQLiteDatabase db = gumibus.getDB();
									if (db == null) {
										db = gumibus.initializeDB();
										if (db == null) {
											errToast();
											return;
										}
									}

									db.execSQL(database);
								}
							}
						
					}
				}

			} 
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}//checkDB

	/**
	 * Delegates to AndroidHttpClient.executeHttpGet. On any exception it clears conOrNot and
	 * returns an empty string.
	 */
	private String DownloadHtml(String addr) {
		String html = "";
		try {
			html = AndroidHttpClient.executeHttpGet(addr);
		} catch (Exception e) {
			conOrNot = false;
		}
		return html;
	}
	
	/**
	 * Shows a short toast saying the external memory (SD card) cannot be accessed, then closes
	 * this activity.
	 */
	public void errToast() {
		Toast
			.makeText(this, "외장 메모리(SDCard) 접근할수 없습니다. \n확인해 주십시오.", Toast.LENGTH_SHORT)
			.show();
		finish();
	}
}
