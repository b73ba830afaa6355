/*
 * Stores per-user reminder settings in the SQLite table remind_setting and keeps them in step with
 * a remote reminder service over Volley. Read methods turn cursor rows into maps keyed by
 * screen-facing names such as txtRemindTime and repeatListSaveFlags, and initRemindData seeds
 * seven default rows the first time a user has none. Download methods replace or update local rows
 * from server JSON, turning the server's comma-separated weekday list into a seven-byte flag
 * array. Upload methods POST or PUT parameter maps and write the local row from the response
 * callback. Results reach callers asynchronously through ICallBackListener and
 * RemindListChangeListener, so work that depends on the new data belongs in those callbacks.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every query and write goes through SqliteUtils.getInstance(context), using the Context held by
 * this object.
 */
public class RemindDAO {
    
    /**
     * Used for database access, resource strings and network calls; the singleton keeps the
     * Context from its first creation.
     */
    private Context context; 
    /**
     * Receives onChange(true) after a server upload or update succeeds and the local table has
     * been written.
     */
    private RemindListChangeListener mRemindListChangeListener;
    private RemindListChangeListener mMainScrRemindListChangeListener;
    /**
     * volatile so the double-checked lock in getInstance gives other threads a fully built
     * instance.
     */
    private static volatile RemindDAO instance = null;

    /**
     * Added to each default remind_id in initRemindData; at 0 the ids equal the reminder types 0
     * to 6.
     */
    private final int defalutRecordId = 0;//默认记录ID偏移
    /**
     * Sedentary rows store start_time, end_time and time_len instead of cycle and remind_time.
     * getSedentaryDetailData queries the literal "5", so changing this value means changing that
     * query too.
     */
    public final int sedentaryRemindType = 5;//久坐提醒
    /**
     * Rest-mode rows are left out of getRemindData(String), and getRestModeDetailData hardcodes 6
     * in its SQL.
     */
    public final int restRemindType = 6;//休息模式
    
	/**
	 * Public, so callers can build separate instances; their listeners are not shared with the
	 * singleton.
	 */
	public RemindDAO(Context context) {
		this.context = context;
	}
	
	public static RemindDAO getInstance(Context context) {
		// Double-checked locking. The outer test skips the lock once the instance exists, and the
		// inner test stops two threads that both saw null from each creating one. A Context passed
		// on later calls is ignored.
		if (instance == null) {
			synchronized (RemindDAO.class) {
				if (instance == null) {
					instance = new RemindDAO(context);
				}
			}
		}
		return instance;
	}
    /**
     * 根据用户的ID，返回一个包含该用户的所有提醒List
     * @param user_id
     * @return
     */
    public List<Map<String,Object>> getRemindData(String user_id){
        List<Map<String,Object>> items = new  ArrayList<>();
        // Ordering by remind_type puts the seeded defaults in order 0 through 6.
        String sql = "select * from remind_setting where user_id=? order by remind_type";
        Cursor cursor = SqliteUtils.getInstance(context).select(sql, new String[]{user_id});
        Log.i("RemindDAO", "---LIFE---cursor.COUNT = "+cursor.getCount());
        
        while(cursor.moveToNext()){
            Map<String, Object> itemMap = new HashMap<>();
            itemMap.put("Id", cursor.getInt(cursor.getColumnIndex("id")));
            itemMap.put("remindStatus", cursor.getInt(cursor.getColumnIndex("status")));
            itemMap.put("remindId", cursor.getInt(cursor.getColumnIndex("remind_id")));
            itemMap.put("remindType", cursor.getInt(cursor.getColumnIndex("remind_type")));
            // Stored names are in whatever language was active when the row was written, so the
            // name is resolved again for the current language. A Chinese device maps the English
            // default names, and any other device maps the Chinese ones, both to the current
            // R.string text. Custom names pass through unchanged.
            Locale locale  = Locale.getDefault();
            String language = locale.getLanguage();
            if(language.startsWith("zh")){
            	itemMap.put("txtRemindContent", replaceENContent(cursor.getString(cursor.getColumnIndex("remind_name"))));
            }else {
            	itemMap.put("txtRemindContent", replaceZHContent(cursor.getString(cursor.getColumnIndex("remind_name"))));
			}
            // Sedentary rows have no weekday cycle, so an all-zero seven-byte array is supplied
            // and the time shows the window: start 09:00 and end 18:00 give "09:00 - 18:00".
            if(cursor.getInt(cursor.getColumnIndex("remind_type")) == sedentaryRemindType){//久坐
            	itemMap.put("repeatListSaveFlags", new byte[]{0,0,0,0,0,0,0});
            	boolean is24HFormat = true;
            	if(is24HFormat){
            		String startTime =  cursor.getString(cursor.getColumnIndex("start_time"));
            		String endTime = cursor.getString(cursor.getColumnIndex("end_time"));
            		itemMap.put("txtRemindTime", startTime + " - " + endTime);
            	}else {
            		String startTime =  TimeUtils.get12FormatTimeString(cursor.getString(cursor.getColumnIndex("start_time")));
            		String endTime = TimeUtils.get12FormatTimeString(cursor.getString(cursor.getColumnIndex("end_time")));
            		itemMap.put("txtRemindTime", startTime + " - " + endTime);
				}
            	items.add(itemMap);
            }else if(cursor.getInt(cursor.getColumnIndex("remind_type")) == restRemindType) {//休息模式不需要出现在提醒列表
			}else {
				// Other types carry seven weekday flags as a blob and a single remind_time, such
				// as "06:00".
				byte[] repeatListSaveFlags = cursor.getBlob(cursor.getColumnIndex("cycle"));
				Log.i("RemindDAO", "lifeCycle = "+new String(repeatListSaveFlags));
				itemMap.put("repeatListSaveFlags", repeatListSaveFlags);
				boolean is24HFormat =  true;
				if(is24HFormat){
					itemMap.put("txtRemindTime", cursor.getString(cursor.getColumnIndex("remind_time")));
				}else {
					itemMap.put("txtRemindTime", TimeUtils.get12FormatTimeString(cursor.getString(cursor.getColumnIndex("remind_time"))));
				}
				items.add(itemMap);
			}
        }
        
        return items;
    }
    
    /**
     * Returns the current-language resource text for one of six Chinese default names, or the
     * input unchanged. The stored remind_name must match a case literal exactly for the swap to
     * happen.
     */
    private String replaceZHContent(String str){
        String temp = str;
        switch (temp) {
		case "起床":
			temp = context.getResources().getString(R.string.Remind_getup);
			break;
		case "早起喝水":
			temp = context.getResources().getString(R.string.Remind_water);
			break;
		case "测血压":
			temp = context.getResources().getString(R.string.Remind_blood);
			break;
		case "7分钟锻炼":
			temp = context.getResources().getString(R.string.Remind_seven);
			break;
		case "呼吸训练":
			temp = context.getResources().getString(R.string.Remind_breathing);
			break;
		case "久坐提醒":
			temp = context.getResources().getString(R.string.remind_sedentary);
			break;
		}
        
		return temp;
    }
    
    /**
     * English counterpart of replaceZHContent, called on Chinese-language devices; unmatched names
     * are returned as given.
     */
    private String replaceENContent(String str){
        String temp = str;
        switch (temp) {
		case "Wake up":
			temp = context.getResources().getString(R.string.Remind_getup);
			break;
		case "In the morning drink water":
			temp = context.getResources().getString(R.string.Remind_water);
			break;
		case "Blood pressure measurement":
			temp = context.getResources().getString(R.string.Remind_blood);
			break;
		case "7mins exercise":
			temp = context.getResources().getString(R.string.Remind_seven);
			break;
		case "Breathing training":
			temp = context.getResources().getString(R.string.Remind_breathing);
			break;
		case "Sedentary reminder":
			temp = context.getResources().getString(R.string.remind_sedentary);
			break;
		}
        
		return temp;
    }

    /**
     * 根据用户的ID，获取最多二十条数据
     * @param user_id
     * @return
     */
    public List<Map<String,Object>> getRemindData(String user_id,int offset){
        // Returns a page of at most 20 rows starting at offset. The count check returns an empty
        // list once offset passes the row count: with 25 rows, offset 20 yields 5 items and offset
        // 30 yields none. Unlike getRemindData(String), this keeps rest-mode rows, adds no Id key
        // and shows remind_name without language mapping.
        List<Map<String,Object>> items = new  ArrayList<Map<String,Object>>();
        
        String sqlCount = "select count(*) as maxCount from remind_setting where user_id=?";
        Cursor cursorCount = SqliteUtils.getInstance(context).select(sqlCount, new String[]{user_id});
        // count(*) always returns one row, so moveToFirst finds a row even for a user with no
        // reminders.
        cursorCount.moveToFirst();
       if( cursorCount.getInt(0)>=offset){
           // There is no ORDER BY, so pages follow SQLite's row order rather than remind_type.
           String sql = "select * from remind_setting where user_id=? limit 20 offset "+offset+" ";
           Cursor cursor=SqliteUtils.getInstance(context).select(sql,new String[]{user_id});
           
           while(cursor.moveToNext()){
               Map<String, Object> itemMap = new HashMap<>();
               itemMap.put("remindStatus", cursor.getInt(cursor.getColumnIndex("status")));
               itemMap.put("remindId", cursor.getInt(cursor.getColumnIndex("remind_id")));
               itemMap.put("remindType", cursor.getInt(cursor.getColumnIndex("remind_type")));
               itemMap.put("txtRemindContent", cursor.getString(cursor.getColumnIndex("remind_name")));
               if(cursor.getInt(cursor.getColumnIndex("remind_type")) == sedentaryRemindType){//久坐
               	    itemMap.put("repeatListSaveFlags", new byte[]{0,0,0,0,0,0,0});
	            	boolean is24HFormat = true;
	            	if(is24HFormat){
	            		String startTime =  cursor.getString(cursor.getColumnIndex("start_time"));
	            		String endTime = cursor.getString(cursor.getColumnIndex("end_time"));
	            		itemMap.put("txtRemindTime", startTime + " - " + endTime);
	            	}else {
	            		String startTime =  TimeUtils.get12FormatTimeString(cursor.getString(cursor.getColumnIndex("start_time")));
	            		String endTime = TimeUtils.get12FormatTimeString(cursor.getString(cursor.getColumnIndex("end_time")));
	            		itemMap.put("txtRemindTime", startTime + " - " + endTime);
					}
               
               }else {
                   // Rows without a cycle, such as rest-mode rows, give a null blob here, so
                   // repeatListSaveFlags may be null; the log line allows for that.
                   byte[] repeatListSaveFlags = cursor.getBlob(cursor.getColumnIndex("cycle"));
                   Log.i("RemindDAO", "lifeCycle = "+(repeatListSaveFlags == null ? null : new String(repeatListSaveFlags)));
                   itemMap.put("repeatListSaveFlags", repeatListSaveFlags);
                   boolean is24HFormat = true;
       	            if(is24HFormat){
       	            	itemMap.put("txtRemindTime", cursor.getString(cursor.getColumnIndex("remind_time")));
       	            }else {
       	            	itemMap.put("txtRemindTime", TimeUtils.get12FormatTimeString(cursor.getString(cursor.getColumnIndex("remind_time"))));
					}
               
               }
               items.add(itemMap);
           }
       }
        
        return items;
    }
    /**
     * 根据用户的UerID获取提醒信息
     * @param user_id
     * @return
     */
    public List<Map<String,Object>> getOneRemindData(String user_id){
        // Reads only the first matching row and returns a list of zero or one map. Its keys
        // remind_id and remind_type differ from the remindId and remindType used by getRemindData,
        // so callers must read them by these names.
        List<Map<String,Object>> items = new  ArrayList<>();
        String sql = "select * from remind_setting where user_id=? ";
        Cursor cursor = SqliteUtils.getInstance(context).select(sql, new String[]{user_id});
        Log.i("RemindDAO", "---LIFE---cursor.COUNT = "+cursor.getCount());
        if(cursor.getCount()>=1){
	        cursor.moveToNext();
	            Map<String, Object> itemMap = new HashMap<>();
	            itemMap.put("remindStatus", cursor.getInt(cursor.getColumnIndex("status")));
	            itemMap.put("remind_id", cursor.getInt(cursor.getColumnIndex("remind_id")));
	            itemMap.put("remind_type", cursor.getInt(cursor.getColumnIndex("remind_type")));
	            itemMap.put("txtRemindContent", cursor.getString(cursor.getColumnIndex("remind_name")));
	            if(cursor.getInt(cursor.getColumnIndex("remind_type")) == sedentaryRemindType){//久坐
               	    itemMap.put("repeatListSaveFlags", new byte[]{0,0,0,0,0,0,0});
	            	boolean is24HFormat = true;
	            	if(is24HFormat){
	            		String startTime =  cursor.getString(cursor.getColumnIndex("start_time"));
	            		String endTime = cursor.getString(cursor.getColumnIndex("end_time"));
	            		itemMap.put("txtRemindTime", startTime + " - " + endTime);
	            	}else {
	            		String startTime =  TimeUtils.get12FormatTimeString(cursor.getString(cursor.getColumnIndex("start_time")));
	            		String endTime = TimeUtils.get12FormatTimeString(cursor.getString(cursor.getColumnIndex("end_time")));
	            		itemMap.put("txtRemindTime", startTime + " - " + endTime);
					}
               
                }else {
	            	 byte[] repeatListSaveFlags = cursor.getBlob(cursor.getColumnIndex("cycle"));
	                 Log.i("RemindDAO", "lifeCycle = "+new String(repeatListSaveFlags));
	                 itemMap.put("repeatListSaveFlags", repeatListSaveFlags);
	                 boolean is24HFormat = true;
	                 if (is24HFormat) {
	                     itemMap.put("txtRemindTime", cursor.getString(cursor.getColumnIndex("remind_time")));
	                 } else {
	                     itemMap.put("txtRemindTime",TimeUtils.get12FormatTimeString(cursor.getString(cursor.getColumnIndex("remind_time"))));
	                 }
                }
	            items.add(itemMap);
        }
      
        return items;
    }
    /**
     * 根据userId查询久坐提醒提醒信息
     * @param user_id
     * @return
     */
    public Map<String,Object> getSedentaryDetailData(String user_id){
    	 // Returns the sedentary row as a map that includes timeLen, remindStartTime and
    	 // remindEndTime. It moves to the first row without checking the count, so a type-5 row
    	 // must exist, as initRemindData or a server download creates. With no row, the column
    	 // reads fail.
    	 String sql = "select * from remind_setting where user_id=? and remind_type=?";
    	 Cursor cursor = SqliteUtils.getInstance(context).select(sql, new String[]{user_id,"5"});
         Log.i("SedentaryDAO", "---LIFE---cursor.COUNT = "+cursor.getCount());
            cursor.moveToNext();
            Map<String, Object> itemMap = new HashMap<>();
            itemMap.put("Id", cursor.getInt(cursor.getColumnIndex("id")));
            itemMap.put("remindStatus", cursor.getInt(cursor.getColumnIndex("status")));
            itemMap.put("remindId", cursor.getInt(cursor.getColumnIndex("remind_id")));
            itemMap.put("remindType", cursor.getInt(cursor.getColumnIndex("remind_type")));
            itemMap.put("timeLen", cursor.getString(cursor.getColumnIndex("time_len")));
            itemMap.put("remindStartTime", cursor.getString(cursor.getColumnIndex("start_time")));
            itemMap.put("remindEndTime", cursor.getString(cursor.getColumnIndex("end_time")));
            itemMap.put("txtRemindContent", cursor.getString(cursor.getColumnIndex("remind_name")));
        return itemMap;
    }
    
    /**
     * 根据userId查询休息模式
     * @param user_id
     * @return
     */
    public Map<String,Object> getRestModeDetailData(String user_id){
    	 // Same shape as getSedentaryDetailData without timeLen, for the rest-mode row; it
    	 // likewise needs that row to exist.
    	 String sql = "select * from remind_setting where user_id=? and remind_type=6";
    	 Cursor cursor = SqliteUtils.getInstance(context).select(sql, new String[]{user_id});
         Log.i("SedentaryDAO", "---LIFE---cursor.COUNT = "+cursor.getCount());
            cursor.moveToNext();
            Map<String, Object> itemMap = new HashMap<>();
            itemMap.put("Id", cursor.getInt(cursor.getColumnIndex("id")));
            itemMap.put("remindStatus", cursor.getInt(cursor.getColumnIndex("status")));
            itemMap.put("remindId", cursor.getInt(cursor.getColumnIndex("remind_id")));
            itemMap.put("remindType", cursor.getInt(cursor.getColumnIndex("remind_type")));
            itemMap.put("remindStartTime", cursor.getString(cursor.getColumnIndex("start_time")));
            itemMap.put("remindEndTime", cursor.getString(cursor.getColumnIndex("end_time")));
            itemMap.put("txtRemindContent", cursor.getString(cursor.getColumnIndex("remind_name")));
        return itemMap;
    }
    
    
    
    /**
     * 判断表中是否有该用户的数据
     * @param user_id_done
     * @return false表示没有存在对应的记录，true表示存在
     */
    public boolean isNullData(String user_id_done){
        // Returns true when the user has at least one row; initRemindData seeds defaults only when
        // this is false.
        Cursor cursor = SqliteUtils.getInstance(context).
                select("select count(*) from remind_setting where user_id=? ", new String[]{user_id_done});
        cursor.moveToFirst();
        if(cursor.getInt(0)>0){
            return true;
        }
        return false;
    }
    
    /**
     * 抽取出来的初始提醒信息的方法
     */
	public void initRemindData(String user_id) {
		// Seeds seven rows, with remind_id and remind_type 0 to 6 and status 0 on all. Types 0 to
		// 4 repeat every day at 06:00. Sedentary gets time_len 90 and a 09:00 to 18:00 window, and
		// rest mode gets time_len 0 with the same window. Names come from string resources in the
		// current language, which is why the reads remap them. Any existing row for the user skips
		// seeding entirely.
		if (!isNullData(user_id)) {
			// One flag per weekday, all set, shared by the five timed defaults.
			byte[] repeatListSaveFlags = new byte[] { 1, 1, 1, 1, 1, 1, 1 };
			ContentValues cv = new ContentValues();
			cv.put("remind_id", 0 + defalutRecordId);
			cv.put("user_id", user_id);
			cv.put("status", 0);
			cv.put("remind_name",
					context.getString(R.string.Remind_getup));
			cv.put("remind_type", 0);
			cv.put("cycle", repeatListSaveFlags);
			cv.put("remind_time", "06:00");
			SqliteUtils.getInstance(context).insert("remind_setting", cv);
			// A fresh ContentValues for each row keeps fields such as cycle and remind_time from
			// carrying into the sedentary and rest rows.
			cv = new ContentValues();
			cv.put("remind_id", 1 + defalutRecordId);
			cv.put("user_id", user_id);
			cv.put("status", 0);
			cv.put("remind_name",
					context.getString(R.string.Remind_water));
			cv.put("remind_type", 1);
			cv.put("cycle", repeatListSaveFlags);
			cv.put("remind_time", "06:00");
			SqliteUtils.getInstance(context).insert("remind_setting", cv);
			cv = new ContentValues();
			cv.put("remind_id", 2 + defalutRecordId);
			cv.put("user_id", user_id);
			cv.put("status", 0);
			cv.put("remind_name",
					context.getString(R.string.Remind_blood));
			cv.put("remind_type", 2);
			cv.put("cycle", repeatListSaveFlags);
			cv.put("remind_time", "06:00");
			SqliteUtils.getInstance(context).insert("remind_setting", cv);
			cv = new ContentValues();
			cv.put("remind_id", 3 + defalutRecordId);
			cv.put("user_id", user_id);
			cv.put("status", 0);
			cv.put("remind_name",
					context.getString(R.string.Remind_seven));
			cv.put("remind_type", 3);
			cv.put("cycle", repeatListSaveFlags);
			cv.put("remind_time", "06:00");
			SqliteUtils.getInstance(context).insert("remind_setting", cv);
			cv = new ContentValues();
			cv.put("remind_id", 4 + defalutRecordId);
			cv.put("user_id", user_id);
			cv.put("status", 0);
			cv.put("remind_name",
					context.getString(R.string.Remind_breathing));
			cv.put("remind_type", 4);
			cv.put("cycle", repeatListSaveFlags);
			cv.put("remind_time", "06:00");
			SqliteUtils.getInstance(context).insert("remind_setting", cv);
			//久坐提醒
			cv = new ContentValues();
			cv.put("remind_id", 5 + defalutRecordId);
			cv.put("user_id", user_id);
			cv.put("status", 0);
			cv.put("remind_name",
					context.getString(R.string.remind_sedentary));
			cv.put("remind_type", sedentaryRemindType);
			cv.put("time_len", 90);
			cv.put("start_time", "09:00");
			cv.put("end_time", "18:00");
			SqliteUtils.getInstance(context).insert("remind_setting", cv);
			//休息模式
			cv = new ContentValues();
			cv.put("remind_id", restRemindType+ defalutRecordId);
			cv.put("user_id", user_id);
			cv.put("status", 0);
			cv.put("remind_name",
					context.getString(R.string.Settings_rest));
			cv.put("remind_type", restRemindType);
			cv.put("time_len", 0);
			cv.put("start_time", "09:00");
			cv.put("end_time", "18:00");
			SqliteUtils.getInstance(context).insert("remind_setting", cv);
		}
	}
    /*
     * 删除表格中的指定提醒数据,并重新从服务器下载
     */
    public void nextDownloadDate(String user_id,String remind_type_db){
        try {
            // Removes the user's rows of one type, then downloads the full list again. The
            // callback passed does nothing, so callers see the refresh only by reading the table
            // later. Any exception is logged and swallowed.
            SqliteUtils.getInstance(context).delete("remind_setting", "user_id=? and remind_type=?", new String[]{user_id, remind_type_db});
            if(remind_type_db.equals("1")){
               
            }
            getServer_remindList(user_id, new ICallBackListener() {
				
				@Override
				public void onRefresh() {
				}
			});
        } catch (Exception e) {
            Log.d("deleteRemind", e.getMessage());
        }
        
    }
    /**
     * 把服务器的repeat字符串（如"0,1,2"）转换为7位的重复标志数组，大于等于7的数字记为第0位
     * @param repeatStr
     */
    public byte[] repeatServiceStrSwitchToByteArray(String repeatStr){
        // Expects single digits separated by one character. It reads every second byte and
        // subtracts 48, the code of '0'. "0,1,2" sets indices 0, 1 and 2, giving {1,1,1,0,0,0,0}.
        // A value of 7 or more sets index 0 and ends the scan, so entries after it are not read:
        // "7,1" gives {1,0,0,0,0,0,0}.
        byte[] repeatDb = new byte[]{0,0,0,0,0,0,0};
        byte[] tempRepeatStr = repeatStr.getBytes();
        for(int index=0;index<tempRepeatStr.length;index+=2){
            if((tempRepeatStr[index]-48)>=7){
                repeatDb[0]=1;
                break;
            }
            repeatDb[(tempRepeatStr[index]-48)]=1;
        }
        
        
        
        return repeatDb;
    }
    /*
     *周一到周日  输入格式{1,1,1,1,1,1,1} 直接赋值给服务器上的repeat   repeat格式 "0,1,2,3,4,5,6"
     */
    private String repeatByteArraySwitchToServiceStr(byte[] repeat){
              // Emits the index of each set flag followed by a comma: {1,0,1,0,0,0,0} becomes
              // "0,2," with the trailing comma kept. An all-zero array gives an empty string.
              StringBuffer repeatRemindStrBuff = new StringBuffer();
              for(int index=0;index<repeat.length;index++){
                  if(repeat[index]==1) repeatRemindStrBuff.append(index+",");
              }
        return repeatRemindStrBuff.toString();
    }
    /**
     * 从服务器下载提醒信息存到数据库
     * @param user_id
     * @param iCallBackListener
     */
    public void getServer_remindList(final String user_id, final ICallBackListener iCallBackListener){
        // Without a network, only a toast is shown and the callback is never called.
        if(VolleyUtils.isNetworkAvailable(context)){
            VolleyUtils.volleyListener medListener =new VolleyUtils.volleyListener() {

                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    // Only result "0" is handled. Other results and error responses leave the
                    // table untouched and do not call onRefresh.
                    String result = response.getString("result");
                    if(result.equals("0")){
                        try {
                            JSONArray jsonArray  = response.getJSONArray("data");
                            // An empty data array keeps the user's existing rows. A non-empty one
                            // first deletes them all, making the download a full replacement.
                            if(jsonArray.length()>0)
                                SqliteUtils.getInstance(context).delete("remind_setting", "user_id=?", new String[]{user_id});
                            // Declared outside the loop, so a record whose repeat is null reuses
                            // the previous record's converted string; the first such record gets
                            // every day.
                            String repeatStrService="0,1,2,3,4,5,6" ;
                            for(int i=0;i<jsonArray.length();i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ContentValues cv = new ContentValues();
                                
                                cv.put("user_id", user_id);
                                cv.put("remind_id", jsonObject.getInt("remind_id"));
                                cv.put("remind_type", jsonObject.getInt("remind_type"));
                                cv.put("status", jsonObject.getInt("enabled"));
                                cv.put("remind_name", jsonObject.getString("name"));
                                // Sedentary and rest records leave cycle and remind_time unset;
                                // only other types store the weekday blob and time.
                                if(jsonObject.getInt("remind_type") == sedentaryRemindType){//久坐没有重复日期
                                	cv.put("start_time", jsonObject.getString("start_time"));
                                	cv.put("end_time", jsonObject.getString("end_time"));
                                	cv.put("time_len", jsonObject.getInt("sedentary_len"));
								}else if(jsonObject.getInt("remind_type") == restRemindType){//休息模式只有开始和结束时间
									cv.put("start_time", jsonObject.getString("start_time"));
                                	cv.put("end_time", jsonObject.getString("end_time"));
								}else {
									if(!jsonObject.isNull("repeat"))
	                                    repeatStrService = jsonObject.getString("repeat");
	                                // Maps the server's 7 to index 0 before conversion, so "1,7"
	                                // becomes "1,0" and sets flags 0 and 1.
	                                repeatStrService = repeatStrService.replace("7", "0");
	                                cv.put("cycle", repeatServiceStrSwitchToByteArray(repeatStrService));
	                                cv.put("remind_time", jsonObject.getString("time"));
								}
                                
                                // The user's rows were deleted above, so a match here means an
                                // earlier record in this same array had the same remind_id, and
                                // the later record overwrites it.
                                Cursor cursor  = SqliteUtils.getInstance(context).select("select * from remind_setting where remind_id=? and user_id=?", new String[]{jsonObject.getString("remind_id"),user_id});
                                if(cursor.getCount()>0){
                                    SqliteUtils.getInstance(context).update("remind_setting", cv, "remind_id=? and user_id=?", new String[]{jsonObject.getString("remind_id"), user_id});
                                    
                                }else {
                                    SqliteUtils.getInstance(context).insert("remind_setting", cv);
                                }
                                    
                            }
                            Log.d("getServer_remindList", "下载提醒"+jsonArray.length()+"条记录");
                            // Called only after every record is written; an exception while
                            // processing skips it.
                            iCallBackListener.onRefresh();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("getServer_remindList", "下载提醒数据处理异常!");
                        }
                        
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if(error.networkResponse!=null)
                    Log.d("RemindDAO", "onErrorResponse = "+error.getMessage()+"  statusCode = "+error.networkResponse.statusCode) ;
                    
                }
              };
             VolleyUtils.doGet(context, context.getResources().getString(R.string.deSai_remind_url), medListener);
            
        }else {
            ToastUtils.show(context, R.string.netRequestError);
        }
    }
    
    /**
     * 从服务器获取ID对应的提醒，更新本地
     * @param user_id
     * @param remind_id
     */
    public void getServerRemindListById(final String user_id, final int remind_id, final int remind_type){
        // Downloads one reminder and updates the local row with the given remind_id; nothing is
        // inserted if that row is missing.
        if(VolleyUtils.isNetworkAvailable(context)){
            VolleyUtils.volleyListener medListener =new VolleyUtils.volleyListener() {

                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    String result = response.getString("result");
                    if(result.equals("0")){
                            JSONObject jsonObject  = response.getJSONObject("data");
                                ContentValues cv = new ContentValues();
                                cv.put("user_id", user_id);
                                cv.put("remind_id", jsonObject.getString("remind_id"));
                                cv.put("remind_type", jsonObject.getString("remind_type"));
                                cv.put("status", jsonObject.getString("enabled"));
                                cv.put("remind_name", jsonObject.getString("name"));
                                // The sedentary branch follows the remind_type argument, while the
                                // rest-mode branch follows the server's remind_type.
                                if(remind_type == sedentaryRemindType){
                                    cv.put("start_time", jsonObject.getString("start_time"));
                                    cv.put("end_time", jsonObject.getString("end_time"));
                                    cv.put("time_len", jsonObject.getInt("sedentary_len"));
								}else if(jsonObject.getInt("remind_type") == restRemindType){//休息模式只有开始和结束时间
									cv.put("start_time", jsonObject.getString("start_time"));
                                	cv.put("end_time", jsonObject.getString("end_time"));
								}else {
									// Here repeat is converted as received, without replacing 7,
									// so a 7 triggers the converter's set-index-0-and-stop rule.
									String repeatStrService = jsonObject.getString("repeat");
	                                cv.put("cycle", repeatServiceStrSwitchToByteArray(repeatStrService));
                                    cv.put("remind_time", jsonObject.getString("time"));
								}
                                
                                
                                // No callback is taken, so callers must read the table again to
                                // see the change.
                                SqliteUtils.getInstance(context).update("remind_setting", cv, "remind_id=? and user_id=?", new String[]{""+remind_id, user_id});
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if(error.networkResponse!=null)
                    Log.d("RemindDAO", "onErrorResponse = "+error.getMessage()+"  statusCode = "+error.networkResponse.statusCode) ;
                    
                }
              };
             // The remind_id is appended as the raw query string after '?'.
             VolleyUtils.doGet(context, context.getResources().getString(R.string.deSai_remind_url)+"?"+remind_id, medListener);
            
        }else {
            ToastUtils.show(context, R.string.netRequestError);
        }
    }
    
    
    
    
    
    public void setRemindListChangeListener(RemindListChangeListener listener){
    	this.mRemindListChangeListener = listener;
    }
    public void setMainScrRemindListChangeListener(RemindListChangeListener listener) {
		this.mMainScrRemindListChangeListener = listener;
	}

    
    /**
     * Posts a new reminder. The row is inserted locally only when the server answers "0", so a
     * failed or offline upload stores nothing. onRefresh runs after every response, every error
     * and the offline case, so callers can end a waiting state in one place.
     */
    public void remindUploadServer(HashMap<String, String> params ,final ContentValues cv,final ICallBackListener iCallBackListener){
        if(VolleyUtils.isNetworkAvailable(context)){
            VolleyUtils.volleyListener remindListener=new VolleyUtils.volleyListener() {
                
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    String result = response.getString("result");
                    if(result.equals("0")){
                        Log.d("RemindDAO", "发送成功-----------");
                        // The new row's id goes back in cv, so the caller can update that row next time.
                        cv.put("id", SqliteUtils.getInstance(context).insert("remind_setting", cv));
                        if(mRemindListChangeListener!=null)
                            mRemindListChangeListener.onChange(true);
                    }else {
                        if (result.equals("1")) {
                        Log.d("RemindDAO", "数据发送失败-----------");
                        }
                    }
                    iCallBackListener.onRefresh();
                }
                
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(error.networkResponse!=null)
                    Log.d("RemindDAO", "onErrorResponse = "+error.getMessage()+"  statusCode = "+error.networkResponse.statusCode) ;
                    iCallBackListener.onRefresh();
                }
            };
            Log.i("RemindDAO", "发送生活提醒数据-----------");
            VolleyUtils.doPost(context, context.getResources().getString(R.string.deSai_remind_url), params, remindListener);
        }else {
            ToastUtils.show(context, context.getResources().getString(R.string.netRequestError));
            iCallBackListener.onRefresh();
        }
    }
    
    /**
     * Puts the change to the server, and writes cv into the row with this id on success, on result
     * "1", on error and when offline. The local edit is therefore kept even when the server did
     * not accept it. A result other than "0" or "1" neither writes nor calls back, and only
     * success notifies the list listener.
     */
    public void remindChangeUpdateServer(int remindType,HashMap<String, String> params ,final ContentValues cv,final int id,final ICallBackListener iCallBackListener){
        if(VolleyUtils.isNetworkAvailable(context)){
            VolleyUtils.volleyListener remindListener=new VolleyUtils.volleyListener() {
                
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    String result = response.getString("result");
                    if(result.equals("0")){
                        Log.d("RemindDAO___change", "发送成功-----------");
                        SqliteUtils.getInstance(context).update("remind_setting", cv,"id=?",new String[]{""+id});
                        if(mRemindListChangeListener!=null)
                            mRemindListChangeListener.onChange(true);
                        iCallBackListener.onRefresh();
                    }else {
                        if (result.equals("1")) {
                        Log.d("RemindDAO___change", "数据发送失败-----------");
                        SqliteUtils.getInstance(context).update("remind_setting", cv,"id=?",new String[]{""+id});
                        iCallBackListener.onRefresh();
                        }
                    }
                    
                }
                
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(error.networkResponse!=null)
                    Log.d("RemindDAO", "onErrorResponse = "+error.getMessage()+"  statusCode = "+error.networkResponse.statusCode) ;
                    SqliteUtils.getInstance(context).update("remind_setting", cv,"id=?",new String[]{""+id});
                    iCallBackListener.onRefresh();
                }
            };
            Log.i("RemindDAO___change", "发送生活提醒数据-----------");
            VolleyUtils.doPut(context, context.getResources().getString(R.string.deSai_remind_url), params, remindListener);
        }else {
            ToastUtils.show(context, context.getResources().getString(R.string.netRequestError));
            SqliteUtils.getInstance(context).update("remind_setting", cv,"id=?",new String[]{""+id});
            iCallBackListener.onRefresh();
        }
    }
    
    
    
    
    /**
     * Posts params. On result "0", it runs an update on rows matching remind_id with an empty
     * ContentValues, then calls onRefresh if a listener was given. Failures and the offline case
     * are only logged or toasted.
     */
    public void UploadServer(String user_id, HashMap<String, String> params, final int remind_id, final ICallBackListener iCallBackListener){
        if(VolleyUtils.isNetworkAvailable(context)){
            VolleyUtils.volleyListener remindListener=new VolleyUtils.volleyListener() {
                
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    String result = response.getString("result");
                    if(result.equals("0")){
                        Log.d("RemindDAO", "发送成功-----------");
                        ContentValues cv = new ContentValues();
                        SqliteUtils.getInstance(context).update("remind_setting", cv, "remind_id=?",new String[]{""+remind_id});
                        if(iCallBackListener!=null)
                            iCallBackListener.onRefresh();
                    }else {
                        if (result.equals("1")) {
                        Log.d("RemindDAO", "数据发送失败-----------");
                        }
                    }
                    
                }
                
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(error.networkResponse!=null)
                    Log.d("RemindDAO", "onErrorResponse = "+error.getMessage()+"  statusCode = "+error.networkResponse.statusCode) ;
                    
                }
            };
            Log.i("RemindDAO", "发送生活提醒数据-----------");
            VolleyUtils.doPost(context, context.getResources().getString(R.string.deSai_remind_url), params, remindListener);
        }else {
            ToastUtils.show(context, context.getResources().getString(R.string.netRequestError));
        }
    }
    
    public void getRemindData_Upload(String user_id){
        // Sends only the first row found for the user.
        Cursor cursor=SqliteUtils.getInstance(context).select("select * from remind_setting where user_id=?", new String[]{user_id});
        if(cursor.getCount()>0){
            cursor.moveToNext();
            HashMap<String, String> params = new HashMap<>();
                params.put("enabled", ""+cursor.getInt(cursor.getColumnIndex("status")));
                params.put("name", cursor.getString(cursor.getColumnIndex("remind_name")));
                params.put("time", cursor.getString(cursor.getColumnIndex("remind_time")));
                byte[] repeat = cursor.getBlob(cursor.getColumnIndex("cycle"));
                // Rows without a cycle, such as sedentary and rest rows, send an empty repeat;
                // {1,1,1,1,1,1,1} sends "0,1,2,3,4,5,6,".
                String repeatString = repeat == null ? "" : repeatByteArraySwitchToServiceStr(repeat);
                params.put("repeat", repeatString);
                // No callback is passed, so UploadServer's null check skips the refresh.
                UploadServer(user_id, params, cursor.getInt(cursor.getColumnIndex("id")),null);
        }
    }
    

    /**
     * Receives true after a server-confirmed insert or update has been written to the table.
     */
    public static interface RemindListChangeListener{
        public void onChange(boolean changed);
    }
    
	/**
	 * Signals that an asynchronous download or upload has finished and the table can be read
	 * again; each method above fires it only on its own listed outcomes.
	 */
	public static interface ICallBackListener {
		public void onRefresh();
	}
}
