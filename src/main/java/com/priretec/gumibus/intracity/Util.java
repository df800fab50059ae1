/*
 * Converts a size in density-independent units to device pixels, rounding halves up; at density
 * 1.5, 11 becomes 17, and at density 1 the value is unchanged.
 */
package com.priretec.gumibus.intracity;

import android.content.Context;

public class Util {
	
	/** 기기별 픽셀 구하기 */
	public static int getPixel(Context context, int p) {
		float density = getDisplayMetricsDensity(context);

		if (density != 1f) {
			p = (int) (p * density + 0.5);
		}
		return p;
	}

	/** 기기별 float 값 출력 */
	public static float getDisplayMetricsDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
	
}
