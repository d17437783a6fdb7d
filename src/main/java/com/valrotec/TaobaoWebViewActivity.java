/*
 * Hosts a single WebView that loads the page passed in the intent. It decides per link whether the
 * WebView or another app handles it, and it takes the back key for page history before the
 * activity's own back handling.
 */
package com.valrotec;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valsavo.R;

/**
 * 商品页（淘宝、京东等）的内置浏览：打开 "url"。http(s) 链接留在本页，其他协议（如淘宝客户端的
 * tbopen://、taobao://）交给能处理它的应用，没有就不跳。返回键先后退网页，退到头再关闭。
 */
public class TaobaoWebViewActivity extends Activity {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taobao_web_view);
		mWebView = (WebView) findViewById(R.id.main_wv);
		// JavaScript and DOM storage are turned on because shop pages render and keep state
		// through scripts; without them many of these pages stay blank or lose their state.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load http and https links itself.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					return false;
				}
				// When no installed app can open the scheme, the thrown ActivityNotFoundException
				// is swallowed and nothing happens.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
				}
				// Returning true for every non-http link also stops the WebView from trying to
				// load a scheme it cannot render.
				return true;
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed only while there is page history; on the first page it falls
		// through, so the activity closes as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
