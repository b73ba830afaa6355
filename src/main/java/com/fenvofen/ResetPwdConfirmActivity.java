/*
 * Second step of password recovery: the user types the new password twice, and it is submitted
 * with the verification code passed on from ResetPwdActivity. onCreate reads the userName and
 * verify extras. onClick picks the mail or SMS channel from the shape of userName, checks both
 * passwords and that they match, then builds the request params and a ContentValues for the local
 * copy. UpdateServer sends a PUT. When the JSON result is "0" it updates the local user row,
 * removes the saved password and marks UserDAO as logged out, then opens LoginActivity after a
 * two-second pause.
 */
package com.fenvofen;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvofen.DAL.UserDAO;
import com.fenvofen.Utils.DesUtils;
import com.fenvofen.Utils.TimeUtils;
import com.fenvofen.Utils.ValidateUtils;
import com.fenvofen.Utils.VolleyUtils;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码界面
 * 用户找回密码时使用
 */
public class ResetPwdConfirmActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView imageViewLeft;
	private ImageView imageViewRight;
	boolean isReLogin = false;// 判断是否是还有重新登录
	private RelativeLayout relativeLayout;
	private TextView categoryName;
	private Button mConfirmButton;
	private TextView mRegistered;
	private EditText mNewPwdEdittext, mConfirmPwdEdittext;
	private TextWatcher mNewPwdWatch, mConfirmPwdWatch;
	private String user_id;
	private String mUserName,mVerify;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_reset_pwd_confirm);
		// Expects the userName and verify extras that ResetPwdActivity puts on its intent; a
		// missing key becomes an empty string.
		Bundle extras=getIntent().getExtras();
		mUserName=extras.getString("userName", "");
		mVerify=extras.getString("verify","");
		relativeLayout = (RelativeLayout) findViewById(R.id.headToolbar);
		categoryName = (TextView) findViewById(R.id.txtTitle);
		categoryName.setText(R.string.reset_pwd);
		imageViewLeft = (ImageView) findViewById(R.id.btnLeft);
		mNewPwdEdittext = (EditText) findViewById(R.id.new_pwd_et);
		mConfirmPwdEdittext = (EditText) findViewById(R.id.confirm_pwd_et);
		mConfirmButton=(Button) findViewById(R.id.btn_confirm);
		imageViewLeft.setOnClickListener(this);
		mConfirmButton.setOnClickListener(this);
	}

	private void initWatcher() {
		mNewPwdWatch = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		};
		mConfirmPwdWatch = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				ValidateUtils.checkPassword(ResetPwdConfirmActivity.this, mConfirmPwdEdittext.getText().toString());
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
	public void onClick(View arg0) {

		// 事件处理
		switch (arg0.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btn_confirm:
			// An email-shaped name sends type "mail" under the key "mail" with type code 2; a
			// phone number sends "sms" under "phone" with code 1.
			if (ValidateUtils.checkEmail2(this,mUserName)){
				if (ValidateUtils.checkPassword(this, mNewPwdEdittext.getText().toString())
						&& ValidateUtils.checkPassword(this,mConfirmPwdEdittext
								.getText().toString())) {
					// Both entries must pass checkPassword before they are compared. A mismatch
					// shows valid_login_pwd and sends nothing.
					if (!mNewPwdEdittext.getText().toString()
							.equals(mConfirmPwdEdittext.getText().toString())) {
						ValidateUtils.showMsg(this, getResources().getString(R.string.valid_login_pwd));
					} else {
						ContentValues cv = new ContentValues();
						// The local row gets the DES-encrypted password. If encryption throws, cv
						// carries only the modification time.
						try {
							DesUtils des = new DesUtils();
							cv.put("user_password",des.encrypt(mNewPwdEdittext.getText().toString()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						cv.put("user_last_modified",TimeUtils.getCurrentDateTime());
						HashMap<String, String> params = new HashMap<String, String>();
						// type, password, verify and mail make up the PUT body; the 2 passed
						// alongside tells UpdateServer to update the local row by mail.
						params.put("type","mail");
						params.put("password", mNewPwdEdittext.getText().toString());
						params.put("verify",mVerify);
						params.put("mail", mUserName);
						UpdateServer(params, 2, cv);
					}
				}
			}else if (ValidateUtils.checkMobileNO2(this,mUserName)){
				if (ValidateUtils.checkPassword(this, mNewPwdEdittext.getText().toString())
						&& ValidateUtils.checkPassword(this,mConfirmPwdEdittext
						.getText().toString())) {
					if (!mNewPwdEdittext.getText().toString()
							.equals(mConfirmPwdEdittext.getText().toString())) {
						ValidateUtils.showMsg(this, getResources().getString(R.string.valid_login_pwd));
					} else {
						ContentValues cv = new ContentValues();
						try {
							DesUtils des = new DesUtils();
							cv.put("user_password",des.encrypt(mNewPwdEdittext.getText().toString()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						cv.put("user_last_modified",TimeUtils.getCurrentDateTime());
						HashMap<String, String> params = new HashMap<String, String>();
						// Phone variant: the 1 passed to UpdateServer routes the local update
						// through UpdatePwd with the phone number.
						params.put("type","sms");
						params.put("password", mNewPwdEdittext.getText().toString());
						params.put("verify",mVerify);
						params.put("phone", mUserName);
						UpdateServer(params, 1, cv);
					}
				}
			}else {
				ValidateUtils.showMsg(this, getResources().getString(R.string.valid_login_pwd));
			}
			break;
		}
	}

	/**
	 * params go to the server as built. type and cv are used only after success, to choose and
	 * apply the local update.
	 */
	private void UpdateServer(final HashMap<String, String> params, final int type, final ContentValues cv) {
		// 检查当前网络
		if (VolleyUtils.isNetworkAvailable(this)) {
			VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {
				@Override
				public void onResponse(JSONObject response) throws JSONException {
					 // getString throws JSONException if result is absent, and the throws clause
					 // passes it out of onResponse. Any value other than "0" shows
					 // ResetPwd_failed.
					 String result=response.getString("result");
					 if(result.equals("0")){//返回是否成功
						 if (type==1){
							 UserDAO.getInstance(ResetPwdConfirmActivity.this).UpdatePwd(params.get("phone"),cv);
						 }else{
							 UserDAO.getInstance(ResetPwdConfirmActivity.this).UpdatePwd2(params.get("mail"),cv);
						 }
						//登出
						SharedPreferences read = getSharedPreferences("HealthAccount", MODE_PRIVATE);
						SharedPreferences.Editor editor = read.edit();
						editor.remove("pwd");
						editor.apply();
						Intent intent = new Intent();
						intent.setClass(ResetPwdConfirmActivity.this,LoginActivity.class);
						UserDAO.isLogOut = true;
						ValidateUtils.showMsg(ResetPwdConfirmActivity.this, getResources().getString(R.string.ResetPwd_success));
						// Disabling the button stops a second submission during the 2000 ms before
						// the login screen opens and this activity finishes.
						mConfirmButton.setClickable(false);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								startActivity(intent);
								finish();
							}
						}, 2000);
					}else{
						ValidateUtils.showMsg(ResetPwdConfirmActivity.this, getResources().getString(R.string.ResetPwd_failed));
					}
				}
				@Override
				public void onErrorResponse(VolleyError error) {
					// networkResponse is null when no HTTP answer arrived, and then nothing is
					// shown. 401 maps to Code_invalid, 400 to Code_error, and other statuses show
					// no message.
					if (error.networkResponse != null) {
						if (error.networkResponse.statusCode == 401) {
							ValidateUtils.showMsg(ResetPwdConfirmActivity.this, getResources().getString(R.string.Code_invalid));
						}else if (error.networkResponse.statusCode == 400) {
							ValidateUtils.showMsg(ResetPwdConfirmActivity.this, getResources().getString(R.string.Code_error));
						}

					}
				}

			};
			VolleyUtils.doPut(
					ResetPwdConfirmActivity.this,
					getResources().getString(R.string.user_resetPwd_url),
					params, listener);
		} else {
			ValidateUtils.showMsg(ResetPwdConfirmActivity.this,
					getResources().getString(R.string.netRequestError));
		}

	}

}
