/*
 * Lists four shopping sites as tappable rows and also adjusts the header: it hides the left text
 * and shows a centered title. A tap stores that row's address in the shared static
 * Common.iWeiShopUrl and then starts WeishopActivity, which reads the field in its onCreate.
 */
package com.valrotec;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavo.R;

public class WeishopListActivity extends Activity implements View.OnClickListener{
	
	private LinearLayout mlay58,mlayMy,mlayTaobao,mlaySuning;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weishop_list);
		mlay58 = (LinearLayout) findViewById(R.id.lay_58);
		mlay58.setOnClickListener(this);
		mlayMy = (LinearLayout) findViewById(R.id.lay_weidian_download);
		mlayMy.setOnClickListener(this);
		mlayTaobao = (LinearLayout) findViewById(R.id.lay_taobao);
		mlayTaobao.setOnClickListener(this);
		mlaySuning = (LinearLayout) findViewById(R.id.lay_suning);
		mlaySuning.setOnClickListener(this);
		((TextView) findViewById(R.id.index_left_tx2)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.index_center_tx2)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.index_center_tx2)).setText("\ufffd\u0333\ufffd");
	}

	@Override
	public void onClick(View v) {
		Intent myWebIntent;
		// Each branch assigns Common.iWeiShopUrl before startActivity, since WeishopActivity loads
		// whatever the field holds when it is created. Taps on any other view fall through the
		// switch and do nothing.
		switch (v.getId()) {
			case R.id.lay_58:
				Common.iWeiShopUrl = "http://fs.58.com/";
				myWebIntent = new Intent(this,WeishopActivity.class);
				startActivity(myWebIntent);
				break;

			case R.id.lay_weidian_download:
				Common.iWeiShopUrl = "http://weidian.koudai.com/weidian_offical_PC";
				myWebIntent = new Intent(this,WeishopActivity.class);
				startActivity(myWebIntent);
				break;
				
			case R.id.lay_taobao:
				Common.iWeiShopUrl = "http://www.taobao.com/";
				myWebIntent = new Intent(this,WeishopActivity.class);
				startActivity(myWebIntent);
				break;
				
			case R.id.lay_suning:
				Common.iWeiShopUrl = "http://www.suning.com/";
				myWebIntent = new Intent(this,WeishopActivity.class);
				startActivity(myWebIntent);
				break;
		}
	}
	

}
