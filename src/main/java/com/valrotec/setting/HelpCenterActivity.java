/*
 * Shows help text that the caller passes as HTML in the intent extra "content". It uses a
 * title-less window, and a back button closes the screen.
 */
package com.valrotec.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.valsavo.R;

public class HelpCenterActivity extends Activity {
	private WebView mHelpWv;
	private String content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help_center);
		content = getIntent().getStringExtra("content");
		initView();
	}
	
	private void initView() {
		mHelpWv = (WebView)findViewById(R.id.help_center_wb);
		// content is read once in onCreate, so the HTML must be on the starting intent. It is
		// loaded as UTF-8 text with no base or history URL.
		mHelpWv.loadDataWithBaseURL(null, content, "text/html", "utf-8" ,null);
		ImageButton back = (ImageButton)findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
