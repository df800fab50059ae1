/*
 * Main tab screen with four tabs: bookmarks, line search, station search and information, each
 * hosting its own activity. The indicators are empty MyTabView layouts, so the visible tab art
 * comes from the strip background. onTabChanged swaps that background to one of four drawables
 * according to the selected tab id.
 */
package com.priretec.gumibus.oldbus;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.priretec.gumibus.R;

public class GumiBusActivity extends TabActivity implements
		TabHost.OnTabChangeListener {
	private class MyTabView extends LinearLayout {
		public MyTabView(Context c) {
			super(c);
		}
	}

	private TabHost tabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabHost = getTabHost();

		tabHost.addTab(tabHost.newTabSpec("BookMark")
				.setIndicator(new MyTabView(this))
				.setContent(new Intent(this, BookMark.class)));

		tabHost.addTab(tabHost.newTabSpec("LineSearch")
				.setIndicator(new MyTabView(this))
				.setContent(new Intent(this, LineSearch.class)));

		tabHost.addTab(tabHost.newTabSpec("StationSearch")
				.setIndicator(new MyTabView(this))
				.setContent(new Intent(this, StationSearch.class)));

		tabHost.addTab(tabHost.newTabSpec("Information")
				.setIndicator(new MyTabView(this))
				.setContent(new Intent(this, Information.class)));

		// Set by hand for the first tab because the listener is attached only after
		// setCurrentTab(0).
		tabHost.getTabWidget().setBackgroundResource(R.drawable.tabfirst);
		tabHost.setCurrentTab(0);
		tabHost.setOnTabChangedListener(this);

		// Runs after all four tabs are added, so every indicator gets the fixed height from
		// Util.getPixel.
		for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = Util
					.getPixel(this, 66);
		}
	}

	@Override
	public void onTabChanged(String tabId) {

		if (tabId == "BookMark") {
			tabHost.getTabWidget().setBackgroundResource(R.drawable.tabfirst);
		} else if (tabId == "LineSearch") {
			tabHost.getTabWidget().setBackgroundResource(R.drawable.tabsecond);
		} else if (tabId == "StationSearch") {
			tabHost.getTabWidget().setBackgroundResource(R.drawable.tabthird);
		} else if (tabId == "Information") {
			tabHost.getTabWidget().setBackgroundResource(R.drawable.tabforth);
		}

	}
}
