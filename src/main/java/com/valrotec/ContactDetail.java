/*
 * Shows one contact's phone numbers and up to ten of the newest call-log entries for one of them,
 * on two tabs switched by a RadioGroup driving a ViewSwitcher. The numbers come from the "contact"
 * intent extra and may be replaced by a sticky EventBus message, while the number whose log is
 * shown starts as the shared Common.iCallNumber. Each onResume reads the call log on a worker
 * thread and hands the list to mHandler, which rebinds the list on the main thread. Tapping a
 * number runs a balance query over HTTP, then either dials through CallWaitActivity or offers a
 * recharge. Confirm dialogs clear this number's call log or delete the contact.
 */
package com.valrotec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.greendao.KaguPhones;
import com.valrotec.adapter.CallLogDetailAdapter;
import com.valrotec.adapter.ContactDetailAdapter;
import com.valrotec.bean.ContactsDetailsMessage;
import com.valrotec.mode.BalanceModel;
import com.valrotec.ui.MyListView;
import com.valrotec.utils.AppUtils;
import com.valrotec.utils.ContactsManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valsavo.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactDetail extends Activity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	/**
	 * Replaced as a whole by mHandler case 3 on each reload rather than filled in place; case 1
	 * empties it after the log is cleared.
	 */
	private ArrayList<CallLogData> mCallLogDetailList = new ArrayList<CallLogData>();
	/**
	 * Number whose call log is queried and cleared; onResume loads nothing while it is null or
	 * empty.
	 */
	private String mPhoneNumber;//电话号码
	private CallLogDetailAdapter _CallLogDetailAdapter;
	private ImageButton mBtnBack;
	private TextView mBtnClearCalllog;
	private ImageButton mBtnDelete;
	private ImageView mHead;
	private TextView mDisplayName;
	private ViewSwitcher contact_detail_vs;
	private RadioGroup detail_rg;
	private ImageView cursor1;
	private ImageView cursor2;
	private boolean mshowFundsTip = true;
	private ListView mCallLogListView;
	/**
	 * Built lazily by Delete and reused after that; the activity itself handles its buttons.
	 */
	private Dialog confirmDialog;
	/**
	 * Built lazily on the first clear-log tap and reused after that; OnClearLogClickListener
	 * handles its buttons.
	 */
	private Dialog clearConfirmDialog;
	private MyListView mContactsNumList;
	private ContactDetailAdapter mContactDetailAdapter;
	/**
	 * Numbers listed on the first tab; the sticky message may replace this list or append to it.
	 */
	private ArrayList<String> mPhoneNumList = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_detail);
		// initView must run before register, because a pending sticky message is delivered during
		// register and calls mContactDetailAdapter.updateData.
		initView();
		// Registered here and unregistered in onDestroy, so sticky contact messages only reach
		// this activity while it exists. The sticky contact is for this opening only.
		EventBus.getDefault().register(this);
		EventBus.getDefault().removeStickyEvent(ContactsDetailsMessage.class);
		initListener();
	}
	/**
	 * 绑定显示调动
	 */
	private void bindData(){
		//通话详单
		Log.e("test", "bindData");
		_CallLogDetailAdapter = new CallLogDetailAdapter(mCallLogDetailList, ContactDetail.this);
		mCallLogListView.setAdapter(_CallLogDetailAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("test", "onResume");
		// Runs on every resume, so the log is read again after returning from a call or another
		// screen.
		if (!TextUtils.isEmpty(mPhoneNumber)) {
			Thread thread = new Thread() {
				public void run() {
					getDataArray();
				}
			};
			thread.start();
		}
	}
	
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void messageEventBus(ContactsDetailsMessage message) {
		// Only messages tagged for this screen are used; any other activityName is ignored.
		if (message.activityName.equals("ContactsDetailsActivity")) {
			KaguPhones mContactPeopleItem = message.data;
			if(mContactPeopleItem.getPhoneNumList()!=null && mContactPeopleItem.getPhoneNumList().length()>0){
				// A non-empty stored list replaces the current numbers; otherwise the single
				// number is appended to whatever the intent extra already supplied.
				mPhoneNumList = ContactsManager.string2List(mContactPeopleItem.getPhoneNumList());
			} else {
				mPhoneNumList.add(mContactPeopleItem.getPhoneNum());
			}
			mContactDetailAdapter.updateData(mPhoneNumList);
			// The first listed number becomes the one whose call log is loaded by the next
			// onResume.
			mPhoneNumber = mPhoneNumList.get(0);
		}
	}
	/**
	 * 初始化界面
	 */
	private void initView(){
		cursor1 = (ImageView) findViewById(R.id.cursor1);
		cursor2 = (ImageView) findViewById(R.id.cursor2);
		detail_rg = (RadioGroup) findViewById(R.id.detail_rg);
		contact_detail_vs = (ViewSwitcher) findViewById(R.id.contact_detail_vs);
		try{
			KaguPhones _KaguPhones = (KaguPhones) getIntent().getSerializableExtra("contact");
			// A missing extra or a failed parse is swallowed, which leaves mPhoneNumList as the
			// empty list from the field initializer.
			mPhoneNumList = ContactsManager.string2List(_KaguPhones.getPhoneNumList());
		}catch(Exception e){
			
		}
		mContactsNumList = (MyListView) findViewById(R.id.contact_detail_lv);
		mContactDetailAdapter = new ContactDetailAdapter(this, mPhoneNumList);
		mContactsNumList.setAdapter(mContactDetailAdapter);
		mContactsNumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps do nothing until the user's own number is set in Common.iMyPhoneNumber,
				// because the balance query needs it.
				if(Common.iMyPhoneNumber.length() >0){
					submitQuery((String)mContactsNumList.getAdapter().getItem(position));
				}
			}
		});
		
		mHead = (ImageView) findViewById(R.id.contact_detail_userimage);
		mDisplayName = (TextView) findViewById(R.id.contact_detail_dispname);
		mBtnClearCalllog = (TextView) findViewById(R.id.btn_clear_calllog);
		mBtnBack = (ImageButton) findViewById(R.id.btn_back);
		mBtnDelete = (ImageButton) findViewById(R.id.contact_detail_del_button);
		
		// Initial log number taken from shared state; a sticky message handled after initView can
		// overwrite it.
		mPhoneNumber = Common.iCallNumber;
		
		mDisplayName.setText(Common.iCallName);
		// This compares against a fixed display name and swaps in a special avatar when it
		// matches.
		if(Common.iCallName.equals("\ufffd\u0377\ufffd\ufffd\u7ef0")){
			mHead.setImageResource(R.drawable.d_01_5);
		}
		

		mCallLogListView = (MyListView) findViewById(R.id.calllogdetail_list);
		mCallLogListView.setDividerHeight(0);
	}
	
	/**
	 * 通话详单
	 */
	private void getDataArray() { 
		// Rebuilt on every resume into a new list of at most the 10 newest entries (DATE DESC); the
		// shown list is only replaced on the main thread.
		ArrayList<CallLogData> _List = new ArrayList<CallLogData>();
		Cursor _Cursor = null;
		
		try {
			ContentResolver _ContentResolver = getContentResolver();
			Uri _Uri = CallLog.Calls.CONTENT_URI;
			
			String[] projection = new String[] { 
					CallLog.Calls.DATE,          //日期 
					CallLog.Calls.NUMBER,        //号码 
					CallLog.Calls.CACHED_NAME,   //名字 
					CallLog.Calls.TYPE,          //类型  0：未知 1：转入2：转出 3：未接//
					CallLog.Calls.DURATION,      //通话时长 
			};
			String[] selectionArgs = {this.mPhoneNumber};  
			// Selection is an exact string match on the stored NUMBER, so stored forms that differ
			// in spaces or dashes are not returned.
			_Cursor = _ContentResolver.query(_Uri, projection,"number=?",selectionArgs, CallLog.Calls.DATE+" DESC"); 
			//排序
			
			for(int i=0;i< 10 && _Cursor.moveToNext();i++) {  //最多显示前10条
				
				CallLogData _CallLogDa = new CallLogData();
				_CallLogDa.number   = _Cursor.getString(_Cursor.getColumnIndex(CallLog.Calls.NUMBER)); //与数据库字段相关联
				_CallLogDa.name     = _Cursor.getString(_Cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
				_CallLogDa.date     = _Cursor.getString(_Cursor.getColumnIndex(CallLog.Calls.DATE));
				_CallLogDa.type     = _Cursor.getString(_Cursor.getColumnIndex(CallLog.Calls.TYPE));
				_CallLogDa.duration = _Cursor.getInt(_Cursor.getColumnIndex(CallLog.Calls.DURATION));
				
				// A stored number of "-2" is shown as the localized private-number label.
				if(_CallLogDa.number.equals("-2"))
					_CallLogDa.number = getString(R.string.number_private);
				
				// An entry with no cached name shows its number in the name column instead.
				if(_CallLogDa.name == null || _CallLogDa.name.equals("")){
					_CallLogDa.name = _CallLogDa.number;
				}
				_List.add(_CallLogDa);
			}
			// Posted to the main-thread handler because this method runs on a worker thread and
			// must not touch the views. If any exception occurs, no message is sent and the
			// previous list stays on screen.
			mHandler.obtainMessage(3, _List).sendToTarget();
		} catch (Exception e) {
			
		}finally{
			if(_Cursor != null){
				_Cursor.close();
			}
		}
	}
	
	/**
	 * Created with the activity, so it runs on the main thread. Case 1 empties the list after a
	 * successful clear, and case 3 swaps in a freshly loaded list and builds a new adapter for it.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				mCallLogDetailList.clear(); //初始化
				_CallLogDetailAdapter.notifyDataSetChanged(mCallLogDetailList);
				break;
			case 2:
				Toast.makeText(ContactDetail.this, R.string.calllog_detail_has_del_fail, 3000).show();
				break;
			case 3:
				mCallLogDetailList = (ArrayList<CallLogData>) msg.obj;
				bindData();
				break;
			}
		}
	};
	

	private void initListener(){
		detail_rg.setOnCheckedChangeListener(this);
		mBtnClearCalllog.setOnClickListener(new OnAllClickListner());
		mBtnBack.setOnClickListener(new OnAllClickListner());
		mBtnDelete.setOnClickListener(new OnAllClickListner());
	}
	
	/**
	 * 查询余额，余额充足时拨打
	 */
	private void submitQuery(final String num) {
		HttpUtils myhttp = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("act", "balance");
		// Signed request: token is the MD5 of the query text followed directly by the time and
		// key, with no separator. For example, with agent_id 12, mobile 555 and time 1000, it
		// hashes "act=balance&agent_id=12&mobile=5551000" plus the key.
		params.addBodyParameter("mobile", Common.iMyPhoneNumber);
		params.addBodyParameter("agent_id", Common.iAgentId);
		// Time is sent in whole seconds, matching the value fed into the token.
		String time = Long.toString(System.currentTimeMillis() / 1000L);
		params.addBodyParameter("time", time);
		params.addBodyParameter("token", AppUtils.md5("act=balance&agent_id=" + Common.iAgentId
				+ "&mobile=" + Common.iMyPhoneNumber + time + Common.tianhanKey));
		myhttp.send(HttpRequest.HttpMethod.POST, Common.ADVERTISEURL + "/api/oem/query", params,
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("************-----------" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				try {
					JSONObject obj = new JSONObject(info.result);
					// Throws JSONException when "data" is absent, which skips both the balance
					// check and the error toast.
					obj.getString("data");
					System.out.println(info.result);
					// Code 4000 is the only path to the balance check; any other code shows the
					// server's "msg" text.
					if (obj.getInt("code") == 4000) {
						Gson gson = new Gson();
						BalanceModel model = gson.fromJson(info.result, BalanceModel.class);
						String mBalance = String.valueOf(model.getData().getBalance());
						// A balance below 0.5 blocks the call. For example, 0.3 opens the recharge
						// dialog, while 0.5 goes on to submitCall.
						if (Float.parseFloat(mBalance) < 0.5) {
							//余额不足
							showNotFundsDialog(getResources().getString(R.string.not_funds_tip1),
									getResources().getString(R.string.not_funds_msg1));
						} else {
							submitCall(num);
						}
					} else {
						Toast.makeText(ContactDetail.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void showNotFundsDialog(String tip, String msg) {
		// Reached from an asynchronous HTTP reply; the guard stops a dialog from being shown over
		// an activity that is already closing.
		if (isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(tip).setIcon(android.R.drawable.ic_dialog_info).setMessage(msg)
				.setPositiveButton(R.string.not_funds_go, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startActivity(new Intent(ContactDetail.this, ChongZhiActivity.class));
			}
		}).setNegativeButton(R.string.not_funds_no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	/**
	 * Shared handler for the toolbar buttons, dispatched on the clicked view's id.
	 */
	private class OnAllClickListner implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int _ID = v.getId();
			switch (_ID) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.contact_detail_sms_normal:
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
						+ Common.iCallNumber)));
				break;
			case R.id.btn_clear_calllog: //删除列表对话框
				// Built only once; later taps reshow the same dialog and listener.
				if(clearConfirmDialog == null){
					View _View = LayoutInflater.from(ContactDetail.this).inflate(R.layout.dialog_confirm, null);
					
					((TextView)_View.findViewById(R.id.confirm_hint)).setText(R.string.dialog_del_calllog);
					OnClearLogClickListener clearLogListener = new OnClearLogClickListener();
					((TextView)_View.findViewById(R.id.confirm_cancel)).setOnClickListener(clearLogListener);
					((TextView)_View.findViewById(R.id.confirm_function)).setOnClickListener(clearLogListener);
					
					clearConfirmDialog = new Dialog(ContactDetail.this, R.style.confirmDialog); //创建对话框并设置样式
					clearConfirmDialog.setContentView(_View);
				}
				clearConfirmDialog.show();
				break;
			case R.id.contact_detail_del_button:
				Delete();
				break;
			case R.id.confirm_cancel:
				if(confirmDialog.isShowing()){
					confirmDialog.dismiss();
				}
				break;
			}
		}
	}
	
	
	
	private class OnClearLogClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			int id = view.getId();
			switch(id){
			case R.id.confirm_cancel:
				if(clearConfirmDialog.isShowing()){
					clearConfirmDialog.dismiss();
				}
				break;
			case R.id.confirm_function:
				if(clearConfirmDialog.isShowing()){
					clearConfirmDialog.dismiss();
				}
				
				// Nothing is deleted when no number is known; on success, handler message 1
				// empties the shown list without querying again.
				if(mPhoneNumber!=null&&mPhoneNumber.length()>0){
					boolean _ret = PhoneUtilsFunction.deleteCallLogByNumber(ContactDetail.this, mPhoneNumber);
					
					if(!_ret){
						Toast.makeText(getApplicationContext(), getString(R.string.callLog_delete_fail), 3000).show();
					}else{
						Toast.makeText(getApplicationContext(), getString(R.string.callLog_delete_success), 3000).show();
						mHandler.sendEmptyMessage(1);
					}
				}
				break;
			}
		}
	}
	
	
	public void submitCall(String phonenum) {
		if(Common.iMyPhoneNumber.length()==0){
			//前往绑定
			Toast.makeText(ContactDetail.this, R.string.app_tip_bangding, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// CallWaitActivity receives the call target only through these Common fields, so they must
		// be set before startActivity.
		Common.iCallName = mDisplayName.getText().toString();
		Common.iCallNumber = Common.analysePhoneNumber(phonenum);
		// Dashes and spaces are stripped before the length test. For example, "8765-4321" becomes
		// "87654321", eight digits, so with iZone "020" the number dialed is "02087654321".
		Common.iCallNumber= Common.iCallNumber.replace("-", "");
		Common.iCallNumber= Common.iCallNumber.replace(" ", "");
		if((Common.iCallNumber.length()==7 ||Common.iCallNumber.length()==8 ) && Common.iZone.length()!=0){
			Common.iCallNumber = Common.iZone + Common.iCallNumber;
		}
		
		Intent _Intent = new Intent();
		_Intent.setClass(this,CallWaitActivity.class);
		startActivity(_Intent);
	}
	
	
	/**
	 * 删除
	 */
	private void Delete(){
		// The activity is the click listener, so its onClick handles both buttons of this dialog.
		if(confirmDialog == null){
			View _View = LayoutInflater.from(ContactDetail.this).inflate(R.layout.dialog_confirm, null);
			((TextView)_View.findViewById(R.id.confirm_hint)).setText(R.string.contact_detail_dialog_del);
			((TextView)_View.findViewById(R.id.confirm_cancel)).setOnClickListener(this);
			((TextView)_View.findViewById(R.id.confirm_function)).setText(R.string.delete);
			((TextView)_View.findViewById(R.id.confirm_function)).setOnClickListener(this);
			confirmDialog = new Dialog(ContactDetail.this, R.style.confirmDialog); //创建对话框并设置样式
			confirmDialog.setContentView(_View);
		}
		confirmDialog.show();
		
	}
	
	private class OnDeleteClickListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			//获取这个联系人的id
			String contactId = getContactId(Common.iCallName);
			ContentResolver cr = getContentResolver();
			
			//删除通讯录中的联系人
			cr.delete(ContactsContract.Contacts.CONTENT_URI, "_id =?", new String[]{contactId+""});
			//删除该联系人的原始联系人数据
			cr.delete(ContactsContract.RawContacts.CONTENT_URI, "contact_id =?", new String[]{contactId+""});
			Common.deleteContactFlag = true;	
			Common.deleteCalllogFlag = true;
			finish();
		}
	}
	
	/**
	 * Matches by display name only; when several contacts share the name, the last row read wins,
	 * and "" is returned when none match.
	 */
	private String getContactId(String name) {
		String contactId = "";
		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				"display_name=?", new String[] { name }, null);
		while (cursor.moveToNext()) {
			contactId = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.Contacts._ID));
		}
		cursor.close();
		return contactId;
	}
	
	private static final String[] PHONE_CONTACT_ID_LOOKUP_PROJECTION = new String[] {
	    ContactsContract.CommonDataKinds.Phone.NUMBER,  
	    ContactsContract.CommonDataKinds.Phone.CONTACT_ID 
	};
	
	/**
	 * Scans every phone row in sort-key order and strips spaces and dashes from each stored number
	 * before comparing. The argument is compared as given, so "138-0000 1234" on file matches only
	 * "13800001234". Returns the first match's contact id, or null if none matches.
	 */
	public Long findContactIdByNumber(String number) {
	    Long id = null;
	    Cursor cursor =
	        getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE_CONTACT_ID_LOOKUP_PROJECTION, null,
	            null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
	    if (cursor != null) {
	        while (cursor.moveToNext()) {
	            String strNumber =
	                cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	            strNumber = strNumber.replace(" ", "");
	            strNumber =strNumber.replace("-","");
	            if (number.equals(strNumber)) {
	                id =
	                    cursor.getLong(cursor
	                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
	                break;
	            }
	        }
	        closeCursor(cursor);
	    }
	    return id;
	}

	private void closeCursor(Cursor cursor) {
	    if (cursor != null && !cursor.isClosed()) {
	    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	    		cursor.close();
			}
	    }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register in onCreate.
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.confirm_cancel:
			if(confirmDialog.isShowing()){
				confirmDialog.dismiss();
			}
			break;
		case R.id.confirm_function:
			// Confirm button of the Delete dialog: the contact is found by the name in
			// Common.iCallName, then its contact row and raw-contact rows are deleted. The shared
			// deleteContactFlag and deleteCalllogFlag are set to true before the screen closes.
			String contactId = getContactId(Common.iCallName);
			ContentResolver cr = getContentResolver();
			
			//删除通讯录中的联系人
			cr.delete(ContactsContract.Contacts.CONTENT_URI, "_id =?", new String[]{contactId+""});
			//删除该联系人的原始联系人数据
			cr.delete(ContactsContract.RawContacts.CONTENT_URI, "contact_id =?", new String[]{contactId+""});
			Common.deleteContactFlag = true;	
			Common.deleteCalllogFlag = true;
			finish();
			break;
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {
		// Reads the checked id from the group rather than the arg1 parameter. Child 0 of the
		// switcher is the number list and child 1 is the call log, and the matching cursor image
		// marks the active tab.
		switch (detail_rg.getCheckedRadioButtonId()) {
		case R.id.detail_all:
			contact_detail_vs.setDisplayedChild(0);
			cursor1.setVisibility(View.VISIBLE);
			cursor2.setVisibility(View.GONE);
			break;
		case R.id.detail_log:
			contact_detail_vs.setDisplayedChild(1);
			cursor1.setVisibility(View.GONE);
			cursor2.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
}
