/*
 * An EditText that watches the back key before the input method sees it and, on its key-down, asks
 * a registered InterfaceKeyback to close the soft input 100 ms later through a Handler. setKeyBack
 * must be called before any back press, because handleMessage calls keyback directly.
 */
package com.priretec.gumibus;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

public class ExEditText extends EditText{
	InterfaceKeyback keyback;
	/**
	 * The Handler is bound to the looper of the thread that builds the view, so closeSoftInput
	 * runs on that thread.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			keyback.closeSoftInput();
		}
	};
	public ExEditText(Context context) {
		super(context);
	}

	public ExEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		Log.i("keyCode",keyCode+"");
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			Log.i("getAction",event.getAction()+"");
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// close the soft input shortly after the back key is handled
			mHandler.sendEmptyMessageDelayed(0, 100);
			return super.onKeyPreIme(keyCode, event);
		}
			return super.onKeyPreIme(keyCode, event);
        }
		return super.onKeyPreIme(keyCode, event);
    }
	
	public void setKeyBack(InterfaceKeyback keyback){
		this.keyback = keyback;
	}
}
