/*
 * Shows the bundled service agreement by loading service.html from the app assets into a WebView,
 * with a toolbar back button that closes the screen.
 */
package com.valrotec;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.valsavo.R;

/**
 * 用户协议界面
 */
public class ServiceAgreementActivity extends Activity {

    private WebView agreement_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_service_agreement);
        initView();
    }

    private void initView() {

        agreement_content = (WebView) findViewById(R.id.agreement_content);
        agreement_content.loadUrl("file:///android_asset/service.html");

        //toolbar back button
        ImageButton mBackBtn = (ImageButton) findViewById(R.id.toolbar_back_btn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

    }

}
