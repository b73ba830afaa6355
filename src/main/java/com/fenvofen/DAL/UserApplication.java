/*
 * Application subclass that is created once per process and serves as the app-wide holder of
 * session state. On start it publishes itself through getInstance, prepares DesUtils for password
 * encryption, initializes WearableManager and starts MainService if it is not already running. The
 * current user is cached in memory and reloaded from the "HealthAccount" preferences through
 * UserDAO when the cache is empty. The sync flags, user type and friend info live only in memory
 * and reset with the process.
 */
package com.fenvofen.DAL;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.fenvofen.Model.UserInfo;
import com.fenvofen.R;
import com.fenvofen.Utils.DesUtils;
import com.fenvofen.notification.MainService;
import com.mediatek.wearable.WearableManager;

import java.util.HashMap;

public class UserApplication extends Application{
    private UserInfo currentUser;
    private DesUtils des;
    private boolean isSync=true;
    private boolean isFSync=true;
    private boolean isAppStart=false;
    private String userType="CurrentUser";
    private UserInfo friendInfo;
    
    /**
     * Set in onCreate, so getInstance returns null until the framework has created the
     * application.
     */
    private static UserApplication sInstance = null;

    public static UserApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance=this;
        
        //获取实例化DesUtils
        try {
            // If the DesUtils constructor throws, des stays null and setUserInfo saves no
            // password.
            des = new DesUtils();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final boolean isSuccess = WearableManager.getInstance().init(true, getApplicationContext(), null, R.xml.wearable_config);
        Log.d("UserApplication", "WearableManager init " + isSuccess);
        
        // Checks the service's own flag first so a running MainService is not started again.
        if (!MainService.isMainServiceActive()) {
            Log.i("UserApplication", "start MainService!");
            getApplicationContext().startService(new Intent(getApplicationContext(), MainService.class));
        }
    }

    /**
     * 获取当前用户实体信息
     */
    public UserInfo getCurrentUser() {
        // Lazy reload: looks up the user by the name saved by setUserInfo. If no name was ever
        // saved, the lookup uses an empty string.
        if (currentUser == null) {
            Log.d("SportDAO","------getCurrentUser-----currentUser is---NULL---");
            SharedPreferences sharedPreferences = getSharedPreferences("HealthAccount", Context.MODE_PRIVATE);
            currentUser = UserDAO.getInstance(getApplicationContext()).getUserByName(sharedPreferences.getString("userName", ""));
        }

        return currentUser;
    }

    public void setIsSync(boolean state){
        this.isSync=state;
    }
    
    public boolean getIsSync(){
        return this.isSync;
    }
    public void setFriendIsSync(boolean state){
        this.isFSync=state;
    }
    
    public boolean getFriendIsSync(){
        return this.isFSync;
    }

    public void setAppStarted(boolean d){
        this.isAppStart=d;
    }
    
    public boolean getAppStartState(){
        return this.isAppStart;
    }

    public void setCurrentUser(UserInfo curUser) {
        this.currentUser = curUser;
    }

    /**
     * Persists the name and the encrypted password, then refreshes the cached user asynchronously.
     * Until UserDAO calls back, getCurrentUser may still return the previous user.
     */
    public void setUserInfo(String userName, String pwd) {
        SharedPreferences sharedPreferences = getSharedPreferences("HealthAccount", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("userName", userName);
        try {
            editor.putString("pwd", des.encrypt(pwd));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // apply writes in the background, so a read right after this call sees the new values in
        // memory but they may not yet be on disk.
        editor.apply();

        UserDAO.getInstance(getApplicationContext()).getUser(userName, true, new UserDAO.IUserInfoCallBackListener() {
            @Override
            public void OnSuccess(UserInfo userInfo) {
                currentUser = userInfo;
            }
        });
    }

    /**
     * Same refresh without touching preferences; the listener runs only after the new user is
     * cached.
     */
    public void setUserInfo(String userName, final ICallBackListener iCallBackListener) {

        UserDAO.getInstance(getApplicationContext()).getUser(userName, true, new UserDAO.IUserInfoCallBackListener() {
            @Override
            public void OnSuccess(UserInfo userInfo) {
                currentUser = userInfo;
                iCallBackListener.onRefresh();
            }
        });

    }

    public void refreshCurrentUserInfo() {
        // Skipped when there is no cached user or its id is empty, so the cache is never replaced
        // by a lookup on a blank id.
        if(this.currentUser!=null && !this.currentUser.getUser_id().equals("")){
            currentUser = UserDAO.getInstance(getApplicationContext()).getUserById(currentUser.getUser_id());
        }
    }

    public void refreshCurrentUserInfo(String user_id) {
        if(user_id!=null && !user_id.equals("")){
            currentUser = UserDAO.getInstance(getApplicationContext()).getUserById(user_id);
        }
    }

    /**
     * Requires a current user, since getUser_id is called on the result. Returns 0 when no "step"
     * setting exists or it is empty; a non-numeric value makes Integer.valueOf throw.
     */
    public Integer getConfigStep() {
        HashMap<String, String> hashMap = ConfigDAO.getInstance(getApplicationContext()).getConfigData(getCurrentUser().getUser_id());
        Integer step = 0;
        if (hashMap.get("step") != null && !hashMap.get("step").equals("")) {
            step = Integer.valueOf(hashMap.get("step"));
        }
        return step;
    }

    public void setUserType(String userType){
        this.userType=userType;
    }


    public String getUserType(){
        return this.userType;
    }


    public void setFriendInfo(UserInfo friend_Info){
        this.friendInfo=friend_Info;
    }

    public UserInfo getFriendInfo(){
        // Returns a new empty UserInfo when no friend is set, without storing it, so each such
        // call yields a different object.
        if(this.friendInfo==null){
            return new UserInfo();
        }
        return this.friendInfo;
    }

    public interface ICallBackListener {
        void onRefresh();
    }

    /**
     * 清除当前用户信息
     */
    public void clearUserInfo() {
        // Clears the in-memory user and both preference files, including the saved Volley cookies,
        // so the next getCurrentUser finds no saved name.
        setCurrentUser(null);
        SharedPreferences sharedPreferences = getSharedPreferences("HealthAccount", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();


        SharedPreferences sharedPreferences2 = getSharedPreferences("VolleyCookie", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = sharedPreferences2.edit();
        editor2.clear();
        editor2.apply();

    }

    public void logOut(UserDAO.ICallBackListener iCallBackListener) {
        UserDAO.getInstance(getApplicationContext()).logOut(iCallBackListener);
    }

    /**
     * 网络判断
     */
    public boolean isNetworkAvailable(Context context) {
        // Reports connected only when there is an active network and it is connected; no active
        // network returns false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }

}
