/*
 * Shows a searchable contact list and opens a detail screen for the contact the user taps. On
 * creation it copies the application's contact list, adds a service-line entry when a service
 * number is set, and shows the keyboard after a delay. Each text change builds a new adapter over
 * either the filtered list or the full list. Tapping a row posts a sticky event carrying the
 * contact, then either shows a toast or starts the detail activity after storing the name and
 * number in static fields of Common. The cancel view hides the keyboard and closes the screen.
 */
package com.valrotec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.greendao.KaguPhones;
import com.valrotec.bean.ContactsDetailsMessage;
import com.valrotec.contacts.HanziToPinyin;
import com.valsavo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class ContactSearchActivity extends Activity implements
		View.OnClickListener {

	private TextView search_cancel;
	private EditText metSearchContact;
	private ListView mListView;

	private VIVOApplication mApplication;
	private List<KaguPhones> mContactList			= new ArrayList<KaguPhones>();
	/**
	 * Reused for every search: it is cleared and refilled in place, and the adapter holds this
	 * same list object.
	 */
	private List<KaguPhones> mSearchList			= new ArrayList<KaguPhones>();
	private BaseAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_search_layout);
        initView();
    }
    
    @Override
    public void finish(){
        super.finish();
		// Overriding finish applies the exit animation on every close, including the one from the
		// cancel button.
		overridePendingTransition(0, R.anim.activity_out); 
    }
    
    private void initView(){

		search_cancel	= (TextView) findViewById(R.id.search_cancel);
		search_cancel.setOnClickListener(this);
		
		
		mApplication = (VIVOApplication) getApplication();
		
		metSearchContact = (EditText) findViewById(R.id.ev_search);
		metSearchContact.addTextChangedListener(new OnSearchTextChanged());
		mListView = (ListView) findViewById(R.id.contactsView);
		mListView.setOnItemClickListener(new ContactSearchActivity.OnContactItemClickListner());
		
		mContactList.clear(); // 先清除以前列表数据
		// getContacts replaces the field with a new ArrayList copy, so adding the service entry
		// below does not change the application's own list. No adapter is set here, so rows appear
		// only once the search text changes.
		getContacts();        // 重新读取联系人列表
        // The service entry is added only for a non-empty number; its pinyin is filled in so
        // letter searches can match it.
        if(Common.serviceTel != null && Common.serviceTel.length()>0) {
            KaguPhones kefuPhones = new KaguPhones();
            kefuPhones.setDisplayName( getString(R.string.service_call));
            kefuPhones.setPinYin(getFirstPinYin(kefuPhones.getDisplayName()));
            kefuPhones.setPhoneNum(Common.serviceTel);
            mContactList.add(kefuPhones);
        }
		//延迟显示键盘
        Timer timer = new Timer();
        // Runs once, 998 ms after creation, on the Timer's own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) metSearchContact.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(metSearchContact, 0);
            }
        },998);
	}
    
	private void getContacts() {
		mContactList = new ArrayList<KaguPhones>(VIVOApplication.getInstance().getContactNameList());
		System.out.println("Test Point");
	}
	/**
	 * A number equal to the private-number string only shows a toast. Any other number is passed
	 * to the detail screen through static fields of Common, not Intent extras.
	 */
	public void switchToDetail(String pCallName, String pCallNumber) {
		if( pCallNumber.equals(getString(R.string.number_private)) ) {
			String str = getString(R.string.app_net_tip1);
			Toast.makeText(ContactSearchActivity.this,str,3000).show();
		}else {
			Common.iCallName = pCallName;
			Common.iCallNumber = pCallNumber;
			Intent _Intent = new Intent();
			_Intent.setClass(ContactSearchActivity.this, ContactDetail.class);
			startActivity(_Intent);			
		}
	}    
	/**
	 * Joins the pinyin of every token of type 2 with the raw text of all other tokens, then
	 * lowercases the result, so "Ab" with no Chinese gives "ab". Null input returns null; an empty
	 * token list returns "".
	 */
	private String getFirstPinYin(String pString) {
	    if (pString == null) {
	        return null;
	    }
	    ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(pString);
	    StringBuilder sb = new StringBuilder();
	    if (tokens != null && tokens.size() > 0) {
	        for (HanziToPinyin.Token token : tokens) {
	            // 2: 拼音类型的 token
	            if (2 == token.type) {
	                sb.append(token.target);
	            } else {
	                sb.append(token.source);
	            }
	        }
	    }
	    return sb.toString().toLowerCase();
	}
	private void getSearchUser(CharSequence pCharSequence){
		// On empty input it returns without clearing, so mSearchList keeps its previous results.
		if(pCharSequence == null || mContactList == null || pCharSequence.length()<=0 )
			return;	
		
		String _inputStr = pCharSequence.toString();
		mSearchList.clear();
		for (int i = 0; i < mContactList.size(); i++) {
			try {
				KaguPhones _KaguPhones = mContactList.get(i);
				String _DisplayName = _KaguPhones.getDisplayName();
				// The combined number list is preferred, so a match can hit any of a contact's
				// numbers.
				String _PnoneNumber = _KaguPhones.getPhoneNumList() != null ? _KaguPhones.getPhoneNumList() : _KaguPhones.getPhoneNum();
				String _PinYin = _KaguPhones.getPinYin();				
				// Case-sensitive substring match. Because the stored pinyin is lowercase, input
				// typed in capitals matches only the name or the number. A contact with a null
				// field throws and is skipped by the empty catch.
				if(_PinYin.contains(_inputStr) 
						|| _DisplayName.contains(_inputStr)
						|| _PnoneNumber.contains(_inputStr))
					mSearchList.add(_KaguPhones);
			} catch (Exception e) {
			}			
		}			
	}
	private class OnSearchTextChanged implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Both inner branches show mSearchList, so a search with no matches shows an empty
			// list. Clearing the field shows the full list again.
			if(s.length()>0){
				getSearchUser(s.toString());
				if(mSearchList.size()>0){
					setAdapter(mSearchList);
				}else{
					setAdapter(mSearchList);
				}										
			}else{
				setAdapter(mContactList);
			}
		}
			
	}
	private void setAdapter(List<KaguPhones> pList){
		mAdapter = new ListAdapter(pList);
		mListView.setAdapter(mAdapter);
	}
	private class ListAdapter extends BaseAdapter{
		private List<KaguPhones> list;
		private LayoutInflater inflater;

		public ListAdapter(List<KaguPhones> pList){
			list				= pList;
			inflater			= LayoutInflater.from(ContactSearchActivity.this);
		}
		
		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.contact_item, null);
				
				holder.tvAlpha = (TextView) convertView.findViewById(R.id.tv_letters);
				holder.ivPhone = (ImageView) convertView.findViewById(R.id.iv_image);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tvPhoneNumber = (TextView) convertView.findViewById(R.id.tv_number);
				holder.rltAlpha = (View) convertView.findViewById(R.id.linearLayout8);
				holder.tvArea = (TextView) convertView.findViewById(R.id.tv_area);
				holder.line = (View) convertView.findViewById(R.id.v_line);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			KaguPhones contact = (KaguPhones) getItem(position);

			// Fills a missing single number from the first '/'-separated part of the list, for
			// example "123/456" gives "123". This changes the contact itself, so the click handler
			// later reads the same number.
			if (contact.getPhoneNum() == null) { // 判断电话号码字段是否为空
                contact.setPhoneNum(contact.getPhoneNumList().split("/")[0]);
			}
			// Visibility is reset on every call because recycled rows may still carry the state of
			// another position.
			holder.rltAlpha.setVisibility(View.GONE);
			holder.line.setVisibility(View.VISIBLE);
			
			if(position==0){  
				holder.rltAlpha.setVisibility(View.GONE);
				holder.line.setVisibility(View.GONE);
			}

			holder.tvName.setText(contact.getDisplayName());
			holder.tvPhoneNumber.setText(contact.getPhoneNum());
			holder.tvArea.setText(contact.getArea());
			
			// The icon depends only on the row's position: rows 0–2 each get their own icon, and
			// row 3 and later share contact_4.
			switch(position){
			case 0:
				holder.ivPhone.setImageResource(R.drawable.contact_1);
				break;
			case 1:
				holder.ivPhone.setImageResource(R.drawable.contact_2);
				break;
			case 2:
				holder.ivPhone.setImageResource(R.drawable.contact_3);
				break;
			case 3:
				holder.ivPhone.setImageResource(R.drawable.contact_4);
				break;
			default:
				holder.ivPhone.setImageResource(R.drawable.contact_4);
				break;
			}
			return convertView;
		}

	}

	private class Holder {

		TextView tvAlpha;
		ImageView ivPhone;
		TextView tvName;
		TextView tvPhoneNumber;
		View rltAlpha;
		View line;
		TextView tvArea;
	}

	private class OnContactItemClickListner implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The tag is the Holder set in getView; a row without one, or missing its text views,
			// is ignored.
			Holder _Holder = (Holder) view.getTag();
			if (_Holder == null || _Holder.tvName == null
					|| _Holder.tvPhoneNumber == null) {
				return;
			}
			String _Name = _Holder.tvName.getText().toString();

			// The contact is read through the adapter currently on the list, so the position
			// points into whichever list is shown, filtered or full.
			KaguPhones contact = (KaguPhones)mListView.getAdapter().getItem(position);

			/** 向details界面发送数据 **/
			EventBus.getDefault().postSticky(new ContactsDetailsMessage("ContactsDetailsActivity", contact));

			// getPhoneNum must not be null here; getView has already filled it for any row that
			// was shown.
			if (contact.getPhoneNum().equals(""))
				switchToDetail(_Name, "");
			else
				switchToDetail(_Name, contact.getPhoneNum());
		}

	}
	
    @Override
    public void onClick(View v) {
    	/** 关闭输入法 **/
    	InputMethodManager inputmanager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);  
    	// Hides the keyboard using the focused view's window token before the activity closes.
    	inputmanager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	finish();
    }

}
