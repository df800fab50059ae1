/*
 * Stand-in for Gumi's bus information system (bis.gumi.go.kr), a test and start-time helper, not part of the
 * app. It keeps its own copy of the made-up lines and stops of src/main/sql/gumibus/20_intracity.sql and
 * answers from them and the time of day: on each line direction a bus leaves the first stop every interval
 * from the first to the last bus and takes MINUTES_PER_STOP minutes from stop to stop.
 *   /GCBIS/web/map03/getBrtBusPosList.do?brtId&brtDirection&brtClass - the stops of the line direction in
 *     route order (rows of 3 cells: name, number, note), each followed by the buses now between it and the
 *     next stop (rows of 2 cells, the first spanning two columns, holding the bus's position in its onclick).
 *   /GCBIS/web/map04/srchBusArr.do?stopId - the next two buses of each line direction coming to the stop
 *     (rows of 3 cells: line number, route, minutes left as "N분후"; the stops left in the last cell's title).
 * Setting: "stub.bis.time" (HH:MM) fixes the time of day; otherwise the clock in Korea is used.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BisHost implements HttpHandler {
	static final int MINUTES_PER_STOP = 3;

	/** A stop: its raw id (station._id; its number is id + 10000), name, longitude x and latitude y. */
	static final class Stop {
		final int id;
		final String name;
		final double x, y;

		Stop(int id, String name, double x, double y) {
			this.id = id;
			this.name = name;
			this.x = x;
			this.y = y;
		}

		int number() {
			return id + 10000;
		}
	}

	/** One direction (1 up, 2 down, 3 cycle) and class of a line: its route text and stops in route order. */
	static final class Line {
		final String no, info;
		final int dir, cls, first, last, interval;
		final Stop[] stops;

		Line(String no, int dir, int cls, String info, int first, int last, int interval, Stop[] stops) {
			this.no = no;
			this.dir = dir;
			this.cls = cls;
			this.info = info;
			this.first = first;
			this.last = last;
			this.interval = interval;
			this.stops = stops;
		}
	}

	/** A bus on a line at a minute: its plate, the index of the stop it is at or has passed, and how far on. */
	static final class Bus {
		final String plate;
		final int departure, stop;
		final double along;

		Bus(String plate, int departure, int stop, double along) {
			this.plate = plate;
			this.departure = departure;
			this.stop = stop;
			this.along = along;
		}
	}

	static final Map<Integer, Stop> STOPS = new LinkedHashMap<>();
	static final List<Line> LINES = new ArrayList<>();
	static {
		stop(101, "구미역", 128.33100, 36.12830);
		stop(102, "원평동", 128.33550, 36.13200);
		stop(103, "구미시청", 128.34400, 36.11950);
		stop(104, "송정동", 128.34900, 36.12400);
		stop(105, "형곡동", 128.33000, 36.11400);
		stop(106, "금오산", 128.32000, 36.10800);
		stop(107, "공단동", 128.36000, 36.10500);
		stop(108, "신평동", 128.37000, 36.13000);
		stop(109, "인동", 128.42000, 36.10500);
		stop(110, "진평동", 128.41300, 36.09900);
		stop(111, "옥계동", 128.43000, 36.13500);
		stop(112, "구미대학교", 128.36000, 36.14000);
		stop(113, "구평동", 128.42500, 36.08800);
		line("5", 1, 0, "구미역_송정동_인동", "05:30", "22:30", 15, 101, 102, 103, 104, 108, 109, 110);
		line("5", 2, 0, "인동_송정동_구미역", "05:40", "22:40", 15, 110, 109, 108, 104, 103, 102, 101);
		line("15", 1, 0, "금오산_구미역_옥계동", "06:00", "22:00", 20, 106, 105, 101, 102, 112, 111);
		line("15", 2, 0, "옥계동_구미역_금오산", "06:10", "22:10", 20, 111, 112, 102, 101, 105, 106);
		line("180", 1, 0, "구미역_공단동_인동", "05:50", "23:00", 12, 101, 103, 107, 109, 113);
		line("180", 2, 0, "인동_공단동_구미역", "06:00", "23:10", 12, 113, 109, 107, 103, 101);
		line("180", 1, 1, "구미역_공단동_인동_급행", "07:00", "09:00", 30, 101, 107, 109);
		line("55", 3, 0, "구미역_금오산_구미시청", "06:20", "21:40", 40, 101, 105, 106, 103, 104, 101);
	}

	private static void stop(int id, String name, double x, double y) {
		STOPS.put(id, new Stop(id, name, x, y));
	}

	private static void line(String no, int dir, int cls, String info, String first, String last, int interval, int... ids) {
		Stop[] stops = new Stop[ids.length];
		for (int i = 0; i < ids.length; i++) stops[i] = STOPS.get(ids[i]);
		LINES.add(new Line(no, dir, cls, info, minutes(first), minutes(last), interval, stops));
	}

	static int minutes(String hhmm) {
		String[] p = hhmm.split(":");
		return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
	}

	/** The minute of the day now: "stub.bis.time" if set, else the time in Korea. */
	static int now() {
		String fixed = System.getProperty("stub.bis.time");
		if (fixed != null) return minutes(fixed);
		LocalTime t = LocalTime.now(ZoneId.of("Asia/Seoul"));
		return t.getHour() * 60 + t.getMinute();
	}

	static Line line(String no, int dir, int cls) {
		for (Line l : LINES)
			if (l.no.equals(no) && l.dir == dir && l.cls == cls) return l;
		return null;
	}

	/** The buses on the line at minute t, first departed first. */
	static List<Bus> running(Line l, int t) {
		List<Bus> buses = new ArrayList<>();
		int trip = (l.stops.length - 1) * MINUTES_PER_STOP;
		for (int d = l.first, k = 0; d <= l.last && d <= t; d += l.interval, k++) {
			if (t >= d + trip) continue;
			double at = (double) (t - d) / MINUTES_PER_STOP;
			String plate = String.format("경북70자%d%02d", 10 + LINES.indexOf(l), k % 100);
			buses.add(new Bus(plate, d, (int) at, at - (int) at));
		}
		return buses;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		if (BisRoutes.handle(ex)) return; // the line shape and route search: BisRoutes
		Map<String, String> p = StubServer.params(ex, "UTF-8");
		String path = ex.getRequestURI().getPath();
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body><table>\n");
		if (path.equals("/GCBIS/web/map03/getBrtBusPosList.do")) {
			busPositions(html, p);
		} else if (path.equals("/GCBIS/web/map04/srchBusArr.do")) {
			arrivals(html, p);
		} else {
			StubServer.send(ex, 404, "text/plain", "UTF-8", "not served: " + ex.getRequestURI());
			return;
		}
		StubServer.send(ex, 200, "text/html", "UTF-8", html.append("</table></body></html>\n").toString());
	}

	private static void busPositions(StringBuilder html, Map<String, String> p) {
		Line l = line(p.get("brtId"), Integer.parseInt(p.get("brtDirection")), Integer.parseInt(p.get("brtClass")));
		if (l == null) return;
		html.append("<tr><th>정류소</th><th>번호</th><th>비고</th></tr>\n");
		List<Bus> buses = running(l, now());
		for (int i = 0; i < l.stops.length; i++) {
			Stop s = l.stops[i];
			html.append("<tr><td><a href=\"#\">").append(s.name).append("</a></td><td><a href=\"#\">").append(s.number())
					.append("</a></td><td><a href=\"#\">-</a></td></tr>\n");
			for (Bus b : buses) {
				if (b.stop != i) continue;
				Stop next = l.stops[i + 1];
				html.append(String.format(Locale.US, "<tr><td colspan=\"2\"><a href=\"#\" onclick=\"busPos1(%.6f,%.6f,'%s')\">%s</a></td>"
						+ "<td><a href=\"#\">운행중</a></td></tr>\n", s.x + (next.x - s.x) * b.along, s.y + (next.y - s.y) * b.along, b.plate, b.plate));
			}
		}
	}

	private static void arrivals(StringBuilder html, Map<String, String> p) {
		int stopId = Integer.parseInt(p.get("stopId"));
		int t = now();
		html.append("<tr><th>노선</th><th>방면</th><th>도착예정</th></tr>\n");
		List<int[]> rows = new ArrayList<>(); // minutes left, stops left, line index
		for (int li = 0; li < LINES.size(); li++) {
			Line l = LINES.get(li);
			List<int[]> mine = new ArrayList<>();
			for (Bus b : running(l, t)) {
				for (int i = b.stop + 1; i < l.stops.length; i++) {
					if (l.stops[i].id != stopId) continue;
					mine.add(new int[] {b.departure + i * MINUTES_PER_STOP - t, i - b.stop, li});
					break;
				}
			}
			mine.sort((a, b) -> a[0] - b[0]);
			rows.addAll(mine.subList(0, Math.min(2, mine.size())));
		}
		rows.sort((a, b) -> a[0] - b[0]);
		for (int[] r : rows) {
			Line l = LINES.get(r[2]);
			html.append("<tr><td>").append(l.no).append("</td><td>").append(l.info).append("</td><td title=\"")
					.append(r[1]).append("정류장 전\">").append(r[0]).append("분후</td></tr>\n");
		}
	}
}
