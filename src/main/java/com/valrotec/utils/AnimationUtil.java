/*
 * Builds 400 ms translate animations that move a view vertically by its own height: one slides it
 * from its place down by one full height, the other slides it up from there back into place.
 */
package com.valrotec.utils;

import android.view.animation.TranslateAnimation;

public class AnimationUtil {

	private static final String TAG = AnimationUtil.class.getSimpleName();

	public static TranslateAnimation moveToViewBottom() {
		TranslateAnimation mHiddenAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, +1.0f);
		mHiddenAction.setDuration(400);
		return mHiddenAction;
	}

	public static TranslateAnimation moveToViewLocation() {
		// The start Y of 1.0 RELATIVE_TO_SELF places the view one own-height below its layout
		// position.
		TranslateAnimation mShowAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0F,
				TranslateAnimation.RELATIVE_TO_SELF, +0.0f);
		mShowAction.setDuration(400);
		return mShowAction;
	}

}
