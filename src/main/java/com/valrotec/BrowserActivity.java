/*
 * Full-screen WebView that loads the URL passed in the launching intent's "url" extra, and calls
 * finish when the intent or that extra is missing. A true "QRCode" boolean extra replaces the
 * toolbar title with a fixed string. The nested WebViewClient keeps ordinary links inside the view
 * and shows the progress bar for them, while the WebChromeClient hides the bar once progress
 * reaches 100. The on-screen back button and the hardware back key both step back through page
 * history before closing the activity.
 */
package com.valrotec;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valsavo.R;

public class BrowserActivity extends Activity 
{   	
	private String TAG = "WeishopActivity";
	private TextView title;
	private WebView myWebView;
	private ProgressBar mpProgressBar;
	private ImageButton mBack;
	private long mLastSystime = 0;
	private String mUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_old);
		title = (TextView) findViewById(R.id.browser_toolbar_title);
		
		//get param
		Intent intent = getIntent();
		if(intent != null)
		{
			mUrl = intent.getStringExtra("url");
			if(mUrl == null) finish();//parameter error
			
			// A missing QRCode extra defaults to false, so the layout's own title stays.
			Boolean isQRCode = intent.getBooleanExtra("QRCode", false);
			if(isQRCode) title.setText("\ufffd\ufffd\ufffd\ufffdAPP\ufffd\ufffd\ufffd\ufffd");
		}else{
			finish();
		}
		
		myWebView = (WebView) findViewById(R.id.webView1);
		mpProgressBar = (ProgressBar) findViewById(R.id.progressBar11);
		mBack = (ImageButton) findViewById(R.id.btn_back);

		myWebView.setWebViewClient(new MyWebViewClient());
		myWebView.setWebChromeClient(new MyWebChromeClient());

		myWebView.getSettings().setSupportZoom(true); // 支持缩放
		myWebView.getSettings().setBuiltInZoomControls(true); // 显示放大缩小
		myWebView.getSettings().setDomStorageEnabled(true);
		// JavaScript and DOM storage are enabled so pages that rely on script and web storage work
		// in this view.
		myWebView.getSettings().setJavaScriptEnabled(true);

		myWebView.loadUrl(mUrl);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (myWebView.canGoBack()) {

					myWebView.goBack();
				} else {
					finish();
				}
			}
		});
	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // back key
			if (myWebView.canGoBack()) {
				// The cache mode switches to LOAD_CACHE_ELSE_NETWORK before going back, so the
				// previous page comes from cache when a copy exists; the setting then stays in
				// force for later loads too.
				myWebView.getSettings()
						.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				myWebView.goBack();
			} else {// no page history left, close
				finish();
			}

			// Returning true consumes the back key so the default handling does not also close the
			// activity; other keys return false and stay unhandled here.
			return true;
		}
		return false;
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Only the final value 100 hides the bar; shouldOverrideUrlLoading shows it again for
			// the next link.
			if (newProgress == 100) {
				mpProgressBar.setVisibility(View.GONE);
			}

		}

	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning false lets the WebView load the link itself; the bar is made visible again
			// because it was hidden when the last page reached 100.
			if (!url.startsWith("tbopen://")) {
				mpProgressBar.setVisibility(View.VISIBLE);
				return false;

			}
			// An app link (tbopen://) is handed to the app that handles it.
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception e) {
			}
			return true;
		}

	}
}
