/*
 * Part of the www.kobus.co.kr stand-in (KobusHost): its booking inquiry and cancel pages, answered from
 * the kobus bookings ExpressBookingStore keeps for the card (not the real site).
 * - /web/04_inquiry/inquiry01_2_.jsp, /web/04_inquiry/inquiry01.jsp and /web/11_Myungjul/m_inquiry_1.jsp
 *   (pCreditNo): one <tr bgcolor="#EFF5F5"> per booking of the card, oldest first: state ("예약", or
 *   "예약 취소" with its cancel date in the sixth cell), booking date, weekday of departure, route, tickets,
 *   and in its last cell the booking's 28 hidden values in the order the list screen reads them; then the
 *   RowCount input. A card with no bookings gets the site's "현재일 이후" notice.
 * - /web/04_inquiry/inquiry03_1.jsp and /web/11_Myungjul/m_inquiry_can_2.jsp (pCAD_NO, ResDte, ResSeq):
 *   cancels that booking of the card and answers with an alert.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.Map;

final class KobusInquiry {
	private KobusInquiry() {
	}

	/** Answers the request when it is one of these pages; false otherwise. */
	static boolean serve(HttpExchange ex, Map<String, String> p) throws IOException {
		switch (ex.getRequestURI().getPath()) {
		case "/web/04_inquiry/inquiry01_2_.jsp":
		case "/web/04_inquiry/inquiry01.jsp":
		case "/web/11_Myungjul/m_inquiry_1.jsp":
			list(ex, String.valueOf(p.get("pCreditNo")));
			return true;
		case "/web/04_inquiry/inquiry03_1.jsp":
		case "/web/11_Myungjul/m_inquiry_can_2.jsp":
			cancel(ex, p);
			return true;
		default:
			return false;
		}
	}

	private static void list(HttpExchange ex, String card) throws IOException {
		StringBuilder rows = new StringBuilder();
		int n = 0;
		for (ExpressBookingStore.Booking b : ExpressBookingStore.of(card)) {
			if (!b.operator.equals(ExpressBookingStore.KOBUS)) continue;
			n++;
			LocalDate day = LocalDate.parse(digits(b.date), java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
			rows.append("<tr bgcolor=\"#EFF5F5\"><td>").append(b.cancelled ? "예약 취소" : "예약").append("</td><td>")
					.append(dots(b.bookedDate)).append("</td><td>(")
					.append(day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.KOREAN)).append(")</td><td>")
					.append(b.fromName).append("→").append(b.toName).append("</td><td>").append(b.adults + b.kids)
					.append("매</td><td>").append(b.cancelled ? dots(b.cancelDate) : "&nbsp;").append("</td><td>");
			String[] v = {seats(b), String.valueOf(b.fare), b.bookedDate, b.bookedTime, colons(b.bookedTime), b.bookedDate,
					seq(b), b.fromCode, b.toCode, b.fromCode, b.toCode, "카드예매", field(b, "pBus_gra", "1"),
					field(b, "pCor_cod", "01"), b.cancelled ? "2" : "1", "1", "0", field(b, "pVIL_YEAR", "0000")
							+ field(b, "pVIL_MONTH", "00"), seq(b), dots(digits(b.date)), colons(digits(b.time)), b.fromName, b.toName,
					b.company, b.grade, String.valueOf(b.adults), String.valueOf(b.kids), field(b, "pTic_cod", "1")};
			for (String s : v) rows.append("<input type=\"hidden\" name=\"in\" value=\"").append(s).append("\">");
			rows.append("</td></tr>\n");
		}
		if (n == 0) {
			KobusHost.page(ex, "<p>현재일 이후 예약/예매, 해당 자료가 존재하지 않습니다.</p>");
			return;
		}
		KobusHost.page(ex, "<form name=\"f\"><table>\n<tr><th>상태</th><th>예약일</th><th>출발일</th><th>구간</th><th>매수</th>"
				+ "<th>취소일</th></tr>\n" + rows + "</table>\n<input type=\"hidden\" name=\"RowCount\" value=\"" + n
				+ "\">\n</form>");
	}

	private static void cancel(HttpExchange ex, Map<String, String> p) throws IOException {
		for (ExpressBookingStore.Booking b : ExpressBookingStore.of(String.valueOf(p.get("pCAD_NO")))) {
			if (b.operator.equals(ExpressBookingStore.KOBUS) && !b.cancelled && b.bookedDate.equals(p.get("ResDte"))
					&& seq(b).equals(p.get("ResSeq"))) {
				ExpressBookingStore.cancel(b);
				KobusHost.page(ex, "<script type=\"text/javascript\">\nalert('예약이 취소되었습니다.');\n</script>");
				return;
			}
		}
		KobusHost.page(ex, "<script type=\"text/javascript\">\nalert('취소할 예약 내역이 없습니다.');\n</script>");
	}

	private static String seq(ExpressBookingStore.Booking b) {
		return String.format("%04d", b.number);
	}

	private static String seats(ExpressBookingStore.Booking b) {
		StringBuilder s = new StringBuilder();
		for (int seat : b.seats) s.append(String.format("%02d", seat));
		return s.length() == 0 ? "00" : s.toString();
	}

	private static String field(ExpressBookingStore.Booking b, String name, String otherwise) {
		String v = b.fields.get(name);
		return v == null || v.isEmpty() ? otherwise : v;
	}

	static String digits(String s) {
		return String.valueOf(s).replaceAll("[^0-9]", "");
	}

	/** yyyyMMdd as yyyy.MM.dd. */
	static String dots(String ymd) {
		return ymd.substring(0, 4) + "." + ymd.substring(4, 6) + "." + ymd.substring(6, 8);
	}

	/** HHmm or HHmmss as HH:mm or HH:mm:ss. */
	static String colons(String t) {
		return t.length() > 4 ? t.substring(0, 2) + ":" + t.substring(2, 4) + ":" + t.substring(4) : t.substring(0, 2) + ":"
				+ t.substring(2);
	}
}
