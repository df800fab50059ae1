/*
 * Shows one ad as a banner strip of a given height, with a transparent layer on top that receives
 * touches. The view stays empty until setAdData is called; AdView creates a new AdLayout for each
 * ad and calls it once.
 */
package com.priretec.gumibus.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class AdLayout extends RelativeLayout implements View.OnTouchListener {
	private Message_Ads message = null;
	Context context;
	private ImageView adImageView = null;
	private RelativeLayout ClickLayout;
	int padding;
	
	public AdLayout(Context context) {
		this(context, null, 0);
	}
	
	public AdLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	} 
	
	public AdLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.context = context;
	}
	
	/**
	 * Does nothing when message is null. Each call adds another image and touch layer without
	 * removing earlier children.
	 */
	public void setAdData(Message_Ads message, int height) {
		this.message = message;
		
		if(message != null) {
			// Initialize
			setFocusable(true);
			setClickable(true);
			
			Bitmap adImage = message.getImage();
			BitmapDrawable background = new BitmapDrawable(adImage);
			
			adImageView = new ImageView(context);
			adImageView.setId(1);
			adImageView.setBackgroundDrawable(background);
			
			RelativeLayout.LayoutParams imageViewparams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, height);
			addView(adImageView, imageViewparams);
			
			// The touch layer is itself an empty AdLayout, inset 10, 15, 20 and 15 pixels from the
			// left, top, right and bottom edges.
			ClickLayout = new AdLayout(context);
			ClickLayout.setId(2);
			ClickLayout.setBackgroundColor(Color.TRANSPARENT);
	        RelativeLayout.LayoutParams Clickparams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	        Clickparams.setMargins(10, 15, 20, 15);
	        ClickLayout.setLayoutParams(Clickparams);
	        addView(ClickLayout);
	        ClickLayout.setFocusable(true);
	        ClickLayout.setClickable(true);
	        ClickLayout.setFocusableInTouchMode(true);
	        ClickLayout.setOnTouchListener(this);
        }
    }
	
	 /**
	  * Returns false, so the touch is not consumed and passes on to the views below.
	  */
	 @Override
 	 public boolean onTouch(View v, MotionEvent event) { 
		 event.getAction();
		 
		 return false;

	 }

}
