/*
 * Converts dp to pixels using the display density, rounding to nearest, so 10 dp at density 1.5
 * gives 15.
 */
package com.priretec.gumibus;

import android.content.Context;

public class Util {
	public static int getPixel(Context context, int dp) {
		float density = getDisplayMetricsDensity(context);        
		if(density != 1.0f)
			dp = (int)(dp*density+0.5);
		return dp;
	}

	public static float getDisplayMetricsDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
