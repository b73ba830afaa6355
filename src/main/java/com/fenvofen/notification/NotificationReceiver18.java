/*
 * NotificationListenerService bound by the system. Each posted notification is checked against the
 * package set that NotificationAppListActivity stores, reduced to one line of text and broadcast
 * within this package for BluetoothLeService. sConnected mirrors the system connection for
 * MainService.isNotificationReceiverActived.
 */
package com.fenvofen.notification;

import android.app.Notification;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.fenvofen.NotificationAppListActivity;
import com.fenvofen.bluetoothlegatt.BluetoothLeService;

import java.util.HashSet;

/**
 * Passes the notifications of the apps chosen in NotificationAppListActivity to BluetoothLeService,
 * which writes them to the watch: the ticker text, or else the title and text.
 */
public class NotificationReceiver18 extends NotificationListenerService {

    static boolean sConnected;

    @Override
    public void onListenerConnected() {
        sConnected = true;
    }

    @Override
    public void onListenerDisconnected() {
        sConnected = false;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The preferences are read on every notification, so changes to the chosen apps take
        // effect at once; when no set is stored, no app passes.
        if (!getSharedPreferences(NotificationAppListActivity.PREFS_NAME, MODE_PRIVATE)
                .getStringSet(NotificationAppListActivity.KEY_PACKAGES, new HashSet<String>()).contains(sbn.getPackageName())) {
            return;
        }
        Notification notification = sbn.getNotification();
        CharSequence text = notification.tickerText;
        if (TextUtils.isEmpty(text)) {
            CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence body = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            // Title alone, text alone, or both joined by a space: title "Mail" and text "2 new"
            // give "Mail 2 new".
            text = TextUtils.isEmpty(title) ? body : TextUtils.isEmpty(body) ? title : title + " " + body;
        }
        // Notifications with no usable text are dropped.
        if (!TextUtils.isEmpty(text)) {
            Intent intent = new Intent(BluetoothLeService.ACTION_APP_NOTIFICATION).setPackage(getPackageName());
            intent.putExtra("ticker_string", text.toString());
            sendBroadcast(intent);
        }
    }
}
