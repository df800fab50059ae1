/*
 * Fetches an ad list from the ad server once, builds one Message_Ads for each full-image entry
 * paired with its banner, and hands them out in a rotating order. The constructor that getInstance
 * calls runs init, so the network request and any image downloads happen on the first getInstance
 * call and block that caller. init compares the server's adversion with the value kept in the "AD"
 * preferences to decide whether to refresh cached images, which live under AdView.SAVE_PATH as set
 * by AdView. nextAd then cycles through the list from a random start.
 */
package com.priretec.gumibus.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdHandler {

	/**
	 * Position of the ad last returned by nextAd; init sets it to a random start.
	 */
	int index = 0;
	int lastIndex = 0;
	ArrayList<Message_Ads> messages = new ArrayList<Message_Ads>();

	private static volatile AdHandler uniqueInstance;

	protected AdHandler(Context context) {
		init(context);
	}

	/**
	 * The context is used only on the first call; later calls return the existing instance. If
	 * init throws, uniqueInstance stays null and the next call tries again.
	 */
	public static AdHandler getInstance(Context context) {
		if (uniqueInstance == null) {
			synchronized (AdHandler.class) {
				if (uniqueInstance == null) {
					uniqueInstance = new AdHandler(context);
				}
			}
		}

		return uniqueInstance;
	}

	public void init(Context context) {
		SharedPreferences pref = context.getSharedPreferences("AD",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		// This is the stored version, or the built-in default when none is saved. The local keeps
		// the old value for the whole run, so every comparison below uses it.
		int adversion = pref.getInt("adversion", 2011041510); // 최초변수 초기화
		// A network failure becomes a RuntimeException, which propagates out of the constructor.
		String php = downLoadHtml(String
				.format("http://www.adserver.example/ad/visit.php?app_id=1"));
		try {
			JSONObject jo = new JSONObject(php);

			// "advertise" holds a JSON object encoded as a string, and its "bener" and "fullimg"
			// fields are JSON arrays, also encoded as strings.
			String adArr = jo.getString("advertise");

			if (!adArr.equals("")) {

				int adv = jo.getInt("adversion");

				if (adv > adversion) // 버전이 크면 변경
				{
					edit.putInt("adversion", adv);
					edit.commit(); // 버전업데이트
				}

				JSONObject jo1 = new JSONObject(adArr);
				String bener = jo1.getString("bener");
				String fullimg = jo1.getString("fullimg");
				JSONArray baner = new JSONArray(bener);
				ArrayList<String> baners = new ArrayList<String>();
				for (int i = 0; i < baner.length(); i++) {
					baners.add(baner.getString(i));
				}

				JSONArray fullimgs = new JSONArray(fullimg);
				ArrayList<String> fullimgitems = new ArrayList<String>();

				for (int i = 0; i < fullimgs.length(); i++) {
					fullimgitems.add(fullimgs.getString(i));
				}
				// Banner i is paired with full image i, and the full-image array drives the loop.
				// If the banner array is shorter, baner.getString throws, the outer catch ends
				// parsing, and the ads already added are kept.
				for (int i = 0; i < fullimgitems.size(); i++) {

					Message_Ads currentMessage = new Message_Ads();
					JSONObject ad = new JSONObject(fullimgitems.get(i));
					String fullImag = ad.getString("url");
					String homepage = ad.getString("homepage");
					String phone = ad.getString("phone");
					String ad_id = ad.getString("ad_id");

					currentMessage.setBanner(baner.getString(i));
					currentMessage.setFullImag(fullImag);
					currentMessage.setHomepage(homepage);
					currentMessage.setPhone(phone);
					currentMessage.setAd_id(ad_id);

					String file_name = baner.getString(i).substring(
							baner.getString(i).lastIndexOf("/") + 1);
					File file = new File(AdView.SAVE_PATH + file_name);

					try {
						// On a version bump, loadImage rewrites the cached file first. The exists
						// check below then finds it and decodes the fresh copy, and the bitmap
						// this call returns is dropped.
						if (adv > adversion) // adversion 버전업 되면 강제로 로드
							loadImage(baner.getString(i));

						if (!file.exists()) // 파일 없으면 다운로드
						{
							Bitmap bitmap = loadImage(baner.getString(i));
							currentMessage.setImage(bitmap);
						} else // 파일이 있는경우 로드
						{
							FileInputStream is;
							is = new FileInputStream(file);
							Bitmap bitmap = BitmapFactory
									.decodeStream(new BufferedInputStream(is));
							currentMessage.setImage(bitmap);
						}
					} catch (Exception e) {
						Log.e("File Save/Load", "Fail!");
					}

					file_name = fullImag.substring(fullImag.lastIndexOf("/") + 1);
					file = new File(AdView.SAVE_PATH + file_name);

					try {
						if (adv > adversion) // adversion 버전업 되면 강제로 로드
						{
							loadImage(fullImag);
						}

						if (!file.exists()) // 파일 없으면 다운로드
						{
							Bitmap bitmap = loadImage(fullImag);
							currentMessage.setFrontAd(bitmap);
						} else // 파일이 있는경우 로드
						{
							FileInputStream is;
							is = new FileInputStream(file);
							Bitmap bitmap = BitmapFactory
									.decodeStream(new BufferedInputStream(is));

							currentMessage.setFrontAd(bitmap);
						}
					} catch (Exception e) {
						Log.e("File Save/Load", "Fail!");
					}

					// The ad is added even when an image failed to load; that bitmap is then null.
					messages.add(currentMessage); // add message

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// For three ads lastIndex is 2 and the start index is 0, 1 or 2.
		lastIndex = messages.size() - 1;
		Random ran = new Random();
		// random start index in [0, lastIndex]
		index = ran.nextInt(lastIndex + 1);
	}

	/**
	 * Advances before reading, so the first call returns the ad after the random start; e.g. index
	 * 2 with lastIndex 2 wraps to 0.
	 */
	public Message_Ads nextAd() {
		index++;

		if (index > lastIndex) {
			index = 0;
		}

		return messages.get(index);
	}

	/**
	 * Returns the body with every line ended by '\n'. The client here uses default timeouts,
	 * unlike the one in loadImage.
	 */
	public String downLoadHtml(String addr) {
		String html = "";
		HttpGet httpget = new HttpGet(addr);
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(httpget);
			BufferedReader br = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			String line;
			while ((line = br.readLine()) != null) {
				html += line + '\n';
			}
			br.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return html;
	}

	/**
	 * Decodes the image from one buffered response, then opens a second connection to the same URL
	 * and writes the raw bytes to the cache file. Any failure is logged and swallowed. The result
	 * is null if decoding never happened, and the decoded bitmap is still returned if only the
	 * file write failed.
	 */
	private static Bitmap loadImage(String imageURL) throws URISyntaxException,
			ClientProtocolException, IOException {
		InputStream is = null;
		Bitmap image = null;

		// override the default HttpClient timeouts
		try {
			HttpGet httpRequest = null;
			httpRequest = new HttpGet(imageURL);
			HttpParams httpParams = new BasicHttpParams();
			// The 5000 ms limits on connecting and on waiting for data apply only to the first
			// request.
			HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
			HttpConnectionParams.setSoTimeout(httpParams, 5000);
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpResponse response = httpClient
					.execute(httpRequest);
			HttpEntity entity = response.getEntity();
			BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(
					entity);
			is = bufferedHttpEntity.getContent();
			image = BitmapFactory.decodeStream(is);

			String file_name = imageURL.substring(imageURL.lastIndexOf("/") + 1);
			File file = new File(AdView.SAVE_PATH + file_name);

			is = new URL(imageURL).openConnection().getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(1024);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}

			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baf.toByteArray());
			fos.close();

		} catch (Throwable e) {
			// suppress
			Log.e("Ads", "Timeout on getting images.", null);
		}

		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				Log.e("Ads", "Socket Exception", e);
			}
		}

		return image;
	}

}
