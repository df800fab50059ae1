package com.priretec.gumibus.expressbus;

import static com.priretec.gumibus.expressbus.BookListSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.priretec.gumibus.AppStart;
import com.priretec.gumibus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EasyTicketBookListTest {
	/**
	 * In rows' "from to count date state" form, with tomorrow's date joined by '-'.
	 */
	private static final String ROW = "구미 동대구 1매 " + BookListSteps.tomorrow("-") + " 08:10출발 예약\n";

	@Test
	public void reviewListsTheBookingAndRefreshReadsItAgain() throws Exception {
		Activity list = BookListSteps.review(BookListSteps.receipt(2, BookListSteps.newCard()));
		assertEquals(ROW, rows(list));
		list.findViewById(R.id.express_book_list_cancel).performClick();
		// The list's cancel button is pressed and then reload, which reads the list again and must
		// give the same row.
		list.findViewById(R.id.bt_reload).performClick();
		assertEquals(ROW, rows(list));
	}

	@Test
	public void detailShowsTheBookingAndCancelDropsItFromTheList() throws Exception {
		Activity list = BookListSteps.review(BookListSteps.receipt(2, BookListSteps.newCard()));
		Activity detail = BookListSteps.detail(list, 0);
		String shown = BookListSteps.details(detail);
		assertEquals("구미\n동대구\n낙동고속\n우등고속\n1\n[취소]\n", shown.substring(shown.indexOf("구미")));
		BookListSteps.cancel(detail);
		// The cancel screen runs until it finishes, and then its result is passed back to the
		// detail screen and on to the list, which must now be empty.
		Activity cancel = AppStart.next(detail);
		BookingSteps.waitDone(cancel);
		BookingSteps.back(detail, cancel);
		BookingSteps.back(list, detail);
		assertEquals("", rows(list));
	}

	@Test
	public void lookupWithTheSiteDownShowsTheNotice() throws Exception {
		assertTrue(BookListSteps.noticeWhileDown(2, "www.easyticket.co.kr"));
	}

	@Test
	public void cancelWithoutAnswerShowsTheErrorAndKeepsTheBooking() throws Exception {
		Activity list = BookListSteps.review(BookListSteps.receipt(2, BookListSteps.newCard()));
		Activity detail = BookListSteps.detail(list, 0);
		BookListSteps.cancel(detail);
		// The host goes down after the cancel is confirmed and before the cancel screen is built,
		// so only the cancel request fails.
		System.setProperty("stub.down", "www.easyticket.co.kr");
		try {
			Activity cancel = AppStart.next(detail);
			BookingSteps.waitDone(cancel);
			assertFalse(cancel.isFinishing());
			assertEquals("에러", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			BookingSteps.confirm();
			BookingSteps.back(detail, cancel);
			// Even after the error is confirmed and its result is passed back, the detail screen
			// must stay open.
			assertFalse(detail.isFinishing());
		} finally {
			System.clearProperty("stub.down");
		}
	}
}
