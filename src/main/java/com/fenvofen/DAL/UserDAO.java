/*
 * Manages the signed-in user's account against a remote server through VolleyUtils and a local
 * SQLite "user" table through SqliteUtils, and reports outcomes through the ICallBackListener and
 * IUserInfoCallBackListener callbacks. Credentials live in the "HealthAccount" SharedPreferences:
 * autoLogin reads them and posts them to the login URL, a successful reply writes them back with
 * the password passed through DesUtils, and getServerUserInfo later copies those saved values into
 * the local row it inserts or updates. The registration helpers check whether an account exists,
 * request SMS or mail codes and validate them, mostly turning HTTP status codes into strings such
 * as "200", "401" or "404" passed to OnSuccess. Local reads rebuild a UserInfo from one row with
 * user_type=1, and several paths open LoginActivity as a new task when no usable account is found.
 * Network results arrive later through callbacks, so callers cannot rely on any result when a
 * method returns.
 */
package com.fenvofen.DAL;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.fenvofen.LoginActivity;
import com.fenvofen.Model.UserInfo;
import com.fenvofen.R;
import com.fenvofen.Utils.DesUtils;
import com.fenvofen.Utils.SqliteUtils;
import com.fenvofen.Utils.ToastUtils;
import com.fenvofen.Utils.ValidateUtils;
import com.fenvofen.Utils.VolleyUtils;
import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDAO {
    /**
     * Static, so every instance and caller sees the same value. It is set to true when autoLogin
     * finds no usable saved login, and to false after the server accepts a login.
     */
    public static boolean isLogOut = true;
    /**
     * Used for preferences, resources, toasts, database access and starting LoginActivity. For the
     * shared instance, this is whichever context reached getInstance first.
     */
    private Context context;

    /**
     * Declared volatile so the double-checked locking in getInstance never hands another thread a
     * partly built object.
     */
    private volatile static UserDAO instance;


    /**
     * The constructor is public, so callers can also build separate instances bound to other
     * contexts. These share only the static isLogOut.
     */
    public UserDAO(Context context) {
        this.context = context;
    }


    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two racing threads from both constructing it. The context argument is used only
     * on the very first call; later calls return the same instance whatever context they pass.
     */
    public static UserDAO getInstance(Context context) {
        if (instance == null) {
            synchronized (UserDAO.class) {
                if (instance == null) {
                    instance = new UserDAO(context);
                }
            }
        }
        return instance;
    }


    /**
     * 获取 sharedPreferences 保存的账户密码, 自动登录
     */
    public void autoLogin(ICallBackListener iCallBackListener) {
        //获取账号密码
        SharedPreferences sharedPreferences = context.getSharedPreferences("HealthAccount", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            String userName = sharedPreferences.getString("userName", "");
            String pwd = sharedPreferences.getString("pwd", "");
            // Any one of these sends the user to LoginActivity without contacting the server: an
            // empty name, an empty password, or userLogin false (logOut clears it). The listener
            // is never called on this path.
            if (userName.equals("") || pwd.equals("") || !sharedPreferences.getBoolean("userLogin", false)) {
                //没登录过
                isLogOut = true;
                Intent intent = new Intent(context, LoginActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required because the stored context may not be an
                // Activity, and Android refuses such starts without it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                //自动登录
                DesUtils d = null;
                try {
                    // The saved password was written through DesUtils.encrypt by the login success
                    // handler, so it is decrypted before being resent. If construction or
                    // decryption throws, only a stack trace is printed: no request is made and no
                    // callback fires.
                    d = new DesUtils();
                    autoLogin(userName, d.decrypt(pwd), iCallBackListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 用账号密码登录
     */
    public void autoLogin(final String userName, final String pwd, final ICallBackListener iCallBackListener) {
        // The credentials go out as the form fields "username" and "password" in a POST to
        // R.string.user_login_url.
        HashMap<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("password", pwd);
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener volleyListener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    // The body's "result" decides the outcome: "0" means accepted and "1" means
                    // rejected, while any other value calls neither callback. A missing "result"
                    // makes getString throw JSONException, which leaves onResponse for VolleyUtils
                    // to handle.
                    String result = response.getString("result");
                    if (result.equals("0")) {
                        Log.d("UserDAO", "登录成功");
                        // Credentials are saved only after the server accepts them, so the next
                        // autoLogin replays a known-good pair. Setting userLogin to true
                        // re-enables auto-login after logOut cleared it.
                        SharedPreferences.Editor editor = context.getSharedPreferences("HealthAccount", Context.MODE_PRIVATE).edit();
                        editor.putString("userName", userName);
                        editor.putBoolean("userLogin", true);
                        // If DesUtils throws, apply() is skipped, so none of the three edits
                        // (name, flag, password) is saved, yet isLogOut still turns false and
                        // OnSuccess still fires.
                        try {
                            DesUtils d = new DesUtils();
                            editor.putString("pwd", d.encrypt(pwd));
                            editor.apply();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        isLogOut = false;
                        iCallBackListener.OnSuccess(userName);
                    } else if (result.equals("1")) {
                        if (!response.isNull("msg")) {
                            Log.d("loginRequest", response.getString("msg"));
                        }
                        iCallBackListener.OnFail(null);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Appending "" turns a null message into the text "null", so Log.d always gets
                    // a string.
                    String sb = error.getMessage() + "";
                    Log.d("loginRequest", sb);
                    // Only status 422 produces OnFail("422"), and it returns early. Status 404 and
                    // every other status show a toast and then fall through to OnFail(null).
                    // Errors with no HTTP response reach OnFail(null) with no toast.
                    if (error.networkResponse != null) {
                        if (error.networkResponse.statusCode == 404) {
                            ToastUtils.show(context, R.string.phone_unregister);
                        } else if (error.networkResponse.statusCode == 422) {
                            ToastUtils.show(context, R.string.Account_ro_Password_not_match);
                            iCallBackListener.OnFail("422");
                            return;
                        } else
                            ToastUtils.show(context, R.string.Login_failed);
                    }
                   iCallBackListener.OnFail(null);
                }
            };

            String user_login_protocolUrl = context.getResources().getString(R.string.user_login_url);
            VolleyUtils.doPost(context, user_login_protocolUrl, params, volleyListener);
        } else {
            ToastUtils.show(context, R.string.netRequestError);
            iCallBackListener.OnSuccess(userName);
        }


    }

    /**
     * 退出登录
     */
    public void logOut(final ICallBackListener iCallBackListener) {
        // Sends a DELETE with no parameters to the same URL used for login. When offline it only
        // shows a toast, and the listener is never called.
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener volleyListener = new VolleyUtils.volleyListener() {

                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    String result = response.getString("result");
                    if (result.equals("0")) {
                        Log.i("UserDAO", "退出系统成功");
                        // On result "0", only the userLogin flag is cleared; the name and encoded
                        // password stay, so autoLogin will not replay them until a new login sets
                        // the flag again. Every key in "IsSyncData" is then removed. Any other
                        // result calls nothing.
                        SharedPreferences.Editor editor = context.getSharedPreferences("HealthAccount", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("userLogin", false);
                        editor.apply();

                        //清除同步信息
                        SharedPreferences.Editor editor2 = context.getSharedPreferences("IsSyncData", Context.MODE_PRIVATE).edit();
                        editor2.clear();
                        editor2.apply();

                        // Unlike the other methods, this one tolerates a null listener.
                        if (iCallBackListener != null)
                            iCallBackListener.OnSuccess(null);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failure shows a toast only when an HTTP status exists, and the listener is
                    // never told about the failure.
                    if (error.networkResponse != null) {
                        String sb = error.networkResponse.statusCode + "";
                        Log.d("loginRequest", sb);
                        ToastUtils.show(context, R.string.Logout_failed);
                    }
                }
            };
            String user_login_protocolUrl = context.getResources().getString(R.string.user_login_url);
            VolleyUtils.doDelete(context, user_login_protocolUrl, null, volleyListener);
        } else {
            ToastUtils.show(context, R.string.netRequestError);
        }
    }


    //注册时判断用户是否存在
    public void getIsExist(final String Acc, String type, final ICallBackListener iCallBackListener) {
        // The outcome always comes through OnSuccess as a code string: "200" when the body's
        // result is "0", and "404" or "503" taken from the HTTP status. Other results and other
        // statuses give no callback. No HTTP response shows unconnect_server, and when offline
        // nothing happens at all.
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener volleyListener = new VolleyUtils.volleyListener() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String result = response.getString("result");
                        if (result.equals("0")) {
                            iCallBackListener.OnSuccess("200");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error.networkResponse != null) {
                        if (error.networkResponse.statusCode == 404) {
                            iCallBackListener.OnSuccess("404");
                        } else if (error.networkResponse.statusCode == 503) {
                            iCallBackListener.OnSuccess("503");
                        }

                    } else {
                        ToastUtils.show(context, R.string.unconnect_server);
                    }
                }
            };
            // The endpoint is chosen by prefix: a type such as "phone_reg" uses user_isExist_url +
            // Acc, and "mail..." uses mailUser_isExist_url + Acc. A type starting with neither
            // sends no request, and the listener is never called.
            if (type.startsWith("phone")) {
                String user_registered_check_url = context.getResources().getString(R.string.user_isExist_url) + Acc;
                VolleyUtils.doGet(context, user_registered_check_url, volleyListener);
            } else if (type.startsWith("mail")) {
                String user_registered_check_url = context.getResources().getString(R.string.mailUser_isExist_url) + Acc;
                VolleyUtils.doGet(context, user_registered_check_url, volleyListener);
            }
        }
    }


    //短信验证码
    public void getSMS(String phone, String func, String sig, String authorization, final ICallBackListener iCallBackListener) {
        HashMap<String, String> params = new HashMap<>();
        // The authorization value is not put in the URL. It travels in the params map under
        // "Authorization" to VolleyUtils.doGetSms.
        params.put("Authorization", authorization);

        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener volleyListener = new VolleyUtils.volleyListener() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String result = response.getString("result");
                        if (result.equals("0")) {
                            // The "code" field may be absent or null, and then OnSuccess("") is
                            // sent, so the listener always receives a non-null string on success.
                            if (response.isNull("code")) {
                                iCallBackListener.OnSuccess("");
                            } else {
                                iCallBackListener.OnSuccess(response.getString("code"));
                            }
                        } else if (result.equals("1")) {
                            // Result "1" only shows a toast, without a callback. Other non-"0"
                            // values do nothing, and a JSONException only prints a stack trace.
                            ToastUtils.show(context, R.string.Code_request_failed2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtils.show(context, R.string.Code_request_failed);
                }
            };
            // Any default language starting with "zh" sends "zh"; every other language, such as
            // "en" or "fr", sends "eng".
            String lang = "";
            if (Locale.getDefault().getLanguage().startsWith("zh")) {
                lang = "zh";
            } else {
                lang = "eng";
            }
            String user_sms_url = context.getResources().getString(R.string.user_sms_url);
            // Example: phone "p", func "reg", sig "s" on an English device gives user_sms_url +
            // "p/reg?sig=s&lang=eng". The values are concatenated as given.
            String sms_protocolUrl = user_sms_url + phone + "/" + func + "?sig=" + sig + "&lang=" + lang;
            VolleyUtils.doGetSms(context, sms_protocolUrl, params, volleyListener);
        }
    }


    //邮箱验证码
    public void getMailCode(String mail, String func, final ICallBackListener iCallBackListener) {
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener volleyListener = new VolleyUtils.volleyListener() {

                @Override
                public void onResponse(JSONObject response) {
                    try {
                        String result = response.getString("result");
                        // Unlike getSMS, any result other than "0" here logs the whole body and
                        // shows the frequent-request toast.
                        if (result.equals("0")) {
                            if (response.isNull("code")) {
                                iCallBackListener.OnSuccess("");
                            } else {
                                iCallBackListener.OnSuccess(response.getString("code"));
                            }
                        } else {
                            Log.i("UserDAO",response.toString());
                            ToastUtils.show(context, R.string.Code_request_frequent2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtils.show(context, R.string.Code_request_failed);
                }
            };
            String lang = "";
            if (Locale.getDefault().getLanguage().startsWith("zh")) {
                lang = "zh";
            } else {
                lang = "eng";
            }
            String user_mailcode_url = context.getResources().getString(R.string.user_mail_code_url);
            String sms_protocolUrl = user_mailcode_url + mail + "/" + func + "?lang=" + lang;
            VolleyUtils.doGet(context, sms_protocolUrl, volleyListener);
        }
    }


    /**
     * Checks a mail code through VolleyUtils.GetStatus, which reports an Integer status. Only 200
     * is forwarded, as OnSuccess("200"). HTTP errors 401 and 404 also arrive through OnSuccess, as
     * "401" and "404", so callers must tell outcomes apart by the string. Other statuses, a
     * missing response, and offline all give no callback.
     */
    public void doValidMailCode(String mail, String code, final ICallBackListener iCallBackListener) {
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.integerListener integerListener = new VolleyUtils.integerListener() {

                @Override
                public void onResponse(Integer response) {
                    if (null != response) {
                        if (response == 200) {
                            iCallBackListener.OnSuccess("200");
                        }
                    }

                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error.networkResponse != null) {

                        if (error.networkResponse.statusCode == 401) {
                            iCallBackListener.OnSuccess("401");

                        } else if (error.networkResponse.statusCode == 404) {
                            iCallBackListener.OnSuccess("404");

                        }

                    }
                }
            };

            String user_mailcode_url = context.getResources().getString(R.string.user_mail_code_url);
            String url = user_mailcode_url + "valid?mail=" + mail + "&code=" + code;
            VolleyUtils.GetStatus(context, url, integerListener);
        }
    }


    /**
     * Same status mapping as doValidMailCode, but against the SMS base URL with a phone parameter.
     * Example: phone "p", code "1234" gives user_sms_url + "valid?phone=p&code=1234".
     */
    public void doValidCode(String phone, String code, final ICallBackListener iCallBackListener) {
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.integerListener integerListener = new VolleyUtils.integerListener() {

                @Override
                public void onResponse(Integer response) {
                    if (null != response) {
                        if (response == 200) {
                            iCallBackListener.OnSuccess("200");
                        }
                    }

                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error.networkResponse != null) {

                        if (error.networkResponse.statusCode == 401) {
                            iCallBackListener.OnSuccess("401");

                        } else if (error.networkResponse.statusCode == 404) {
                            iCallBackListener.OnSuccess("404");

                        }

                    }
                }
            };

            String user_sms_url = context.getResources().getString(R.string.user_sms_url);
            String url = user_sms_url + "valid?phone=" + phone + "&code=" + code;
            VolleyUtils.GetStatus(context, url, integerListener);
        }
    }

    /**
     * Fetches from the server only when isLogin is TRUE. FALSE returns without any callback, and a
     * null isLogin throws NullPointerException when unboxed.
     */
    public void getUser(String userName, Boolean isLogin, IUserInfoCallBackListener iUserInfoCallBackListener) {
        if (isLogin) {
            getServerUserInfo(userName, iUserInfoCallBackListener);
        }
    }


    /**
     * 获取用户信息
     */
    public UserInfo getUserByName(String user_name) {
        // Reads the first row with user_type=1 for this name. When none exists, it starts
        // LoginActivity and still returns an empty UserInfo, so callers never receive null.
        Cursor cursor = SqliteUtils.getInstance(context).select("select * from user where user_type=1 and user_name=?", new String[]{user_name});
        UserInfo userInfo = new UserInfo();

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            userInfo.setU_id(cursor.getInt(cursor.getColumnIndex("u_id")));
            userInfo.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
            try {
                DesUtils d = new DesUtils();
                // If decryption throws, the password stays unset but every other field is still
                // filled.
                userInfo.setUser_password(d.decrypt(cursor.getString(cursor.getColumnIndex("user_password"))));
            } catch (Exception e) {
                e.printStackTrace();
            }
            userInfo.setUser_name(cursor.getString(cursor.getColumnIndex("user_name")));
            userInfo.setUser_gender(cursor.getInt(cursor.getColumnIndex("user_gender")));
            userInfo.setUser_phone(cursor.getString(cursor.getColumnIndex("user_phone")));
            userInfo.setUser_nick(cursor.getString(cursor.getColumnIndex("user_nick")));
            userInfo.setUser_area(cursor.getString(cursor.getColumnIndex("user_area")));
            userInfo.setUser_city(cursor.getString(cursor.getColumnIndex("user_city")));
            userInfo.setUser_address(cursor.getString(cursor.getColumnIndex("user_address")));
            userInfo.setUser_email(cursor.getString(cursor.getColumnIndex("user_email")));
            userInfo.setUser_height(cursor.getInt(cursor.getColumnIndex("user_height")));
            userInfo.setUser_weight(cursor.getInt(cursor.getColumnIndex("user_weight")));
            userInfo.setUser_armLength(cursor.getInt(cursor.getColumnIndex("user_armLength")));
            userInfo.setUser_birthday(cursor.getString(cursor.getColumnIndex("user_birthday")));
            userInfo.setUser_sp(cursor.getInt(cursor.getColumnIndex("user_sp")));
            userInfo.setUser_dp(cursor.getInt(cursor.getColumnIndex("user_dp")));
            userInfo.setUser_remark(cursor.getString(cursor.getColumnIndex("user_remark")));
            userInfo.setUser_registration(cursor.getString(cursor.getColumnIndex("user_registration")));
            userInfo.setUser_last_modified(cursor.getString(cursor.getColumnIndex("user_last_modified")));
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return userInfo;
    }


    /**
     * Has only a success method, so the server-side failures in getServerUserInfo produce no
     * callback at all.
     */
    public interface IUserInfoCallBackListener {
        void OnSuccess(UserInfo userInfo);
    }


    public void getServerUserInfo(final String userName, final IUserInfoCallBackListener iUserInfoCallBackListener) {
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener volleyListener = new VolleyUtils.volleyListener() {

                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    String result = response.getString("result");
                    if (result.equals("0")) {
                        // "data" is read as a string and parsed again, so it must hold an object.
                        // An empty object skips storage, and no callback fires.
                        JSONObject jsonObject = new JSONObject(response.getString("data"));
                        if (jsonObject.length() > 0) {
                            ContentValues cv = new ContentValues();
                            cv.put("user_id", jsonObject.getString("id"));
                            cv.put("user_nick", jsonObject.getString("nick"));
                            cv.put("user_gender", jsonObject.getString("gender"));
                            cv.put("user_birthday", jsonObject.getString("birthday"));
                            cv.put("user_sp", jsonObject.getString("sp"));
                            cv.put("user_dp", jsonObject.getString("dp"));
                            cv.put("user_height", jsonObject.getString("height"));
                            cv.put("user_weight", jsonObject.getString("weight"));
                            cv.put("user_armLength", jsonObject.getString("armlength"));
                            if (!jsonObject.isNull("registration"))
                                cv.put("user_registration", jsonObject.getString("registration"));
                            cv.put("user_type", 1);
                            // user_email is written only when userName passes
                            // ValidateUtils.checkEmail2; user_phone comes from the server's
                            // "phone" field instead.
                            if (ValidateUtils.checkEmail2(context, userName)) {
                                cv.put("user_email", userName);
                            }

                            // user_name and user_password come from what login saved, not from
                            // userName. The password therefore stays in its DesUtils-encoded form,
                            // which is why getUserById and getUserByName decrypt it.
                            SharedPreferences sharedPreferences = context.getSharedPreferences("HealthAccount", Context.MODE_PRIVATE);

                            if (sharedPreferences != null) {
                                String sp_userName = sharedPreferences.getString("userName", "");
                                String sp_pwd = sharedPreferences.getString("pwd", "");
                                cv.put("user_name", sp_userName);
                                cv.put("user_password", sp_pwd);
                            }
                            if (!jsonObject.isNull("phone")) {
                                cv.put("user_phone", jsonObject.getString("phone"));
                            }

                            // AND binds tighter than OR, so this counts rows with user_type=1 and
                            // user_phone equal to userName, plus any row whose user_email equals
                            // userName. A non-zero count chooses update, and zero chooses insert.
                            Cursor cursor = SqliteUtils.getInstance(context).select("select count(*) from user where user_type=1 and user_phone=? or user_email=?", new String[]{userName, userName});
                            cursor.moveToFirst();

                            if (cursor.getInt(0) > 0) {
                                // An existing row is matched by the server id, and Update also
                                // stamps user_last_modified. A new row is inserted without that
                                // stamp.
                                UserDAO.this.Update(jsonObject.getString("id"), cv);
                            } else {
                                SqliteUtils.getInstance(context).insert("user", cv);
                            }
                            // The row is read back by id so the caller gets the decrypted password
                            // and the columns this response does not carry, such as area, city and
                            // remark.
                            iUserInfoCallBackListener.OnSuccess(getUserById(cv.get("user_id").toString()));
                        }
                    } else {
                        // A non-"0" result opens the login screen instead, and the listener is not
                        // called.
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are only logged, and the listener never fires.
                    if (error.networkResponse != null) {
                        Log.e("UserDAO", error.networkResponse.statusCode + "");
                    }
                }
            };

            String user_registered_protocolUrl = context.getResources().getString(R.string.user_registered_url);
            user_registered_protocolUrl += "?name=" + userName;
            VolleyUtils.doGet(context, user_registered_protocolUrl, volleyListener);
        } else {
            ToastUtils.show(context, R.string.netRequestError);
            // When offline, the local row is used instead. If none exists, getUserByName also
            // opens LoginActivity, and an empty UserInfo is passed on.
            iUserInfoCallBackListener.OnSuccess(getUserByName(userName));
        }
    }


    /**
     * Reports "200" when the body's result is "0" and "404" for any other result. HTTP 409, 410
     * and 401 go to OnFail with the code, while other statuses give no callback. No HTTP response
     * and being offline both give OnSuccess("404"), so "404" covers both a missing account and an
     * unreachable server.
     */
    public void getServerUserStatus(final String user_id, final ICallBackListener iCallBackListener) {
        if (VolleyUtils.isNetworkAvailable(context)) {
            VolleyUtils.volleyListener volleyListener = new VolleyUtils.volleyListener() {

                @Override
                public void onResponse(JSONObject response) throws JSONException {
                    String result = response.getString("result");
                    Log.e("UserDAO", "----onResponse-----result = " + result);
                    if (result.equals("0")) {
                        iCallBackListener.OnSuccess("200");
                    } else {
                        iCallBackListener.OnSuccess("404");
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (error != null && error.networkResponse != null) {
                        Log.e("UserDAO", "----onErrorResponse-----" + error.networkResponse.statusCode);
                        if (error.networkResponse.statusCode == 409 || error.networkResponse.statusCode == 410 || error.networkResponse.statusCode == 401)
                            iCallBackListener.OnFail(error.networkResponse.statusCode + "");
                    } else {
                        Log.e("UserDAO", "----onErrorResponse-----");
                        iCallBackListener.OnSuccess("404");
                    }
                }
            };

            String user_registered_protocolUrl = context.getResources().getString(R.string.user_registered_url);
            user_registered_protocolUrl += "?id=" + user_id;
            VolleyUtils.doGet(context, user_registered_protocolUrl, volleyListener);
        } else {
            ToastUtils.show(context, R.string.netRequestError);
            iCallBackListener.OnSuccess("404");
        }
    }

    /**
     * Returns true only when a user_type=1 row exists and no required profile field holds its
     * empty marker. The markers are gender -1, an empty nick, birthday "1900-00-00", and zero
     * height, weight, sp or dp. For example, height 170 with weight 0 gives false. A NULL nick or
     * birthday makes getString return null, and the equals call then throws.
     */
    public boolean checkData(String user_id) {
        boolean result = true;
        Cursor cursor = SqliteUtils.getInstance(context).select("select * from user where user_id=? and user_type=1 ", new String[]{user_id});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            if (cursor.getInt(cursor.getColumnIndex("user_gender")) == -1
                    || cursor.getString(cursor.getColumnIndex("user_nick")).equals("")
                    || cursor.getString(cursor.getColumnIndex("user_birthday")).equals("1900-00-00")
                    || cursor.getInt(cursor.getColumnIndex("user_height")) == 0
                    || cursor.getInt(cursor.getColumnIndex("user_weight")) == 0
                    || cursor.getInt(cursor.getColumnIndex("user_sp")) == 0
                    || cursor.getInt(cursor.getColumnIndex("user_dp")) == 0
                    ) {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Uses the same column mapping as getUserByName, but a missing row does not open
     * LoginActivity. Any exception is logged, and the UserInfo is returned empty or partly filled.
     */
    public UserInfo getUserById(String user_id) {
        UserInfo userInfo = new UserInfo();
        try {
            Cursor cursor = SqliteUtils.getInstance(context).select("select * from user where user_id=? and user_type=1 ", new String[]{user_id});

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                userInfo.setU_id(cursor.getInt(cursor.getColumnIndex("u_id")));
                userInfo.setUser_id(cursor.getString(cursor.getColumnIndex("user_id")));
                try {
                    DesUtils d = new DesUtils();
                    userInfo.setUser_password(d.decrypt(cursor.getString(cursor.getColumnIndex("user_password"))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                userInfo.setUser_name(cursor.getString(cursor.getColumnIndex("user_name")));
                userInfo.setUser_gender(cursor.getInt(cursor.getColumnIndex("user_gender")));
                userInfo.setUser_phone(cursor.getString(cursor.getColumnIndex("user_phone")));
                userInfo.setUser_nick(cursor.getString(cursor.getColumnIndex("user_nick")));
                userInfo.setUser_area(cursor.getString(cursor.getColumnIndex("user_area")));
                userInfo.setUser_city(cursor.getString(cursor.getColumnIndex("user_city")));
                userInfo.setUser_address(cursor.getString(cursor.getColumnIndex("user_address")));
                userInfo.setUser_email(cursor.getString(cursor.getColumnIndex("user_email")));
                userInfo.setUser_height(cursor.getInt(cursor.getColumnIndex("user_height")));
                userInfo.setUser_weight(cursor.getInt(cursor.getColumnIndex("user_weight")));
                userInfo.setUser_armLength(cursor.getInt(cursor.getColumnIndex("user_armLength")));
                userInfo.setUser_birthday(cursor.getString(cursor.getColumnIndex("user_birthday")));
                userInfo.setUser_sp(cursor.getInt(cursor.getColumnIndex("user_sp")));
                userInfo.setUser_dp(cursor.getInt(cursor.getColumnIndex("user_dp")));
                userInfo.setUser_remark(cursor.getString(cursor.getColumnIndex("user_remark")));
                userInfo.setUser_registration(cursor.getString(cursor.getColumnIndex("user_registration")));
                userInfo.setUser_last_modified(cursor.getString(cursor.getColumnIndex("user_last_modified")));
            }
        } catch (Exception ex) {
            Log.e("UserDAO", ex.getMessage());
        }
        return userInfo;
    }

    /**
     * Writes user_last_modified into the caller's own ContentValues before updating the row(s)
     * with user_type=1 and this user_id. It returns the count from SqliteUtils.update, or -1 if
     * anything throws.
     */
    public int Update(String refUserid, ContentValues cv) {
        int result = -1;
        try {
            // With no Locale given, SimpleDateFormat uses the device's default locale for digits.
            // The time is local, second precision.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            cv.put("user_last_modified", df.format(new Date()));
            result = SqliteUtils.getInstance(context).update("user", cv, "user_type=1 and user_id=?", new String[]{refUserid});
        } catch (Exception ex) {
            Log.e("UserDAO", ex.getMessage());
        }
        return result;
    }

    /**
     * Matches the account by user_phone, unlike UpdatePwd2, which matches by user_email. Neither
     * stamps user_last_modified, and both return -1 if the update throws.
     */
    public int UpdatePwd(String accout, ContentValues cv) {
        int result = -1;
        try {
            result = SqliteUtils.getInstance(context).update("user", cv, "user_type=1 and user_phone=?", new String[]{accout});
        } catch (Exception ex) {
            Log.e("UserDAO", ex.getMessage());
        }
        return result;
    }

    public int UpdatePwd2(String accout, ContentValues cv) {
        int result = -1;
        try {
            result = SqliteUtils.getInstance(context).update("user", cv, "user_type=1 and user_email=?", new String[]{accout});
        } catch (Exception ex) {
            Log.e("UserDAO", ex.getMessage());
        }
        return result;
    }

    /**
     * Many methods here send status strings such as "401" or "404" through OnSuccess, so OnSuccess
     * does not by itself mean the request worked.
     */
    public interface ICallBackListener {
        void OnSuccess(String result);

        void OnFail(String result);
    }


    public interface INickCallBackListener {

        void OnReflash(String nick);

    }

}
