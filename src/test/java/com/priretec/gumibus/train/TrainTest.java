/*
 * Drives the train-search form under Robolectric: it opens Train from Main's KTX button, fills the
 * form's rows through dialogs and the TrainStationList picker, and runs a search through SearchAd
 * to TrainList. The form is a list whose rows are read by position: 0 departure, 1 arrival, 2
 * date, 3 hour, 4 trip kind, 5 train type, and row 6 holds the search button. The helpers build on
 * one another: station and when use tap, and results uses search, then waits for the ad screen to
 * hand over.
 */
package com.priretec.gumibus.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.priretec.gumibus.AppStart;
import com.priretec.gumibus.Main;
import com.priretec.gumibus.R;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrainTest {
	/**
	 * Computed once at class load, so the date picked in when and the date the test expects come
	 * from the same value.
	 */
	static final Calendar TOMORROW = Calendar.getInstance();
	static {
		TOMORROW.add(Calendar.DAY_OF_MONTH, 1);
	}

	static Train openForm() throws Exception {
		Main main = AppStart.launch();
		main.findViewById(R.id.main_ktx).performClick();
		return (Train) AppStart.next(main);
	}

	static ListView form(Train train) {
		return (ListView) train.findViewById(R.id.list_express);
	}

	/** The text the form shows in row. */
	static String row(Train train, int row) {
		ListView list = form(train);
		// A null convertView makes the adapter build a fresh row, so rows not on screen can be
		// read.
		View v = list.getAdapter().getView(row, null, list);
		return ((TextView) v.findViewById(R.id.intercity_right)).getText().toString();
	}

	static AlertDialog tap(Train train, int row) {
		// The position doubles as the id; the latest dialog is returned, which is still the
		// earlier one if this row opens none.
		form(train).performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the station row and picks the station in TrainStationList. */
	static void station(Train train, int row, String name) {
		tap(train, row);
		Activity picker = AppStart.next(train);
		ListView list = (ListView) picker.findViewById(R.id.listview_startbus);
		for (int i = 0; i < list.getCount(); i++) {
			// Picker rows are cursors with the station name in column 1; every row with that name
			// gets clicked.
			if (((android.database.Cursor) list.getItemAtPosition(i)).getString(1).equals(name)) {
				list.performItemClick(null, i, list.getItemIdAtPosition(i));
			}
		}
		assertTrue(picker.isFinishing());
		// The picker's result is handed back to Train explicitly, since nothing in the test
		// delivers it otherwise.
		shadowOf(train).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Picks tomorrow and the hour in the date and time dialogs. */
	static void when(Train train, int hour) {
		AlertDialog date = tap(train, 2);
		((DatePicker) shadowOf(date).getView()).updateDate(TOMORROW.get(Calendar.YEAR), TOMORROW.get(Calendar.MONTH), TOMORROW.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog time = tap(train, 3);
		((TimePicker) shadowOf(time).getView()).setHour(hour);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void search(Train train) {
		ListView list = form(train);
		// The button is clicked on a freshly built row, so its listener must be attached when the
		// adapter builds row 6.
		list.getAdapter().getView(6, null, list).findViewById(R.id.express_search).performClick();
	}

	/** Runs SearchAd until it hands over, and returns the TrainList it opened. */
	static TrainList results(Train train) throws Exception {
		search(train);
		Activity ad = AppStart.next(train);
		// Polls up to 50 times, each sleeping 200 ms and moving the looper clock 3 s, until
		// SearchAd has started something.
		for (int i = 0; i < 50 && shadowOf(ad).peekNextStartedActivity() == null; i++) {
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		}
		return (TrainList) AppStart.next(ad);
	}

	static String shown(ListView list, int pos, int id) {
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void formTakesStationsDateHourTripKindAndType() throws Exception {
		Train train = openForm();
		station(train, 0, "구미");
		station(train, 1, "서울");
		when(train, 14);
		shadowOf(tap(train, 4)).clickOnItem(1);
		shadowOf(tap(train, 5)).clickOnItem(3);
		assertEquals("구미", row(train, 0));
		assertEquals("서울", row(train, 1));
		// The form shows the month one-based, so a Calendar month of 0 appears as 1.
		assertEquals(TOMORROW.get(Calendar.YEAR) + "." + (TOMORROW.get(Calendar.MONTH) + 1) + "." + TOMORROW.get(Calendar.DAY_OF_MONTH), row(train, 2));
		assertEquals("14:00", row(train, 3));
		// Item 1 of the trip-kind dialog is 환승 and item 3 of the train-type dialog is 새마을호.
		assertEquals("환승", row(train, 4));
		assertEquals("새마을호", row(train, 5));
	}

	@Test
	public void searchListsTheTrainsBetweenTheStationsFromTheHour() throws Exception {
		Train train = openForm();
		station(train, 0, "구미");
		station(train, 1, "서울");
		when(train, 14);
		TrainList result = results(train);
		ListView list = (ListView) result.findViewById(R.id.resultlist);
		// Only trains leaving at 14:00 or later between the two stations appear, in departure
		// order.
		assertEquals(2, list.getCount());
		assertEquals("새마을호", shown(list, 0, R.id.traintype));
		assertEquals("1002", shown(list, 0, R.id.trainnumber));
		assertEquals("14:52 → 17:55", shown(list, 0, R.id.traintime));
		assertEquals("KTX", shown(list, 1, R.id.traintype));
		assertEquals("142", shown(list, 1, R.id.trainnumber));
		assertEquals("16:48 → 19:22", shown(list, 1, R.id.traintime));
		assertTrue(((TextView) result.findViewById(R.id.top_title)).getText().toString().contains("14시  구미 → 서울"));
	}

	@Test
	public void searchWithoutBothStationsSaysWhichIsMissing() throws Exception {
		Train train = openForm();
		search(train);
		// The departure check comes first; once a departure is set, the missing arrival is
		// reported, and no search screen starts.
		assertEquals("출발지를 먼저 선택하세요", ShadowToast.getTextOfLatestToast());
		station(train, 0, "구미");
		search(train);
		assertEquals("도착지를 선택하세요", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(train).getNextStartedActivity());
	}

	@Test
	public void searchWithNoTrainsShowsTheEmptyList() throws Exception {
		Train train = openForm();
		station(train, 0, "구미");
		station(train, 1, "서울");
		when(train, 14);
		// Item 2 of the train-type dialog matches no train, so the list is empty and the no-result
		// text shows.
		shadowOf(tap(train, 5)).clickOnItem(2);
		TrainList result = results(train);
		assertEquals(0, ((ListView) result.findViewById(R.id.resultlist)).getCount());
		assertTrue(result.findViewById(R.id.tv_search_result).isShown());
	}
}
