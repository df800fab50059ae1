package com.priretec.gumibus.expressbus;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priretec.gumibus.AppStart;
import com.priretec.gumibus.R;

import java.time.Duration;
import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The steps of a booking as a user takes them, from the timetable of a route for tomorrow. */
final class BookingSteps {
	private BookingSteps() {
	}

	/** Runs posted and delayed work (the screens' 3 s waits) until from has started a screen. */
	static Activity waitNext(Activity from) throws InterruptedException {
		for (int i = 0; i < 200 && shadowOf(from).peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(20);
		}
		return AppStart.next(from);
	}

	/** Runs posted work until a finishes or shows a dialog. */
	static void waitDone(Activity a) throws InterruptedException {
		for (int i = 0; i < 200 && !a.isFinishing() && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			Thread.sleep(20);
		}
	}

	/** The timetable screen of a route for tomorrow (the search screen's extras, as a saved search sends them). */
	static Activity timetable(int site, int from, String fromName, int to, String toName) throws InterruptedException {
		ShadowAlertDialog.reset();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		Intent i = new Intent().putExtra("startTerminal", from).putExtra("arriveTerminal", to)
				.putExtra("mYear", c.get(Calendar.YEAR)).putExtra("mMonth", c.get(Calendar.MONTH) + 1)
				.putExtra("mDay", c.get(Calendar.DATE)).putExtra("mHour", 0).putExtra("grade", 0).putExtra("site", site)
				.putExtra("startTerminalName", fromName).putExtra("endTerminalName", toName)
				.putExtra("todayOrTomorrow", false);
		Activity search = Robolectric.buildActivity(SearchAd.class, i).setup().get();
		return waitNext(search);
	}

	/** Taps departure row pos of the timetable and returns the screen it opens. */
	static Activity tapDeparture(Activity result, int pos) {
		ListView list = (ListView) result.findViewById(R.id.intercity_result);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		return AppStart.next(result);
	}

	/** On the passenger screen, adds adults-1 adults and kids children, then goes on to the seats. */
	static Activity passengers(Activity chair, int adults, int kids) throws InterruptedException {
		for (int i = 1; i < adults; i++) chair.findViewById(R.id.man_plus_bt).performClick();
		for (int i = 0; i < kids; i++) chair.findViewById(R.id.kid_plus_bt).performClick();
		chair.findViewById(R.id.chair_btnext).performClick();
		return AppStart.next(chair);
	}

	/** Taps seats from seat 1 on, as a user picks free ones, until n are chosen; returns their numbers. */
	static String pickSeats(Activity map, int n) {
		TextView info = (TextView) map.findViewById(R.id.text_chair_total_info);
		StringBuilder chosen = new StringBuilder();
		for (int s = 1; chosen.length() < 2 * n; s++) {
			String before = info.getText().toString();
			map.findViewById(map.getResources().getIdentifier("num" + s, "id", map.getPackageName())).performClick();
			if (!info.getText().toString().equals(before)) chosen.append(String.format("%02d", s));
		}
		return chosen.toString();
	}

	/** Types a card into the card screen and presses its finish button. */
	static void card(Activity card, String number) {
		int[] parts = {R.id.express_book_card_num_input_one, R.id.express_book_card_num_input_two,
				R.id.express_book_card_num_input_three, R.id.express_book_card_num_input_four};
		for (int i = 0; i < 4; i++) {
			((EditText) card.findViewById(parts[i])).setText(number.substring(Math.min(4 * i, number.length()),
					Math.min(4 * i + 4, number.length())));
		}
		((EditText) card.findViewById(R.id.express_year_input)).setText("2029");
		((EditText) card.findViewById(R.id.express_month_input)).setText("07");
		((EditText) card.findViewById(R.id.express_jumin_input)).setText("1234567");
		card.findViewById(R.id.express_finish).performClick();
	}

	/** Confirms the latest dialog. */
	static void confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		ShadowAlertDialog.reset();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Hands the result child finished with back to parent, which started it for a result. */
	static void back(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of a list's rows, one line each. */
	static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			b.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.express_detail_right)).getText())
					.append('\n');
		}
		return b.toString();
	}
}
