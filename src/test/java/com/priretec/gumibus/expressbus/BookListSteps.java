package com.priretec.gumibus.expressbus;

import static com.priretec.gumibus.expressbus.BookingSteps.back;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priretec.gumibus.AppStart;
import com.priretec.gumibus.R;

import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** A booking made as a user makes it, its receipt's review button and the booking list's rows. */
final class BookListSteps {
	private static int cards;

	private BookListSteps() {
	}

	/** A card number of this test run's own (the stand-in keeps bookings per card for the whole run), passing its card rule. */
	static String newCard() {
		String s = String.format("9410%011d", System.nanoTime() % 100000000000L + ++cards);
		int sum = 0;
		for (int i = 0; i < 15; i++) {
			int d = s.charAt(14 - i) - '0';
			sum += i % 2 == 0 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
		}
		return s + (10 - sum % 10) % 10;
	}

	/** Books one adult seat of tomorrow's first bus with the site's operator and returns the receipt. */
	static Activity receipt(int site, String card) throws Exception {
		Activity result = site == 0 ? BookingSteps.timetable(0, 180, "구미", 10, "서울경부")
				: site == 1 ? BookingSteps.timetable(1, 520, "구미", 100, "동서울") : BookingSteps.timetable(2, 250, "구미", 330, "동대구");
		if (site == 2) {
			Activity cardInfo = BookingSteps.tapDeparture(result, 1);
			BookingSteps.card(cardInfo, card);
			Activity chair = AppStart.next(cardInfo);
			Activity map = BookingSteps.passengers(chair, 1, 0);
			BookingSteps.pickSeats(map, 1);
			map.findViewById(R.id.chair_choice_next).performClick();
			BookingSteps.confirm();
			back(chair, map);
			back(cardInfo, chair);
			back(result, cardInfo);
		} else {
			Activity chair = BookingSteps.tapDeparture(result, 0);
			Activity map = BookingSteps.passengers(chair, 1, 0);
			BookingSteps.pickSeats(map, 1);
			map.findViewById(R.id.chair_choice_next).performClick();
			Activity cardInfo = AppStart.next(map);
			BookingSteps.card(cardInfo, card);
			BookingSteps.confirm();
			Activity ad = AppStart.next(cardInfo);
			BookingSteps.waitDone(ad);
			back(cardInfo, ad);
			back(map, cardInfo);
			back(chair, map);
			back(result, chair);
		}
		return AppStart.next(result);
	}

	/** The receipt's review button, then the booking list it opens once the operator's list is read. */
	static Activity review(Activity receipt) throws InterruptedException {
		receipt.findViewById(R.id.express_book_result_review).performClick();
		return BookingSteps.waitNext(AppStart.next(receipt));
	}

	/** The list's ad screen for site with host down, run until it finishes or shows its notice; true if the notice shows. */
	static boolean noticeWhileDown(int site, String host) throws InterruptedException {
		ShadowAlertDialog.reset();
		System.setProperty("stub.down", host);
		try {
			Activity ad = Robolectric.buildActivity(BookListAd.class, new Intent().putExtra("num", newCard()).putExtra("mode", site))
					.setup().get();
			BookingSteps.waitDone(ad);
			return ShadowAlertDialog.getLatestAlertDialog() != null;
		} finally {
			System.clearProperty("stub.down");
		}
	}

	/** Tomorrow as yyyy, MM and dd joined by sep. */
	static String tomorrow(String sep) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		return String.format("%d%s%02d%s%02d", c.get(Calendar.YEAR), sep, c.get(Calendar.MONTH) + 1, sep, c.get(Calendar.DATE));
	}

	/** The list's rows as "from to count date state", state 예약 or 취소 after the label image. */
	static String rows(Activity list) {
		ListView l = (ListView) list.findViewById(R.id.listview_express_book_list);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			int state = shadowOf(((ImageView) v.findViewById(R.id.express_book_list_state)).getDrawable()).getCreatedFromResId();
			b.append(text(v, R.id.express_book_list_start_tr)).append(' ').append(text(v, R.id.express_book_list_end_tr))
					.append(' ').append(text(v, R.id.express_book_list_ticket_num)).append(' ')
					.append(text(v, R.id.express_book_list_date)).append(' ')
					.append(state == R.drawable.booklist_cancel_text ? "취소" : "예약").append('\n');
		}
		return b.toString();
	}

	private static CharSequence text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText();
	}

	/** Taps row pos of the list and returns the detail screen it opens. */
	static Activity detail(Activity list, int pos) {
		ListView l = (ListView) list.findViewById(R.id.listview_express_book_list);
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
		return AppStart.next(list);
	}

	/** The detail rows' texts, one line each, and "[취소]" when the cancel button is offered. */
	static String details(Activity detail) {
		ListView l = (ListView) detail.findViewById(R.id.list_express);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			b.append(v.findViewById(R.id.express_book_detail_cancel) != null ? "[취소]" : text(v, R.id.express_detail_right)).append('\n');
		}
		return b.toString();
	}

	/** Taps the detail's cancel button and confirms its question. */
	static void cancel(Activity detail) {
		ListView l = (ListView) detail.findViewById(R.id.list_express);
		l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l).findViewById(R.id.express_book_detail_cancel).performClick();
		BookingSteps.confirm();
	}

	static String field(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}
}
