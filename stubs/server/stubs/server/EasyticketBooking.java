/*
 * Part of the stand-in for www.easyticket.co.kr (EasyticketHost; not the real site): its booking pages
 * under /BusRsv/, answered from EasyticketHost's timetable, the request, one cookie session
 * (ASPSESSIONIDEASY, holding the card) and the bookings kept in ExpressBookingStore, in EUC-KR.
 * - BusRsvCardCheck.asp: checks CardNbr by ExpressBookingStore's card rule; a refused card gets
 *   "사용이 불가능한 카드입니다.", an accepted one is kept in the session. BusRsvSelect.asp and
 *   BusRsvStatusWait.asp answer with no content (the app reads neither answer, and an answer with no
 *   body frees the shared client's one connection at once).
 * - BusRsvResult.asp: the departures of the route and date from sTime, each an image whose onclick
 *   carries date, time, grade code (0 일반고속, 1 우등고속, 2 심야우등), company code and line.
 * - BusRsvSelSeat.asp?DTGCi=<date><time><grade><company><line>: "Seat<nn>.disabled = 0" per free seat.
 * - BusRsvCert.asp answers; BusRsvPccom.asp books sSeat (two digits a seat) for the session's card and
 *   sends the browser on to BusRsvFinish.asp, or alerts the reason it is refused.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class EasyticketBooking {
	static final String[] GRADES = {"일반고속", "우등고속", "심야우등"};
	static final String[] COMPANIES = {"금오고속", "낙동고속", "선산고속"};
	private static final String COOKIE = "ASPSESSIONIDEASY";
	/** The card of each session, by session id (null: refused); the list pages can keep theirs here too. */
	static final Map<String, String> CARDS = new HashMap<>();
	private static int sessions;

	private EasyticketBooking() {
	}

	/** Answers the request if it is one of the booking pages; false otherwise. */
	static boolean serve(HttpExchange ex, Map<String, String> p) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (!path.startsWith("/BusRsv/")) return false;
		String session = session(ex);
		switch (path) {
		case "/BusRsv/BusRsvCardCheck.asp":
			String refused = ExpressBookingStore.cardRefusal(p.get("CardNbr"));
			synchronized (CARDS) {
				CARDS.put(session, refused == null ? p.get("CardNbr") : null);
			}
			KobusHost.page(ex, refused == null ? "<form name=\"frmPass\" action=\"BusRsvSelect.asp\"></form>"
					: "<p>사용이 불가능한 카드입니다. " + refused + "</p>");
			return true;
		case "/BusRsv/BusRsvResult.asp":
			departures(ex, p);
			return true;
		case "/BusRsv/BusRsvSelSeat.asp":
			seats(ex, p);
			return true;
		case "/BusRsv/BusRsvPccom.asp":
			book(ex, p, session);
			return true;
		case "/BusRsv/BusRsvSelect.asp":
		case "/BusRsv/BusRsvStatusWait.asp":
			StubServer.send(ex, 204, "text/html", new byte[0]); // no body: the app reads none
			return true;
		case "/BusRsv/BusRsvCert.asp":
			KobusHost.page(ex, "<p>" + path.substring(8) + "</p>");
			return true;
		default:
			return false;
		}
	}

	/** The request's session id; a new one is set as a cookie when it has none. */
	static String session(HttpExchange ex) {
		String cookies = String.valueOf(ex.getRequestHeaders().getFirst("Cookie"));
		for (String c : cookies.split(";")) {
			if (c.trim().startsWith(COOKIE + "=")) return c.trim().substring(COOKIE.length() + 1);
		}
		String id;
		synchronized (CARDS) {
			id = "S" + (++sessions);
		}
		ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; path=/");
		return id;
	}

	private static ExpressTimetable.Departure departure(ExpressTimetable.Route r, Map<String, String> p, String time) {
		for (ExpressTimetable.Departure d : ExpressTimetable.departures(r, EasyticketHost.date(p.get("sDate")), time, null)) {
			if (d.time.equals(time)) return d;
		}
		return null;
	}

	static boolean[] taken(ExpressTimetable.Route r, ExpressTimetable.Departure d, Map<String, String> p) {
		return ExpressBookingStore.taken(ExpressTimetable.taken(r, d, EasyticketHost.date(p.get("sDate"))),
				ExpressBookingStore.EASYTICKET, p.get("sDate"), p.get("StartNum"), p.get("ArriveNum"), d.time);
	}

	private static void departures(HttpExchange ex, Map<String, String> p) throws IOException {
		ExpressTimetable.Route r = EasyticketHost.route(p);
		StringBuilder b = new StringBuilder("<div id=\"easyticketRsvStatus\"><table>\n");
		for (ExpressTimetable.Departure d : ExpressTimetable.departures(r, EasyticketHost.date(p.get("sDate")),
				String.valueOf(p.get("sTime")), null)) {
			b.append(String.format("<tr><td>%s %s %s</td><td><img src=\"/img/seat.gif\" onclick=\"fnSel(%s, %s, %d, %02d, %s, 0)\"></td></tr>\n",
					d.hhmm(), d.grade, d.company, p.get("sDate"), d.time, Arrays.asList(GRADES).indexOf(d.grade),
					Arrays.asList(COMPANIES).indexOf(d.company) + 1, r.line));
		}
		KobusHost.page(ex, b.append("</table></div>").toString());
	}

	private static void seats(HttpExchange ex, Map<String, String> p) throws IOException {
		String dtgci = String.valueOf(p.get("DTGCi"));
		ExpressTimetable.Route r = EasyticketHost.route(p);
		ExpressTimetable.Departure d = dtgci.length() < 12 ? null : departure(r, p, dtgci.substring(8, 12));
		StringBuilder b = new StringBuilder("<form name=\"frmBusSeat\"></form>\n<script type=\"text/javascript\">\n");
		if (d != null) {
			boolean[] t = taken(r, d, p);
			for (int s = 1; s <= t.length; s++) {
				b.append(String.format("document.frmBusSeat.Seat%02d.disabled = %d;\n", s, t[s - 1] ? 1 : 0));
			}
		}
		KobusHost.page(ex, b.append("</script>").toString());
	}

	private static void book(HttpExchange ex, Map<String, String> p, String session) throws IOException {
		ExpressTimetable.Route r = EasyticketHost.route(p);
		ExpressTimetable.Departure d = departure(r, p, String.valueOf(p.get("sTime")));
		String reason;
		ExpressBookingStore.Booking b = new ExpressBookingStore.Booking();
		if (d == null) {
			reason = "배차 정보가 없습니다.";
		} else {
			b.operator = ExpressBookingStore.EASYTICKET;
			synchronized (CARDS) {
				b.card = CARDS.get(session);
			}
			b.date = p.get("sDate");
			b.time = d.time;
			b.fromCode = p.get("StartNum");
			b.toCode = p.get("ArriveNum");
			b.fromName = r.fromName;
			b.toName = r.toName;
			b.grade = d.grade;
			b.company = d.company;
			b.adults = Math.max(ExpressTimetable.num(p, "sTicketA"), 0);
			b.kids = Math.max(ExpressTimetable.num(p, "sTicketB"), 0);
			b.fare = b.adults * r.fares.get(d.grade) + b.kids * r.fares.get("아동");
			b.fields.putAll(p);
			String seat = String.valueOf(p.get("sSeat"));
			for (int i = 0; i + 2 <= seat.length(); i += 2) b.seats.add(Integer.parseInt(seat.substring(i, i + 2)));
			reason = seat.length() % 2 != 0 || !seat.matches("[0-9]*") || b.seats.size() != b.adults + b.kids
					? "예매 매수와 좌석 수가 맞지 않습니다."
					: ExpressBookingStore.book(b, ExpressTimetable.taken(r, d, EasyticketHost.date(p.get("sDate"))));
		}
		KobusHost.page(ex, "<script type=\"text/javascript\">\n" + (reason == null
				? "top.document.location.href = \"./BusRsvFinish.asp?RsvNo=" + b.number + "\";"
				: "alert('" + reason + "');\nhistory.back();") + "\n</script>");
	}
}
