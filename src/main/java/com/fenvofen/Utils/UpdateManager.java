/*
 * Drives the update prompt and download for the splash screen. checkUpdateInfo shows a two-button
 * dialog, and the chosen button either signals the handler to continue or starts download.
 * download shows a progress dialog and copies the apk from the URL into the cache on a new thread.
 * It then posts back through the same handler to dismiss the dialog and either launch the
 * installer or signal the handler. The handler must therefore run on the main thread, since its
 * posted work touches dialogs and starts an activity.
 */
package com.fenvofen.Utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;

import com.fenvofen.GuideActivity;
import com.fenvofen.R;
import com.fenvofen.Views.CustomProgressDialog;
import com.fenvofen.Views.CustomPromptDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Offers a new app version on the splash screen. The splash goes on only when it receives
 * GuideActivity.MSG_GUIDE_TIMEOUT, so "later" and a failed download send it; "update" downloads
 * the apk into the cache and hands it to the package installer.
 */
public class UpdateManager {
    private final Context mContext;

    public UpdateManager(Context context) {
        mContext = context;
    }

    public void checkUpdateInfo(final Handler handler, String versionLabel, final String apkUrl) {
        final CustomPromptDialog dialog = new CustomPromptDialog(mContext);
        dialog.setDialogTitle(mContext.getString(R.string.app_update_title));
        dialog.setPromptMsg(mContext.getString(R.string.app_update_msg, versionLabel));
        dialog.setpositiveButtonText(mContext.getString(R.string.app_update_now));
        dialog.setnegativeButtonText(mContext.getString(R.string.app_update_later));
        // Back cannot dismiss the dialog, so one of the two buttons always sends the splash on or
        // starts the download.
        dialog.setCancelable(false);
        dialog.setOnNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                handler.sendEmptyMessage(GuideActivity.MSG_GUIDE_TIMEOUT);
            }
        });
        dialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                download(handler, apkUrl);
            }
        });
        dialog.show();
    }

    private void download(final Handler handler, final String apkUrl) {
        // Shown on the calling thread before the worker starts, so it stays up for the whole copy.
        final CustomProgressDialog progress = new CustomProgressDialog(mContext);
        progress.setDialogTitle(mContext.getString(R.string.app_downloading));
        progress.setProgressDialogMsg(null, null);
        progress.setCancelable(false);
        progress.show();
        // A fixed name in the cache dir; FileOutputStream truncates the file, so each download
        // replaces the last one.
        final File apk = new File(mContext.getCacheDir(), "update.apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean done = false;
                // try-with-resources closes both streams on every path. done turns true only after
                // the read loop reaches end of stream, so a partial copy counts as a failure.
                try (InputStream in = new URL(apkUrl).openStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    done = true;
                } catch (IOException e) {
                    Log.e("UpdateManager", "download failed", e);
                }
                final boolean downloaded = done;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        if (downloaded) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The authority must match the one the app's FileProvider is declared
                            // with, and the cache dir must be among its paths, or getUriForFile
                            // throws.
                            intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".files", apk),
                                    "application/vnd.android.package-archive");
                            // The read grant lets the installer open the content URI, and NEW_TASK
                            // is required when mContext is not an Activity.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        } else {
                            handler.sendEmptyMessage(GuideActivity.MSG_GUIDE_TIMEOUT);
                        }
                    }
                });
            }
        }).start();
    }
}
