/*
 * Shows contacts in rows from contact_item, with an alphabetical section header. setList stores
 * the list and builds a map from each initial to the position where its run starts, which callers
 * read through getmAlphaIndexer. getView applies the same getAlpha rule and compares each row with
 * the previous one to decide whether to show a header. Both the map and the headers look only at
 * neighbouring rows, so they group correctly only when the list is ordered by initial.
 */
package com.valrotec.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.greendao.KaguPhones;
import com.valsavo.R;

import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

public class ContactsListAdapter extends BaseAdapter {

	private Resources res;

	private LayoutInflater inflater;
	private List<KaguPhones> list;

	/**
	 * Rebuilt by every setList call; getmAlphaIndexer hands out this same map object.
	 */
	private HashMap<String, Integer> mAlphaIndexer;

	public ContactsListAdapter(Context activity, List<KaguPhones> pList) {
		res = activity.getResources();
		inflater = LayoutInflater.from(activity);
		setList(pList);
	}

	public HashMap<String, Integer> getmAlphaIndexer() {
		return mAlphaIndexer;
	}

	public void setList(List<KaguPhones> list) {
		this.list = list;
		// Maps each initial to the position where its run starts. For example, initials A, A, B, C
		// give {A=0, B=2, C=3}. If a letter appears again later, the later start overwrites the
		// earlier one. The map is rebuilt for each list set.
		mAlphaIndexer = new HashMap<String, Integer>();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				KaguPhones _KaguPhones = list.get(i);
				String _Alpha = getAlpha(_KaguPhones.getSort_key());
				if (i == 0) {
					mAlphaIndexer.put(_Alpha, i);
				} else {
					_KaguPhones = list.get(i - 1);
					String _Alpha2 = getAlpha(_KaguPhones.getSort_key());
					if (!_Alpha.equals(_Alpha2)) {
						mAlphaIndexer.put(_Alpha, i);
					}
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0:list.size();
	}

	@Override
	public Object getItem(int position) {
		// Assumes a non-null list and a position inside it.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder _Holder;
		if (convertView == null) {
			_Holder = new Holder();
			convertView = inflater.inflate(R.layout.contact_item, null);

			_Holder.tvAlpha = (TextView) convertView.findViewById(R.id.tv_letters);
			_Holder.ivPhone = (ImageView) convertView.findViewById(R.id.iv_image);
			_Holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			_Holder.tvPhoneNumber = (TextView) convertView.findViewById(R.id.tv_number);
			_Holder.rltAlpha = convertView.findViewById(R.id.linearLayout8);
			_Holder.tvArea = (TextView) convertView.findViewById(R.id.tv_area);
			_Holder.line = convertView.findViewById(R.id.v_line);
			convertView.setTag(_Holder);
		} else {
			_Holder = (Holder) convertView.getTag();
		}

		KaguPhones _KaguPhones = (KaguPhones) getItem(position);
		// The row is reset to the no-header state first, because a recycled row may still show the
		// header from its previous use.
		_Holder.rltAlpha.setVisibility(View.GONE);
		_Holder.line.setVisibility(View.VISIBLE);

		String _CurAlpha=getAlpha(_KaguPhones.getSort_key());
		boolean showHeader = false;
		if (position > 0) {
			KaguPhones _PreKaguPhones = (KaguPhones) getItem(position - 1);
			String _PreAlpha = getAlpha(_PreKaguPhones.getSort_key());
			if (_PreAlpha.equals(_CurAlpha)) {
				showHeader = false;
			} else {
				showHeader = true;
			}
		}

		// Position 0 always gets a header. With initials A, A, B, rows 0 and 2 show headers A and
		// B with the divider line hidden, and row 1 shows only the line.
		if (showHeader ||position==0) {
			_Holder.rltAlpha.setVisibility(View.VISIBLE);
			_Holder.line.setVisibility(View.GONE);
			TextView tvTitle = (TextView) _Holder.rltAlpha.findViewById(R.id.tv_letters);
			tvTitle.setText(_CurAlpha);
		}

		_Holder.tvName.setText(_KaguPhones.getDisplayName());
		_Holder.tvPhoneNumber.setText(_KaguPhones.getPhoneNum());
		// The number is set but its view is hidden, so only name and area are visible.
		_Holder.tvPhoneNumber.setVisibility(View.GONE);
		_Holder.tvArea.setText(_KaguPhones.getArea());

		// 随机生成头像
		Random rand = new Random();
		int randNum = rand.nextInt(5);
		switch (randNum) {
		case 0:
			_Holder.ivPhone.setImageResource(R.drawable.contact_1);
			break;
		case 1:
			_Holder.ivPhone.setImageResource(R.drawable.contact_2);
			break;
		case 2:
			_Holder.ivPhone.setImageResource(R.drawable.contact_3);
			break;
		case 3:
			_Holder.ivPhone.setImageResource(R.drawable.contact_4);
			break;
		default:
			_Holder.ivPhone.setImageResource(R.drawable.contact_4);
			break;
		}
		return convertView;
	}

	// Upper-case first letter of the sort key, or the star string if it is not a letter
	private String getAlpha(String pAlpha) {
		// Examples: " bob" trims to "bob" and returns "B"; "1abc", null and a blank key all return
		// the star string.
		if (pAlpha == null) {
			return res.getString(R.string.star);
		} else if (pAlpha.trim().length() == 0) {
			return res.getString(R.string.star);
		}
		String c = pAlpha.trim().substring(0, 1);
		Pattern p = Pattern.compile("^[A-Za-z]+$");
		if (p.matcher(c).matches()) {
			return c.toUpperCase();
		}
		return res.getString(R.string.star);
	}

	private class Holder {
		TextView tvAlpha;
		ImageView ivPhone;
		TextView tvName;
		TextView tvPhoneNumber;
		View rltAlpha;
		TextView tvArea;
		View line;
	}

}
