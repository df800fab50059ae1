/*
 * Tests the my-bookings tab of the express screens. It covers saving a card number, refusing
 * numbers of the wrong length, and opening each operator's reservation list in a WebView for a
 * typed card. books() reaches the tab through Main and Express_Main and starts its activity by
 * hand. lookUp chains a row tap, the inquiry screen and the WebView screen through AppStart.next.
 * The PostWebView shadow keeps what postUrl was given, so a test can check the posted body.
 * stub.down is set only inside try/finally, so it cannot stay set for later tests.
 */
package com.priretec.gumibus.expressbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.priretec.gumibus.AppStart;
import com.priretec.gumibus.Main;
import com.priretec.gumibus.R;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExpressBooksTest.PostWebView.class)
public class ExpressBooksTest {
	/** Also keeps what a WebView is given to post (Robolectric's keeps loaded URLs only). */
	@Implements(WebView.class)
	public static class PostWebView extends ShadowWebView {
		/**
		 * The last postUrl call as "url body", with the body decoded as UTF-8; null until postUrl
		 * is called.
		 */
		String posted;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			posted = url + " " + new String(data, StandardCharsets.UTF_8);
		}
	}

	/**
	 * The four card-number fields of the tab's save form, in the order the number is split; the
	 * tests use four digits per field.
	 */
	private static final int[] SAVE = {R.id.express_book_card_num_input_one_save, R.id.express_book_card_num_input_two_save,
			R.id.express_book_card_num_input_three_save, R.id.express_book_card_num_input_four_save};
	/**
	 * The same four fields on the inquiry screen.
	 */
	private static final int[] ASK = {R.id.express_book_card_num_input_one, R.id.express_book_card_num_input_two,
			R.id.express_book_card_num_input_three, R.id.express_book_card_num_input_four};

	/** Main's express button, then the my-bookings tab (Robolectric's TabHost starts no tab activity: its intent is started here). */
	private static Activity books() throws Exception {
		Main main = AppStart.launch();
		main.findViewById(R.id.main_express_bus).performClick();
		Express_Main tabs = (Express_Main) AppStart.next(main);
		tabs.getTabHost().setCurrentTab(2);
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs.getTabHost()).getCurrentTabSpec());
		return Robolectric.buildActivity(ExpressBooks.class, spec.getContentAsIntent()).setup().get();
	}

	/**
	 * Fills the four fields in order; parts must hold at least four strings, and an empty string
	 * leaves a field empty.
	 */
	private static void type(Activity a, int[] ids, String... parts) {
		for (int i = 0; i < 4; i++) ((EditText) a.findViewById(ids[i])).setText(parts[i]);
	}

	/**
	 * Joins the four fields in order, e.g. "1234", "5678", "1234", "5670" gives 1234567812345670,
	 * the value the save test compares.
	 */
	private static String text(Activity a, int[] ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids) b.append(((EditText) a.findViewById(id)).getText());
		return b.toString();
	}

	/** Taps an operator row, types the card on the inquiry screen and returns the WebView it opens. */
	private static WebView lookUp(Activity books, int row, String... card) {
		books.findViewById(row).performClick();
		Activity inquiry = AppStart.next(books);
		type(inquiry, ASK, card);
		inquiry.findViewById(R.id.express_book_finish).performClick();
		return (WebView) AppStart.next(inquiry).findViewById(R.id.WebView);
	}

	@Test
	public void savedCardNumberIsLoadedOnTheNextVisit() throws Exception {
		Activity a = books();
		// On a first visit no number is stored, and a toast says so.
		assertEquals("저장되있는 카드번호가 없습니다.", ShadowToast.getTextOfLatestToast());
		type(a, SAVE, "1234", "5678", "1234", "5670");
		a.findViewById(R.id.express_book_card_normal).performClick();
		assertEquals("저장되었습니다.", ShadowToast.getTextOfLatestToast());
		// A second visit reads the saved number back into the four save fields.
		Activity again = books();
		assertEquals("저장되있던 카드번호가 세팅되었습니다. ", ShadowToast.getTextOfLatestToast());
		assertEquals("1234567812345670", text(again, SAVE));
	}

	@Test
	public void cardNumberOfWrongLengthIsNotSaved() throws Exception {
		Activity a = books();
		type(a, SAVE, "1234", "5678", "1234", "");
		a.findViewById(R.id.express_book_card_normal).performClick();
		// Twelve digits fall below the 13 to 16 allowed, so the length toast shows and no
		// card_num.txt file is written.
		assertEquals("13~16자리의 수를 입력 해주세요", ShadowToast.getTextOfLatestToast());
		assertFalse(a.getFileStreamPath("card_num.txt").exists());
	}

	@Test
	public void kobusRowOpensTheMobileReservationListForTheCard() throws Exception {
		// The kobus row posts the joined card number as pCreditNo to the reservation list page
		// rather than loading it.
		WebView web = lookUp(books(), R.id.express_kobus_row, "1234", "5678", "1234", "5670");
		assertEquals("https://m.kobus.co.kr/web/m/change_reservation/list_rese.jsp pCreditNo=1234567812345670",
				((PostWebView) Shadow.extract(web)).posted);
	}

	@Test
	public void kobusListOpensOnAWifiOnlyDevice() throws Exception {
		// Wifi is connected and there is no mobile network, and the lookup must still reach the
		// same post.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		WebView web = lookUp(books(), R.id.express_kobus_row, "1234", "5678", "1234", "5670");
		assertEquals("https://m.kobus.co.kr/web/m/change_reservation/list_rese.jsp pCreditNo=1234567812345670",
				((PostWebView) Shadow.extract(web)).posted);
	}

	@Test
	public void hticketRowOpensTheMobileListAfterItsHomePage() throws Exception {
		// Fifteen digits are within range. This row first loads the operator's mobile home page,
		// and only loads the list, with cardNum in the query, after that page finishes.
		WebView web = lookUp(books(), R.id.express_hticket_row, "1234", "5678", "1234", "567");
		ShadowWebView s = shadowOf(web);
		assertEquals("https://m.easyticket.co.kr", s.getLastLoadedUrl());
		// Page callbacks are not fired here on their own, so the test calls onPageFinished itself
		// to drive the second load.
		s.getWebViewClient().onPageFinished(web, s.getLastLoadedUrl());
		assertEquals("https://m.easyticket.co.kr/change_reservation/confirm_res_list.jsp?cardNum=123456781234567",
				s.getLastLoadedUrl());
	}

	@Test
	public void inquiryRefusesACardNumberOfWrongLength() throws Exception {
		Activity books = books();
		books.findViewById(R.id.express_kobus_row).performClick();
		Activity inquiry = AppStart.next(books);
		type(inquiry, ASK, "1234", "5678", "12", "");
		inquiry.findViewById(R.id.express_book_finish).performClick();
		assertEquals("13~16자리의 수를 입력 해주세요", ShadowToast.getTextOfLatestToast());
		// No activity starts when the length check fails.
		assertNull(shadowOf(inquiry).getNextStartedActivity());
	}

	@Test
	public void inquiryLookupWithTheSitesDownShowsTheNotice() throws Exception {
		// All three hosts are listed so that each of modes 0 to 2 meets its site down.
		System.setProperty("stub.down", "www.kobus.co.kr,www.hticket.co.kr,www.easyticket.co.kr");
		try {
			for (int mode = 0; mode < 3; mode++) {
				// Clears the previous mode's dialog, so the assertion sees only this mode's.
				ShadowAlertDialog.reset();
				ExpressBookInquiryNum a = Robolectric.buildActivity(ExpressBookInquiryNum.class,
						new Intent().putExtra("mode", mode)).setup().get();
				// The inquiry's background thread is started directly, as a daemon so it cannot
				// keep the JVM alive; waitDone then waits for the activity to finish its work.
				ExpressBookInquiryNum.BackThread t = a.new BackThread();
				t.setDaemon(true);
				t.start();
				BookingSteps.waitDone(a);
				assertNotNull("mode " + mode, ShadowAlertDialog.getLatestAlertDialog());
			}
		} finally {
			System.clearProperty("stub.down");
		}
	}
}
