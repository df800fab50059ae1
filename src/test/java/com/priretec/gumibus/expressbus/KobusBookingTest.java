/*
 * Covers express booking from the timetable to card payment. toCard walks the timetable, passenger
 * counter, seat map and card screen and returns all four activities, so a test can step back
 * through them in reverse. Successful bookings are checked against the receipt list and against
 * the seat-state page fetched with Jsoup. Failures check the alert or toast text and that no next
 * activity started. Other tests cover the down-host check on both next buttons, the
 * passenger-count floor and the seat map's delayed banner.
 */
package com.priretec.gumibus.expressbus;

import static com.priretec.gumibus.expressbus.BookingSteps.back;
import static com.priretec.gumibus.expressbus.BookingSteps.card;
import static com.priretec.gumibus.expressbus.BookingSteps.confirm;
import static com.priretec.gumibus.expressbus.BookingSteps.waitDone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.priretec.gumibus.AppStart;
import com.priretec.gumibus.R;

import java.time.Duration;
import java.util.Calendar;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KobusBookingTest {
	/** Timetable, passenger screen, seat map and card screen of tomorrow's 06:30 구미→서울경부 bus (28 seats). */
	private Activity[] toCard(int adults) throws Exception {
		// 180 and 10 are the same terminal codes the seat-state URL below sends as TER_FR and
		// TER_TO.
		Activity result = BookingSteps.timetable(0, 180, "구미", 10, "서울경부");
		Activity chair = BookingSteps.tapDeparture(result, 0);
		Activity map = BookingSteps.passengers(chair, adults, 0);
		BookingSteps.pickSeats(map, adults);
		map.findViewById(R.id.chair_choice_next).performClick();
		// Index 3 is the card screen started by the seat map's next button; tests go back s[3] to
		// s[2] to s[1] to s[0].
		return new Activity[] {result, chair, map, AppStart.next(map)};
	}

	@Test
	public void bookTwoSeatsWithKobus() throws Exception {
		Activity[] s = toCard(2);
		// Seats left are read before paying, so the final check can expect exactly two fewer.
		int left = remaining(s[0]);
		// The number ending in 0 is accepted here and in the seat-taken test, while the one ending
		// in 8 is refused in the test below.
		card(s[3], "1234567812345670");
		confirm();
		Activity ad = AppStart.next(s[3]);
		waitDone(ad);
		// Backing out in the reverse order of starting returns to the timetable, which then starts
		// the receipt screen read below.
		back(s[3], ad);
		back(s[2], s[3]);
		back(s[1], s[2]);
		back(s[0], s[1]);
		Activity receipt = AppStart.next(s[0]);
		String rows = BookingSteps.rows((ListView) receipt.findViewById(R.id.list_express_book_result));
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		// Calendar.MONTH counts from 0, hence the +1, and %02d pads it, so month index 2 prints as
		// 03 before 월.
		assertTrue(rows, rows.startsWith(String.format("%d년%02d월%02d일\n06:30\n우등고속\n", c.get(Calendar.YEAR),
				c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE))));
		// 48800 for 2매 means 24400 per seat for this departure.
		assertTrue(rows, rows.contains("\n48800\n2매\n"));
		// The last receipt line holds the seats as two-digit pairs; "0708" would give seats 7 and
		// 8.
		String seats = rows.trim().substring(rows.trim().lastIndexOf('\n') + 1);
		// the stand-in holds the booking: its seat map now shows both seats taken
		String sta = Jsoup.connect(String.format("http://www.kobus.co.kr/web/03_reservation/reservation01_1.jsp?BUS_GRA_I=0"
				+ "&TER_FR=180&TER_TO=10&TIM_TIM_I=0600&Tim_date_Day=%02d&Tim_date_Month=%02d&Tim_date_Year=%d&pCnt_050=0&pCnt_100=1",
				c.get(Calendar.DATE), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR))).get()
				.select("input[name=pSet_sta]").first().attr("value");
		// pSet_sta has one character per seat at index seat-1, so seat 07 is read at charAt(6);
		// both must be '1', the state this test expects for a booked seat.
		assertEquals('1', sta.charAt(Integer.parseInt(seats.substring(0, 2)) - 1));
		assertEquals('1', sta.charAt(Integer.parseInt(seats.substring(2, 4)) - 1));
		// and a new search counts them off the seats left
		assertEquals(left - 2, remaining(BookingSteps.timetable(0, 180, "구미", 10, "서울경부")));
	}

	/** The seats left that the timetable shows for its first departure. */
	private static int remaining(Activity result) {
		// Renders row 0 through the adapter and parses its remaining-seat text; text that is not
		// an integer throws NumberFormatException.
		ListView list = (ListView) result.findViewById(R.id.intercity_result);
		return Integer.parseInt(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.express_remainseat))
				.getText().toString());
	}

	@Test
	public void shortCardNumberIsRefusedOnTheCardScreen() throws Exception {
		Activity[] s = toCard(1);
		card(s[3], "123456781234");
		assertEquals("카드번호를 다시 확인해 주세요", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(s[3]).getNextStartedActivity());
	}

	@Test
	public void refusedCardShowsTheOperatorsMessage() throws Exception {
		Activity[] s = toCard(1);
		card(s[3], "1234567812345678");
		confirm();
		Activity ad = AppStart.next(s[3]);
		waitDone(ad);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("사용할 수 없는 카드"));
	}

	@Test
	public void seatTakenMeanwhileShowsTheOperatorsMessage() throws Exception {
		Activity[] s = toCard(1);
		card(s[3], "1234567812345670");
		confirm();
		waitDone(AppStart.next(s[3]));
		// Paying again for the same seat makes the second booking meet an occupied seat.
		card(s[3], "1234567812345670"); // the same seat again, as if another buyer had been first
		confirm();
		Activity again = AppStart.next(s[3]);
		waitDone(again);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("이미 예약된 좌석"));
	}

	@Test
	public void siteDownOnNextSaysSoAndStays() throws Exception {
		// chair and map come from two separate tapDeparture calls, so clicks on chair below do not
		// depend on map's state.
		Activity result = BookingSteps.timetable(0, 180, "구미", 10, "서울경부");
		Express_book_chair chair = (Express_book_chair) BookingSteps.tapDeparture(result, 0);
		Express_book_chair_choice map = (Express_book_chair_choice) BookingSteps.passengers(BookingSteps.tapDeparture(result, 0), 1, 0);
		BookingSteps.pickSeats(map, 1);
		System.setProperty("stub.down", "www.kobus.co.kr");
		// Resetting toasts first makes the count of four below cover only these clicks.
		ShadowToast.reset();
		try {
			chair.findViewById(R.id.chair_btnext).performClick();
			// Setting myungjul makes each next button take its other page path, so each of the two
			// buttons is tried with the flag off and on.
			chair.myungjul = true; // the holiday site's page
			chair.findViewById(R.id.chair_btnext).performClick();
			assertNull(shadowOf(chair).getNextStartedActivity());
			map.findViewById(R.id.chair_choice_next).performClick();
			map.myungjul = true;
			// The item is built from 22 empty strings, enough to construct it for the seat map's
			// myungjul path.
			map.myungjulItem = new KobusMyungjulItem("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
					"", "", "");
			map.findViewById(R.id.chair_choice_next).performClick();
			assertNull(shadowOf(map).getNextStartedActivity());
			// Four clicks give four toasts, and none starts an activity.
			assertEquals(4, ShadowToast.shownToastCount());
			assertEquals("인터넷 연결을 확인하세요.", ShadowToast.getTextOfLatestToast());
		} finally {
			System.clearProperty("stub.down");
		}
	}

	@Test
	public void minusOnAZeroCountKeepsItAtZero() throws Exception {
		// Minus on the zero child count keeps it at 0 and plus makes it 1; two adult minus presses
		// leave adults at 0, so totalSheat is 1.
		Express_book_chair chair = (Express_book_chair) BookingSteps.tapDeparture(BookingSteps.timetable(0, 180, "구미", 10, "서울경부"), 0);
		chair.findViewById(R.id.kid_minus_bt).performClick();
		chair.findViewById(R.id.kid_plus_bt).performClick();
		chair.findViewById(R.id.man_minus_bt).performClick();
		chair.findViewById(R.id.man_minus_bt).performClick();
		assertEquals("0", ((TextView) chair.findViewById(R.id.man_center)).getText().toString());
		assertEquals("1", ((TextView) chair.findViewById(R.id.kid_center)).getText().toString());
		assertEquals(1, chair.totalSheat);
	}

	@Test
	public void seatMapTurnsItsBannerAfterFiveSeconds() throws Exception {
		Activity map = BookingSteps.passengers(BookingSteps.tapDeparture(BookingSteps.timetable(0, 180, "구미", 10, "서울경부"), 0), 1, 0);
		// Idling 6 seconds of looper time passes the 5-second delay, so the banner has a drawable
		// set.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertNotNull(((ImageView) map.findViewById(R.id.bottom_banner)).getDrawable());
	}
}
