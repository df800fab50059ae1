package com.priretec.gumibus.expressbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.priretec.gumibus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExpressBooksTest {
	private static final int[] SAVE = {R.id.express_book_card_num_input_one_save, R.id.express_book_card_num_input_two_save,
			R.id.express_book_card_num_input_three_save, R.id.express_book_card_num_input_four_save};
	private static final int[] ASK = {R.id.express_book_card_num_input_one, R.id.express_book_card_num_input_two,
			R.id.express_book_card_num_input_three, R.id.express_book_card_num_input_four};

	/** The my-bookings tab of the express screen. */
	private static Activity books() {
		return Robolectric.buildActivity(ExpressBooks.class).setup().get();
	}

	private static void type(Activity a, int[] ids, String... parts) {
		for (int i = 0; i < 4; i++) ((EditText) a.findViewById(ids[i])).setText(parts[i]);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	@Test
	public void savedCardNumberIsLoadedOnTheNextVisit() {
		Activity a = books();
		assertEquals("저장되있는 카드번호가 없습니다.", ShadowToast.getTextOfLatestToast());
		type(a, SAVE, "1234", "5678", "1234", "5670");
		a.findViewById(R.id.express_book_card_normal).performClick();
		assertEquals("저장되었습니다.", ShadowToast.getTextOfLatestToast());
		Activity again = books();
		assertEquals("저장되있던 카드번호가 세팅되었습니다. ", ShadowToast.getTextOfLatestToast());
		assertEquals("1234567812345670", text(again, SAVE[0]) + text(again, SAVE[1]) + text(again, SAVE[2]) + text(again, SAVE[3]));
	}

	@Test
	public void cardNumberOfWrongLengthIsNotSaved() {
		Activity a = books();
		type(a, SAVE, "1234", "5678", "1234", "");
		a.findViewById(R.id.express_book_card_normal).performClick();
		assertEquals("13~16자리의 수를 입력 해주세요", ShadowToast.getTextOfLatestToast());
		assertFalse(a.getFileStreamPath("card_num.txt").exists());
	}
}
