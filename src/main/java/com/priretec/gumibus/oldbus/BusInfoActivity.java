/*
 * Hosts a three-tab screen for one bus line: a BusInfo tab, then Upline and Downline tabs that
 * list the line's stops through BusUpline and BusDownLine. onCreate copies the extras it receives
 * into the BusInfo intent, passes busline to both list tabs, and builds every indicator from
 * MyTabView. onTabChanged swaps the tab strip's background drawable to match the selected tab. It
 * also moves the pressed text colour from the label held in pretabview to the current one. Nothing
 * is built when the launching intent has no extras.
 */
package com.priretec.gumibus.oldbus;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.priretec.gumibus.R;

public class BusInfoActivity extends TabActivity implements
		TabHost.OnTabChangeListener {

	TabHost tabHost;

	/**
	 * Tab indicator laid out vertically: an ImageView with no image set, and a label below it.
	 * Direction tabs pass a terminal name; the BusInfo tab passes an empty string, so its label
	 * stays blank and only the strip background shows.
	 */
	private class MyTabView extends LinearLayout {
		public TextView tv;

		public MyTabView(Context c, String label) {
			super(c);
			LayoutParams paramimage = new LayoutParams(
					LayoutParams.WRAP_CONTENT, Util.getPixel(
							BusInfoActivity.this, 30));
			paramimage.gravity = Gravity.CENTER_HORIZONTAL;
			paramimage.topMargin = Util.getPixel(c, 5);
			ImageView iv = new ImageView(c);
			this.setOrientation(VERTICAL);
			LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,
					Util.getPixel(BusInfoActivity.this, 67));
			param.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			param.setMargins(0, 0, 0, 40);
			tv = new TextView(c);
			// A non-empty label gets the suffix 행 appended, so "A" becomes "A행". An empty label
			// keeps the TextView's default text, size and colour.
			if (!label.equals("")) {
				tv.setText(label + "행");
				tv.setTextSize(12);
				tv.setTextColor(getResources().getColor(
						R.color.NormalTextColor));
			}
			addView(iv, paramimage);
			addView(tv, param);
		}
	}

	/**
	 * Label that last got the pressed colour, so the next tab change can put it back to the normal
	 * colour; null until a direction tab has been selected.
	 */
	MyTabView pretabview = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			String busline = bundle.getString("busline");
			boolean issearch = bundle.getBoolean("issearch");
			boolean isup = bundle.getBoolean("isup");
			String start = bundle.getString("start");
			String downline_title = bundle.getString("upline");
			String upline_title = bundle.getString("downline");

			Intent businfo = new Intent(BusInfoActivity.this, BusInfo.class);
			businfo.putExtra("busline", busline);
			businfo.putExtra("issearch", issearch);
			businfo.putExtra("isup", isup);
			businfo.putExtra("start", start);
			businfo.putExtra("upline", upline_title);
			businfo.putExtra("downline", downline_title);
			tabHost = getTabHost();
			tabHost.addTab(tabHost.newTabSpec("BusInfo")
					.setIndicator(new MyTabView(this, "")).setContent(businfo));

			tabHost.addTab(tabHost
					.newTabSpec("Upline")
					.setIndicator(new MyTabView(this, upline_title))
					.setContent(
							new Intent(BusInfoActivity.this, BusUpline.class)
									.putExtra("busline", busline)));

			tabHost.addTab(tabHost
					.newTabSpec("Downline")
					.setIndicator(new MyTabView(this, downline_title))
					.setContent(
							new Intent(BusInfoActivity.this, BusDownLine.class)
									.putExtra("busline", busline)));

			// The listener is attached only after this, so the first tab's background is set
			// directly on the next line rather than through onTabChanged.
			tabHost.setCurrentTab(0);
			tabHost.getTabWidget().setBackgroundResource(R.drawable.tab2first);
			tabHost.setOnTabChangedListener(this);

			// Runs after all three tabs exist, so every indicator gets the same fixed height from
			// Util.getPixel.
			for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
				tabHost.getTabWidget().getChildAt(i).getLayoutParams().height = Util
						.getPixel(this, 66);
			}
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		for (int i = 0; i < tabHost.getChildCount(); i++) {
			View view = tabHost.getChildAt(i);
			if (view instanceof MyTabView) {
				MyTabView myTabView = (MyTabView) view;
				myTabView.tv.setTextColor(getResources().getColor(
						R.color.NormalTextColor));
			}
		}
		// Each branch first resets the previous highlight. Only the direction tabs then highlight
		// their own label, since the BusInfo indicator has no text. The cast to MyTabView holds
		// because every indicator added in onCreate is one.
		if (tabId == "BusInfo") {
			if (pretabview != null) {
				pretabview.tv.setTextColor(getResources().getColor(
						R.color.NormalTextColor));
			}
			tabHost.getTabWidget().setBackgroundResource(R.drawable.tab2first);
		} else if (tabId == "Upline") {
			if (pretabview != null) {
				pretabview.tv.setTextColor(getResources().getColor(
						R.color.NormalTextColor));
			}
			tabHost.getTabWidget()
					.setBackgroundResource(R.drawable.tab2second);
			MyTabView myTabView = (MyTabView) tabHost.getCurrentTabView();
			myTabView.tv.setTextColor(getResources().getColor(
					R.color.PressTextColor));
			pretabview = myTabView;
		} else if (tabId == "Downline") {
			if (pretabview != null) {
				pretabview.tv.setTextColor(getResources().getColor(
						R.color.NormalTextColor));
			}
			tabHost.getTabWidget().setBackgroundResource(R.drawable.tab2third);
			MyTabView myTabView = (MyTabView) tabHost.getCurrentTabView();
			myTabView.tv.setTextColor(getResources().getColor(
					R.color.PressTextColor));
			pretabview = myTabView;
		}
	}

}
