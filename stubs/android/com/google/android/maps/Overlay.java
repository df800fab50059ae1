/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps): a layer that MapView draws
 * (shadow pass, then normal pass) and offers taps to.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Called by MapView with the tapped point; true means the tap was handled. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
