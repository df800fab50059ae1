/*
 * Stand-in for www.kobus.co.kr, an express-bus operator's site (not the real site): it answers from its own
 * small made-up timetable (TIMETABLE, terminal codes as gumibus.db's expressbus tables give them for
 * site 0) and the request, in EUC-KR. Served: the home page, whose last location.href names the page of
 * the current period (in HOLIDAYS the holiday site, which says "특송기간 홈페이지"); the timetable
 * /web/02_bus/bus_result_f01.jsp (departures of the route and date from the asked hour, of the asked
 * grade, with the seats left, "출발" for departed ones) and its fares /web/02_bus/bus01_1.jsp.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Map;

public class KobusHost implements HttpHandler {
	/** The routes; grades 일반고속 (45 seats), 우등고속 and 심야우등 (28), 심야고속 (45). */
	static final ExpressTimetable TIMETABLE = new ExpressTimetable()
			.route(180, "구미", 10, "서울경부", "01", "237km", "3:10", "일반고속=16700,우등고속=24400,심야우등=26800,아동=8300",
					"0630 우등고속 금오고속 28,0800 일반고속 낙동고속 45,1000 우등고속 선산고속 28,1230 일반고속 금오고속 45,"
					+ "1500 우등고속 낙동고속 28,1730 우등고속 금오고속 28,1900 일반고속 선산고속 45*,2130 우등고속 낙동고속 28,"
					+ "2330 심야우등 금오고속 28")
			.route(180, "구미", 300, "대전", "02", "117km", "1:40", "일반고속=8600,우등고속=12600,심야고속=9500,아동=4300",
					"0710 일반고속 선산고속 45,1010 우등고속 금오고속 28,1340 일반고속 낙동고속 45,1640 우등고속 선산고속 28,"
					+ "1940 일반고속 금오고속 45,2320 심야고속 낙동고속 45")
			.route(10, "서울경부", 180, "구미", "01", "237km", "3:10", "일반고속=16700,우등고속=24400,심야우등=26800,아동=8300",
					"0600 우등고속 낙동고속 28,0900 일반고속 금오고속 45,1200 우등고속 선산고속 28,1500 일반고속 낙동고속 45,"
					+ "1800 우등고속 금오고속 28,2100 우등고속 선산고속 28,2330 심야우등 낙동고속 28");

	/** BUS_GRA_I codes: 0 all grades. */
	static final String[] GRADES = {null, "우등고속", "일반고속", "심야우등", "심야고속"};

	/** Holiday periods (first and last day), when the site runs its holiday pages. */
	static final String[][] HOLIDAYS = {{"20260213", "20260218"}, {"20260923", "20260927"},
			{"20270205", "20270209"}, {"20270913", "20270917"}};

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex, "EUC-KR");
		if (KobusInquiry.serve(ex, p)) return;
		if (KobusBooking.serve(ex, p)) return;
		switch (ex.getRequestURI().getPath()) {
		case "/":
			page(ex, "<script type=\"text/javascript\">\nlocation.href='" + (holiday() ? "/web/11_Myungjul/index.jsp"
					: "/web/index.jsp") + "';\n</script>");
			break;
		case "/web/index.jsp":
			page(ex, "<p>고속버스 통합예매 홈페이지</p>");
			break;
		case "/web/11_Myungjul/index.jsp":
			page(ex, "<p>설·추석 특송기간 홈페이지</p>");
			break;
		case "/web/02_bus/bus_result_f01.jsp":
			timetable(ex, p);
			break;
		case "/web/02_bus/bus01_1.jsp":
			fares(ex, p);
			break;
		default:
			StubServer.send(ex, 404, "text/plain", "UTF-8", "not served: " + ex.getRequestURI());
		}
	}

	static boolean holiday() {
		String today = ExpressTimetable.ymd(LocalDate.now());
		for (String[] h : HOLIDAYS) {
			if (today.compareTo(h[0]) >= 0 && today.compareTo(h[1]) <= 0) return true;
		}
		return false;
	}

	static LocalDate date(Map<String, String> p) {
		return ExpressTimetable.date(p.get("Tim_date_Year"), p.get("Tim_date_Month"), p.get("Tim_date_Day"));
	}

	static ExpressTimetable.Route route(Map<String, String> p) {
		return TIMETABLE.route(ExpressTimetable.num(p, "TER_FR"), ExpressTimetable.num(p, "TER_TO"));
	}

	private static void timetable(HttpExchange ex, Map<String, String> p) throws IOException {
		LocalDate date = date(p);
		ExpressTimetable.Route r = route(p);
		int g = ExpressTimetable.num(p, "BUS_GRA_I");
		StringBuilder b = new StringBuilder("<table>\n<tr><th>출발시간</th><th>등급</th><th>운수회사</th><th>총좌석</th><th>잔여석</th></tr>\n");
		int n = 0;
		for (ExpressTimetable.Departure d : ExpressTimetable.departures(r, date, String.valueOf(p.get("TIM_TIM_I")),
				g > 0 && g < GRADES.length ? GRADES[g] : null)) {
			b.append("<tr><td>").append(d.hhmm()).append("</td><td>").append(d.grade).append("</td><td>").append(d.company)
					.append("</td><td>").append(d.seats).append("</td><td>")
					.append(ExpressTimetable.departed(d, date) ? "출발" : String.valueOf(ExpressTimetable.remaining(KobusBooking.taken(r, d, date))))
					.append("</td></tr>\n");
			n++;
		}
		if (n == 0) b.append("<tr><td>조회된 배차가 없습니다.</td></tr>\n");
		page(ex, b.append("</table>").toString());
	}

	private static void fares(HttpExchange ex, Map<String, String> p) throws IOException {
		ExpressTimetable.Route r = route(p);
		StringBuilder b = new StringBuilder("<table>\n<tr><th>구분</th><th>일반</th><th>우등</th><th>심야</th></tr>\n");
		if (r != null) {
			b.append("<tr bgcolor=\"#FFFAF7\"><td>어른</td><td>").append(r.fare("일반고속")).append("</td><td>")
					.append(r.fare("우등고속")).append("</td><td>")
					.append(r.fare(r.fares.containsKey("심야우등") ? "심야우등" : "심야고속")).append("</td></tr>\n")
					.append("<tr bgcolor=\"#FFFAF7\"><td>아동</td><td>").append(r.fare("아동")).append("</td></tr>\n")
					.append("<tr bgcolor=\"#FFFAF7\"><td>소요시간</td><td>").append(r.duration).append("</td></tr>\n")
					.append("<tr bgcolor=\"#FFFAF7\"><td>거리</td><td>").append(r.distance).append("</td></tr>\n");
		}
		page(ex, b.append("</table>").toString());
	}

	static void page(HttpExchange ex, String body) throws IOException {
		StubServer.send(ex, 200, "text/html", "EUC-KR", "<html><head><meta http-equiv=\"Content-Type\" "
				+ "content=\"text/html; charset=euc-kr\"></head><body>\n" + body + "\n</body></html>\n");
	}
}
