/*
 * Exercises the line search tab that the start screen's menu02 button opens. Typing a number
 * filters the line list, and tapping a line records it once as a recent search and opens LineAd
 * with the line's number and key. The all-clear dialog then empties that recent list. A further
 * test checks that the screen finishes itself, without throwing, when the gumibus database is
 * missing.
 */
package com.priretec.gumibus.intracity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.priretec.gumibus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LineSearchTest {
	@Test
	public void numberListsLinesAndChosenLineIsKeptOnceUntilCleared() throws Exception {
		LineSearch search = (LineSearch) Flow.click(Flow.start(), R.id.menu02);
		ListView list = search.findViewById(R.id.linesearch);
		// With nothing typed the list shows recent searches, and none are stored yet.
		assertEquals(0, list.getAdapter().getCount());
		((TextView) search.findViewById(R.id.textline)).setText("5");
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(Flow.text(Flow.row(list, 0)).startsWith("15|금오산 ↔ 옥계동|배차간격 : 20분|"));
		assertTrue(Flow.text(Flow.row(list, 2)).startsWith("55|구미역 (순환)|배차간격 정보가 없습니다.|"));

		Flow.tap(list, 0);
		assertEquals("최근검색에 추가되었습니다.", ShadowToast.getTextOfLatestToast());
		Intent line = shadowOf(search).getNextStartedActivity();
		assertEquals(LineAd.class.getName(), line.getComponent().getClassName());
		assertEquals("15", line.getStringExtra("busLine"));
		// The pk extra carries the line's key alongside its number.
		assertEquals(3, line.getIntExtra("pk", 0));
		// Tapping the same line again shows no second toast, so a line already in the recent list
		// is not added twice.
		int toasts = ShadowToast.shownToastCount();
		Flow.tap(list, 0);
		assertEquals(toasts, ShadowToast.shownToastCount());

		search = (LineSearch) Flow.click(Flow.click(search, R.id.menu03), R.id.menu02);
		list = search.findViewById(R.id.linesearch);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(Flow.text(Flow.row(list, 0)).startsWith("15|"));
		search.findViewById(R.id.allclear).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any work the dialog's button posted before the count is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void numberWithNoLineListsNothing() throws Exception {
		LineSearch search = (LineSearch) Flow.click(Flow.start(), R.id.menu02);
		((TextView) search.findViewById(R.id.textline)).setText("999");
		assertEquals(0, ((ListView) search.findViewById(R.id.linesearch)).getAdapter().getCount());
		// With no match the list stays empty, and the info text view is shown instead.
		assertTrue(search.findViewById(R.id.bookmarkinfoText).isShown());
	}

	@Test
	public void withoutDatabaseClosesWithoutCrash() {
		// After Flow.noDatabase with the database file name and a second name, creating LineSearch
		// must leave it finishing rather than throwing.
		Flow.noDatabase("gumibus.db", "db");
		ActivityController<LineSearch> search = Robolectric.buildActivity(LineSearch.class).create();
		assertTrue(search.get().isFinishing());
		// Destroying the finished activity checks that teardown also copes with the missing
		// database.
		search.destroy();
	}
}
