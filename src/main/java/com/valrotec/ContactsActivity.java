/*
 * Shows the phone's contacts as an alphabetically grouped list, with a side letter bar that jumps
 * to the first contact of a letter and briefly shows that letter in a floating overlay. Contacts
 * come from lists held by the application object. getPhoneContacts copies them into the activity's
 * lists, sorts the name list and builds a ListAdapter, whose constructor fills mAlphaIndexer and
 * mSections, the shared state the letter bar reads. The load runs on create, on a sticky EventBus
 * message with event 1 and on a "refreshcontacts" broadcast. Tapping a row posts that contact as a
 * sticky message and opens a detail screen with its first number.
 */
package com.valrotec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.greendao.KaguPhones;
import com.valrotec.bean.ContactsDetailsMessage;
import com.valrotec.bean.MessageBean;
import com.valrotec.contacts.HanziToPinyin;
import com.valrotec.contacts.MyLetterListView;
import com.valrotec.db.SearchPhoneNumberInfoDB;
import com.valrotec.db.SearchPhoneNumberInfoHelper;
import com.valrotec.observer.CallLogsContentObserver;
import com.valrotec.utils.ContactsManager;
import com.valrotec.utils.MobileUtil;
import com.valrotec.utils.SharedPrefrencesUtil;
import com.valsavo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactsActivity extends Activity implements View.OnClickListener{
    private String TAG="ContactsActivity";
    private ListView mListView;
    private TextView mOverLay;
    private OverlayThread mOverlayThread;
    private MyLetterListView mLetterListView;
    /**
     * mAlphaIndexer maps a section letter to the list position where that section starts.
     * mSections holds the letter at each position that starts a section and null at every other
     * position. Both are indexed by list position and are rebuilt together whenever a new
     * ListAdapter is made.
     */
    private HashMap<String,Integer> mAlphaIndexer; private List<KaguPhones> mSearchList; private String[] mSections; private Handler mHandler; private ListAdapter mAdapter;
    private List<KaguPhones> mContactList=new ArrayList<KaguPhones>();
    private List<KaguPhones> mContactNameList=new ArrayList<KaguPhones>();
    /**
     * Set to true when the system add-contact screen is launched.
     */
    private ProgressBar mProgressBar;private boolean mAddContactPerson=false;
    private ImageButton contacts_back;
    /**
     * Columns of the phone data table: row id, display name, number, sort key, photo id and
     * contact id.
     */
    private static final String[] PHONES_PROJECTION=new String[]{ Phone._ID, Phone.DISPLAY_NAME,Phone.NUMBER, Phone.SORT_KEY_PRIMARY,Phone.PHOTO_ID,Phone.CONTACT_ID };
    private LinearLayout mBtnAddContact;
    private LinearLayout mBtnSearchContact;
    private ProgressDialog mProgressDialog;
    private SearchPhoneNumberInfoDB mSearchPhoneNumberInfoDB;
    private SearchPhoneNumberInfoHelper mSearchPhoneNumberInfoHelper;
    private long mLastSystime;
    private VIVOApplication mApplication;
    private CallLogsContentObserver mContactsObserver;
    /**
     * Because the subscription is sticky, a MessageBean posted before this activity registered is
     * still delivered when onCreate registers. MAIN delivery keeps getPhoneContacts on the UI
     * thread, where it touches views. Only messages addressed to "ContactsActivity" with event 1
     * trigger a reload.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void messageEventBus(MessageBean messageBean){
        if(messageBean.activityName.equals("ContactsActivity")){
            switch (messageBean.event){
                case 1:
                    getPhoneContacts();
                    break;
            }
        }
    }
    /**
     * initView must run before initListener and getPhoneContacts, because both use the views and
     * the overlay that it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts);
        EventBus.getDefault().register(this);
        initView();
        initVarible();
        initListener();
        registBroadcast();
        mHandler=new Handler();
        mApplication=(VIVOApplication) getApplication();
        getPhoneContacts();
    }
    private void registBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("refreshcontacts");
        filter.addAction("finish");
        // RECEIVER_NOT_EXPORTED means broadcasts from other apps do not reach this receiver.
        registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }
    // Reloads contacts in the background, caches them as JSON and asks the UI to refresh
    Handler mContactsHandler=new Handler(){
        @Override
        public void handleMessage(Message message){
            switch (message.what){
                // Only what == 0 does anything. The contact queries run on a new thread, off the
                // UI thread. The results are stored as JSON in the "contacts" preferences under
                // "allphones" and "namdANDphone", and listeners of "fresh_contact_ui" are then
                // told to refresh.
                case 0:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<KaguPhones> contactsNames= ContactsManager.getContacts(ContactsActivity.this);
                            List<KaguPhones> allContacts=MobileUtil.getAllContacts(ContactsActivity.this);
                            Gson gson=new Gson();String contactsNamesJson=gson.toJson(contactsNames);String allContactsJson=gson.toJson(allContacts);
                            SharedPrefrencesUtil.saveData(ContactsActivity.this,"contacts","allphones",allContactsJson);
                            SharedPrefrencesUtil.saveData(ContactsActivity.this,"contacts","namdANDphone",contactsNamesJson);
                            mApplication.sendBroadcast(new Intent("fresh_contact_ui"));
                        }
                    }).start();
                    break;
            }
        }
    };
    BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "refreshcontacts" reloads the list from the application's cached lists.
            if(intent.getAction().equals("refreshcontacts")){
                Log.e("mBroadcastReceiver","DialActivity refreshDataAndUI");
                getPhoneContacts();
            }else if(intent.getAction().equals("finish")){
                try{
                    // "finish" ends the whole process, not just this activity. If killProcess
                    // throws, System.exit(0) is used instead.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }catch(Exception e){
                    System.exit(0);
                }
            }
        }
    };
    /**
     * Reads the lists the application object already holds and runs no query. Both fields are
     * cleared first, so repeated calls do not duplicate entries. If the name list comes back
     * empty, no new adapter is set and the progress bar stays visible.
     */
    private void getPhoneContacts(){
        Gson gson = new Gson();
        List<KaguPhones> contactNameList = VIVOApplication.getInstance().getContactNameList();
        List<KaguPhones> contactAllList = VIVOApplication.getInstance().getContactList();
        mContactList.clear();
        mContactNameList.clear();
        if(contactNameList != null && contactNameList.size() > 0){
            mContactNameList.addAll(contactNameList);
        }
        if(contactAllList != null && contactAllList.size() > 0){
            mContactList.addAll(contactAllList);
        }
        if (mContactNameList != null && mContactNameList.size() > 0) {
            Collections.sort(mContactNameList, new PinyinComparator());
            // The adapter keeps mContactNameList itself, not a copy, so row positions in the list
            // view match indexes into this field.
            setAdapter(mContactNameList);
            mProgressBar.setVisibility(View.GONE);
        }
    }
    // Orders by header word; "@" and "#" entries are pushed away from the alphabetic ones
    public class PinyinComparator implements Comparator<KaguPhones> {
        @Override
        public int compare(KaguPhones o1, KaguPhones o2) {
            // "#" entries sort before letters and "@" entries sort after them. For "A" vs "#", the
            // first branch returns 1, so "#" comes first. For "@" vs "A", it returns 1, so "@"
            // comes last. All other pairs compare case-insensitively.
            if (o1.getHeaderWord().equals("@") || o2.getHeaderWord().toUpperCase().equals("#")) {return o1.getHeaderWord().equals(o2.getHeaderWord()) ? 0 : 1;} else if (o1.getHeaderWord().toUpperCase().equals("#") || o2.getHeaderWord().toUpperCase().equals("@")) {return -1;} else {return o1.getHeaderWord().toUpperCase().compareTo(o2.getHeaderWord().toUpperCase());}
        }
    }
    /**
     * Each pinyin token contributes its target and each other token its source, joined and
     * lowercased. Null input returns null. An empty token list gives "".
     */
    private String getFirstPinYin(String pString)
    {if ( pString == null ){return null;}
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(pString); StringBuilder sb = new StringBuilder(); if ( tokens != null && tokens.size() > 0 ){
            // type 2 marks a pinyin token
            for(HanziToPinyin.Token token : tokens){if(2 == token.type){sb.append(token.target); }
            else{sb.append(token.source); }
            }
        }
        return sb.toString().toLowerCase();
    }
    @Override
    protected void onRestart(){
        super.onRestart();
    }
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.removeView(mOverLay);
        super.onDestroy();
    }
    /**
     * A new adapter is made on every call, which also rebuilds the letter index.
     */
    private void setAdapter(List<KaguPhones> pList) {
        mAdapter = new ListAdapter(pList);
        if(mListView != null && mAdapter != null){mListView.setAdapter(mAdapter);}
    }
    private void initVarible(){
        mSearchList = new ArrayList<KaguPhones>(); mHandler=new Handler();
        mOverlayThread = new OverlayThread();
    }
    private void initView() {
        contacts_back=(ImageButton) findViewById(R.id.contacts_back);
        mProgressBar=(ProgressBar)findViewById(R.id.contacts_progressbar);
        mListView = (ListView) findViewById(R.id.contactsView);
        // Floating letter overlay shown while scrolling through the index bar
        mOverLay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
        // The overlay window is neither focusable nor touchable, so touches pass through to the
        // list underneath. It only displays a letter.
        LayoutParams overlayParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION, LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE,PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(mOverLay, overlayParams);
        mLetterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
        mBtnAddContact=(LinearLayout)findViewById(R.id.btn_add_contact);
        mBtnSearchContact=(LinearLayout)findViewById(R.id.btn_contact_search);
    }
    private void initListener(){
        contacts_back.setOnClickListener(ContactsActivity.this);
        // Row taps open the detail screen, and letter-bar touches scroll the list.
        mListView.setOnItemClickListener(new OnContactItemClickListner());
        mLetterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        mBtnAddContact.setOnClickListener(new OnAddContactClickListener());
        mBtnSearchContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContactsActivity.this,ContactSearchActivity.class);
                ContactsActivity.this.startActivity(intent);
                ContactsActivity.this.overridePendingTransition(R.anim.activity_in,R.anim.activity_out);
            }
        });
    }
    private class OnAddContactClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // ACTION_INSERT on the contacts URI opens the system editor for a new contact.
            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
            mAddContactPerson = true;
            startActivity(intent);
        }
    }
    private class OnContactItemClickListner implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tag is the Holder that getView stored on the row view.
            Holder holder = (Holder) view.getTag();
            if(holder != null && holder.tvName != null && holder.tvPhoneNumber != null){
                String name = holder.tvName.getText().toString();
                // The same position indexes mContactNameList because the adapter shares that list.
                // For a phone list of "123/456", split gives "123". An empty list string passes ""
                // instead.
                KaguPhones kaguPhones=mContactNameList.get(position);
                EventBus.getDefault().postSticky(new ContactsDetailsMessage("ContactsDetailsActivity",mContactNameList.get(position)));
                // Only the first of the "/"-separated numbers is passed on
                if(kaguPhones.getPhoneNumList().length()==0){ switchToDetail(name,"");}else{switchToDetail(name,kaguPhones.getPhoneNumList().split("/")[0]);}
            }
        }
    }
    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(final String s) {
            // For example, touching "B" where mAlphaIndexer has "B" mapped to 5 and mSections[5]
            // is "B" jumps to row 5 and shows "B". Removing the pending hide before posting a new
            // one restarts the 1500 ms timer, so moving quickly between letters keeps the overlay
            // visible. Letters with no contacts map to null and do nothing.
            if (s != null && mAlphaIndexer != null && mAlphaIndexer.size() > 0) {
                Integer indx = mAlphaIndexer.get(s);
                if(indx != null && mSections[indx] != null){
                    mListView.setSelection(indx);mOverLay.setText(mSections[indx]);mOverLay.setVisibility(View.VISIBLE);mHandler.removeCallbacks(mOverlayThread);mHandler.postDelayed(mOverlayThread, 1500);
                }
            }
        }
    }
    /**
     * A number equal to the private-number string only shows a toast. Any other number is handed
     * to ContactDetail through the static fields of Common, which must be set before that activity
     * starts.
     */
    public void switchToDetail(String iCallName,String iCallNumber) {
        if (iCallNumber.equals(getString(R.string.number_private))) {
            String iAppNetTip1 = getString(R.string.app_net_tip1); Toast.makeText(this, iAppNetTip1, 3000).show();
        }
        else{
            Common.iCallName = iCallName;
            Common.iCallNumber = iCallNumber;
            Intent cIntent = new Intent();
            cIntent.setClass(this, ContactDetail.class);
            startActivity(cIntent);
        }
    }
    private class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater; private List<KaguPhones> list;
        // Builds the letter -> first position index used by the side letter bar
        public ListAdapter(List<KaguPhones> pList){list = pList;inflater = LayoutInflater.from(ContactsActivity.this); mAlphaIndexer = new HashMap<String, Integer>();mSections = new String[list.size()];
            if(list != null){
                for(int i = 0;i< list.size();i++){
                    KaguPhones contact = list.get(i);String name = contact.getSort_key();String currentIndex = getAlpha(name);
                    if(i==0){mSections[0] = currentIndex;mAlphaIndexer.put(currentIndex, i);
                    }
                    else{
                        KaguPhones preItem = list.get(i-1);String preName = preItem.getSort_key();String preIndex = getAlpha(preName);
                        if(!currentIndex.equals(preIndex)){mSections[i] = currentIndex;mAlphaIndexer.put(currentIndex, i);}
                    }
                }
            }
        }
        @Override
        public int getCount(){return list == null?0:list.size();}
        @Override
        public Object getItem(int position) {return list.get(position);}
        @Override
        public long getItemId(int position) {return position;}
        @Override
        public View getView(int aPosition, View convertView, ViewGroup parent) {
            Holder holder;
            if(convertView == null){
                holder = new Holder();convertView = inflater.inflate(R.layout.contact_item, null);
                holder.tvAlpha = (TextView)convertView.findViewById(R.id.tv_letters);holder.ivPhone = (ImageView)convertView.findViewById(R.id.iv_image);holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);holder.tvPhoneNumber = (TextView)convertView.findViewById(R.id.tv_number);holder.rltAlpha = (View)convertView.findViewById(R.id.linearLayout8);holder.tvArea=(TextView)convertView.findViewById(R.id.tv_area);holder.line=(View)convertView.findViewById(R.id.v_line);
                convertView.setTag(holder);
            }
            else{holder = (Holder) convertView.getTag();}
            // A recycled row may still show a header from its last use, so the header is hidden
            // and the divider shown before deciding again.
            KaguPhones linkman = (KaguPhones)getItem(aPosition);holder.rltAlpha.setVisibility(View.GONE);holder.line.setVisibility(View.VISIBLE);
            String sortKey = linkman.getSort_key();String alpha = getAlpha(sortKey);boolean isShow = false;
            if(aPosition > 0){
                KaguPhones preContact = (KaguPhones)getItem(aPosition - 1);String preSortKey = preContact.getSort_key();String preAlpha = getAlpha(preSortKey);
                if(preAlpha.equals(alpha)){
                    isShow = false;
                }else{isShow = true;}
            }
            // A letter header appears on the first row and on each row whose letter differs from
            // the row above. The divider line is hidden on those rows.
            if(isShow || aPosition == 0){
                holder.rltAlpha.setVisibility(View.VISIBLE);holder.line.setVisibility(View.GONE);
                TextView tv = (TextView)holder.rltAlpha.findViewById(R.id.tv_letters);
                tv.setText(alpha);
            }
            holder.tvName.setText(linkman.getDisplayName());
            // The number is set but kept hidden, and only the name and area are shown.
            holder.tvPhoneNumber.setText(linkman.getPhoneNum()); holder.tvPhoneNumber.setVisibility(View.GONE);holder.tvArea.setText(linkman.getArea());
            // Random avatar image for each row
            Random random=new Random();int randNum=random.nextInt(5);
            switch(randNum){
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
    /**
     * Returns the uppercased first character of the trimmed text when it is an ASCII letter, and
     * "★" otherwise. For example, " bob" gives "B", "7even" gives "★", and null or blank input
     * gives "★".
     */
    private String getAlpha(String pAlpha) {
        if(pAlpha == null){
            return "★";
        }else if(pAlpha.trim().length() == 0){
            return "★";
        }
        String firstAlpha = pAlpha.trim().substring(0, 1);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if(pattern.matcher(firstAlpha).matches()){
            return firstAlpha.toUpperCase();
        }else{
            return "★";
        }
    }
    /**
     * Per-row cache of child views, stored as the row view's tag.
     */
    private class Holder {
        private ImageView ivPhone;private TextView tvName,tvArea;private TextView tvPhoneNumber;
        private TextView tvAlpha; private View rltAlpha;private View line;
    }
    /**
     * A Runnable, not a thread. It is posted to mHandler and runs on the UI thread to hide the
     * overlay.
     */
    private class OverlayThread implements Runnable {
        @Override
        public void run() {if(mOverLay != null){mOverLay.setVisibility(View.GONE);}
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Only the back button is registered with this listener, so any click here closes the screen.
     */
    @Override
    public void onClick(View view) {
        this.finish();
    }
}
