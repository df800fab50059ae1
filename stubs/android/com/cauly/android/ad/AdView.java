/*
 * Stand-in for the Cauly ad SDK's view (com.cauly.android.ad.AdView), which no registry serves:
 * a plain box showing the word "AD". It loads no ads.
 */
package com.cauly.android.ad;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("AD");
		setGravity(Gravity.CENTER);
		setTextColor(Color.DKGRAY);
		setBackgroundColor(Color.LTGRAY);
	}
}
