/*
 * Keeps a user's pedometer records in the local SQLite table pedometer and moves them to and from
 * the server over HTTP. The local queries read step, walk and run totals per day, hour,
 * day-of-month or month and return Pedometer lists for display. getPedometerData_Upload gathers
 * records ended after the last upload time, builds per-day statistics with get_sport_km and
 * get_sport_calories, and posts both through uploadPedometerData. checkData and nextDownloadDate
 * pick a time window from the newest local record, and dowload_data fetches that window and
 * inserts the rows. Every network method first checks connectivity and otherwise shows a toast.
 */
package com.fenvofen.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ParseException;
import android.util.Log;

import com.fenvofen.Model.Pedometer;
import com.fenvofen.R;
import com.fenvofen.Utils.SqliteUtils;
import com.fenvofen.Utils.TimeUtils;
import com.fenvofen.Utils.ToastUtils;
import com.fenvofen.Utils.VolleyUtils;
import com.android.volley.VolleyError;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PedometerDAO {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile PedometerDAO instance;
    /**
     * Used for resources, toasts, network checks and the SqliteUtils database; the singleton keeps
     * whichever context created it.
     */
    private Context context;

    /**
     * Receives statistics built by getStatPedometerData; it is called with a list on every
     * outcome, empty when nothing was parsed.
     */
    public interface IonStatisListener {
        void OnSuccess(List<Pedometer> result);
    }

    /**
     * Receives the "dt" string from the last-upload query, and only when the server reports result
     * "0".
     */
    public interface IonSuccessListener {
        void OnSuccess(String result);
    }

    /**
     * Signals that a server call finished with result "0"; it is not called on failure or when
     * offline.
     */
    public interface ICallBackListener {
        void onRefresh();
    }

    public PedometerDAO(Context mContext) {
        this.context = mContext;

    }

    /**
     * Only the first call creates the instance, so the context passed by later callers is ignored.
     */
    public static PedometerDAO getInstance(Context mContext) {
        if (instance == null) {
            synchronized (PedometerDAO.class) {
                if (instance == null) {
                    instance = new PedometerDAO(mContext);
                }
            }
        }
        return instance;
    }

    /**
     * Asynchronous; the listener fires only on a successful reply, so callers get nothing back on
     * error or offline.
     */
    public void getLastUploadDate(final IonSuccessListener ionSuccessListener) {
        //查询最后一次上传日期
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    // The server marks success with the string "0" in result; any other value is
                    // dropped without a callback.
                    if (response.getString("result").equals("0")) {
                        ionSuccessListener.OnSuccess(response.getString("dt"));
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // networkResponse is absent for failures such as timeouts, so only replies
                    // with an HTTP status are logged.
                    if (error.networkResponse != null) {
                        Log.d("PedometerDAO", "onErrorResponse = " + error.getMessage() + "  ErrorStatusCode = " + error.networkResponse.statusCode);
                    }
                }
            };
            // The resource URL is a format pattern whose placeholder is filled with "pedo_data".
            VolleyUtils.doGet(context, String.format(context.getResources().getString(R.string.last_upgrade_url), "pedo_data"), listener);
        } else {
            ToastUtils.show(context, R.string.netRequestError);
        }
    }
    /**
     * Fetches the user's step data and only notifies the caller; the returned array is read but
     * not stored.
     */
    public void getServerPedometerData(final String user_id, final ICallBackListener iCallBackListener) {
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    if (response.getString("result").equals("0")) {
                        response.getJSONArray("data");
                        iCallBackListener.onRefresh();

                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error.networkResponse != null) {
                        Log.d("PedometerDAO", "onErrorResponse = " + error.getMessage() + "  ErrorStatusCode = " + error.networkResponse.statusCode);
                    }
                }
            };
            VolleyUtils.doGet(context, String.format(context.getResources().getString(R.string.user_step_url) + "/" + user_id), listener);
        } else {
            ToastUtils.show(context, R.string.netRequestError);
        }
    }

    /**
     * Builds one Pedometer per server row for charts, grouped by unit "day" or "month"; the
     * listener is invoked on success, on error and when offline, so the caller always gets a list.
     */
    public void getStatPedometerData(String user_id, String start_time, String end_time, final String unit, final IonStatisListener ionStatisListener) {
        // Shared by all three outcomes, so a failure still hands the listener this empty list.
        final List<Pedometer> list = new ArrayList<>();
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    if (response.getString("result").equals("0")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            Pedometer pedometer = new Pedometer();
                            // Any unit other than "day" or "month" leaves label and index unset
                            // while still filling the numeric fields.
                            if (unit.equals("day")) {
                                // Drops the first five characters (the year and its separator in a
                                // yyyy-MM-dd value) and turns the rest into an MM/dd label.
                                String day = json.getString("day").substring(5).replace('-', '/');
                                pedometer.setLabel(day);
                                // Characters from position 3 of the MM/dd label are the day, so
                                // the index is the day of month as a number.
                                pedometer.setIndex(Integer.valueOf(day.substring(3)));
                            } else if (unit.equals("month")) {
                                // For a yyyy-MM month value this keeps only MM, which is both the
                                // label and the numeric index.
                                String month = json.getString("month").substring(5);
                                pedometer.setLabel(month);
                                pedometer.setIndex(Integer.valueOf(month));
                            }
                            pedometer.setCal(json.getInt("calorie"));
                            pedometer.setKM(json.getInt("distance"));
                            pedometer.setmTotalDay(json.getInt("days"));
                            pedometer.setStep(json.getInt("steps"));
                            pedometer.setWalkTime(json.getInt("walk"));
                            pedometer.setRunTime(json.getInt("run"));
                            list.add(pedometer);
                        }
                    }
                    ionStatisListener.OnSuccess(list);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error.networkResponse != null) {
                        Log.d("PedometerDAO", "onErrorResponse = " + error.getMessage() + "  ErrorStatusCode = " + error.networkResponse.statusCode);
                    }
                    ionStatisListener.OnSuccess(list);
                }
            };
            // Query parameters are appended unencoded, so the values must not contain characters
            // needing URL escaping.
            String url = String.format(context.getResources().getString(R.string.user_step_url) + "/statis?user_id=" + user_id + "&start_time=" + start_time + "&end_time=" + end_time + "&unit=" + unit);
            VolleyUtils.doGet(context, url, listener);
        } else {
            ToastUtils.show(context, R.string.netRequestError);
            ionStatisListener.OnSuccess(list);
        }
    }

    /**
     * Converts a yyyyMMdd string into yyyy/MM/dd form; an unparsable input is logged and yields an
     * empty string.
     */
    public String formatDate(String str) {
        SimpleDateFormat sf1 = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sf2 = new SimpleDateFormat("yyyy/MM/dd");
        String sfstr = "";
        try {
            sfstr = sf2.format(sf1.parse(str));
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        return sfstr;
    }

    //上传步数数据
    public void uploadPedometerData(String StatData, String stepDataArray, final ICallBackListener iCallBackListener) {
        Log.d("stepDataArray", stepDataArray);
        Log.d("StatData", StatData);
        HashMap<String, String> params = new HashMap<>();
        params.put("stat", StatData);
        params.put("data", stepDataArray);
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    if (response.getString("result").equals("0")) {
                        Log.d("upload_step_log", response.toString());
                        // The callback runs only on result "0"; other results are logged as upload
                        // failures.
                        iCallBackListener.onRefresh();
                    } else {
                        Log.d("upload_failure", response.toString());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error.networkResponse != null) {
                        Log.d("PedometerDAO", "onErrorResponse = " + error.getMessage() + "  ErrorStatusCode = " + error.networkResponse.statusCode);
                    }
                }
            };
            VolleyUtils.doPost(context, context.getResources().getString(R.string.user_step_url), params, listener);
        } else {
            ToastUtils.show(context, R.string.netRequestError);
        }
    }

    //添加步数数据
    public void addPedometerData(String user_id, String device_id, int steps, int walk_time, int run_time, String date) {
        try {
            final String endDate = TimeUtils.getDatePlus(date, 1);
            // Times are stored as text, so these range checks compare strings and rely on the
            // stored format sorting in time order.
            Cursor cursor = SqliteUtils.getInstance(context).select("select * from pedometer where user_id=? and pedo_start_time>=? and pedo_start_time< ?", new String[]{user_id, date, endDate});
            // The match is found by the moveToFirst here; the update below takes column 0, assumed
            // to be pedo_id, from that row.
            cursor.moveToFirst();
            if (cursor.getCount() == 0) {
                ContentValues cv = new ContentValues();
                cv.put("user_id", user_id);
                cv.put("device_id", device_id);
                cv.put("pedo_steps", steps);
                // Start and end time are both set to the given date, so the row covers a single
                // instant rather than a span.
                cv.put("pedo_start_time", date);
                cv.put("pedo_end_time", date);
                cv.put("pedo_walk_time", walk_time);
                cv.put("pedo_run_time", run_time);
                SqliteUtils.getInstance(context).insert("pedometer", cv);
            } else {
                ContentValues cv = new ContentValues();
                cv.put("pedo_steps", steps);
                cv.put("pedo_start_time", date);
                cv.put("pedo_end_time", date);
                cv.put("pedo_walk_time", walk_time);
                cv.put("pedo_run_time", run_time);
                // Only the first matching row is updated; device_id and user_id are left as they
                // were.
                SqliteUtils.getInstance(context).update("pedometer", cv, "pedo_id=?", new String[]{cursor.getString(0)});
            }
        } catch (Exception ex) {
            Log.d("addPedometerData", ex.getMessage());
        }

    }

    //获取某天步数数据
    public int getStepData(String user_id, String date) {
        int sumStep = 0;
        try {
            String[] times = TimeUtils.getCurrentTimeInterval(date);
            Cursor cursor = SqliteUtils.getInstance(context).select("select sum(pedo_steps) from pedometer where user_id=? and pedo_start_time >=? and pedo_start_time <= ? ", new String[]{user_id, times[0], times[1]});
            cursor.moveToFirst();
            // SQL sum over no rows gives NULL, which getInt reads as 0, so a day without records
            // returns 0.
            sumStep = cursor.getInt(0);
        } catch (Exception ex) {
            Log.e("getStepData", ex.getMessage());
        }
        return sumStep;
    }

    //获取时间段的步数数据
    public int getStepData(String user_id, String startDate, String endDate) {
        int sumStep = 0;
        try {
            // Appending the time of day turns bare dates into the text form stored in
            // pedo_start_time so the string comparison lines up.
            String s = startDate + " 00:00:00";
            String s1 = endDate + " 23:59:59";
            Cursor cursor = SqliteUtils.getInstance(context).select("select sum(pedo_steps)as steps from pedometer where user_id=? and pedo_start_time >=? and pedo_start_time <= ? ", new String[]{user_id, s, s1});
            cursor.moveToFirst();
            sumStep = cursor.getInt(0);
        } catch (Exception ex) {
            Log.e("getStepData", ex.getMessage());
        }
        return sumStep;
    }

    //获取一天中每小时的步数及步行、跑步时间
    public List<Pedometer> getStepData_Hour(String user_id, String date) {
        List<Pedometer> list = new ArrayList<>();
        try {
            String[] times = TimeUtils.getCurrentTimeInterval(date);
            String sqlStr = "select sum(pedo_steps),strftime('%H',pedo_start_time) as strHour,sum(pedo_walk_time) as walkTime,sum(pedo_run_time) as runTime from pedometer where user_id=? and pedo_start_time >=? and pedo_start_time <= ? group by strHour ";
            Cursor cursor = SqliteUtils.getInstance(context).select(sqlStr, new String[]{user_id, times[0], times[1]});
            int count = cursor.getCount();
            // A fresh cursor sits before its first row, so moveToNext alone visits every group.
            if (count > 0) {
                while (cursor.moveToNext()) {
                    Log.d("sumHour_step", cursor.getString(1) + ":" + cursor.getInt(0));
                    Pedometer pedometer = new Pedometer();
                    pedometer.setLabel(cursor.getString(1));
                    pedometer.setStep(cursor.getInt(0));
                    // strftime gives a zero-padded hour such as "08", which Integer.valueOf turns
                    // into index 8 while the label keeps "08".
                    pedometer.setIndex(Integer.valueOf(cursor.getString(1)));
                    pedometer.setWalkTime(cursor.getInt(2));
                    pedometer.setRunTime(cursor.getInt(3));
                    list.add(pedometer);
                }
            }
        } catch (Exception ex) {
            Log.d("getStepData_Hour", ex.getMessage());
        }

        return list;
    }

    //获取某段时间步数
    public List<Pedometer> getStepData_Day(String user_id, String startDate, String endDate) {
        List<Pedometer> list = new ArrayList<>();
        try {
            String s = startDate + " 00:00:00";
            String s1 = endDate + " 23:59:59";
            String sqlStr = "select sum(pedo_steps),strftime('%d',pedo_start_time) as strDay,sum(pedo_walk_time) as walkTime,sum(pedo_run_time) as runTime from pedometer where user_id=? and pedo_start_time >=? and pedo_start_time <= ? group by strDay ";
            Cursor cursor = SqliteUtils.getInstance(context).select(sqlStr, new String[]{user_id, s, s1});
            int count = cursor.getCount();
            if (count > 0) {
                while (cursor.moveToNext()) {
                    Log.d("sumDay_step", cursor.getString(1) + ":" + cursor.getInt(0));
                    Pedometer pedometer = new Pedometer();
                    pedometer.setLabel(cursor.getString(1));
                    pedometer.setStep(cursor.getInt(0));
                    pedometer.setIndex(Integer.valueOf(cursor.getString(1)));
                    pedometer.setWalkTime(cursor.getInt(2));
                    pedometer.setRunTime(cursor.getInt(3));
                    list.add(pedometer);
                }
            }
        } catch (Exception ex) {
            Log.d("getStepData_Hour", ex.getMessage());
        }

        return list;
    }

    //获取月步数
    public List<Pedometer> getStepData_Month(String user_id, String startDate, String endDate) {
        List<Pedometer> list = new ArrayList<>();
        try {
            String s = startDate + " 00:00:00";
            String s1 = endDate + " 23:59:59";
            // count(*) counts the inner per-day rows, so totalDay is the number of days with
            // records; for example three days of 4000, 5000 and 6000 steps in one month give
            // totalStep 15000 and totalDay 3.
            String sqlStr = "select sum(sumStep)as totalStep,strftime('%m',maxTime) as strMonth,count(*)as totalDay,sum(walkTime)as wTime,sum(runTime)as rTime from ";
            sqlStr += "(select sum(pedo_steps) as sumStep,max(pedo_start_time) as maxTime,strftime('%Y-%m-%d',pedo_start_time) as strDay,sum(pedo_walk_time) as walkTime,sum(pedo_run_time) as runTime from pedometer where user_id=? and pedo_start_time >=? and pedo_start_time <= ? group by strDay )";
            sqlStr += " group by strMonth";
            Cursor cursor = SqliteUtils.getInstance(context).select(sqlStr, new String[]{user_id, s, s1});
            int count = cursor.getCount();
            if (count > 0) {
                while (cursor.moveToNext()) {
                    Log.d("sumMonth_step", cursor.getString(1) + ":" + cursor.getInt(0) + " dayCount:" + cursor.getInt(2));
                    Pedometer pedometer = new Pedometer();
                    pedometer.setLabel(cursor.getString(1));
                    pedometer.setStep(cursor.getInt(0));
                    // Index is the month number from the "MM" label, such as 5 for "05".
                    pedometer.setIndex(Integer.valueOf(cursor.getString(1)));
                    pedometer.setmTotalDay(cursor.getInt(2));
                    pedometer.setWalkTime(cursor.getInt(3));
                    pedometer.setRunTime(cursor.getInt(4));
                    list.add(pedometer);
                }
            }
        } catch (Exception ex) {
            Log.d("getStepData_Month", ex.getMessage());
        }

        return list;
    }


    /**
     * Age used to derive the maximum heart rate as 220 minus age, 198 for this value.
     */
    int age = 22;

    /***
     * 判断运动强度
     */
    public int getSportIntensity(int hr) {
        int state = -1;
        int range = (int) ((220 - age) * 0.5f);
        int range1 = (int) ((220 - age) * 0.6f);
        int range2 = (int) ((220 - age) * 0.7f);
        if (hr < range) { // <0.5
            state = 0;
        } else if (hr >= range && hr <= range1) {// [0.5,0.6]
            state = 1;
        } else if (hr >= range1 && hr <= range2) {// (0.6,0.7]
            state = 2;
        } else if (hr > range2) {// >0.7
            state = 3;
        }
        return state;
    }

    //获取上次上传后的数据并上传
    public void getPedometerData_Upload(String user_id, Integer height, Integer weight, String lastUploadDate) {
        try {
            // Distinct end dates in ascending order drive the loop; date() of pedo_end_time yields
            // the yyyy-MM-dd day key.
            Cursor cursorGroup = SqliteUtils.getInstance(context).select("select date(pedo_end_time)groupday from pedometer where user_id=? and pedo_end_time>? group by groupday order by groupday asc", new String[]{user_id, lastUploadDate});
            final List<Map<String, String>> RecordList = new ArrayList<>();
            final List<Map<String, String>> StatisticsList = new ArrayList<>();
            if (cursorGroup.getCount() > 0) {
                boolean isFirstData = true;
                while (cursorGroup.moveToNext()) {
                    //当前统计日期
                    String date = cursorGroup.getString(0);
                    //查询运动记录详情
                    String start_time;
                    // Only the earliest day starts at lastUploadDate itself, so records already
                    // sent that day are skipped; later days start at midnight.
                    if (isFirstData) {
                        start_time = lastUploadDate;
                    } else {
                        start_time = date + " 00:00:00";
                    }
                    String end_time = date + " 23:59:59";
                    // The lower bound is exclusive, so a record ending exactly at lastUploadDate
                    // is not sent again.
                    Cursor cursor = SqliteUtils.getInstance(context).select("select * from pedometer where user_id=? and pedo_end_time>? and pedo_end_time<=? order by pedo_end_time asc", new String[]{user_id, start_time, end_time});
                    isFirstData = false;
                    int count = cursor.getCount();
                    if (count > 0) {
                        while (cursor.moveToNext()) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("start_time", cursor.getString(cursor.getColumnIndex("pedo_start_time")));
                            map.put("end_time", cursor.getString(cursor.getColumnIndex("pedo_end_time")));
                            map.put("steps", cursor.getString(cursor.getColumnIndex("pedo_steps")));
                            map.put("walk", cursor.getString(cursor.getColumnIndex("pedo_walk_time")));
                            map.put("run", cursor.getString(cursor.getColumnIndex("pedo_run_time")));
                            RecordList.add(map);
                        }
                        //查询当天的统计信息
                        Cursor cursorStat = SqliteUtils.getInstance(context).select("select sum(pedo_steps)as steps,sum(pedo_walk_time) as walkTime,sum(pedo_run_time) as runTime from pedometer where user_id=? and pedo_start_time>=? and pedo_end_time<=? ", new String[]{user_id, date + " 00:00:00", end_time});
                        cursorStat.moveToFirst();
                        {
                            final Map<String, String> statMap = new HashMap<String, String>();
                            statMap.put("date", date);
                            statMap.put("steps", cursorStat.getString(0));
                            // Kilometres are scaled to metres; at height 170 cm and 10000 steps
                            // get_sport_km gives "7.65", sent as about 7650.
                            statMap.put("distance", "" + Float.valueOf(get_sport_km(height, cursorStat.getInt(0))) * 1000);
                            // Calories are likewise multiplied by 1000 after formatting to two
                            // decimals.
                            statMap.put("calorie", "" + Float.valueOf(get_sport_calories(height, weight, cursorStat.getInt(0))) * 1000);
                            // Walk and run sums are passed through TimeUtils.getSecond2Minute
                            // before being sent.
                            statMap.put("walk", TimeUtils.getSecond2Minute(cursorStat.getInt(1)).toString());
                            statMap.put("run", TimeUtils.getSecond2Minute(cursorStat.getInt(2)).toString());
                            StatisticsList.add(statMap);
                        }

                    }
                }
                // Nothing is posted when no day produced records.
                if (!StatisticsList.isEmpty()) {
                    JSONArray RecordArray = new JSONArray(RecordList);
                    JSONArray StatArray = new JSONArray(StatisticsList);
                    uploadPedometerData(StatArray.toString(), RecordArray.toString(), new ICallBackListener() {
                        @Override
                        public void onRefresh() {
                            Log.d("StepUpload", "上传成功");
                        }
                    });
                }
            }
        } catch (Exception ex) {
            Log.d("getStepData_Month", ex.getMessage());
        }
    }

    /**
     * 计算步行距离 单位：千米
     *
     * @param height 身高 单位：cm
     * @param step   步数 单位：步
     * @return 步行距离 单位：千米，保留两位小数。步伐大小根据用户身高设定为固定值。
     * 公式：距离=(0.45*身高(单位:米))*步数/1000
     */
    private String get_sport_km(int height, double step) {
        double s = ((double) height / 100) * 0.45;
        double km = step * s / 1000;
        return String.format("%.2f", km);
    }

    /**
     * Same distance as a double, but any result of 0.1 km or less becomes 0; 100 steps at 170 cm
     * give 0.0765, which returns 0.
     */
    private double get_sport_km1(int height, double step) {
        double s = ((double) height / 100) * 0.45;
        double km = step * s / 1000;
        if (km > 0.1) {
            return km;
        }
        return 0.00;
    }

    /***
     * 计算、获取能量消耗
     *
     * @param height
     *            身高
     * @param weight
     *            体重
     * @param step
     *            步数
     *
     * @return 卡路里
     */
    private String get_sport_calories(int height, int weight, double step) {
        double km = get_sport_km1(height, step);
        Double cal = weight * km * 1.036d;
        return String.format("%.2f", cal);
    }

    //从本地该时间段内最新记录时间起下载数据
    public void nextDownloadDate(String user_id, String start_time, String end_time) {
        String s = start_time + " 00:00:00";
        String s1 = end_time + " 23:59:59";
        Cursor cursorMaxDate = SqliteUtils.getInstance(context).select("select max(pedo_end_time) from pedometer where user_id=? and pedo_end_time>=? and pedo_end_time<=? ", new String[]{user_id, s, s1});
        cursorMaxDate.moveToFirst();
        // max() over no rows yields NULL, which triggers the fallback to the window start.
        String maxDate = cursorMaxDate.getString(0);
        dowload_data(user_id, maxDate != null ? maxDate : s, TimeUtils.getCurrentDateTime());
    }

    //检查是否需要下载,返回下载起始时间，结束时间
    public String[] checkData(String user_id, String start_time, String end_time) {
        String s = start_time + " 00:00:00";
        String s1 = end_time + " 23:59:59";
        String[] dates = new String[2];
        Cursor cursor = SqliteUtils.getInstance(context).select("select count(*),max(pedo_end_time) from pedometer where user_id=? and pedo_end_time>=? and pedo_end_time<=? ", new String[]{user_id, s, s1});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        if (count > 0) {
            dates[0] = TimeUtils.getDateTimePlusMin(cursor.getString(1), 5);
            dates[1] = TimeUtils.getCurrentDateTime();
        } else {
            dates[0] = s;
            dates[1] = s1;
        }
        return dates;
    }

    //下载数据并添加到本地数据库
    public void dowload_data(final String user_id, final String start_time, final String end_time) {
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    if (response.getString("result").equals("0")) {
                        try {
                            JSONArray jsonArray = response.getJSONArray("data");
                            List<ContentValues> insertList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                ContentValues cv = new ContentValues();
                                cv.put("user_id", user_id);
                                cv.put("pedo_start_time", json.getString("start_time"));
                                // end_time is optional in the reply; when it is JSON null the
                                // column is omitted from the insert.
                                if (!json.isNull("end_time")) {
                                    cv.put("pedo_end_time", json.getString("end_time"));
                                }
                                cv.put("pedo_steps", json.getString("steps"));
                                cv.put("pedo_walk_time", json.getString("walk"));
                                cv.put("pedo_run_time", json.getString("run"));
                                insertList.add(cv);
                            }
                            // An empty reply skips the insert but still logs a count of zero.
                            if (insertList.size() > 0) {
                                SqliteUtils.getInstance(context).insertList("pedometer", insertList);
                            }
                            Log.d("download_pedometerData", "下载计步" + jsonArray.length() + "条记录");
                        } catch (Exception ex) {
                            Log.d("download_pedometerData", "下载失败->" + ex.getMessage());
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error.networkResponse != null) {
                        Log.d("PedometerDAO", "onErrorResponse = " + error.getMessage() + "  ErrorStatusCode = " + error.networkResponse.statusCode);
                    }
                }
            };
            // Times are URL-encoded here because they contain a space and colons.
            String url = context.getResources().getString(R.string.user_step_url) + "?user_id=" + user_id + "&start_time=" + URLEncoder.encode(start_time) + "&end_time=" + URLEncoder.encode(end_time);
            VolleyUtils.doGet(context, url, listener);
        } else {
            ToastUtils.show(context, R.string.netRequestError);
        }
    }
}
