/*
 * A tab screen for in-city buses in the TabHost from layout_tab. It has four tabs: "BookMark" and
 * "LineSearch" both open LineSearch, then StationSearch and Information. Each indicator is an
 * empty MyTabView set to 66 units via Util.getPixel. onTabChanged swaps the whole tab widget
 * background, tabfirst through tabforth, to match the selected tab.
 */
package com.priretec.gumibus;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.priretec.gumibus.intracity.Information;
import com.priretec.gumibus.intracity.LineSearch;
import com.priretec.gumibus.intracity.StationSearch;

public class Intra_city extends TabActivity implements TabHost.OnTabChangeListener {

	private TabHost tabHost;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tab);
        tabHost = getTabHost();
 
        tabHost
		.addTab(tabHost
				.newTabSpec("BookMark")
				.setIndicator(new MyTabView(Intra_city.this))
				.setContent(new Intent(Intra_city.this, LineSearch.class)));
		tabHost
		.addTab(tabHost
				.newTabSpec("LineSearch")
				.setIndicator(new MyTabView(Intra_city.this))
				.setContent(new Intent(Intra_city.this, LineSearch.class)));
		tabHost
				.addTab(tabHost
						.newTabSpec("StationSearch")
						.setIndicator(new MyTabView(Intra_city.this))
						.setContent(new Intent(Intra_city.this, StationSearch.class)));
		tabHost
				.addTab(tabHost
						.newTabSpec("Information")
						.setIndicator(new MyTabView(Intra_city.this))
						.setContent(new Intent(Intra_city.this, Information.class)));
		// Shows the background for tab 0 at once, since the listener is attached only after
		// setCurrentTab.
		tabHost.getTabWidget().setBackgroundResource(R.drawable.tabfirst);
		 tabHost.setCurrentTab(0);
		 tabHost.setOnTabChangedListener(this);
			// Every child of the widget is one tab indicator, so each is made 66 units high.
			for(int i=0; i<tabHost.getTabWidget().getChildCount(); i++){
				 tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = Util.getPixel(Intra_city.this,66);
			}
	 
        
    }

	
	@Override
	public void onTabChanged(String tabId) {
		// Each tab id has its own background image, which marks the selected tab.
		if(tabId=="BookMark"){
			tabHost.getTabWidget().setBackgroundResource(R.drawable.tabfirst);
		}
		else if(tabId=="LineSearch"){
			tabHost.getTabWidget().setBackgroundResource(R.drawable.tabsecond);
		}
		else if(tabId=="StationSearch"){
			tabHost.getTabWidget().setBackgroundResource(R.drawable.tabthird);
		}
		else if(tabId=="Information"){
			tabHost.getTabWidget().setBackgroundResource(R.drawable.tabforth);
		}
		
	}
/**
 * An empty indicator; the selected tab shows only through the background that onTabChanged sets.
 */
private class MyTabView extends LinearLayout{

		
	
		public MyTabView(Context context) {
			super(context);
		}
	}

}
