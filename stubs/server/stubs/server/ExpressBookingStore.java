/*
 * Part of the express-bus stand-ins (KobusBooking, HticketBooking, EasyticketBooking): the bookings
 * they take, kept in memory per card number for the life of the JVM, so that the booking-list and
 * cancel pages can find them; a seat they hold is taken on top of those the timetable sold before.
 * Card rule: a card number is accepted when it has 13 to 16 digits and its last digit is the Luhn
 * check digit of the others (e.g. 1234 5678 1234 5670); any other number is refused.
 */
package stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class ExpressBookingStore {
	public static final String KOBUS = "kobus", HTICKET = "hticket", EASYTICKET = "easyticket";

	/** One booking. The fields the list pages need; fields holds each operator's own form values. */
	public static final class Booking {
		public String operator, card, date, time, fromCode, toCode, fromName, toName, grade, company;
		public List<Integer> seats = new ArrayList<>();
		public int adults, kids, fare;
		/** When it was booked (yyyyMMdd, HHmmss) and its number, unique in this JVM. */
		public String bookedDate, bookedTime;
		public int number;
		public boolean cancelled;
		public String cancelDate;
		public boolean holiday;
		public final Map<String, String> fields = new LinkedHashMap<>();
	}

	private static final Map<String, List<Booking>> BY_CARD = new LinkedHashMap<>();
	private static int last;

	private ExpressBookingStore() {
	}

	/** Null when the card passes the rule above, otherwise the reason it is refused. */
	public static String cardRefusal(String card) {
		if (card == null || !card.matches("[0-9]{13,16}")) return "카드번호 자릿수가 맞지 않습니다.";
		int sum = 0;
		for (int i = 0; i < card.length(); i++) {
			int d = card.charAt(card.length() - 1 - i) - '0';
			if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			sum += d;
		}
		return sum % 10 == 0 ? null : "사용할 수 없는 카드입니다. 카드번호를 확인해 주십시오.";
	}

	/** Seats of a departure held by the bookings that stand (date yyyyMMdd, time HHMM, codes as sent). */
	public static synchronized TreeSet<Integer> booked(String operator, String date, String from, String to,
			String time) {
		TreeSet<Integer> t = new TreeSet<>();
		for (List<Booking> list : BY_CARD.values()) {
			for (Booking b : list) {
				if (!b.cancelled && b.operator.equals(operator) && b.date.equals(date) && b.fromCode.equals(from)
						&& b.toCode.equals(to) && b.time.equals(time)) {
					t.addAll(b.seats);
				}
			}
		}
		return t;
	}

	/** The seats of a departure that are not free: soldBefore (index 0 = seat 1), then its bookings. */
	public static synchronized boolean[] taken(boolean[] soldBefore, String operator, String date, String from,
			String to, String time) {
		boolean[] t = soldBefore.clone();
		for (int s : booked(operator, date, from, to, time)) {
			if (s >= 1 && s <= t.length) t[s - 1] = true;
		}
		return t;
	}

	/**
	 * Takes the booking when its card passes and each of its seats is on the bus and free: numbers
	 * and stamps it, keeps it under its card and returns null. Otherwise returns the operator's
	 * reason and keeps nothing.
	 */
	public static synchronized String book(Booking b, boolean[] soldBefore) {
		String refused = cardRefusal(b.card);
		if (refused != null) return refused;
		if (b.seats.isEmpty()) return "좌석을 선택해 주십시오.";
		boolean[] t = taken(soldBefore, b.operator, b.date, b.fromCode, b.toCode, b.time);
		for (int s : b.seats) {
			if (s < 1 || s > t.length || t[s - 1]) return "이미 예약된 좌석입니다. 다른 좌석을 선택해 주십시오.";
		}
		Date now = new Date();
		b.bookedDate = new SimpleDateFormat("yyyyMMdd").format(now);
		b.bookedTime = new SimpleDateFormat("HHmmss").format(now);
		b.number = ++last;
		BY_CARD.computeIfAbsent(b.card, k -> new ArrayList<>()).add(b);
		return null;
	}

	/** The bookings kept under a card (cancelled ones included), oldest first; the list is live. */
	public static synchronized List<Booking> of(String card) {
		return BY_CARD.computeIfAbsent(card, k -> new ArrayList<>());
	}

	/** Marks a booking cancelled as of today; its seats are free again. */
	public static synchronized void cancel(Booking b) {
		b.cancelled = true;
		b.cancelDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
	}
}
