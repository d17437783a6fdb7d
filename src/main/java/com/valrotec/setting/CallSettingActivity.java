/*
 * Shows call-related switches and keeps them in step with static fields on Common and with one
 * stored preference. onCreate copies Common.iCallTip, iDesktopFloat, iDialerTipSound and
 * iShowOrHidePhone, plus the "autoanswer" preference, into the check boxes. onCheckedChanged maps
 * each box back to its value. For the desktop box it also starts or stops FloatWindowService, and
 * the last two boxes open the font or area-code dialog. It always ends with Common.saveUserInfo.
 * The dialog builders write the picked index straight into Common and save it when OK is pressed.
 */
package com.valrotec.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.valrotec.Common;
import com.valrotec.floatwindow.FloatWindowService;
import com.valrotec.utils.PreferencesWrapper;
import com.valsavo.R;

public class CallSettingActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
	private ImageButton title_btn_back;
	private CheckBox mCkBoHao, mCkZhuoMian,mCkAnJian, mCkXianHao, mCkZiDong, mCkZiTi, mCkQuHao;
	/**
	 * Holds the "autoanswer" flag and the "area_code" string; every other setting here lives on
	 * Common.
	 */
	private PreferencesWrapper mPreferencesWrapper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_settings);
		mPreferencesWrapper=new PreferencesWrapper(this);
		title_btn_back=(ImageButton)findViewById(R.id.btn_back);
		// The back button is hidden but still has a listener that finishes the activity.
		title_btn_back.setVisibility(View.INVISIBLE);
		title_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mCkBoHao=(CheckBox)findViewById(R.id.ck_bohao);
		mCkZhuoMian=(CheckBox)findViewById(R.id.ck_zhuomian);
		mCkAnJian=(CheckBox)findViewById(R.id.ck_anjian);
		mCkXianHao=(CheckBox)findViewById(R.id.ck_xianhao);
		mCkZiDong=(CheckBox)findViewById(R.id.ck_zidong);
		mCkZiTi=(CheckBox)findViewById(R.id.ck_ziti);
		mCkQuHao=(CheckBox)findViewById(R.id.ck_quhao);
		// Listeners are attached before the setChecked calls below. Any box whose state changes
		// there runs onCheckedChanged, which writes the same value back and saves it. For the
		// desktop box this also starts FloatWindowService.
		mCkBoHao.setOnCheckedChangeListener(this);
		mCkZhuoMian.setOnCheckedChangeListener(this);
		mCkAnJian.setOnCheckedChangeListener(this);
		mCkXianHao.setOnCheckedChangeListener(this);
		mCkZiDong.setOnCheckedChangeListener(this);
		mCkZiTi.setOnCheckedChangeListener(this);
		mCkQuHao.setOnCheckedChangeListener(this);
		// For these three settings 0 means on, so 0 checks the box and 1 clears it. Any other
		// value leaves the box as the layout set it.
		if(Common.iCallTip==0){
			mCkBoHao.setChecked(true);
		}else if(Common.iCallTip==1){
			mCkBoHao.setChecked(false);
		}
		if(Common.iDesktopFloat==0){
			mCkZhuoMian.setChecked(true);
		}else if(Common.iDesktopFloat==1){
			mCkZhuoMian.setChecked(false);
		}
		if(Common.iDialerTipSound==0){
			mCkAnJian.setChecked(true);
		}else if(Common.iDialerTipSound==1){
			mCkAnJian.setChecked(false);
		}
		// This setting is inverted: 1 checks the box and 0 clears it.
		if(Common.iShowOrHidePhone==0){
			mCkXianHao.setChecked(false);
		}else if(Common.iShowOrHidePhone==1){
			mCkXianHao.setChecked(true);
		}
		// Auto answer comes from preferences, not from Common.
		mCkZiDong.setChecked(mPreferencesWrapper.getPreferenceBooleanValue("autoanswer"));
	}
	
	/**
	 * Single-choice dialog over R.array.call_setting2 with Common.iCallTip preselected. Each tap
	 * writes the index into Common at once, so the field changes even if the dialog is dismissed.
	 * Only OK persists it through saveUserInfo.
	 */
	private void dialShow() {
		new AlertDialog.Builder(CallSettingActivity.this).setTitle(R.string.more_bhfs)
		.setSingleChoiceItems(R.array.call_setting2, Common.iCallTip,
				new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int which) {
				Common.iCallTip = which;
			}
		}).setPositiveButton(getString(R.string.app_ok), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Common.saveUserInfo(CallSettingActivity.this);
			}
		}).create().show();
	}
	
	
	
	/**
	 * Same pattern for iDesktopFloat. On OK, index 1 stops FloatWindowService and any other index
	 * starts it.
	 */
	private void desktopFloatShow() {
		new AlertDialog.Builder(CallSettingActivity.this).setTitle(R.string.more_zmfb)
		.setSingleChoiceItems(R.array.call_setting2, Common.iDesktopFloat,
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int which) {
						Common.iDesktopFloat = which;
					}
				}).setPositiveButton(getString(R.string.app_ok), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Common.saveUserInfo(CallSettingActivity.this);
						if (Common.iDesktopFloat == 1) {
							Intent intent=new Intent(CallSettingActivity.this,FloatWindowService.class);
							stopService(intent);
						} else {
							Intent intent=new Intent(CallSettingActivity.this,FloatWindowService.class);
							startService(intent);
						}
					}
				}).create().show();
		
	}
	
	/**
	 * Same pattern for iDialerTipSound.
	 */
	private void dialSound() {
		new AlertDialog.Builder(CallSettingActivity.this).setTitle(R.string.more_jpsy)
		.setSingleChoiceItems(R.array.call_setting2, Common.iDialerTipSound,
				new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int which) {
				Common.iDialerTipSound = which;
			}
		}).setPositiveButton(getString(R.string.app_ok), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Common.saveUserInfo(CallSettingActivity.this);
			}
		}).create().show();
	}
	
	/**
	 * Uses R.array.call_show_setting, and the picked index is stored as is in iShowOrHidePhone.
	 */
	private void showOrHidePhone() {
		new AlertDialog.Builder(CallSettingActivity.this).setTitle(R.string.more_showorhide)
		.setSingleChoiceItems(R.array.call_show_setting, Common.iShowOrHidePhone,
				new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int which) {
				Common.iShowOrHidePhone = which;
			}
		}).setPositiveButton(getString(R.string.app_ok), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Common.saveUserInfo(CallSettingActivity.this);
			}
		}).create().show();
	}
	/**
	 * Preselects index 0 when autoanswer is true and 1 otherwise. A tap stores which == 0 in
	 * preferences at once, so the OK handler has nothing left to do.
	 */
	private void autoanswerSetting(){
		new AlertDialog.Builder(CallSettingActivity.this)
		.setTitle(R.string.more_autoanswer)
		.setSingleChoiceItems(R.array.call_setting2,
				mPreferencesWrapper.getPreferenceBooleanValue("autoanswer") ? 0 : 1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						mPreferencesWrapper.setPreferenceBooleanValue("autoanswer", which == 0);
					}
				})
				.setPositiveButton(getString(R.string.app_ok), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.create().show();
	}
	
	/**
	 * Stores the picked index in Common.iCallRecFont and logs it; OK saves it.
	 */
	private void fontSetting(){
		new AlertDialog.Builder(CallSettingActivity.this).setTitle(R.string.more_fontsetting)
		.setSingleChoiceItems(R.array.call_rec_fontsetting, Common.iCallRecFont,
				new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int which) {
				Common.iCallRecFont = which;
				String whichStr = String.valueOf(which);
				Log.i("font setting",whichStr);
			}
		}).setPositiveButton(getString(R.string.app_ok), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Common.saveUserInfo(CallSettingActivity.this);
			}
		}).create().show();
	}
	/**
	 * Builds the area-code dialog without showing it; the field is filled from the stored
	 * area_code preference.
	 */
	private AlertDialog zone(){
		View textEntryView = LayoutInflater.from(CallSettingActivity.this).inflate(R.layout.alert_dialog_zone, null);
        final EditText etZone = ((EditText) textEntryView.findViewById(R.id.et_zone_edit));
        etZone.setText(mPreferencesWrapper.getPreferenceStringValue("area_code"));
		return new AlertDialog.Builder(CallSettingActivity.this)
		.setTitle(R.string.more_zone)
		.setView(textEntryView)
		.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String zone = etZone.getText().toString();
				// Accept an empty code, or a 3-4 digit code starting with 0
				if(zone.length()==0||(zone.length()==3||zone.length()==4)&&zone.startsWith("0")){
					// The code is kept in two places, the preference and Common.iZone, and then
					// saved.
					mPreferencesWrapper.setPreferenceStringValue("area_code", zone);
					Common.iZone = zone;
					Common.saveUserInfo(CallSettingActivity.this);
				}else{
					Toast.makeText(CallSettingActivity.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0237\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
					// On rejection a fresh dialog is built and shown. It is filled from the saved
					// area_code again, so the rejected text is not kept.
					zone().show();
				}
			}
		}).setNegativeButton(R.string.app_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).create();
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each case turns the box state into the stored value. The saveUserInfo after the switch
		// runs for every box, including the two that only open a dialog.
		switch (buttonView.getId()) {
		case R.id.ck_bohao:
			if(isChecked){
				Common.iCallTip=0;
			}else{
				Common.iCallTip=1;
			}
			break;
		case R.id.ck_zhuomian:
			if(isChecked){
				Common.iDesktopFloat=0;
			}else{
				Common.iDesktopFloat=1;
			}
			// The service follows the box at once: unchecked stops FloatWindowService and checked
			// starts it.
			if (Common.iDesktopFloat == 1) {
				Intent stopIntent=new Intent(CallSettingActivity.this,FloatWindowService.class);
				stopService(stopIntent);
			} else {
				Intent startIntent=new Intent(CallSettingActivity.this,FloatWindowService.class);
				startService(startIntent);
			}
			break;
		case R.id.ck_anjian:
			if(isChecked){
				Common.iDialerTipSound=0;
			}else{
				Common.iDialerTipSound=1;
			}
			break;
		case R.id.ck_xianhao:
			// Inverted as in onCreate: checked stores 1.
			if(isChecked){
				Common.iShowOrHidePhone=1;
			}else{
				Common.iShowOrHidePhone=0;
			}
			break;
		case R.id.ck_zidong:
			if(isChecked){
				mPreferencesWrapper.setPreferenceBooleanValue("autoanswer", true);
			}else{
				mPreferencesWrapper.setPreferenceBooleanValue("autoanswer", false);
			}
			break;
		// Every state change of this box, on or off, opens the font dialog; the box's own state is
		// not stored.
		case R.id.ck_ziti:
			fontSetting();
			break;
		// Every state change opens a newly built area-code dialog.
		case R.id.ck_quhao:
			zone().show();
			break;
		default:
			break;
		}
		Common.saveUserInfo(CallSettingActivity.this);
	}
	
}
