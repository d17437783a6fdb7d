package com.valrotec.autoanswer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.valrotec.Common;
import com.valrotec.utils.PreferencesWrapper;

/**
 * Reacts to phone-state broadcasts and keeps the call flags in Common.
 */
public class AutoAnswerReceiver extends BroadcastReceiver {

  private static final int PHONE_STATE_CHANGED = 101;
  private String TAG = "AutoAnswerReceiver";
  private PreferencesWrapper mPreferencesWrapper;

  @Override
  public void onReceive(Context context, Intent intent) {
	  Log.i(TAG, "onReceive");
	  mPreferencesWrapper = new PreferencesWrapper(context);
	  TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
	  int state = tm.getCallState();
	  
	  // Auto-answer starts at most once per arming. iShowAutoAnswer is cleared right after the
	  // service starts, so later RINGING broadcasts do nothing until it is set again.
	  if(Common.iShowAutoAnswer && mPreferencesWrapper.getPreferenceBooleanValue("autoanswer")){
		  //  手机活动状态，如来电，去电，占线
		  if(intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)){
			  //来电
			  Log.i(TAG, "\ufffd\ufffd\ufffd\u06bd\ufffd\ufffd\ufffd");
			  Intent i = new Intent(context, AutoAnswerIntentService.class);
			  context.startService(i);
			  Common.iShowAutoAnswer = false;
			  Common.iIsCalling = true;
		  }
	  }
  
	  // With auto-answer off, a ringing call still marks a call in progress.
	  if(!mPreferencesWrapper.getPreferenceBooleanValue("autoanswer")){
		  if(intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING) || state == TelephonyManager.CALL_STATE_RINGING){
			  //来电
			  Common.iIsCalling = true;
		  }
	  }
	  
      // Going idle after a marked call sets iEndCallUIFlag and clears iIsCalling.
      if(intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)){
	        Log.i(TAG, "\ufffd\u04b6\ufffd");
	        if(Common.iIsCalling){
	        	Common.iEndCallUIFlag = true;
	        	Common.iIsCalling = false;
	        }
	  }
  }

}
