/*
 * Part of the www.hticket.co.kr stand-in (HticketHost): its booking inquiry and cancel, answered from the
 * hticket bookings ExpressBookingStore keeps for the card (not the real site).
 * - /booking/bookingSearchGo.action (CardNbr): the record count and the card as the first two valued
 *   inputs, then 16 per booking, oldest first (a cancelled one with rsvStatusName "예약취소"); a card with
 *   no bookings gets the site's error div ("오류메세지").
 * - /booking/bookingCanGo.action (cardNbr, rsvNbr): cancels that booking of the card; a booking the card
 *   does not hold, or one already cancelled, gets the error div.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class HticketInquiry {
	private HticketInquiry() {
	}

	/** Answers the request when it is one of these pages; false otherwise. */
	static boolean serve(HttpExchange ex, Map<String, String> p) throws IOException {
		switch (ex.getRequestURI().getPath()) {
		case "/booking/bookingSearchGo.action":
			list(ex, String.valueOf(p.get("CardNbr")));
			return true;
		case "/booking/bookingCanGo.action":
			cancel(ex, p);
			return true;
		default:
			return false;
		}
	}

	private static List<ExpressBookingStore.Booking> of(String card) {
		List<ExpressBookingStore.Booking> l = new ArrayList<>();
		for (ExpressBookingStore.Booking b : ExpressBookingStore.of(card)) {
			if (b.operator.equals(ExpressBookingStore.HTICKET)) l.add(b);
		}
		return l;
	}

	private static void list(HttpExchange ex, String card) throws IOException {
		List<ExpressBookingStore.Booking> l = of(card);
		if (l.isEmpty()) {
			error(ex, "예매내역이 없습니다.");
			return;
		}
		StringBuilder f = new StringBuilder("<form name=\"f\">\n").append(input("RecCntInt", String.valueOf(l.size())))
				.append(input("CardNbr", card)).append('\n');
		for (ExpressBookingStore.Booking b : l) {
			String date = KobusInquiry.digits(b.date);
			String[][] v = {{"rsvStTermNbr", b.fromCode}, {"rsvOStTermNbr", or(b.fields.get("rsvOStTermNbr"), b.fromCode)},
					{"rsvArTermNbr", b.toCode}, {"rsvDate", b.bookedDate}, {"rsvTime", b.bookedTime},
					{"rsvNbr", String.valueOf(b.number)}, {"rsvStTermName", b.fromName}, {"rsvArTermName", b.toName},
					{"rsvStatus", b.cancelled ? "2" : "1"}, {"rsvStatusName", b.cancelled ? "예약취소" : "예약"},
					{"rsvStDate", date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8)},
					{"rsvStTime", KobusInquiry.colons(KobusInquiry.digits(b.time))}, {"rsvBusGradeName", b.grade},
					{"rsvCoName", b.company}, {"rsvCnt", String.valueOf(b.adults + b.kids)},
					{"printTktFee", String.valueOf(b.fare)}};
			for (String[] kv : v) f.append(input(kv[0], kv[1]));
			f.append('\n');
		}
		KobusHost.page(ex, f.append("</form>").toString());
	}

	private static void cancel(HttpExchange ex, Map<String, String> p) throws IOException {
		for (ExpressBookingStore.Booking b : of(String.valueOf(p.get("cardNbr")))) {
			if (!b.cancelled && String.valueOf(b.number).equals(p.get("rsvNbr"))) {
				ExpressBookingStore.cancel(b);
				KobusHost.page(ex, "<div>예매가 취소되었습니다.</div>");
				return;
			}
		}
		error(ex, "취소할 수 있는 예매내역이 없습니다.");
	}

	private static String or(String v, String otherwise) {
		return v == null || v.isEmpty() ? otherwise : v;
	}

	private static String input(String name, String value) {
		return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + value + "\">";
	}

	private static void error(HttpExchange ex, String why) throws IOException {
		KobusHost.page(ex, "<div align=\"center\">오류메세지 : " + why + "</div>");
	}
}
