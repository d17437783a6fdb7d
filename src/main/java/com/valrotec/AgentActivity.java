/*
 * Lists three agent topics in a rounded list and opens AgentDetail for the tapped one. Its
 * position plus one goes in the "TYPE" extra, so the first row sends 1 and the last sends 3.
 */
package com.valrotec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valsavo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AgentActivity extends Activity {
	
	private CornerListView cornerListView = null;
	int[] menu_image_array1 = { R.drawable.jiameng_fangfa,R.drawable.jiameng_zhengce,R.drawable.jiameng_zhuce};
	int[] menu_name_array1 = { R.string.agent_fangfa,R.string.agent_zhengce,R.string.agent_zhuce};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent);
		setupView();
	}
	
	private SimpleAdapter getMenuAdapter(int[] menuImageArray,int[] menuNameArray) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// Loops over the image array's length, so the name array must be at least as long. The
		// order images-then-names differs from AccountManagerActivity's helper, which takes names
		// first.
		for(int i=0;i<menuImageArray.length;i++) {
			HashMap<String,Object> map = new HashMap<String, Object>();
			map.put("title", this.getString(menuNameArray[i]));
			map.put("img", menuImageArray[i]);
			data.add(map);
		}
		
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, data, R.layout.more_list_item, new String[]{"title","img"}, new int[]{R.id.title,R.id.img});
		return simpleAdapter;
	}

	private void setupView() {
		TextView tv = (TextView) findViewById(R.id.index_center_tx2);
		tv.setVisibility(View.VISIBLE);
		tv.setText(R.string.agent_tab);
		
		cornerListView = (CornerListView) findViewById(R.id.agent_list);
		cornerListView.setAdapter(getMenuAdapter(menu_image_array1,menu_name_array1));
		
		cornerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(AgentActivity.this, AgentDetail.class);
				// AgentDetail matches these values in its switch on 1 to 3, so reordering the
				// arrays changes which text each row opens.
				intent.putExtra("TYPE", position+1);
				startActivity(intent);
			}
			
		});
	}

}
