package com.valrotec.autoanswer;

import android.app.Instrumentation;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.valrotec.Common;

import java.lang.reflect.Method;

/**
 * IntentService runs onHandleIntent on a worker thread, one intent at a time, then stops itself.
 */
public class AutoAnswerIntentService extends IntentService {
  private String TAG = "onHandleIntent";

  public AutoAnswerIntentService() {
    super("AutoAnswerIntentService");
  }
  
  /**
   * Injects a tap at pixel (40, 230). sendPointerSync blocks and cannot be called on the main
   * thread; here it runs on the worker thread.
   */
  private void answer() throws Exception {
      Instrumentation inst = new Instrumentation();
      inst.sendPointerSync(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
          MotionEvent.ACTION_DOWN, 40, 230, 0));

      inst.sendPointerSync(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
          MotionEvent.ACTION_UP, 40, 230, 0));
  }
  
  private void answerPhoneAidl(Context context) throws Exception {
	  TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	  // getITelephony is a hidden TelephonyManager method, so it is reached by reflection and made
	  // accessible.
	  Class<?> c = Class.forName(tm.getClass().getName());
	  Method getITelephony = c.getDeclaredMethod("getITelephony");
	  getITelephony.setAccessible(true); 
	  
      ITelephony telephony = (ITelephony) getITelephony.invoke(tm);
	  // The ringer is silenced before the call is answered.
	  ((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).silenceRinger();
	  ((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall(); 
  }
  
  private void answerRingingCall(Context context) throws Exception {
      /* 插上耳机 */
      Intent headsetPlugIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
      // Only receivers registered at runtime get this headset-plug broadcast.
      headsetPlugIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
      headsetPlugIntent.putExtra("state", 1);
      headsetPlugIntent.putExtra("microphone", 1);
      headsetPlugIntent.putExtra("name", "Headset");
      // The order is: plug in headset, press hook down, release it, unplug. The last step returns
      // the reported headset state to unplugged.
      context.sendOrderedBroadcast(headsetPlugIntent, "android.permission.CALL_PRIVILEGED");

      /* 按接听 */
      Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
      KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
      buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
      context.sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");

      Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
      KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
      buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
      context.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");

      /* 拔出耳机 */
      Intent headsetUnPlugIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
      headsetUnPlugIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
      headsetUnPlugIntent.putExtra("state", 0);
      headsetUnPlugIntent.putExtra("microphone", 1);
      headsetUnPlugIntent.putExtra("name", "Headset");
      context.sendOrderedBroadcast(headsetUnPlugIntent, "android.permission.CALL_PRIVILEGED");
  }

  private void answerPhoneHeadsethook(Context context) throws Exception {
      /* 接听电话*/
      Intent meidaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
      KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
      meidaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
      context.sendOrderedBroadcast(meidaButtonIntent, "android.permission.CALL_PRIVILEGED");

      meidaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
      keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
      meidaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
      context.sendOrderedBroadcast(meidaButtonIntent, "android.permission.CALL_PRIVILEGED");

  }  

  /**
   * Tries four ways to answer, in order. Each runs only if the one before threw. If all fail, a
   * toast is shown and Common.iManualReciveCall is set to true.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
	  Context context = this.getBaseContext();
	  
	  try{
		  answerPhoneAidl(context);
	  }catch(Exception e){
		  try{
			  Log.i(TAG, "answerRingingCall");
			  answerRingingCall(context);
		  }catch(Exception e1){
			  try{
				  Log.i(TAG, "answerPhoneHeadsethook");
				  answerPhoneHeadsethook(context);
			  }catch(Exception e2){
				  try{
					  Log.i(TAG, "answer");
					  answer();
				  }catch(Exception e3){
					  Toast toast = Toast.makeText(context, "\ufffd\ufffd\ufffd\ufffd\ufffd\u05bb\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0536\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0575\ufffd\ufffd\ufffd\ufffd\ufffd", 3000);
					  toast.show();
					  Common.iManualReciveCall = true;
				  }
			  }
		  }
	  }
  }  
}
