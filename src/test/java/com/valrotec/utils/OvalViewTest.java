package com.valrotec.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the platform's own canvas, which refuses a restore without a save
public class OvalViewTest {

	@Test
	public void drawsOnACanvas() {
		OvalView view = new OvalView(RuntimeEnvironment.getApplication());
		view.layout(0, 0, 720, 680);
		view.draw(new Canvas(Bitmap.createBitmap(720, 680, Bitmap.Config.ARGB_8888)));
	}
}
