/*
 * Shows the title and message for the agent topic chosen by the "TYPE" extra, which defaults to 1
 * when the extra is missing. getString() must run before setupView(), which fills the views only
 * when both strings were set.
 */
package com.valrotec;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valsavo.R;

public class AgentDetail extends Activity {
	String title ,msg;
	int type;

	/**
	 * This no-argument method does not override Activity.getString; calls inside it with an int
	 * argument go to the resource lookup. An unknown type leaves title and msg null.
	 */
	private void getString() {
		switch (type) {
		case 1:
			title = getString(R.string.agent_fangfa);
			msg = getString(R.string.agent_fangfa_msg);
			break;
		case 2:
			title = getString(R.string.agent_zhengce);
			msg = getString(R.string.agent_zhengce_msg);
			break;
		case 3:
			title = getString(R.string.agent_zhuce);
			String temp = getString(R.string.agent_zhuce_msg);
			// The template receives the agent id three times as format arguments.
			msg = String.format(temp, Common.iAgentId,Common.iAgentId,Common.iAgentId);
			break;

		default:
			break;
		}
		}
	private void setupView(){
		if (title!=null && msg!=null) {
			TextView tv = (TextView) findViewById(R.id.app_title_center);
			tv.setText(title);
			
			tv = (TextView) findViewById(R.id.agent_msg);
			tv.setText(msg);
		}
		
		//隐藏右侧按钮
		findViewById(R.id.title_btn4).setVisibility(View.INVISIBLE);
		//返回按钮
		Button  btn = (Button) findViewById(R.id.title_btn1);
		btn.setText(R.string.app_back_tip);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_detail);
		
		type = getIntent().getIntExtra("TYPE", 1);
		
		getString();
		setupView();
	}
}
