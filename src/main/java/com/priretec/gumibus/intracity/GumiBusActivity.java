/*
 * Main tabbed screen for in-city buses, with four tabs for bookmarks, line search, station search
 * and route search, each running its own activity. The indicators are blank MyTabView layouts, so
 * the tab strip's look comes entirely from a background drawable that onTabChanged swaps to match
 * the selected tab.
 */
package com.priretec.gumibus.intracity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.priretec.gumibus.R;

public class GumiBusActivity extends TabActivity implements TabHost.OnTabChangeListener
{
	/**
	 * Assigned in onCreate and read by onTabChanged to swap the strip background.
	 */
	private TabHost	tabHost;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tab);
		// Get TabHost reference
		tabHost = getTabHost();
		// Tab for bookmarks
		TabSpec bookmark = tabHost.newTabSpec("BookMark");
		// setting indicator and content for the tab
		bookmark.setIndicator(new MyTabView(this));
		Intent bookmarkintent = new Intent(this, BookMark.class);
		bookmark.setContent(bookmarkintent);

		// Tab for line search
		TabSpec linesearch = tabHost.newTabSpec("LineSearch");
		linesearch.setIndicator(new MyTabView(this));
		linesearch.setContent(new Intent(this, LineSearch.class));


		// Tab for station search
		TabSpec stationsearch = tabHost.newTabSpec("StationSearch");
		// setting indicator and content for the tab
		stationsearch.setIndicator(new MyTabView(this));
		stationsearch.setContent(new Intent(this, StationSearch.class));

		// Tab for route search
		TabSpec routesearch = tabHost.newTabSpec("RouteSearch");
		// setting indicator and content for the tab
		routesearch.setIndicator(new MyTabView(this));
		routesearch.setContent(new Intent(this, RouteSearch.class));

		// Adding all TabSpec to TabHost
		tabHost.addTab(bookmark); // Adding bookmark tab
		tabHost.addTab(linesearch); // Adding line search tab
		tabHost.addTab(stationsearch); // Adding station search tab
		// The add order gives indices 0 to 3, and the four intracity_tab backgrounds follow that
		// same order.
		tabHost.addTab(routesearch);
		
		// Set directly for the first tab because the change listener is registered only afterward.
		tabHost.getTabWidget().setBackgroundResource(R.drawable.intracity_tabfirst);
		tabHost.setCurrentTab(0);
		
		tabHost.setOnTabChangedListener(this);

		// Runs after all four tabs are added so every indicator exists; each gets the height
		// Util.getPixel returns for 46.
		for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
		{
			tabHost.getTabWidget().getChildAt(i).getLayoutParams().height =
				Util.getPixel(this, 46);
		}
	}

	@Override
	public void onTabChanged(String tabId)
	{
		if (tabId == "BookMark")
		{
			tabHost.getTabWidget().setBackgroundResource(R.drawable.intracity_tabfirst);
		}
		else if (tabId == "LineSearch")
		{
			tabHost.getTabWidget().setBackgroundResource(R.drawable.intracity_tabsecond);
		}
		else if (tabId == "StationSearch")
		{
			tabHost.getTabWidget().setBackgroundResource(R.drawable.intracity_tabthird);
		}
		else if (tabId == "RouteSearch")
		{
			tabHost.getTabWidget().setBackgroundResource(R.drawable.intracity_tabforth);
		}
	}

	/**
	 * Indicator with no content of its own; it only takes up space over the strip's background
	 * image.
	 */
	private class MyTabView extends LinearLayout {

		public MyTabView(Context c) {
			super(c);
		}
   }
}
