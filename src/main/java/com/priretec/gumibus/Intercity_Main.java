/*
 * A tab screen holding four activities, for intercity, express, airport and bookmarked buses, in
 * the TabHost from layout_tab. Each tab uses an empty MyTabView as its indicator. After the tabs
 * are added, the first one is selected, this activity becomes the change listener, and every tab
 * is set to 56 units converted by Util.getPixel. onTabChanged gives every tab id the same
 * express_third background.
 */
package com.priretec.gumibus;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.priretec.gumibus.expressbus.Express;
import com.priretec.gumibus.intercity.Airport;
import com.priretec.gumibus.intercity.Intercity;
import com.priretec.gumibus.intercity.IntercityBookmark;

public class Intercity_Main extends TabActivity implements TabHost.OnTabChangeListener {

	private TabHost tabHost;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tab);
        tabHost = getTabHost();
        // Tabs are added in index order 0–3, and setCurrentTab(0) below picks the intercity one.
        tabHost
		.addTab(tabHost
				.newTabSpec("intercity_bus")
				.setIndicator(new MyTabView(Intercity_Main.this))
				.setContent(new Intent(Intercity_Main.this,Intercity.class)));
	tabHost
		.addTab(tabHost
				.newTabSpec("express_bus")
				.setIndicator(new MyTabView(Intercity_Main.this))
				.setContent(new Intent(Intercity_Main.this, Express.class)));
	tabHost
		.addTab(tabHost
				.newTabSpec("airport_bus")
				.setIndicator(new MyTabView(Intercity_Main.this))
				.setContent(new Intent(Intercity_Main.this, Airport.class)));
	tabHost
	.addTab(tabHost
			.newTabSpec("bookmark")
			.setIndicator(new MyTabView(Intercity_Main.this))
			.setContent(new Intent(Intercity_Main.this, IntercityBookmark.class)));
	// Sets the first background here, since the listener is only attached after setCurrentTab.
	tabHost.getTabWidget().setBackgroundResource(R.drawable.express_third);
	 tabHost.setCurrentTab(0);
	 tabHost.setOnTabChangedListener(this);
		// Runs after all four tabs exist, so getChildCount covers each indicator.
		for(int i=0; i<tabHost.getTabWidget().getChildCount(); i++){
			 tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = Util.getPixel(Intercity_Main.this,56);
		}	 
    }

	
	@Override
	public void onTabChanged(String tabId) {
		if(tabId=="intercity_bus"){
			tabHost.getTabWidget().setBackgroundResource(R.drawable.express_third);
		}
		else if(tabId=="express_bus"){
			tabHost.getTabWidget().setBackgroundResource(R.drawable.express_third);
		}
		else if(tabId=="airport_bus"){
			tabHost.getTabWidget().setBackgroundResource(R.drawable.express_third);
		}
		else if(tabId=="bookmark"){
			tabHost.getTabWidget().setBackgroundResource(R.drawable.express_third);
		}
	}
	/**
	 * An empty layout, so the indicator shows no text or icon and the tab look comes from the
	 * widget background.
	 */
	private class MyTabView extends LinearLayout{

		public MyTabView(Context context) {
			super(context);
		}
	}
}
