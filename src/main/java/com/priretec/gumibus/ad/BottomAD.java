/*
 * Cycles banner images in an ImageView every 5 seconds through a Handler message that reschedules
 * itself, starting 5 seconds after construction. It shows cached banner files when Main.dbandad
 * was set at construction, and a default drawable otherwise.
 */
package com.priretec.gumibus.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.priretec.gumibus.GumibusApplication;
import com.priretec.gumibus.Main;
import com.priretec.gumibus.R;

public class BottomAD extends ImageView implements View.OnClickListener {
	/**
	 * The next banner number runs from 1 to adcount and wraps, so adcount 3 gives 1, 2, 3, 1.
	 */
	int banner_i = 1;
	/**
	 * Copied from Main when the view is created; later changes in Main are not seen.
	 */
	int adcount = Main.adcount;
	boolean activityState = true; 
	boolean dbandad = Main.dbandad;
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// When activityState is false, the message is dropped without rescheduling, which ends
			// the cycle.
			if (activityState) {
				if (dbandad) {
					String path = Environment.getDataDirectory()
							.getAbsolutePath();
					// Reads banner{n}.png from the app's files directory, the same directory
					// AdView uses as SAVE_PATH.
					Bitmap myBitmap = BitmapFactory.decodeFile(path
							+ "/data/com.priretec.gumibus/files/banner" + banner_i
							+ ".png");

					BottomAD.this.setImageBitmap(myBitmap);
					BottomAD.this.setTag(banner_i);
					// Reports the shown banner number to GumibusApplication.setCount with 1.
					GumibusApplication.setCount(banner_i, 1);

					banner_i++;
					if (banner_i > adcount) {
						banner_i = 1;
					}
					mHandler.sendEmptyMessageDelayed(0, 5000);
				} else {

					BottomAD.this.setImageResource(R.drawable.defaultbanner);
					BottomAD.this.setTag(banner_i);
					banner_i++;
					if (banner_i > adcount) {
						banner_i = 1;
					}
					mHandler.sendEmptyMessageDelayed(0, 5000);
				}
			}

		}
	};

	public BottomAD(Context context) {
		super(context);
		mHandler.sendEmptyMessageDelayed(0, 5000);
	}

	public BottomAD(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHandler.sendEmptyMessageDelayed(0, 5000);
	}

	public void onClick(View v) {

	}

}
