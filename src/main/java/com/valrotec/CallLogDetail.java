/*
 * Shows the call history for one phone number and offers actions on it. onCreate reads the
 * "number" and "name" intent extras, finds the views and sets their listeners, loads the matching
 * system call-log rows into mCallLogDetailList, and binds an adapter over that list. The clear
 * button confirms, deletes those call-log rows, empties the list and rebinds it. Tapping the
 * header builds a dial string in the static Common fields and starts CallWaitActivity. The radio
 * group switches the ViewSwitcher page and its indicator images.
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
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.valsavo.R;

import java.util.ArrayList;

public class CallLogDetail extends Activity implements
		RadioGroup.OnCheckedChangeListener {

	private TextView mTvNumber;
	private TextView mBtnClearCalllog;
	private Dialog clearConfirmDialog;

	private String mPhoneNumber;
	private String mName;
	/**
	 * The adapter keeps this same list reference, so clearing it and rebinding leaves an empty
	 * screen without rebuilding the data.
	 */
	private ArrayList<CallLogData> mCallLogDetailList = new ArrayList<CallLogData>();
	private ImageButton mBtnBack;
	private TextView mTvName;
	private View mSmsNormal;
	private RelativeLayout mLayout;
	private ListView mCallLogListView;
	private RadioGroup detail_rg;
	private ViewSwitcher call_log_vs;
	private ImageView cursor1;
	private ImageView cursor2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calllogdetail);
		// Either extra may be missing; initView only writes text for non-empty values, so the
		// layout's default text stays otherwise.
		mPhoneNumber = getIntent().getStringExtra("number");
		mName = getIntent().getStringExtra("name");
		// 初始化控件
		initView();
		// 初始化监听
		initListener();
		// 初始化数据
		getDataArray();
		// Must run after getDataArray, because the adapter reads the list it is given.
		bindData();
	}

	private void bindData() {
		CallLogDetailAdapter adapter = new CallLogDetailAdapter(
				mCallLogDetailList);
		mCallLogListView.setAdapter(adapter);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mSmsNormal = findViewById(R.id.contact_detail_sms_normal);
		mLayout = (RelativeLayout) findViewById(R.id.contact_detail_layout);
		mTvNumber = (TextView) findViewById(R.id.contact_detail_number_no);
		mBtnClearCalllog = (TextView) findViewById(R.id.btn_clear_calllog);
		mBtnBack = (ImageButton) findViewById(R.id.btn_back);
		mTvName = (TextView) findViewById(R.id.contact_detail_dispname);

		if (!TextUtils.isEmpty(mPhoneNumber)) {
			mTvNumber.setText(mPhoneNumber);
		}
		if (!TextUtils.isEmpty(mName)) {
			mTvName.setText(mName);
		}
		mLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				submitCall();

			}
		});

		cursor1 = (ImageView) findViewById(R.id.cursor1);
		cursor2 = (ImageView) findViewById(R.id.cursor2);
		mCallLogListView = (ListView) findViewById(R.id.calllogdetail_list);
		mCallLogListView.setDividerHeight(0);
		detail_rg = (RadioGroup) findViewById(R.id.detail_rg);
		call_log_vs = (ViewSwitcher) findViewById(R.id.call_log_vs);
	}

	/**
	 * 初始化数据
	 */
	private void getDataArray() {
		// 取出本地通话记录
		ContentResolver cr = getContentResolver();
		// The selection matches the stored number exactly, so the same number stored in another
		// format is not listed. "date DESC" puts the newest call first.
		Cursor cursor = cr.query(CallLog.Calls.CONTENT_URI, new String[] {
				CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
				CallLog.Calls.TYPE, CallLog.Calls.DURATION }, "number=?",
				new String[] { mPhoneNumber }, "date DESC");
		// Ties the cursor's lifecycle to this activity instead of closing it here.
		startManagingCursor(cursor);
		while (cursor.moveToNext()) {
			CallLogData itemData = new CallLogData();
			itemData.number = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.NUMBER));
			itemData.name = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.CACHED_NAME));
			// The date is kept as a string of epoch milliseconds and parsed back to a long in
			// getView.
			itemData.date = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.DATE));
			itemData.type = cursor.getString(cursor
					.getColumnIndex(CallLog.Calls.TYPE));
			itemData.duration = cursor.getInt(cursor
					.getColumnIndex(CallLog.Calls.DURATION));
			// The "-2" check runs before the name fallback, so an uncached private call shows the
			// private-number label as both number and name.
			if (itemData.number.equals("-2")) {
				itemData.number = getString(R.string.number_private);
			}
			// Null or empty cached names fall back to the number, so every row has a displayable
			// name.
			if (itemData.name == null || itemData.name.equals("")) {
				itemData.name = itemData.number;

			}

			mCallLogDetailList.add(itemData);
		}

	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		detail_rg.setOnCheckedChangeListener(this);
		mSmsNormal.setOnClickListener(new OnAllClickListner());
		mBtnClearCalllog.setOnClickListener(new OnAllClickListner());
		mBtnBack.setOnClickListener(new OnAllClickListner());
	}

	// 拨出电话
	public void submitCall() {
		// An empty Common.iMyPhoneNumber means no bound number, so only a hint is shown and no
		// call starts.
		if (Common.iMyPhoneNumber.length() == 0) {
			// 没有绑定
			Toast.makeText(CallLogDetail.this, R.string.app_tip_bangding,
					Toast.LENGTH_SHORT).show();
		} else {
			// Dashes and spaces are then stripped. Example: if the result is "8765-4321", it
			// becomes "87654321", 8 characters, and with a non-empty Common.iZone of "010" the
			// dial string becomes "01087654321".
			Common.iCallNumber = Common.analysePhoneNumber(mPhoneNumber);
			Common.iCallNumber = Common.iCallNumber.replace("-", "");
			Common.iCallNumber = Common.iCallNumber.replace(" ", "");
			if ((Common.iCallNumber.length() == 7 || Common.iCallNumber
					.length() == 8) && Common.iZone.length() != 0) {
				Common.iCallNumber = Common.iZone + Common.iCallNumber;
			}
			Intent intent = new Intent();
			intent.setClass(CallLogDetail.this, CallWaitActivity.class);
			// The number reaches the next screen only through Common.iCallNumber; the intent
			// carries no extras.
			startActivity(intent);
		}
	}

	/**
	 * One listener class serves several views and picks the action from the clicked view's id.
	 */
	private class OnAllClickListner implements View.OnClickListener {

		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.contact_detail_sms_normal:
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mPhoneNumber)));
				break;
			case R.id.btn_clear_calllog:
				// 清除记录对话框
				if (clearConfirmDialog == null) {
					View view = LayoutInflater.from(CallLogDetail.this).inflate(
							R.layout.dialog_confirm, null);
					TextView clearTextView = ((TextView) view.findViewById(R.id.confirm_hint));
					clearTextView.setText(R.string.dialog_del_calllog);
					OnClearLogClickListener confirmListener = new OnClearLogClickListener();
					((TextView) view.findViewById(R.id.confirm_cancel)).setOnClickListener(confirmListener);
					((TextView) view.findViewById(R.id.confirm_function)).setOnClickListener(confirmListener);

					clearConfirmDialog = new Dialog(CallLogDetail.this,
							R.style.confirmDialog);
					clearConfirmDialog.setContentView(view);
				}
				clearConfirmDialog.show();
				break;
			case R.id.contact_detail_del_button:
				// 删除联系人
				Delete();
				break;
			case R.id.btn_back:
				// 返回
				finish();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Asks for confirmation; only the positive button runs OnDeleteClickListener, and cancel does
	 * nothing.
	 */
	private void Delete() {
		// 删除一个联系人
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_title,
				null);
		new AlertDialog.Builder(this).setCustomTitle(view)
				.setMessage(R.string.contact_detail_dialog_del)
				.setNegativeButton(R.string.app_cancel, null)
				.setPositiveButton(R.string.app_ok,
						new OnDeleteClickListener()).show();
	}

	private static final String[] PHONE_CONTACT_ID_LOOKUP_PROJECTION = {
			Phone.NUMBER, Phone.CONTACT_ID };

	/**
	 * Scans every phone row, strips spaces and dashes from each stored number, and compares it
	 * exactly with the argument, which is not normalized. It returns the first match's contact id,
	 * or null if there is no match or the query gives no cursor.
	 */
	public Long findContactIdByNumber(String number) {
		ContentResolver cr = getContentResolver();
		Long contactId = null;
		String phone = null;
		Cursor cursorNumber = cr.query(Phone.CONTENT_URI,
				PHONE_CONTACT_ID_LOOKUP_PROJECTION, null, null,
				Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
		if (cursorNumber != null) {
			while (cursorNumber.moveToNext()) {
				phone = cursorNumber.getString(cursorNumber
						.getColumnIndex(Phone.NUMBER));
				phone = phone.replace(" ", "");
				phone = phone.replace("-", "");
				if (number.equals(phone)) {
					contactId = cursorNumber.getLong(cursorNumber
							.getColumnIndex(Phone.CONTACT_ID));
					break;
				}
			}
			closeCursor(cursorNumber);
		}
		return contactId;
	}

	/**
	 * The cursor is closed only below Ice Cream Sandwich, and only if it is non-null and still
	 * open; on newer levels it is left as is.
	 */
	private void closeCursor(Cursor cursor) {
		int currentapiVersion = Build.VERSION.SDK_INT;
		if (cursor != null && !cursor.isClosed() && currentapiVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
			cursor.close();
	}

	private class OnDeleteClickListener implements
			DialogInterface.OnClickListener {

		/**
		 * Looks up a contact whose display name equals Common.iCallName, keeping id at -1 if none
		 * is found. It then deletes the RawContacts row with that _id. Zero deleted rows show a
		 * failure toast; otherwise both Common flags are set and the screen closes.
		 */
		public void onClick(DialogInterface dialog, int which) {
			// 按显示名称查找联系人并删除
			int id = -1;
			ContentResolver resolver = getContentResolver();
			Cursor cursor = resolver.query(Contacts.CONTENT_URI,
					new String[] { "_id" }, Contacts.DISPLAY_NAME + "=?",
					new String[] { Common.iCallName }, null);
			if (cursor.moveToFirst()) {
				id = cursor.getInt(cursor.getColumnIndex("_id"));
			}

			Uri uri = RawContacts.CONTENT_URI;

			int rowNum = resolver.delete(uri, "_id=?",
					new String[] { String.valueOf(id) });
			if (rowNum == 0) {
				Toast.makeText(CallLogDetail.this,
						R.string.contact_detail_del_failed, Toast.LENGTH_SHORT)
						.show();
			} else {
				Common.deleteContactFlag = true;
				Common.deleteCalllogFlag = true;
				finish();
			}
		}

	}

	private class OnClearLogClickListener implements View.OnClickListener {

		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.confirm_function:
				ContentResolver cr = getContentResolver();
				// Removes every system call-log row stored under exactly this number.
				int rowNum = cr.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER + "=?",
						new String[]{mPhoneNumber});
				// 清除记录后，列表里的数据也一起清除
				if (rowNum > 0) {
					Common.deleteCalllogFlag = true;
					// The list is cleared only when rows were deleted; bindData then sets a new
					// adapter over the now-empty list.
					mCallLogDetailList.clear();
					// 重新绑定
					bindData();
				} else {
					Toast.makeText(CallLogDetail.this,
							R.string.calllog_detail_has_del_fail, 3000).show();
				}
				// The dialog is dismissed whether or not the delete succeeded.
				if (clearConfirmDialog.isShowing()) {
					clearConfirmDialog.dismiss();
				}
				break;
			case R.id.confirm_cancel:
				if (clearConfirmDialog.isShowing()) {
					clearConfirmDialog.dismiss();
				}
				break;
			default:
				break;
			}

		}

	}

	private class CallLogDetailAdapter extends BaseAdapter {

		public CallLogDetailAdapter(ArrayList<CallLogData> list) {
			mList = list;
		}

		private ArrayList<CallLogData> mList;

		public int getCount() {
			// A null list reads as empty, so the ListView shows no rows instead of failing.
			return (mList == null) ? 0 : mList.size();
		}

		public Object getItem(int position) {
			return (mList == null) ? null : mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			CallLogData data = mList.get(position);

			ViewHolder holder = null;
			// Row views are inflated only when none is recycled; the ViewHolder saved in the tag
			// avoids repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CallLogDetail.this).inflate(
						R.layout.calllogdetail_item, null);
				holder.typeView = (TextView) convertView
						.findViewById(R.id.calllog_detail_from);
				holder.dateView = (TextView) convertView
						.findViewById(R.id.calllogdetail_item_date);
				holder.durationView = (TextView) convertView
						.findViewById(R.id.calllogdetail_item_duration);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Long dateMillis = Long.parseLong(data.date);
			// Shown as time relative to now, with minute resolution and abbreviated words.
			CharSequence displayDate = DateUtils.getRelativeTimeSpanString(
					dateMillis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS,
					DateUtils.FORMAT_ABBREV_RELATIVE);
			holder.dateView.setText(displayDate);
			// Duration is in seconds. A zero duration shows the same label as the missed call
			// type.
			if (data.duration != 0) {
				holder.durationView.setText(String.valueOf(data.duration) + getString(R.string.calllogdetail_sec));
			}else{
				holder.durationView.setText(R.string.calllog_call_wjt);
			}
			if (data.type != null && !data.type.equals("")) {
				// Types other than incoming, outgoing and missed set no text here.
				int callType = Integer.parseInt(data.type);
				if (callType == CallLog.Calls.INCOMING_TYPE)
					holder.typeView.setText(getString(R.string.calllog_type_in));
				else if (callType == CallLog.Calls.OUTGOING_TYPE)
					holder.typeView
							.setText(getString(R.string.calllog_type_out));
				else if (callType == CallLog.Calls.MISSED_TYPE)
					holder.typeView
							.setText(getString(R.string.calllog_call_wjt));
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView typeView;
			public TextView dateView;
			public TextView durationView;
		}

	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Reads the group's current checked id rather than the checkedId argument. Child 0 with
		// cursor1 is the "all" page, and child 1 with cursor2 is the log page.
		switch (group.getCheckedRadioButtonId()) {
		case R.id.detail_all:
			call_log_vs.setDisplayedChild(0);
			cursor1.setVisibility(View.VISIBLE);
			cursor2.setVisibility(View.GONE);
			break;
		case R.id.detail_log:
			call_log_vs.setDisplayedChild(1);
			cursor1.setVisibility(View.GONE);
			cursor2.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

}
