/*
 * Shows the logo as a splash screen, resets the "read" and "gps" flags in the "notice"
 * preferences, and after 100 ms posts MESSAGE_INIT to mHandler. That step has two parts. First,
 * for a registered member, it uploads each stored ad slot's counters and zeroes them. Then it
 * fetches visit info as JSON and, if every download succeeded, reads the message and may store a
 * newer database version. It then posts MESSAGE_INTRO, which starts Main with the shared conOrNot
 * flag, the message and the ad count, and closes this activity.
 */
package com.priretec.gumibus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class Intro extends Activity {
	// Message codes handled by mHandler: MESSAGE_INIT runs the server exchange, and MESSAGE_INTRO
	// hands off to Main.
	public static final int MESSAGE_INIT = 0;
	public static final int MESSAGE_INTRO = 1;

	private Drawable logo = null;

	SharedPreferences.Editor edit;

	// Starts true and is only ever set false, by DownloadHtml or DownloadImage when a request
	// throws. Once false it stays false, skips JSON parsing and reaches Main as "dbandad".
	Boolean conOrNot = true;
	String message = "";
	// Number of ad slots, read from the "adcount" preference and passed on to Main.
	int count = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		logo = getResources().getDrawable(R.drawable.logo);
		ImageView image = new ImageView(getApplicationContext());
		image.setBackgroundDrawable(logo);
		setContentView(image);

		// 공지 읽음 및 gps 상태 초기화
		SharedPreferences pref = getSharedPreferences("notice", 0);
		edit = pref.edit();
		edit.putInt("read", 0);
		edit.putInt("gps", 0);
		edit.commit();

		// Runs the server exchange through mHandler, on the main thread, after onCreate has
		// returned.
		mHandler.sendEmptyMessageDelayed(MESSAGE_INIT, 100);
	}

	// Returns the response body with '\n' after each line. On any exception it clears conOrNot and
	// returns whatever was read so far, possibly nothing.
	private String DownloadHtml(String addr) {
		HttpGet httpget = new HttpGet(addr);
		DefaultHttpClient client = new DefaultHttpClient();
		StringBuilder html = new StringBuilder();
		try {
			HttpResponse response = client.execute(httpget);
			BufferedReader br = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			String line;
			while ((line = br.readLine()) != null) {
				html.append(line).append('\n');
			}
			br.close();

		} catch (Exception e) {
			conOrNot = false;
		}
		return html.toString();
	}

	// Copies the response at Url into a private app file named FileName, reading in buffers sized
	// to the reported content length. It returns true when done; on any exception it clears
	// conOrNot and returns false.
	boolean DownloadImage(String Url, String FileName) {
		try {
			URL imageurl = new URL(Url);
			HttpURLConnection conn = (HttpURLConnection) imageurl.openConnection();
			int len = conn.getContentLength();
			byte[] raster = new byte[len];
			InputStream is = conn.getInputStream();
			FileOutputStream fos = openFileOutput(FileName, MODE_PRIVATE);
			while (true) {
				int bytesRead = is.read(raster);
				if (bytesRead <= 0) {
					break;
				}
				fos.write(raster, 0, bytesRead);
			}
			is.close();
			fos.close();
			conn.disconnect();
			return true;
		} catch (Exception e) {
			conOrNot = false;
		}
		return false;
	}

	// 업데이트 정보를 받아온다.
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_INIT: {

				// Ad counters live in the "AD" preferences under keys suffixed with the slot
				// index, such as "adclickcount0" for slot 0.
				SharedPreferences pref = getSharedPreferences("AD", 0);
				edit = pref.edit();
				String php = "";
				String version;
				GumibusApplication gumibus = (GumibusApplication) getApplication();
				version = gumibus.getVersion();
				count = pref.getInt("adcount", 0);
				int memberId = pref.getInt("memberId", -1);
				int ad_id, adclickcount, adexposecount, phone_click_count, homepage_click_count;
				String url;

				// Only a positive member id uploads counters; the default -1 skips the loop, but
				// visit.php is still requested with memberid=-1.
				if (memberId > 0) {
					for (int i = 0; i < count; i++) {
						ad_id = pref.getInt("ad_id" + i, -1);
						adclickcount = pref.getInt("adclickcount" + i, 0);
						adexposecount = pref.getInt("adexposecount" + i, 0);
						homepage_click_count = pref.getInt("homepage_click_count" + i, 0);
						phone_click_count = pref.getInt("phone_click_count" + i, 0);
						// Each slot's counters are zeroed and committed before its request is
						// sent, and the request's result is not checked.
						edit.putInt("adclickcount" + i, 0);
						edit.putInt("adexposecount" + i, 0);
						edit.putInt("homepage_click_count" + i, 0);
						edit.putInt("phone_click_count" + i, 0);
						edit.commit();
						url = String.format("http://www.busads.example/ad/updateadcount.php?ad_id=%d&member_id=%d&adclickcount=%d&adexposecount=%d&homepage_click_count=%d&phone_click_count=%d", ad_id, memberId, adclickcount, adexposecount, homepage_click_count, phone_click_count);
						DownloadHtml(url);
					}
				}
				php = String.format("http://www.busads.example/ad/visit.php?app_id=1&memberid=%d&version=%s", memberId, version);
				php = DownloadHtml(php);

				int dbversion;
				dbversion = pref.getInt("dbversion", 2012041510);

				try {
					// After any failed download, parsing is skipped and message stays empty.
					if (conOrNot) {
						JSONObject jo = new JSONObject(php);
						message = jo.getString("message");

						String notice = jo.getString("notice");
						Log.i("notice", notice);

						String dbsql = jo.getString("database");
						// A non-empty "database" field triggers the version check; the server's
						// version is written only when it is greater, for example 2013010100 >
						// 2012041510.
						if (!dbsql.equals("")) {
							int dbv = jo.getInt("dbversion");
							if (dbv > dbversion) {
								edit.putInt("dbVersion", dbv);
								edit.commit();
							}
						}

					}
				} catch (JSONException e) {
					// Missing keys or a non-JSON body are only logged, and control still continues
					// to MESSAGE_INTRO.
					e.printStackTrace();
				}

				mHandler.sendEmptyMessage(MESSAGE_INTRO);
			}

				break;

			case MESSAGE_INTRO:
				// finish() removes the splash from the back stack, so Back from Main does not
				// return here.
				Intent intent = new Intent(Intro.this, Main.class);
				intent.putExtra("dbandad", conOrNot);
				intent.putExtra("message", message);
				intent.putExtra("adcount", count);
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the drawable's callback from the view it was set on before the reference is
		// dropped.
		logo.setCallback(null);
		logo = null;
	}

}
