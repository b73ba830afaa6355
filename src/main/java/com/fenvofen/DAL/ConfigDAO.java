/*
 * Keeps per-user settings (step target, weight, language and upper/lower heart-rate thresholds) as
 * key/value rows with a modification time mt in the local SQLite table config, and syncs them with
 * a server over Volley. getConfigData reads those rows into a map. getServer_settings downloads
 * the server copy only when the user has fewer than two local rows, then replaces that user's
 * local rows with it. Each set_* method sends one change with PUT and, only after the server
 * answers result "0", inserts or updates the matching local row before calling
 * ICallBackListener.onRefresh. Failures end in a toast or a log line and no callback.
 */
package com.fenvofen.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.fenvofen.R;
import com.fenvofen.Utils.SqliteUtils;
import com.fenvofen.Utils.ToastUtils;
import com.fenvofen.Utils.VolleyUtils;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance is handed out by getInstance; every database call goes through SqliteUtils
 * and every request through VolleyUtils, both built from the stored context.
 */
public class ConfigDAO {
    /**
     * volatile so that a thread seeing a non-null value in the unlocked first check of getInstance
     * also sees a fully constructed object, which double-checked locking depends on.
     */
    private static volatile ConfigDAO instance=null;
    private Context context;
    /**
     * The outer null test lets every call after the first skip the lock; the inner test stops two
     * threads that both passed the outer test from building two objects. Only the first caller's
     * Context is kept, and contexts passed on later calls are ignored.
     */
    public static ConfigDAO getInstance(Context cxt) {
        if (instance == null) {
            synchronized (ConfigDAO.class) {
                if (instance == null) {
                    instance = new ConfigDAO(cxt);
                }
            }
        }
        return instance;
    }
    /**
     * Public, so other code can still create separate instances that bypass getInstance and carry
     * their own listener field.
     */
    public ConfigDAO(Context cxt){
        context=cxt;
    }

    /**
     * Notified only by set_sport_step after a successful step change; while null, nobody is told.
     * It holds one listener, so setting a new one replaces the previous one.
     */
    private  SportTargetChangeListener mSportTargetChangeListener;
    public  void setSportTargetChangeListener(SportTargetChangeListener sportTargetChangeListener){
        mSportTargetChangeListener=sportTargetChangeListener;
    }

    //获取配置数据
    public HashMap<String, String> getConfigData(String user_id){
        // Reads every config row of the given user; with no rows the loop never runs and an empty
        // map is returned.
        Cursor cursor = SqliteUtils.getInstance(context).select("select * from config where user_id=? ",new String[]{user_id});
        HashMap<String, String> map=new HashMap<>();
        while (cursor.moveToNext()) {
            // Column index 2 is taken as the key and 3 as the value, so the table must keep those
            // positions. A stored literal text "null" becomes an empty string. If two rows share a
            // key, the one read later overwrites the earlier entry.
            map.put(cursor.getString(2),cursor.getString(3).equals("null")?"":cursor.getString(3));
        }
        return map;
    }

    /**
     * Only forwards to getServer_settings with the same arguments, so it is bound by the same
     * fewer-than-two-rows rule.
     */
    public void downLoadFriend_settings(String user_id,final ICallBackListener iCallBackListener){
        getServer_settings(user_id,iCallBackListener);
    }

    //获取服务器配置
    public void getServer_settings(final String user_id,final ICallBackListener iCallBackListener){
        // Counts the user's local rows; the download runs only when there are fewer than two.
        // Example: a user with 0 rows, or with just a step row, triggers a request; a user with
        // step and weight rows (count 2) gets no request and no onRefresh call at all.
        Cursor cursor = SqliteUtils.getInstance(context).select("select count(*) from config where user_id=? ",new String[]{user_id});
        cursor.moveToFirst();
        if(cursor.getInt(0)<2){
            // When offline, no request is made, a netRequestError toast is shown, and the callback
            // is not called.
            if(VolleyUtils.isNetworkAvailable(context)){
                VolleyUtils.volleyListener listener=new VolleyUtils.volleyListener() {
                    @Override
                    public void onResponse(JSONObject response) throws JSONException {
                        // Only result "0" counts as success; any other value does nothing, and a
                        // response without a result key throws JSONException out of onResponse.
                        if(response.getString("result").equals("0")){
                            JSONObject json = response.getJSONObject("data");
                            Log.d("ConfigDao","下载用户参数成功:"+json.toString());
                            // An empty data object leaves the local rows untouched but still
                            // reaches onRefresh below.
                            if(json.length()>0) {
                                //清空本地数据
                                SqliteUtils.getInstance(context).delete("config", "user_id=?", new String[]{user_id});
                                //下载数据参数
                                List<ContentValues> cvs = new ArrayList<>();
                                // The user's rows were deleted just above, so afterwards the table
                                // holds only the fields the server sent non-null. A setting the
                                // server omits is therefore gone locally. Each field gets its own
                                // ContentValues, stamped with the current epoch milliseconds in
                                // mt.
                                ContentValues cv = new ContentValues();
                                // isNull is true both for a missing key and for a JSON null, so
                                // either case skips the field.
                                if(!json.isNull("step")) {
                                    cv.put("user_id", user_id);
                                    cv.put("key", "step");
                                    // getString returns numeric JSON values in their text form, so
                                    // the value column always receives a string.
                                    cv.put("value", json.getString("step"));
                                    cv.put("mt", new Date().getTime());
                                    cvs.add(cv);
                                }
                                if(!json.isNull("weight")) {
                                    cv = new ContentValues();
                                    cv.put("user_id", user_id);
                                    cv.put("key", "weight");
                                    cv.put("value", json.getString("weight"));
                                    cv.put("mt", new Date().getTime());
                                    cvs.add(cv);
                                }
                                if(!json.isNull("language")) {
                                    cv = new ContentValues();
                                    cv.put("user_id", user_id);
                                    cv.put("key", "language");
                                    cv.put("value", json.getString("language"));
                                    cv.put("mt", new Date().getTime());
                                    cvs.add(cv);
                                }
                                if(!json.isNull("thr_upper")) {
                                    cv = new ContentValues();
                                    cv.put("user_id", user_id);
                                    cv.put("key", "thr_upper");
                                    cv.put("value", json.getString("thr_upper"));
                                    cv.put("mt", new Date().getTime());
                                    cvs.add(cv);
                                }
                                if(!json.isNull("thr_lower")) {
                                    cv = new ContentValues();
                                    cv.put("user_id", user_id);
                                    cv.put("key", "thr_lower");
                                    cv.put("value", json.getString("thr_lower"));
                                    cv.put("mt", new Date().getTime());
                                    cvs.add(cv);
                                }

                                // Rows are inserted one at a time only after the whole list is
                                // built, in the order of the checks above.
                                for (ContentValues v : cvs){
                                    SqliteUtils.getInstance(context).insert("config", v);
                                }

                            }
                            // Runs for every result "0" response, whether or not rows were
                            // replaced.
                            iCallBackListener.onRefresh();
                        }
                    }

                    // A reply that carries an HTTP status is only logged. No network response at
                    // all means the server was not reached, and the user sees a toast. Neither
                    // branch calls iCallBackListener.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        /* 请求错误 ,可以查看statusCode  */
                        if(error.networkResponse != null){
                            Log.d("ConfigDao", "onErrorResponse = " + error.getMessage()  + "  ErrorStatusCode = " + error.networkResponse.statusCode );
                        }
                        else{
                            ToastUtils.show(context, R.string.unconnect_server);
                        }
                    }
                };
                // The request names the user_id that the response is stored under, as the other
                // downloads do. The same URL is used by the set_* methods with PUT.
                VolleyUtils.doGet(context, context.getResources().getString(R.string.get_userSetting_url) + "?user_id=" + user_id, listener);
            }
            else
                ToastUtils.show(context, R.string.netRequestError);
        }

    }


    //设置目标步数
    public void set_sport_step(final String user_id, final String step, final ICallBackListener iCallBackListener){
        // Only the new step goes to the server. The local row changes only after the server
        // confirms, so a rejected value never reaches the table.
        HashMap<String, String> params=new HashMap<>();
        params.put("step",step);
        if(VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException{
                    if(response.getString("result").equals("0")){
                        //看是否存在该数据
                        Cursor cursor=SqliteUtils.getInstance(context).select("select count(*) from config where user_id=? and key=?",new String[]{user_id,"step"});
                        cursor.moveToFirst();
                        // Upsert by count. With no (user_id, "step") row, a full row is inserted;
                        // otherwise value and mt are updated on the existing rows. Example:
                        // setting 8000 the first time inserts one row, and setting 10000 later
                        // updates that same row.
                        if(cursor.getInt(0)==0){
                            ContentValues cv=new ContentValues();
                            cv.put("user_id",user_id);
                            cv.put("key","step");
                            cv.put("value",step);
                            cv.put("mt", new Date().getTime());
                            SqliteUtils.getInstance(context).insert("config",cv);
                        }
                        else{
                            ContentValues cv=new ContentValues();
                            cv.put("value",step);
                            cv.put("mt", new Date().getTime());
                            SqliteUtils.getInstance(context).update("config",cv,"user_id=? and key=?",new String[]{user_id,"step"});
                        }

                        // Step is the only setting that notifies the target listener, and it does
                        // so before the caller's own callback.
                        if(mSportTargetChangeListener!=null)
                            mSportTargetChangeListener.onChange();

                        iCallBackListener.onRefresh();;
                    }
                }

                // Same handling as the download: log with the status code, or show a toast when
                // the server is unreachable; no callback on failure.
                @Override
                public void onErrorResponse(VolleyError error) {
                    /* 请求错误 ,可以查看statusCode  */
                    if(error.networkResponse != null){
                        Log.d("ConfigDao", "onErrorResponse = " + error.getMessage()  + "  ErrorStatusCode = " + error.networkResponse.statusCode );
                    }
                    else{
                        ToastUtils.show(context, R.string.unconnect_server);
                    }
                }
            };
            // PUT goes to the same settings URL that getServer_settings reads with GET.
            VolleyUtils.doPut(context, context.getResources().getString(R.string.get_userSetting_url), params, listener);
        }
        else
            ToastUtils.show(context, R.string.netRequestError);

    }

    //设置用户体重
    public void set_sport_weight(final String user_id, final String weight, final ICallBackListener iCallBackListener){
        // Same flow as set_sport_step for the key "weight", but without notifying the target
        // listener.
        HashMap<String, String> params=new HashMap<>();
        params.put("weight",weight);
        if(VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    if(response.getString("result").equals("0")){
                        //看是否存在该数据
                        Cursor cursor=SqliteUtils.getInstance(context).select("select count(*) from config where user_id=? and key=?",new String[]{user_id,"weight"});
                        cursor.moveToFirst();
                        if(cursor.getInt(0)==0){
                            ContentValues cv=new ContentValues();
                            cv.put("user_id",user_id);
                            cv.put("key","weight");
                            cv.put("value",weight);
                            cv.put("mt", new Date().getTime());
                            SqliteUtils.getInstance(context).insert("config",cv);
                        }
                        else{
                            ContentValues cv=new ContentValues();
                            cv.put("value",weight);
                            cv.put("mt", new Date().getTime());
                            SqliteUtils.getInstance(context).update("config",cv,"user_id=? and key=?",new String[]{user_id,"weight"});
                        }

                        // Called only once the local row holds the value the server accepted.
                        iCallBackListener.onRefresh();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    /* 请求错误 ,可以查看statusCode  */
                    if(error.networkResponse != null){
                        Log.d("ConfigDao", "onErrorResponse = " + error.getMessage()  + "  ErrorStatusCode = " + error.networkResponse.statusCode );
                    }
                    else{
                        ToastUtils.show(context, R.string.unconnect_server);
                    }
                }
            };
            VolleyUtils.doPut(context, context.getResources().getString(R.string.get_userSetting_url), params, listener);
        }
        else
            ToastUtils.show(context, R.string.netRequestError);

    }

    //设置心率阈值
    public void set_target_heatrate(final String user_id, final String thr_upper,final String thr_lower, final ICallBackListener iCallBackListener){
        // Both thresholds travel in one PUT, so the server accepts or rejects them together.
        HashMap<String, String> params=new HashMap<>();
        params.put("thr_upper",thr_upper);
        params.put("thr_lower",thr_lower);
        if(VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException{
                    if(response.getString("result").equals("0")){
                        //看是否存在该数据
                        Cursor cursor=SqliteUtils.getInstance(context).select("select count(*) from config where user_id=? and key=?",new String[]{user_id,"thr_upper"});
                        cursor.moveToFirst();
                        // Insert versus update is decided from the thr_upper count alone and then
                        // applied to both keys. With no thr_upper row, both rows are inserted;
                        // otherwise both are updated in place.
                        if(cursor.getInt(0)==0){
                            ContentValues cv=new ContentValues();
                            cv.put("user_id",user_id);
                            cv.put("key","thr_upper");
                            cv.put("value",thr_upper);
                            cv.put("mt", new Date().getTime());
                            SqliteUtils.getInstance(context).insert("config",cv);

                            ContentValues cv1=new ContentValues();
                            cv1.put("user_id",user_id);
                            cv1.put("key","thr_lower");
                            cv1.put("value",thr_lower);
                            cv1.put("mt", new Date().getTime());
                            SqliteUtils.getInstance(context).insert("config",cv1);
                        }
                        else{
                            ContentValues cv=new ContentValues();
                            cv.put("value",thr_upper);
                            cv.put("mt", new Date().getTime());
                            SqliteUtils.getInstance(context).update("config",cv,"user_id=? and key=?",new String[]{user_id,"thr_upper"});

                            ContentValues cv1=new ContentValues();
                            cv1.put("value",thr_lower);
                            cv1.put("mt", new Date().getTime());
                            SqliteUtils.getInstance(context).update("config",cv1,"user_id=? and key=?",new String[]{user_id,"thr_lower"});
                        }

                        // Reached only after both threshold rows have been written.
                        iCallBackListener.onRefresh();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    /* 请求错误 ,可以查看statusCode  */
                    if(error.networkResponse != null){
                        Log.d("ConfigDao", "onErrorResponse = " + error.getMessage()  + "  ErrorStatusCode = " + error.networkResponse.statusCode );
                    }
                    else{
                        ToastUtils.show(context, R.string.unconnect_server);
                    }
                }
            };
            VolleyUtils.doPut(context, context.getResources().getString(R.string.get_userSetting_url), params, listener);
        }
        else
            ToastUtils.show(context, R.string.netRequestError);

    }

    //设置语言
    public void set_sport_language(final String user_id, final String language, final ICallBackListener iCallBackListener){
        // Same flow as set_sport_step for the key "language", without the target listener.
        HashMap<String, String> params=new HashMap<>();
        params.put("language",language);
        if(VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException{
                    if(response.getString("result").equals("0")){
                        //看是否存在该数据
                        Cursor cursor=SqliteUtils.getInstance(context).select("select count(*) from config where user_id=? and key=?",new String[]{user_id,"language"});
                        cursor.moveToFirst();
                        if(cursor.getInt(0)==0){
                            ContentValues cv=new ContentValues();
                            cv.put("user_id",user_id);
                            cv.put("key","language");
                            cv.put("value",language);
                            cv.put("mt", new Date().getTime());
                            SqliteUtils.getInstance(context).insert("config",cv);
                        }
                        else{
                            ContentValues cv=new ContentValues();
                            cv.put("value",language);
                            cv.put("mt", new Date().getTime());
                            SqliteUtils.getInstance(context).update("config",cv,"user_id=? and key=?",new String[]{user_id,"language"});
                        }

                        // Signals that the local language row now matches what the server
                        // accepted.
                        iCallBackListener.onRefresh();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    /* 请求错误 ,可以查看statusCode  */
                    if(error.networkResponse != null){
                        Log.d("ConfigDao", "onErrorResponse = " + error.getMessage()  + "  ErrorStatusCode = " + error.networkResponse.statusCode );
                    }
                    else{
                        ToastUtils.show(context, R.string.unconnect_server);
                    }
                }
            };
            // Like the other set_* methods, this PUT sends only the changed field in params.
            VolleyUtils.doPut(context, context.getResources().getString(R.string.get_userSetting_url), params, listener);
        }
        else
            ToastUtils.show(context, R.string.netRequestError);

    }



    //修改目标回调
    public interface SportTargetChangeListener{
        /**
         * Fired after a successful step-target change, so listeners learn the target changed.
         */
        public void onChange();
    }

    /**
     * Single callback shared by the download and by every set_* method. It is invoked only after a
     * result "0" response, never on an error response or when offline.
     */
    public interface  ICallBackListener{
        public void onRefresh();
    };

}
