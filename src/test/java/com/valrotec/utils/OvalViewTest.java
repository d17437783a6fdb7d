package com.valrotec.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.valrotec.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the platform's own canvas, which refuses a restore without a save
public class OvalViewTest {

	@Test
	public void drawsARedOvalAcrossTheScreen() {
		// Draws `OvalView` into a 720 by 680 bitmap on the native canvas with
		// `Common.iWidthPixels` set to the same 720, and expects the centre pixel (360, 340) to be
		// pure red.
		Common.iWidthPixels = 720;
		OvalView view = new OvalView(RuntimeEnvironment.getApplication());
		view.layout(0, 0, 720, 680);
		Bitmap screen = Bitmap.createBitmap(720, 680, Bitmap.Config.ARGB_8888);
		// Calling `draw` directly, without attaching the view to a window, is enough for the pixel
		// check.
		view.draw(new Canvas(screen));
		assertEquals(Color.RED, screen.getPixel(360, 340));
	}
}
