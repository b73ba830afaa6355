/*
 * Stores each user's sleep state-change records in the local SQLite table sleep_data and exchanges
 * them with a server over Volley. The local readers walk rows ordered by sleep_time and turn each
 * pair of consecutive rows into an interval whose length is credited to the earlier row's status;
 * the results become chart arrays, parallel interval lists or SleepInfo lists. getLastUploadDate
 * reports the server's last upload time, and getSleepData_Upload takes such a time as its cutoff
 * and posts one request per day through uploadSleepData. checkData returns a time range that
 * dowload_data can then request and insert. Every method uses the single Context held by the
 * instance.
 */
package com.fenvofen.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ParseException;
import android.util.Log;

import com.fenvofen.Model.SleepInfo;
import com.fenvofen.R;
import com.fenvofen.Utils.SqliteUtils;
import com.fenvofen.Utils.TimeUtils;
import com.fenvofen.Utils.ToastUtils;
import com.fenvofen.Utils.VolleyUtils;
import com.android.volley.VolleyError;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 睡眠数据处理
 *
 */
@SuppressWarnings("ALL")
public class SleepDAO {
    /**
     * Double-checked locking: volatile ensures a thread that sees a non-null instance outside the
     * lock also sees it fully constructed.
     */
    private static volatile SleepDAO instance = null;

    /**
     * The Context given on the first call is the one kept; once instance exists, the contexts
     * passed on later calls are ignored.
     */
    public static SleepDAO getInstance(Context context) {
        if (instance == null) {
            synchronized (SleepDAO.class) {
                if (instance == null){
                    instance = new SleepDAO(context);
                }
            }
        }
        return instance;
    }

    /**
     * The constructor is public, so callers can still build separate instances beside the one
     * getInstance returns.
     */
    public SleepDAO(Context context) {
        this.context = context;
    }

    /**
     * Used by every method for network checks, string resources, toasts and the SqliteUtils
     * singleton.
     */
    private Context context;

    /**
     * Receives the server's "dt" string from getLastUploadDate.
     */
    public interface IonSuccessListener {
        public void OnSuccess(String date);
    }

    /**
     * 获取上一次上传数据的时间
     * @param ionSuccessListener
     */
    public void getLastUploadDate(final IonSuccessListener ionSuccessListener) {
        // 判断网络是否连
        if (VolleyUtils.isNetworkAvailable(context)) {
            //建立 监听器 listener
            VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    // Only result "0" reaches the caller's listener; any other result, an error
                    // response or no network leaves it uncalled, so callers get no completion
                    // signal in those cases.
                    if (response.getString("result").equals("0")) {
                        ionSuccessListener.OnSuccess(response.getString("dt"));
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A non-null networkResponse means the server replied with an error status,
                    // which is only logged; null means no reply arrived at all, which the user
                    // sees as a toast.
                    if (error.networkResponse != null) {
                        Log.d("SleepDAO", "onErrorResponse = " + error.getMessage() + "  ErrorStatusCode = " + error.networkResponse.statusCode);
                    } else {
                        ToastUtils.show(context,R.string.unconnect_server);
                    }
                }
            };

            // The URL resource is a format string whose placeholder is filled with the table name
            // "sleep_data".
            VolleyUtils.doGet(context, String.format(context.getResources().getString(R.string.last_upgrade_url),"sleep_data"), listener);
        } else {
            ToastUtils.show(context,R.string.netRequestError);
        }
    }

    /**
     * Called by uploadSleepData only when the server answers with result "0".
     */
    public interface ICallBackListener {
        public void onRefresh();
    }

    /**
     * 上传睡眠数据
     * @param stats_json
     * @param check_json
     * @param iCallBackListener
     */
    public void uploadSleepData(final String stats_json, final String check_json, final ICallBackListener iCallBackListener) {

        // getSleepData_Upload passes the day-statistics array as stats_json and the record array
        // as check_json, so they travel as "stat" and "data".
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("stat", stats_json);
        params.put("data", check_json);

        // 判断网络是否连
        if (VolleyUtils.isNetworkAvailable(context)) {
            //建立 监听器 listener
            VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    if (response.getString("result").equals("0")) {
                        iCallBackListener.onRefresh();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors here are logged only: no toast is shown and iCallBackListener is not
                    // called.
                    if (error.networkResponse != null) {
                        Log.d("SleepDAO", "onErrorResponse = " + error.getMessage() + "  ErrorStatusCode = " + error.networkResponse.statusCode);
                    }
                }
            };

            VolleyUtils.doPost(context, context.getResources().getString(R.string.user_sleep_url), params, listener);
        } else {
            ToastUtils.show(context,R.string.netRequestError);
        }

    }

    /**
     * 添加睡眠数据
     *
     * @param user_id
     * @param device_id
     * @param status
     * @param time
     * @param date
     */
    public void addSleepData(String user_id, String device_id, int status, String time, String date) {
        // The duplicate check keys on user_id, sleep_status and sleep_time only, so the same event
        // from a different device_id is still skipped. Any exception is logged and swallowed,
        // leaving callers no sign that the insert failed.
        try {
            // 先检查是否重复。
            Cursor cursor = SqliteUtils.getInstance(context)
                    .select("select * from sleep_data where user_id=? and sleep_status=? and sleep_time=?",
                            new String[]{user_id, String.valueOf(status), time});
            if (cursor.getCount() == 0) {
                ContentValues cv = new ContentValues();
                cv.put("user_id", user_id);
                cv.put("device_id", device_id);
                cv.put("sleep_status", status);
                cv.put("sleep_time", time);
                cv.put("sleep_date", date);
                SqliteUtils.getInstance(context).insert("sleep_data", cv);
            }
            cursor.close();
        } catch (Exception ex) {
            Log.d("addSleepData", "" + ex.getMessage());
        }
    }

    /**
     * 睡眠数据 BarChart(柱形图) PieChart(饼图)
     *
     * @param user_id
     * @param start_date
     * @param end_date
     * @return
     */
    public HashMap<String, double[]> getSleepStatusData(String user_id, String start_date, String end_date) {
        // Both bounds are compared with sleep_date as text in SQLite, so they select whole days
        // only when sleep_date uses the same date-then-time layout.
        String start_time = start_date + " 00:00:00";
        String end_time = end_date + " 23:59:59";
        String timeNode;
        String sleepStatus = "";

        //   睡眠状态  醒来 --- 入睡 ------------- 醒来

        List<String> timeList = new ArrayList<>();
        // barData slots 0 to 2 gather hours spent in states 0, 1 and 2, and pieData slots 0 to 2
        // gather seconds for the same states. pieData slots 3 and 4 hold getTimeDifference_second
        // of a single timestamp. Slot 5 of both arrays is never written and stays 0.
        double[] barData = new double[6];
        double[] pieData = new double[6];
        String lastTimeNode = "";
        String lastStatus = "";
        Cursor cursor = SqliteUtils.getInstance(context)
                .select("select * from sleep_data where user_id=? and sleep_date >=? and sleep_date <= ?  order by sleep_time ",
                        new String[]{user_id, start_time, end_time});

        int iCount = cursor.getCount();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                timeNode = cursor.getString(cursor.getColumnIndex("sleep_time"));
                sleepStatus = cursor.getString(cursor.getColumnIndex("sleep_status"));

                // Example: rows 22:00 (3), 22:30 (1), 23:30 (2), 01:00 (0). The 22:00 row starts
                // the chain and sets pieData[3]. The 22:30 row credits 22:00–22:30 to state 0, the
                // 23:30 row credits 22:30–23:30 to state 1, and the 01:00 row credits 23:30–01:00
                // to state 2. The final state-0 row has no successor, so it adds nothing.
                if (!lastTimeNode.equals("")) {
                    // The interval ending at this row is credited to the previous row's status.
                    // Cases 3 and 4 overwrite instead of adding, so only the last such row in the
                    // range counts.
                    switch (lastStatus) {
                        case "0":
                            barData[0] += TimeUtils.getTimeDifference_hour(timeNode, lastTimeNode);
                            pieData[0] += TimeUtils.getTimeDifference_second(timeNode, lastTimeNode);
                            break;
                        case "1":
                            barData[1] += TimeUtils.getTimeDifference_hour(timeNode, lastTimeNode);
                            pieData[1] += TimeUtils.getTimeDifference_second(timeNode, lastTimeNode);
                            break;
                        case "2":
                            barData[2] += TimeUtils.getTimeDifference_hour(timeNode, lastTimeNode);
                            pieData[2] += TimeUtils.getTimeDifference_second(timeNode, lastTimeNode);
                            break;
                        case "3":
                            pieData[3] = TimeUtils.getTimeDifference_second(timeNode);
                            break;
                        case "4":
                            pieData[4] = TimeUtils.getTimeDifference_second(timeNode);
                            break;
                    }
                    lastTimeNode = timeNode;
                    lastStatus = sleepStatus;

                    // A state-4 row is recorded as soon as it is read rather than when the next
                    // row arrives, so a trailing "4" with no successor is still captured.
                    if (sleepStatus.equals("4")) {
                        pieData[4] = TimeUtils.getTimeDifference_second(timeNode);
                    }
                } else {
                    // Every row before the first "3" is skipped. The chain then starts at that row
                    // with lastStatus "0", so the interval after a "3" row is counted as state 0.
                    // With no "3" row in range, both arrays come back all zero.
                    switch (sleepStatus) {
                        case "3":
                            pieData[3] = TimeUtils.getTimeDifference_second(timeNode);
                            lastTimeNode = timeNode;
                            lastStatus = "0";
                            break;
                    }
                }
            }
        }

        // The pie array is returned under the key "detailData", not "pieData".
        HashMap<String, double[]> hashMap = new HashMap<String, double[]>();
        hashMap.put("barData", barData);
        hashMap.put("detailData", pieData);
        return hashMap;
    }

    /**
     * 组合睡眠数据
     */
    public HashMap<String, Object> getSleepStatusAllData(String user_id, String start_date, String end_date) {
        String start_time = start_date + " 00:00:00";
        String end_time = end_date + " 23:59:59";
        String timeNode;
        String sleepStatus = "";

        //   睡眠状态  醒来 --- 入睡 ------------- 醒来


        List<Double> data_List = new ArrayList<>();
        // The three lists run in parallel: index i in each describes the same interval (hours,
        // status at its start, and a "start - end" time label).
        List<Integer> status_List = new ArrayList<>();
        List<String> time_List = new ArrayList<>();

        String lastTimeNode = "";
        String lastStatus = "";
        Cursor cursor = SqliteUtils.getInstance(context)
                .select("select * from sleep_data where user_id=? and sleep_date >=? and sleep_date <= ? order by sleep_time ",
                        new String[]{user_id, start_time, end_time});
        int iCount = cursor.getCount();
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                timeNode = cursor.getString(cursor.getColumnIndex("sleep_time"));
                sleepStatus = cursor.getString(cursor.getColumnIndex("sleep_status"));
                // A "3" row clears the chain, so no interval is recorded across it; the same row
                // then starts a new chain in the else branch.
                if (sleepStatus.equals("3")) {
                    //  第一次进入：只需要开始时间
                    lastTimeNode = "";
                }
                if (!lastTimeNode.equals("")) {

                    // Hours come from the gap between this row and the previous one, and the
                    // status recorded is the previous row's.
                    data_List.add(TimeUtils.getTimeDifference_hour(timeNode, lastTimeNode));
                    status_List.add(Integer.valueOf(lastStatus));

                    // substring(11) keeps the text after the eleventh character, which for
                    // "yyyy-MM-dd HH:mm:ss" values is the time of day; a shorter sleep_time throws
                    // StringIndexOutOfBoundsException.
                    time_List.add(lastTimeNode.substring(11) + " - " + timeNode.substring(11));

                    lastTimeNode = timeNode;
                    lastStatus = sleepStatus;
                } else {
                    //  第一次进入：只需要开始时间
                    lastTimeNode = timeNode;
                    // The first row in range and every "3" row start a chain with status 0.
                    // Example: 22:00 (3), 22:30 (1), 23:30 (0) gives ("22:00:00 - 22:30:00", 0)
                    // and ("22:30:00 - 23:30:00", 1).
                    lastStatus = "0";
                }
            }
        }
        HashMap<String, Object> hashMap = new HashMap<String, Object>();

        hashMap.put("data_List", data_List);
        hashMap.put("status_List", status_List);
        hashMap.put("time_List", time_List);
        return hashMap;
    }

    /**
     * --最后一天
     *
     * @param user_id
     * @return
     */
    public HashMap<String, double[]> getLast_data(String user_id) {
        // The max() aggregate always returns exactly one row; its value is null when the user has
        // no records, and in that case the method returns null, so callers must handle null.
        Cursor cursor = SqliteUtils.getInstance(context)
                .select("select max(sleep_date) from sleep_data where user_id=? ", new String[]{user_id});
        int iCount = cursor.getCount();
        while (cursor.moveToNext()) {
            String max_date = cursor.getString(0);
            if (max_date != null) {
                // The first ten characters of the latest sleep_date are used as the day; a value
                // shorter than ten characters makes substring throw.
                String start_time = max_date.substring(0, 10) + " 00:00:00";
                String end_time = max_date.substring(0, 10) + " 23:59:59";
                return getSleepStatusData(user_id, start_time, end_time);
            }
        }
        return null;
    }

    /**
     * 时间段内获取有记录的最后一天
     * @param user_id
     * @return
     */
    public String getRecordMaxDate(String user_id) {
        // Picks the sleep_date of the latest record by sleep_time that is no later than the
        // current date-time and later than a fixed lower bound; both comparisons are textual and
        // rely on the shared timestamp layout.
        Cursor cursor = SqliteUtils.getInstance(context)
                .select("select sleep_date from sleep_data where user_id=? and sleep_time<=? and sleep_time>'2017-01-01 01:00:00' order by sleep_time desc limit 0,1", new String[]{user_id, TimeUtils.getCurrentDateTime()});
        // When no row qualifies, the current date is returned, so the result is never null from
        // this path.
        String maxDate = TimeUtils.getCurrentDate();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            maxDate = cursor.getString(0).substring(0,10);
        }
        return maxDate;
    }

    /**
     * 获取睡眠数据
     *
     * @param start_date
     * @param end_date
     * @return
     */
    public List<SleepInfo> getSleep_day(String user_id, String start_date, String end_date) {
        String start_time = start_date + " 00:00:00";
        String end_time = end_date + " 23:59:59";
        String timeNode;
        Integer sleepStatus;
        //   睡眠状态
        List<SleepInfo> itemList = new ArrayList<>();
        String lastTimeNode = "";
        Integer lastStatus = 99;
        Cursor cursor = SqliteUtils.getInstance(context)
                .select("select * from sleep_data where user_id=? and sleep_date >=? and sleep_date <= ?  order by sleep_time ",
                        new String[]{user_id, start_time, end_time});
        if (cursor.getCount() > 0) {
            // isStart latches on the first non-zero status, so state-0 rows before the first sleep
            // state are dropped; state-0 rows after that point are kept.
            boolean isStart = false;
            while (cursor.moveToNext()) {
                timeNode = cursor.getString(cursor.getColumnIndex("sleep_time"));
                sleepStatus = cursor.getInt(cursor.getColumnIndex("sleep_status"));


                if (isStart || sleepStatus != 0) {
                    isStart = true;
                    if (!lastTimeNode.equals("")) {
                        // Each later entry carries its own time, the minutes since the previous
                        // kept row and the previous row's status, so it describes the interval
                        // ending at its timestamp. Example: 22:00 (0), 22:10 (1), 23:10 (2) drops
                        // 22:00, then yields (22:10, 0, 1) and (23:10, minutes since 22:10, 1).
                        itemList.add(new SleepInfo(timeNode, TimeUtils.getTimeDifference_Minute(timeNode, lastTimeNode), lastStatus, timeNode));
                        lastTimeNode = timeNode;
                        lastStatus = sleepStatus;
                    } else {
                        // The first kept row gets zero minutes and its own status; the initial
                        // lastStatus of 99 never reaches an entry, because this branch replaces it
                        // first.
                        itemList.add(new SleepInfo(timeNode, 0L, sleepStatus, timeNode));
                        lastTimeNode = timeNode;
                        lastStatus = sleepStatus;
                    }
                }
            }
        }
        return itemList;
    }

    /**
     * 获取一段时间内的天数
     * @param user_id
     * @param start_date
     * @param end_date
     * @return
     */
    public Integer getSleep_Days( String user_id,String start_date, String end_date) {
        // Counts the distinct date(sleep_date) values with status above 0. Unlike the other
        // readers, the bounds are used exactly as given, with no " 00:00:00" or " 23:59:59"
        // padding.
        Cursor cursorGroup = SqliteUtils.getInstance(context)
                .select("select date(sleep_date) from sleep_data where user_id=? and sleep_status>0 " +
                        "and sleep_date >=? and sleep_date <= ? " +
                        "group by date(sleep_date) ", new String[]{user_id, start_date, end_date});

        return  cursorGroup.getCount();
    }

    /**
     * 获取睡眠数据
     *
     * @param start_date
     * @param end_date
     * @return
     */
    public List<List<SleepInfo>> getSleep_avgDay( String user_id,String start_date, String end_date) {

        String start_time = start_date + " 00:00:00";
        String end_time = end_date + " 23:59:59";
        String timeNode;
        Integer sleepStatus;


        //   睡眠状态
        List<List<SleepInfo>> itemListGroup = new ArrayList<>();
        // SQLite's date() reduces sleep_date to its day text. Each grouped day then drives its own
        // padded per-day query below.
        Cursor cursorGroup = SqliteUtils.getInstance(context)
                .select("select date(sleep_date)as sleepDate from sleep_data where user_id=? " +
                        "and sleep_date >=? and sleep_date <= ? " +
                        "group by sleepDate " +
                        "order by sleepDate", new String[]{user_id, start_time, end_time});
        if (cursorGroup.getCount() > 0) {
            while (cursorGroup.moveToNext()) {
                // 按天进行分组
                String lastTimeNode = "";
                // The walk state is reset for each day, so no interval spans two days.
                Integer lastStatus = 99;
                List<SleepInfo> itemList = new ArrayList<>();
                Cursor cursor = SqliteUtils.getInstance(context)
                        .select("select * from sleep_data where user_id=? and sleep_date >=? and sleep_date <= ?  order by sleep_time ",
                                new String[]{user_id, cursorGroup.getString(0) + " 00:00:00", cursorGroup.getString(0) + " 23:59:59"});
                // Days with fewer than two rows add no list at all. A day whose rows are all
                // status 0 still adds an empty list, because isStart never latches.
                if (cursor.getCount() > 1) {
                    boolean isStart = false;
                    while (cursor.moveToNext()) {
                        timeNode = cursor.getString(cursor.getColumnIndex("sleep_time"));
                        sleepStatus = cursor.getInt(cursor.getColumnIndex("sleep_status"));

                        if (sleepStatus != 0 || isStart) {
                            isStart = true;
                            if (!lastTimeNode.equals("")) {
                                // This is the same walk as getSleep_day, with the group's day text
                                // attached to each SleepInfo.
                                itemList.add(new SleepInfo(timeNode, TimeUtils.getTimeDifference_Minute(timeNode, lastTimeNode), lastStatus, timeNode, cursorGroup.getString(0)));
                                lastTimeNode = timeNode;
                                lastStatus = sleepStatus;
                            } else {
                                lastTimeNode = timeNode;
                                lastStatus = sleepStatus;
                                itemList.add(new SleepInfo(timeNode, 0L, sleepStatus, timeNode, cursorGroup.getString(0)));
                            }
                        }
                    }
                    itemListGroup.add(itemList);
                }
                // Each inner cursor is closed before the next day is read; cursorGroup is closed
                // after the loop.
                cursor.close();
            }
        }
        cursorGroup.close();
        return itemListGroup;
    }


    /**
     * 上传睡眠数据
     * @param user_id
     * @param lastUploadDate
     */
    public void getSleepData_Upload(String user_id, String lastUploadDate) {

        //  1.按天分组
        Cursor cursorGroup = SqliteUtils.getInstance(context)
                .select("select date(sleep_date)as sleepDay from sleep_data where user_id=? and sleep_time>? group by sleepDay order by sleepDay asc", new String[]{user_id, lastUploadDate});
        String timeNode;
        Integer sleepStatus;
        //   睡眠状态
        // 上传记录
        List<Map<String, String>> RecordList = new ArrayList<Map<String, String>>();
        // 上传统计
        List<Map<String, String>> StatisticsList = new ArrayList<Map<String, String>>();

        // Days are selected if any of their records has sleep_time after lastUploadDate, and each
        // such day produces one statistics entry and one upload request.
        int iCount = cursorGroup.getCount();
        if (iCount > 0) {
            while (cursorGroup.moveToNext()) {
                // 按天进行分组
                String lastTimeNode = "";
                // The counters and chain state are reset for each day.
                Integer lastStatus = 99;
                // 2.读取每一天的数据进行统计运算
                String sleepGroup = cursorGroup.getString(0);
                String start_time = sleepGroup + " 00:00:00";
                String end_time = sleepGroup + " 23:59:59";
                // 深睡眠
                Integer sleepDeep = 0;
                // 浅睡眠
                Integer sleepLight = 0;
                // 清醒时长
                Integer sleepSober = 0;
                // 醒的次数
                Integer sleepWake = 0;
                // The per-day query reads the whole day by sleep_date rather than only the newer
                // rows, so the statistics cover the full day even when only some of its records
                // are new.
                Cursor cursor = SqliteUtils.getInstance(context)
                        .select("select * from sleep_data where user_id=? and sleep_date>=? and sleep_date<=? order by sleep_time asc ",
                                new String[]{user_id, start_time, end_time});
                if (cursor.getCount() > 0) {
                    boolean isStart = false;
                    while (cursor.moveToNext()) {
                        timeNode = cursor.getString(cursor.getColumnIndex("sleep_time"));
                        sleepStatus = cursor.getInt(cursor.getColumnIndex("sleep_status"));
                        // 从第一次睡眠开始计算
                        if (isStart || sleepStatus != 0) {
                            isStart = true;
                            // Example: 22:00 (1), 23:00 (2), 01:00 (0), 01:10 (1), 02:00 (0) gives
                            // minute gaps of 60, 120, 10 and 50. That yields light 110, deep 120,
                            // sober 10, wake 1 and sleep 230.
                            if (!lastTimeNode.equals("")) {
                                // 统计
                                switch (lastStatus) {
                                    // Each interval that starts in state 0 adds its minutes to
                                    // sober and counts as one wake. Intervals starting in states
                                    // 3, 4 or any other value fall to default and add nothing.
                                    case 0:
                                        sleepSober += TimeUtils.getTimeDifference_Minute(timeNode, lastTimeNode).intValue();
                                        sleepWake += 1;
                                        break;
                                    case 1:
                                        sleepLight += TimeUtils.getTimeDifference_Minute(timeNode, lastTimeNode).intValue();

                                        break;
                                    case 2:
                                        sleepDeep += TimeUtils.getTimeDifference_Minute(timeNode, lastTimeNode).intValue();
                                        break;
                                    default:
                                        break;
                                }
                                // 暂存上一步配置
                                lastTimeNode = timeNode;
                                lastStatus = sleepStatus;
                            } else {
                                // 暂存
                                lastTimeNode = timeNode;
                                lastStatus = sleepStatus;
                            }
                            // 只上传上次上传时间之后的数据
                            if (TimeUtils.compare_date(timeNode, lastUploadDate) == 1) {
                                // 组合记录
                                Map<String, String> map = new HashMap<String, String>();
                                // Each record holds the row's status as text and its raw
                                // sleep_time.
                                map.put("status", sleepStatus.toString());
                                map.put("time", timeNode);
                                RecordList.add(map);
                            }
                        }
                    } // end while


                    // 组合统计
                    Map<String, String> mapStat = new HashMap<String, String>();
                    mapStat.put("date", sleepGroup);
                    // sleep is deep plus light; sober minutes are left out.
                    mapStat.put("sleep", String.valueOf(sleepDeep + sleepLight));
                    mapStat.put("deep", sleepDeep.toString());
                    mapStat.put("light", sleepLight.toString());
                    mapStat.put("sober", sleepSober.toString());
                    mapStat.put("wake", sleepWake.toString());
                    StatisticsList.add(mapStat);

                    JSONArray RecordArray = new JSONArray(RecordList);
                    // - 上传睡眠记录
                    JSONArray StatArray = new JSONArray(StatisticsList);

                    // RecordList and StatisticsList are reset after each day's upload, so each
                    // request carries only that day.
                    uploadSleepData(StatArray.toString(), RecordArray.toString(), new ICallBackListener() {
                        @Override
                        public void onRefresh() {
                            // Success is only logged; failed uploads are logged inside
                            // uploadSleepData and are not retried here.
                            Log.d("SleepUpload", "上传成功");
                        }
                    });
                    // Both arrays were turned into strings before uploadSleepData was called, so
                    // clearing the lists afterwards cannot change the request already built.
                    // Without a network connection, each day shows its own toast.
                    RecordList.clear();
                    StatisticsList.clear();
                }
                cursor.close();
            }
        }
        cursorGroup.close();
    }

    /**
     * 第一次下载时候检测是否是否有数据，确定下载时间段
     * @param user_id
     * @param start_time
     * @param end_time
     * @return
     */
    public String[] checkData(String user_id, String start_time, String end_time) {

        // The padded bounds are compared with sleep_time rather than sleep_date.
        start_time = start_time + " 00:00:00";
        end_time = end_time + " 23:59:59";
        Cursor cursor = SqliteUtils.getInstance(context)
                .select("select count(*),max(sleep_time) from sleep_data where user_id=? and sleep_time>=? and sleep_time<=?",
                        new String[]{user_id, start_time, end_time});
        // count(*) always yields one row, so moveToFirst succeeds even when nothing matches;
        // max(sleep_time) is then null.
        cursor.moveToFirst();
        int iCount = cursor.getInt(0);
        // 当前这个时间段内存在数据。需要补全数据
        if (iCount > 0) {
            try {
                // The new start is 20:00:01 on the date of the latest record, the same hour
                // boundary dowload_data uses to move a record to the next day. Example: a latest
                // sleep_time of "yyyy-MM-dd 06:10:00" gives a start of "yyyy-MM-dd 20:00:01" on
                // that date, and the end becomes the current time instead of the requested end. If
                // this line throws, both padded bounds are kept.
                String lastRecordTime = cursor.getString(1).substring(0, 10) + " 20:00:01";
                end_time = TimeUtils.getCurrentDateTime();
                start_time = lastRecordTime;
            } catch (Exception e) {
                // 出错时保留整个时间段
            }
        }

        // The returned array holds the start at index 0 and the end at index 1.
        return new String[]{start_time, end_time};
    }

    /**
     * 下载数据
     *
     * @param start_time
     * @param end_time
     */
    public void dowload_data(final String user_id, String start_time, String end_time) {
        // 判断网络是否连
        if (VolleyUtils.isNetworkAvailable(context)) {
            //建立 监听器 listener
            VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    if (response.getString("result").equals("0")) {
                        try {
                            JSONArray jsonArray = response.getJSONArray("data");
                            String status;
                            String time;
                            String date;
                            // Rows are gathered first and inserted in one insertList call after
                            // the loop, so an exception while reading any element skips the whole
                            // response. No device_id is stored for downloaded rows.
                            List<ContentValues> insertList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                // 睡眠状态
                                status = json.getString("status");
                                // 当前记录时间
                                time = json.getString("time");
                                //  日期归属
                                date = time;
                                // Characters 11 to 13 are the hour in "yyyy-MM-dd HH:mm:ss". An
                                // hour of 21 takes sleep_date from getDateTimePlus(time, 1), while
                                // an hour of 19 is not above 19 and keeps time unchanged.
                                if (Integer.valueOf(time.substring(11, 13)) > 19) {
                                    date = TimeUtils.getDateTimePlus(time, 1);
                                }

                                // 组合数据
                                ContentValues cv = new ContentValues();
                                cv.put("user_id", user_id);
                                cv.put("sleep_status", status);
                                cv.put("sleep_time", time);
                                cv.put("sleep_date", date);
                                insertList.add(cv);
                            }
                            if (insertList.size() > 0)
                                SqliteUtils.getInstance(context).insertList("sleep_data", insertList);
                            Log.d("download_sleep_data", "下载睡眠" + jsonArray.length() + "条记录");
                        } catch (Exception e) {
                            Log.d("download_sleep_data", "下载失败->" + e.getMessage());
                        }

                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error.networkResponse != null) {
                        Log.d("SleepDAO", "onErrorResponse = " + error.getMessage() + "  ErrorStatusCode = " + error.networkResponse.statusCode);
                    }
                }
            };
            // The times are URL-encoded because they contain a space and colons; user_id is
            // appended as it is.
            String url = context.getResources().getString(R.string.user_sleep_url)
                    + "?user_id=" + user_id
                    + "&start_time=" + URLEncoder.encode(start_time)
                    + "&end_time=" + URLEncoder.encode(end_time);
            VolleyUtils.doGet(context, url, listener);
        } else {
            ToastUtils.show(context,R.string.netRequestError);
        }

    }

    public interface IonSuccessStatisListener {
        public void OnSuccess(List<List<SleepInfo>> sleepGroups);
    }

    /**
     * 获取睡眠统计
     *
     * @param unit
     * @param start_time
     * @param end_time
     * @param ionSuccessStatisListener
     */
    public void getServerStatisData(final String user_id, final String unit, String start_time, String end_time, final IonSuccessStatisListener ionSuccessStatisListener) {
        // listArray is created before the request and captured by the listener. It is handed to
        // the callback on the error, no-network and response paths, and it stays empty unless a
        // result "0" response was parsed.
        final List<List<SleepInfo>> listArray = new ArrayList<>();
        // 判断网络是否连
        if (VolleyUtils.isNetworkAvailable(context)) {
            //建立 监听器 listener
            VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    if (response.getString("result").equals("0")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        JSONObject json;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            json = jsonArray.getJSONObject(i);
                            List<SleepInfo> list = new ArrayList<>();
                            SleepInfo sleepInfo = new SleepInfo();
                            String group_date = "";
                            // group_date stays "" for any unit other than "day" or "month"; unit
                            // is also sent to the server as a query parameter.
                            if (unit.equals("day")) {
                                group_date = json.getString("day");
                            } else if (unit.equals("month")) {
                                group_date = json.getString("month");
                            }
                            Integer sleep = json.getInt("sleep");
                            Integer days = json.getInt("days");
                            Integer wake = json.getInt("wake");
                            sleepInfo.setmTotalDay(days);
                            sleepInfo.setWake(wake);
                            sleepInfo.setGroup(group_date);
                            // Each server element becomes three SleepInfo entries in a fixed
                            // order: status 0 with sober minutes, then 1 with light and 2 with
                            // deep. All three share days, wake, group and total sleep.
                            sleepInfo.setStatus(0);
                            sleepInfo.setMinute(json.getLong("sober"));
                            sleepInfo.setSleepTime(sleep);
                            list.add(sleepInfo);
                            //清醒

                            SleepInfo sleepInfo1 = new SleepInfo();
                            sleepInfo1.setWake(wake);
                            sleepInfo1.setmTotalDay(days);
                            sleepInfo1.setStatus(1);
                            sleepInfo1.setGroup(group_date);
                            sleepInfo1.setMinute(json.getLong("light"));
                            sleepInfo1.setSleepTime(sleep);
                            list.add(sleepInfo1);
                            // 浅睡

                            SleepInfo sleepInfo2 = new SleepInfo();
                            sleepInfo2.setWake(wake);
                            sleepInfo2.setmTotalDay(days);
                            sleepInfo2.setStatus(2);
                            sleepInfo2.setGroup(group_date);
                            sleepInfo2.setMinute(json.getLong("deep"));
                            sleepInfo2.setSleepTime(sleep);
                            list.add(sleepInfo2);
                            // 深睡
                            listArray.add(list);
                        }
                    }
                    // Reached for any result value, so a non-"0" result still calls back, with an
                    // empty list.
                    ionSuccessStatisListener.OnSuccess(listArray);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error.networkResponse != null) {
                        Log.d("SleepDAO", "onErrorResponse = " + error.getMessage() + "  ErrorStatusCode = " + error.networkResponse.statusCode);
                    }
                    ionSuccessStatisListener.OnSuccess(listArray);
                }
            };
            String url = context.getResources().getString(R.string.user_sleep_url) + "/statis"
                    + "?user_id=" + user_id
                    + "&unit=" + unit
                    + "&start_time=" + URLEncoder.encode(start_time)
                    + "&end_time=" + URLEncoder.encode(end_time);
            VolleyUtils.doGet(context, url, listener);
        } else {
            ToastUtils.show(context,R.string.netRequestError);
            // On the no-network path the callback runs synchronously, before this method returns.
            ionSuccessStatisListener.OnSuccess(listArray);
        }
    }

    /**
     * @param dateText String 类型时间
     * @return 格式化时间
     */
    public String formatDate(String dateText) {
        // Parses "yyyyMMdd" text and returns it as "yyyy/MM/dd". On a parse failure it prints the
        // stack trace and returns "".
        SimpleDateFormat sf1 = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sf2 = new SimpleDateFormat("yyyy/MM/dd");
        String sfstr = "";
        try {
            Date date = sf1.parse(dateText);
            sfstr = sf2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        return sfstr;
    }

    /**
     * 判断是否首次使用，（本地无数据）
     * @param user_id
     * @return
     */
    public boolean isNullData(String user_id){
        // Counts the user's rows with status above 0 and returns true only when there are at least
        // two; zero or one such row gives false.
        Cursor cursor = SqliteUtils.getInstance(context)
                .select("select count(*) from sleep_data where user_id=? and sleep_status>0 ",
                        new String[]{user_id});
        cursor.moveToFirst();
        int iCount = cursor.getInt(0);
        return  (iCount > 1 ? true : false);
    }

}
