/*
 * Converts a dp value to pixels by the display density, rounding to nearest; at density 1.0 it is
 * returned unchanged.
 */
package com.priretec.gumibus.oldbus;

import android.content.Context;

public class Util {
	public static int getPixel(Context context, int aDP) {
		float mDensity = getDisplayMetricsDensity(context);
		if (mDensity != 1.0f) {
			aDP = (int) (aDP * mDensity + 0.5);
		}
		return aDP;
	}

	public static float getDisplayMetricsDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
