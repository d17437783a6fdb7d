/*
 * Opens the address held in Common.iWeiShopUrl in a WebView with JavaScript, DOM storage and zoom
 * enabled, keeping web links inside it. Non-web links and downloads go to outside apps through
 * ACTION_VIEW. The back key walks the WebView history first. With no history left, two presses
 * within 3000 ms finish the activity returned by VIVOActivity.getInstant().
 */
package com.valrotec;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valsavo.R;

public class WeishopActivity extends Activity{
	private WebView myWebView;
	
	private ProgressBar mpProgressBar;
	
	private String TAG = "WeishopActivity";
	
	private ImageView mBack;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview_old);
		myWebView = (WebView) findViewById(R.id.webView1);
		mpProgressBar = (ProgressBar) findViewById(R.id.progressBar11);
		mBack = (ImageView) findViewById(R.id.btn_back);
		mBack.setImageResource(R.drawable.ic_back);
		mBack.setVisibility(View.GONE);
		myWebView.setWebViewClient(new MyWebViewClient());
		myWebView.setWebChromeClient(new MyWebChromeClient());
		myWebView.getSettings().setSupportZoom(true);
		myWebView.getSettings().setBuiltInZoomControls(true);
		myWebView.getSettings().setDomStorageEnabled(true);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// 下载链接交给外部应用处理
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		
		if(Common.iWeiShopUrl!=null&&Common.iWeiShopUrl.length()>0){
			if(Common.iWeiShopUrl.startsWith("http")){
				myWebView.loadUrl(Common.iWeiShopUrl);
			}else{
				
				myWebView.loadUrl("http://"+Common.iWeiShopUrl);
			}
		}
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myWebView.goBack();
			}
		});
	}
	
	private class MyWebChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Hides the bar only at 100; shouldOverrideUrlLoading shows it again for the next
			// link.
			if(newProgress == 100){
				mpProgressBar.setVisibility(View.GONE);
			}
		}
	}
	private class MyWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links that are not web pages (app, phone...) are handed to the app that handles them.
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}
			// Keeps web link navigation inside this WebView and shows the progress bar again until
			// the page reaches 100.
			view.loadUrl(url);
			mpProgressBar.setVisibility(View.VISIBLE);
			return true;
		}
		
	}
	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet.
	 */
	private long mLastSystime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back press returns true, so the system never closes this screen itself. For
		// example, a press at 10000 ms shows the toast, and a press at 12500 ms (2500 apart)
		// finishes. A press at 14000 ms would instead show the toast again and restart the window.
		// Other keys go to super.
		if((keyCode == KeyEvent.KEYCODE_BACK)&&myWebView.canGoBack()){
			myWebView.goBack();
		}else if((keyCode == KeyEvent.KEYCODE_BACK)&&!myWebView.canGoBack()){
			// 3秒内连按两次返回键退出
			if(mLastSystime==0||(System.currentTimeMillis() - mLastSystime)>3000){
				Toast.makeText(WeishopActivity.this, R.string.exit_tip, 3000).show();
				mLastSystime = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - mLastSystime <= 3000) {
				VIVOActivity.getInstant().finish();
			}
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	

}
