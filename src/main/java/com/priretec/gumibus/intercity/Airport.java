package com.priretec.gumibus.intercity;

import android.app.Activity;
import android.os.Bundle;

import com.priretec.gumibus.R;

/**
 * Airport bus tab of Intercity_Main. It only shows layout_airbus.
 */
public class Airport extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_airbus);
	}
}
