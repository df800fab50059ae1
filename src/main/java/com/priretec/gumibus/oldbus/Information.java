/*
 * Shows the help layout and gives its help TextView a LinkMovementMethod, so links inside the text
 * respond to taps.
 */
package com.priretec.gumibus.oldbus;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.priretec.gumibus.R;

public class Information extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_old_information);
		TextView helpText = (TextView) findViewById(R.id.helptext);
		helpText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
