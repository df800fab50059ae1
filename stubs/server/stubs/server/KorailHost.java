/*
 * Stand-in for m.korail.com: the timetable servlet train.SearchAd calls
 * (/servlets/mo.mo21100.sw_mo21111_i1Svt). It answers from its own small timetable: the trains of the type
 * asked (selGoTrain, 05 = all) that run on the date asked (txtGoAbrdDt) and leave txtGoStart at or after
 * txtGoHour for txtGoEnd, direct (txtJobId 1) or with one change of train (txtJobId 2). Each train is an
 * <li onclick="fn_menu(ten fields)"> holding three <div>s (type, number, times), the only li and div of the
 * page. Station names come as %uXXXX escapes; station numbers are the order of gumibus.db's train_station.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class KorailHost implements HttpHandler {
	static final List<String> STATIONS = Arrays.asList("서울", "용산", "영등포", "수원", "천안아산", "천안", "오송",
			"조치원", "대전", "서대전", "영동", "김천", "김천구미", "구미", "약목", "왜관", "대구", "동대구", "경산", "밀양",
			"신경주", "울산", "구포", "부산");
	static final Map<String, String> TYPES = Map.of("00", "KTX", "01", "새마을호", "02", "무궁화호", "03", "통근열차",
			"04", "누리로", "09", "ITX-청춘");
	/** Type code, number, the days it runs (1 = Monday … 7 = Sunday), then each stop as name and HHmm. */
	static final String[] TRAINS = {
			"00 101 1234567 서울0600 천안아산0633 대전0658 김천구미0723 동대구0748 신경주0808 울산0821 부산0842",
			"00 105 1234567 서울0900 대전0958 김천구미1023 동대구1048 신경주1108 울산1121 부산1142",
			"00 102 1234567 부산0700 울산0721 신경주0734 동대구0752 김천구미0816 대전0842 천안아산0905 서울0941",
			"00 106 1234567 부산1400 동대구1452 김천구미1516 대전1542 오송1555 천안아산1608 서울1641",
			"00 141 1234567 서울0710 수원0740 대전0845 김천0928 구미0945 대구1010 동대구1018 부산1135",
			"00 142 1234567 부산1500 동대구1615 대구1623 구미1648 김천1705 대전1748 수원1853 서울1922",
			"00 501 1234567 용산0700 영등포0708 수원0730 천안아산0755 오송0810 서대전0835",
			"01 1001 1234567 서울0630 영등포0640 수원0705 천안0735 조치원0755 대전0815 영동0850 김천0915 구미0932 왜관0950 대구1005 동대구1012 밀양1055 구포1125 부산1140",
			"01 1002 1234567 부산1300 구포1313 밀양1345 동대구1420 대구1428 왜관1441 구미1452 김천1510 영동1535 대전1610 조치원1630 천안1652 수원1722 영등포1745 서울1755",
			"02 1203 1234567 대전1000 영동1040 김천1110 구미1130 약목1140 왜관1150 대구1210 동대구1218 경산1228 밀양1310 구포1345 부산1400",
			"02 1204 1234567 부산1500 구포1515 밀양1550 경산1630 동대구1640 대구1648 왜관1705 약목1713 구미1725 김천1745 영동1815 대전1855 조치원1915 천안1940 수원2015 영등포2040 용산2050",
			"02 1205 567 서울1800 수원1835 천안1910 대전2000 김천2110 구미2130 왜관2150 동대구2210 부산2330",
			"04 1501 1234567 서울0720 영등포0730 수원0755 천안0830",
			"03 1801 12345 김천0610 구미0625 약목0633 왜관0642 대구0700 동대구0708"};

	@Override
	public void handle(HttpExchange ex) throws IOException {
		if (!ex.getRequestURI().getPath().equals("/servlets/mo.mo21100.sw_mo21111_i1Svt")) {
			StubServer.send(ex, 404, "text/plain", "UTF-8", "not found");
			return;
		}
		Map<String, String> p = StubServer.params(ex, "UTF-8");
		String from = unescape(p.get("txtGoStart")), to = unescape(p.get("txtGoEnd")), type = p.get("selGoTrain");
		String date = p.get("txtGoAbrdDt");
		int day = LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE).getDayOfWeek().getValue();
		int after = Integer.parseInt(p.get("txtGoHour")) * 100;
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><ul>\n");
		String[] trains = TRAINS.clone();
		Arrays.sort(trains, Comparator.comparingInt(t -> time(t, from)));
		for (String a : trains) {
			if (!runs(a, type, day) || time(a, from) < after) continue;
			boolean direct = time(a, to) > time(a, from), job1 = "1".equals(p.get("txtJobId"));
			if (direct && job1) html.append(li(date, a, from, to, null, null));
			if (direct || job1) continue;
			// A change of train: the first stop after from where a train on to leaves 10 minutes or more later.
			String[] stops = a.split(" ");
			for (int i = 3; i < stops.length; i++) {
				String at = stops[i].substring(0, stops[i].length() - 4);
				int arrive = Integer.parseInt(stops[i].substring(at.length()));
				if (arrive <= time(a, from)) continue;
				String b = next(from, at, to, arrive, type, day);
				if (b != null) {
					html.append(li(date, a, from, at, b, to));
					break;
				}
			}
		}
		StubServer.send(ex, 200, "text/html", "UTF-8", html.append("</ul></body></html>").toString());
	}

	/** The earliest train of the type on the day that leaves at 10 minutes or more after arrive and reaches to, not via from. */
	static String next(String from, String at, String to, int arrive, String type, int day) {
		String best = null;
		for (String b : TRAINS) {
			int leave = time(b, at);
			if (runs(b, type, day) && time(b, from) < 0 && leave >= arrive + 10 && time(b, to) > leave && (best == null || leave < time(best, at))) best = b;
		}
		return best;
	}

	static boolean runs(String train, String type, int day) {
		String[] t = train.split(" ");
		return (type.equals("05") || t[0].equals(type)) && t[2].contains(String.valueOf(day));
	}

	/** HHmm at which the train leaves station, or -1 when it does not stop there. */
	static int time(String train, String station) {
		for (String s : train.split(" ")) {
			if (s.length() == station.length() + 4 && s.startsWith(station) && s.substring(station.length()).matches("\\d{4}")) {
				return Integer.parseInt(s.substring(station.length()));
			}
		}
		return -1;
	}

	/** One entry: leg a from s1 to e1 and, for a change of train, leg b from e1 to e2. */
	static String li(String date, String a, String s1, String e1, String b, String e2) {
		String[] ta = a.split(" ");
		String[] tb = b == null ? new String[] {"-", "-"} : b.split(" ");
		String fields = String.join("','", date, ta[0], ta[1], no(s1), no(e1),
				b == null ? "-" : date, tb[0], tb[1], b == null ? "-" : no(e1), b == null ? "-" : no(e2));
		String kind = TYPES.get(ta[0]) + (b == null ? "" : "+" + TYPES.get(tb[0]));
		String number = ta[1] + (b == null ? "" : "+" + tb[1]);
		String times = hhmm(time(a, s1)) + " → " + hhmm(b == null ? time(a, e1) : time(b, e2)) + (b == null ? "" : " (" + e1 + " 환승)");
		return "<li onclick=\"fn_menu('" + fields + "');\"><div>" + kind + "</div><div>" + number + "</div><div>" + times + "</div></li>\n";
	}

	static String no(String station) {
		return String.format("%04d", STATIONS.indexOf(station) + 1);
	}

	static String hhmm(int t) {
		return String.format("%02d:%02d", t / 100, t % 100);
	}

	/** "%uAD6C%uBBF8" (JavaScript escape()) back to the station name. */
	static String unescape(String s) {
		StringBuilder out = new StringBuilder();
		for (String u : s.split("%u")) {
			if (!u.isEmpty()) out.append((char) Integer.parseInt(u, 16));
		}
		return out.toString();
	}
}
