/*
 * Part of the stand-in for Gumi's bus information system (bis.gumi.go.kr), a test and start-time helper,
 * not part of the app; BisHost hands it these two paths. It answers from BisHost's own lines and stops:
 *   /GCBIS/web/map03/getBrtLine.do?brtId&brtDirection&brtClass - the shape of the line direction as a
 *     GeoJSON FeatureCollection: a LineString through its stops in route order ([longitude, latitude]),
 *     then a Point at its last stop; no features for a line it does not know.
 *   /GCBIS/web/map01/srchSrcDst.do?srcStopId&dstStopId - the routes from one stop to the other: every
 *     line direction that passes the first stop and later the second (a block of 4 th "미환승", the line
 *     as "number(route)", and 5 td: note, -, boarding stop "name(number)", stops ridden, alighting stop);
 *     only when there is none, the best three one-transfer routes (7 th "환승", first line, -, -, second
 *     line, -, - and 8 td: note, -, then boarding, stops, alighting for each bus), fewest stops first.
 *     No th at all when nothing joins the two stops.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.server.BisHost.Line;
import stubs.server.BisHost.Stop;

class BisRoutes {
	/** Answers the request and returns true when its path is one of these two; false leaves it to BisHost. */
	static boolean handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/GCBIS/web/map03/getBrtLine.do")) {
			Map<String, String> p = StubServer.params(ex, "UTF-8");
			Line l = BisHost.line(p.get("brtId"), Integer.parseInt(p.get("brtDirection")), Integer.parseInt(p.get("brtClass")));
			StubServer.send(ex, 200, "application/json", "UTF-8", shape(l));
			return true;
		}
		if (path.equals("/GCBIS/web/map01/srchSrcDst.do")) {
			Map<String, String> p = StubServer.params(ex, "UTF-8");
			StubServer.send(ex, 200, "text/html", "UTF-8",
					routes(Integer.parseInt(p.get("srcStopId")), Integer.parseInt(p.get("dstStopId"))));
			return true;
		}
		return false;
	}

	private static String shape(Line l) {
		StringBuilder json = new StringBuilder("{\"type\": \"FeatureCollection\", \"features\": [");
		if (l != null) {
			json.append("\n{\"type\": \"Feature\", \"properties\": {\"brtId\": \"").append(l.no)
					.append("\"}, \"geometry\": {\"type\": \"LineString\", \"coordinates\": [");
			for (int i = 0; i < l.stops.length; i++) {
				json.append(i == 0 ? "" : ", ").append(point(l.stops[i]));
			}
			Stop end = l.stops[l.stops.length - 1];
			json.append("]}},\n{\"type\": \"Feature\", \"properties\": {\"stopId\": ").append(end.id)
					.append("}, \"geometry\": {\"type\": \"Point\", \"coordinates\": ").append(point(end)).append("}}\n");
		}
		return json.append("]}\n").toString();
	}

	private static String point(Stop s) {
		return String.format(Locale.US, "[%.5f, %.5f]", s.x, s.y);
	}

	/** One bus of a route: the line, and the indexes of the boarding and alighting stops on it. */
	private static final class Leg {
		final Line line;
		final int on, off;

		Leg(Line line, int on, int off) {
			this.line = line;
			this.on = on;
			this.off = off;
		}

		int stops() {
			return off - on;
		}
	}

	/** The leg of l from stop a to a later stop b, or null. */
	private static Leg leg(Line l, int a, int b) {
		for (int i = 0; i < l.stops.length; i++) {
			if (l.stops[i].id != a) continue;
			for (int j = i + 1; j < l.stops.length; j++)
				if (l.stops[j].id == b) return new Leg(l, i, j);
		}
		return null;
	}

	private static String routes(int src, int dst) {
		List<Leg[]> found = new ArrayList<>();
		for (Line l : BisHost.LINES) {
			Leg d = leg(l, src, dst);
			if (d != null) found.add(new Leg[] {d});
		}
		if (found.isEmpty()) {
			for (Line a : BisHost.LINES) {
				for (Line b : BisHost.LINES) {
					if (a.no.equals(b.no)) continue;
					Leg[] best = null;
					for (Stop t : BisHost.STOPS.values()) {
						if (t.id == src || t.id == dst) continue;
						Leg first = leg(a, src, t.id), second = leg(b, t.id, dst);
						if (first != null && second != null
								&& (best == null || first.stops() + second.stops() < best[0].stops() + best[1].stops()))
							best = new Leg[] {first, second};
					}
					if (best != null) found.add(best);
				}
			}
			found.sort((x, y) -> (x[0].stops() + x[1].stops()) - (y[0].stops() + y[1].stops()));
			if (found.size() > 3) found = found.subList(0, 3);
		} else {
			found.sort((x, y) -> x[0].stops() - y[0].stops());
		}
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body>\n");
		for (Leg[] r : found) {
			html.append("<table><tr><th>").append(r.length == 1 ? "미환승" : "환승").append("</th>");
			for (Leg g : r)
				html.append("<th>").append(g.line.no).append('(').append(g.line.info).append(")</th><th></th><th></th>");
			int total = 0;
			for (Leg g : r) total += g.stops();
			html.append("</tr>\n<tr><td>").append(r.length == 1 ? "" : r[0].line.stops[r[0].off].name + " 환승, ")
					.append("정류장 ").append(total).append("개 이동</td><td>-</td>");
			for (Leg g : r)
				html.append("<td>").append(name(g.line.stops[g.on])).append("</td><td>").append(g.stops())
						.append("</td><td>").append(name(g.line.stops[g.off])).append("</td>");
			html.append("</tr></table>\n");
		}
		return html.append("</body></html>\n").toString();
	}

	private static String name(Stop s) {
		return s.name + "(" + s.number() + ")";
	}
}
