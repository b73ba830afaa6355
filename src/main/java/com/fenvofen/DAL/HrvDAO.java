/*
 * Keeps HRV measurements (fatigue, pressure and heart values with an "mt" timestamp) in the local
 * hrv_data SQLite table through SqliteUtils, and syncs them with a server through VolleyUtils. For
 * downloads, checkData picks a time range and getServerHrvData fetches that range, inserts the
 * rows and then calls an ICallBackListener. For uploads, getLastUploadDate passes the server's
 * last date to an IonSuccessListener, and getUploadHrvData sends local rows newer than that date
 * through uploadSportData. Local column names tired/pressure/heart map to the server keys
 * fatigue/press/hrv. Date filters compare mt as text, so stored timestamps must share one
 * fixed-width "date time" layout for the ranges to order correctly.
 */
package com.fenvofen.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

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

public class HrvDAO {
    /**
     * volatile lets the unlocked first null check in getInstance see a fully built instance.
     */
    private static volatile HrvDAO instance = null;
    private Context context;
    /**
     * Shared mutable state, written only by getLastHrvRecord on each call.
     */
    private String currentTime ;

    /**
     * The constructor is public, so callers can still build instances outside the singleton.
     */
    public HrvDAO(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking: only the first call creates the instance, and its Context is kept
     * for every later call, whatever Context those calls pass.
     */
    public static HrvDAO getInstance(Context context) {
        if (instance == null) {
            synchronized (HrvDAO.class) {
                if (instance == null) {
                    instance = new HrvDAO(context);
                }
            }
        }
        return instance;
    }

    /**
    * @Description: 添加hrv数据
     * @method: addHrvRecordData
    */
    public void addHrvRecordData(String user_id,String device_id,String tired,String pressure,String heart,String time){
        // Acts as an upsert keyed on user_id and mt: a new row is inserted when none matches,
        // otherwise the matching row with the highest hid is overwritten.
        Cursor cursor = SqliteUtils.getInstance(context)
                .select("select * from hrv_data where user_id=? and mt=? order by hid desc", new String[]{user_id, time});
        // Positions the cursor for getString(0) in the update branch; on an empty result it just
        // returns false.
        cursor.moveToFirst();
        if (cursor.getCount() == 0) {
            ContentValues cv = new ContentValues();
            cv.put("user_id", user_id);
            cv.put("device_id", device_id);
            cv.put("tired", tired);
            cv.put("pressure", pressure);
            cv.put("heart", heart);
            cv.put("mt", time);
            SqliteUtils.getInstance(context).insert("hrv_data", cv);
        } else {
            ContentValues cv = new ContentValues();
            cv.put("user_id", user_id);
            cv.put("device_id", device_id);
            cv.put("tired", tired);
            cv.put("pressure", pressure);
            cv.put("heart", heart);
            cv.put("mt", time);
            // The update key is column 0 of the "select *" row, so hid must be the table's first
            // column. Only that one row changes; any other rows with the same user and time are
            // left as they are.
            SqliteUtils.getInstance(context).update("hrv_data", cv, "hid=?", new String[]{cursor.getString(0)});
        }
    }

    /**
     * 获取服务器上面最后上传的数据日期
     * @param ionSuccessListener
     */
    public void getLastUploadDate(final IonSuccessListener ionSuccessListener){
        if(VolleyUtils.isNetworkAvailable(context)){
            VolleyUtils.volleyListener listener= new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    // Any result other than "0" is dropped without calling the listener, so
                    // callers get no signal.
                    if (response.getString("result").equals("0")) {
                        ionSuccessListener.OnSuccess(response.getString("dt"));
                    }
                }
                @Override
                public void onErrorResponse(VolleyError error) {
                    // With an HTTP status the error is only logged. With no response at all, a
                    // toast is shown instead.
                    if (error.networkResponse != null) {
                        Log.d("getServerSportData", "onErrorResponse = " + error.getMessage() + "  ErrorStatusCode = " + error.networkResponse.statusCode);
                    } else
                        ToastUtils.show(context, R.string.unconnect_server);
                }
            };
            // The last_upgrade_url resource is a format string whose placeholder receives the
            // table name.
            VolleyUtils.doGet(context, String.format(context.getResources().getString(R.string.last_upgrade_url), "hrv_data"), listener);
        }else{
            ToastUtils.show(context, R.string.netRequestError);
        }
    }

    /**
    * @Description: 下载hrv数据
     * @method: getServerHrvData
    */
    public void getServerHrvData(final String user_id,final String start_time,final String end_time,final ICallBackListener iCallBackListener){
        if(VolleyUtils.isNetworkAvailable(context)){
            VolleyUtils.volleyListener listener= new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    if (response.getString("result").equals("0")) {
                        try {
                            JSONArray jsonArray = response.getJSONArray("data");
                            List<ContentValues> insertList = new ArrayList<>();
                            // Each server element is mapped back to local column names, and
                            // device_id is left unset. A missing key makes getInt or getString
                            // throw, and the catch below then drops the whole batch, because
                            // nothing is inserted until the loop finishes.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                ContentValues cv = new ContentValues();
                                cv.put("user_id",user_id);
                                cv.put("tired", json.getInt("fatigue"));
                                cv.put("pressure", json.getInt("press"));
                                cv.put("heart", json.getInt("hrv"));
                                cv.put("mt", json.getString("time"));
                                insertList.add(cv);
                            }
                            // Unlike addHrvRecordData, these rows go in without a lookup on
                            // user_id and mt.
                            if (insertList.size() > 0) {
                                SqliteUtils.getInstance(context).insertList("hrv_data", insertList);
                            }
                            Log.d("getServerHrvData", "下载HRV记录" + jsonArray.length() + "条");
                            // The refresh callback fires only when at least one record arrived; an
                            // empty array leaves the caller unnotified.
                            if (jsonArray.length() > 0) {
                                iCallBackListener.onRefresh();
                            }
                        }catch (Exception e){
                            Log.d("getServerHrvData",e.getMessage());
                        }
                    }
                }
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error.networkResponse != null) {
                        Log.d("getServerHrvData", "onErrorResponse = " + error.getMessage() + "  ErrorStatusCode = " + error.networkResponse.statusCode);
                    } else
                        ToastUtils.show(context, R.string.unconnect_server);
                }
            };
            // The times contain a space and colons, so they are URL-encoded; user_id is appended
            // unencoded.
            String url = context.getResources().getString(R.string.user_hrv_url)  + "?user_id=" + user_id + "&start_time=" + URLEncoder.encode(start_time) + "&end_time=" + URLEncoder.encode(end_time);
            VolleyUtils.doGet(context, url, listener);
        }else{
            ToastUtils.show(context,R.string.netRequestError);
        }
    }

    /**
     * 上传hrv记录
     */
    public void getUploadHrvData(String user_id,String lastUploadDate){
        try {
            // The strict ">" means a row stamped exactly at lastUploadDate is not sent again.
            String sqlStr = "select * from hrv_data where user_id=? and mt>?";
            Cursor cursor = SqliteUtils.getInstance(context).select(sqlStr, new String[]{user_id, lastUploadDate});
            if (cursor.getCount() > 0) {
                List<Map<String, String>> list_map = new ArrayList<>();
                // A fresh cursor sits before the first row, so moveToNext visits every row,
                // starting with the first.
                while (cursor.moveToNext()) {
                    Map<String, String> mapItem = new HashMap<>();
                    mapItem.put("fatigue", cursor.getString(cursor.getColumnIndex("tired")));
                    mapItem.put("press", cursor.getString(cursor.getColumnIndex("pressure")));
                    mapItem.put("hrv", cursor.getString(cursor.getColumnIndex("heart")));
                    mapItem.put("time", cursor.getString(cursor.getColumnIndex("mt")));
                    list_map.add(mapItem);
                }
                // Builds an array of objects with string values, e.g.
                // [{"fatigue":"30","press":"40","hrv":"55","time":"…"}].
                JSONArray jsonArray = new JSONArray(list_map);
                // Success is only logged. Nothing marks rows as uploaded locally, so the next
                // upload relies on the server's last date.
                this.uploadSportData(jsonArray.toString(), new ICallBackListener() {
                    @Override
                    public void onRefresh() {
                        Log.d("Upload","上传HRV记录数据成功");
                    }
                });
            }
        }catch (Exception e){
            Log.d("getUploadHrvData","上传数据出错");

        }
    }

    /**
     * 将记录数据上传到服务器
     * @param iCallBackListener
     */
    public void uploadSportData(String hrvDataArray, final ICallBackListener iCallBackListener){
        // The whole JSON array text travels as the single POST parameter "data".
        HashMap<String, String> params = new HashMap<>();
        params.put("data", hrvDataArray);
        if(VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    if (response.getString("result").equals("0")) {
                        if(!response.isNull("data"))
                            Log.d("upload_hrv_log", response.get("data").toString());
                        // The callback runs only when result is "0"; the "data" field is logged
                        // when present but not required.
                        iCallBackListener.onRefresh();
                    }
                }
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error.networkResponse != null) {
                        Log.d("getServerSportData", "onErrorResponse = " + error.getMessage() + "  ErrorStatusCode = " + error.networkResponse.statusCode);
                    } else
                        ToastUtils.show(context, R.string.unconnect_server);
                }
            };
            VolleyUtils.doPost(context, context.getResources().getString(R.string.user_hrv_url), params, listener);
        }else{
            ToastUtils.show(context,R.string.netRequestError);
        }
    }

    /**
     * 校验hrv记录数据
     * @param user_id
     * @param startDate
     * @param endDate
     */
    public String getCheckHrvRecordData(String user_id, String startDate, String endDate){
        // Widens whole days to timestamps: a day D becomes the range "D 00:00:00" to "D 23:59:59",
        // both ends inclusive.
        startDate = startDate + " 00:00:00";
        endDate = endDate + " 23:59:59";
        String strSQL = "select  count(*),max(mt) from hrv_data where user_id=? and mt>=? and mt<=? ";
        Cursor cursor = SqliteUtils.getInstance(context).select(strSQL, new String[]{user_id, startDate, endDate});
        cursor.moveToFirst();
        // count(*) always returns one row. max(mt) is null when the count is zero, so the count is
        // checked first and null is returned in that case.
        if(cursor.getInt(0)>0){
            return cursor.getString(1);
        }else{
            return null;
        }
    }

    /**
     * 获取hrv监测记录
     * @param user_id
     * @param startDate
     * @param endDate
     */
    public List<Map<String,Object>> getHrvRecord(String user_id, String startDate, String endDate) {
        startDate = startDate + " 00:00:00";
        endDate = endDate + " 23:59:59";
        String strSQL = "select * from hrv_data where user_id=? and mt>=? and mt<=? order by mt desc";
        Cursor hrv_record = SqliteUtils.getInstance(context).select(strSQL, new String[]{user_id, startDate, endDate});
        List<Map<String, Object>> list = new ArrayList<>();
        if (hrv_record.getCount() > 0) {
            while (hrv_record.moveToNext()) {

            }
        }
        return list;
    }

    /**
     * 获取最后的hrv测量记录数据
     * @param user_id
     * @return
     */
    public Map<String,String> getLastHrvRecord(String user_id){
        Map<String,String> map;
        try {
            map = new HashMap<>();
            // The upper bound is the current time moved by getDateTimePlus(…, 1). Rows stamped
            // after it are excluded, as are rows at or before the fixed lower bound in the query.
            currentTime = TimeUtils.getDateTimePlus(TimeUtils.getCurrentDateTime(),1);
            Cursor cursor = SqliteUtils.getInstance(context).select("select * from hrv_data where user_id=? and mt>'2017-01-01 00:00:00' and mt<=? order by mt desc limit 0,1", new String[]{user_id,currentTime});
            // No matching row yields null, not an empty map, so callers must null-check.
            if(cursor.getCount()>0){
                cursor.moveToFirst();
                map.put("fatigue",cursor.getString(cursor.getColumnIndex("tired")));
                map.put("press",cursor.getString(cursor.getColumnIndex("pressure")));
                map.put("hrv",cursor.getString(cursor.getColumnIndex("heart")));
                map.put("time",cursor.getString(cursor.getColumnIndex("mt")));
            }else{
                map = null;
            }
        }catch (Exception e){
            Log.d("getLastHrvRecord",e.getMessage());
            map = null;
        }
        return map;
    }

    /**
     * 获取某一天的最后一次hrv测量记录
     * @param user_id
     * @param date
     * @return
     */
    public Map<String,String> getHrvOneRecord(String user_id, String date){
        String startDate = date + " 00:00:00";
        String endDate = date + " 23:59:59";
        Map<String,String> map;
        try {
            map = new HashMap<>();
            // Returns only the latest measurement within the given day, through the same whole-day
            // widening as the other range queries.
            Cursor cursor = SqliteUtils.getInstance(context).select("select * from hrv_data where user_id=? and mt>=? and mt<=? order by mt desc limit 0,1", new String[]{user_id,startDate,endDate});
            if(cursor.getCount()>0){
                cursor.moveToFirst();
                map.put("fatigue",cursor.getString(cursor.getColumnIndex("tired")));
                map.put("press",cursor.getString(cursor.getColumnIndex("pressure")));
                map.put("hrv",cursor.getString(cursor.getColumnIndex("heart")));
                map.put("time",cursor.getString(cursor.getColumnIndex("mt")));
            }else{
                map = null;
            }
        }catch (Exception e){
            Log.d("getLastHrvRecord",e.getMessage());
            map = null;
        }
        return map;
    }

    /**
     * 是否有hrv数据
     * @param user_id
     * @return
     */
    public boolean isNullData(String user_id){
        // Returns true when the user has at least one row after the fixed cutoff, meaning data
        // exists, not that it is empty.
        Cursor cursor = SqliteUtils.getInstance(context).select("select count(*) from hrv_data where user_id=? and mt>'2017-01-01 00:00:00'", new String[]{user_id});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        if(count > 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 校验本地数据是否需要从服务器更新
     * @param user_id
     * @param start_time
     * @param end_time
     * @return
     */
    public String[] checkData(String user_id, String start_time, String end_time){
        start_time = start_time + " 00:00:00";
        end_time = end_time  + " 23:59:59";
        String[] dates = new String[2];
        Cursor cursor = SqliteUtils.getInstance(context).select("select count(*),max(mt) from hrv_data where user_id=? and mt>=? and mt<=? ", new String[]{user_id, start_time, end_time});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        // With local rows present, the range to download starts two units (per getDateTimePlusMin)
        // after the newest local mt and runs to now. This skips already-stored rows but can extend
        // past the requested end day.
        if(count>0){
            dates[0]=  TimeUtils.getDateTimePlusMin(cursor.getString(1),2);
            dates[1] = TimeUtils.getCurrentDateTime();
        }else{
            // With no local rows, the whole requested days are returned, already widened to full
            // timestamps, so callers must not append times again.
            dates[0] = start_time;
            dates[1] = end_time;
        }
        return dates;
    }

    /**
     * Receives the server's last upload timestamp; it is called only when the server reports
     * result "0".
     */
    public interface IonSuccessListener{
        void OnSuccess(String lastDate);
    }
    /**
     * Signals that the operation succeeded, so callers can reload their data.
     */
    public interface ICallBackListener{
        void onRefresh();
    }
}
