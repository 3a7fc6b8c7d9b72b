/*
 * Turns on the speakerphone for one outgoing call that the app has flagged in its shared
 * preferences. It then polls the call state every second on a timer and, once the call goes
 * off-hook, brings the activity class named in the preferences to the front. The flag is cleared
 * as soon as it is read, so later calls placed outside the app are left alone. Other phone-state
 * broadcasts only note whether a call is incoming and log the ringing, answered and idle states,
 * through static fields shared with the listener class.
 */
package com.draberia.exhihall.phoneState;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

public class PhoneStatReceiver extends BroadcastReceiver {
	private static final String TAG = "PhoneStatReceiver";
	/**
	 * Replaced on every onReceive; setSpeakerphoneOn and backToZZBTask read it, so it must be set
	 * before either runs.
	 */
	private Context mContext;
	/**
	 * Loaded lazily and kept on this receiver object; backToZZBTask reuses it.
	 */
	private SharedPreferences mPre;

	@Override
    public void onReceive(Context context, Intent intent) {
    	mContext = context;
        //如果是去电
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
     	  if(mPre == null) {
     		 mPre = getAEPSharedPreferences(mContext);
     	  }
     	  String  phoneFlag = mPre.getString("call_phone", "");
     	  // Only a non-empty "call_phone" value marks the call as one started by the app; its
     	  // content is not otherwise used.
     	  if (phoneFlag != null && !phoneFlag.equals("")) {
     		 // commit writes synchronously, so the flag is gone before the speaker and polling
     		 // steps start, which limits the effect to this one call.
     		 mPre.edit().putString("call_phone", "").commit();
     		  String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
     		  Log.i(TAG, "call OUT:" + phoneNumber );
     		  setSpeakerphoneOn(true);
     		 // The thread only schedules the timer and returns; the polling itself runs on the
     		 // timer's thread.
     		 AskCallStateThread callStateThread =new AskCallStateThread(context);
     	      callStateThread.start();
     	  }
        } else {
	    	  TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
     	  // Every broadcast that is not an outgoing call lands here; the state is read from
     	  // TelephonyManager, not from the intent.
     	  switch (tm.getCallState()) {
              case TelephonyManager.CALL_STATE_RINGING:
               // Static, so the value outlives this receiver object and is seen by
               // MyPhoneStateListener.
               incomingFlag = true;//标识当前是来电
              incoming_number = intent.getStringExtra("incoming_number");
              Log.i(TAG, "RINGING :"+ incoming_number );
              break;
              case TelephonyManager.CALL_STATE_OFFHOOK:
              if( incomingFlag ){
                    Log.i(TAG, "incoming ACCEPT :"+ incoming_number);
               }
              break;
              case TelephonyManager.CALL_STATE_IDLE:
              if( incomingFlag ){
                   Log.i(TAG, "incoming IDLE");
               }
              break;
    	  }
        }
	  }

    void setSpeakerphoneOn(boolean isOn) {
    	 AudioManager mAudioManager = mAudioManager = (AudioManager) mContext.getSystemService(
                Context.AUDIO_SERVICE);
        System.out.println("isSpeakerphoneOn =" + mAudioManager.isSpeakerphoneOn());
        // Switches the speaker on only when it is currently off.
        if (!mAudioManager.isSpeakerphoneOn()) {
            mAudioManager.setSpeakerphoneOn(true);
       }
    }
    
    private class AskCallStateThread extends Thread {
    	/**
    	 * Set on the first off-hook tick so the jump back to the app happens once per call.
    	 */
    	private boolean mIsMoveToBack;
    	/**
    	 * Counts timer ticks; with a one-second period it approximates elapsed seconds.
    	 */
    	private int mTimes;
    	private static final String TAG = "AskCallStateThread";
    	Context mContext;
    	TelephonyManager telManager;
    	public AskCallStateThread(Context aContext) {
            mContext = aContext;
            mIsMoveToBack = false;
            mTimes = 0;
            telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        }
    	  public boolean isActive() {
    		try {
	    		  Process process = Runtime.getRuntime().exec( "logcat -v time -b radio"); 
	    		    InputStream input = process.getInputStream();   
	    		    InputStreamReader  reader = new InputStreamReader(input);        
	    		    BufferedReader  in = new BufferedReader( reader);
	    		    String line = "";   
	    		    while (true) {
		    		    line =  in.readLine();
		    		    if(line == null) {
		    		    	return false;
		    		    }
		    		    Log.d(TAG, line);
		    		    if(telManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
		    		    	return false;
		    		    }
		    		    if(line.contains("parent=ACTIVE") && line.contains("ACTIVE")) {
		    	        	return true;
		    		    }
	    		    }
    		} catch (Exception e) {
                e.printStackTrace();
            }
    		  return false;
    		} 
    	 /**
    	  * A daemon timer, so it does not keep the process alive; the timer and its task serve one
    	  * call only.
    	  */
    	 private Timer  mTimer = new Timer(true);
  	     private TimerTask mTimerTask = new TimerTask() {
              public void run() {
                  int nState = telManager.getCallState();
                  Log.i(TAG, "mTelManager.getCallState = " + nState);
                  // The first tick that sees OFFHOOK launches the stored activity; later off-hook
                  // ticks skip it because mIsMoveToBack is already true.
                  if (!mIsMoveToBack
                          && nState == TelephonyManager.CALL_STATE_OFFHOOK) {
                      try {
                          mIsMoveToBack = true;
                          backToZZBTask(mContext);
                      } catch (Exception e) {
                          e.printStackTrace();
                      }
                  }
                  // An idle state means the call has ended, so polling stops.
                  if (nState == TelephonyManager.CALL_STATE_IDLE) {
                	  while(!mTimerTask.cancel()) {
	                	  mTimer.cancel();
                	  }
                  }
                  mTimes ++;
                  // 超时释放
                  if(mTimes > 180 && nState != TelephonyManager.CALL_STATE_IDLE) {
                	  while(!mTimerTask.cancel()) {
	                	  mTimer.cancel();
                	  }
                  }
              }
         };
         public void run() {
               // First check one second after start, then one every second.
               mTimer.schedule(mTimerTask, 1000, 1000);
         }
      }

    /**
           *在此跳转
     * @throws ClassNotFoundException 
           */
          void backToZZBTask(Context context) throws ClassNotFoundException {
              Log.i(TAG, "backToZZB :");
        	  if(mPre == null) {
        		 mPre = getAEPSharedPreferences(mContext);
        	  }
       	      // An empty or unknown class name makes Class.forName throw ClassNotFoundException,
       	      // which the timer task catches and prints, so no activity is started.
       	      String  className = mPre.getString("call_activity", "");
              Intent backZZBIntent = new Intent(context, Class.forName(className));
              // NEW_TASK lets the start succeed from a non-Activity context; SINGLE_TOP avoids a
              // second copy when the activity is already on top.
              backZZBIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
              		| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT); 
              context.startActivity(backZZBIntent);
          }
      
  private static boolean incomingFlag = false;
  private static String incoming_number = null;
  /**
   * Logs call-state changes, telling incoming from outgoing calls by the shared incomingFlag.
   */
  class MyPhoneStateListener extends PhoneStateListener {
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
          switch (state) {
          case TelephonyManager.CALL_STATE_RINGING:
               incomingFlag = true;//标识当前是来电
               Log.i(TAG, "RINGING :"+ incoming_number );
               break;
          case TelephonyManager.CALL_STATE_OFFHOOK:
               if( incomingFlag ){
                    Log.i(TAG, "incoming ACCEPT :"+ incoming_number);
               }else{
                    Log.i(TAG, "outcoming ACCEPT :"+ incoming_number);
               }
               break;
          case TelephonyManager.CALL_STATE_IDLE:
               if( incomingFlag ){
                   Log.i(TAG, "incoming IDLE");
               }else{
                    Log.i(TAG, "outcoming IDLE");
               }
               break;
          }
    }
  }
	// 获取应用程序中的SharedPreferences对象
  @SuppressWarnings("deprecation")
    public  SharedPreferences getAEPSharedPreferences(Context context) {
      // The preferences file is named after the package and opened in private mode.
      return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
