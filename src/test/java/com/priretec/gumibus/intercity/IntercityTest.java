/*
 * Exercises the intercity screens under Robolectric: the tab host reached from Main with its web
 * tabs and notice dialog, the timetable form, its departure picker and result list, banner hiding
 * with the keyboard, and the no-database and bookmark screens. tab() builds each tab's activity
 * from its spec intent, url() reads what a web tab loaded, and strip() reads which drawable backs
 * the tab strip. reset clears the system properties after every test, so no property set by one
 * test reaches the next.
 */
package com.priretec.gumibus.intercity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.priretec.gumibus.AppStart;
import com.priretec.gumibus.ExEditText;
import com.priretec.gumibus.Intercity_Main;
import com.priretec.gumibus.NoCard;
import com.priretec.gumibus.Main;
import com.priretec.gumibus.R;
import com.priretec.gumibus.expressbus.Express;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IntercityTest {
	@After
	public void reset() {
		// Cleared after every test, because the tests set these system properties directly and
		// would otherwise affect each other.
		System.clearProperty("stub.down");
		System.clearProperty("stub.busads.intercity");
	}

	private static IntercityTab fromMain() throws Exception {
		Main main = AppStart.launch();
		main.findViewById(R.id.main_intercity_bus).performClick();
		IntercityTab tab = (IntercityTab) AppStart.next(main);
		// Lets work posted on the main looper within 100 ms run, so a notice dialog shown after
		// start can be checked by the caller.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return tab;
	}

	/** Robolectric's TabHost starts no tab activities: this selects tab i and starts the activity its spec names. */
	private static Activity tab(TabActivity host, int i) throws Exception {
		TabHost tabs = host.getTabHost();
		tabs.setCurrentTab(i);
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs).getCurrentTabSpec());
		Intent intent = spec.getContentAsIntent();
		// Each call builds a new activity of the class named by the spec's intent and passes that
		// intent to it; setup runs it to the resumed state.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	private static String url(Activity page) {
		return shadowOf((WebView) page.findViewById(R.id.WebView)).getLastLoadedUrl();
	}

	private static int strip(TabActivity host) {
		// Resource id of the drawable the tab strip background was made from; it changes when the
		// selected tab changes.
		return shadowOf(host.getTabHost().getTabWidget().getBackground()).getCreatedFromResId();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void mainIntercityButtonShowsWebTabsAndNotice() throws Exception {
		// The notice text is set through this property and must appear word for word in the
		// dialog.
		System.setProperty("stub.busads.intercity", "설 연휴 임시차 운행");
		IntercityTab tab = fromMain();
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals("설 연휴 임시차 운행", text(notice.getWindow().getDecorView(), R.id.message_notice));
		// The strip starts as inter_tabfirst and is inter_third once tab 1 has been selected.
		assertEquals(R.drawable.inter_tabfirst, strip(tab));
		assertEquals("https://m.busterminal.or.kr:444/1_rese/", url(tab(tab, 0)));
		assertEquals("https://m.busterminal.or.kr:444/2_iden/", url(tab(tab, 1)));
		assertEquals(R.drawable.inter_third, strip(tab));
	}

	@Test
	public void noNoticeWhenStartServerIsDown() throws Exception {
		// With the start server host down no dialog appears, yet the first web tab still loads its
		// page.
		System.setProperty("stub.down", "www.busads.example");
		IntercityTab tab = fromMain();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals("https://m.busterminal.or.kr:444/1_rese/", url(tab(tab, 0)));
	}

	private static Intercity form() throws Exception {
		// The first tab of Intercity_Main is the Intercity form, so the cast holds.
		return (Intercity) tab(Robolectric.buildActivity(Intercity_Main.class).setup().get(), 0);
	}

	private static Startbus pick(Intercity form) {
		((ListView) form.findViewById(R.id.intercity)).performItemClick(null, 1, 1);
		return (Startbus) AppStart.next(form);
	}

	@Test
	public void timetableSearchListsTimesAndFares() throws Exception {
		Intercity form = form();
		Startbus startbus = pick(form);
		ExEditText box = (ExEditText) startbus.findViewById(R.id.intercitystart);
		// "대" matches exactly two entries in the picker list.
		box.setText("대");
		ListView list = (ListView) startbus.findViewById(R.id.listview_startbus);
		assertEquals(2, list.getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Robolectric does not deliver results by itself, so the picker's result intent is passed
		// back to the form here.
		shadowOf(form).receiveResult(new Intent(form, Startbus.class), Activity.RESULT_OK, shadowOf(startbus).getResultIntent());
		ListView rows = (ListView) form.findViewById(R.id.intercity);
		assertEquals("대구", text(rows.getAdapter().getView(1, null, rows), R.id.intercity_right));

		form.findViewById(R.id.intercity_search).performClick();
		IntercityResult result = (IntercityResult) AppStart.next(form);
		assertEquals("대구", text(result.getWindow().getDecorView(), R.id.intercity_result_right));
		ListView times = (ListView) result.findViewById(R.id.intercity_result);
		ListAdapter a = times.getAdapter();
		// Seven departure rows plus one more; index 7, the last, carries 어른: 4500원 in its charge
		// text.
		assertEquals(7 + 1, a.getCount());
		View first = a.getView(0, null, times);
		assertEquals("시외버스", text(first, R.id.intercity_result_kind));
		assertEquals("6시30분", text(first, R.id.intercity_starttime));
		assertEquals("07시50분", text(a.getView(1, null, times), R.id.intercity_starttime));
		assertTrue(text(a.getView(7, null, times), R.id.intercity_charge).contains("어른: 4500원"));
	}

	@Test
	public void searchWithoutDestinationShowsMessage() throws Exception {
		Intercity form = form();
		form.findViewById(R.id.intercity_search).performClick();
		assertEquals("도착지를 선택하세요", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void searchBoxHidesBannerAndTellsNoMatch() throws Exception {
		Startbus startbus = pick(form());
		ExEditText box = (ExEditText) startbus.findViewById(R.id.intercitystart);
		// A touch down on the search box hides the ad banner.
		box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.GONE, startbus.findViewById(R.id.ad).getVisibility());
		box.setText("제주");
		// With no match the list is empty and the bookmark info text is shown in its place.
		assertEquals(0, ((ListView) startbus.findViewById(R.id.listview_startbus)).getCount());
		assertEquals(View.VISIBLE, startbus.findViewById(R.id.bookmarkinfoText).getVisibility());
		// The back key before the IME, plus 100 ms of posted work, brings the ad banner back.
		box.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, startbus.findViewById(R.id.ad).getVisibility());
	}

	@Test
	public void otherTabsOpenOnTheStrip() throws Exception {
		Intercity_Main host = Robolectric.buildActivity(Intercity_Main.class).setup().get();
		// In Intercity_Main the strip starts as express_third, and opening tabs 1 to 3 through
		// tab() leaves it unchanged.
		assertEquals(R.drawable.express_third, strip(host));
		Activity express = tab(host, 1);
		assertTrue(express instanceof Express && !express.isFinishing());
		assertTrue(tab(host, 2) instanceof Airport);
		assertTrue(tab(host, 3) instanceof IntercityBookmark);
		assertEquals(R.drawable.express_third, strip(host));
	}

	@Test
	public void keyboardTogglesTabBannerAndWebPageKeepsNavigation() throws Exception {
		IntercityTab tab = fromMain();
		Configuration c = new Configuration(tab.getResources().getConfiguration());
		c.hardKeyboardHidden = Configuration.KEYBOARDHIDDEN_YES;
		// Calling onConfigurationChanged directly with hardKeyboardHidden set to YES hides the ad,
		// and NO shows it again.
		tab.onConfigurationChanged(c);
		assertEquals(View.GONE, tab.findViewById(R.id.ad).getVisibility());
		c.hardKeyboardHidden = Configuration.KEYBOARDHIDDEN_NO;
		tab.onConfigurationChanged(c);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.ad).getVisibility());

		ActivityController<IntercityWebView> page = Robolectric.buildActivity(IntercityWebView.class).setup();
		WebView web = (WebView) page.get().findViewById(R.id.WebView);
		web.loadUrl("https://m.busterminal.or.kr:444/1_rese/step2");
		// Pausing and resuming must keep the page last loaded rather than load another URL.
		page.pause().resume();
		assertEquals("https://m.busterminal.or.kr:444/1_rese/step2", url(page.get()));
	}

	@Test
	@Config(application = NoCard.class)
	public void startbusClosesWithoutDatabase() {
		ActivityController<Startbus> c = Robolectric.buildActivity(Startbus.class).setup();
		assertTrue(c.get().isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("외장 메모리(SDCard)"));
		c.destroy();
	}

	@Test
	public void bookmarkScreenOpens() {
		IntercityBookmark bookmark = Robolectric.buildActivity(IntercityBookmark.class).setup().get();
		assertFalse(bookmark.isFinishing());
		// delItem is static, so it must be empty when the bookmark screen opens.
		assertTrue(IntercityBookmark.delItem.isEmpty());
	}
}
