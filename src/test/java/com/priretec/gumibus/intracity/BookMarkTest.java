/*
 * Tests the bookmarks screen opened from Main's in-city button; Flow.start deletes the bookmark
 * database and sets the clock property before launch. The first test walks the line and station
 * views: it opens a station, deletes it through the long-press dialog, then opens a line, which
 * finishes the screen. The second checks that a real long touch only asks to delete, and the third
 * that with no database the screen finishes during create.
 */
package com.priretec.gumibus.intracity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.priretec.gumibus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BookMarkTest {
	@Test
	public void listsSwitchesOpensAndDeletesBookmarks() throws Exception {
		BookMark bookmarks = Flow.start();
		ListView list = bookmarks.findViewById(R.id.bookmark);
		// Flow.text joins every TextView of the row with '|', so the first bookmark begins 5, its
		// route name and 15분.
		assertTrue(Flow.text(Flow.row(list, 0)).startsWith("5|구미역_송정동_인동|15분|"));

		bookmarks.findViewById(R.id.station).performClick();
		assertTrue(Flow.text(Flow.row(list, 0)).startsWith("구미역|"));
		Flow.tap(list, 0);
		Intent station = shadowOf(bookmarks).getNextStartedActivity();
		assertEquals(StationResult.class.getName(), station.getComponent().getClassName());
		// The station row passes sid 101 and its name as extras to StationResult.
		assertEquals(101, station.getIntExtra("sid", 0));
		assertEquals("구미역", station.getStringExtra("stationName"));

		// Calls the long-click listener directly on row 0 instead of simulating a touch.
		list.getOnItemLongClickListener().onItemLongClick(list, Flow.row(list, 0), 0, 0);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("삭제하시겠습니까?", shadowOf(confirm).getMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the work posted by the delete run before the adapter count is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());

		bookmarks.findViewById(R.id.line).performClick();
		Flow.tap(list, 0);
		Intent line = shadowOf(bookmarks).getNextStartedActivity();
		assertEquals(LineAd.class.getName(), line.getComponent().getClassName());
		assertEquals(1, line.getIntExtra("pk", 0));
		assertEquals("5", line.getStringExtra("busLine"));
		// Opening a line also finishes the bookmarks screen.
		assertTrue(bookmarks.isFinishing());
	}

	@Test
	public void longPressOnRowOnlyAsksToDelete() throws Exception {
		BookMark bookmarks = Flow.start();
		ListView list = bookmarks.findViewById(R.id.bookmark);
		View row = list.getChildAt(0);
		// Centre of the first drawn row, so the touch lands on it.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding the press for one second of looper time lets the long press fire before the up
		// event.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("삭제하시겠습니까?", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
		// The up after the long press must not count as a tap, so no activity starts and the
		// screen stays open.
		assertNull(shadowOf(bookmarks).getNextStartedActivity());
		assertTrue(!bookmarks.isFinishing());
	}

	@Test
	public void withoutBookmarkDatabaseClosesWithoutCrash() {
		Flow.noDatabase("bookmark.db", "bookmark");
		// Only create is run, because the activity finishes during create and later lifecycle
		// steps are not needed.
		ActivityController<BookMark> bookmarks = Robolectric.buildActivity(BookMark.class).create();
		assertTrue(bookmarks.get().isFinishing());
		bookmarks.destroy();
	}
}
