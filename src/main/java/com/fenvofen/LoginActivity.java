/*
 * Runs the sign-in screen. It sets up the title bar and input fields, fills in a saved account
 * name and decrypted password from shared preferences, and on a login tap checks the name as an
 * email or mobile number, then the password, before calling login. login asks UserDAO to
 * authenticate, loads the user through UserApplication, and posts a message to mHandler. mHandler
 * starts UserService, opens MainActivity or PersonalInfoActivity depending on UserDAO.checkData,
 * and finishes this activity. autoLogin follows the same route but opens the next screen straight
 * from its callback.
 */
package com.fenvofen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvofen.DAL.UserApplication;
import com.fenvofen.DAL.UserDAO;
import com.fenvofen.Services.UserService;
import com.fenvofen.Utils.DesUtils;
import com.fenvofen.Utils.SqliteUtils;
import com.fenvofen.Utils.ToastUtils;
import com.fenvofen.Utils.ValidateUtils;

/**
 * Registers itself as the click listener for the login, forgot-password and register views, and
 * routes those clicks through one switch on the view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    private EditText et_name;
    private EditText et_pass;
    private Button mLoginButton;
    private TextView mRegister;
    private TextView mLoginError;
    private UserApplication mUserApplication;
    private RelativeLayout relativeLayout;
    private ImageView imageViewLeft;
    private ImageView imageViewRight;
    private TextView categoryName;
    private TextWatcher username_watcher;
    private TextWatcher password_watcher;
    /**
     * Picks which home-screen intent onKeyDown sends on back: when true it adds
     * FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, otherwise it sends a plain
     * home intent.
     */
    boolean isReLogin = false;
    /**
     * Set by the username watcher: false while the text is not 11 characters long or when the
     * lookup answers "404", true while a lookup is pending or the number is found.
     */
    boolean isReg = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // FLAG_TRANSLUCENT_STATUS lets the layout draw behind the status bar; it is set before
        // setContentView.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_login);
        mUserApplication = (UserApplication) getApplication();
        // Called with the activity as context; its return value is not kept here.
        SqliteUtils.getInstance(LoginActivity.this);
        relativeLayout = (RelativeLayout) findViewById(R.id.headToolbar);
        categoryName = (TextView) findViewById(R.id.txtTitle);
        categoryName.setText(R.string.login);
        imageViewLeft = (ImageView) findViewById(R.id.btnLeft);
        imageViewLeft.setVisibility(View.GONE);
        et_name = (EditText) findViewById(R.id.username);
        et_name.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            public void onFocusChange(View v,boolean hasFocus){
                // Warns only when the field loses focus, holds text, and fits neither the email
                // nor the mobile check; an empty field or a valid address produces no toast.
                if(!hasFocus && et_name.getText().length() > 0 && !ValidateUtils.checkEmail2(LoginActivity.this,et_name.getText().toString())
                        && !ValidateUtils.checkMobileNO2(LoginActivity.this, et_name.getText().toString())){
                    ToastUtils.show(LoginActivity.this, R.string.username_error);
                }
            }
        });
        et_pass = (EditText) findViewById(R.id.password);
        mLoginButton = (Button) findViewById(R.id.login);
        mLoginError = (TextView) findViewById(R.id.forget_pwd);
        mRegister = (TextView) findViewById(R.id.register_text);
        mLoginButton.setOnClickListener(this);
        mLoginError.setOnClickListener(this);
        mRegister.setOnClickListener(this);
        // Runs last because it writes into et_name and et_pass and may move focus, so both fields
        // must already be looked up.
        initNameAndPassword();
    }



    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Builds username_watcher, which queries UserDAO whenever the typed text reaches mobile-number
     * length.
     */
    private void initWatcher(){
        username_watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // The remote lookup fires only at exactly 11 characters: typing a 10th character
                // sets isReg to false with no query, and the 11th sets it to true and then starts
                // the "phone" existence check.
                if(s.length() == 11) {
                    isReg = true;
                    UserDAO.getInstance(LoginActivity.this).getIsExist(et_name.getText().toString(), "phone", new UserDAO.ICallBackListener() {
                        @Override
                        public void OnSuccess(String statusCode) {
                            // A "404" status code means the number has no account, so isReg
                            // becomes false and the user sees the unregistered-phone toast.
                            if (statusCode.equals("404")) {
                                isReg = false;
                                ToastUtils.show(LoginActivity.this,R.string.phone_unregister);
                            } else {
                                isReg = true;
                            }
                        }

                        @Override
                        public void OnFail(String failString) {

                        }
                    });
                }else{
                    isReg = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        };

    }



    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.forget_pwd:
                // Starts the logout asynchronously and opens ResetPwdActivity right away, without
                // waiting for the callback; on success the callback marks UserDAO.isLogOut, clears
                // the current user and stops UserService.
                mUserApplication.logOut(new UserDAO.ICallBackListener() {
                    @Override
                    public void OnSuccess(String userName) {
                        UserDAO.isLogOut = true;
                        mUserApplication.setCurrentUser(null);
                        Intent intent = new Intent(LoginActivity.this,UserService.class);
                        stopService(intent);
                        Log.d("SettingActivity", "logOut UserDAO.isLogOut = " + UserDAO.isLogOut + " logout success.");
                    }

                    @Override
                    public void OnFail(String failString) {

                    }
                });
                Intent login_error_intent = new Intent();
                login_error_intent.setClass(LoginActivity.this, ResetPwdActivity.class);
                startActivity(login_error_intent);
                break;

            case R.id.login:
                // Email format is tried first, then mobile format, and the password is checked
                // only after the name matches one of them; login runs only when both checks pass,
                // otherwise the username-error toast shows.
                if (ValidateUtils.checkEmail2(LoginActivity.this, et_name.getText().toString())) {
                    if (ValidateUtils.checkPassword(LoginActivity.this, et_pass.getText().toString())) {
                        login();
                    }
                } else if(ValidateUtils.checkMobileNO2(LoginActivity.this, et_name.getText().toString())) {
                    if (ValidateUtils.checkPassword(LoginActivity.this, et_pass.getText().toString())) {
                        login();
                    }
                }else{
                    ToastUtils.show(LoginActivity.this, R.string.username_error);
                }
                // Block repeated taps for a second
                view.setClickable(false);
                // The button is disabled whether or not validation passed, and this runnable
                // re-enables it one second later on the main looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setClickable(true);
                    }
                }, 1000);

                break;
            case R.id.register_text:
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Requests go out only when a network is available. The typed name and password go to
     * UserDAO.autoLogin; on success setUserInfo loads the account, and its refresh callback
     * chooses the next screen. A failed login is ignored silently here.
     */
    private void login(){
        if(mUserApplication.isNetworkAvailable(this)) {
            UserDAO.getInstance(LoginActivity.this).autoLogin(et_name.getText().toString(),et_pass.getText().toString(), new UserDAO.ICallBackListener() {
                @Override
                public void OnSuccess(String userName) {
                    mUserApplication.setUserInfo(userName, new UserApplication.ICallBackListener() {
                        @Override
                        public void onRefresh() {
                            // Navigation is not done here; it is sent to mHandler as a message. If
                            // checkData returns false for the current user id, the message leads
                            // to PersonalInfoActivity, otherwise to MainActivity.
                            if (UserDAO.getInstance(LoginActivity.this).checkData(mUserApplication.getCurrentUser().getUser_id()) == false) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = MGS_UPDATE_ENTRY_PERSIONAL;
                                mHandler.sendMessage(msg);
                            } else {
                                Message msg = mHandler.obtainMessage();
                                msg.what = MGS_UPDATE_ENTRY_MAIN;
                                mHandler.sendMessage(msg);
                            }
                        }
                    });
                }

                @Override
                public void OnFail(String failString) {

                }
            });
        } else{
            // With no network, only the request-error toast is shown and no request is made.
            ToastUtils.show(this, R.string.netRequestError);
        }
    }
    /**
     * Calls the no-argument UserDAO.autoLogin instead of passing the typed credentials. Unlike
     * login, it starts UserService and the next activity directly inside the refresh callback
     * instead of going through mHandler.
     */
    private void autoLogin() {
        UserDAO.getInstance(LoginActivity.this).autoLogin(new UserDAO.ICallBackListener() {
            @Override
            public void OnSuccess(String userName) {
                mUserApplication.setUserInfo(userName,new UserApplication.ICallBackListener() {
                    @Override
                    public void onRefresh() {
                        startService(new Intent(LoginActivity.this, UserService.class));
                        Intent intent = new Intent();
                        if (UserDAO.getInstance(LoginActivity.this).checkData(mUserApplication.getCurrentUser().getUser_id()) == false) {
                            intent.setClass(LoginActivity.this, PersonalInfoActivity.class);
                            intent.putExtra("refUserID", mUserApplication.getCurrentUser().getUser_id());
                            startActivity(intent);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("refUserID", mUserApplication.getCurrentUser().getUser_id());
                            // MainActivity receives the user id plus needAutoRect set to true, the
                            // same extras mHandler sends.
                            bundle.putBoolean("needAutoRect", true);
                            intent.setClass(LoginActivity.this, MainActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        finish();
                    }
                });

            }

            @Override
            public void OnFail(String failString) {

            }
        });

    }

    /**
     * Message codes for mHandler: 100 opens MainActivity, 101 opens PersonalInfoActivity.
     */
    private static final int MGS_UPDATE_ENTRY_MAIN = 100;
    private static final int MGS_UPDATE_ENTRY_PERSIONAL = 101;
    /**
     * Created in a field initializer, so the no-argument Handler binds to the looper of the thread
     * that builds the activity. Its messages are handled on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case MGS_UPDATE_ENTRY_MAIN:
                    // Both branches start UserService, pass the current user id as refUserID, and
                    // call finish so the login screen leaves the back stack.
                    startService(new Intent(LoginActivity.this, UserService.class));
                    Bundle bundle = new Bundle();
                    bundle.putString("refUserID", mUserApplication.getCurrentUser().getUser_id());
                    bundle.putBoolean("needAutoRect", true);
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, MainActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();

                    break;
                case MGS_UPDATE_ENTRY_PERSIONAL:
                    startService(new Intent(LoginActivity.this, UserService.class));
                    Intent intent2 = new Intent();
                    intent2.setClass(LoginActivity.this, PersonalInfoActivity.class);
                    intent2.putExtra("refUserID", mUserApplication.getCurrentUser().getUser_id());
                    startActivity(intent2);
                    finish();

                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Reads "userName" and "pwd" with empty-string defaults. An empty name puts focus on the name
     * field. A stored password is decrypted with DesUtils into the password field, and an empty
     * password with a known name puts focus on the password field. Any exception is printed and
     * ignored, so fields set before it stay filled.
     */
    private void initNameAndPassword() {
        SharedPreferences read = null;
        read = getSharedPreferences("HealthAccount",
                Context.MODE_PRIVATE);
        try {
            if (read != null) {
                String userName = read.getString("userName", "");
                String pwd = read.getString("pwd", "");
                if(!userName.equals("")) {
                    et_name.setText(userName);
                } else {
                    et_name.requestFocus();
                }
                if(!pwd.equals("")) {
                    DesUtils des = new DesUtils();
                    et_pass.setText(des.decrypt(pwd));
                }else {
                    if(!userName.equals("")) {
                        et_pass.requestFocus();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long click, so no further long-press handling follows.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean rtn;
        // The back key opens the home screen instead of closing this activity, and the method
        // returns false for it; every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isReLogin) {
                Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
                mHomeIntent.addCategory(Intent.CATEGORY_HOME);
                mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(mHomeIntent);
            } else {
                Intent MyIntent = new Intent(Intent.ACTION_MAIN);
                MyIntent.addCategory(Intent.CATEGORY_HOME);
                startActivity(MyIntent);
            }
            rtn = false;
        } else {
            rtn = super.onKeyDown(keyCode, event);
        }
        return rtn;
    }

    /**
     * Does not call super, so a back press opens the home screen and never finishes the activity.
     */
    public void onBackPressed() {
        Intent MyIntent = new Intent(Intent.ACTION_MAIN);
        MyIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(MyIntent);
    }
}
