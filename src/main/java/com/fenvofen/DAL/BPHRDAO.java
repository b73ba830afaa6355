/*
 * Keeps blood pressure and heart rate records for each user in the local SQLite table bp_hr_data
 * and syncs them with a server over Volley. Sync runs in stages: getServerBP_ids inserts stub rows
 * holding only user_id, bp_id and rec_time; setDownloadData finds stubs whose hr_data and ecg_data
 * are both null and fills them through getServerBPHRData; setUploadData posts rows whose bp_id is
 * null, and uploadBPHRData writes the returned server id back into bp_id. The remaining methods
 * read the table into maps, BPinfo objects or raw cursors for display. Network results arrive
 * asynchronously and reach callers only through the two nested listener interfaces.
 */
package com.fenvofen.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenvofen.Model.BPinfo;
import com.fenvofen.R;
import com.fenvofen.Utils.SqliteUtils;
import com.fenvofen.Utils.TimeUtils;
import com.fenvofen.Utils.ToastUtils;
import com.fenvofen.Utils.VolleyUtils;
import com.android.volley.VolleyError;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data access object shared through getInstance. Every query goes through the SqliteUtils
 * singleton, and every request goes through VolleyUtils.
 */
public class BPHRDAO {
    /**
     * Volatile, so that the double-checked locking in getInstance never publishes a half-built
     * object to another thread.
     */
    private static volatile BPHRDAO instance = null;
    /**
     * Used for resources, toasts, network checks and database access. A shared instance keeps the
     * Context of whichever caller created it first.
     */
    private Context context;
    /**
     * Shared scratch value for the query cutoff. setUploadData, getTheLastBpData, getLimitBPinfo,
     * getTotalRow and isNullData each overwrite it just before their own query and never read
     * another method's value.
     */
    private String currentTime;

    /**
     * The constructor is public, so callers can create separate instances alongside the one that
     * getInstance shares.
     */
    public BPHRDAO(Context context) {
        this.context = context;
    }

    /**
     * Returns the lazily created shared instance. The context argument is only used on the first
     * call that finds no instance, and later calls ignore it.
     */
    public static BPHRDAO getInstance(Context context) {
        // The first check skips locking once the instance exists. The second check inside the lock
        // stops two threads that both passed the first check from each creating an instance.
        if (instance == null) {
            synchronized (BPHRDAO.class) {
                if (instance == null) {
                    instance = new BPHRDAO(context);
                }
            }
        }
        return instance;
    }

    ////////////////////  同步服务 /////////////////////////////

    /**
     * 从服务器获取血压数据最后上传时间
     *
     * @param ionSuccessListener 成功时返回时间
     */
    public void getLastUploadDate(final IonSuccessListener ionSuccessListener) {
        // With no network the method shows a toast and returns, so the listener is never called.
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener voListener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject jsonObj) throws JSONException {
                    // Only a result of "0" counts as success. Any other result, and any Volley
                    // error, ends without calling the listener.
                    if (jsonObj.getString("result").equals("0")) {
                        ionSuccessListener.OnSuccess(jsonObj.getString("dt"));
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Errors that carry no HTTP response, such as timeouts, are not logged at all.
                    if (volleyError.networkResponse != null) {
                        Log.d("BPHRDAO", "onErrorResponse = " + volleyError.getMessage() + "  ErrorStatusCode = " + volleyError.networkResponse.statusCode);
                    }
                }
            };
            // The table name bp_data is put into the format placeholder of the last_upgrade_url
            // resource string.
            VolleyUtils.doGet(context,
                    String.format(context.getResources().getString(R.string.last_upgrade_url), "bp_data"),
                    voListener);
        } else{
            ToastUtils.show(context, R.string.netRequestError);
        }
    }


    /**
     * 查询数据库中是否存在心电数据
     *
     * @param startDate 开始日期
     * @param endDate   截止日期
     * @return 返回值类型string[],索引值0为开始时间。索引值1为截至时间
     */
    public String[] checkData(String user_id,String startDate, String endDate) {
        // The times are built by adding clock times to dates, so the range is inclusive, covering
        // midnight at the start through the last second of endDate. The comparison against
        // rec_time only works if rec_time uses the same date-time layout.
        String start_time = startDate + " 00:00:00";
        String end_time = endDate + " 23:59:59";
        String[] ret = new String[2];

        SqliteUtils SQS = SqliteUtils.getInstance(context);
        // count(*) with max() always gives exactly one row, even when nothing matches, so
        // moveToFirst and getInt(0) below always have a row to read.
        String strSql = "select count(*),max(rec_time) from bp_hr_data where user_id=? and rec_time>=? and rec_time<=? ";
        Cursor cursor = SQS.select(strSql, new String[]{user_id, start_time, end_time});
        cursor.moveToFirst();
        int dataCount = cursor.getInt(0);
        // When records exist, the next sync window runs from just after the newest local record,
        // shifted by TimeUtils.getDateTimePlusMin with 5, up to now. The original endDate is
        // dropped in that case.
        if (dataCount > 0) {
            ret[0] = TimeUtils.getDateTimePlusMin(cursor.getString(1), 5);   //取最后记录时间,多加5分钟
            ret[1] = TimeUtils.getCurrentDateTime();   //设置结束时间
        } else {
            // With no local records the full requested day range is returned unchanged.
            ret[0] = start_time;   //无记录时使用开始时间
            ret[1] = end_time;   //设置结束时间
        }
        return ret;
    }

    /**
     * 以本地最后记录时间为起点,从服务器同步数据ids
     *
     * @param startDate 开始日期
     * @param endDate   截止日期
     */
    public void nextDownloadDate(String user_id, String startDate, String endDate, final ICallBackListener iCallBackListener) {
        // These day bounds only limit the local max(rec_time) lookup below.
        String start_time = startDate + " 00:00:00";
        String end_time = endDate + " 23:59:59";

        SqliteUtils SQS = SqliteUtils.getInstance(context);
        // startDate and endDate only limit this local lookup. The server range runs from the
        // latest local rec_time found here, or from the start of startDate when none is found, up
        // to the current time.
        String strSql = "select max(rec_time) from bp_hr_data where user_id=? and rec_time>=? and rec_time<=? ";
        Cursor cursor = SQS.select(strSql, new String[]{user_id, start_time, end_time});
        // max() over zero rows still gives one row holding NULL, so getString(0) returns null here
        // instead of failing.
        cursor.moveToFirst();
        // Declared final only to be passed on below, and the server range always ends at the
        // current time.
        final String check_end_time = TimeUtils.getCurrentDateTime();
        final String last_time = cursor.getString(0);
        // Falls back to midnight at the start of startDate when the user has no local record in
        // the range.
        getServerBP_ids(user_id, last_time != null ? last_time : start_time, check_end_time, iCallBackListener);
    }

    /**
     * 从服务器同步数据ids到本地数据库中
     *
     * @param user_id           获取心电数据的用户号码
     * @param iCallBackListener
     */
    public void getServerBP_ids(final String user_id, String start_time, String end_time, final ICallBackListener iCallBackListener) {
        // Inserts one stub row per new server record. The rest of the row stays null until
        // setDownloadData fills it in.
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener voListener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject jsonObj) throws JSONException {
                    if (jsonObj.getString("result").equals("0")) {
                        // Each element of the data array must carry an "id" and a "time" string.
                        // getString throws JSONException if either is missing.
                        JSONArray bp_ids = jsonObj.getJSONArray("data");
                        List<ContentValues> insList = new ArrayList<ContentValues>();
                        if (bp_ids.length() > 0) {
                            for (int i = 0; i < bp_ids.length(); i++) {
                                JSONObject row = bp_ids.getJSONObject(i);
                                String ecg_id = row.getString("id");
                                // Ids already present in bp_id are skipped, so a window that
                                // overlaps records stored earlier adds no duplicates. The lookup
                                // does not filter by user.
                                if (!check_ecg_id(ecg_id)) {    //判断数据库中是否存在ecg_id
                                    ContentValues cval = new ContentValues();
                                    cval.put("user_id", user_id);
                                    cval.put("bp_id", ecg_id);
                                    cval.put("rec_time", row.getString("time"));
                                    insList.add(cval);
                                }
                            }

                            // All new stubs are written in a single insertList call after the
                            // loop, and nothing is written when every id already exists.
                            if (insList.size() > 0) {
                                SqliteUtils SQS = SqliteUtils.getInstance(context);        //队列数据保存到slqite
                                SQS.insertList("bp_hr_data", insList);
                            }
                        }
                        // The logged number is the size of the server's list, including ids that
                        // were skipped as already stored.
                        Log.d("getServerBP_ids_size", "下载血压记录" + bp_ids.length() + "条");
                        // onRefresh runs on any result of "0", even when nothing was inserted. It
                        // is never called on failure or on a network error.
                        iCallBackListener.onRefresh();
                    } else if (!jsonObj.isNull("msg")) {
                        Log.d("getServerBP_ids", "" + jsonObj.getString("msg"));
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (volleyError.networkResponse != null) {
                        Log.d("BPHRDAO", "onErrorResponse = " + volleyError.getMessage() + "  ErrorStatusCode = " + volleyError.networkResponse.statusCode);
                    }
                }
            };
            // Only the two times are URL-encoded, because they contain spaces and colons. user_id
            // is added to the query string as it is.
            String url = context.getResources().getString(R.string.user_bphr_url)
                    + "?user_id=" + user_id
                    + "&start_time=" + URLEncoder.encode(start_time)
                    + "&end_time=" + URLEncoder.encode(end_time);

            VolleyUtils.doGet(context, url, voListener);
        } else {
            ToastUtils.show(context, R.string.netRequestError);
        }
    }

    /**
     * 检查数据库中是否心电数据ID
     *
     * @param ecg_id 心电服务器ID
     * @return
     */
    private boolean check_ecg_id(String ecg_id) {
        // Returns true as soon as any row holds this server id, whichever user owns the row.
        SqliteUtils SQS = SqliteUtils.getInstance(context);
        String strSql = "select count(*) from bp_hr_data where bp_id=? ";
        Cursor cursor = SQS.select(strSql, new String[]{ecg_id});
        cursor.moveToFirst();
        int dataCount = cursor.getInt(0);
        return dataCount > 0;
    }

    /**
     * 上传数据到服务器
     *
     * @param bp_hr_id          本地数据库ID
     * @param jsonData          生成JSON格式的心电数据
     * @param iCallBackListener
     */
    public void uploadBPHRData(final String bp_hr_id, String jsonData, final ICallBackListener iCallBackListener) {
        // The whole record goes to the server as a single form field named "data" that holds the
        // JSON text.
        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("data", jsonData);
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener voListener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject jsonObj) throws JSONException {
                    // On success the server's "id" becomes bp_id for the local row. That takes the
                    // row out of the bp_id is null selection in setUploadData, so it is not posted
                    // again.
                    if (jsonObj.getString("result").equals("0")) {
                        ContentValues cv = new ContentValues();
                        cv.put("bp_id", jsonObj.getString("id"));
                        SqliteUtils SQS = SqliteUtils.getInstance(context);
                        // bp_hr_id is the local key captured when the request was made, so the
                        // update reaches the right row even though the response arrives later.
                        SQS.update("bp_hr_data", cv, "bp_hr_id=?", new String[]{bp_hr_id});
                        iCallBackListener.onRefresh();
                    } else if (!jsonObj.isNull("msg")) {
                        Log.d("BPHR_upload", jsonObj.getString("msg"));
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (volleyError.networkResponse != null) {
                        Log.d("BPHRDAO", "onErrorResponse = " + volleyError.getMessage() + "  ErrorStatusCode = " + volleyError.networkResponse.statusCode);
                    }
                }
            };
            VolleyUtils.doPost(context, context.getResources().getString(R.string.user_bphr_url), postParams, voListener);
        } else {
            ToastUtils.show(context, R.string.netRequestError);
        }
    }

    /**
     * 上传血压数据到服务器
     *
     * @param user_id 用户ID
     */
    public void setUploadData(String user_id) {
        try {
            // The cutoff is built from the current time with TimeUtils.getDateTimePlus, so rows
            // stamped up to that point are included.
            currentTime = TimeUtils.getDateTimePlus(TimeUtils.getCurrentDateTime(), 1); //查询截止时间略晚于当前时间
            //上传没有服务器ID血压数据
            SqliteUtils SQS = SqliteUtils.getInstance(context);
            // Selects only rows never acknowledged by the server (bp_id is null), oldest first.
            String sqrSql = "select * from bp_hr_data where user_id=? and rec_time<=? and bp_id is null order by rec_time asc ";
            Cursor sqlCur = SQS.select(sqrSql, new String[]{user_id, currentTime});
            if (sqlCur.getCount() > 0) {
                // Each row starts its own asynchronous POST. Requests go out in rec_time order,
                // but their responses may come back in any order.
                while (sqlCur.moveToNext()) {
                    final String local_id = sqlCur.getString(sqlCur.getColumnIndex("bp_hr_id"));
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("sp", sqlCur.getString(sqlCur.getColumnIndex("sp_data")));
                    map.put("dp", sqlCur.getString(sqlCur.getColumnIndex("dp_data")));
                    map.put("hr", sqlCur.getString(sqlCur.getColumnIndex("hr_data")));
                    byte[] blob = sqlCur.getBlob(sqlCur.getColumnIndex("ecg_data"));
                    // The stored ecg_data blob is turned into text with the platform default
                    // charset. If the column is null, getBlob returns null, the String constructor
                    // throws, and the catch below stops the loop, so later rows wait for the next
                    // call.
                    map.put("ecg_data", new String(blob));
                    map.put("time", sqlCur.getString(sqlCur.getColumnIndex("rec_time")));
                    // The keys sp, dp, hr, ecg_data and time are the field names the server
                    // receives. The values are sent as strings, whatever their column type.
                    JSONObject jsonObject = new JSONObject(map);
                    uploadBPHRData(local_id, jsonObject.toString(), new ICallBackListener() {
                        @Override
                        public void onRefresh() {
                            Log.d("BPHRDAO", "上传成功");
                        }
                    });
                }
            }
        } catch (Exception ex) {
            Log.d("BPHR_Upload", ex.getMessage());
        }
    }

    /**
     * 下载数据到本地数据库
     *
     * @param user_id 用户ID
     */
    public void setDownloadData(String user_id) {
        SqliteUtils SQS = SqliteUtils.getInstance(context);
        // Selects stub rows from getServerBP_ids, whose measurement columns are still null, so
        // rows that are already complete are not requested again.
        String sqlStr = "select * from bp_hr_data where user_id=? and hr_data is null and ecg_data is null ";
        Cursor cursor = SQS.select(sqlStr, new String[]{user_id});
        while (cursor.moveToNext()) {
            final String bp_id = cursor.getString(cursor.getColumnIndex("bp_id"));
            // Fires one GET per stub, all running at once. The loop does not wait for any of them
            // to finish.
            getServerBPHRData(bp_id, new ICallBackListener() {
                @Override
                public void onRefresh() {
                    Log.d("Download_BPHR_data", "ECG数据同步成功");
                }
            });
        }

    }

    /**
     * 从服务器下载数据到本地数据库
     *
     * @param bp_id             服务器血压记录ID
     * @param iCallBackListener
     */
    public void getServerBPHRData(final String bp_id, final ICallBackListener iCallBackListener) {
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener voListener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject jsonObj) throws JSONException {
                    if (jsonObj.getString("result").equals("0")) {
                        // The response's data object must contain dp, sp, hr and ecg_data. A
                        // missing key throws JSONException before anything is written.
                        JSONObject data = jsonObj.getJSONObject("data");
                        ContentValues cv = new ContentValues();
                        cv.put("dp_data", data.getString("dp"));
                        cv.put("sp_data", data.getString("sp"));
                        cv.put("hr_data", data.getString("hr"));
                        // ecg_data is stored here as text from the JSON, while addBPHRData stores
                        // it as a byte array.
                        cv.put("ecg_data", data.getString("ecg_data"));
                        SqliteUtils SQS = SqliteUtils.getInstance(context);
                        // Matched on the server id, so every local row with this bp_id is filled.
                        SQS.update("bp_hr_data", cv, "bp_id=?", new String[]{bp_id});
                        Log.d("Save_BPHRData", "----------OK");
                        iCallBackListener.onRefresh();
                    } else if (!jsonObj.isNull("msg")) {
                        Log.d("getServerBPHRData", jsonObj.getString("msg"));
                    }
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (volleyError.networkResponse != null) {
                        Log.d("BPHRDAO", "onErrorResponse = " + volleyError.getMessage() + "  ErrorStatusCode = " + volleyError.networkResponse.statusCode);
                    }
                }
            };
            // The record is addressed by adding "/" and the server id to the same base URL that
            // the list and upload requests use.
            VolleyUtils.doGet(context, context.getResources().getString(R.string.user_bphr_url) + "/" + bp_id, voListener);
        } else {
            ToastUtils.show(context, R.string.netRequestError);
        }
    }

    /**
     * 记录心电数据
     *
     * @param user_id    用户ID
     * @param device_id  设备ID
     * @param dp         舒张压
     * @param sp         收缩压
     * @param hr         心率
     * @param ecgData    心率图数据
     * @param createTime 记录时间
     * @param isRealTime 是否实时数据
     */
    public void addBPHRData(String user_id, String device_id, int dp, int sp, int hr, byte[] ecgData, String createTime, String realEcgRowId, boolean isRealTime) {
        try {
            ContentValues cval = new ContentValues();
            // The real-time branch updates an existing row found by realEcgRowId. It sets only dp,
            // sp, hr and rec_time, and ignores user_id, device_id and ecgData.
            if (isRealTime) {
                cval.put("dp_data", dp);
                cval.put("sp_data", sp);
                cval.put("hr_data", hr);
                cval.put("rec_time", createTime);
                SqliteUtils SQS = SqliteUtils.getInstance(context);        //队列数据保存到slqite
                SQS.update("bp_hr_data", cval, "bp_hr_id=?", new String[]{realEcgRowId});
            } else {
                // Otherwise the row is inserted in full, exactly as the seven-argument overload
                // below does. bp_id is left null, so setUploadData will pick the row up.
                cval.put("user_id", user_id);
                cval.put("device_id", device_id);
                cval.put("dp_data", dp);
                cval.put("sp_data", sp);
                cval.put("hr_data", hr);
                cval.put("ecg_data", ecgData);
                cval.put("rec_time", createTime);
                SqliteUtils SQS = SqliteUtils.getInstance(context);        //队列数据保存到slqite
                SQS.insert("bp_hr_data", cval);     //插入ECG数据到数据库
            }
        } catch (Exception ex) {
            Log.d("addBPHRData", "" + ex.getMessage());
        }
    }

    /**
     * 记录心电数据
     *
     * @param user_id    用户ID
     * @param device_id  设备ID
     * @param dp         舒张压
     * @param sp         收缩压
     * @param hr         心率
     * @param ecgData    心率图数据
     * @param createTime 记录时间
     */
    public void addBPHRData(String user_id, String device_id, int dp, int sp, int hr, byte[] ecgData, String createTime) {
        // Inserts a complete new row with no server id, making it a candidate for the next
        // setUploadData.
        try {
            ContentValues cval = new ContentValues();
            cval.put("user_id", user_id);
            cval.put("device_id", device_id);
            cval.put("dp_data", dp);
            cval.put("sp_data", sp);
            cval.put("hr_data", hr);
            cval.put("ecg_data", ecgData);
            cval.put("rec_time", createTime);
            SqliteUtils SQS = SqliteUtils.getInstance(context);        //队列数据保存到slqite
            SQS.insert("bp_hr_data", cval);     //插入ECG数据到数据库
        } catch (Exception ex) {
            Log.d("addBPHRData", "" + ex.getMessage());
        }
    }


    /**
     * 通过日期段返回某一用户的最新血压记录
     *
     * @param user_id    用户ID
     * @param start_time 开始日期
     * @param end_time   截至日期
     * @return
     */
    public String getCheckBpData(String user_id, String start_time, String end_time) {
        // Uses the same whole-day bounds as checkData but returns only the newest rec_time, or
        // null when the user has no record in the range.
        String startDate = start_time + " 00:00:00";
        String endDate = end_time + " 23:59:59";
        String rec_time = null;
        SqliteUtils SQS = SqliteUtils.getInstance(context);
        String ssql = "select count(*),max(rec_time) from bp_hr_data where user_id=? and rec_time>=? and rec_time<=? ";
        Cursor cursor = SQS.select(ssql, new String[]{user_id, startDate, endDate});
        cursor.moveToFirst();
        int dataCount = cursor.getInt(0);
        if (dataCount > 0) {
            rec_time = cursor.getString(1);
        }
        return rec_time;
    }

    /**
     * 返回血压列表所需要数据
     *
     * @param user_id    用户ID
     * @param start_time 开始日期
     * @param end_time   截止日期
     * @return Map list数据
     */
    public List<Map<String, Object>> getBpListViewData(String user_id, String start_time, String end_time) {
        String startDate = start_time + " 00:00:00";
        String endDate = end_time + " 23:59:59";
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // The arrays run low, normal, high, and the index chosen below picks both the label and
        // the color.
        String[] BPtext = {context.getResources().getString(R.string.blood_low),      //血压描述
                context.getResources().getString(R.string.blood_normal),
                context.getResources().getString(R.string.blood_high)};
        int[] BPcolor = {context.getResources().getColor(R.color.color_bp_low),    //血压颜色
                context.getResources().getColor(R.color.color_bp_normal),
                context.getResources().getColor(R.color.color_bp_high)};
        SqliteUtils SQS = SqliteUtils.getInstance(context);
        // Newest first, matching the order of the list rows.
        String ssql = "select bp_hr_id,hr_data,sp_data,dp_data,rec_time from bp_hr_data where user_id=? and rec_time>=? and rec_time<=? order by rec_time desc ";
        Cursor cs = SQS.select(ssql, new String[]{user_id, startDate, endDate});
        if (cs.getCount() > 0) {
            while (cs.moveToNext()) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("id", cs.getInt(cs.getColumnIndex("bp_hr_id")));
                map.put("hr", cs.getInt(cs.getColumnIndex("hr_data")));
                Integer sp, dp;
                // getInt returns 0 for a NULL column. Stub rows whose data has not been downloaded
                // yet therefore read as 0/0 and fall into the low case.
                sp = cs.getInt(cs.getColumnIndex("sp_data"));
                dp = cs.getInt(cs.getColumnIndex("dp_data"));
                map.put("sp", sp);
                map.put("dp", dp);
                map.put("time", cs.getString(cs.getColumnIndex("rec_time")));
                // High is tested first, so it wins when one value is high and the other is low.
                // For example, sp 150 with dp 80 is high, sp 85 with dp 95 is high, sp 120 with dp
                // 55 is low, and sp 140 with dp 90 is normal because both limits are exclusive.
                if (sp > 140 || dp > 90) {   //血压偏高
                    map.put("desc", BPtext[2]);
                    map.put("color", BPcolor[2]);
                } else if (sp < 90 || dp < 60) {    //血压偏低
                    map.put("desc", BPtext[0]);
                    map.put("color", BPcolor[0]);
                } else {
                    map.put("desc", BPtext[1]);
                    map.put("color", BPcolor[1]);
                }
                list.add(map);
            }
        }
        return list;
    }

    /**
     * 返回主页血压最新记录
     *
     * @param user_id 用户ID
     * @return
     */
    public Map<String, Object> getTheLastBpData(String user_id) {
        // Reads the single newest row at or before the cutoff. Rows stamped later than that are
        // ignored.
        currentTime = TimeUtils.getDateTimePlus(TimeUtils.getCurrentDateTime(), 1); //查询截止时间略晚于当前时间
        Map<String, Object> map = new HashMap<String, Object>();
        String[] BPtext = {context.getResources().getString(R.string.blood_low),      //血压描述
                context.getResources().getString(R.string.blood_normal),
                context.getResources().getString(R.string.blood_high)};
        String[] HRtext = {context.getResources().getString(R.string.hr_low),      //心率描述
                context.getResources().getString(R.string.hr_normal),
                context.getResources().getString(R.string.hr_high)};
        int[] BPcolor = {context.getResources().getColor(R.color.color_bp_low),    //血压颜色
                context.getResources().getColor(R.color.color_bp_normal),
                context.getResources().getColor(R.color.color_bp_high)};
        SqliteUtils SQS = SqliteUtils.getInstance(context);
        // limit 0,1 takes only the first row of the descending order, which is the latest
        // rec_time.
        String ssql = "select bp_hr_id,hr_data,sp_data,dp_data,rec_time from bp_hr_data where user_id=? and rec_time<=? order by rec_time desc limit 0,1 ";
        Cursor cs = SQS.select(ssql, new String[]{user_id, currentTime});
        if (cs.getCount() > 0) {
            cs.moveToFirst();
            map.put("id", cs.getInt(cs.getColumnIndex("bp_hr_id")));
            Integer sp, dp;
            sp = cs.getInt(cs.getColumnIndex("sp_data"));
            dp = cs.getInt(cs.getColumnIndex("dp_data"));
            map.put("sp", sp);
            map.put("dp", dp);
            map.put("time", cs.getString(cs.getColumnIndex("rec_time")));
            if (sp > 140 || dp > 90) {   //血压偏高
                map.put("desc", BPtext[2]);
                map.put("color", BPcolor[2]);
                // The icon resource id follows the same high, low, normal choice as the label and
                // color.
                map.put("bpicon", R.drawable.bp_high);
            } else if (sp < 90 || dp < 60) {    //血压偏低
                map.put("desc", BPtext[0]);
                map.put("color", BPcolor[0]);
                map.put("bpicon", R.drawable.bp_flat);
            } else {
                map.put("desc", BPtext[1]);
                map.put("color", BPcolor[1]);
                map.put("bpicon", R.drawable.bp_normal);
            }

            //心率描述
            Integer hr = cs.getInt(cs.getColumnIndex("hr_data"));
            map.put("hr", hr);
            // Heart rate uses exclusive limits of 100 and 60. For example, 100 is normal, 101 is
            // high and 59 is low. The heart rate color reuses the blood pressure palette.
            if (hr > 100) {   //偏高
                map.put("hr_desc", HRtext[2]);
                map.put("hr_color", BPcolor[2]);
            } else if (hr < 60) {    //偏低
                map.put("hr_desc", HRtext[0]);
                map.put("hr_color", BPcolor[0]);
            } else {
                map.put("hr_desc", HRtext[1]);
                map.put("hr_color", BPcolor[1]);
            }
        } else {
            // Callers must handle a null map, which means the user has no record yet.
            map = null;
        }

        return map;
    }

    /**
     * 返回心率列表所需要数据
     *
     * @param user_id    用户ID
     * @param start_time 开始日期
     * @param end_time   截止日期
     * @return Map list数据
     */
    public List<Map<String, Object>> getHRListViewData(String user_id, String start_time, String end_time) {
        String startDate = start_time + " 00:00:00";
        String endDate = end_time + " 23:59:59";
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        String[] HRtext = {context.getResources().getString(R.string.hr_low),      //心率描述
                context.getResources().getString(R.string.hr_normal),
                context.getResources().getString(R.string.hr_high)};
        int[] BPcolor = {context.getResources().getColor(R.color.color_bp_low),    //血压颜色
                context.getResources().getColor(R.color.color_bp_normal),
                context.getResources().getColor(R.color.color_bp_high)};
        SqliteUtils SQS = SqliteUtils.getInstance(context);
        // Reads only the heart rate columns. The list maps hold id, time, desc and color, without
        // the raw hr value.
        String ssql = "select bp_hr_id,hr_data,rec_time from bp_hr_data where user_id=? and rec_time>=? and rec_time<=? order by rec_time desc ";
        Cursor cs = SQS.select(ssql, new String[]{user_id, startDate, endDate});
        if (cs.getCount() > 0) {
            while (cs.moveToNext()) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("id", cs.getInt(cs.getColumnIndex("bp_hr_id")));
                map.put("time", cs.getString(cs.getColumnIndex("rec_time")));
                //心率描述
                Integer hr = cs.getInt(cs.getColumnIndex("hr_data"));
                // Same heart rate limits as getTheLastBpData, so 101 gives the high label and 59
                // the low one.
                if (hr > 100) {   //偏高
                    map.put("desc", HRtext[2]);
                    map.put("color", BPcolor[2]);
                } else if (hr < 60) {    //偏低
                    map.put("desc", HRtext[0]);
                    map.put("color", BPcolor[0]);
                } else {
                    map.put("desc", HRtext[1]);
                    map.put("color", BPcolor[1]);
                }
                list.add(map);
            }
        }
        return list;
    }

    /**
     * 分页显示血压信息
     *
     * @param user_id 用户ID
     * @param limit   条数
     * @param offset  开始位置
     * @return
     */
    public List<BPinfo> getLimitBPinfo(String user_id, Integer limit, Integer offset) {
        List<BPinfo> bPinfoList = new ArrayList<BPinfo>();
        //分页查询
        String ssql;
        // limit and offset are joined into the SQL text, not bound as parameters. For example,
        // limit 10 with offset 0 gives "limit 10", and limit 10 with offset 20 gives "limit 10
        // offset 20".
        if (offset > 0) {
            // This query has no order by clause, so the row order within a page is whatever SQLite
            // returns.
            ssql = "select * from bp_hr_data where user_id=? and rec_time<=? limit " + limit + " offset " + offset;
        } else {
            ssql = "select * from bp_hr_data where user_id=? and rec_time<=? limit " + limit;
        }
        // The cutoff is computed after the SQL text is built, and it is bound as the second
        // parameter.
        currentTime = TimeUtils.getDateTimePlus(TimeUtils.getCurrentDateTime(), 1); //查询截止时间略晚于当前时间
        SqliteUtils SQS = SqliteUtils.getInstance(context);
        // Unboxing limit or offset throws NullPointerException if either is null, before any query
        // runs.
        Cursor cs = SQS.select(ssql, new String[]{user_id, currentTime});
        if (cs.getCount() > 0) {
            while (cs.moveToNext()) {
                BPinfo bPinfo = new BPinfo();
                // Columns that are NULL come back as 0 in the BPinfo fields.
                bPinfo.setSP(cs.getInt(cs.getColumnIndex("sp_data")));
                bPinfo.setDP(cs.getInt(cs.getColumnIndex("dp_data")));
                bPinfo.setHR(cs.getInt(cs.getColumnIndex("hr_data")));
                bPinfo.setTime(cs.getString(cs.getColumnIndex("rec_time")));
                bPinfoList.add(bPinfo);
            }
        }
        return bPinfoList;
    }

    /**
     * 根据用户ID返回总计血压记录数
     *
     * @param user_id
     * @return
     */
    public Integer getTotalRow(String user_id) {
        // Counts with the same user and cutoff filter as getLimitBPinfo, so it gives the total
        // that paging runs over.
        currentTime = TimeUtils.getDateTimePlus(TimeUtils.getCurrentDateTime(), 1); //查询截止时间略晚于当前时间
        SqliteUtils SQS = SqliteUtils.getInstance(context);
        String ssql = "select count(*) from bp_hr_data where user_id=? and rec_time<=?";
        Cursor cursor = SQS.select(ssql, new String[]{user_id, currentTime});
        cursor.moveToFirst();
        return cursor.getInt(0);
    }

    /**
     * 查询是否存在血压记录
     *
     * @param user_id 用户ID
     * @return 存在记录时返回true
     */
    public boolean isNullData(String user_id) {
        // Returns true when the user has at least one record at or before the cutoff, and false
        // when there are none.
        currentTime = TimeUtils.getDateTimePlus(TimeUtils.getCurrentDateTime(), 1); //查询截止时间略晚于当前时间
        SqliteUtils SQS = SqliteUtils.getInstance(context);
        String strSql = "select count(*) from bp_hr_data where user_id=? and rec_time<=?";
        Cursor cursor = SQS.select(strSql, new String[]{user_id, currentTime});
        cursor.moveToFirst();
        int dataCount = cursor.getInt(0);   //查询数据库
        if (dataCount > 0) {
            return true;
        }
        return false;
    }


    /**
     * 查询最后血压记录详细情况
     *
     * @param user_id
     * @return
     */
    public Cursor getLast_BPHRData(String user_id) {
        SqliteUtils SQS = SqliteUtils.getInstance(context);
        // Picks the row with the highest local id, which is the most recently inserted row. That
        // can differ from the latest rec_time when stubs are downloaded after local records.
        String strSql = "select * from bp_hr_data where user_id=? and bp_hr_id= (select max(bp_hr_id) from bp_hr_data where user_id=?)";
        // user_id is bound twice, once for the outer filter and once for the subquery. The caller
        // gets the cursor before its first row and must move it before reading.
        Cursor cursor = SQS.select(strSql, new String[]{user_id, user_id});
        return cursor;
    }

    /**
     * 查询根据血压ID详细记录
     *
     * @param bp_hr_id
     * @return
     */
    public Cursor getBPHR_ById(String bp_hr_id) {
        SqliteUtils SQS = SqliteUtils.getInstance(context);
        String strSql = "select * from bp_hr_data where bp_hr_id=?";
        // Not filtered by user. The caller receives the cursor unpositioned and must move it
        // before reading.
        Cursor cursor = SQS.select(strSql, new String[]{bp_hr_id});
        return cursor;
    }

    /* ------------------------------------------------------------------
     * 回调接口
     * ------------------------------------------------------------------*/
    public interface ICallBackListener {
        /**
         * Called only after a server call reports a result of "0" and its local write has been
         * made.
         */
        void onRefresh();
    }

    public interface IonSuccessListener {
        /**
         * Receives the server's "dt" string unchanged from getLastUploadDate.
         */
        void OnSuccess(String str);
    }
}
