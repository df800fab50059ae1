/*
 * Hosts a three-tab screen for one bus line: a details tab running BusInfo, plus tabs running
 * BusUpline and BusDownLine, all given the same line number. onCreate builds the tabs from the
 * intent extras and registers the activity as the tab-change listener. onTabChanged then swaps the
 * tab strip background for each tab and highlights the label of the selected direction tab.
 * pretabview keeps the last highlighted label so the next change can reset it to the normal
 * colour.
 */
package com.priretec.gumibus.intracity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.priretec.gumibus.R;
import com.priretec.gumibus.oldbus.BusUpline;

public class BusInfoActivity extends TabActivity implements TabHost.OnTabChangeListener {
	
	TabHost tabHost;
	/**
	 * Last direction tab whose label was set to the pressed colour; it stays null until the first
	 * switch to Upline or Downline.
	 */
	MyTabView pretabview = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		// Without extras no tabs are built, tabHost is never assigned and no change listener is
		// registered.
		if(bundle != null) {
			String busline = bundle.getString("busline");
			boolean issearch = bundle.getBoolean("issearch");
			boolean isup = bundle.getBoolean("isup");
			String start = bundle.getString("start");
			// Read crosswise and then stored crosswise for BusInfo, so BusInfo sees the original
			// pairing. The Upline tab here is labelled with the value that arrived under
			// "downline", and the Downline tab with the one under "upline".
			String downline_title = bundle.getString("upline");
			String upline_title = bundle.getString("downline");
			
			Intent businfo = new Intent(this, BusInfo.class);
			businfo.putExtra("busline", busline);
			businfo.putExtra("issearch", issearch);
			businfo.putExtra("isup", isup);
			businfo.putExtra("start", start);
			businfo.putExtra("upline", upline_title);
			businfo.putExtra("downline", downline_title);
	
			// Get TabHost reference
			tabHost = getTabHost();
			
			// Tab for bus info
			TabSpec infospec = tabHost.newTabSpec("BusInfo");
			// setting indicator and content for the tab
			
			infospec.setIndicator(new MyTabView(this, ""));
			// The empty label means MyTabView gives this tab's TextView no text or styling.
			infospec.setContent(businfo);
			
			// Tab for upline stations
			TabSpec uplinespec = tabHost.newTabSpec("Upline");
			uplinespec.setIndicator(new MyTabView(this,upline_title));
			uplinespec.setContent(new Intent(this, BusUpline.class).putExtra("busline", busline));
			
			// Tab for downline stations
			TabSpec downlinespec = tabHost.newTabSpec("Downline");
			// setting indicator and content for the tab
			downlinespec.setIndicator(new MyTabView(this,downline_title));
			downlinespec.setContent(new Intent(this, BusDownLine.class).putExtra("busline", busline));
			
			
			// The add order sets the indices: 0 is the details tab used by setCurrentTab(0), and
			// the order matches the three backgrounds in onTabChanged.
			tabHost.addTab(infospec); // Adding bus info tab
			tabHost.addTab(uplinespec); // Adding upline tab
			tabHost.addTab(downlinespec); // Adding downline tab
			
			tabHost.setCurrentTab(0);
			// The listener is registered only after the first tab is selected, so the first tab's
			// background is applied here directly.
			tabHost.getTabWidget().setBackgroundResource(R.drawable.tab2first);
			
			
			
			tabHost.setOnTabChangedListener(this);
			// Runs after all tabs are added so every indicator child exists; each one gets the
			// height Util.getPixel returns for 66.
			for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
			{
				tabHost.getTabWidget().getChildAt(i).getLayoutParams().height =
					Util.getPixel(this, 66);
			}
		}
	}
	
	/**
	 * Tab indicator made of an ImageView with no image above a TextView. The label gets the "행"
	 * suffix, size 12 and the normal colour only when it is non-empty.
	 */
	private class MyTabView extends LinearLayout {

		/**
		 * Public so onTabChanged can recolour the label of the current tab.
		 */
		public TextView tv;

		public MyTabView(Context c, String label) {
			super(c);
			LinearLayout.LayoutParams paramimage =                
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Util.getPixel(BusInfoActivity.this, 30));
			paramimage.gravity=Gravity.CENTER_HORIZONTAL;
			paramimage.topMargin = Util.getPixel(c, 5);
			ImageView iv = new ImageView(c);
			setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams param = 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Util.getPixel(BusInfoActivity.this, 67));
			param.gravity=Gravity.CENTER|Gravity.BOTTOM;
			// The 40 bottom margin is passed as raw pixels, unlike the heights, which go through
			// Util.getPixel.
			param.setMargins(0, 0, 0, 40);
			tv = new TextView(c);
			if(!label.equals("")) {
				tv.setText(label+"행");
				tv.setTextSize(12);
				tv.setTextColor(getResources().getColor(R.color.NormalTextColor));
				
			}
			
			addView(iv, paramimage);
			addView(tv, param);
		}
    }


	@Override
	public void onTabChanged(String tabId) {
		for(int i=0;i<tabHost.getChildCount();i++)
		{
			View view = tabHost.getChildAt(i);
			if(view instanceof MyTabView)
			{
				final MyTabView myTabView = (MyTabView)view;
				myTabView.tv.setTextColor(getResources().getColor(R.color.NormalTextColor));	
			}
		}
		// Every branch first resets the previously highlighted label. Only the direction tabs then
		// highlight the current label and remember it, so returning to BusInfo leaves no label
		// highlighted.
		if(tabId == "BusInfo") {
			if(pretabview != null) {
				pretabview.tv.setTextColor(getResources().getColor(R.color.NormalTextColor));
			}
			tabHost.getTabWidget().setBackgroundResource(R.drawable.tab2first);
		} else if(tabId == "Upline") {
			if(pretabview != null) {
				pretabview.tv.setTextColor(getResources().getColor(R.color.NormalTextColor));
			}
			tabHost.getTabWidget().setBackgroundResource(R.drawable.tab2second);	
			// The cast holds because every indicator added in onCreate is a MyTabView.
			final MyTabView myTabView = (MyTabView)tabHost.getCurrentTabView();
			myTabView.tv.setTextColor(getResources().getColor(R.color.PressTextColor));
			pretabview = myTabView;
		} else if(tabId == "Downline") {
			if(pretabview != null) {
				pretabview.tv.setTextColor(getResources().getColor(R.color.NormalTextColor));
			}
			tabHost.getTabWidget().setBackgroundResource(R.drawable.tab2third);
			final MyTabView myTabView = (MyTabView)tabHost.getCurrentTabView();
			myTabView.tv.setTextColor(getResources().getColor(R.color.PressTextColor));
			pretabview = myTabView;
		}
	}
}
