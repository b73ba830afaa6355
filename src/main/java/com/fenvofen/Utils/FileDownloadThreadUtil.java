/*
 * Downloads one byte range of a URL into a shared file on its own thread, for a caller that starts
 * several and polls them. run sends the Range request, seeks to the block's offset and copies the
 * stream in 8 KB chunks, adding each chunk to downloadLength. isCompleted is set in finally. Both
 * fields are volatile, so the polling thread sees the worker's latest values.
 */
package com.fenvofen.Utils;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One part of a multi-threaded download: thread threadId (from 1) fetches bytes
 * [(threadId - 1) * blockSize, threadId * blockSize) of the URL with a Range header and writes them
 * at that offset of the file. It ends completed even on an error, with fewer bytes counted, so the
 * caller's wait loop always ends.
 */
public class FileDownloadThreadUtil extends Thread {
    private static final String TAG = "FileDownloadThreadUtil";
    private final URL downloadUrl;
    private final File file;
    private final int blockSize;
    private final int threadId;
    private volatile int downloadLength;
    private volatile boolean isCompleted;

    public FileDownloadThreadUtil(URL downloadUrl, File file, int blockSize, int threadId) {
        this.downloadUrl = downloadUrl;
        this.file = file;
        this.blockSize = blockSize;
        this.threadId = threadId;
    }

    @Override
    public void run() {
        // Long arithmetic keeps a large offset from overflowing int: thread 3 with blockSize
        // 1048576 starts at 2097152 and asks for bytes=2097152-3145727.
        long start = (long) (threadId - 1) * blockSize;
        HttpURLConnection conn = null;
        // Each thread opens its own RandomAccessFile in "rw" mode, which creates the file if
        // absent, and writes only inside its own range.
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            conn = (HttpURLConnection) downloadUrl.openConnection();
            conn.setRequestProperty("Range", "bytes=" + start + "-" + (start + blockSize - 1));
            InputStream in = conn.getInputStream();
            raf.seek(start);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                raf.write(buffer, 0, len);
                // Only this thread writes the field, so += on the volatile does not race, and
                // readers see the running total.
                downloadLength += len;
            }
            in.close();
        } catch (IOException e) {
            Log.e(TAG, "download of block " + threadId + " failed", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            isCompleted = true;
        }
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public int getDownloadLength() {
        return downloadLength;
    }
}
