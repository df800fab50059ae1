/*
 * Part of the stand-in for www.hticket.co.kr (HticketHost; not the real site): its booking pages,
 * answered from HticketHost's timetable, the request and the bookings kept in ExpressBookingStore, in
 * EUC-KR. Departures are found by searchStTermNbr, searchArTermNbr, searchDate and stTime (HHMM).
 * - /booking/bookSearch_seat.action: the fares (selectFee01 adult, selectFee02 child) and the seat map:
 *   a checkbox per free seat, a red number per taken one.
 * - /booking/bookTmpBooking.action: the provisional booking's values (fee worked out from the fares,
 *   a provisional number and time); it holds no seat.
 * - /booking/bookRealBooking.action: the booking with the card (cardNbr) and seats (seatTotNbr "3,5");
 *   kept under the card, or refused with an "오류메세지" line (ExpressBookingStore's card rule, a seat
 *   already taken).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

final class HticketBooking {
	private static int provisional;

	private HticketBooking() {
	}

	/** Answers the request if it is one of the booking pages; false otherwise. */
	static boolean serve(HttpExchange ex, Map<String, String> p) throws IOException {
		switch (ex.getRequestURI().getPath()) {
		case "/booking/bookSearch_seat.action":
			seats(ex, p);
			return true;
		case "/booking/bookTmpBooking.action":
			provisional(ex, p);
			return true;
		case "/booking/bookRealBooking.action":
			book(ex, p);
			return true;
		default:
			return false;
		}
	}

	private static LocalDate day(Map<String, String> p) {
		String ymd = String.valueOf(p.get("searchDate"));
		return ymd.length() != 8 ? null : ExpressTimetable.date(ymd.substring(0, 4), ymd.substring(4, 6), ymd.substring(6));
	}

	private static ExpressTimetable.Departure departure(ExpressTimetable.Route r, Map<String, String> p) {
		for (ExpressTimetable.Departure d : ExpressTimetable.departures(r, day(p), "0000", null)) {
			if (d.time.equals(p.get("stTime"))) return d;
		}
		return null;
	}

	static boolean[] taken(ExpressTimetable.Route r, ExpressTimetable.Departure d, Map<String, String> p) {
		return ExpressBookingStore.taken(ExpressTimetable.taken(r, d, day(p)), ExpressBookingStore.HTICKET,
				p.get("searchDate"), p.get("searchStTermNbr"), p.get("searchArTermNbr"), d.time);
	}

	private static void error(HttpExchange ex, String reason) throws IOException {
		KobusHost.page(ex, "<div align=\"center\">오류메세지 : " + reason + "</div>");
	}

	private static void seats(HttpExchange ex, Map<String, String> p) throws IOException {
		ExpressTimetable.Route r = HticketHost.route(p);
		ExpressTimetable.Departure d = departure(r, p);
		if (d == null) {
			error(ex, "배차 정보가 없습니다.");
			return;
		}
		StringBuilder b = new StringBuilder("<form name=\"seatForm\">\n")
				.append("<input type=\"hidden\" name=\"selectFee01\" value=\"").append(r.fares.get(d.grade)).append("\">")
				.append("<input type=\"hidden\" name=\"selectFee02\" value=\"").append(r.fares.get("아동")).append("\">\n<table><tr>");
		boolean[] t = taken(r, d, p);
		for (int s = 1; s <= t.length; s++) {
			b.append(t[s - 1] ? "<td><font color=\"red\">" + s + "</font></td>"
					: "<td><input type=\"checkbox\" name=\"seatNbr\" value=\"" + s + "\">" + s + "</td>");
			if (s % 4 == 0) b.append("</tr>\n<tr>");
		}
		KobusHost.page(ex, b.append("</tr></table>\n</form>").toString());
	}

	private static synchronized int next() {
		return ++provisional;
	}

	private static void provisional(HttpExchange ex, Map<String, String> p) throws IOException {
		int man = Math.max(ExpressTimetable.num(p, "selectTkt01"), 0), kid = Math.max(ExpressTimetable.num(p, "selectTkt02"), 0);
		int fee = man * Math.max(ExpressTimetable.num(p, "selectFee01"), 0) + kid * Math.max(ExpressTimetable.num(p, "selectFee02"), 0);
		Date now = new Date();
		String[][] v = {{"seatTypeCntName", (man > 0 ? "어른" + man : "") + (kid > 0 ? "아동" + kid : "")},
				{"seatTotFee", String.valueOf(fee)}, {"rsvTime", new SimpleDateFormat("HHmmss").format(now)},
				{"rsvStTermNbr", p.get("searchStTermNbr")}, {"rsvNbr", String.format("%06d", next())},
				{"rsvDate", new SimpleDateFormat("yyyyMMdd").format(now)}, {"payType", "C"}};
		StringBuilder b = new StringBuilder("<form name=\"payForm\">\n");
		for (String[] kv : v) b.append("<input type=\"hidden\" name=\"").append(kv[0]).append("\" value=\"").append(kv[1]).append("\">");
		KobusHost.page(ex, b.append("\n</form>").toString());
	}

	private static void book(HttpExchange ex, Map<String, String> p) throws IOException {
		ExpressTimetable.Route r = HticketHost.route(p);
		ExpressTimetable.Departure d = departure(r, p);
		if (d == null) {
			error(ex, "배차 정보가 없습니다.");
			return;
		}
		ExpressBookingStore.Booking b = new ExpressBookingStore.Booking();
		b.operator = ExpressBookingStore.HTICKET;
		b.card = p.get("cardNbr");
		b.date = p.get("searchDate");
		b.time = d.time;
		b.fromCode = p.get("searchStTermNbr");
		b.toCode = p.get("searchArTermNbr");
		b.fromName = r.fromName;
		b.toName = r.toName;
		b.grade = d.grade;
		b.company = d.company;
		for (String s : String.valueOf(p.get("seatTotNbr")).split(",")) {
			if (s.matches("[0-9]+")) b.seats.add(Integer.parseInt(s));
		}
		for (String c : String.valueOf(p.get("seatTypeCnt")).split(";")) {
			int n = c.matches("0[12]:[0-9]+") ? Integer.parseInt(c.substring(3)) : 0;
			if (c.startsWith("01:")) b.adults = n;
			if (c.startsWith("02:")) b.kids = n;
		}
		b.fare = b.adults * r.fares.get(d.grade) + b.kids * r.fares.get("아동");
		b.fields.putAll(p);
		String reason = b.seats.size() != b.adults + b.kids ? "예매 매수와 좌석 수가 맞지 않습니다."
				: ExpressBookingStore.book(b, ExpressTimetable.taken(r, d, day(p)));
		if (reason != null) {
			error(ex, reason);
		} else {
			KobusHost.page(ex, "<div align=\"center\">예매가 완료되었습니다. 예매번호 " + p.get("rsvNbr") + "</div>");
		}
	}
}
