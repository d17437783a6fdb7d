/*
 * Adds nothing beyond the base constructor; callers set content and duration themselves.
 */
package com.valrotec.network;

import android.content.Context;
import android.widget.Toast;

/**
 * 网络提示的 Toast。
 */
public class TipsToast extends Toast {

	public TipsToast(Context context) {
		super(context);
	}
}
