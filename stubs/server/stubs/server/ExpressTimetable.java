/*
 * Stand-in helper (not the app, not an operator's code): the timetable model of the express-bus stand-ins
 * KobusHost, HticketHost and EasyticketHost, each of which holds its own small made-up timetable in it.
 * A route has fares per grade and departures; a departure runs every day, or on weekends only (marked
 * '*'), and on no date that the setting "stub.express.nobus" (dates YYYYMMDD) lists. The seats taken on
 * a date are computed from the route, the date and the time; the booking pages add theirs to them
 * (ExpressBookingStore), and the timetables count the seats left from that whole.
 */
package stubs.server;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class ExpressTimetable {
	/** One departure: time "HHMM", the operator's grade name, company and number of seats. */
	static final class Departure {
		final String time, grade, company;
		final int seats;
		final boolean weekendOnly;

		Departure(String time, String grade, String company, int seats, boolean weekendOnly) {
			this.time = time;
			this.grade = grade;
			this.company = company;
			this.seats = seats;
			this.weekendOnly = weekendOnly;
		}

		/** "HH:MM". */
		String hhmm() {
			return time.substring(0, 2) + ":" + time.substring(2);
		}
	}

	/** One route between two terminals (the operator's codes) with its fares (by grade and "아동"). */
	static final class Route {
		final int from, to;
		final String fromName, toName, line, distance, duration;
		final Map<String, Integer> fares = new LinkedHashMap<>();
		final List<Departure> departures = new ArrayList<>();

		Route(int from, String fromName, int to, String toName, String line, String distance, String duration) {
			this.from = from;
			this.fromName = fromName;
			this.to = to;
			this.toName = toName;
			this.line = line;
			this.distance = distance;
			this.duration = duration;
		}

		/** The fare of a grade (or "아동") as "24,400원", or "-" where the route has none. */
		String fare(String grade) {
			Integer f = fares.get(grade);
			return f == null ? "-" : String.format("%,d원", f);
		}
	}

	final List<Route> routes = new ArrayList<>();

	/**
	 * Adds a route. fares: "grade=won,..." (the child fare under "아동"); departures: "HHMM grade company
	 * seats", comma separated, a '*' after the seats for weekends only.
	 */
	ExpressTimetable route(int from, String fromName, int to, String toName, String line, String distance,
			String duration, String fares, String departures) {
		Route r = new Route(from, fromName, to, toName, line, distance, duration);
		for (String f : fares.split(",")) {
			String[] kv = f.split("=");
			r.fares.put(kv[0], Integer.parseInt(kv[1]));
		}
		for (String d : departures.split(",")) {
			String[] p = d.trim().split(" ");
			boolean weekend = p[3].endsWith("*");
			r.departures.add(new Departure(p[0], p[1], p[2], Integer.parseInt(p[3].replace("*", "")), weekend));
		}
		routes.add(r);
		return this;
	}

	Route route(int from, int to) {
		for (Route r : routes) {
			if (r.from == from && r.to == to) return r;
		}
		return null;
	}

	/** The name of a terminal code, or "" if no route has it. */
	String name(int code) {
		for (Route r : routes) {
			if (r.from == code) return r.fromName;
			if (r.to == code) return r.toName;
		}
		return "";
	}

	/** The departures of a route on a date from time "HHMM" on, of one grade (null: all). */
	static List<Departure> departures(Route r, LocalDate date, String from, String grade) {
		List<Departure> list = new ArrayList<>();
		if (r == null || date == null || noBus(date)) {
			return list;
		}
		boolean weekend = date.getDayOfWeek() == DayOfWeek.SATURDAY || date.getDayOfWeek() == DayOfWeek.SUNDAY;
		for (Departure d : r.departures) {
			if ((weekend || !d.weekendOnly) && d.time.compareTo(from) >= 0 && (grade == null || grade.equals(d.grade))) {
				list.add(d);
			}
		}
		return list;
	}

	/** The seats taken (index 0 = seat 1) of a departure on a date, as the day's sales left them. */
	static boolean[] taken(Route r, Departure d, LocalDate date) {
		boolean[] t = new boolean[d.seats];
		Random sold = new Random((r.from * 1000L + r.to) * 100000000L + Long.parseLong(ymd(date)) * 10000 + Long.parseLong(d.time));
		for (int i = 0; i < t.length; i++) {
			t[i] = sold.nextInt(100) < 45;
		}
		return t;
	}

	/** Whether the setting "stub.express.nobus" lists the date. */
	static boolean noBus(LocalDate date) {
		return System.getProperty("stub.express.nobus", "").contains(ymd(date));
	}

	/** The seats left: those not taken (by earlier sales or by the stand-ins' bookings). */
	static int remaining(boolean[] taken) {
		int n = 0;
		for (boolean t : taken) {
			if (!t) n++;
		}
		return n;
	}

	/** Whether the departure has left already (it is today and its time is past). */
	static boolean departed(Departure d, LocalDate date) {
		return date.equals(LocalDate.now()) && LocalTime.of(Integer.parseInt(d.time.substring(0, 2)),
				Integer.parseInt(d.time.substring(2))).isBefore(LocalTime.now());
	}

	/** A date from year, month and day texts, or null if they make none. */
	static LocalDate date(String y, String m, String d) {
		try {
			return LocalDate.of(Integer.parseInt(y), Integer.parseInt(m), Integer.parseInt(d));
		} catch (RuntimeException e) {
			return null;
		}
	}

	static String ymd(LocalDate date) {
		return date.format(DateTimeFormatter.BASIC_ISO_DATE);
	}

	/** An int parameter, or -1. */
	static int num(Map<String, String> p, String key) {
		try {
			return Integer.parseInt(p.get(key).trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}
}
