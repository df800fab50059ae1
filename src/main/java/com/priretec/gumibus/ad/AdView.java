/*
 * Shows a rotating banner ad from AdHandler, replacing its only child with a fresh AdLayout on
 * each reload and animating it in with the effect named in the layout XML. The constructor reads
 * reloadInterval and effect from attributes in the app's own namespace, normalises them in
 * checkAttrs, and loads the first ad at once if the view is visible. Reloads run on a background
 * thread because the first AdHandler call does network work. The finished layout reaches the
 * thread that built the view through threadHandler, and window focus changes start or stop the
 * shared reload timer.
 */
package com.priretec.gumibus.ad;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.priretec.gumibus.Main;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class AdView extends RelativeLayout {
	private String effect;
	private int reloadInterval;
	/**
	 * Static, so every AdView shares it; when DisplayRolling finishes it animates whichever layout
	 * is stored here.
	 */
	private static AdLayout adLayout = null;
	
	private boolean isReload = false;
	public Rotate3dAnimation rotation;
	private Message_Ads message;
	
	// Static variables
	private static AdHandler adHandler = null;
	/**
	 * Created in the constructor on the thread that builds the view, so posted work runs there.
	 */
	private static Handler threadHandler = null;
	/**
	 * One timer is shared by all instances; startReloadTimer cancels and replaces it.
	 */
	private static Timer reloadTimer = null;
	public static String SAVE_PATH;
	
	public AdView(Context context) {
		this(context, null, 0);
	}
	
	public AdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
 
		// e.g. "/data" + "/data/com.priretec.gumibus/files/" gives
		// "/data/data/com.priretec.gumibus/files/". AdHandler builds cache paths from this, so an
		// AdView must be constructed before AdHandler loads.
		SAVE_PATH = Environment.getDataDirectory().getAbsolutePath();
		SAVE_PATH += "/data/com.priretec.gumibus/files/";
		new File(SAVE_PATH).mkdirs();
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		d.getWidth();
		
		setFocusable(true);
		setClickable(true);
		setFocusableInTouchMode(true);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		
		if(attrs!=null){
			String digienceNameSpace = "http://schemas.android.com/apk/res/"+ context.getPackageName();
			// reloadInterval is given in seconds and is 0 when absent, which turns reloading off.
			this.reloadInterval = attrs.getAttributeIntValue(digienceNameSpace, "reloadInterval", 0);
			this.effect = attrs.getAttributeValue(digienceNameSpace, "effect");
		}
		
		if( checkAttrs() ) {
			threadHandler = new Handler();
			
			if(super.getVisibility() == View.VISIBLE) {
				// When dbandad is false, the interval is zeroed after checkAttrs has run. isReload
				// may still be true, but the interval check in startReloadTimer keeps the timer
				// off.
				if (Main.dbandad == true) {
					reloadAD();
				} else {
					this.reloadInterval = 0;
					reloadAD();
				}
			}
		}
	}
	
	//Attributes check
	private boolean checkAttrs() {
		if( this.reloadInterval == 0) {
			this.isReload = false;
		} else {
			this.isReload = true;
			// Converts seconds to milliseconds, so 30 becomes 30000.
			this.reloadInterval = this.reloadInterval*1000;
		}
		
		// A missing or unknown effect becomes "default", which no branch in reloadAD matches, so
		// the ad appears without animation.
		if( this.effect == null ||
			!this.effect.equals("circle") &&
			!this.effect.equals("half") &&
			!this.effect.equals("bottom_slide") &&
			!this.effect.equals("left_slide") &&
			!this.effect.equals("top_slide")			
			) this.effect = "default";
		
		return true;
	}
	
	public void reloadAD() {
		
		// Visibility is checked on every call, including timer calls, so a hidden view skips the
		// reload.
		if(super.getVisibility() == View.VISIBLE) {
			
			Thread th = new Thread() {
				
				@Override
				public void run() {
					try {
						Context context = getContext();
						
						if(adHandler == null) {
							adHandler = AdHandler.getInstance(context);
						}
						
						// Any exception here, such as a network failure inside AdHandler, is
						// swallowed by the outer catch, and the current ad stays on screen.
						message = adHandler.nextAd();
						Log.i("test message", message.getBanner());
						if(message != null) {
							synchronized (this) {
								WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
								Display d = wm.getDefaultDisplay();
								
								int adHeight = 0;
								int hi = d.getHeight();
								int wi = d.getWidth();
								
								// The strip is a tenth of the longer screen side, so an 800 by 480
								// display gives 80 pixels.
								if(hi > wi) adHeight = hi/10;
								else adHeight = wi/10;
								
								adLayout = new AdLayout(context);
								adLayout.setAdData(message,adHeight);
								adLayout.setVisibility(View.VISIBLE);
								
								float centerX = d.getWidth() / 2.0f;
						        if(effect.equalsIgnoreCase("bottom_slide") || effect.equalsIgnoreCase("top_slide") || effect.equalsIgnoreCase("left_slide")) {
						        	AnimationSet as = new AnimationSet(true);
						        	if(effect.equalsIgnoreCase("bottom_slide")) {
						        		// Fades in over 1000 ms while sliding up over 500 ms from
						        		// adHeight pixels below its place.
						        		Animation a = new AlphaAnimation(0.00f, 1.00f);
						    	        a.setDuration(1000);
						    	        as.addAnimation(a);
						    	        
						    	        a = new TranslateAnimation( Animation.ABSOLUTE, 0.0f, 
						    	        		Animation.ABSOLUTE, 0.0f,
						    	        		Animation.ABSOLUTE, adHeight, 
						    	        		Animation.ABSOLUTE, 0.0f);
						    	        a.setDuration(500);
						    	        as.addAnimation(a);
						    	        
						    	        adLayout.startAnimation(as);
						        	} else if(effect.equalsIgnoreCase("top_slide")) {
						        		Animation a = new AlphaAnimation(0.00f, 1.00f);
						    	        a.setDuration(1000);
						    	        as.addAnimation(a);
						    	        
						    	        // Slides down from one own height above its place.
						    	        a = new TranslateAnimation( TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
						    	        		TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						    	        		TranslateAnimation.RELATIVE_TO_SELF, -1.0f, 
						    	        		TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
						    	        a.setDuration(500);
						    	        as.addAnimation(a);
						    	        
						    	        adLayout.startAnimation(as);
						        	} else if(effect.equalsIgnoreCase("left_slide")) {
						        		// Slides in from one own width to the left and keeps the
						        		// end position.
						        		TranslateAnimation anim = new TranslateAnimation(
						        				TranslateAnimation.RELATIVE_TO_SELF, -1.0f, 
						        				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						        				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
						        				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
						        		
						        		anim.setDuration(500);
						        		anim.setFillAfter( true );
						        		adLayout.setAnimation( anim );						        		
						        		anim.start();
						        	}
						        }
						        
						        if( effect.equalsIgnoreCase("circle") || effect.equalsIgnoreCase("half") ) {
						        	if(effect.equalsIgnoreCase("circle")) {
						        		 // For circle, DisplayRolling runs a second rotation with
						        		 // arguments 180 and 360 when this one ends; half runs
						        		 // only that second part.
						        		 rotation = new Rotate3dAnimation(0.0f, 180.0f, centerX, 0.0f, 0.0f, false);
						        	} else if(effect.equalsIgnoreCase("half")) {
						        		 rotation = new Rotate3dAnimation(180.0f, 360.0f, centerX, 0.0f, 0.0f, false);
						        	}
						  
							        rotation.setDuration(500);
							        rotation.setFillAfter(true);
							        rotation.setInterpolator(new AccelerateInterpolator());
							        
							        if(effect.equalsIgnoreCase("circle")) rotation.setAnimationListener(new DisplayRolling());
							         
							        adLayout.startAnimation(rotation);
							    }
								RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, adHeight); 
								adLayout.setLayoutParams(lp);
						        
								// The view tree is changed on the handler's thread, and the new
								// layout replaces the previous ad.
								threadHandler.post(new Runnable() {
									public void run() {
										try {
											removeAllViews();
											addView(adLayout);
										} catch (Exception e) {
											Log.e("AdView Ads","add Layout", e);
										} 
									}
								});	
							}
						}
					} catch(Exception e) {
						// suppress
					}
				}
			};
			th.start();	
		}
	}
	
	// Schedules or cancels the periodic ad reload
	private void startReloadTimer(boolean hasWindowFocus) {
		synchronized (this) {
			
			// Runs on every focus change. With reload on, gaining focus replaces any running timer,
			// so the next reload comes one full interval later; losing it stops the timer.
			if( this.isReload && this.reloadInterval > 0 && hasWindowFocus ) {
				if( reloadTimer != null ) {
					Log.i("timer", "cancel 1");
					reloadTimer.cancel();
					reloadTimer = null;
				}
				
				if( reloadTimer == null ) {
					reloadTimer = new Timer();
					// The first run comes one interval after scheduling, then one every interval.
					// Each run calls reloadAD, which starts its own worker thread.
					reloadTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							try {
								Log.i("timer", "timer");
								reloadAD();
							} catch(Exception e) {
								Log.e("Ads", "Timer", e);
							}
						}
					}, this.reloadInterval,this.reloadInterval);
				}				
			} else if(reloadTimer != null) {
				Log.i("timer", "cancel 2");
				reloadTimer.cancel();
				reloadTimer = null;
			}
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		Log.i("onWindowFocusChanged", "onWindowFocusChanged " + hasWindowFocus);
		startReloadTimer(hasWindowFocus);
	}
	 
	/**
	 * Chains the second half of the circle effect onto the static adLayout.
	 */
	private final class DisplayRolling  implements Animation.AnimationListener {

        public void onAnimationEnd(Animation animation) {
        	WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			Display d = wm.getDefaultDisplay();
        	float centerX = d.getWidth() / 2.0f;
        	
        	Rotate3dAnimation rotation1 = new Rotate3dAnimation(180.0f, 360.0f, centerX, 0.0f, 0.0f, false);
        	rotation1.setDuration(500);
        	rotation1.setFillAfter( true );
        	rotation1.setInterpolator(new AccelerateInterpolator());
        	
        	adLayout.startAnimation(rotation1);
        }

        public void onAnimationRepeat(Animation animation) {

        }

        public void onAnimationStart(Animation animation) {

        }

    }

}
