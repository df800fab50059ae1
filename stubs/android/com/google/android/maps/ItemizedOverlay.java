/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps). Keeps the items that
 * populate() reads through size() and createItem(), draws the marker at each item's projected
 * point (no shadows), and hands a tap on a marker to onTap(index).
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private volatile List<Item> items = Collections.emptyList();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items again; call after every change. */
	protected final void populate() {
		int n = size();
		ArrayList<Item> list = new ArrayList<Item>(n);
		for (int i = 0; i < n; i++) {
			list.add(createItem(i));
		}
		items = list;
	}

	/** Sets the marker's bounds so its middle sits on the point. */
	protected static Drawable boundCenter(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return marker;
	}

	/** Sets the marker's bounds so its bottom middle sits on the point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) return;
		Projection projection = mapView.getProjection();
		Point pt = new Point();
		for (Item item : items) {
			projection.toPixels(item.getPoint(), pt);
			canvas.save();
			canvas.translate(pt.x, pt.y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	/** The top-most item whose marker covers the tapped point gets the tap. */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Point pt = new Point();
		List<Item> list = items;
		for (int i = list.size() - 1; i >= 0; i--) {
			projection.toPixels(list.get(i).getPoint(), pt);
			if (defaultMarker.getBounds().contains(tap.x - pt.x, tap.y - pt.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}
}
