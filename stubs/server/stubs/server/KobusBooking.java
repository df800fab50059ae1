/*
 * Part of the stand-in for www.kobus.co.kr (KobusHost; not the real site): its booking pages, answered
 * from KobusHost's timetable, the request and the bookings kept in ExpressBookingStore, in EUC-KR.
 * Normal period / holiday period pages:
 * - reservation01_1.jsp / m_reservation_1_1.jsp: the departures of the route and date from the asked
 *   hour (of the asked grade), 22 form values each after 10 leading ones, in the order KobusItem and
 *   KobusMyungjulItem take them; pSet_sta has one character per seat, '1' for a taken seat.
 * - reservation01_2.jsp / m_reservation_2.jsp: the step-2 form, from the koreng input on the values in
 *   the order KobusItem2 takes them (the holiday form has no pLin_tim), with the fares of the grade.
 * - reservation01_4.jsp / m_reservation_3.jsp: the booking (seats pSeat_no as two digits each, card
 *   pCAD_NO). It answers with one alert line: "예약이 완료되었습니다." and the booking kept under the
 *   card, or the reason it is refused (the card rule of ExpressBookingStore, a seat already taken).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;

final class KobusBooking {
	static final String[] COMPANIES = {"금오고속", "낙동고속", "선산고속"};

	private KobusBooking() {
	}

	/** Answers the request if it is one of the booking pages; false otherwise. */
	static boolean serve(HttpExchange ex, Map<String, String> p) throws IOException {
		switch (ex.getRequestURI().getPath()) {
		case "/web/03_reservation/reservation01_1.jsp":
			departures(ex, p, "<table dwcopytype=\"1\">");
			return true;
		case "/web/11_Myungjul/m_reservation_1_1.jsp":
			departures(ex, p, "<table width=\"640\">");
			return true;
		case "/web/03_reservation/reservation01_2.jsp":
			step2(ex, p, true);
			return true;
		case "/web/11_Myungjul/m_reservation_2.jsp":
			step2(ex, p, false);
			return true;
		case "/web/03_reservation/reservation01_4.jsp":
		case "/web/11_Myungjul/m_reservation_3.jsp":
			book(ex, p, ex.getRequestURI().getPath().contains("Myungjul"));
			return true;
		default:
			return false;
		}
	}

	private static String input(String name, Object value) {
		return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + value + "\">";
	}

	private static int gradeCode(String grade) {
		return Arrays.asList(KobusHost.GRADES).indexOf(grade);
	}

	/** The seats of a departure that are not free (index 0 = seat 1), the bookings included. */
	static boolean[] taken(ExpressTimetable.Route r, ExpressTimetable.Departure d, LocalDate date) {
		return ExpressBookingStore.taken(ExpressTimetable.taken(r, d, date), ExpressBookingStore.KOBUS,
				ExpressTimetable.ymd(date), String.format("%03d", r.from), String.format("%03d", r.to), d.time);
	}

	/** The seat string of a departure: one character per seat, '1' taken, '0' free. */
	private static String seats(ExpressTimetable.Route r, ExpressTimetable.Departure d, LocalDate date) {
		StringBuilder s = new StringBuilder();
		for (boolean b : taken(r, d, date)) s.append(b ? '1' : '0');
		return s.toString();
	}

	private static void departures(HttpExchange ex, Map<String, String> p, String table) throws IOException {
		LocalDate date = KobusHost.date(p);
		ExpressTimetable.Route r = KobusHost.route(p);
		int g = ExpressTimetable.num(p, "BUS_GRA_I");
		StringBuilder b = new StringBuilder(table).append("<tr><td>\n");
		String[] lead = {"pageCheck", "TER_FR", "TER_TO", "BUS_GRA_I", "TIM_TIM_I", "Tim_date_Year", "Tim_date_Month",
				"Tim_date_Day", "pCnt_100", "pCnt_050"};
		for (String k : lead) b.append(input("h_" + k, p.get(k) == null || p.get(k).isEmpty() ? "0" : p.get(k)));
		b.append('\n');
		for (ExpressTimetable.Departure d : ExpressTimetable.departures(r, date, String.valueOf(p.get("TIM_TIM_I")),
				g > 0 && g < KobusHost.GRADES.length ? KobusHost.GRADES[g] : null)) {
			String seats = seats(r, d, date);
			Object[][] v = {{"pTic_cod", "1"}, {"pTim_tim_o", d.time}, {"pTer_fr_o", String.format("%03d", r.from)},
					{"pTer_to_o", String.format("%03d", r.to)}, {"pBus_gra_o", gradeCode(d.grade)},
					{"pCor_cod_o", String.format("%02d", Arrays.asList(COMPANIES).indexOf(d.company) + 1)},
					{"pCnt_100", p.get("pCnt_100")}, {"pCnt_050", p.get("pCnt_050")},
					{"pWeb_cnt", seats.replace("1", "").length()}, {"pTer_sfr", r.from}, {"pTer_sto", r.to},
					{"pTim_dte", ExpressTimetable.ymd(date)}, {"pSet_sta", seats}, {"pTck_pay", r.fares.get(d.grade)},
					{"pArr_res", "0"}, {"pTer_chk", "1"}, {"pGet_Lin", r.line}, {"pLin_tim", r.duration.replace(":", "")},
					{"pExc_amt", "0"}, {"pExm_amt", "0"}, {"i_Ter_To", String.format("%03d", r.to)}, {"i_Tim_Tim", d.time}};
			for (Object[] kv : v) b.append(input((String) kv[0], kv[1]));
			b.append('\n');
		}
		KobusHost.page(ex, b.append("</td></tr></table>").toString());
	}

	private static void step2(HttpExchange ex, Map<String, String> p, boolean withLinTim) throws IOException {
		ExpressTimetable.Route r = KobusHost.TIMETABLE.route(ExpressTimetable.num(p, "pTer_fr_o"),
				ExpressTimetable.num(p, "pTer_to_o"));
		int g = ExpressTimetable.num(p, "pBus_gra_o");
		Integer adult = r == null || g < 1 || g >= KobusHost.GRADES.length ? null : r.fares.get(KobusHost.GRADES[g]);
		if (adult == null) {
			KobusHost.page(ex, "<p>배차 정보가 없습니다.</p>");
			return;
		}
		String[][] v = {{"koreng", "0"}, {"pBus_gra", p.get("pBus_gra_o")}, {"pCAD_NO", ""}, {"pCardform", "1"},
				{"pChg_Ter_To", p.get("i_Ter_To")}, {"pChg_Tim_Tim", p.get("i_Tim_Tim")}, {"pCnt_050", p.get("pCnt_050")},
				{"pCnt_100", p.get("pCnt_100")}, {"pCor_cod", p.get("pCor_cod_o")}, {"pExc_amt", p.get("pExc_amt")},
				{"pExm_amt", p.get("pExm_amt")}, {"pFee_050", String.valueOf(r.fares.get("아동"))},
				{"pFee_100", String.valueOf(adult)}, {"pGet_Lin", p.get("pGet_Lin")}, {"pLin_tim", p.get("pLin_tim")},
				{"pSeat_no", ""}, {"pSer_num", "1"}, {"pSev_call", "0"}, {"pTer_fr", p.get("pTer_fr_o")},
				{"pTer_sfr", p.get("pTer_sfr")}, {"pTer_sto", p.get("pTer_sto")}, {"pTer_to", p.get("pTer_to_o")},
				{"pTic_cod", p.get("pTic_cod")}, {"pTim_dte", p.get("pTim_dte")}, {"pTim_tim", p.get("pTim_tim_o")}};
		StringBuilder b = new StringBuilder("<form name=\"form1\" method=\"post\">\n").append(input("pageCheck", "2"));
		for (String[] kv : v) {
			if (withLinTim || !kv[0].equals("pLin_tim")) b.append(input(kv[0], kv[1] == null ? "" : kv[1]));
		}
		KobusHost.page(ex, b.append("\n</form>").toString());
	}

	private static void book(HttpExchange ex, Map<String, String> p, boolean holiday) throws IOException {
		String date = String.valueOf(p.get("pTim_dte"));
		ExpressTimetable.Route r = KobusHost.TIMETABLE.route(ExpressTimetable.num(p, "pTer_fr"), ExpressTimetable.num(p, "pTer_to"));
		LocalDate day = date.length() == 8 ? ExpressTimetable.date(date.substring(0, 4), date.substring(4, 6), date.substring(6)) : null;
		ExpressTimetable.Departure dep = null;
		for (ExpressTimetable.Departure d : ExpressTimetable.departures(r, day, "0000", null)) {
			if (d.time.equals(p.get("pTim_tim"))) dep = d;
		}
		String reason;
		if (dep == null) {
			reason = "배차 정보가 없습니다.";
		} else {
			ExpressBookingStore.Booking b = new ExpressBookingStore.Booking();
			b.operator = ExpressBookingStore.KOBUS;
			b.card = p.get("pCAD_NO");
			b.date = date;
			b.time = dep.time;
			b.fromCode = String.format("%03d", r.from);
			b.toCode = String.format("%03d", r.to);
			b.fromName = r.fromName;
			b.toName = r.toName;
			b.grade = dep.grade;
			b.company = dep.company;
			b.adults = Math.max(ExpressTimetable.num(p, "pCnt_100"), 0);
			b.kids = Math.max(ExpressTimetable.num(p, "pCnt_050"), 0);
			b.fare = b.adults * Math.max(ExpressTimetable.num(p, "pFee_100"), 0) + b.kids * Math.max(ExpressTimetable.num(p, "pFee_050"), 0);
			b.holiday = holiday;
			b.fields.putAll(p);
			String no = String.valueOf(p.get("pSeat_no"));
			for (int i = 0; i + 2 <= no.length(); i += 2) b.seats.add(Integer.parseInt(no.substring(i, i + 2)));
			reason = no.length() % 2 != 0 || !no.matches("[0-9]*") || b.seats.size() != b.adults + b.kids
					? "예약 인원과 좌석 수가 맞지 않습니다." : ExpressBookingStore.book(b, ExpressTimetable.taken(r, dep, day));
		}
		KobusHost.page(ex, "<script type=\"text/javascript\">\nalert('" + (reason == null ? "예약이 완료되었습니다." : reason)
				+ "');\n</script>");
	}
}
