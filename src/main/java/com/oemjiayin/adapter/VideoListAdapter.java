/*
 * Turns the data list of a VideoListBean into grid cells of item_video_choose_line, each showing
 * one line's name and an image loaded by Glide. The adapter holds the bean and reads its list on
 * every call, so later changes to that list show after notifyDataSetChanged.
 */
package com.oemjiayin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.oemjiayin.bean.VideoListBean;
import com.valsavo.R;

/**
 * 视频线路格子：每条线路的图标和名称。
 */
public class VideoListAdapter extends BaseAdapter {

	private Context mContext;
	private VideoListBean videoList;

	public VideoListAdapter(Context context, VideoListBean videoList) {
		this.mContext = context;
		this.videoList = videoList;
	}

	@Override
	public int getCount() {
		// A null data list counts as no cells.
		return videoList.getData() == null ? 0 : videoList.getData().size();
	}

	@Override
	public Object getItem(int position) {
		return videoList.getData().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new cell is inflated only when no recycled view is given; its two child views are
		// cached in a Holder kept as the view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_video_choose_line, parent, false);
			holder = new Holder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_tag);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		VideoListBean.Data line = videoList.getData().get(position);
		holder.name.setText(line.getName());
		Glide.with(mContext).load(line.getImg()).into(holder.icon);
		return convertView;
	}

	private class Holder {
		ImageView icon;
		TextView name;
	}
}
