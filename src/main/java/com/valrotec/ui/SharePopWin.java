/*
 * Shows a bottom share popup whose four rows all land in onClick. Rows with a package target send
 * mShareText as a plain-text ACTION_SEND aimed at that package, and fall back to a system chooser
 * when no activity in that package accepts it. The SMS row opens an smsto: compose screen. Every
 * click dismisses the window afterwards, whether or not an activity started.
 */
package com.valrotec.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.valsavo.R;

/**
 * 底部弹出的分享窗：微信、朋友圈、QQ 把分享文字交给对应的应用（没装则让用户选应用），
 * 短信打开写短信界面并带上分享文字。选了一项或点窗外，窗口关闭。
 */
public class SharePopWin extends PopupWindow implements View.OnClickListener {

	private static final String WEIXIN_PACKAGE = "com.tencent.mm";
	private static final String QQ_PACKAGE = "com.tencent.mobileqq";

	private final Activity mActivity;
	private final String mShareText;

	public SharePopWin(Activity activity, String shareText) {
		// Passing true makes the window focusable. Because the layout is inflated with a null
		// parent, its root layout params are dropped and the MATCH_PARENT x WRAP_CONTENT size
		// given here applies.
		super(LayoutInflater.from(activity).inflate(R.layout.share_pop_layout, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mActivity = activity;
		mShareText = shareText;
		View view = getContentView();
		view.findViewById(R.id.share_weixin_ll).setOnClickListener(this);
		view.findViewById(R.id.share_pengyouquan_ll).setOnClickListener(this);
		view.findViewById(R.id.share_qq_ll).setOnClickListener(this);
		view.findViewById(R.id.share_message_ll).setOnClickListener(this);
		setOutsideTouchable(true);
		// A background drawable, even a fully transparent one, is what lets outside touches
		// dismiss a PopupWindow on older platform releases.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_weixin_ll:
		// Both rows send the identical intent to WEIXIN_PACKAGE, so that app alone decides where
		// the text goes.
		case R.id.share_pengyouquan_ll:
			shareTo(WEIXIN_PACKAGE);
			break;
		case R.id.share_qq_ll:
			shareTo(QQ_PACKAGE);
			break;
		case R.id.share_message_ll:
			Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			sms.putExtra("sms_body", mShareText);
			startActivity(sms);
			break;
		}
		dismiss();
	}

	private void shareTo(String packageName) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, mShareText);
		send.setPackage(packageName);
		try {
			mActivity.startActivity(send);
		} catch (ActivityNotFoundException e) {
			// Clearing the package lets the chooser list every app that accepts text/plain. This
			// retry goes through the catching wrapper, so a device with no text handler at all
			// just dismisses.
			send.setPackage(null);
			startActivity(Intent.createChooser(send, null));
		}
	}

	/**
	 * Swallows ActivityNotFoundException, so a missing SMS or share handler has no visible effect
	 * beyond the dismissal.
	 */
	private void startActivity(Intent intent) {
		try {
			mActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}
}
