/*
 * Logging helper that echoes messages to Logcat and appends them to per-level, per-day text files,
 * each switched by a boolean resource. getInstance builds one shared instance on first call; the
 * constructor reads the resources, picks external storage when mounted or the app's files
 * directory otherwise, and creates one folder per level. Each of d, e, i, v and w prints when
 * isPrintDebugLog is set, and when isWriteToSdcard is set writeLogToSdCard picks the level folder
 * and dated file while writeLogMsg appends one timestamped line.
 */
package com.fenvofen.Utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.fenvofen.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtils {
    private static final String TAG = "Log_";
    /**
     * These settings and paths are static and filled only by the constructor, so they stay false
     * or empty until getInstance has run with a Context.
     */
    private static boolean isPrintDebugLog = false;
    private static boolean isWriteToSdcard = false;
    private static String projectDirectory;
    private static String LogDirectory = "";
    private static String DebugDir = "";
    private static String ErrorDir = "";
    private static String VerboseDir = "";
    private static String WarnDir = "";
    private static String InfoDir = "";
    /**
     * Set on the first getInstance call and returned afterwards; the Context passed to later calls
     * is not used.
     */
    public static volatile LogUtils log;
    private LogUtils(Context context) {
        try {
            isPrintDebugLog = context.getResources().getBoolean(R.bool.is_print_log);
            isWriteToSdcard = context.getResources().getBoolean(R.bool.is_write_to_sdcard);
            projectDirectory = context.getResources().getString(R.string.project_directory);
            if (isWriteToSdcard) {
                // A missing or empty project_directory resource falls back to the folder name
                // LogUtils.
                if (projectDirectory == null || projectDirectory.isEmpty()){
                    projectDirectory = "LogUtils";
                }
                if (existSDCard()){
                    // With project_directory "Demo" and a mounted card, logs go under the external
                    // root at Demo/Log/. Otherwise they go inside getFilesDir at the same relative
                    // path.
                    LogDirectory = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+projectDirectory+"/Log/";
                }else{
                    LogDirectory = context.getFilesDir().getAbsolutePath()+File.separator+projectDirectory+"/Log/";
                }
                // LogDirectory already ends in a slash, giving paths like .../Log//Debug/.
                // java.io.File collapses repeated separators, so the folders resolve normally.
                DebugDir = LogDirectory+"/Debug/";
                ErrorDir = LogDirectory+"/Error/";
                VerboseDir = LogDirectory+"/Verbose/";
                WarnDir = LogDirectory+"/Warn/";
                InfoDir = LogDirectory+"/Info/";
                // mkdirs also creates missing parents, so LogDirectory need not exist first. Its
                // result is ignored, and writeLogToSdCard retries the parent before each new file.
                File Debug = new File(DebugDir);
                if (!Debug.exists()){
                    Debug.mkdirs();
                }
                File Error = new File(ErrorDir);
                if (!Error.exists()){
                    Error.mkdirs();
                }
                File Verbose = new File(VerboseDir);
                if (!Verbose.exists()){
                    Verbose.mkdirs();
                }
                File Warn = new File(WarnDir);
                if (!Warn.exists()){
                    Warn.mkdirs();
                }
                File Info = new File(InfoDir);
                if (!Info.exists()){
                    Info.mkdirs();
                }
            }
        }catch (Exception e){
            // Any exception in the block lands here, including a missing bool or string resource,
            // and skips the remaining setup. Values already assigned before the failure are kept.
            Log.e(TAG,"Can't find is_print_log in configs.xml file!");
        }
    }
    public static LogUtils getInstance(Context context) {
        // Later calls return the existing instance even when given a different Context.
        if (log == null){
            log = new LogUtils(context);
        }
        return log;
    }
    public void d(String tag, String msg) {
        if (isPrintDebugLog) {
            // Logcat tags get the Log_ prefix, so tag "Ble" prints under Log_Ble, while the file
            // line keeps the bare tag.
            Log.d(TAG+tag, msg);
        }
        if (isWriteToSdcard) {
            writeLogToSdCard(LogType.debug,tag,msg);
        }
    }
    public void e(String tag, String msg) {
        if (isPrintDebugLog) {
            Log.e(TAG+tag, msg);
        }
        if (isWriteToSdcard) {
            writeLogToSdCard(LogType.error,tag,msg);
        }
    }
    public void i(String tag, String msg) {
        if (isPrintDebugLog) {
            Log.i(TAG+tag, msg);
        }
        if (isWriteToSdcard) {
            writeLogToSdCard(LogType.info,tag,msg);
        }
    }
    public void v(String tag, String msg) {
        if (isPrintDebugLog) {
            Log.v(TAG+tag, msg);
        }
        if (isWriteToSdcard) {
            writeLogToSdCard(LogType.verbose,tag,msg);
        }
    }
    public void w(String tag, String msg) {
        if (isPrintDebugLog) {
            Log.w(TAG+tag, msg);
        }
        if (isWriteToSdcard) {
            writeLogToSdCard(LogType.warn,tag,msg);
        }
    }
    public enum LogType{
        debug,error,info,verbose,warn
    }
    private boolean existSDCard(){
        return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }
    private String setLogFileName(){
        // Uses the current local date in yyyy-MM-dd form plus .txt, so each level starts a new
        // file each day.
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd");
        String fileName = time.format(new Date())+".txt";
        return fileName;
    }
    private void writeLogToSdCard(LogType logType, String tag,String msg){
        String dir ="";
        if (logType.equals(LogType.debug)){
            dir = DebugDir + setLogFileName();
        }else if (logType.equals(LogType.error)){
            dir = ErrorDir + setLogFileName();
        }else if (logType.equals(LogType.info)){
            dir = InfoDir + setLogFileName();
        }else if (logType.equals(LogType.verbose)){
            dir = VerboseDir + setLogFileName();
        }else if (logType.equals(LogType.warn)){
            dir = WarnDir + setLogFileName();
        }
        File file = new File(dir);
        // The parent is rebuilt if clearLogDir removed it. An IOException from createNewFile is
        // only printed, and writeLogMsg still runs, since FileWriter creates a missing file
        // itself.
        if (!file.exists()){
            try {
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()){
                    parent.mkdirs();
                }
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        writeLogMsg(file,tag,msg);
    }
    private String setLogContent(String tag, String msg){
        // A fresh SimpleDateFormat per call keeps this formatter, which is not thread-safe, from
        // being shared across threads. Lines come out as date, time, tag, colon, message and a
        // newline.
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String now = time.format(new Date());
        String content = now + " " + tag + ": " + msg +"\n";
        return content;
    }
    private void writeLogMsg(File file, String tag, String msg){
        FileWriter fileWriter = null;
        BufferedWriter writer = null;
        try {
            // Append mode adds one line per call to the day's file; the file is reopened each time
            // and nothing stays open between calls.
            fileWriter = new FileWriter(file,true);
            writer = new BufferedWriter(fileWriter);
            writer.write(setLogContent(tag,msg));
            writer.flush();
            // Closing the BufferedWriter also closes the FileWriter it wraps, so the second close
            // has no further effect.
            writer.close();
            fileWriter.close();
        } catch (IOException e) {
            try {
                // On failure both writers are closed if they were opened, so the file handle is
                // released.
                if (writer != null) {
                    writer.close();
                }
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }

    }
    /**
     * Removes each level directory itself, not just its files. The constructor and the next write
     * to that level recreate these directories.
     */
    public void clearLogDir(){
        try {
            // An exception from one folder skips the folders after it, since all share one try
            // block.
            deleteAllFilesOfDir(new File(DebugDir));
            deleteAllFilesOfDir(new File(ErrorDir));
            deleteAllFilesOfDir(new File(VerboseDir));
            deleteAllFilesOfDir(new File(WarnDir));
            deleteAllFilesOfDir(new File(InfoDir));
        } catch (Exception e) {
            System.out.println("删除的日志文件出错"+e.getMessage());
        }
    }
    private void deleteAllFilesOfDir(File path) {
        // Recurses depth-first: files go first, then each directory once empty, because
        // File.delete removes only empty directories. Delete results are not checked.
        if (!path.exists())
            return;
        if (path.isFile()) {
            path.delete();
            return;
        }
        File[] files = path.listFiles();
        for (int i = 0; i < files.length; i++) {
            deleteAllFilesOfDir(files[i]);
        }
        path.delete();
    }

}
