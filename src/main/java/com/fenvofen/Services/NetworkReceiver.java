/*
 * Handles a connectivity broadcast by asking ConnectivityManager for the mobile and Wi-Fi
 * networks. When neither is connected it only logs. When either is connected and UserDAO.isLogOut
 * is false, it calls UserDAO.autoLogin with a listener that ignores both outcomes.
 */
package com.fenvofen.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fenvofen.DAL.UserDAO;

public class NetworkReceiver extends BroadcastReceiver {

    public NetworkReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null NetworkInfo counts as disconnected; getNetworkInfo returns null when the device
        // lacks that network type. So a phone with no mobile radio depends on Wi-Fi alone.
        if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
            Log.d("NetworkReceiver", "网络已断开");
        } else {
            Log.d("NetworkReceiver", "  网络已连接");
            // The flag is read statically on each broadcast, so login is not retried while
            // UserDAO.isLogOut is true.
            if (!UserDAO.isLogOut) {
                UserDAO.getInstance(context).autoLogin(new UserDAO.ICallBackListener() {
                    @Override
                    public void OnSuccess(String str) { }

                    @Override
                    public void OnFail(String error) { }
                });
            }
        }
    }
}
