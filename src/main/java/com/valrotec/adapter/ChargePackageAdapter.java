/*
 * Feeds one list of purchasable packages, either video packages or flowrate packages, depending on
 * which constructor ran; CHARGE_TYPE records that choice and every list method switches on it.
 * Rows come from item_package with a holder cached in the row's tag. Video rows show a two-style
 * title and hide the description. Flowrate rows hide the title, show remarks in gray, and enable
 * the purchase view only while chargable is true. The setters only store values, so the caller
 * must refresh the list afterwards for a change to show.
 */
package com.valrotec.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrotec.bean.FlowratePackageBean.FlowrateType;
import com.valrotec.bean.FlowratePackageBean.PackageDetail;
import com.valrotec.bean.VideoPackageBean.VideoInfo;
import com.valrotec.bean.VideoPackageBean.VideoPackages;
import com.valsavo.R;

public class ChargePackageAdapter extends BaseAdapter {

	/**
	 * Read only when binding flowrate rows; video rows ignore it.
	 */
	private boolean chargable = false;// 是否可以充值

	private VideoInfo video_package;
	private FlowrateType flowrate_package;
	private Activity activity;
	private LayoutInflater inflater;
	private Resources res;
	// 0: video packages, otherwise flowrate packages
	private int CHARGE_TYPE;

	public ChargePackageAdapter(Activity activity,
			FlowrateType mFlowrate_package) {
		this.activity = activity;
		this.flowrate_package = mFlowrate_package;
		inflater = LayoutInflater.from(activity);
		res = activity.getResources();

		// Any nonzero value selects the flowrate branch in the switches below.
		CHARGE_TYPE = 1;
	}

	public ChargePackageAdapter(Activity activity, VideoInfo mVideo_package) {
		this.activity = activity;
		this.video_package = mVideo_package;
		inflater = LayoutInflater.from(activity);
		res = activity.getResources();

		CHARGE_TYPE = 0;
	}

	public boolean isChargable() {
		return chargable;
	}

	public void setChargable(boolean chargable) {
		this.chargable = chargable;
	}

	public VideoInfo getVideo_package() {
		return video_package;
	}

	public void setVideo_package(VideoInfo video_package) {
		this.video_package = video_package;
	}

	public FlowrateType getFlowrate_package() {
		return flowrate_package;
	}

	public void setFlowrate_package(FlowrateType flowrate_package) {
		this.flowrate_package = flowrate_package;
	}

	@Override
	public int getCount() {
		int i = 0;
		// A null package or null info list throws here and the exception is swallowed, leaving the
		// count at 0, so the list shows empty instead of failing.
		try {
			switch (CHARGE_TYPE) {
			case 0:
				i = video_package.getInfo().size();
				break;
			default:
				i = flowrate_package.getInfo().size();
			}
		} catch (Exception e) {
		}
		return i;
	}

	@Override
	public Object getItem(int arg0) {
		Object o = null;
		switch (CHARGE_TYPE) {
		case 0:
			o = video_package.getInfo().get(arg0);
			break;
		default:
			o = flowrate_package.getInfo().get(arg0);
		}
		return o;
	}

	@Override
	public long getItemId(int arg0) {
		// Every item reports id 0, whatever its position.
		return 0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		Holder holder;
		if (arg1 == null) {
			holder = new Holder();
			arg1 = inflater.inflate(R.layout.item_package, arg2, false);
			holder.package_title = (TextView) arg1
					.findViewById(R.id.package_title);
			holder.package_content = (TextView) arg1
					.findViewById(R.id.package_content);
			holder.package_desc = (TextView) arg1
					.findViewById(R.id.package_desc);
			holder.package_purchase = (TextView) arg1
					.findViewById(R.id.package_purchase);
			arg1.setTag(holder);
		} else {
			holder = (Holder) arg1.getTag();
		}

		switch (CHARGE_TYPE) {
		case 0:
			VideoPackages the_one = video_package.getInfo().get(arg0);
			holder.package_desc.setVisibility(View.GONE);
			holder.package_content.setText(the_one.getDesc());
			String title = the_one.getName() + " " + the_one.getRemarks();
			// Example: name Gold and remarks 30 days give "Gold 30 days" with index 4, so
			// characters 0 to 3 are drawn at 17 dip and characters 4 onward in gray. The first
			// space wins, so a name that itself contains a space moves the split into the name.
			int index = title.indexOf(" ");
			SpannableString spannableString = new SpannableString(title);
			spannableString.setSpan(
					new ForegroundColorSpan(res.getColor(R.color.gray)), index,
					spannableString.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new AbsoluteSizeSpan(17, true), 0, index,
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			holder.package_title.setText(spannableString);
			break;
		default:
			holder.package_title.setVisibility(View.GONE);
			PackageDetail the_one_flow = flowrate_package.getInfo().get(arg0);
			holder.package_content.setText(the_one_flow.getDesc());
			holder.package_content.setGravity(Gravity.BOTTOM);
			holder.package_desc.setText(the_one_flow.getRemarks());
			holder.package_desc.setTextColor(res.getColor(R.color.gray));

			// Both branches set the text color and the enabled state, so a recycled row is brought
			// in line with the current chargable value.
			if (chargable) {
				holder.package_content.setTextColor(res
						.getColor(R.color.color_text_gold));
				holder.package_purchase.setEnabled(true);
			} else {
				holder.package_content.setTextColor(res.getColor(R.color.gray));
				holder.package_purchase.setEnabled(false);
			}
			break;
		}

		return arg1;
	}

	private class Holder {
		TextView package_title;
		TextView package_content;
		TextView package_desc;
		TextView package_purchase;
	}
}
