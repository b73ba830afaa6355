/*
 * Sticky started Service whose only work is a PhoneStateListener registered in onCreate and
 * removed in onDestroy. The listener compares each call state with the previous one; IDLE right
 * after RINGING counts as missed and is broadcast within this package for BluetoothLeService. The
 * static sActive flag tells other code whether an instance is alive.
 */
package com.fenvofen.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.fenvofen.bluetoothlegatt.BluetoothLeService;

/**
 * Started by UserApplication. Watches the phone's call state and tells BluetoothLeService of each
 * missed call (rang, then idle without being answered): the missed calls since the last answered
 * one, and the caller's number.
 */
public class MainService extends Service {

    /**
     * Static so it can be read without a reference to the service; set in onCreate and cleared in
     * onDestroy.
     */
    private static boolean sActive;
    private TelephonyManager mTelephonyManager;
    private int mLastState = TelephonyManager.CALL_STATE_IDLE;
    private String mCaller;
    private int mMissedCalls;

    public static boolean isMainServiceActive() {
        return sActive;
    }

    /**
     * Whether the system has connected NotificationReceiver18, the app's notification receiver.
     */
    public static boolean isNotificationReceiverActived() {
        return NotificationReceiver18.sConnected;
    }

    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                mCaller = phoneNumber;
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                // Answering resets the count: two missed calls, an answer and then one more missed
                // call send 1, 2, then 1.
                mMissedCalls = 0;
            } else if (mLastState == TelephonyManager.CALL_STATE_RINGING) {
                mMissedCalls++;
                Intent intent = new Intent(BluetoothLeService.ACTION_CALL_NOTIFICATION).setPackage(getPackageName());
                intent.putExtra("missed_call_count", mMissedCalls);
                intent.putExtra("missed_name", mCaller);
                sendBroadcast(intent);
            }
            // Stored after handling, so the next change is compared with this state.
            mLastState = state;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        sActive = true;
        mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        sActive = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
