/*
 * Runs a repeating login task on a Handler. onCreate schedules mRunnable ten minutes out, each run
 * calls UserDAO.autoLogin unless UserDAO.isLogOut is set and then reschedules itself, and
 * onDestroy removes the pending run to end the loop. onBind returns null, so the service can only
 * be started, not bound.
 */
package com.fenvofen.Services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fenvofen.DAL.UserDAO;

public class UserService extends Service {
    public UserService() {
    }

    /**
     * A Handler built without a Looper uses the looper of the thread that creates the service, so
     * each run executes on that thread.
     */
    private Handler mHandler = new Handler();
    @Override
    public void onCreate() {
        super.onCreate();
        // 60*10*1000 = 600,000 ms, ten minutes, so the first attempt waits that long rather than
        // running at start.
        mHandler.postDelayed(mRunnable,60*10*1000);
        super.onCreate();
    }
    private Runnable mRunnable = new Runnable(){
        @Override
        public void run() {
            if (!UserDAO.isLogOut){
                UserDAO.getInstance(getApplicationContext()).autoLogin(new UserDAO.ICallBackListener() {
                    @Override
                    public void OnSuccess(String user) {
                        Log.d("loginService",user+" login success.");
                    }
                    @Override
                    public void OnFail(String error) {

                    }
                });
            }
            // Rescheduling happens whether or not the user is logged out, so the loop continues
            // until onDestroy removes the callback.
            mHandler.postDelayed(this,1000*60*10);
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mRunnable);
        Log.v("setUserInfoService", "on destroy");
    }
}
