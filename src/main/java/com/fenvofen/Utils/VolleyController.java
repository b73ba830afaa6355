/*
 * Holds one process-wide Volley RequestQueue, created lazily under the class lock from the
 * application context, and tags every request before queueing it.
 */
package com.fenvofen.Utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Owns the app's single Volley request queue, made on the application context at first use.
 */
public class VolleyController {
    private static final String TAG = VolleyController.class.getSimpleName();
    private static VolleyController instance;
    private final RequestQueue mRequestQueue;

    private VolleyController(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleyController getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used; later calls return the same queue.
            instance = new VolleyController(context);
        }
        return instance;
    }

    /**
     * Tags the request (TAG when tag is empty) and queues it.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A tag is always set, so every queued request can later be matched by tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        mRequestQueue.add(req);
    }
}
