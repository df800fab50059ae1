package com.priretec.gumibus.intracity;

import android.content.Context;

public class Util {
	
	/** 기기별 픽셀 구하기 */
	public static int getPixel(Context context, int p) {
		float pixel = getDisplayMetricsDensity(context);

		// At density 1 the value is returned unchanged.
		if (pixel != 1f) {
			p = (int) (p * pixel + 0.5);
		}
		return p;
	}

	/** 기기별 float 값 출력 */
	public static float getDisplayMetricsDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
	
}
