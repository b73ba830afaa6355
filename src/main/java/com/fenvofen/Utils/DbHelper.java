/*
 * Defines the app's local SQLite schema through SQLiteOpenHelper. onCreate builds every table and
 * index in one transaction on a fresh database. onUpgrade runs for a stored version below version,
 * adding the hrv_data table, its indexes and a remind_setting rewrite. deleteDatabase removes the
 * file by name. SQLiteOpenHelper opens the database lazily, so these callbacks run on the first
 * getReadableDatabase or getWritableDatabase call, not in the constructor.
 */
package com.fenvofen.Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbHelper extends SQLiteOpenHelper {
    /**
     * The same name goes to the helper and to Context.deleteDatabase, so both always refer to one
     * file.
     */
    private static final String DB_NAME = "healthData.db3";
    /**
     * The stored schema version: raising it makes SQLiteOpenHelper call onUpgrade on existing
     * files. Fresh installs go straight to onCreate at this version and never reach onUpgrade.
     */
    private static final int version = 2;
    private static final String TAG = DbHelper.class.getSimpleName();
    /**
     * The null factory argument selects the default cursor factory.
     */
    public DbHelper(Context context){
        super(context,DB_NAME,null, version);
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // All statements share one transaction. If any execSQL throws, setTransactionSuccessful is
        // skipped and endTransaction in the finally block rolls back every table and index created
        // so far, and the exception still propagates.
        sqLiteDatabase.beginTransaction();
        Log.d(TAG,"DbHelper------- onCreate");
        try {
            // SQLite accepts any type name and derives an affinity from it. Names containing CHAR,
            // such as char32 or nvarchar50, get text affinity, while datetime and time get numeric
            // affinity. The digits set no length limit.
            String User = "create table user (" +
                    "   u_id integer primary key autoincrement," +
                    "   user_id char32 not null," +
                    "   user_password nvarchar50," +
                    "   user_name varchar36," +
                    "   user_gender integer," +
                    "   user_phone varchar12," +
                    "   user_nick nvarchar36," +
                    "   user_area nvarchar36," +
                    "   user_city nvarchar20," +
                    "   user_address nvarchar100," +
                    "   user_email varchar100," +
                    "   user_height integer," +
                    "   user_weight integer," +
                    "   user_armLength integer," +
                    "   user_birthday datetime," +
                    "   user_sp integer," +
                    "   user_dp integer," +
                    "   user_remark nvarchar100," +
                    "   user_registration  datetime," +
                    "   user_type integer," +
                    "   user_last_modified  datetime);";
            sqLiteDatabase.execSQL(User);
            String Device = "create table device (" +
                    "   d_id integer primary key autoincrement,"+
                    "   device_id char32,"+
                    "   user_id char32,"+
                    "   device_address varchar20,"+
                    "   device_imei varchar16,"+
                    "   device_name nvarchar50,"+
                    "   device_phone varchar16,"+
                    "   device_model varchar16,"+
                    "   device_version varchar16,"+
                    "   device_sw_version varchar16,"+
                    "   device_lang varchar16,"+
                    "   device_client varchar16,"+
                    "   device_datetime datetime," +
                    "   device_24h integer);";
            sqLiteDatabase.execSQL(Device);
            // The table is named follow even though the variable is Contacts, and queries must use
            // follow.
            String Contacts = "create table follow (" +
                    "   follow_id integer primary key autoincrement,"+
                    "   user_id char32,"+
                    "   friend char32,"+
                    "   friend_name char100," +
                    "   relation char100," +
                    "   bind_device integer,"+
                    "   follow_type integer,"+
                    "   recv_notify integer," +
                    "   allow integer," +
                    "   rec_time datetime);";
            sqLiteDatabase.execSQL(Contacts);
            // remind_id and remind_type are the pair that onUpgrade rewrites. cycle is a blob, so
            // it holds whatever bytes the caller stores.
            String Remind = "create table remind_setting ("+
                    "   id integer primary key autoincrement," +
                    "   record_id char32," +
                    "   user_id char32," +
                    "   device_id char32," +
                    "   remind_id integer," +
                    "   status integer," +
                    "   remind_type integer,"+
                    "   remind_name nvarchar100," +
                    "   dose varchar10," +
                    "   du nvarchar20,"+
                    "   cycle blob,"+
                    "   remind_remark nvarchar100,"+
                    "   remind_time time,"+
                    "   start_time time," +
                    "   end_time time,"+
                    "   time_len integer," +
                    "   rec_time datetime);";
            sqLiteDatabase.execSQL(Remind);
            String Pedometer = "create table pedometer (" +
                    "   pedo_id integer primary key autoincrement," +
                    "   user_id char32," +
                    "   device_id char32," +
                    "   pedo_start_time datetime," +
                    "   pedo_end_time datetime," +
                    "   pedo_steps integer," +
                    "   pedo_walk_time integer,"+
                    "   pedo_run_time integer);";
            sqLiteDatabase.execSQL(Pedometer);
            // Index names share one namespace per database, so each CREATE INDEX here and below
            // needs a distinct name or onCreate fails and rolls back.
            String index = "CREATE INDEX index_pedometer ON pedometer (user_id);";
            sqLiteDatabase.execSQL(index);

            String Sleep = "create table sleep_data (" +
                    "   sleep_id integer primary key autoincrement," +
                    "   user_id char32," +
                    "   device_id char32," +
                    "   sleep_status integer," +
                    "   sleep_time datetime,"+
                    "   sleep_date datetime);";
            sqLiteDatabase.execSQL(Sleep);
            index = "CREATE INDEX index_sleep_data ON sleep_data (user_id);";
            sqLiteDatabase.execSQL(index);

            String Sport = "create table sport_record (" +
                    "   sport_id integer primary key autoincrement," +
                    "   user_id char32," +
                    "   device_id char32," +
                    "   sport_step integer," +
                    "   sport_kcal integer,"+
                    "   sport_distance integer,"+
                    "   sport_startTime datetime,"+
                    "   sport_endTime datetime,"+
                    "   sport_Time integer,"+
                    "   sport_weight integer,"+
                    "   rec_time datetime);";
            sqLiteDatabase.execSQL(Sport);
            index = "CREATE INDEX index_sport_record ON sport_record (user_id);";
            sqLiteDatabase.execSQL(index);

            String Pulse = "create table dhr_data (" +
                    "   dhr_id integer primary key autoincrement," +
                    "   user_id char32," +
                    "   device_id char32," +
                    "   dhr_data integer," +
                    "   uuid char32,"+
                    "   status integer,"+
                    "   rec_time datetime);";
            sqLiteDatabase.execSQL(Pulse);
            index = "CREATE INDEX index_dhr_data_user_id ON dhr_data (user_id);";
            sqLiteDatabase.execSQL(index);
            index = "CREATE INDEX index_dhr_data_uuid ON dhr_data (uuid);";
            sqLiteDatabase.execSQL(index);
            // SQLite can use a leftmost prefix of this composite index. It serves filters on
            // user_id alone, on user_id with status, and rec_time ranges or ordering after
            // equality on both.
            index = "CREATE INDEX index_dhr_status_time ON dhr_data (user_id,status,rec_time);";
            sqLiteDatabase.execSQL(index);

            String hrBpData = "create table bp_hr_data (" +
                    "   bp_hr_id integer primary key autoincrement," +
                    "   bp_id char32," +
                    "   user_id char32," +
                    "   device_id char32," +
                    "   sp_data integer," +
                    "   dp_data integer,"+
                    "   hr_data integer,"+
                    "   ecg_data blob,"+
                    "   m_type integer,"+
                    "   rec_time datetime);";
            sqLiteDatabase.execSQL(hrBpData);
            index = "CREATE INDEX index_bp_hr_data ON bp_hr_data (user_id);";
            sqLiteDatabase.execSQL(index);
            // (user_id,rec_time) lets per-user time-range queries and ordering by rec_time use the
            // index.
            index = "CREATE INDEX index_id_time ON bp_hr_data (user_id,rec_time);";
            sqLiteDatabase.execSQL(index);

            String TargetHrData = "create table target_hr_data (" +
                    "   target_hr_id integer primary key autoincrement," +
                    "   device_id char32," +
                    "   user_id char32," +
                    "   thr_lower integer," +
                    "   thr_upper integer," +
                    "   mt datetime);";
            sqLiteDatabase.execSQL(TargetHrData);

            String WeightData = "create table weight_data (" +
                    "   weight_id integer primary key autoincrement," +
                    "   device_id char32," +
                    "   user_id char32," +
                    "   weight integer," +
                    "   mt datetime);";
            sqLiteDatabase.execSQL(WeightData);

            String ConfigData = "create table config (" +
                    "   config_id integer primary key autoincrement," +
                    "   user_id char32," +
                    "   key nvarchar50," +
                    "   value nvarchar100," +
                    "   remark nvarchar100,"+
                    "   mt datetime);";
            sqLiteDatabase.execSQL(ConfigData);

            // language is the one table without a user_id column, so its rows are shared by every
            // user of this database.
            String LanguageData = "create table language (" +
                    "   lang_id integer primary key autoincrement," +
                    "   lang_str char32," +
                    "   support integer," +
                    "   list_index integer);";
            sqLiteDatabase.execSQL(LanguageData);

            // hrv_data is also created in onUpgrade with the same columns and index names. Fresh
            // installs run only onCreate and upgraded ones only onUpgrade, so a change must be
            // made in both places.
            String Hrv = "create table hrv_data (" +
                    "   hid integer primary key autoincrement," +
                    "   hrv_id char32," +
                    "   device_id char32," +
                    "   user_id char32," +
                    "   tired integer," +
                    "   pressure integer,"+
                    "   heart integer,"+
                    "   mt datetime);";
            sqLiteDatabase.execSQL(Hrv);
            index = "CREATE INDEX index_hrv_data ON hrv_data (user_id);";
            sqLiteDatabase.execSQL(index);
            index = "CREATE INDEX index_hrv_id_time ON hrv_data (user_id,mt);";
            sqLiteDatabase.execSQL(index);

            // Marking success last means the commit covers every table and index above.
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }
// 删除数据库
    public boolean deleteDatabase(Context context){
        // Returns Context.deleteDatabase's result: true when the file was removed, false when it
        // was absent or could not be deleted.
        Log.d(TAG,"DbHelper------- deleteDatabase");
        return context.deleteDatabase(DB_NAME);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls onUpgrade only when the stored version is below the requested
        // one; with version 2 that means databases stored at version 1. The body ignores
        // oldVersion and assumes hrv_data does not exist yet, and create table without IF NOT
        // EXISTS throws if it does.
        if (newVersion > oldVersion) {
            String Hrv = "create table hrv_data (" +
                    "   hid integer primary key autoincrement," +
                    "   hrv_id char32," +
                    "   device_id char32," +
                    "   user_id char32," +
                    "   tired integer," +
                    "   pressure integer," +
                    "   heart integer," +
                    "   mt datetime);";
            sqLiteDatabase.execSQL(Hrv);
            String index ;
            index = "CREATE INDEX index_hrv_data ON hrv_data (user_id);";
            sqLiteDatabase.execSQL(index);
            index = "CREATE INDEX index_hrv_id_time ON hrv_data (user_id,mt);";
            sqLiteDatabase.execSQL(index);
            // Changes reminders whose remind_id and remind_type are both 99 to 6 and 6. A row with
            // only one of the two equal to 99 is left unchanged.
            Hrv = "update remind_setting set remind_id=6,remind_type=6 where remind_id=99 and remind_type=99";
            sqLiteDatabase.execSQL(Hrv);
        }
    }
}
