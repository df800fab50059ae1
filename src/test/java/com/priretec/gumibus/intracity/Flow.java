package com.priretec.gumibus.intracity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.priretec.gumibus.AppStart;
import com.priretec.gumibus.Main;
import com.priretec.gumibus.R;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Test steps of the in-city screens, started from Main's in-city button. */
class Flow {
	/** Fresh bookmarks, the stand-in's clock at 08:02, Main's in-city button pressed: the bookmarks screen. */
	static BookMark start() throws Exception {
		new File("/sdcard/data/com.priretec.gumibus/databases/bookmark.db").delete();
		System.setProperty("stub.bis.time", "08:02");
		Main main = AppStart.launch();
		main.findViewById(R.id.main_intra_city_bus).performClick();
		return (BookMark) AppStart.next(main);
	}

	/** Clicks the view with id on a, and returns the activity that started. */
	static Activity click(Activity a, int id) {
		a.findViewById(id).performClick();
		return AppStart.next(a);
	}

	/** Runs posted work until a has started an activity (worker threads post to the main looper), then next. */
	static Activity await(Activity a) throws Exception {
		for (int i = 0; i < 400 && shadowOf(a).peekNextStartedActivity() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return next(a);
	}

	/**
	 * The database file (gumibus.db or bookmark.db) is gone and the application's handle (field db or
	 * bookmark) is dropped, so screens can't open it; the next application start copies the file again.
	 */
	static void noDatabase(String file, String field) {
		new File("/sdcard/data/com.priretec.gumibus/databases/" + file).delete();
		ReflectionHelpers.setField(RuntimeEnvironment.getApplication(), field, null);
	}

	/** Like AppStart.next, with the Intent passed through a Parcel as the system passes it to the new activity. */
	static Activity next(Activity from) throws Exception {
		Parcel p = Parcel.obtain();
		shadowOf(from).getNextStartedActivity().writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent intent = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Runs posted work until the text view shows text. */
	static void awaitText(TextView v, String text) throws InterruptedException {
		for (int i = 0; i < 400 && !v.getText().toString().equals(text); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The row at position of the list as its adapter draws it. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps the row at position. */
	static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every text shown in the view, joined by '|'. */
	static String text(View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(text(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}
}
