/*
 * Start-up screen. It makes sure the language table holds every entry of the language_type array,
 * starts BluetoothLeService, and checks for a newer app version when a network is available. If no
 * update is offered, a delayed MSG_GUIDE_TIMEOUT message triggers autoLogin on mHandler. A
 * successful login sends the user to PersonalInfoActivity or MainActivity, and a failed one opens
 * LoginActivity. All three outcomes are chosen from DAO callbacks and then reach mHandler as
 * messages.
 */
package com.fenvofen;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.fenvofen.DAL.FotaDAO;
import com.fenvofen.DAL.UserApplication;
import com.fenvofen.DAL.UserDAO;
import com.fenvofen.Services.UserService;
import com.fenvofen.Utils.CommonUtils;
import com.fenvofen.Utils.OSUtils;
import com.fenvofen.Utils.SqliteUtils;
import com.fenvofen.Utils.UpdateManager;
import com.fenvofen.Utils.VolleyUtils;
import com.fenvofen.bluetoothlegatt.BluetoothLeService;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class GuideActivity extends BaseActivity {
    private UserApplication application;

    /**
     * Message codes handled by mHandler. MSG_GUIDE_TIMEOUT is public, and mHandler is also passed
     * to UpdateManager.checkUpdateInfo.
     */
    public static final int MSG_GUIDE_TIMEOUT = 299;
    private static final int MGS_AUTOlOGIN_ENTRY_MAIN = 300;
    private static final int MGS_AUTOlOGIN_ENTRY_PERSIONAL = 301;
    private boolean isEcgRealTime = false;
    private long realEcgRowId;

    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    private int hourOfDay;
    private int minute;
    String mVersionName;
    /**
     * A Handler built without a Looper binds to the creating thread's Looper. The activity is
     * built on the main thread, so these cases run there even when posted from worker threads.
     * Both entry cases start UserService, open the next screen with the current user's id, and
     * finish this activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_GUIDE_TIMEOUT:
                    autoLogin();
                    break;
                case MGS_AUTOlOGIN_ENTRY_MAIN:
                    startService(new Intent(GuideActivity.this, UserService.class));
                    Bundle bundleMain = new Bundle();
                    bundleMain.putString("refUserID", application.getCurrentUser().getUser_id());
                    // Only the main screen also receives needAutoRect set to true.
                    bundleMain.putBoolean("needAutoRect", true);
                    Intent intentMain = new Intent();
                    intentMain.setClass(GuideActivity.this, MainActivity.class);
                    intentMain.putExtras(bundleMain);
                    startActivity(intentMain);
                    finish();
                    break;
                case MGS_AUTOlOGIN_ENTRY_PERSIONAL:
                    startService(new Intent(GuideActivity.this, UserService.class));
                    Intent intentPersonal = new Intent();
                    intentPersonal.setClass(GuideActivity.this, PersonalInfoActivity.class);
                    intentPersonal.putExtra("refUserID", application.getCurrentUser().getUser_id());
                    startActivity(intentPersonal);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        SqliteUtils.getInstance(this);

        application = (UserApplication) getApplication();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        monthOfYear = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);


        // Row count is compared with the array length first, so the full insert pass runs only
        // when the two differ.
        Cursor cursor = SqliteUtils.getInstance(this).select("select * from language");
        String[] arrayList = getResources().getStringArray(R.array.language_type);
        // When the table's row count differs from the language_type array length, only the
        // languages not yet in the table are inserted.
        if (cursor.getCount() != arrayList.length) {
            // Only lang_str values are compared, so each missing language is inserted once. Rows
            // not in the array are left in place.
            Set<String> existing = new HashSet<>();
            int langCol = cursor.getColumnIndex("lang_str");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(langCol));
            }
            for (String lang :arrayList) {
                if (existing.contains(lang)) {
                    continue;
                }
                ContentValues cv = new ContentValues();
                cv.put("lang_str", lang);
                SqliteUtils.getInstance(this).insert("language", cv);
            }
        }

        // On Flyme devices, sendMaxByteLen is lowered to 20 before the service starts.
        if(OSUtils.isFlymeOS()){
            BluetoothLeService.sendMaxByteLen = 20;
        }
        startService(new Intent(this, BluetoothLeService.class));

        updateVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    private void updateVersion() {
        // With no network, autoLogin is scheduled one second later. With a network, scheduling
        // waits for the version lookup callback.
        boolean connectedFlag = VolleyUtils.isNetworkAvailable(this);
        if (connectedFlag) {
            mVersionName = CommonUtils.getAPPVersionNameFromAPP(this);
            FotaDAO.getInstance(this).getApkVersionAndUrl(new FotaDAO.ICallBackListener() {
                @Override
                public void onRefresh(String newVersion, String dwUrl) {
                    // Versions are compared part by part as numbers, so "1.3.0" beats "1.2.9"
                    // and "1.2.10" beats "1.2.9".
                    if (compareVersion(newVersion, mVersionName) > 0) {
                        // When a newer version is found, the update flow receives mHandler and
                        // autoLogin is not scheduled here.
                        UpdateManager updateManager = new UpdateManager(GuideActivity.this);
                        updateManager.checkUpdateInfo(mHandler, "V" + newVersion, dwUrl);
                        return;
                    }
                    Log.d("getApkVersionAndUrl", "old_version: " + mVersionName + " newVersion : " + newVersion);
                    // The worker thread only posts a MSG_GUIDE_TIMEOUT delayed by 1000 ms.
                    // autoLogin itself runs on mHandler's thread.
                    Thread th = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mHandler != null) {
                                Message msg = mHandler.obtainMessage(MSG_GUIDE_TIMEOUT);
                                mHandler.sendMessageDelayed(msg, 1000);
                            }
                        }
                    });
                    th.start();
                }
            });
        } else {
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage(MSG_GUIDE_TIMEOUT);
                        mHandler.sendMessageDelayed(msg, 1000);
                    }
                }
            });
            th.start();
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * On success, user info is loaded first, then checkData picks the screen: false leads to
     * personal info, true to the main screen. On failure, the login screen opens.
     */
    private void autoLogin() {
        UserDAO.getInstance(this).autoLogin(new UserDAO.ICallBackListener() {
            @Override
            public void OnSuccess(String userId) {
                application.setUserInfo(userId, new UserApplication.ICallBackListener() {
                    @Override
                    public void onRefresh() {
                        if (!UserDAO.getInstance(GuideActivity.this).checkData(application.getCurrentUser().getUser_id())) {
                            Message msg = mHandler.obtainMessage();
                            msg.what = MGS_AUTOlOGIN_ENTRY_PERSIONAL;
                            mHandler.sendMessage(msg);
                        }else {
                            Message msg = mHandler.obtainMessage();
                            msg.what = MGS_AUTOlOGIN_ENTRY_MAIN;
                            mHandler.sendMessage(msg);
                        }
                    }
                });
            }

            @Override
            public void OnFail(String error) {
                Intent intent = new Intent();
                intent.setClass(GuideActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The result's sign gives the order: positive means a is newer, zero means the same version,
     * negative means older.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // Each part keeps only its leading digits, drops leading zeros, and counts as empty
            // when missing. So "3-beta" becomes "3", "007" becomes "7" and "0" becomes empty,
            // which makes "1.2" equal to "1.2.0".
            String sa = i < pa.length ? pa[i].replaceAll("\\D.*", "").replaceFirst("^0+", "") : "";
            String sb = i < pb.length ? pb[i].replaceAll("\\D.*", "").replaceFirst("^0+", "") : "";
            // With leading zeros gone, the longer digit string is the larger number, so "10" beats
            // "9" by length. Equal lengths compare lexicographically, which matches numeric order
            // for digit-only strings.
            if (sa.length() != sb.length()) {
                return sa.length() - sb.length();
            }
            int c = sa.compareTo(sb);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private void initBleCallback() {
    }
}
