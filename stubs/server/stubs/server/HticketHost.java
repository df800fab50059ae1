/*
 * Stand-in for www.hticket.co.kr, an express-bus operator's site (not the real site): it answers from its
 * own small made-up timetable (TIMETABLE, terminal codes as gumibus.db's expressbus tables give them for
 * site 1) and the request, in EUC-KR. Served: the timetable /booking/bookSearch_dispatch.action
 * (departures of the route and date from searchTime, HH or HHMM, of searchGrade, seven centred cells each
 * after nine header cells; each bus not yet gone has a goSeat(...) link with the booking arguments,
 * between two links at the top and two at the bottom). Names in the request are not read: the codes are.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Map;

public class HticketHost implements HttpHandler {
	/** The routes; grades 고속 (45 seats), 우등 and 심야우등 (28). Fewer than ten a day each (the app pages at ten). */
	static final ExpressTimetable TIMETABLE = new ExpressTimetable()
			.route(520, "구미", 100, "동서울", "11", "251km", "3:30", "고속=17800,우등=25900,심야우등=28500,아동=8900",
					"0700 우등 금오고속 28,0930 고속 선산고속 45,1230 우등 낙동고속 28,1530 고속 금오고속 45,"
					+ "1830 우등 선산고속 28,2100 고속 낙동고속 45*,2330 심야우등 금오고속 28")
			.route(520, "구미", 120, "성남", "12", "240km", "3:10", "고속=17000,우등=24800,아동=8500",
					"0740 고속 낙동고속 45,1140 우등 금오고속 28,1640 고속 선산고속 45,2340 우등 낙동고속 28")
			.route(100, "동서울", 520, "구미", "11", "251km", "3:30", "고속=17800,우등=25900,심야우등=28500,아동=8900",
					"0640 우등 선산고속 28,1040 고속 금오고속 45,1440 우등 낙동고속 28,1840 고속 선산고속 45,"
					+ "2300 심야우등 금오고속 28");

	/** searchGrade codes: 00 all grades. */
	static final String[] GRADES = {null, "우등", "고속", "심야우등"};

	/** The company numbers the booking links carry. */
	static final String[] COMPANIES = {"금오고속", "낙동고속", "선산고속"};

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex, "EUC-KR");
		if (HticketInquiry.serve(ex, p)) return;
		if (HticketBooking.serve(ex, p)) return;
		switch (ex.getRequestURI().getPath()) {
		case "/booking/bookSearch_dispatch.action":
			timetable(ex, p);
			break;
		default:
			StubServer.send(ex, 404, "text/plain", "UTF-8", "not served: " + ex.getRequestURI());
		}
	}

	static ExpressTimetable.Route route(Map<String, String> p) {
		return TIMETABLE.route(ExpressTimetable.num(p, "searchStTermNbr"), ExpressTimetable.num(p, "searchArTermNbr"));
	}

	static int gradeNbr(String grade) {
		for (int i = 1; i < GRADES.length; i++) {
			if (GRADES[i].equals(grade)) return i;
		}
		return 0;
	}

	private static void timetable(HttpExchange ex, Map<String, String> p) throws IOException {
		String ymd = String.valueOf(p.get("searchDate"));
		LocalDate date = ymd.length() != 8 ? null
				: ExpressTimetable.date(ymd.substring(0, 4), ymd.substring(4, 6), ymd.substring(6));
		ExpressTimetable.Route r = route(p);
		String time = String.valueOf(p.get("searchTime"));
		int g = ExpressTimetable.num(p, "searchGrade");
		StringBuilder rows = new StringBuilder();
		StringBuilder links = new StringBuilder();
		for (ExpressTimetable.Departure d : ExpressTimetable.departures(r, date, time.length() == 2 ? time + "00" : time,
				g > 0 && g < GRADES.length ? GRADES[g] : null)) {
			rows.append("<tr>");
			for (String cell : new String[] {d.hhmm(), r.toName, d.grade, d.company, r.duration, r.fare(d.grade),
					String.valueOf(ExpressTimetable.remaining(HticketBooking.taken(r, d, p)))}) {
				rows.append("<td><div align=\"center\">").append(cell).append("</div></td>");
			}
			rows.append("</tr>\n");
			if (!ExpressTimetable.departed(d, date)) {
				links.append(String.format("<a href=\"javascript:goSeat('%04d','%04d','1','%s','%s','%d','%02d','%s','%s')\">"
						+ "%s 예매</a>\n", r.from, r.to, r.line, d.time, gradeNbr(d.grade),
						java.util.Arrays.asList(COMPANIES).indexOf(d.company) + 1, d.grade, d.company, d.hhmm()));
			}
		}
		StringBuilder b = new StringBuilder("<a href=\"/index.jsp\">홈</a> <a href=\"/booking/bookSearch.action\">다시 조회</a>\n")
				.append("<input type=\"hidden\" name=\"hometkt_use_flag\" value=\"N\">\n<table>\n<tr><td colspan=\"7\">")
				.append("<div align=\"center\">배차조회</div><div align=\"center\">")
				.append(TIMETABLE.name(ExpressTimetable.num(p, "searchStTermNbr"))).append(" → ")
				.append(TIMETABLE.name(ExpressTimetable.num(p, "searchArTermNbr"))).append("</div></td></tr>\n<tr>");
		for (String h : new String[] {"출발시간", "도착지", "등급", "운수사", "소요시간", "요금", "잔여석"}) {
			b.append("<th><div align=\"center\">").append(h).append("</div></th>");
		}
		b.append("</tr>\n").append(rows).append("</table>\n").append(links)
				.append("<a href=\"/booking/bookList.action\">예매조회</a> <a href=\"/help.jsp\">고객센터</a>\n");
		KobusHost.page(ex, b.toString());
	}
}
