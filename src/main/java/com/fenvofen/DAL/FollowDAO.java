/*
 * Keeps a local SQLite table named follow in step with a friend service reached over HTTP through
 * VolleyUtils. Each network method builds its parameters and, when no network is available, only
 * shows a toast. Otherwise it sends a request whose listener, on a result of "0", writes the
 * matching change into the follow table and in some cases calls an ICallBackListener so the caller
 * can reload. The two getServer methods replace the rows of one follow_type with the server's
 * list, and getFriendList and getFollowerList read those rows back into maps for display.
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowDAO {

    /**
     * Used for the network check, string resources, toasts and the SqliteUtils database.
     * getInstance keeps the Context from its first call, and ignores the argument on later calls.
     */
    private Context context;
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile FollowDAO instance;

    public FollowDAO(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates one shared instance. The second null check inside the lock stops two threads
     * that both passed the first check from each creating one.
     */
    public static FollowDAO getInstance(Context context) {
        if (instance == null) {
            synchronized (FollowDAO.class) {
                if (instance == null) {
                    instance = new FollowDAO(context);
                }
            }
        }
        return instance;
    }

    /**
     * Called after the follow table changes or a server fetch ends, so the caller can reload what
     * it shows.
     */
    public interface ICallBackListener {
        void onRefresh();
    }

    /**
     * Asks the server to add a follow by phone number, with recv_notify always sent as "1". On
     * result "0" the friend object in data is stored as a follow_type 0 row for myUser_id and the
     * listener is told. On result "1" only a toast is shown.
     */
    public void followFriend(final String myUser_id, String userName, String relation, final ICallBackListener iCallBackListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phone", userName);
        params.put("type", relation);
        params.put("recv_notify", "1");
        // Without a network no request is made and iCallBackListener is never called, so a caller
        // must not wait on it in that case.
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    String result = response.getString("result");
                    if (result.equals("0")) {
                        // data is read as text and parsed into its own JSONObject before its
                        // fields are copied into the row.
                        String jsonstr = response.getString("data");
                        JSONObject json = new JSONObject(jsonstr);
                        ContentValues cv = new ContentValues();
                        cv.put("user_id", myUser_id);
                        cv.put("friend", json.getString("id"));
                        cv.put("friend_name", json.getString("name"));
                        cv.put("bind_device", json.getString("bind_device"));
                        cv.put("relation", json.getString("type"));
                        cv.put("recv_notify", json.getString("recv_notify"));
                        // follow_type 0: users I follow, 1: users following me
                        cv.put("follow_type", 0);
                        // Local time in milliseconds since the epoch, while getServer_friendList
                        // stores the server's time text in this same column.
                        cv.put("rec_time", new Date().getTime());
                        SqliteUtils.getInstance(context).insert("follow", cv);
                        iCallBackListener.onRefresh();
                    } else if (result.equals("1")) {
                        ToastUtils.show(context, R.string.is_Relatives);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A networkResponse means the server answered with an error status, which is
                    // only logged. No response means the server could not be reached, which the
                    // user sees as a toast. Neither path calls the callback.
                    if (error.networkResponse != null) {
                        Log.d("FollowDao", "onErrorResponse = " + error.getMessage() + "  ErrorStatusCode = " + error.networkResponse.statusCode);
                    } else {
                        ToastUtils.show(context, R.string.unconnect_server);
                    }
                }
            };
            // All friend operations share user_friend_url and differ by HTTP method: POST adds a
            // friend here, DELETE removes one, PUT changes recv_notify and GET lists friends.
            VolleyUtils.doPost(context, context.getResources().getString(R.string.user_friend_url), params, listener);
        } else {
            ToastUtils.show(context, R.string.netRequestError);
        }
    }

    /**
     * follow_id is the local row key, as returned under rowId by getFriendList or getFollowerList,
     * and friend_id is the server id sent in the DELETE request. The row goes only after the
     * server returns "0", and the listener fires only if a row was actually deleted, so an unknown
     * follow_id gives no refresh.
     */
    public void deleteFriend(final int follow_id, String friend_id, final ICallBackListener callBackListener) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("id", friend_id);
            if (VolleyUtils.isNetworkAvailable(context)) {
                VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
                    @Override
                    public void onResponse(JSONObject response) throws JSONException {
                        String result = response.getString("result");
                        if (result.equals("0")) {
                            int row = SqliteUtils.getInstance(context).delete("follow", "follow_id=?", follow_id);
                            if (row > 0) {
                                callBackListener.onRefresh();
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error.networkResponse != null) {
                            Log.d("FollowDao", "onErrorResponse = " + error.getMessage() + "  ErrorStatusCode = " + error.networkResponse.statusCode);
                        } else {
                            ToastUtils.show(context, R.string.unconnect_server);
                        }
                    }
                };
                VolleyUtils.doDelete(context, context.getResources().getString(R.string.user_friend_url), params, listener);
            } else {
                ToastUtils.show(context, R.string.netRequestError);
            }
        } catch (Exception e) {
            Log.d("FollowDao", e.getMessage());
        }
    }

    /**
     * Sends the new recv_notify value for friend_id with a PUT and, once the server returns "0",
     * copies it into the local row so the stored switch matches the server. It takes no callback,
     * so callers learn nothing of the outcome.
     */
    public void friendRecv_notify(final String friend_id, final String recv_notify_status) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", friend_id);
        params.put("recv_notify", recv_notify_status);
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    String result = response.getString("result");
                    if (result.equals("0")) {
                        ContentValues cv = new ContentValues();
                        cv.put("recv_notify", recv_notify_status);
                        // The follow_type "0" condition limits the update to people the user
                        // follows; a follower row for the same friend keeps its own value.
                        SqliteUtils.getInstance(context).update("follow", cv, "follow_type=? and friend=?", new String[]{"0", friend_id});
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error.networkResponse != null) {
                        Log.d("FollowDao", "onErrorResponse = " + error.getMessage() + "  ErrorStatusCode = " + error.networkResponse.statusCode);
                    } else {
                        ToastUtils.show(context, R.string.unconnect_server);
                    }
                }
            };
            VolleyUtils.doPut(context, context.getResources().getString(R.string.user_friend_url), params, listener);
        } else {
            ToastUtils.show(context, R.string.netRequestError);
        }
    }

    /**
     * Sets whether a follower is allowed, using the followed-list URL. On "0" the follow_type 1
     * row for friend_id takes the new allow value. On "1" the server's msg text is shown as a
     * toast.
     */
    public void friend_followed(final String friend_id, final String allow_status) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", friend_id);
        params.put("allow", allow_status);
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    String result = response.getString("result");
                    if (result.equals("0")) {
                        ContentValues cv = new ContentValues();
                        cv.put("allow", allow_status);
                        // Only follower rows carry allow, which getFollowerList later turns into
                        // the switch entry.
                        SqliteUtils.getInstance(context).update("follow", cv, "follow_type=? and friend=?", new String[]{"1", friend_id});
                    } else if (result.equals("1")) {
                        ToastUtils.show(context, response.getString("msg"));
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error.networkResponse != null) {
                        Log.d("FollowDao", "onErrorResponse = " + error.getMessage() + "  ErrorStatusCode = " + error.networkResponse.statusCode);
                    } else {
                        ToastUtils.show(context, R.string.unconnect_server);
                    }
                }
            };
            VolleyUtils.doPut(context, context.getResources().getString(R.string.get_friend_followed_url), params, listener);
        } else {
            ToastUtils.show(context, R.string.netRequestError);
        }
    }

    /**
     * Reports whether the user has at least one row of the given follow_type, where type is "0" or
     * "1" as stored in that column.
     */
    public boolean checkData(String user_id, String type) {
        Cursor cursor = SqliteUtils.getInstance(context).select("select count(*) from follow where user_id=? and follow_type=? ", new String[]{user_id, type});
        // count(*) yields exactly one row, so column 0 is read without checking the result of
        // moveToFirst.
        cursor.moveToFirst();
        if (cursor.getInt(0) > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches the whole friend list and replaces the local follow_type 0 rows with it. Unlike the
     * write methods, it calls the listener after success, after a non-"0" result, after an error
     * response and when no network is available.
     */
    public void getServer_friendList(final String user_id, final ICallBackListener iCallBackListener) {
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    String result = response.getString("result");
                    if (result.equals("0")) {
                        String jsonstr = response.getString("data");
                        // An empty data string skips both the delete and the inserts, so the rows
                        // already stored stay and are shown again.
                        if (!jsonstr.equals("")) {
                            // Removes every follow_type 0 row with a follow_id above 0, whatever
                            // its user_id, before the new rows go in. Each new row then takes the
                            // user_id passed in.
                            SqliteUtils.getInstance(context).delete("follow", "follow_id > ? and follow_type=0", 0);
                            JSONArray array = new JSONArray(jsonstr);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject json = array.getJSONObject(i);
                                ContentValues cv = new ContentValues();
                                cv.put("user_id", user_id);
                                cv.put("friend", json.getString("id"));
                                cv.put("friend_name", json.getString("name"));
                                cv.put("bind_device", json.getString("bind_device"));
                                cv.put("relation", json.getString("type"));
                                cv.put("recv_notify", json.getString("recv_notify"));
                                cv.put("follow_type", 0);
                                // Here rec_time is the server's time field stored as text, not the
                                // local clock used by followFriend.
                                cv.put("rec_time", json.getString("time"));
                                SqliteUtils.getInstance(context).insert("follow", cv);
                            }
                        }
                    }
                    // Sits outside the result check so the caller is released even when the server
                    // reports a failure.
                    iCallBackListener.onRefresh();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error.networkResponse != null) {
                        Log.d("FollowDao", "onErrorResponse = " + error.getMessage() + "  ErrorStatusCode = " + error.networkResponse.statusCode);
                    } else {
                        ToastUtils.show(context, R.string.unconnect_server);
                    }
                    iCallBackListener.onRefresh();
                }
            };
            VolleyUtils.doGet(context, context.getResources().getString(R.string.user_friend_url), listener);
        } else {
            // The callback comes before the toast so the caller can end its loading state even
            // with no request made.
            iCallBackListener.onRefresh();
            ToastUtils.show(context, R.string.netRequestError);
        }
    }

    /**
     * Follows the same flow as getServer_friendList, but for the people following the user. It
     * uses the followed-list URL, reads data as a JSON array, and stores each entry as a
     * follow_type 1 row with its allow value.
     */
    public void getServer_followedList(final String user_id, final ICallBackListener iCallBackListener) {
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    String result = response.getString("result");
                    if (result.equals("0")) {
                        JSONArray array = response.getJSONArray("data");
                        // Like the friend list, this clears follow_type 1 rows for all users. It
                        // does so for an empty array too, so the last follower's row goes.
                        SqliteUtils.getInstance(context).delete("follow", "follow_id > ? and follow_type=1", 0);
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject json = array.getJSONObject(i);
                                ContentValues cv = new ContentValues();
                                cv.put("user_id", user_id);
                                cv.put("friend", json.getString("id"));
                                cv.put("friend_name", json.getString("name"));
                                cv.put("bind_device", json.getString("bind_device"));
                                cv.put("relation", json.getString("type"));
                                cv.put("recv_notify", json.getString("recv_notify"));
                                cv.put("follow_type", 1);
                                cv.put("allow", json.getString("allow"));
                                cv.put("rec_time", json.getString("time"));
                                SqliteUtils.getInstance(context).insert("follow", cv);
                            }
                        }
                    }
                    iCallBackListener.onRefresh();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error.networkResponse != null) {
                        Log.d("FollowDao", "onErrorResponse = " + error.getMessage() + "  ErrorStatusCode = " + error.networkResponse.statusCode);
                    } else {
                        ToastUtils.show(context, R.string.unconnect_server);
                    }
                    iCallBackListener.onRefresh();
                }
            };
            VolleyUtils.doGet(context, context.getResources().getString(R.string.get_friend_followed_url), listener);
        } else {
            iCallBackListener.onRefresh();
            ToastUtils.show(context, R.string.netRequestError);
        }
    }

    /**
     * Reads the user's follow_type 0 rows into maps keyed rowId, friend, name, relation,
     * recv_notify and image. recv_notify becomes true only for the text "1". image is the
     * receive_on drawable id when bind_device is "1" and receive_off otherwise. An exception stops
     * the loop and is logged, and the maps built so far are returned.
     */
    public List<Map<String, Object>> getFriendList(String user_id) {
        List<Map<String, Object>> List1 = new ArrayList<>();
        try {
            Cursor cursor = SqliteUtils.getInstance(context).select("select * from follow where follow_type=0 and user_id=? ", new String[]{user_id});
            // With no rows the empty list is returned. Otherwise moveToNext starts before the
            // first row and visits each row once.
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("rowId", cursor.getInt(cursor.getColumnIndex("follow_id")));
                    map.put("friend", cursor.getString(cursor.getColumnIndex("friend")));
                    map.put("name", cursor.getString(cursor.getColumnIndex("friend_name")));
                    map.put("relation", cursor.getString(cursor.getColumnIndex("relation")));
                    if (cursor.getString(cursor.getColumnIndex("recv_notify")).equals("1")) {
                        map.put("recv_notify", true);
                    } else {
                        map.put("recv_notify", false);
                    }
                    if (cursor.getString(cursor.getColumnIndex("bind_device")).equals("1")) {
                        map.put("image", R.drawable.receive_on);
                    } else {
                        map.put("image", R.drawable.receive_off);
                    }
                    List1.add(map);
                }
            }
        } catch (Exception e) {
            Log.e("FollowDAO", e.getMessage());
        }
        return List1;
    }

    /**
     * Builds one map per follower row with rowId, friend, name and a switch flag that is true only
     * when allow is "1". With no rows, or if an exception stops the loop, it returns whatever maps
     * were built, possibly none.
     */
    public List<Map<String, Object>> getFollowerList(String user_id) {
        List<Map<String, Object>> List1 = new ArrayList<>();
        try {
            Cursor cursor = SqliteUtils.getInstance(context).select("select * from follow where follow_type=1 and user_id=? ", new String[]{user_id});
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("rowId", cursor.getInt(cursor.getColumnIndex("follow_id")));
                    map.put("friend", cursor.getString(cursor.getColumnIndex("friend")));
                    map.put("name", cursor.getString(cursor.getColumnIndex("friend_name")));
                    if (cursor.getString(cursor.getColumnIndex("allow")).equals("1")) {
                        map.put("switch", true);
                    } else {
                        map.put("switch", false);
                    }
                    List1.add(map);
                }
            }
        } catch (Exception e) {
            Log.e("FollowDAO", e.getMessage());
        }
        return List1;
    }
}
