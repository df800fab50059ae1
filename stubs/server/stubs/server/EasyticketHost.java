/*
 * Stand-in for www.easyticket.co.kr, an express-bus operator's site (not the real site): it answers from
 * its own small made-up timetable (TIMETABLE, terminal codes as gumibus.db's expressbus tables give them
 * for site 2) and the request, in EUC-KR (forms too). Served: the timetable /BusQry/BusQryResult.asp
 * (div#easyticketQryBusinfo: departures of StartNum-ArriveNum on sDate from sTime, of sGrade, five cells
 * each, "출발" for departed ones, closed by the end-of-list row, and left out on a date without buses;
 * div#easyticketFareInfo: fares and time).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Map;

public class EasyticketHost implements HttpHandler {
	/** The routes; grades 일반고속 (41 seats), 우등고속 and 심야우등 (27). Fewer than ten a day each (the app pages at ten). */
	static final ExpressTimetable TIMETABLE = new ExpressTimetable()
			.route(250, "구미", 330, "동대구", "21", "46km", "0:50", "일반고속=5300,우등고속=7800,아동=2700",
					"0610 일반고속 금오고속 41,0810 우등고속 낙동고속 27,1110 일반고속 선산고속 41,1410 우등고속 금오고속 27,"
					+ "1710 일반고속 낙동고속 41,2010 우등고속 선산고속 27*,2310 일반고속 금오고속 41")
			.route(250, "구미", 760, "울산", "22", "150km", "2:20", "일반고속=13000,우등고속=19000,심야우등=21000,아동=6500",
					"0720 우등고속 선산고속 27,1320 일반고속 금오고속 41,1820 우등고속 낙동고속 27,2330 심야우등 선산고속 27");

	/** sGrade codes: 4 우등고속, 5 일반고속; any other (3 is the site's own "all") all grades. */
	static String grade(int code) {
		return code == 4 ? "우등고속" : code == 5 ? "일반고속" : null;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex, "EUC-KR");
		if (EasyticketInquiry.serve(ex, p)) return;
		if (EasyticketBooking.serve(ex, p)) return;
		switch (ex.getRequestURI().getPath()) {
		case "/BusQry/BusQryResult.asp":
			timetable(ex, p);
			break;
		default:
			StubServer.send(ex, 404, "text/plain", "UTF-8", "not served: " + ex.getRequestURI());
		}
	}

	static LocalDate date(String ymd) {
		return ymd == null || ymd.length() != 8 ? null
				: ExpressTimetable.date(ymd.substring(0, 4), ymd.substring(4, 6), ymd.substring(6));
	}

	static ExpressTimetable.Route route(Map<String, String> p) {
		return TIMETABLE.route(ExpressTimetable.num(p, "StartNum"), ExpressTimetable.num(p, "ArriveNum"));
	}

	private static void timetable(HttpExchange ex, Map<String, String> p) throws IOException {
		LocalDate date = date(p.get("sDate"));
		ExpressTimetable.Route r = route(p);
		StringBuilder b = new StringBuilder();
		// A date without buses gets no timetable block at all.
		if (date == null || !ExpressTimetable.noBus(date)) {
			b.append("<div id=\"easyticketQryBusinfo\"><table>\n")
					.append("<tr><th>출발시각</th><th>등급</th><th>운수사</th><th>총좌석</th><th>잔여석</th></tr>\n");
			for (ExpressTimetable.Departure d : ExpressTimetable.departures(r, date, String.valueOf(p.get("sTime")),
					grade(ExpressTimetable.num(p, "sGrade")))) {
				b.append("<tr><td>").append(d.hhmm()).append("</td><td>").append(d.grade).append("</td><td>").append(d.company)
						.append("</td><td>").append(d.seats).append("</td><td>")
						.append(ExpressTimetable.departed(d, date) ? "출발"
								: String.valueOf(ExpressTimetable.remaining(EasyticketBooking.taken(r, d, p))))
						.append("</td></tr>\n");
			}
			b.append("<tr><td colspan=\"5\">조회된 배차정보의 마지막입니다.</td></tr>\n</table></div>\n");
		}
		if (r != null) {
			b.append("<div id=\"easyticketFareInfo\"><table>\n<tr><td>출발</td><td>").append(r.fromName)
					.append("</td><td>도착</td><td>").append(r.toName).append("</td><td>구분</td><td>어른</td></tr>\n<tr><td>")
					.append(r.fare("우등고속")).append("</td><td>").append(r.fare("일반고속")).append("</td><td>")
					.append(r.fare("심야우등")).append("</td><td>아동</td><td>").append(r.fare("아동"))
					.append("</td></tr>\n<tr><td>소요시간</td><td>").append(r.duration).append("</td></tr>\n</table></div>\n");
		}
		KobusHost.page(ex, b.toString());
	}
}
