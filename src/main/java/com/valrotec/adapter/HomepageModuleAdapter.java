/*
 * Grid adapter over a list of maps that each need a "name" string and a "pic". It binds them into
 * recycled cells through a view holder. The pic type picks how the icon is loaded: a resource id
 * is set directly, and any other value goes to Glide as a URL.
 */
package com.valrotec.adapter;

import java.util.ArrayList;
import java.util.HashMap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavo.R;

/**
 * 首页模块格子：图标加名称。"pic" 是图片资源 id（Integer，固定模块）或图片地址（String，广告模块）。
 */
public class HomepageModuleAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, Object>> data;
	private LayoutInflater inflater;

	/**
	 * The inflater is built once from the context and reused for every new cell.
	 */
	public HomepageModuleAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
		this.context = context;
		this.data = data;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new cell is inflated only when no recycled view is offered; a recycled view carries
		// its Holder as its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_homepage_module, parent, false);
			holder = new Holder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.name = (TextView) convertView.findViewById(R.id.tv_tag);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		HashMap<String, Object> item = data.get(position);
		Object pic = item.get("pic");
		// Any pic that is not an Integer is cast to String, so a value of another type throws
		// ClassCastException.
		if (pic instanceof Integer) {
			holder.icon.setImageResource((Integer) pic);
		} else {
			Glide.with(context).load((String) pic).into(holder.icon);
		}
		// A missing "name" key gives null, which the cast passes through to setText.
		holder.name.setText((String) item.get("name"));
		return convertView;
	}

	private class Holder {
		ImageView icon;
		TextView name;
	}
}
