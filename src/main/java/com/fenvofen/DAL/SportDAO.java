/*
 * Stores exercise sessions in the local sport_record table, syncs them with a server over Volley,
 * and derives summaries and heart-rate intensity bands from the table and from dhr_data. Local
 * writes go through SqliteUtils. Network methods report back through ICallBackListener or
 * IonSuccessListener only when the response's result field is "0". Nothing is reported when the
 * device is offline or the request fails. The currentTime field is shared scratch state that
 * several query methods overwrite before use, so its value reflects only the most recent call.
 */
package com.fenvofen.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenvofen.Model.SportInfo;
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

public class SportDAO {
    private Context context;
    private String currentTime;
    /**
     * Shared instance built lazily by getInstance; volatile so the double-checked read below sees
     * a fully constructed object.
     */
    private static volatile SportDAO instance = null;

    public SportDAO(Context context) {
        this.context = context;
    }

    /**
     * 获取单例模式
     *
     * @return 返回SportDAO实例
     */
    public static SportDAO getInstance(Context context) {
        // Double-checked locking: the unsynchronized check skips the lock once the instance
        // exists. The instance keeps the context given on the first call, and later contexts are
        // ignored.
        if (instance == null) {
            synchronized (SportDAO.class) {
                if (instance == null) {
                    instance = new SportDAO(context);
                }
            }
        }
        return instance;
    }

    /**
     * 添加运动数据
     *
     * @param user_id 用户id
     */
    public void addSportRecordData(String user_id, Integer height, Integer weight, String device_id, int sprotSteps, int timeLen, String startDate) {
        // The session window runs from startDate to startDate plus timeLen minutes; the same
        // window is both the duplicate test and the stored end time.
        String endDate = TimeUtils.getDateTimePlusMin(startDate, timeLen);

        // A row counts as already recorded when it lies entirely inside the new window, so
        // re-sending the same session updates it instead of adding a copy.
        String sqlStri = "select * from sport_record where user_id=? and sport_startTime>=? and sport_endTime<= ?";
        Cursor cursor = SqliteUtils.getInstance(context).select(sqlStri, new String[]{user_id, startDate, endDate});

        cursor.moveToFirst();
        // The SportInfo values for distance and calories are stored multiplied by 1000. The read
        // methods below recompute them from steps, height and weight rather than reading these
        // columns back.
        if (cursor.getCount() == 0) {
            ContentValues cv = new ContentValues();
            cv.put("user_id", user_id);
            cv.put("device_id", device_id);
            cv.put("sport_step", sprotSteps);
            cv.put("sport_startTime", startDate);

            SportInfo sportInfo = new SportInfo();
            sportInfo.setSteps(sprotSteps, height, weight);

            cv.put("sport_distance", sportInfo.getDistance() * 1000);
            cv.put("sport_kcal", sportInfo.getkCal() * 1000);
            cv.put("sport_endTime", endDate);
            cv.put("sport_Time", timeLen);
            cv.put("rec_time", TimeUtils.getCurrentDateTime());
            SqliteUtils.getInstance(context).insert("sport_record", cv);
        } else {
            ContentValues cv = new ContentValues();
            cv.put("sport_step", sprotSteps);
            cv.put("sport_startTime", startDate);
            cv.put("sport_endTime", endDate);
            cv.put("sport_Time", timeLen);
            SportInfo sportInfo = new SportInfo();
            sportInfo.setSteps(sprotSteps, height, weight);

            cv.put("sport_distance", sportInfo.getDistance() * 1000);
            cv.put("sport_kcal", sportInfo.getkCal() * 1000);

            SqliteUtils.getInstance(context).update("sport_record", cv, "sport_id=?",
                    new String[]{cursor.getString(0)});
        }
    }

    /**
     * Asks the server for the last upload time of sport data and hands the returned "dt" string to
     * the listener. Offline it only shows a toast and the listener is never called.
     */
    public void getLastUploadDate(final SportDAO.IonSuccessListener ionSuccessListener) {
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
                    if (error.networkResponse != null) {
                        Log.d("getServerSportData", "onErrorResponse = " + error.getMessage() + "  ErrorStatusCode = " + error.networkResponse.statusCode);
                    }
                }
            };
            // The URL resource is a format string whose placeholder is filled with "sport_data".
            VolleyUtils.doGet(context,String.format(context.getResources().getString(R.string.last_upgrade_url),"sport_data") ,listener);
        }
        else {
            ToastUtils.show(context, R.string.netRequestError);

        }

    }

    /**
     * 从服务器读取运动数据
     *
     * @param user_id 用户id
     */
    public void getServerSportData(final String user_id, String start_time, String end_time, final ICallBackListener iCallBackListener) {
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener listener=new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    if (response.getString("result").equals("0")) {
                        try {
                            JSONArray jsonArray = response.getJSONArray("data");
                            List<ContentValues> insertList = new ArrayList<>();
                            // Each server item is checked against the table one by one, but new
                            // rows are collected and written in one insertList call after the
                            // loop.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);

                                String sqlStr = "select * from sport_record where user_id=? and sport_startTime=? ";
                                Cursor cursor = SqliteUtils.getInstance(SportDAO.this.context).select(sqlStr, new String[]{user_id, json.getString("start_time")});
                                int count = cursor.getCount();
                                cursor.close();
                                // The server's distance and calorie values are stored as received,
                                // without the 1000 factor used by addSportRecordData; the end time
                                // is again start plus duration minutes.
                                if (count == 0) {
                                    ContentValues cv = new ContentValues();
                                    cv.put("user_id", user_id);
                                    cv.put("sport_step", json.getInt("steps"));
                                    cv.put("sport_startTime", json.getString("start_time"));
                                    cv.put("sport_distance", json.getInt("distance"));
                                    cv.put("sport_kcal", json.getInt("calorie"));
                                    String endDate = TimeUtils.getDateTimePlusMin(json.getString("start_time"), json.getInt("duration"));
                                    cv.put("sport_endTime", endDate);
                                    cv.put("sport_Time", json.getInt("duration"));
                                    cv.put("rec_time", TimeUtils.getCurrentDateTime());

                                    insertList.add(cv);
                                }
                            }
                            if (insertList.size() > 0) {
                                SqliteUtils.getInstance(SportDAO.this.context).insertList("sport_record", insertList);
                            }

                            Log.d("getServerSportData", "下载运动记录" + jsonArray.length() + "条");
                            // onRefresh fires whenever the server returned at least one item, even
                            // if every item was a duplicate and nothing was inserted.
                            if (jsonArray.length() > 0) {
                                iCallBackListener.onRefresh();
                            }
                        } catch (Exception e) {
                            Log.d("getServerSportData", e.getMessage());
                        }

                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error.networkResponse != null) {
                        Log.d("getServerSportData", "onErrorResponse = " + error.getMessage() + "  ErrorStatusCode = " + error.networkResponse.statusCode);
                    }
                }
            };
            // start_time and end_time are URL-encoded with the single-argument URLEncoder.encode,
            // which uses the platform default charset; user_id is appended as is.
            String url = context.getResources().getString(R.string.user_sport_url) +
                    "?user_id=" + user_id + "&start_time=" + URLEncoder.encode(start_time) + "&end_time=" + URLEncoder.encode(end_time);

            VolleyUtils.doGet(context, url,listener);

        }
        else {
            ToastUtils.show(context, R.string.netRequestError);
        }

    }

    /**
     * 上传本地未上传的运动记录数据
     *
     */
    public void getUploadSportData(final String user_id, final String lastUploadDate) {
        try {
            String sqlStr = "select * from sport_record where user_id=? and sport_startTime>?";
            Cursor cursor = SqliteUtils.getInstance(context).select(sqlStr, new String[]{user_id, lastUploadDate});
            if (cursor.getCount() > 0) {

                List<Map<String, String>> list_map = new ArrayList<Map<String, String>>();

                // A fresh cursor sits before the first row, so moveToNext visits every row,
                // including the first.
                while (cursor.moveToNext()) {
                    Map<String, String> mapItem = new HashMap<String, String>();
                    mapItem.put("start_time", cursor.getString(cursor.getColumnIndex("sport_startTime")));
                    mapItem.put("duration", cursor.getString(cursor.getColumnIndex("sport_Time")));
                    mapItem.put("steps", cursor.getString(cursor.getColumnIndex("sport_step")));
                    mapItem.put("distance", cursor.getString(cursor.getColumnIndex("sport_distance")));
                    mapItem.put("calorie", cursor.getString(cursor.getColumnIndex("sport_kcal")));

                    // The heart-rate window is half-open: strictly after the start time, up to and
                    // including start plus sport_Time minutes.
                    String sql = "select uuid from dhr_data where user_id=? and rec_time>? and rec_time<=? limit 0,1";

                    try{
                        String endDate = TimeUtils.getDateTimePlusMin(cursor.getString(cursor.getColumnIndex("sport_startTime")), cursor.getInt(cursor.getColumnIndex("sport_Time")));
                        Cursor cursor1 = SqliteUtils.getInstance(context).select(sql, new String[]{user_id, cursor.getString(cursor.getColumnIndex("sport_startTime")), endDate});

                        if (cursor1.getCount() > 0) {
                            cursor1.moveToFirst();
                            mapItem.put("mid", cursor1.getString(0));
                        } else {
                            mapItem.put("mid", "null");
                        }
                        cursor1.close();
                    }
                    catch(Exception e){
                        mapItem.put("mid", "null");
                    }


                    list_map.add(mapItem);
                }

                // org.json turns each Map into a JSONObject, so the payload is an array of objects
                // whose values are all strings.
                JSONArray jsonArray = new JSONArray(list_map);

                uploadSportData(jsonArray.toString(), new ICallBackListener() {
                    @Override
                    public void onRefresh() {
                        Log.d("Upload", "上传运动记录数据成功");
                    }
                });


            }
        } catch (Exception e) {
            // Any failure while reading or building the payload is only logged, and nothing is
            // uploaded.
            Log.d("getUploadSportData", "上传数据出错");
        }
    }

    /**
     * 上传运动数据到服务器
     * @param sportDataArray 运动数据
     */
    public void uploadSportData(String sportDataArray, final ICallBackListener iCallBackListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("data", sportDataArray);

        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener listener=new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    if (response.getString("result").equals("0")) {
                        if (!response.isNull("data")) {
                            Log.d("upload_sport_log", response.get("data").toString());
                        }

                        iCallBackListener.onRefresh();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error.networkResponse != null) {
                        Log.d("getServerSportData", "onErrorResponse = " + error.getMessage() + "  ErrorStatusCode = " + error.networkResponse.statusCode);
                    }
                }
            };
            VolleyUtils.doPost(context, context.getResources().getString(R.string.user_sport_url),params,listener);
        }
        else {
            ToastUtils.show(context, R.string.netRequestError);
        }

    }


    public Long[] getSportTotalTime(String user_id) {
        // The upper bound is the current time shifted forward by one unit of getDateTimePlus, so a
        // record stamped at the current moment is still included.
        currentTime = TimeUtils.getDateTimePlus(TimeUtils.getCurrentDateTime(), 1);

        // Timestamps are compared as text, which orders correctly for the "yyyy-MM-dd HH:mm:ss"
        // layout used throughout. The fixed lower bound excludes rows whose start time falls
        // before it.
        String strSQL = "select sum(sport_Time) from sport_record where user_id=? and sport_startTime>'2017-01-01 01:00:00' and sport_startTime<=?";
        Cursor cursor = SqliteUtils.getInstance(context).select(
                strSQL, new String[]{user_id, currentTime});

        cursor.moveToFirst();
        // With no matching rows, sum() yields NULL and Cursor.getInt reads it as 0. getMinute2Time
        // then splits the minute total into its parts.
        Long[] time = TimeUtils.getMinute2Time(cursor.getInt(0));

        return time;

    }

    /**
     * Expands two day strings to cover the whole first and last day. It returns the latest
     * sport_startTime in that span, or null when the span has no records.
     */
    public String getCheckSportRecordData(String user_id, String startDate, String endDate) {
        startDate += " 00:00:00";
        endDate += " 23:59:59";
        String strSQL = "select  count(*),max(sport_startTime) from sport_record where user_id=? and sport_startTime>=? and sport_startTime<=? ";
        Cursor cursor = SqliteUtils.getInstance(context).select(strSQL,
                new String[]{user_id, startDate, endDate});

        cursor.moveToFirst();

        if ((cursor.getInt(0) > 0)) {
            return cursor.getString(1);
        } else {
            return null;
        }

    }

    /**
     * Builds one display map per record in the day range, newest first, skipping records that
     * start after the shifted current time. Distance and calories are recomputed from steps with
     * the given height and weight, not read from the stored columns.
     */
    public List<Map<String, Object>> getSportRecord(String user_id, String startDate, String endDate, Integer height, Integer weight) {
        startDate += " 00:00:00";
        endDate += " 23:59:59";

        String strSQL = "select * from sport_record where user_id=? and sport_startTime>=? and sport_startTime<=? and sport_startTime<=? order by sport_startTime desc";
        currentTime = TimeUtils.getDateTimePlus(TimeUtils.getCurrentDateTime(), 1);

        Cursor sportRecord = SqliteUtils.getInstance(context).select(strSQL, new String[]
                {user_id, startDate, endDate, currentTime});

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        if (sportRecord.getCount() > 0) {
            while (sportRecord.moveToNext()) {
                String sTime = sportRecord.getString(sportRecord.getColumnIndex("sport_startTime"));
                String eTime = sportRecord.getString(sportRecord.getColumnIndex("sport_endTime"));

                Long sport_Time = sportRecord.getLong(sportRecord.getColumnIndex("sport_Time"));
                SportInfo sportInfo = new SportInfo();
                int sportSteps = sportRecord.getInt(sportRecord.getColumnIndex("sport_step"));
                sportInfo.setSteps(sportSteps, height, weight);


                Map<String, Object> map = new HashMap<>();
                map.put("desc", String.format(context.getString(R.string.sport_record_time_len), sport_Time));
                map.put("sportTime", sport_Time);
                // For a start time laid out as "YYYY-MM-DD hh:mm:ss", substring(5, 16) keeps
                // "MM-DD hh:mm" and the replace turns it into "MM.DD hh:mm".
                map.put("start_time", sTime.substring(5, 16).replace('-', '.'));
                map.put("startTime", sTime);
                map.put("endTime", eTime);
                map.put("step", sportSteps);
                map.put("km", sportInfo.getDistance());
                map.put("kcal", sportInfo.getkCal());
                map.put("color", context.getResources().getColor(R.color.color_hr_other));
                list.add(map);

            }
        }
        return list;
    }

    /**
     * Returns the newest record after the fixed lower bound and not later than the shifted current
     * time, as a display map. It returns null when there is none or when any step throws.
     */
    public Map<String, Object> getLastSportRecord(String user_id, Integer height, Integer weight) {
        try {
            Map<String, Object> map = new HashMap<>();
            currentTime = TimeUtils.getDateTimePlus(TimeUtils.getCurrentDateTime(), 1);

            String strSQL = "select * from sport_record where user_id=? and sport_startTime>'2017-01-01 01:00:00' and sport_startTime<=? order by sport_startTime desc limit 0,1";
            Cursor sportRecord = SqliteUtils.getInstance(context).select(strSQL, new String[]
                    {user_id, currentTime});

            if (sportRecord.getCount() > 0) {
                sportRecord.moveToFirst();

                String sTime = sportRecord.getString(sportRecord.getColumnIndex("sport_startTime"));
                String eTime = sportRecord.getString(sportRecord.getColumnIndex("sport_endTime"));

                Long sport_Time = sportRecord.getLong(sportRecord.getColumnIndex("sport_Time"));
                SportInfo sportInfo = new SportInfo();
                int sportSteps = sportRecord.getInt(sportRecord.getColumnIndex("sport_step"));
                sportInfo.setSteps(sportSteps, height, weight);

                map.put("desc", String.format(context.getResources().getString(R.string.sport_record_time_len), sport_Time));
                map.put("sportTimeLen", sport_Time);

                try {
                    map.put("date", sTime);
                    // substring(11, 16) keeps the "hh:mm" part. The inner try lets a malformed
                    // time string drop only these keys while the rest of the map is still filled.
                    map.put("startTime", sTime.substring(11, 16));
                    map.put("endTime", eTime.substring(11, 16));
                } catch (Exception e) {
                    Log.e("TimeUtils", e.getMessage());
                }

                map.put("sportSteps", sportSteps);
                map.put("km", sportInfo.getDistance());
                map.put("kcal", sportInfo.getkCal());

                return map;

            } else {
                return null;
            }


        } catch (Exception e) {
            Log.d("getLastSportRecord", e.getMessage());
        }
        return null;
    }

    /**
     * Returns the dhr_data values strictly after startTime and up to endTime, oldest first; the
     * list is empty when none match.
     */
    public List<Float> getSportHR(String user_id, String startTime, String endTime) {
        List<Float> hrList = new ArrayList<>();

        String strSQL = "select dhr_data from dhr_data where user_id=? and rec_time>? and rec_time<=? order by rec_time";
        Cursor dhrRecord = SqliteUtils.getInstance(context).select(strSQL, new String[]
                {user_id, startTime, endTime});

        if (dhrRecord.getCount() > 0) {
            while (dhrRecord.moveToNext()) {
                hrList.add(dhrRecord.getFloat(0));
            }

        }
        return hrList;
    }

    /**
     * Counts dhr_data rows with the given status in the half-open window, for example the minutes
     * or samples spent at one intensity.
     */
    public Integer getSportIntensity_time(String user_id, String status, String startTime, String endTime) {
        String strSQL = "select count(1) from dhr_data where user_id=? and status=? and rec_time>? and rec_time<=? ";
        Cursor cursor = SqliteUtils.getInstance(context).select(strSQL,
                new String[]{user_id, status, startTime, endTime});

        cursor.moveToFirst();
        return cursor.getInt(0);
    }

    /**
     * Returns true when the user has at least one record after the fixed lower bound and false
     * otherwise, despite the method's name.
     */
    public boolean isNullData(String user_id) {
        String sqlStr = "select count(*) from sport_record where user_id=? and sport_startTime>'2017-01-01 01:00:00'";
        Cursor cursor = SqliteUtils.getInstance(context).select(sqlStr, new String[]{user_id});
        cursor.moveToFirst();

        int count = cursor.getInt(0);
        if (count > 0) {
            return true;
        }

        return false;
    }

    /**
     * Chooses the range to request from the server. When local records exist in the day range, the
     * range starts three minutes after the latest local start and ends now; otherwise it is the
     * full day range.
     */
    public String[] checkData(String user_id, String start_time, String end_time) {
        start_time += " 00:00:00";
        end_time += " 23:59:59";
        String[] dates = new String[2];
        //开始时间应该取本地最大的运动记录时间
        String sqlStr = "select count(*),max(sport_startTime) from sport_record where user_id=? and sport_startTime>=? and sport_startTime<=? ";
        Cursor cursor = SqliteUtils.getInstance(context).select(sqlStr, new String[]{user_id, start_time, end_time});

        cursor.moveToFirst();
        int count = cursor.getInt(0);
        if (count > 0) {
            // The three-minute offset keeps the latest local record itself out of the next
            // download range.
            dates[0] = TimeUtils.getDateTimePlusMin(cursor.getString(1), 3);
            dates[1] = TimeUtils.getCurrentDateTime();
        } else {
            dates[0] = start_time;
            dates[1] = end_time;
        }
        return dates;
    }

    /**
     * Upper heart-rate limits scale with (206 - age) and are truncated by the int cast. For age 26
     * the base is 180, giving low 108, middle 126 and high 180.
     */
    public Map<String, Integer> getSportIntensityValue(int age) {
        Map<String, Integer> map = new HashMap<>();
        int range = (int) ((206 - age) * 0.6F);
        int range1 = (int) ((206 - age) * 0.7F);
        int range2 = (int) ((206 - age) * 1.0F);

        map.put("low", range);
        map.put("middle", range1);
        map.put("high", range2);
        return map;
    }


    /**
     * Maps a heart rate to 0 to 3 using thresholds at 0.5, 0.6 and 0.7 of (206 - age). For age 26
     * these are 90, 108 and 126, so hr 100 gives 1, hr 127 gives 3.
     */
    public int getSportIntensity(int age, int hr) {
        //运动强度  0 静息 1低 2中 3高强度
        int state = -1;
        int range = (int) ((206 - age) * 0.5F);
        int range1 = (int) ((206 - age) * 0.6F);
        int range2 = (int) ((206 - age) * 0.7F);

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


    public interface ICallBackListener {
        void onRefresh();
    }

    public interface IonSuccessListener {
        void OnSuccess(String date);
    }

}
