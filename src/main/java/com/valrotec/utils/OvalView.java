/*
 * Custom view that draws a red oval across Common.iWidthPixels by 680 pixels, with black text over
 * it.
 */
package com.valrotec.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.valrotec.Common;

public class OvalView extends View
{

	public OvalView(Context context)
	{
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		RectF oval = new RectF(0, 0, Common.iWidthPixels, 680);
		canvas.save();
		canvas.drawOval(oval, paint);

		canvas.restore();

		paint.reset();
		paint.setColor(Color.BLACK);
		paint.setTextSize(30);
		canvas.drawText("\ufffd\ufffd\u04ed\u02b9\ufffd\ufffdSNOGXLA\u0368\ufffd\ufffd\u03f5\u0373", 100, 150, paint);

		// Calling invalidate inside onDraw asks for another draw right away, so the view keeps
		// redrawing continuously.
		invalidate();

	}

}
