/*
 * Asks an update server for a current version and its download address, and passes both to an
 * ICallBackListener. One request appends the caller's current version to the fota_url resource;
 * the other uses the fixed fota_apk_url. Both call back only when the response's result is "0",
 * passing its to and downUrl fields, and neither calls back on errors or without a network.
 */
package com.fenvofen.DAL;

import android.content.Context;
import android.util.Log;

import com.fenvofen.R;
import com.fenvofen.Utils.ToastUtils;
import com.fenvofen.Utils.VolleyUtils;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public class FotaDAO {

    private Context mContext;
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object. Later getInstance calls ignore their Context argument.
     */
    private static volatile FotaDAO instance ;

    public FotaDAO(Context context){
        mContext = context;
    }

    public static FotaDAO getInstance(Context context) {
        if (instance == null) {
            synchronized (FotaDAO.class) {
                if (instance == null) {
                    instance = new FotaDAO(context);
                }
            }
        }
        return instance;
    }

    public interface IonSuccessListener {
        void OnSuccess(String value);
    }


    public interface ICallBackListener {
        /**
         * version comes from the response's to field and downUrl from its downUrl field.
         */
        void onRefresh(String version, String downUrl);
    }

    /**
     * curr_version is appended directly to the URL text, so it must already be in the form the
     * server path expects. An unreachable server shows a toast, while error statuses are only
     * logged.
     */
    public void getVersionAndUrlDate(String curr_version,final ICallBackListener iOnRefreshListen) {
        if (VolleyUtils.isNetworkAvailable(mContext)) {
            VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {

                    String result = response.getString("result");
                    if (result.equals("0")) {
                        String version = response.getString("to");
                        String downUrl = response.getString("downUrl");
                        Log.d("getVersionAndUrlData", "serviceVersion = " + version + "downUrl = " + downUrl);
                        iOnRefreshListen.onRefresh(version,downUrl);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error.networkResponse != null)
                        Log.d("getVersionAndUrlData", "onErrorResponse = " + error.getMessage() + "  ErrorStatusCode = " + error.networkResponse.statusCode);
                    else
                        ToastUtils.show(mContext, R.string.unconnect_server);
                }
            };
            VolleyUtils.doGet(mContext, mContext.getResources().getString(R.string.fota_url)+curr_version,null, listener);
        } else {
            ToastUtils.show(mContext, R.string.netRequestError);
        }
    }

    /**
     * Unlike getVersionAndUrlDate, this method logs a failure to reach the server instead of
     * showing a toast, so the check can fail without the user being told.
     */
    public void getApkVersionAndUrl(final ICallBackListener iOnRefreshListen) {
        if (VolleyUtils.isNetworkAvailable(mContext)) {
            VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    String result = response.getString("result");
                    if (result.equals("0")) {
                        String version = response.getString("to");
                        String downUrl = response.getString("downUrl");
                        Log.d("getApkVersionAndUrl", "serviceVersion = " + version + "downUrl = " + downUrl);
                        iOnRefreshListen.onRefresh(version, downUrl);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error.networkResponse != null)
                        Log.d("getVersionAndUrlData", "onErrorResponse = " + error.getMessage() + "  ErrorStatusCode = " + error.networkResponse.statusCode);
                    else {
                        Log.d("getVersionAndUrlData", "检测版本异常");
                    }
                }
            };
            VolleyUtils.doGet(mContext, mContext.getResources().getString(R.string.fota_apk_url), null,listener);
        } else {
            ToastUtils.show(mContext, R.string.netRequestError);
        }
    }
}
