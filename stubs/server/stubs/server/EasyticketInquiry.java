/*
 * Part of the www.easyticket.co.kr stand-in (EasyticketHost): its booking inquiry and cancel under
 * /BusRsvQry/, answered from the easyticket bookings ExpressBookingStore keeps, in EUC-KR, in the cookie
 * session of EasyticketBooking (not the real site).
 * - BusRsvQryCardCheck.asp (CardNbr) keeps the card in the session; it and Cancel/BusRsvCancelCert.asp
 *   answer with no content (the app reads neither answer, and one with no body frees the shared client's
 *   connection at once).
 * - BusRsvQryResult.asp frames the list page BusRsvQryList.asp, which shows the session card's bookings
 *   that stand, oldest first: a named form whose table has nine cells a booking (booking date, departure
 *   date and time, from, to, grade, company, adults, children), then a posting form with eleven hidden
 *   values a booking (terminal codes and names, booking date and time, departure date and time, grade,
 *   adults, children). Cancelled bookings are not listed.
 * - Cancel/BusRsvCancel.asp cancels the session card's booking named by those values (StartNum, ArriveNum,
 *   sRsvDate, sRsvTime, sDate, sTime).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

final class EasyticketInquiry {
	private EasyticketInquiry() {
	}

	/** Answers the request when it is one of these pages; false otherwise. */
	static boolean serve(HttpExchange ex, Map<String, String> p) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (!path.startsWith("/BusRsvQry/")) return false;
		String session = EasyticketBooking.session(ex);
		String card;
		synchronized (EasyticketBooking.CARDS) {
			if (path.equals("/BusRsvQry/BusRsvQryCardCheck.asp")) EasyticketBooking.CARDS.put(session, p.get("CardNbr"));
			card = EasyticketBooking.CARDS.get(session);
		}
		switch (path) {
		case "/BusRsvQry/BusRsvQryCardCheck.asp":
		case "/BusRsvQry/Cancel/BusRsvCancelCert.asp":
			StubServer.send(ex, 204, "text/html", new byte[0]); // no body: the app reads none
			return true;
		case "/BusRsvQry/BusRsvQryResult.asp":
			KobusHost.page(ex, "<h3>예매 조회</h3>\n<iframe src=\"BusRsvQryList.asp\" width=\"640\"></iframe>");
			return true;
		case "/BusRsvQry/BusRsvQryList.asp":
			list(ex, card);
			return true;
		case "/BusRsvQry/Cancel/BusRsvCancel.asp":
			ExpressBookingStore.Booking b = find(card, p);
			if (b != null) ExpressBookingStore.cancel(b);
			KobusHost.page(ex, b != null ? "<p>예매가 취소되었습니다.</p>"
					: "<script type=\"text/javascript\">\nalert('취소할 예매내역이 없습니다.');\n</script>");
			return true;
		default:
			return false;
		}
	}

	private static void list(HttpExchange ex, String card) throws IOException {
		StringBuilder rows = new StringBuilder(), inputs = new StringBuilder();
		for (ExpressBookingStore.Booking b : ExpressBookingStore.of(String.valueOf(card))) {
			if (!b.operator.equals(ExpressBookingStore.EASYTICKET) || b.cancelled) continue;
			String[] cells = {dashes(b.bookedDate), dashes(KobusInquiry.digits(b.date)),
					KobusInquiry.colons(KobusInquiry.digits(b.time)), b.fromName, b.toName, b.grade, b.company, b.adults + "매",
					b.kids + "매"};
			rows.append("<tr>");
			for (String c : cells) rows.append("<td>").append(c).append("</td>");
			rows.append("</tr>\n");
			String[] v = {b.fromCode, b.toCode, b.fromName, b.toName, b.bookedDate, b.bookedTime, KobusInquiry.digits(b.date),
					KobusInquiry.digits(b.time), or(b.fields.get("sGrade"), b.grade), String.valueOf(b.adults),
					String.valueOf(b.kids)};
			for (String s : v) inputs.append("<input type=\"hidden\" name=\"v\" value=\"").append(s).append("\">");
			inputs.append('\n');
		}
		KobusHost.page(ex, "<form name=\"listForm\"><table>\n<tr><th>예매일자</th><th>출발일자</th><th>출발시간</th>"
				+ "<th>출발</th><th>도착</th><th>등급</th><th>운수사</th><th>성인</th><th>청소년</th></tr>\n" + rows
				+ "</table></form>\n<form method=\"post\" action=\"Cancel/BusRsvCancelCert.asp\">\n" + inputs + "</form>");
	}

	private static ExpressBookingStore.Booking find(String card, Map<String, String> p) {
		for (ExpressBookingStore.Booking b : ExpressBookingStore.of(String.valueOf(card))) {
			if (b.operator.equals(ExpressBookingStore.EASYTICKET) && !b.cancelled && b.fromCode.equals(p.get("StartNum"))
					&& b.toCode.equals(p.get("ArriveNum")) && b.bookedDate.equals(p.get("sRsvDate"))
					&& b.bookedTime.equals(p.get("sRsvTime")) && KobusInquiry.digits(b.date).equals(p.get("sDate"))
					&& KobusInquiry.digits(b.time).equals(p.get("sTime"))) {
				return b;
			}
		}
		return null;
	}

	private static String or(String v, String otherwise) {
		return v == null || v.isEmpty() ? otherwise : v;
	}

	private static String dashes(String ymd) {
		return ymd.substring(0, 4) + "-" + ymd.substring(4, 6) + "-" + ymd.substring(6, 8);
	}
}
