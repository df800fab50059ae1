/*
 * Drives one booking on site 2 from start to end and checks its receipt. The route is opened on
 * the timetable, the card is checked, then one adult picks a seat and confirms. The back calls
 * close the screens in the reverse order they were opened, so the receipt can start from the
 * timetable. The receipt is expected to show tomorrow's date, the 08:10 departure, the grade, one
 * ticket and the seat returned by pickSeats.
 */
package com.priretec.gumibus.expressbus;

import static com.priretec.gumibus.expressbus.BookingSteps.back;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.priretec.gumibus.AppStart;
import com.priretec.gumibus.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EasyTicketBookingTest {
	@Test
	public void cardCheckThenSeatsThenBookingWithEasyticket() throws Exception {
		Activity result = BookingSteps.timetable(2, 250, "구미", 330, "동대구");
		Activity card = BookingSteps.tapDeparture(result, 1);
		BookingSteps.card(card, "1234567812345670");
		Activity chair = AppStart.next(card);
		Activity map = BookingSteps.passengers(chair, 1, 0);
		String seat = BookingSteps.pickSeats(map, 1);
		map.findViewById(R.id.chair_choice_next).performClick();
		BookingSteps.confirm();
		back(chair, map);
		back(card, chair);
		back(result, card);
		Activity receipt = AppStart.next(result);
		// The receipt date is tomorrow; MONTH is zero-based, hence the +1 below.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		assertEquals(String.format("%d%02d%02d\n08:10\n우등고속\n1매\n %s\n", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DATE), seat), BookingSteps.rows((ListView) receipt.findViewById(R.id.list_express_book_result)));
	}
}
