/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps): turns GeoPoints into view
 * pixels and back (MapView gives a plain linear mapping about its centre at its zoom level).
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	/** Fills out (or a new Point when out is null) and returns it. */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
