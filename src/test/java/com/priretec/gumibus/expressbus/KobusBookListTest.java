/*
 * Drives the booking list end to end. Each test makes a booking through BookListSteps: a new card,
 * a receipt for it, then the review list. It then clicks filters, reload, the detail screen and
 * the card cancel, and compares the row text that rows() renders. A cancellation made outside the
 * app is done by posting the card and the item's reservation date and sequence to the inquiry page
 * with Jsoup, so those fields are read from item 0 before the post. The last test only checks the
 * notice shown when a lookup finds the host down.
 */
package com.priretec.gumibus.expressbus;

import static com.priretec.gumibus.expressbus.BookListSteps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.priretec.gumibus.AppStart;
import com.priretec.gumibus.R;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KobusBookListTest {
	@Test
	public void reviewListsTheBookingWithFiltersAndRefresh() throws Exception {
		String card = BookListSteps.newCard();
		Activity list = BookListSteps.review(BookListSteps.receipt(0, card));
		// Expected row for one seat on tomorrow's 06:30 departure, with '.' as the date separator
		// and ending in 예약; later checks reuse it with 예약 swapped for 취소.
		String booked = "구미 서울경부 1매 " + BookListSteps.tomorrow(".") + " 06:30출발 예약\n";
		assertEquals(booked, rows(list));
		list.findViewById(R.id.bt_reload).performClick();
		// After a reload the cancel filter has no rows, because the only booking is still live;
		// the book filter then shows it again.
		list.findViewById(R.id.express_book_list_cancel).performClick();
		assertEquals("", rows(list));
		list.findViewById(R.id.express_book_list_book_text).performClick();
		assertEquals(booked, rows(list));
		// cancelled at the operator meanwhile: the cancelled filter shows it once refreshed
		list.findViewById(R.id.express_book_cancel_text).performClick();
		// Item 0 carries the reservation date and sequence that, with the card, name this booking
		// in the cancel post.
		KobusBookItem it = ((ExpressBookList) list).item.get(0);
		Jsoup.connect("https://www.kobus.co.kr/web/04_inquiry/inquiry03_1.jsp").data("pCAD_NO", card)
				.data("ResDte", it.getInResDte()).data("ResSeq", it.getInResSeq()).post();
		// The reload reads the bookings again, and only then does the row end in 취소 instead of 예약.
		list.findViewById(R.id.bt_reload).performClick();
		assertEquals(booked.replace("예약\n", "취소\n"), rows(list));
		// the second refresh reads this page's values, not the first page's
		assertEquals("2", ((ExpressBookList) list).item.get(0).getInTcsSta());
		// The all filter lists cancelled bookings as well, so the same single row remains.
		list.findViewById(R.id.express_book_list_all).performClick();
		assertEquals(booked.replace("예약\n", "취소\n"), rows(list));
	}

	@Test
	public void cancelWithoutAnswerOrRefusedLeavesTheDetailOpen() throws Exception {
		String card = BookListSteps.newCard();
		Activity list = BookListSteps.review(BookListSteps.receipt(0, card));
		Activity detail = BookListSteps.detail(list, 0);
		KobusBookItem it = ((ExpressBookList) list).item.get(0);
		for (int i = 0; i < 2; i++) {
			BookListSteps.cancel(detail);
			Activity cardInfo = AppStart.next(detail);
			((EditText) cardInfo.findViewById(R.id.express_year_input)).setText(i == 0 ? "" : "2029"); // year left empty first
			((EditText) cardInfo.findViewById(R.id.express_month_input)).setText("07");
			((EditText) cardInfo.findViewById(R.id.express_jumin_input)).setText("1234567");
			if (i == 0) System.setProperty("stub.down", "www.kobus.co.kr"); // no answer
			else Jsoup.connect("https://www.kobus.co.kr/web/04_inquiry/inquiry03_1.jsp").data("pCAD_NO", card) // refused: cancelled elsewhere
					.data("ResDte", it.getInResDte()).data("ResSeq", it.getInResSeq()).post();
			// The finally clears stub.down even if the click throws, so the setting cannot reach
			// the second pass or later tests.
			try {
				cardInfo.findViewById(R.id.express_finish).performClick();
			} finally {
				System.clearProperty("stub.down");
			}
			// A missing extra would read as -1, so 0 proves the card screen set num on both
			// failing paths.
			assertEquals(0, shadowOf(cardInfo).getResultIntent().getIntExtra("num", -1));
			BookingSteps.back(detail, cardInfo);
			assertFalse(detail.isFinishing());
		}
	}

	@Test
	public void detailShowsTheBookingAndCancelWithTheCardMarksItCancelled() throws Exception {
		String card = BookListSteps.newCard();
		Activity list = BookListSteps.review(BookListSteps.receipt(0, card));
		list.findViewById(R.id.express_book_list_book).performClick();
		Activity detail = BookListSteps.detail(list, 0);
		// Short Korean weekday of tomorrow, shown in brackets after tomorrow's date; Java returns
		// 금 if tomorrow is a Friday.
		String day = LocalDate.now().plusDays(1).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.KOREAN);
		// The detail text lists, in order, the state, today's date, tomorrow's date and weekday,
		// 06:30, the two terminals, 금오고속, 우등고속, the counts 1매 and 0매, and the [취소] label.
		assertEquals("예약\n" + LocalDate.now().toString().replace('-', '.') + "\n" + BookListSteps.tomorrow(".") + "(" + day
				+ ")\n06:30\n구미\n서울경부\n금오고속\n우등고속\n1매\n0매\n[취소]\n", BookListSteps.details(detail));
		BookListSteps.cancel(detail);
		Activity cardInfo = AppStart.next(detail);
		// The card screen fills its fourth group from index 12 onward, which for a 16-character
		// card number is the last four characters.
		assertEquals(card.substring(12), BookListSteps.field(cardInfo, R.id.express_book_card_num_input_four));
		((EditText) cardInfo.findViewById(R.id.express_year_input)).setText("2029");
		((EditText) cardInfo.findViewById(R.id.express_month_input)).setText("07");
		((EditText) cardInfo.findViewById(R.id.express_jumin_input)).setText("1234567");
		cardInfo.findViewById(R.id.express_finish).performClick();
		// Going back through detail to list must show the booking in the cancelled state without
		// an explicit reload.
		BookingSteps.back(detail, cardInfo);
		BookingSteps.back(list, detail);
		assertEquals("구미 서울경부 1매 " + BookListSteps.tomorrow(".") + " 06:30출발 취소\n", rows(list));
		// Reopening row 0 shows the cancelled heading 예약 취소 at the top of the detail.
		assertTrue(BookListSteps.details(BookListSteps.detail(list, 0)).startsWith("예약 취소\n"));
	}

	@Test
	public void lookupWithTheSiteDownShowsTheNotice() throws Exception {
		assertTrue(BookListSteps.noticeWhileDown(0, "www.kobus.co.kr"));
	}
}
