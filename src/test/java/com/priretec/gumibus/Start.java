package com.priretec.gumibus;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priretec.gumibus.ad.AdView;
import com.priretec.gumibus.ad.AdViewTest;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

/**
 * The app's start (README): run with `mvn test -Dtest=Start`. It starts the launcher activity under
 * Robolectric with the stand-ins up, lets Intro hand over to Main, waits for the house banner and for the
 * bottom banner's first turn (5 s), prints what Main shows and saves a
 * screenshot to target/main.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		ShadowView.setUseRealViewAnimations(true); // as on a device (see AdViewTest.reset)
		Main main = AppStart.launch();
		View root = main.getWindow().getDecorView();
		AdView ad = AdViewTest.find(root, AdView.class);
		AdViewTest.waitFor(() -> ad.getChildCount() == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		System.out.println("Main shows:");
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(bitmap));
		File png = new File("target/main.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static void print(View v) {
		if (v instanceof TextView && v.isShown()) System.out.println("  [" + ((TextView) v).getText() + "]");
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
