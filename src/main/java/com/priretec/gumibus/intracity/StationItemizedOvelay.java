/*
 * Holds map markers for stations in a list and draws each marker's title as text near it.
 * addOverlay appends an item and calls populate so the base ItemizedOverlay reads size and
 * createItem again. A tap opens a dialog with the item's title and snippet. draw lets the base
 * class draw the markers, then on the shadow pass writes every title in blue, offset up and to the
 * left.
 */
package com.priretec.gumibus.intracity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;

public class StationItemizedOvelay extends ItemizedOverlay<OverlayItem>{
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	Context mContext;
	Paint paint;
	Paint textPaint;

	float longitude = (float) 128.32939;
	float latitude = (float) 36.129600;
	float longitude2 = (float) 128.33226;
	float latitude2 = (float) 36.128613;
	private Drawable marker = null;

	public StationItemizedOvelay(Drawable defaultMarker, Context context) {
		super(defaultMarker);
		marker = defaultMarker;
		mContext = context;

		//라인의 기본 설정들
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3f);
		paint.setColor(Color.BLUE);

		//텍스트의 기본 설정들 
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// textPaint is the one draw uses for the marker titles.
		textPaint.setColor(Color.BLUE);
		textPaint.setStrokeWidth(2f);
	}

	//위도와 경도 값으로 지오포인트 생성
	private GeoPoint getPoint(double lat, double lon){
		// Converts degrees to the integer microdegrees GeoPoint takes: 36.1296 becomes 36129600,
		// and the cast truncates toward zero.
		return(new GeoPoint((int)(lat*1000000.0),(int)(lon*1000000.0)));
	}

	//오버레이 추가
	public void addOverlay(OverlayItem overlay)	{ 
		mOverlays.add(overlay); 
		// populate must follow every change to mOverlays so the base class sees the new item count
		// and items.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i); 
	}

	@Override
	public int size() { 
		return mOverlays.size();
	}
	/** 아이콘을 터치했을 때 처리 */
	@Override
	protected boolean onTap(int index) {
		OverlayItem item = mOverlays.get(index); 
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(item.getTitle()); 
		dialog.setMessage(item.getSnippet()); 
		dialog.show(); 
		// Returning true marks the tap as handled.
		return true;
	}


	//마커와 텍스트를 그리는 부분
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		// Sets the marker's bounds so the icon's middle sits on the item's coordinate.
		boundCenter(marker); 
		// Titles are written once per frame, only during the shadow pass, when there are items.
		if (shadow && mOverlays.size() > 0) {
			//루프를 돌면서 
			for (int i=0; i<mOverlays.size()-1; i++) { 
				Projection projection = mapView.getProjection(); 
				Point pt = projection.toPixels(mOverlays.get(i).getPoint(), 
						null); 
				Point pt2 = null;
					pt2 = projection.toPixels(mOverlays.get(i+1).getPoint(), 
							null);

				//캔버스에 마커 제목을 출력 
				canvas.drawText(mOverlays.get(i).getTitle(), 
						pt.x-Util.getPixel(mContext, 20)
						, pt.y-Util.getPixel(mContext, 17), 
						textPaint);

			}
			Projection projection = mapView.getProjection(); 
			Point pt = projection.toPixels(mOverlays.get(mOverlays.size()-1).getPoint(), 
					null); 
			canvas.drawText(mOverlays.get(mOverlays.size()-1).getTitle(), 
					pt.x-Util.getPixel(mContext, 20)
					, pt.y-Util.getPixel(mContext, 17), 
					textPaint);

		}


	}
}
