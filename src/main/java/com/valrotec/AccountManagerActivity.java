/*
 * Account management screen: a rounded list of three entries built from parallel arrays of string
 * and drawable ids, where each tap is dispatched by its position. Changing the password and
 * switching account both need a bound number in Common.iMyPhoneNumber and show a tip toast
 * otherwise; finding the password has no such check. Switching account wipes the stored
 * credentials and saves them. It then opens the binding screen and broadcasts "finish" before
 * closing itself.
 */
package com.valrotec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.setting.BangDingActivity;
import com.valrotec.setting.ChangePasswordActivity;
import com.valrotec.setting.FindPasswordActivity;
import com.valsavo.R;

import java.util.ArrayList;
import java.util.HashMap;

// 账号管理
public class AccountManagerActivity extends Activity {

	private CornerListView cornerListView1 = null;

	private int request_type;
	private TextView tView;
	private Button title_btn_back,title_btn_ok;
	EditText numberText,passwordText,passwordText2,oldPasswordText;

	/**
	 * Position i here pairs with position i in the name array below, so both must keep the same
	 * length and the order the click handling expects.
	 */
	int[] menu_image_array1 ={R.drawable.more_updatepwd,R.drawable.more_findpwd,R.drawable.more_change_accout1};
	int[] menu_name_array1={R.string.more_title_4,R.string.more_title_5,R.string.more_title_7};

	TextView mTitleView;
	ProgressDialog progressDialog = null;
	
	private String updateCert="";
	
	private String TAG = "AccountManagerActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountmanager);
		
		 tView = (TextView) findViewById(R.id.tv_zone_view); 
		mTitleView =(TextView)findViewById(R.id.app_title_center);
		mTitleView.setText(R.string.more_title_15);	
		
		title_btn_back =(Button)findViewById(R.id.title_btn1); 
		title_btn_back.setVisibility(View.VISIBLE);
		title_btn_back.setText(R.string.app_back_tip);
		title_btn_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				finish(); //结束当前的activity的执行，返回到上一个视图；

			}
		});

		title_btn_ok =(Button)findViewById(R.id.title_btn4);
		title_btn_ok.setVisibility(View.VISIBLE);
		title_btn_ok.setText(R.string.app_close_tip);
		title_btn_ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				finish(); //结束当前的activity的执行，返回到上一个视图；

			}

		});
		
		
		createListView1();
	}
	
	//通过循环找到Menu_name_array1和Menu_image_array1中一一对应的item的不同XXX值，然后设置给SimpleAdapter对象
	private SimpleAdapter getMenuAdapter(int[] menuNameArray,
			int[] imageResourceArray)
	{
		ArrayList<HashMap <String ,Object >>data=new ArrayList<HashMap<String,Object>>();
		
		
		// Loops over the name array's length, so an image array shorter than it throws
		// ArrayIndexOutOfBoundsException.
		for (int i= 0; i<menuNameArray.length;i++) 
		{
			HashMap< String , Object >map=new HashMap <String,Object >();
			
			map.put("title",getApplicationContext().getString(menuNameArray[i]));
			// Keys "title" and "img" are bound, in order, to R.id.title and R.id.img in the item
			// layout.
			map.put ("img", imageResourceArray[i]);
			
			data.add(map);
			
		}
		
//		SimpleAdapter实现功能：每项单元的内容由自定义 XML 文件来定义。在定义 Adapter时，指定个填充的数据源 List<Map<String,Object ﹥> 一
//		个Map对应列表中一个项。在 Map<String,Object>中存放着文本、图片等内容。在 new
//		 SimpleAdapter时将列表项的布局以及Map中的内容与布局中对应View ID绑定到—起。Map中的内容为字符串，
//		 其要与 View结合则需要通过 SimpleAdapter内的转换方法进行转换才行。
		SimpleAdapter simplead=new SimpleAdapter(this,data,R.layout.more_list_item,
				new String[]{"title","img"}, 
				new int[]{R.id.title,R.id.img});
		
		return simplead;
	}
	
	private void createListView1()
	{
		cornerListView1 = (CornerListView) findViewById(R.id.account_list1);
		
		cornerListView1.setAdapter(getMenuAdapter(menu_name_array1		, menu_image_array1
										));

		cornerListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
			{
				// 修改密码
				if(arg2 == 0){
					// Position 0 opens the password change only once a number is bound. An empty
					// number shows the binding tip instead.
					if(Common.iMyPhoneNumber.length()==0)
					{
						Toast.makeText(AccountManagerActivity.this,R.string.app_tip_bangding, 3000).show();
					}
					else
					{
						Intent intent=new Intent(AccountManagerActivity.this,ChangePasswordActivity.class);  
						startActivity(intent);
					}
					
				}
				
				// 找回密码
				if(arg2==1)
				{
					Intent intent=new Intent(AccountManagerActivity.this,FindPasswordActivity.class);  
					startActivity(intent);
				}
				// 切换账户--直接绑定了
				if(arg2==2)
				{
					if(Common.iMyPhoneNumber.length()==0)
					{
						Toast.makeText(AccountManagerActivity.this,R.string.app_tip_bangding, 3000).show();
					}
					else
					{						
						// 清空号码，账号，密码，认证状态
						Common.iMyPhoneNumber = "";
						Common.iAccount = "";
						Common.iPassword = "";
						Common.iVerification = "0";
						// Common.saveUserInfo runs after the fields are cleared, so it sees the
						// emptied values and the "0" verification state.
						Common.saveUserInfo(AccountManagerActivity.this);
						
						Intent intent = new Intent();		            
						intent.setClass(AccountManagerActivity.this, BangDingActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing binding
						// screen in the task instead of stacking a second one.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						
						// 发送 finish 广播
						Intent intent2 = new Intent("finish");
						// Broadcast with action "finish" so other screens registered for it can
						// close; this screen then finishes itself.
						AccountManagerActivity.this.sendBroadcast(intent2);
						finish();
						
						
					}
					
				}
				
				// 区域代码
				if(arg2==3)
				{
					if(Common.iMyPhoneNumber.length()==0)
					{
						Toast.makeText(AccountManagerActivity.this,R.string.app_tip_bangding, 3000).show();
					}
					else
					{
						zone().show();
					}
				}
				
				
			}});
	}
	
	
	/**
	 * 区域认证码输入
	 * @return
	 */
	private AlertDialog zone() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.alert_dialog_zone, null);
		final EditText etZone =(EditText)textEntryView.findViewById(R.id.et_zone_edit);
		etZone.setText("");
		// Each call inflates a fresh view with an empty field, so a redisplayed dialog never keeps
		// the previous entry.
		return new AlertDialog.Builder(this)
				.setTitle("")
				.setView(textEntryView)
				.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						updateCert = etZone.getText().toString();
						// Accepts only a numeric entry of exactly four characters. Anything else
						// shows a toast and opens a new copy of the dialog, so the user is asked
						// again until the input is valid or they cancel.
						if(Common.isNumeric(updateCert)==false || updateCert.length()!=4 ){
							Toast.makeText(AccountManagerActivity.this, "", Toast.LENGTH_LONG).show();
							zone().show();
						}else{
							Common.saveUserInfo(AccountManagerActivity.this);
						}
					}
				})
				.setNegativeButton(R.string.app_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.create();
	}
	
	private void logout_ok(){
		Common.iMyPhoneNumber = "";
		Common.iPassword = "";
	}
	
	
}
