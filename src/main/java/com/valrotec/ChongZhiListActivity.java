/*
 * Shows a list of recharge options and opens ChongZhiActivity for the chosen one. When
 * Common.iRechargSetting is 1 the list has four entries; otherwise it has one. A tap needs a bound
 * phone number, and it sends a Bundle under "KEY" with an int "TYPE" and a string "NAME". The list
 * is rebuilt on every resume.
 */
package com.valrotec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.setting.NewFavourableActivity;
import com.valsavo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ChongZhiListActivity extends Activity {
	private TextView mTitileView;
	private Button mbtnOk;
	private Button mbtnBack;
	private CornerListView mCornerListView;
	private long mLastSystime;

	/**
	 * Builds one map per image index, with the resolved title string under "title" and the
	 * drawable id under "img", bound to R.id.title and R.id.img. name_array must be at least as
	 * long as image_array.
	 */
	private SimpleAdapter getMenuAdapter(int[] image_array, int[] name_array) {
		ArrayList<HashMap<String, Object>> menuList = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < image_array.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", getString(name_array[i]));
			map.put("img", image_array[i]);
			menuList.add(map);
		}

		return new SimpleAdapter(this, menuList, R.layout.more_list_item,
				new String[] { "title", "img" }, new int[] { R.id.title,
						R.id.img });

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chongzhilist);
		// Runs before bindData, which branches on Common.iRechargSetting.
		Common.getUserInfo(this);
		initView();
		bindData();
		initListener();
	}

	private void initView() {
		mTitileView = (TextView) findViewById(R.id.app_title_center);
		mTitileView.setText(R.string.chongzhi_zhcz);
		mTitileView.setVisibility( View.VISIBLE);
		
		mCornerListView = (CornerListView) findViewById(R.id.chongzhi_list);
		mbtnOk = (Button) findViewById(R.id.title_btn4);
		mbtnOk.setVisibility(View.INVISIBLE);
		mbtnBack = (Button) findViewById(R.id.title_btn1);
		mbtnBack.setVisibility(View.VISIBLE);
		mbtnBack.setText(R.string.app_back_tip);
		mbtnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

	}

	private void bindData() {
		// Setting 1 lists cards 1, 2, 4 and 3 in that order; any other value lists only card 3.
		if(Common.iRechargSetting == 1){
			int[] menu_image_array = {
					R.drawable.ka_icon_14, R.drawable.ka_icon_15, R.drawable.ka_icon_3,
					R.drawable.ic_launcher };
	
			mCornerListView
					.setAdapter(getMenuAdapter(
							menu_image_array,
							new int[] { R.string.app_chongzhika_1,R.string.app_chongzhika_2,R.string.app_chongzhika_4,R.string.app_chongzhika_3 }));
		}else{
			int[] menu_image_array = {
					R.drawable.ic_launcher};
			int[] menu_name_array = {
					R.string.app_chongzhika_3};
			mCornerListView
					.setAdapter(getMenuAdapter(
							menu_image_array,
							menu_name_array));
		}
		

	}

	private void initListener() {
		mCornerListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						if (position < 4) {
							// 查看是否有绑定

							if (Common.iMyPhoneNumber.length() == 0) {
								// 没有绑定
								Toast.makeText(ChongZhiListActivity.this,
										R.string.app_tip_bangding, 3000)
										.show();
							} else {
								String iTitle = "";
								int iType = 0;
								Bundle bundle = null;
								Intent intent = null;
								// Positions follow bindData's order. With setting 1, positions 0
								// to 3 give types 1, 2, 4 and 3. Otherwise the single row at
								// position 0 gives type 3.
								switch (position) {
								case 0:
									if(Common.iRechargSetting == 1){
										iType = 1;
										iTitle = getString(R.string.app_chongzhika_1);
									}else{
										iType = 3;
										iTitle = getString(R.string.app_chongzhika_3);
									}
									break;
								case 1:
									iType = 2;
									iTitle = getString(R.string.app_chongzhika_2);
									break;
								case 2:
									iType = 4;
									iTitle = getString(R.string.app_chongzhika_4);
									break;
								case 3:
									iType = 3;
									iTitle = getString(R.string.app_chongzhika_3);
									break;
								}
								bundle = new Bundle();
								bundle.putInt("TYPE", iType);
								bundle.putString("NAME", iTitle);
								intent = new Intent();

								// The extras are nested in a Bundle under "KEY" rather than put on
								// the intent directly.
								intent.putExtra("KEY", bundle);
								intent.setClass(ChongZhiListActivity.this,
										ChongZhiActivity.class);
								startActivity(intent);

							}

						} else if (position == 4) {
							Intent intent = new Intent();
							intent.setClass(ChongZhiListActivity.this,
									NewFavourableActivity.class);
							startActivity(intent);

						}
					}
				});

	}

	/**
	 * Rebinding here picks up any change to Common.iRechargSetting made while another screen was
	 * in front; together with onCreate, the list is bound twice on first launch.
	 */
	protected void onResume() {
		super.onResume();
		bindData();
	};
}
