/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps). A plain view that layouts
 * place by class name: it keeps its overlays, centre and zoom, paints a plain background and has
 * each overlay draw itself (shadow pass, then normal pass). A tap is offered to the overlays, top
 * one first. It fetches no tiles.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;
	private static final int BACKGROUND = 0xFFEDEAE2;

	volatile GeoPoint center = new GeoPoint(0, 0);
	volatile int zoom = MIN_ZOOM;

	private final OverlayList overlays = new OverlayList();
	private final MapController controller = new MapController(this);
	private boolean builtInZoomControls;
	private boolean satellite;

	private final int touchSlop;
	private float downX, downY;
	private boolean tapping;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setClickable(true);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public void setSatellite(boolean on) {
		satellite = on;
	}

	/**
	 * A linear mapping about the centre as it is now: 256 * 2^zoom pixels per 360 degrees of
	 * longitude, and latitude stretched by 1/cos(centre latitude) as Mercator is near its centre.
	 */
	public Projection getProjection() {
		final GeoPoint c = center;
		final double sx = 256.0 * (1 << zoom) / 360e6;
		final double sy = sx / Math.cos(Math.toRadians(c.getLatitudeE6() / 1e6));
		final int cx = getWidth() / 2;
		final int cy = getHeight() / 2;
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null) out = new Point();
				out.x = cx + (int) Math.round((in.getLongitudeE6() - c.getLongitudeE6()) * sx);
				out.y = cy - (int) Math.round((in.getLatitudeE6() - c.getLatitudeE6()) * sy);
				return out;
			}

			public GeoPoint fromPixels(int x, int y) {
				return new GeoPoint((int) Math.round(c.getLatitudeE6() - (y - cy) / sy),
						(int) Math.round(c.getLongitudeE6() + (x - cx) / sx));
			}
		};
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, getChildAt(i).getMeasuredWidth(), getChildAt(i).getMeasuredHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		for (Overlay overlay : overlays.snapshot()) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			tapping = true;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop)
				tapping = false;
			return true;
		case MotionEvent.ACTION_UP:
			if (tapping) {
				tapping = false;
				GeoPoint p = getProjection().fromPixels((int) event.getX(), (int) event.getY());
				Overlay[] all = overlays.snapshot();
				for (int i = all.length - 1; i >= 0; i--) {
					if (all[i].onTap(p, this)) {
						invalidate();
						return true;
					}
				}
				performClick();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			tapping = false;
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** The overlay list; callers may change it from any thread, and each change redraws. */
	private class OverlayList extends AbstractList<Overlay> {
		private final ArrayList<Overlay> items = new ArrayList<Overlay>();

		@Override
		public synchronized Overlay get(int index) {
			return items.get(index);
		}

		@Override
		public synchronized int size() {
			return items.size();
		}

		@Override
		public synchronized Overlay set(int index, Overlay overlay) {
			Overlay old = items.set(index, overlay);
			postInvalidate();
			return old;
		}

		@Override
		public synchronized boolean add(Overlay overlay) {
			add(items.size(), overlay);
			return true;
		}

		@Override
		public synchronized void add(int index, Overlay overlay) {
			items.add(index, overlay);
			modCount++;
			postInvalidate();
		}

		@Override
		public synchronized Overlay remove(int index) {
			Overlay old = items.remove(index);
			modCount++;
			postInvalidate();
			return old;
		}

		synchronized Overlay[] snapshot() {
			return items.toArray(new Overlay[items.size()]);
		}
	}
}
