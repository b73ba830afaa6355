/*
 * Stores dynamic heart-rate readings in the local SQLite table dhr_data, grouped by a session uuid
 * that the server calls mid, and syncs them with a remote service through Volley. Uploads go from
 * getLastUploadDate to getUploadDHRData, which posts each session that changed after the server's
 * date through uploadDHRData. Downloads use nextDownloadDate or download_data to get session mids,
 * then download_data(user, age, mids) fetches the sessions missing locally and stores them with
 * addDHRData. The other queries feed date lists, per-day session summaries and chart data, and
 * getSportIntensity gives each stored reading its 0–3 status.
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicHRDAO {
    /**
     * volatile so that the double-checked lock in getInstance gives other threads a fully built
     * instance.
     */
    private static volatile DynamicHRDAO instance = null;
    /**
     * Used for resources, connectivity checks, toasts and SqliteUtils; for the singleton it is the
     * context passed on the first getInstance call.
     */
    private Context context;
    private String currentTime;

    public DynamicHRDAO(Context context) {
        this.context = context;
        currentTime = TimeUtils.getCurrentDateTime();
    }

    /**
     * Double-checked locking: the lock is taken only while instance is null, and the second check
     * stops two racing threads from both constructing one. Later calls return the existing
     * instance and ignore their context argument.
     */
    public static DynamicHRDAO getInstance(Context context) {
        if (instance == null) {
            synchronized (DynamicHRDAO.class) {
                if (instance == null) {
                    instance = new DynamicHRDAO(context);
                }
            }
        }
        return instance;
    }

    /**
     * Callback for getLastUploadDate; it receives the server's "dt" string, which getUploadDHRData
     * then uses as the lower rec_time bound.
     */
    public interface IonSuccessListener {
        void OnSuccess(String date);
    }

    /**
     * Asks the server for the last upload date of dhr_data. The listener fires only on result "0",
     * so on any other result, on a network error or when offline the caller gets no call.
     */
    public void getLastUploadDate(final IonSuccessListener ionSuccessListener) {
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener listener=new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    if (response.getString("result").equals("0")) {
                        ionSuccessListener.OnSuccess(response.getString("dt"));
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Timeouts and connection failures carry no networkResponse, so they are not
                    // logged at all.
                    if(error.networkResponse!=null){
                        Log.d("DHRRequest","onErrorResponse = " + error.getMessage() +"  ErrorStatusCode = " + error.networkResponse.statusCode);
                    }
                }
            };

            // The resource string is a format pattern, and "dhr_data" is substituted into it to
            // name the table whose date is wanted.
            String url = String.format(context.getResources().getString(R.string.last_upgrade_url),"dhr_data");
            VolleyUtils.doGet(context,url,listener);
        }else{
            ToastUtils.show(context,R.string.netRequestError);
        }
    }

    /**
     * Posts one session JSON string as the form field "data". onRefresh runs only when result is
     * "0"; any other result is only logged.
     */
    public void uploadDHRData(String dhrDataArray, final ICallBackListener iCallBackListener) {
        HashMap<String,String> params=new HashMap<String,String>();
        params.put("data",dhrDataArray);
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener listener=new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    if (response.getString("result").equals("0")) {
                        if (!response.isNull("data")) {
                            Log.d("upload_dhr_log",response.toString());
                        }
                        iCallBackListener.onRefresh();
                    } else {
                        Log.d("upload_dhr_log",response.toString());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if(error.networkResponse!=null){
                        Log.d("DHRRequest","onErrorResponse = " + error.getMessage() +"  ErrorStatusCode = " + error.networkResponse.statusCode);
                    }
                }
            };
            VolleyUtils.doPost(context,context.getResources().getString(R.string.user_dhr_url),params,listener);
        }else{
            ToastUtils.show(context,R.string.netRequestError);
        }
    }

    /**
     * Inserts a single reading and derives its status from age and dhr through getSportIntensity.
     * Any exception from the insert is logged and swallowed, so callers get no failure signal.
     */
    public void addDHRData(String user_id, String device_id, int age, int dhr, String uuid, String time) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("user_id", user_id);
            cv.put("device_id", device_id);
            cv.put("dhr_data", dhr);
            cv.put("uuid", uuid);
            cv.put("status", getSportIntensity(age, dhr));
            cv.put("rec_time", time);
            SqliteUtils.getInstance(context).insert("dhr_data", cv);
        } catch (Exception e) {
            Log.d("addDHRData", e.getMessage() + "");
        }
    }

    /**
     * Lists of more than 400 rows go to insertList in chunks of at most 400, smaller lists go in
     * one call, and an empty list does nothing.
     */
    public void addDHRData(List<ContentValues> valuesList) {
        try {
            Log.d("addDHRData", "valuesList.size=" + String.valueOf(valuesList.size()));
            if (valuesList.size() > 0) {
                if (valuesList.size() > 400) {
                    int i = 0;
                    List<ContentValues> insertList = new ArrayList<>();
                    for (ContentValues item : valuesList) {
                        insertList.add(item);
                        i++;
                        // Flushes on every 400th row and on the last row, so 1000 rows go in as
                        // 400, 400 and 200.
                        if (i % 400 == 0 || i == valuesList.size()) {
                            Log.d("addDHRData", "insertList.size=" + String.valueOf(insertList.size()));
                            SqliteUtils.getInstance(context).insertList("dhr_data", insertList);
                            // Cleared after each flush so the next chunk starts empty and no row
                            // is passed twice.
                            insertList.clear();
                        }
                    }
                } else {
                    SqliteUtils.getInstance(context).insertList("dhr_data", valuesList);
                }
            }
        } catch (Exception e) {
            Log.d("addDHRData", e.getMessage() + "");
        }
    }

    /**
     * Builds and uploads one JSON payload per session that has readings newer than lastUploadDate.
     * rec_time is compared as text, which orders correctly only for fixed-width timestamps like
     * the ones getDHR_ListData slices with substring.
     */
    public void getUploadDHRData(String user_id, String lastUploadDate) {
        Cursor cursorGroup = SqliteUtils.getInstance(context).select("select distinct uuid from dhr_data where user_id=? and rec_time>? order by rec_time asc", new String[]{user_id, lastUploadDate});
        if (cursorGroup.getCount() > 0) {
            while (cursorGroup.moveToNext()) {
                String uuid = "";
                // A null uuid becomes "" so that the per-session query still gets a bind value.
                if (cursorGroup.getString(0) == null) {
                    uuid = "";
                } else {
                    uuid = cursorGroup.getString(0);
                }
                // Fetches every row of the session, not only the newer rows or this user's rows,
                // so a session that gained rows after the last upload is sent whole.
                Cursor cursor = SqliteUtils.getInstance(context).select("select * from dhr_data where uuid=? order by rec_time asc ", new String[]{uuid});
                if (cursor.getCount() > 0) {
                    List<Map<String, String>> list_map = new ArrayList<>();
                    String mid = "";
                    String mdate = "";
                    while (cursor.moveToNext()) {
                        Map<String, String> mapItem = new HashMap<>();
                        // mid stays "" until the first row is read, so mid and mdate come from the
                        // session's earliest row by rec_time.
                        if (mid.equals("")) {
                            mid = cursor.getString(cursor.getColumnIndex("uuid"));
                            mdate = cursor.getString(cursor.getColumnIndex("rec_time"));
                            Log.d("UploadTime", "------------------------------------------------------------" + mdate);
                        }
                        mapItem.put("hr", cursor.getString(cursor.getColumnIndex("dhr_data")));
                        mapItem.put("time", cursor.getString(cursor.getColumnIndex("rec_time")));
                        list_map.add(mapItem);
                    }

                    JSONArray jsonArray = new JSONArray(list_map);
                    // Payload shape: mid is the uuid, time is the first rec_time, and d is an
                    // array of {hr, time} objects. Each session is posted separately and
                    // asynchronously.
                    String jsonData = "{mid:\"" + mid + "\",time:\"" + mdate + "\",d:" + jsonArray.toString() + "}";
                    uploadDHRData(jsonData, new ICallBackListener() {
                        @Override
                        public void onRefresh() {
                            Log.d("Upload","上传运动心率数据成功");
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns each distinct calendar day on which the user has readings, newest first. SQLite
     * date() yields null for a rec_time it cannot parse, so such rows are dropped, along with any
     * literal "null" string.
     */
    public List<String> getMeasureDateList(String user_id) {
        List<String> mDateList = new ArrayList<>();
        Cursor cursor = SqliteUtils.getInstance(context).select("select date(rec_time) from dhr_data where user_id=? group by date(rec_time) order by rec_time desc ", new String[]{user_id});
        int count = cursor.getCount();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String date = cursor.getString(0);
                if (date != null && !date.equals("null")) {
                    mDateList.add(date);
                }
            }
        }
        return mDateList;
    }

    /**
     * Lists up to 20 sessions of the user with readings on the given day. txtHrDate is the first
     * 10 characters of the session's earliest rec_time, and txtHrTime joins characters 11–19 of
     * the earliest and latest, e.g. "08:00:00 - 08:45:10".
     */
    public List<Map<String, Object>> getDHR_ListData(String user_id, String date) {
        String startDate = date + " 00:00:00";
        String endDate = date + " 23:59:59";
        List<Map<String, Object>> list = new ArrayList<>();
        Cursor cursorGroup = SqliteUtils.getInstance(context).select("select uuid from dhr_data where user_id=? and rec_time>=? and rec_time<=? group by uuid order by rec_time desc limit 20 ", new String[]{user_id, startDate, endDate});
        if (cursorGroup.getCount() > 0) {
            while (cursorGroup.moveToNext()) {
                try {
                    // min and max run over the whole session uuid, not only the selected day, so a
                    // session that crosses midnight shows its full span.
                    Cursor cursorMinTime = SqliteUtils.getInstance(context).select("select min(rec_time) from dhr_data where uuid=? ", new String[]{cursorGroup.getString(0)});
                    Cursor cursorMaxTime = SqliteUtils.getInstance(context).select("select max(rec_time) from dhr_data where uuid=? ", new String[]{cursorGroup.getString(0)});
                    cursorMinTime.moveToFirst();
                    cursorMaxTime.moveToFirst();
                    Map<String, Object> map = new HashMap<>();
                    map.put("uuid", cursorGroup.getString(0));
                    map.put("txtHrDate", cursorMinTime.getString(0).substring(0, 10));
                    map.put("txtHrTime", cursorMinTime.getString(0).substring(11, 19) + " - " + cursorMaxTime.getString(0).substring(11, 19));
                    list.add(map);
                } catch (Exception e) {
                    // If reading or slicing those times fails, for example because a rec_time is
                    // null or shorter than 19 characters, every row of that session is deleted and
                    // the session is left out of the list.
                    SqliteUtils.getInstance(context).delete("dhr_data", "uuid=?", new String[]{cursorGroup.getString(0)});
                }
            }
        }

        return list;
    }

    /**
     * Returns chart data for one session. listData holds every reading as a Double, minTime and
     * maxTime are the rec_time of the first and last row returned, and centerTime is the middle
     * row's time. The query has no ORDER BY, so these values follow the cursor's row order, and an
     * unknown uuid gives an empty map.
     */
    public HashMap<String, Object> getChart_dataSet(String uuid) {
        HashMap<String, Object> map = new HashMap<>();
        List<Double> hr_list = new ArrayList<>();
        Cursor cursor = SqliteUtils.getInstance(context).select("select * from dhr_data where uuid=? ", new String[]{uuid});
        int count = cursor.getCount();
        if (count > 0) {
            while (cursor.moveToNext()) {
                hr_list.add(cursor.getDouble(cursor.getColumnIndex("dhr_data")));
            }

            cursor.moveToFirst();
            String minTime = cursor.getString(cursor.getColumnIndex("rec_time"));
            String centerTime = "";
            // centerTime is filled only for more than two rows; with one or two rows it stays "".
            if (count > 2) {
                int offset = count / 2;
                // move is relative to the first row, so a count of 5 gives offset 2 and lands on
                // index 2, the third row.
                cursor.move(offset);
                centerTime = cursor.getString(cursor.getColumnIndex("rec_time"));
            }
            cursor.moveToLast();
            String maxTime = cursor.getString(cursor.getColumnIndex("rec_time"));
            map.put("listData", hr_list);
            map.put("minTime", minTime);
            map.put("centerTime", centerTime);
            map.put("maxTime", maxTime);

        }
        return map;
    }

    /**
     * Returns the row with the largest dhr_id in the whole table, but only if that row belongs to
     * user_id; otherwise the cursor is empty. The caller receives the open cursor.
     */
    public Cursor getLast_DHRData(String user_id) {
        Cursor cursor = SqliteUtils.getInstance(context).select("select * from dhr_data where user_id=? and dhr_id= (select max(dhr_id) from dhr_data)", new String[]{user_id});
        return cursor;
    }

    /**
     * Works out a fetch window for the days start_time to end_time and returns it as {start, end}.
     * If the user already has readings there, start is the newest rec_time passed through
     * TimeUtils.getDateTimePlusMin with 1, and end is the current time. Otherwise the window is
     * start_time 00:00:00 to end_time 23:59:59.
     */
    public String[] checkData(String user_id, String start_time, String end_time) {
        String s = start_time + " 00:00:00";
        String s1 = end_time + " 23:59:59";
        String[] dates = new String[2];
        Cursor cursor = SqliteUtils.getInstance(context).select("select count(*),max(rec_time) from dhr_data where user_id=? and rec_time>=? and rec_time<=?", new String[]{user_id, s, s1});
        cursor.moveToFirst();
        // count(*) always yields one row, so moveToFirst succeeds even when nothing matches.
        int count = cursor.getInt(0);
        if (count > 0) {
            dates[0] = TimeUtils.getDateTimePlusMin(cursor.getString(1), 1);
            dates[1] = TimeUtils.getCurrentDateTime();
        } else {
            dates[0] = s;
            dates[1] = s1;
        }

        return dates;
    }

    /**
     * Resumes a download from the newest local reading in the day range, or from the range start
     * if there is none, up to the current time. The resulting mid list goes to iSuccessListener.
     */
    public void nextDownloadDate(String user_id, String start_time, String end_time, final ISuccessListener iSuccessListener) {
        String s = start_time + " 00:00:00";
        String s1 = end_time + " 23:59:59";
        // max(rec_time) is null when the user has no rows in the range; the range start is then
        // used as start_time.
        Cursor cursor = SqliteUtils.getInstance(context).select("select max(rec_time) from dhr_data where user_id=? and rec_time>=? and rec_time<=?", new String[]{user_id, s, s1});
        cursor.moveToFirst();
        String lastTime = cursor.getString(0);
        download_data(user_id, lastTime == null ? s : lastTime, TimeUtils.getCurrentDateTime(), iSuccessListener);
    }

    /**
     * Asks the server which sessions exist for the user between start_time and end_time.
     */
    public void download_data(String user_id, String start_time, String end_time, final ISuccessListener iSuccessListener) {
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    String result = response.getString("result");
                    List<String> list = new ArrayList<>();
                    if (result.equals("0")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            // Elements without a mid are skipped.
                            if (!json.isNull("mid")) {
                                list.add(json.getString("mid"));
                            }
                        }
                        Log.d("download_dhr_mid_data", "下载动态心率mid记录" + jsonArray.length() + "条");
                        if (list.size() > 0) {
                            // Duplicate mids are removed through a HashSet, which also drops the
                            // server's order; mids [a, b, a] become two entries in either order.
                            HashSet h = new HashSet(list);
                            list.clear();
                            list.addAll(h);
                        }
                        Log.d("download_dhr_mid_data", "下载动态心率mid记录，去重后" + list.size() + "条");
                        // Called with the deduplicated list even when it is empty; on a result
                        // other than "0" it is not called.
                        iSuccessListener.OnSuccess(list);
                    } else {
                        if (!response.isNull("msg")) {
                            Log.d("download_dhr_mid_data", response.getString("msg") + "");
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if(error.networkResponse!=null){
                        Log.d("DHRRequest","onErrorResponse = " + error.getMessage() +"  ErrorStatusCode = " + error.networkResponse.statusCode);
                    }
                }
            };
            // Both times are URL-encoded because they contain a space and colons.
            String url = context.getResources().getString(R.string.user_dhr_url) + "?user_id=" + user_id + "&start_time=" + URLEncoder.encode(start_time) + "&end_time=" + URLEncoder.encode(end_time);
            VolleyUtils.doGet(context, url,listener);
        }else{
            ToastUtils.show(context,R.string.netRequestError);
        }
    }

    /**
     * Fetches only sessions that have no local rows yet, so repeated syncs do not insert a session
     * twice. Each fetch is asynchronous, so the method returns before any data is stored.
     */
    public void download_data(String user_id, int age, List<String> midList) {
        for (String mid : midList) {
            Cursor cursor = SqliteUtils.getInstance(context).select("select count(*) from dhr_data where uuid=? ", new String[]{mid});
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            if (count <= 0) {
                getServerDHRData(user_id, age, mid, new ICallBackListener() {
                    @Override
                    public void onRefresh() {
                        Log.d("download_data", "DHR数据同步成功");
                    }
                });
            }
        }
    }

    /**
     * Downloads one session's readings by mid and stores them with uuid set to mid and status from
     * getSportIntensity(age, hr). device_id is left unset.
     */
    public void getServerDHRData(final String user_id, final int age, final String mid, final ICallBackListener iCallBackListener) {
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    if (response.getString("result").equals("0")) {
                        try{
                            JSONArray jsonArr = response.getJSONArray("data");
                            List<ContentValues> insertList = new ArrayList<>();
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject json = jsonArr.getJSONObject(i);
                                ContentValues cv = new ContentValues();
                                cv.put("uuid", mid);
                                cv.put("user_id", user_id);
                                cv.put("dhr_data", json.getString("hr"));
                                // A non-integer hr throws here. The surrounding catch logs it,
                                // nothing from this response is stored, and the callback is
                                // skipped.
                                cv.put("status", getSportIntensity(age, Integer.valueOf(json.getString("hr"))));
                                cv.put("rec_time", json.getString("time"));
                                insertList.add(cv);
                            }
                            if (insertList.size() > 0) {
                                // Goes through the chunked addDHRData, so a large session is
                                // inserted in batches of 400.
                                addDHRData(insertList);
                            }
                            Log.d("下载mid_" + mid, "运动心率" + jsonArr.length() + "记录");
                            // Runs on result "0" even when the session had no readings.
                            iCallBackListener.onRefresh();
                        }
                        catch(Exception e){
                            Log.d("getServerDHRData","数据存储出错-"+e.getMessage());
                        }
                    } else {
                        if (!response.isNull("msg")) {
                            Log.d("getServerDHRData", response.getString("msg") + "");
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if(error.networkResponse!=null){
                        Log.d("DHRRequest","onErrorResponse = " + error.getMessage() +"  ErrorStatusCode = " + error.networkResponse.statusCode);
                    }
                }
            };
            //拼接url
            String url = String.format(context.getResources().getString(R.string.user_dhr_url) + "/" + mid);
            VolleyUtils.doGet(context, url, listener);
        }else{
            ToastUtils.show(context,R.string.netRequestError);
        }
    }

    /**
     * Receives a session's readings as floats, plus the counts of readings at intensity 1, 2 and 3
     * as A, B and C.
     */
    public interface ISuccessHRListener {
        public void OnSuccess(List<Float> hrList, int A, int B, int C);
    }

    /**
     * Fetches one session's readings for display without storing them. No intensity is computed
     * here, so A, B and C are passed as 0.
     */
    public void getServerDHRData(String mid, final ISuccessHRListener iSuccessHRListener) {
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    if (response.getString("result").equals("0")) {
                        JSONArray jsonArr = response.getJSONArray("data");
                        List<Float> hrList = new ArrayList<>();
                        int A = 0, B = 0, C = 0;
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject json = jsonArr.getJSONObject(i);
                            hrList.add((float) json.getInt("hr"));
                        }
                        iSuccessHRListener.OnSuccess(hrList, A, B, C);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if(error.networkResponse!=null){
                        Log.d("DHRRequest","onErrorResponse = " + error.getMessage() +"  ErrorStatusCode = " + error.networkResponse.statusCode);
                    }
                }
            };
            String url = context.getResources().getString(R.string.user_dhr_url) + "/" + mid;
            VolleyUtils.doGet(context,url,listener);
        }else{
            ToastUtils.show(context,R.string.netRequestError);
        }
    }

    /**
     * Fetches readings for a time range with d=1 and summarises only the first element of the
     * returned data. Every hr goes into hrList, and A, B and C count the readings at intensity 1,
     * 2 and 3; intensity-0 readings appear in hrList but in no count. At age 20, hr values 90,
     * 110, 130 and 150 give A=1, B=1 and C=1.
     */
    public void getServerDHRData(final String user_id,final int age,  String start_time, String end_time, final ISuccessHRListener iSuccessHRListener) {
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    if (response.getString("result").equals("0")) {
                        try{
                            JSONArray jsonArr = response.getJSONArray("data");
                            List<Float> hrList = new ArrayList<>();
                            int A = 0, B = 0, C = 0;
                            if (jsonArr.length() > 0) {
                                // If data is empty or its "d" is null, the listener gets an empty
                                // list and zero counts.
                                JSONObject jsonObject = jsonArr.getJSONObject(0);
                                if (!jsonObject.isNull("d")) {
                                    JSONArray jsonArr1;
                                    try{
                                        jsonArr1 = jsonObject.getJSONArray("d");
                                    }
                                    catch(Exception e){
                                        String jsonStr = jsonObject.getString("d");
                                        jsonArr1=new JSONArray(jsonStr);
                                    }
                                    for (int i = 0; i < jsonArr1.length(); i++) {
                                        JSONObject json = jsonArr1.getJSONObject(i);
                                        Integer hr = json.getInt("hr");
                                        int intensity = getSportIntensity(age, hr);
                                        if(intensity==1){
                                            A++;
                                        }
                                        else if(intensity==2){
                                            B++;
                                        }
                                        else if(intensity==3){
                                            C++;
                                        }

                                        hrList.add((float) hr);
                                    }
                                }
                            }
                            // Any failure inside the try, including a malformed "d", is logged,
                            // and the listener is not called.
                            iSuccessHRListener.OnSuccess(hrList, A, B, C);
                        }
                        catch(Exception e)
                        {Log.d("hrData",e.getMessage());}

                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if(error.networkResponse!=null){
                        Log.d("DHRRequest","onErrorResponse = " + error.getMessage() +"  ErrorStatusCode = " + error.networkResponse.statusCode);
                    }
                }
            };
            String url = context.getResources().getString(R.string.user_dhr_url) + "?user_id=" + user_id + "&start_time=" + URLEncoder.encode(start_time) + "&end_time=" + URLEncoder.encode(end_time)+"&d="+1;
            VolleyUtils.doGet(context, url,listener);
        }else{
            ToastUtils.show(context,R.string.netRequestError);
        }
    }

    /**
     * Returns the same three thresholds that getSportIntensity uses: 50%, 60% and 70% of 220 minus
     * age, each truncated to int. Age 20 gives low 100, middle 120 and high 140.
     */
    public Map<String, Integer> getSportIntensityValue(int age) {
        Map<String, Integer> map = new HashMap<>();
        int range = (int) ((220 - age) * 0.5f);
        int range1 = (int) ((220 - age) * 0.6f);
        int range2 = (int) ((220 - age) * 0.7f);
        map.put("low", range);
        map.put("middle", range1);
        map.put("high", range2);
        return map;
    }

    /**
     * Classifies a heart rate against those thresholds. At age 20, 99 and below give 0, 100 to 120
     * give 1, 121 to 140 give 2, and 141 and up give 3. Every int falls into one of the branches,
     * so the initial -1 is not returned.
     */
    public int getSportIntensity(int age, int hr) {
        int state = -1;
        int range = (int) ((220 - age) * 0.5f);
        int range1 = (int) ((220 - age) * 0.6f);
        int range2 = (int) ((220 - age) * 0.7f);
        if (hr < range) {
            state = 0;
        } else if (hr >= range && hr <= range1) {
            state = 1;
        } else if (hr >= range1 && hr <= range2) {
            state = 2;
        } else if (hr > range2) {
            state = 3;
        }

        return state;
    }

    /**
     * Receives the deduplicated session mids found by download_data.
     */
    public interface ISuccessListener {
        public void OnSuccess(List<String> midList);
    }
    /**
     * Plain completion callback, run after a successful upload or session download.
     */
    public interface ICallBackListener {
        public void onRefresh();
    }
}
