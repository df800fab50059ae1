/*
 * Information screen with help text whose links can be followed and a homepage label that opens
 * its own text as a view intent. Three menu buttons open BookMark, LineSearch or StationSearch and
 * then finish this screen. A Handler rotates banner images every five seconds by re-posting
 * message 0 to itself while activityState is true. onPause clears the flag, which ends the cycle
 * at the next message. onActivityResult for request 0 with RESULT_OK sets the flag again and
 * restarts the cycle.
 */
package com.priretec.gumibus.intracity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.Main;
import com.priretec.gumibus.R;

public class Information extends Activity 
{
	/**
	 * Index of the next banner to show, cycling from 1 up to Main.adcount.
	 */
	int banner_i = 1;
	ImageView iv_banner;
	/**
	 * Guards the banner loop: a message that arrives while this is false is dropped and not
	 * re-posted.
	 */
	boolean activityState = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_intracity_information);
		
		TextView helpText = (TextView)findViewById(R.id.helptext);
		helpText.setMovementMethod(LinkMovementMethod.getInstance());
		
		final TextView homepage = (TextView)findViewById(R.id.homepage);
		homepage.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The label's own text is parsed as the URI. Returning false leaves the touch to
				// the view's normal handling.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(homepage.getText().toString()));
				startActivity(intent);
				return false;
			}
		});
		
		initMenu();
		
		initAdvertisementBanner();
	}

	private void initMenu() 
	{
		Button menu01 = (Button)findViewById(R.id.menu01);
		menu01.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(Information.this, BookMark.class);
				startActivity(intent);
				// Uses the hold animation for both enter and exit, then finishes, so the new
				// screen replaces this one instead of stacking on it.
				overridePendingTransition(R.anim.hold, R.anim.hold);
				Information.this.finish();
			}
		});
		
		Button menu02 = (Button)findViewById(R.id.menu02);
		menu02.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(Information.this, LineSearch.class);
				startActivity(intent);
				overridePendingTransition(R.anim.hold, R.anim.hold);
				Information.this.finish();
			}
		});
		
		Button menu03 = (Button)findViewById(R.id.menu03);
		menu03.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(Information.this, StationSearch.class);
				startActivity(intent);
				overridePendingTransition(R.anim.hold, R.anim.hold);
				Information.this.finish();
			}
		});
	}
	
	// Rotates the banner image every 5 seconds while the activity is active
	Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	if(activityState) {
		    	// When Main.dbandad is true, banners are decoded from files named banner1.png,
		    	// banner2.png and so on under the app's files directory. Otherwise the bundled
		    	// default image is shown, but the index still advances.
		    	if(Main.dbandad == true) {
					String path = Environment.getDataDirectory().getAbsolutePath();
					path = path + "/data/com.priretec.gumibus/files/banner" + banner_i + ".png";
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					Log.i("Express_BookMark",path);
					iv_banner.setImageBitmap(bitmap);
					// The tag records which banner index is on screen.
					iv_banner.setTag(banner_i);
					GumibusApplication.setCount(banner_i ,1);
					banner_i++;
					// Wraps after Main.adcount: with adcount 3 the sequence is 1, 2, 3, 1, 2, and
					// so on.
					if(banner_i > Main.adcount) {
						banner_i = 1;
					}
					// Re-posting from inside the handler is what keeps the rotation going; nothing
					// else schedules the next frame.
					mHandler.sendEmptyMessageDelayed(0, 5000);
				} else {
					iv_banner.setImageResource(R.drawable.defaultbanner);
					iv_banner.setTag(banner_i);
					banner_i++;
					if(banner_i > Main.adcount) {
						banner_i = 1;
					}
					mHandler.sendEmptyMessageDelayed(0, 5000);
				}
	    	}
	    }
	};


	private void initAdvertisementBanner() {
	}
	
	@Override
    protected void onPause() {
        // Clearing the flag ends the loop, because the next pending message returns without
        // re-posting.
        activityState = false;
        super.onPause();
    };
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode) {
		case 0:
			// Only request code 0 with RESULT_OK resumes the rotation; other results leave the
			// flag as it is.
			if (resultCode == Activity.RESULT_OK) {
				activityState = true;
		        mHandler.sendEmptyMessageDelayed(0, 5000);
			}
			break;
		default:
			break;
		}
	}

}
