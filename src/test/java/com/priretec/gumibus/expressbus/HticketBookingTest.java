/*
 * Tests booking on site 1: choosing seats, entering a card and reading the receipt. It also covers
 * a booking request that gets no answer, a site down at the next step, fewer seats than
 * passengers, and the seat map of a night premium bus. Each test opens tomorrow's timetable for
 * codes 520 and 100, taps a departure and sets the adult and child counts through BookingSteps.
 * The screens open in the order timetable, seat count, seat map, card and result, and the back
 * calls unwind them in reverse so the receipt can start from the timetable.
 */
package com.priretec.gumibus.expressbus;

import static com.priretec.gumibus.expressbus.BookingSteps.back;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.priretec.gumibus.AppStart;
import com.priretec.gumibus.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HticketBookingTest {
	@Test
	public void bookAdultAndChildWithHticket() throws Exception {
		Activity result = BookingSteps.timetable(1, 520, "구미", 100, "동서울");
		// Row 0 is the 07:00 departure the receipt expects.
		Activity chair = BookingSteps.tapDeparture(result, 0);
		Activity map = BookingSteps.passengers(chair, 1, 1);
		// The seat numbers come back as one string of two digits each, e.g. 0708 for seats 7 and
		// 8, which the receipt lists unpadded as 7,8.
		String seats = BookingSteps.pickSeats(map, 2);
		map.findViewById(R.id.chair_choice_next).performClick();
		Activity card = AppStart.next(map);
		BookingSteps.card(card, "1234567812345670");
		BookingSteps.confirm();
		Activity ad = AppStart.next(card);
		BookingSteps.waitDone(ad);
		back(card, ad);
		back(map, card);
		back(chair, map);
		back(result, chair);
		Activity receipt = AppStart.next(result);
		String rows = BookingSteps.rows((ListView) receipt.findViewById(R.id.list_express_book_result));
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		// One adult and one child are expected to total 34800.
		assertEquals(String.format("%d%02d%02d\n0700\n우등\n금오고속\n34800\n2매\n%d,%d\n", c.get(Calendar.YEAR),
				c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE), Integer.parseInt(seats.substring(0, 2)),
				Integer.parseInt(seats.substring(2))), rows);
	}

	@Test
	public void bookingRequestWithoutAnswerIsReportedAsFailed() throws Exception {
		Activity result = BookingSteps.timetable(1, 520, "구미", 100, "동서울");
		Activity map = BookingSteps.passengers(BookingSteps.tapDeparture(result, 0), 1, 0);
		BookingSteps.pickSeats(map, 1);
		map.findViewById(R.id.chair_choice_next).performClick();
		Activity card = AppStart.next(map);
		BookingSteps.card(card, "1234567812345670");
		System.setProperty("stub.down", "www.hticket.co.kr");
		try {
			// With the site down, the result screen stays open once its work ends; the second
			// confirm closes it, and num 0 in its result intent reports the failure.
			BookingSteps.confirm();
			Activity ad = AppStart.next(card);
			BookingSteps.waitDone(ad);
			assertFalse(ad.isFinishing());
			BookingSteps.confirm();
			assertEquals(0, shadowOf(ad).getResultIntent().getIntExtra("num", -1));
		} finally {
			System.clearProperty("stub.down");
		}
	}

	@Test
	public void siteDownOnNextSaysSoAndStays() throws Exception {
		Activity result = BookingSteps.timetable(1, 520, "구미", 100, "동서울");
		Activity chair = BookingSteps.tapDeparture(result, 0);
		// A second seat-count screen is opened just to reach a map; chair still holds the first
		// one, whose next button is tapped while the site is down.
		Activity map = BookingSteps.passengers(BookingSteps.tapDeparture(result, 0), 1, 0);
		BookingSteps.pickSeats(map, 1);
		System.setProperty("stub.down", "www.hticket.co.kr");
		ShadowToast.reset();
		try {
			chair.findViewById(R.id.chair_btnext).performClick();
			assertNull(shadowOf(chair).getNextStartedActivity());
			map.findViewById(R.id.chair_choice_next).performClick();
			assertNull(shadowOf(map).getNextStartedActivity());
			// Each of the two taps shows the connection toast and starts nothing.
			assertEquals(2, ShadowToast.shownToastCount());
			assertEquals("인터넷 연결을 확인하세요.", ShadowToast.getTextOfLatestToast());
		} finally {
			System.clearProperty("stub.down");
		}
	}

	@Test
	public void fewerSeatsThanPassengersAreRefused() throws Exception {
		Activity result = BookingSteps.timetable(1, 520, "구미", 100, "동서울");
		// Two adults but only one seat: the map refuses with a toast, starts nothing and keeps its
		// total info shown.
		Activity map = BookingSteps.passengers(BookingSteps.tapDeparture(result, 0), 2, 0);
		BookingSteps.pickSeats(map, 1);
		map.findViewById(R.id.chair_choice_next).performClick();
		assertEquals("예약 하신 매수와 같지 않습니다.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(map).getNextStartedActivity());
		assertTrue(map.findViewById(R.id.text_chair_total_info).isShown());
	}

	@Test
	public void nightPremiumBusGetsThePremiumSeatMap() throws Exception {
		Activity result = BookingSteps.timetable(1, 520, "구미", 100, "동서울");
		int last = ((ListView) result.findViewById(R.id.intercity_result)).getAdapter().getCount() - 1; // 23:30 심야우등
		Activity map = BookingSteps.passengers(BookingSteps.tapDeparture(result, last), 1, 0);
		// The premium map is told apart by having a num28 view and no num29.
		assertNotNull(map.findViewById(R.id.num28));
		assertNull(map.findViewById(R.id.num29));
	}
}
