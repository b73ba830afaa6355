/*
 * Shows short toasts from any thread through one shared Toast. show checks whether it runs on the
 * main looper, and otherwise posts to a Handler bound to that looper. As a result showNow, and
 * with it the static toast field, only ever runs on the main thread.
 */
package com.fenvofen.Utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from any thread: calls off the main thread are posted to the main looper. One toast
 * on the application context is reused, so a new message replaces the one on screen.
 */
public class ToastUtils {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Toast toast;

    public static void show(Context context, int resId) {
        // The string is resolved on the calling thread, before any posting.
        show(context, context.getString(resId));
    }

    public static void show(final Context context, final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(context, text);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showNow(context, text);
                }
            });
        }
    }

    private static void showNow(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }
}
