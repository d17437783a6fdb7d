/*
 * A LinearLayout that inflates the vivo float window layout into itself, copies that layout root's
 * declared width and height into static fields any code can read, and sets a fixed background
 * drawable on the root when it is tapped.
 */
package com.valrotec.floatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.valsavo.R;

public class VivoFloatWindow extends LinearLayout implements View.OnClickListener{
	public static int viewWidth;

	public static int viewHeight;
	private WindowManager windowManager;

	private WindowManager.LayoutParams mLyParams;
	
	private LinearLayout mLyBackGroung;
	public VivoFloatWindow(Context context) {
		super(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.float_window_vivo, this);
		View view = findViewById(R.id.id_float_window_vivo);
		// These are the declared layout params, so a MATCH_PARENT or WRAP_CONTENT layout yields
		// those constants rather than pixel sizes.
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		mLyBackGroung = (LinearLayout) findViewById(R.id.id_float_window_vivo);
		mLyBackGroung.setOnClickListener(this);
	}

	/**
	 * @param mLyParams the mLyParams to set
	 */
	public void setParams(WindowManager.LayoutParams mLyParams) {
		this.mLyParams = mLyParams;
	}
	@Override
	public void onClick(View v) {
		mLyBackGroung.setBackgroundResource(R.drawable.float_pic);
		
	}
}
