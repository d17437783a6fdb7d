/*
 * Shows two switches reflecting Wi-Fi and cellular state and opens the system panels to change
 * them. onResume reads both states each time the page becomes visible, so a change made in a panel
 * shows when the user returns.
 */
package com.valrotec.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;

import com.valsavo.R;

/**
 * 没有网络时的提示页：两个开关显示 WLAN 是否打开、移动数据是否在用。应用不能自己开关它们，
 * 点开关就打开系统的 WLAN / 移动网络设置面板；回到本页时开关按实际状态刷新。
 */
public class NetWorkActivity extends Activity implements View.OnClickListener {

	private CompoundButton mSwitchWifi;
	private CompoundButton mSwitchMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_network);
		mSwitchWifi = (CompoundButton) findViewById(R.id.switch_wifi);
		mSwitchMobile = (CompoundButton) findViewById(R.id.switch_liuliang);
		mSwitchWifi.setOnClickListener(this);
		mSwitchMobile.setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Reports whether the Wi-Fi radio is on, not whether it is connected.
		mSwitchWifi.setChecked(wifi.isWifiEnabled());
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network caps is null, which the check below treats as off.
		NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
		// On only when the default network runs over cellular, so with Wi-Fi in use it reads off
		// even if mobile data is enabled.
		mSwitchMobile.setChecked(caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A CompoundButton flips its checked state before this listener runs; onResume sets it
		// back to the real state afterwards.
		case R.id.switch_wifi:
			startActivity(new Intent(Settings.Panel.ACTION_WIFI));
			break;
		case R.id.switch_liuliang:
			startActivity(new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY));
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}
}
