/*
 * Builds and queues Volley HTTP requests for the app, then reports their results to small callback
 * interfaces. It covers GET, POST, PUT and DELETE with JSON object bodies, a GET that reports only
 * the status code, a GET that returns a JSON array, and a GET that sends an Authorization header.
 * Each request carries a session token in both directions: parseNetworkResponse stores the
 * response's "SESSION" header in the "VolleyCookie" preferences through saveCookie_SessionId, and
 * getHeaders reads it back through setResponseHeaders, so the token from one response goes out on
 * the next request. The error listeners of doGet, doPost, doPut and doDelete handle 409, 410 and
 * 401 (and 422 in doPost) by showing a toast, stopping UserService, setting UserDAO.isLogOut and
 * opening LoginActivity after a delay, or by calling UserDAO.autoLogin. A static requestCode is
 * shared across calls: successes reset it to 200, and doGet records 409 or 410 in it so that a
 * later 401 does not trigger autoLogin.
 */
package com.fenvofen.Utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.fenvofen.DAL.UserDAO;
import com.fenvofen.LoginActivity;
import com.fenvofen.R;
import com.fenvofen.Services.UserService;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so toast and requestCode are shared by every caller in the process,
 * whatever Context each one passes in.
 */
public class VolleyUtils {
    private static final String TAG = VolleyUtils.class.getSimpleName();
    /**
     * One Toast reused by showMsg. It is created with the first context passed to showMsg, and
     * later calls only change its text, so a new message replaces the one on screen instead of
     * queuing behind it.
     */
    private static Toast toast;
    /**
     * Last outcome recorded across requests. Every success in doGet, doPost, doResistPost, doPut
     * and doDelete writes 200. Only doGet's 409 and 410 branches write anything else, and only
     * doGet's 401 branch reads the value. Example: doGet receives 409, so requestCode is 409. A
     * following doGet that receives 401 skips autoLogin. A success from any of those helpers then
     * sets 200 again, and the next 401 calls autoLogin.
     */
    private static int requestCode = 200;
    /**
     * Callback for the JSON object helpers. A JSONException thrown from onResponse is caught and
     * printed by the helper's success listener, so it never reaches Volley. onErrorResponse
     * receives the VolleyError after any status handling the helper does.
     */
    public interface volleyListener {
        void onResponse(JSONObject response) throws JSONException;
        void onErrorResponse(VolleyError error);
    }
    /**
     * Callback for doGetArray. It has the same contract as volleyListener, but the success value
     * is a JSONArray, which may be null when the body is empty.
     */
    public interface jsonArrayListener{
        void onResponse(JSONArray response) throws JSONException;
        void onErrorResponse(VolleyError error);
    }

    /**
     * Callback for GetStatus. onResponse receives the HTTP status code of the response, not its
     * body.
     */
    public interface integerListener {
        void onResponse(Integer response);
        void onErrorResponse(VolleyError error);
    }

    /**
     * 判断网络是否已连接
     *
     * @param context
     * @return 当前的网络状态 true:已连接 false：未连接
     */
    public static boolean isNetworkAvailable(Context context) {
        // getSystemService can return null, and then the method falls through to false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // The active network must exist, report isConnected, and be in state CONNECTED. A
            // network that is still CONNECTING, or no active network at all, gives false.
            if (networkInfo != null && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED)
                return true;
        }
        return false;
    }

    /**
     * Sends a GET and discards the body. Only the status code of a response that Volley treats as
     * a success (for example 200) reaches listener.onResponse. Failures reach
     * listener.onErrorResponse, and a null error is dropped. The session header is saved and sent
     * as in the other helpers.
     */
    public static void GetStatus( final Context context, String url, final integerListener listener){
        IntegerRequest request=new IntegerRequest(Request.Method.GET,url, new Response.Listener<Integer>() {
            @Override
            public void onResponse(Integer integer) {
                requestCode = 200;
                listener.onResponse(integer);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError!=null) {
                    listener.onErrorResponse(volleyError);
                }
            }
        }) {
            // Passes the parsed status code straight to the caller's integerListener. Any
            // exception thrown by the listener is caught and printed here, so it does not escape
            // into Volley's delivery.
            @Override
            protected void deliverResponse(Integer response) {
                try {
                    listener.onResponse(response);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
                Response<Integer> parsed;
                try {
                    // The session token is saved before the status is read, so it is stored even
                    // though the body is ignored.
                    saveCookie_SessionId(context, response.headers);
                    Integer rspCode=response.statusCode;
                    // The cache entry comes from the response headers. The value delivered is the
                    // boxed status code.
                    parsed = Response.success(rspCode, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception je) {
                    parsed = Response.error(new ParseError(je));
                }
                return parsed;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return VolleyUtils.setResponseHeaders(context, super.getHeaders());
            }
        };

        // The first attempt times out after 20000 ms, twice the 10000 ms used by the other
        // helpers. The retry count and backoff multiplier are the library defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag "getStatus" identifies this request within the shared queue held by
        // VolleyController.
        VolleyController.getInstance(context).addToRequestQueue(request, "getStatus");
    }
    /**
     * get请求
     *
     * @param context
     * @param url     地址
     * @param listener
     */
    public static void doGet(final Context context, String url, final volleyListener listener) {
        // Delegates with a null param, so the request is built with no JSON body.
        doGet(context, url, null, listener);
    }

    /**
     * get请求,
     *
     * @param context
     * @param url     地址
     * @param param   请求参数 放在body里面
     * @param listener
     */
    public static void doGet(final Context context, String url, HashMap<String, String> param, final volleyListener listener) {
        // NORMAL priority is kept in a local variable so that the anonymous request's getPriority
        // override can capture it.
        Request.Priority priority = Request.Priority.NORMAL;
        JSONObject jsonObject = null;
        // The param map becomes the request's JSON body, one string field per entry. A null map
        // leaves the body null.
        if (param != null)
            jsonObject = new JSONObject(param);

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // requestCode is reset before the caller runs, so it is already 200 even if
                    // the caller's onResponse throws.
                    requestCode = 200;
                    listener.onResponse(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A null error, or an error without a networkResponse (for example a timeout or no
                // connection), has no status code and is forwarded unchanged by the outer else
                // branches.
                if (error != null) {
                    if (error.networkResponse != null) {
                        if (error.networkResponse.statusCode == 409){//同设备登录
                            // Stores 409 or 410 so that a 401 arriving in a later doGet skips
                            // autoLogin until some success resets requestCode to 200.
                            requestCode = error.networkResponse.statusCode;
                            showMsg(context, context.getResources().getString(R.string.check_account));
                            // new Handler() binds to the looper of the thread running this error
                            // listener. The redirect runs 1000 ms later, after the toast has been
                            // shown.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The steps run in this order: stop UserService, set
                                    // UserDAO.isLogOut, then start LoginActivity.
                                    // FLAG_ACTIVITY_NEW_TASK is required because context may not
                                    // be an Activity.
                                    context.stopService(new Intent(context, UserService.class));
                                    UserDAO.isLogOut = true;
                                    Intent it = new Intent();
                                    it.setClass(context, LoginActivity.class);
                                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(it);
                                }
                            }, 1000);
                            // The caller is told about the error at once, before the delayed
                            // redirect runs.
                            listener.onErrorResponse(error);
                        }else if (error.networkResponse.statusCode == 410){//密码过期
                            requestCode = error.networkResponse.statusCode;
                            showMsg(context, context.getResources().getString(R.string.modify_pwd));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    context.stopService(new Intent(context, UserService.class));
                                    UserDAO.isLogOut = true;
                                    Intent it = new Intent();
                                    it.setClass(context, LoginActivity.class);
                                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(it);
                                }
                            }, 1000);
                            listener.onErrorResponse(error);
                        } else if (error.networkResponse.statusCode == 401) {
                            // autoLogin runs only when the last recorded outcome was not a 409 or
                            // 410 from doGet. Otherwise the 401 is just forwarded.
                            if (requestCode != 409 && requestCode != 410) {
                                // The result of autoLogin comes back through ICallBackListener.
                                // Success does nothing here.
                                UserDAO.getInstance(context).autoLogin(new UserDAO.ICallBackListener() {
                                    @Override
                                    public void OnSuccess(String msg) {
                                    }

                                    @Override
                                    public void OnFail(String msg) {
                                        // Only a failure message equal to "422" leads to the
                                        // logout and redirect, after 100 ms. Any other failure
                                        // message leaves the current screen in place.
                                        if (msg.equals("422")) {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    context.stopService(new Intent(context, UserService.class));
                                                    UserDAO.isLogOut = true;
                                                    Intent it = new Intent();
                                                    it.setClass(context, LoginActivity.class);
                                                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    context.startActivity(it);
                                                }
                                            }, 100);
                                        }
                                    }
                                });
                                // The 401 reaches the caller right away, without waiting for the
                                // autoLogin result.
                                listener.onErrorResponse(error);
                            }else {
                                listener.onErrorResponse(error);
                            }
                        } else {
                            // Any status other than 409, 410 and 401 is passed through without
                            // side effects.
                            listener.onErrorResponse(error);
                        }
                    }else {
                        listener.onErrorResponse(error);
                    }
                }else {
                    listener.onErrorResponse(error);
                }
            }
        })
        {
            @Override
            public Priority getPriority() {
                return priority;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                Response<JSONObject> parsed;
                try {
                    saveCookie_SessionId(context, response.headers);
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

                    JSONObject result = null;
                    // An empty body gives a success with a null JSONObject, so callers must accept
                    // null. Example: "" gives null, "{}" gives an empty object, and "[1]" throws
                    // JSONException and becomes a ParseError.
                    if (jsonString != null && jsonString.length() > 0)
                        result = new JSONObject(jsonString);
                    parsed = Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    parsed = Response.error(new ParseError(e));
                } catch (JSONException je) {
                    parsed = Response.error(new ParseError(je));
                }
                return parsed;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // setResponseHeaders adds the stored SESSION token to the base headers.
                return VolleyUtils.setResponseHeaders(context, super.getHeaders());
            }
        };

        // The first attempt times out after 10000 ms. The retry count and backoff are the library
        // defaults.
        req.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // doGetSms queues its request under the same tag "get".
        VolleyController.getInstance(context).addToRequestQueue(req, "get");
    }

    /**
     * A GET like doGet, but with no session-expiry handling. Success does not touch requestCode,
     * and every non-null error goes straight to the caller. It also sends JSON Accept and
     * Content-Type headers and an Authorization header taken from param.
     */
    public static void doGetSms(final Context context, String url, HashMap<String, String> param, final volleyListener listener) {
        Request.Priority priority = Request.Priority.NORMAL;
        JSONObject jsonObject = null;
        if (param != null) {
            jsonObject = new JSONObject(param);
        }
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    listener.onResponse(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A null error is dropped, so the caller receives no callback in that case.
                if (error != null) {
                    listener.onErrorResponse(error);
                }
            }
        }) {
            @Override
            public Priority getPriority() {
                return priority;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                Response<JSONObject> parsed;
                try {
                    saveCookie_SessionId(context, response.headers);
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject result = null;
                    if (jsonString != null && jsonString.length() > 0)
                        result = new JSONObject(jsonString);
                    parsed = Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    parsed = Response.error(new ParseError(e));
                } catch (JSONException je) {
                    parsed = Response.error(new ParseError(je));
                }
                return parsed;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Starts from the base headers plus SESSION, then adds fixed JSON Accept and
                // Content-Type values.
                Map<String, String> headers = VolleyUtils.setResponseHeaders(context, super.getHeaders());
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json; charset=UTF-8");
                if (param != null) {
                    // The Authorization value is whatever param holds under the key
                    // "Authorization". It is null when that key is absent.
                    headers.put("Authorization", param.get("Authorization"));
                }
                // The filled map is not empty, so setResponseHeaders keeps it and puts the same
                // SESSION value again.
                return VolleyUtils.setResponseHeaders(context, headers);
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyController.getInstance(context).addToRequestQueue(req, "get");
    }

    /**
     * param must not be null here, unlike in doGet, because it goes straight into new
     * JSONObject(param). The status handling differs from doGet: 409 and 410 show a toast and
     * redirect but neither call the listener nor set requestCode, 401 always calls autoLogin, and
     * 422 has its own branch.
     */
    public static void doPost(final Context context, String url, final HashMap<String, String> param, final volleyListener listener) {
        Request.Priority priority = Request.Priority.NORMAL;
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(param), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    requestCode = 200;
                    listener.onResponse(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    if (error.networkResponse != null) {
                        if (error.networkResponse.statusCode == 409){//同设备登录
                            // For 409 only the toast and the delayed logout happen.
                            // listener.onErrorResponse is not called on this path.
                            showMsg(context, context.getResources().getString(R.string.check_account));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    context.stopService(new Intent(context, UserService.class));
                                    UserDAO.isLogOut = true;
                                    Intent it = new Intent();
                                    it.setClass(context, LoginActivity.class);
                                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(it);
                                }
                            }, 1000);
                        }else if (error.networkResponse.statusCode == 410){//密码过期

                            // For 410 the same applies: a toast and a delayed logout, with no
                            // callback to the caller.
                            showMsg(context, context.getResources().getString(R.string.modify_pwd));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    context.stopService(new Intent(context, UserService.class));
                                    UserDAO.isLogOut = true;
                                    Intent it = new Intent();
                                    it.setClass(context, LoginActivity.class);
                                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(it);
                                }
                            }, 1000);
                        } else if (error.networkResponse.statusCode == 401) {
                            // Unlike doGet, autoLogin is not guarded by requestCode here, so every
                            // 401 from doPost triggers it.
                            UserDAO.getInstance(context).autoLogin(new UserDAO.ICallBackListener() {
                                @Override
                                public void OnSuccess(String msg) {
                                }

                                @Override
                                public void OnFail(String msg) {
                                    // As in doGet, only a "422" failure message logs out and opens
                                    // LoginActivity, after 100 ms.
                                    if (msg.equals("422")) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                context.stopService(new Intent(context, UserService.class));
                                                UserDAO.isLogOut = true;
                                                Intent it = new Intent();
                                                it.setClass(context, LoginActivity.class);
                                                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                context.startActivity(it);
                                            }
                                        }, 100);
                                    }
                                }
                            });
                            // The caller gets the 401 immediately, while autoLogin is still
                            // pending.
                            listener.onErrorResponse(error);
                        } else if (error.networkResponse.statusCode == 422) {
                            // A 422 stops UserService and sets the logout flag after 120 ms, then
                            // the error is forwarded at once.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    context.stopService(new Intent(context, UserService.class));
                                    UserDAO.isLogOut = true;
                                    // LoginActivity is started only when isForeground reports that
                                    // it is not already the top activity, which avoids opening a
                                    // second login screen.
                                    if (!isForeground(context, LoginActivity.class.getName())){
                                        Intent it = new Intent();
                                        it.setClass(context, LoginActivity.class);
                                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(it);
                                    }
                                }
                            }, 120);
                            listener.onErrorResponse(error);
                        }else {
                            listener.onErrorResponse(error);
                        }
                    }else {
                        listener.onErrorResponse(error);
                    }
                }else {
                    listener.onErrorResponse(error);
                }
            }
        })
        {
            @Override
            public Priority getPriority() {
                return priority;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return VolleyUtils.setResponseHeaders(context, super.getHeaders());
            }

            // The same body parsing as doGet: an empty body gives a null success, and text that is
            // not a JSON object gives a ParseError.
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                Response<JSONObject> parsed;
                try {
                    saveCookie_SessionId(context, response.headers);
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject result = null;
                    if (jsonString != null && jsonString.length() > 0)
                        result = new JSONObject(jsonString);
                    parsed = Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    parsed = Response.error(new ParseError(e));
                } catch (JSONException je) {
                    parsed = Response.error(new ParseError(je));
                }
                return parsed;
            }
        };
        // The first attempt times out after 10000 ms, with the library's default retries and
        // backoff.
        req.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag "post" is shared with doResistPost.
        VolleyController.getInstance(context).addToRequestQueue(req, "post");
    }

    /**
     * post请求
     * @param context
     * @param url
     * @param param
     * @param listener
     */
    public static void doResistPost(final Context context, String url, final HashMap<String, String> param, final volleyListener listener) {
        Request.Priority priority = Request.Priority.NORMAL;
        // A POST with the same body, headers, session handling and timeout as doPost. param must
        // not be null. Its error listener forwards every non-null error without any status
        // handling, so 401, 409, 410 and 422 cause no toast, autoLogin or redirect.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(param), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    requestCode = 200;
                    listener.onResponse(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both inner branches forward the error. A null error gets no callback.
                if (error != null) {
                    if (error.networkResponse != null) {
                        listener.onErrorResponse(error);
                    }else {
                        listener.onErrorResponse(error);
                    }
                }
            }
        })
        {
            @Override
            public Priority getPriority() {
                return priority;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return VolleyUtils.setResponseHeaders(context, super.getHeaders());
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                Response<JSONObject> parsed;
                try {
                    // The session token from this response is stored like any other, so later
                    // requests send it.
                    saveCookie_SessionId(context, response.headers);
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject result = null;
                    if (jsonString != null && jsonString.length() > 0)
                        result = new JSONObject(jsonString);
                    parsed = Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    parsed = Response.error(new ParseError(e));
                } catch (JSONException je) {
                    parsed = Response.error(new ParseError(je));
                }
                return parsed;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyController.getInstance(context).addToRequestQueue(req, "post");
    }


    /**
     * A PUT whose param must not be null, because it is passed directly to new JSONObject(param).
     * Its error handling matches doPost without the 422 branch: 409 and 410 redirect without
     * calling the listener, and 401 always calls autoLogin and then forwards the error.
     */
    public static void doPut(final Context context, String url, HashMap<String, String> param, final volleyListener listener) {
        Request.Priority priority = Request.Priority.NORMAL;
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.PUT, url, new JSONObject(param), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    requestCode = 200;
                    listener.onResponse(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    if (error.networkResponse != null) {
                        if (error.networkResponse.statusCode == 409){//同设备登录
                            // The 409 path shows the toast and schedules the logout 1000 ms later.
                            // The caller is not notified.
                            showMsg(context, context.getResources().getString(R.string.check_account));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    context.stopService(new Intent(context, UserService.class));
                                    UserDAO.isLogOut = true;
                                    Intent it = new Intent();
                                    it.setClass(context, LoginActivity.class);
                                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(it);
                                }
                            }, 1000);
                        }else if (error.networkResponse.statusCode == 410){//密码过期
                            showMsg(context, context.getResources().getString(R.string.modify_pwd));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    context.stopService(new Intent(context, UserService.class));
                                    UserDAO.isLogOut = true;
                                    Intent it = new Intent();
                                    it.setClass(context, LoginActivity.class);
                                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(it);
                                }
                            }, 1000);
                        } else if (error.networkResponse.statusCode == 401) {
                            // autoLogin is started with no requestCode guard. Only a "422" failure
                            // message redirects to LoginActivity.
                            UserDAO.getInstance(context).autoLogin(new UserDAO.ICallBackListener() {
                                @Override
                                public void OnSuccess(String msg) {
                                }

                                @Override
                                public void OnFail(String msg) {
                                    if (msg.equals("422")) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                context.stopService(new Intent(context, UserService.class));
                                                UserDAO.isLogOut = true;
                                                Intent it = new Intent();
                                                it.setClass(context, LoginActivity.class);
                                                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                context.startActivity(it);
                                            }
                                        }, 100);
                                    }
                                }
                            });
                            listener.onErrorResponse(error);
                        }else {
                            // Other statuses reach the caller unchanged.
                            listener.onErrorResponse(error);
                        }
                    }else {
                        listener.onErrorResponse(error);
                    }
                }else {
                    listener.onErrorResponse(error);
                }
            }
        })
        {
            @Override
            public Priority getPriority() {
                return priority;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return VolleyUtils.setResponseHeaders(context, super.getHeaders());
            }


            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                Response<JSONObject> parsed;
                try {
                    // The session header is saved before the body is decoded, so a body that fails
                    // to parse still updates the stored token.
                    saveCookie_SessionId(context, response.headers);
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject result = null;
                    if (jsonString != null && jsonString.length() > 0)
                        result = new JSONObject(jsonString);
                    parsed = Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    parsed = Response.error(new ParseError(e));
                } catch (JSONException je) {
                    parsed = Response.error(new ParseError(je));
                }
                return parsed;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag "put" identifies this request in the queue.
        VolleyController.getInstance(context).addToRequestQueue(req, "put");
    }


    /**
     * delete请求
     *
     * @param context
     * @param param
     * @param listener
     */
    public static void doDelete(final Context context, String url, final HashMap<String, String> param, final volleyListener listener) {

        Request.Priority priority = Request.Priority.NORMAL;
        // param is optional here. When it is null the DELETE carries no JSON body and no ref_id
        // header.
        JSONObject jsonObject = null;
        if (param != null) {
            jsonObject = new JSONObject(param);
        }

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.DELETE, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            requestCode = 200;
                            listener.onResponse(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    if (error.networkResponse != null) {
                        // 409 and 410 are handled as in doPut: a toast and a redirect after 1000
                        // ms, without calling the listener.
                        if (error.networkResponse.statusCode == 409){//同设备登录
                            showMsg(context, context.getResources().getString(R.string.check_account));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    context.stopService(new Intent(context, UserService.class));
                                    UserDAO.isLogOut = true;
                                    Intent it = new Intent();
                                    it.setClass(context, LoginActivity.class);
                                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(it);
                                }
                            }, 1000);
                        }else if (error.networkResponse.statusCode == 410){//密码过期
                            showMsg(context, context.getResources().getString(R.string.modify_pwd));
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    context.stopService(new Intent(context, UserService.class));
                                    UserDAO.isLogOut = true;
                                    Intent it = new Intent();
                                    it.setClass(context, LoginActivity.class);
                                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(it);
                                }
                            }, 1000);
                        } else if (error.networkResponse.statusCode == 401) {
                            // A 401 starts autoLogin and forwards the error immediately.
                            UserDAO.getInstance(context).autoLogin(new UserDAO.ICallBackListener() {
                                @Override
                                public void OnSuccess(String msg) {
                                }

                                @Override
                                public void OnFail(String msg) {
                                    if (msg.equals("422")) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                context.stopService(new Intent(context, UserService.class));
                                                UserDAO.isLogOut = true;
                                                Intent it = new Intent();
                                                it.setClass(context, LoginActivity.class);
                                                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                context.startActivity(it);
                                            }
                                        }, 100);
                                    }
                                }
                            });
                            listener.onErrorResponse(error);
                        }else {
                            listener.onErrorResponse(error);
                        }
                    }else{
                        listener.onErrorResponse(error);
                    }
                }else{
                    listener.onErrorResponse(error);
                }
            }
        }) {
            @Override
            public Priority getPriority() {
                return priority;
            }

            // Parsing matches the other object helpers, so an empty response to a DELETE is
            // delivered as a null JSONObject.
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                Response<JSONObject> parsed;
                try {
                    saveCookie_SessionId(context, response.headers);
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONObject result = null;
                    if (jsonString != null && jsonString.length() > 0)
                        result = new JSONObject(jsonString);
                    parsed = Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    parsed = Response.error(new ParseError(e));
                } catch (JSONException je) {
                    parsed = Response.error(new ParseError(je));
                }
                return parsed;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // When the base headers are empty, setResponseHeaders returns a new HashMap, so
                // the put below can modify it.
                Map<String, String> header = VolleyUtils.setResponseHeaders(context, super.getHeaders());
                if (param != null) {
                    // param's "id" entry is also sent as the "ref_id" request header. Its value is
                    // null when param has no "id" key.
                    header.put("ref_id", param.get("id"));
                }
                return header;
            }
        };
        req.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag "delete" identifies this request in the queue.
        VolleyController.getInstance(context).addToRequestQueue(req, "delete");

    }


    /**
     * get请求,返回数组数据
     *
     * @param context
     * @param url     地址
     * @param param   请求参数 放在body里面
     * @param listener
     */
    public static void doGetArray(final Context context, String url, HashMap<String, String> param, final jsonArrayListener listener) {
        JSONObject jsonObject = null;
        if (param != null) {
            jsonObject = new JSONObject(param);
        }

        // A GET that expects a JSON array, built with an optional JSON object body from param. No
        // priority override is set, and no session-expiry handling runs.
        JsonArrayRequest req = new JsonArrayRequest(Request.Method.GET, url, jsonObject, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    listener.onResponse(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 401) {
                    }
                }
                // Every error reaches the caller here, whatever its status code.
                listener.onErrorResponse(error);
            }
        }) {
            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
                Response<JSONArray> parsed;
                try {
                    saveCookie_SessionId(context, response.headers);
                    // The body is decoded with the charset that HttpHeaderParser takes from the
                    // response headers.
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    JSONArray result = null;
                    // An empty body gives a success with a null JSONArray. A body that is not a
                    // JSON array (for example "{}") throws and ends up as a ParseError.
                    if (jsonString != null && jsonString.length() > 0)
                        result = new JSONArray(jsonString);
                    parsed = Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    parsed = Response.error(new ParseError(e));
                } catch (Exception je) {
                    parsed = Response.error(new ParseError(je));
                }
                return parsed;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return VolleyUtils.setResponseHeaders(context, super.getHeaders());
            }
        };

        // The first attempt times out after 10000 ms, with the library's default retries and
        // backoff.
        req.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyController.getInstance(context).addToRequestQueue(req, "getArray");
    }


    /**
     * Adds the stored session token to outgoing request headers, despite the name. Volley's base
     * getHeaders returns an immutable empty map, so any empty or null map is replaced with a new
     * HashMap before the put. A non-empty map is modified in place and returned.
     */
    private static Map<String, String> setResponseHeaders(Context context, Map<String, String> headers) {
        // equals on maps compares contents, so any empty map counts as equal to
        // Collections.emptyMap() and is replaced.
        if (headers == null || headers.equals(Collections.emptyMap())) {
            headers = new HashMap<>();
        }

        // This is the same "VolleyCookie" file, opened with mode 0 (MODE_PRIVATE), that
        // saveCookie_SessionId writes.
        SharedPreferences prefs = context.getSharedPreferences("VolleyCookie", 0);
        String sessiond = prefs.getString("SESSION", "");
        // The empty default means no SESSION header is sent before any response has supplied one.
        if (sessiond.length() > 0) {
            headers.put("SESSION", sessiond);
        }
        return headers;
    }

    /**
     * 获取服务器返回SESSION，并保存于SharedPreferences中
     * @param context
     * @param responseHeaders
     */
    private static void saveCookie_SessionId(Context context,Map<String, String> responseHeaders)  {
        // Looks up the response header under the exact key "SESSION". A missing or empty value
        // leaves the stored token unchanged, so the last non-empty token survives responses that
        // lack the header.
        String sessid = responseHeaders.get("SESSION");
        if (sessid != null && sessid.length() > 0) {
            SharedPreferences.Editor prefEditor = context.getSharedPreferences("VolleyCookie", 0).edit();
            prefEditor.putString("SESSION", sessid);
            // apply writes the token asynchronously. This method runs during parseNetworkResponse,
            // before the response is delivered.
            prefEditor.apply();
        }
    }

    /**
     * 提示
     * @param context
     * @param msg
     */
    private static void showMsg(Context context, String msg) {
        // The first call creates the toast with LENGTH_LONG. Later calls reuse it and only replace
        // the text.
        if (toast == null) {
            toast = Toast.makeText(context, msg,
                    Toast.LENGTH_LONG);
        } else
            toast.setText(msg);
        // Gravity is set on every call, so the toast is centered no matter which call created it.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 判断指定的 Activity 是否处于前台
     * @param context
     * @param activityName
     * @return
     */
    public static boolean isForeground(Context context, String activityName) {
        // A null context or an empty name returns false without querying the system.
        if (context == null || TextUtils.isEmpty(activityName))
            return false;

        ActivityManager am =(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is requested, and its top activity's full class name is
        // compared with activityName. Callers therefore pass a name from Class.getName(), as
        // doPost does with LoginActivity.
        List<ActivityManager.RunningTaskInfo> list =am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (activityName.equals(cpn.getClassName()))
                return true;
        }

        return false;
    }
}
