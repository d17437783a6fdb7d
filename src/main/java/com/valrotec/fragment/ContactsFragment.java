/*
 * Shows the phone's contacts in a list with a letter index bar, taking the list from
 * VIVOApplication.getContactNameList and pushing it into the adapter through a REFRESH message.
 * onCreateView builds the views and loads the list, wires the item, letter and button listeners,
 * then registers a receiver whose "refreshcontacts" broadcast reloads the list; onDestroy
 * unregisters it. Tapping a row opens ContactDetail with the contact's first number, unless that
 * number is the private-number text, which only shows a toast. The two buttons open the contact
 * search screen or the system's new-contact screen.
 */
package com.valrotec.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.greendao.KaguPhones;
import com.valrotec.Common;
import com.valrotec.ContactDetail;
import com.valrotec.ContactSearchActivity;
import com.valrotec.VIVOApplication;
import com.valrotec.adapter.ContactsListAdapter;
import com.valrotec.contacts.MyLetterListView;
import com.valsavo.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ContactsFragment extends Fragment implements View.OnClickListener, MyLetterListView.OnTouchingLetterChangedListener, AdapterView.OnItemClickListener,
Comparator<KaguPhones>{
	
	private static final int REFRESH = 101;
	private View mother_view;
	/**
	 * Static, so the list and the adapter below outlive this fragment and are shared by every
	 * instance; the handler and onItemClick read whichever list was assigned last.
	 */
	private static List<KaguPhones> contactNameList = new ArrayList<KaguPhones>();
	private ListView mListView;

	private static ContactsListAdapter contacts_adapter;
	private SharedPreferences sharedPreferences;
	private Gson gson;
	private MyLetterListView mLetterListView;
	private ProgressBar mProgressBar;

	private LinearLayout mBtnAddContact;
	private LinearLayout mBtnSearchContact;
	/**
	 * REFRESH hands the adapter whatever contactNameList holds when the message is handled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				contacts_adapter.setList(contactNameList);
				break;

			default:
				break;
			}
		}
	};

	public void switchToDetail(String pCallName, String pCallNumber, KaguPhones kaguPhones) {
		if (pCallNumber.equals(getString(R.string.number_private))) {
			String str = getString(R.string.app_net_tip1);
			Toast.makeText(getActivity(), str, 3000).show();
		} else {
			// The name and number are also left in Common's static fields, alongside the contact
			// extra.
			Common.iCallName = pCallName;
			Common.iCallNumber = pCallNumber;
			/* 启动活动 */
			Intent _Intent = new Intent();
			_Intent.putExtra("contact", kaguPhones);
			_Intent.setClass(getActivity(), ContactDetail.class);
			startActivity(_Intent);
		}
	}

	private void setPhoneContacts() {
		Thread mThread = new Thread() {
			@Override
			public void run(){
				try {
					contactNameList = VIVOApplication.getContactNameList();
					handler.sendEmptyMessage(REFRESH);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// run() executes the body on the calling thread, so the list is fetched before this method
		// returns and only the adapter update waits for the handler.
		mThread.run();
		Log.e("ContactsFragment", "\ufffd\ufffd\ufffd\u0536\u03f5\ufffd");
	}
	private BroadcastReceiver refresh_receiver;
	private void initData() {
		refresh_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				setPhoneContacts();
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("refreshcontacts");
		// Registered as not exported, so only broadcasts sent from within this app reach it;
		// onDestroy unregisters it.
		getActivity().registerReceiver(refresh_receiver, mFilter, Context.RECEIVER_NOT_EXPORTED);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(refresh_receiver);
	}
	private void initListener() {
		mListView.setOnItemClickListener(this);
		mLetterListView.setOnTouchingLetterChangedListener(this);
		mBtnSearchContact.setOnClickListener(this);
		mBtnAddContact.setOnClickListener(this);
	}
	
	private void initView() {
		gson = new Gson();
		mProgressBar = (ProgressBar) mother_view.findViewById(R.id.contacts_progressbar);
		mLetterListView = (MyLetterListView) mother_view.findViewById(R.id.MyLetterListView01);
		mListView = (ListView) mother_view.findViewById(R.id.contactsView);
		contacts_adapter = new ContactsListAdapter(getActivity(), contactNameList);
		mListView.setAdapter(contacts_adapter);
		// Loads the list as soon as the adapter is attached; the buttons are looked up afterwards,
		// but before initListener needs them.
		setPhoneContacts();
		mBtnAddContact = (LinearLayout) mother_view.findViewById(R.id.btn_add_contact);
		mBtnSearchContact = (LinearLayout) mother_view.findViewById(R.id.btn_contact_search);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("fragment_create", "ContactsFragment\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		mother_view = inflater.inflate(R.layout.fragment_contacts, container, false);
		initView();
		initListener();
		initData();
		return mother_view;
	}

	@Override
	public void onTouchingLetterChanged(String pAlpha) {
		if (pAlpha != null) {
			// getmAlphaIndexer maps a header letter to a list position; letters with no entry are
			// ignored.
			Integer _Integer = contacts_adapter.getmAlphaIndexer().get(pAlpha);
			if (_Integer != null) {
				mListView.setSelection(_Integer);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Indexes contactNameList directly, which matches the rows only while the adapter holds
		// that same list.
		KaguPhones kagu = contactNameList.get(position);
		// first number of the "/"-separated list, or empty when there is none
		switchToDetail(kagu.getDisplayName(), kagu.getPhoneNumList().length() != 0 ? kagu.getPhoneNumList().split("/")[0] : "", kagu);
	}

	@Override
	public int compare(KaguPhones o1, KaguPhones o2) {
		if (o1.getHeaderWord().equals("@") || o2.getHeaderWord().toUpperCase().equals("#")) {
			return o1.getHeaderWord().equals(o2.getHeaderWord()) ? 0 : 1;
		} else if (o1.getHeaderWord().toUpperCase().equals("#") || o2.getHeaderWord().toUpperCase().equals("@")) {
			return -1;
		} else {
			return o1.getHeaderWord().toUpperCase().compareTo(o2.getHeaderWord().toUpperCase());
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_contact_search:
			// The search screen opens with the app's own enter and exit animations.
			Intent _Intent = new Intent(getActivity(), ContactSearchActivity.class);
			getActivity().startActivity(_Intent);
			getActivity().overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			break;
		case R.id.btn_add_contact:
			Intent insertIntent = new Intent(Intent.ACTION_INSERT,ContactsContract.Contacts.CONTENT_URI);
			getActivity().startActivity(insertIntent);
			break;
		default:
			break;
		}
	}
	
}
