/*
 * Tests the booking list of site 1 for a card that has just booked one seat: its status filters,
 * reloading, the detail screen and cancelling. Each test makes the booking through BookListSteps
 * and then opens the list. cancelElsewhere posts a cancel straight to the operator, so the app's
 * list and the operator disagree until the app asks again. stub.down is set around a single call
 * and cleared in finally.
 */
package com.priretec.gumibus.expressbus;

import static com.priretec.gumibus.expressbus.BookListSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.priretec.gumibus.R;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HticketBookListTest {
	/**
	 * The expected start of every row: the route, one ticket, tomorrow's date joined with hyphens,
	 * and 07:00. The status follows it.
	 */
	private static final String ROW = "구미 동서울 1매 " + BookListSteps.tomorrow("-") + " 07:00출발 ";

	/** Cancels the list's first booking at the operator, as another device would. */
	private static void cancelElsewhere(Activity list) throws Exception {
		// Hitem holds the listed bookings; index 0 is the one this test booked.
		HticketBookItem it = ((ExpressBookList) list).Hitem.get(0);
		// Posts the card and reservation numbers to the operator's cancel action without going
		// through the app.
		Jsoup.connect("https://www.hticket.co.kr/booking/bookingCanGo.action").data("cardNbr", it.getCardNbr())
				.data("rsvNbr", it.getRsvNbr()).post();
	}

	@Test
	public void reviewListsTheBookingWithFiltersAndRefresh() throws Exception {
		Activity list = BookListSteps.review(BookListSteps.receipt(1, BookListSteps.newCard()));
		assertEquals(ROW + "예약\n", rows(list));
		// Showing only cancelled bookings empties the list while the booking is still held.
		list.findViewById(R.id.express_book_list_cancel).performClick();
		assertEquals("", rows(list));
		cancelElsewhere(list);
		// After the outside cancel, a reload shows the row as cancelled under the same filter.
		list.findViewById(R.id.bt_reload).performClick();
		assertEquals(ROW + "취소\n", rows(list));
		// The booked filter hides it, and tapping the card text shows it again.
		list.findViewById(R.id.express_book_list_book).performClick();
		assertEquals("", rows(list));
		list.findViewById(R.id.express_card_normal_text).performClick();
		assertEquals(ROW + "취소\n", rows(list));
	}

	@Test
	public void detailShowsTheBookingAndCancelMarksItCancelled() throws Exception {
		Activity list = BookListSteps.review(BookListSteps.receipt(1, BookListSteps.newCard()));
		// Under the booked filter, the detail ends with a [취소] entry; once cancelled, the detail
		// finishes and a fresh detail no longer has it.
		list.findViewById(R.id.express_book_list_book).performClick();
		Activity detail = BookListSteps.detail(list, 0);
		assertTrue(BookListSteps.details(detail).endsWith("\n구미\n동서울\n금오고속\n우등\n1매\n[취소]\n"));
		BookListSteps.cancel(detail);
		assertTrue(detail.isFinishing());
		BookingSteps.back(list, detail);
		assertEquals(ROW + "취소\n", rows(list));
		assertFalse(BookListSteps.details(BookListSteps.detail(list, 0)).contains("[취소]"));
	}

	@Test
	public void cancelWithoutAnswerIsNotReportedAsDone() throws Exception {
		Activity list = BookListSteps.review(BookListSteps.receipt(1, BookListSteps.newCard()));
		Activity detail = BookListSteps.detail(list, 0);
		// Only the cancel request meets the site down.
		System.setProperty("stub.down", "www.hticket.co.kr");
		try {
			BookListSteps.cancel(detail);
		} finally {
			System.clearProperty("stub.down");
		}
		// Closing the dialog finishes the detail with no result intent, so the list is not told of
		// a cancel.
		BookingSteps.confirm();
		assertTrue(detail.isFinishing());
		assertNull(shadowOf(detail).getResultIntent());
	}

	@Test
	public void cancelOfABookingNoLongerHeldShowsTheOperatorsMessage() throws Exception {
		Activity list = BookListSteps.review(BookListSteps.receipt(1, BookListSteps.newCard()));
		Activity detail = BookListSteps.detail(list, 0);
		// The booking is gone at the operator first, so the app's own cancel shows the operator's
		// error text in the dialog.
		cancelElsewhere(list);
		BookListSteps.cancel(detail);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("오류메세지 : 취소할 수 있는 예매내역이 없습니다.",
				((TextView) d.findViewById(android.R.id.message)).getText().toString());
		BookingSteps.confirm();
		assertTrue(detail.isFinishing());
		assertNull(shadowOf(detail).getResultIntent());
	}

	@Test
	public void lookupWithTheSiteDownShowsTheNotice() throws Exception {
		assertTrue(BookListSteps.noticeWhileDown(1, "www.hticket.co.kr"));
	}
}
