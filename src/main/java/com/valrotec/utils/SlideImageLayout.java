/*
 * Builds the views for an ad slider: one stretched ImageView per page, and one dot per page
 * wrapped in a sized LinearLayout. Every page's click handler reads the shared pageImageUrl at
 * click time, so a click opens whatever URL was set last, not a URL bound to that page.
 * setCircleImageLayout must run before getCircleImageLayout, which stores each dot in the array it
 * sizes.
 */
package com.valrotec.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrotec.BrowserActivity;
import com.valsavo.R;

/**
 * 广告翻页的部件：每张广告图一页、每页一个底部圆点。点击图片打开当前页的链接
 * （setPageIndex/setPageImageUrl 由翻页时设置），链接为空则不打开。
 */
public class SlideImageLayout {

	private Activity activity;
	private ImageView[] circleViews;
	private int pageIndex = 0;
	private String pageImageUrl;

	public SlideImageLayout(Activity activity) {
		this.activity = activity;
	}

	/** 准备 count 个圆点 */
	public void setCircleImageLayout(int count) {
		circleViews = new ImageView[count];
	}

	/** 一页广告：铺满的图片，点击打开当前链接 */
	public View getSlideImageLayout(Bitmap bitmap) {
		ImageView imageView = new ImageView(activity);
		// FIT_XY stretches the bitmap to the view's bounds and ignores its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageBitmap(bitmap);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(pageImageUrl)) {
					Intent intent = new Intent(activity, BrowserActivity.class);
					intent.putExtra("url", pageImageUrl);
					activity.startActivity(intent);
				}
			}
		});
		return imageView;
	}

	/** 第 index 个圆点，第一个是选中状态 */
	public ImageView getCircleImageLayout(int index) {
		ImageView dot = new ImageView(activity);
		dot.setBackgroundResource(index == 0 ? R.drawable.dot_selected : R.drawable.dot_none);
		// index must be below the count passed to setCircleImageLayout.
		circleViews[index] = dot;
		return dot;
	}

	/** 把圆点包在 width×height（dp）的格子里，两边留出间隔 */
	public View getLinearLayout(ImageView dot, int width, int height) {
		float density = activity.getResources().getDisplayMetrics().density;
		LinearLayout layout = new LinearLayout(activity);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(int) (width * density + 0.5f), (int) (height * density + 0.5f));
		int margin = (int) (4 * density + 0.5f);
		lp.setMargins(margin, 0, margin, 0);
		layout.addView(dot, lp);
		return layout;
	}

	public void setPageIndex(int index) {
		pageIndex = index;
	}

	public void setPageImageUrl(String url) {
		pageImageUrl = url;
	}
}
