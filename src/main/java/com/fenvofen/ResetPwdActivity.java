/*
 * First step of password recovery: the user enters an email or mobile number, asks for a
 * verification code, then submits the code for checking. onClick handles every button, and
 * ValidateUtils sorts the account text into email first and mobile second. That choice decides
 * which UserDAO calls run: the mail or phone existence check, the mail code or signed SMS request,
 * and mail or phone validation. At start a userName saved in the HealthAccount preferences fills
 * the name field. When validation answers "200", the account and code go to
 * ResetPwdConfirmActivity as intent extras and this screen closes.
 */
package com.fenvofen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvofen.DAL.UserApplication;
import com.fenvofen.DAL.UserDAO;
import com.fenvofen.Utils.CountDownTimerUtils;
import com.fenvofen.Utils.Hex;
import com.fenvofen.Utils.TimeUtils;
import com.fenvofen.Utils.ToastUtils;
import com.fenvofen.Utils.ValidateUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 重置密码输入用户名和验证码界面
 */
public class ResetPwdActivity extends BaseActivity implements View.OnClickListener {
	private ImageView imageViewLeft;
	private ImageView imageViewRight;
	private UserApplication mUserApplication;
	boolean isReLogin = false;// 判断是否是还有重新登录
	private RelativeLayout relativeLayout;
	private TextView categoryName;
	private Button mGetVftCodeBtn;
	private TextView mRegistered;
	private Button mNextButton;
	private EditText et_name, et_vft_code;
	private TextWatcher username_watcher, vft_code_watcher;
	private String user_id;
	boolean isReg = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_reset_password);
		mUserApplication = (UserApplication) getApplication();
		relativeLayout = (RelativeLayout) findViewById(R.id.headToolbar);
		categoryName = (TextView) findViewById(R.id.txtTitle);
		categoryName.setText(R.string.reset_pwd);
		imageViewLeft = (ImageView) findViewById(R.id.btnLeft);
		et_name = (EditText) findViewById(R.id.username);
		// The number is checked only when focus leaves a non-empty field, so entering the field or
		// leaving it blank raises no check.
		et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					if (et_name.getText().length()>0){
						ValidateUtils.checkMobileNO(ResetPwdActivity.this, et_name.getText().toString());
					}
				}
			}
		});
		et_vft_code = (EditText) findViewById(R.id.vft_code_et);

		mGetVftCodeBtn = (Button) findViewById(R.id.vft_code_button);
		mNextButton=(Button) findViewById(R.id.next_btn);
		mRegistered=(TextView) findViewById(R.id.registered_text);
		imageViewLeft.setOnClickListener(this);
		mNextButton.setOnClickListener(this);
		mGetVftCodeBtn.setOnClickListener(this);
		mRegistered.setOnClickListener(this);
		// Must run after the views are bound, because initUserName writes into et_name and moves
		// focus to et_vft_code.
		initUserName();
	}

	/**
	 * 如果上次登录过，缓存用户名到本地
	 */
	private void initUserName() {
		// HealthAccount is the same preferences file that ResetPwdConfirmActivity edits after a
		// successful reset.
		SharedPreferences read = getSharedPreferences("HealthAccount", MODE_PRIVATE);
		if (read != null) {
			String userName = read.getString("userName", "");
			// The empty default means no name was saved. Only a saved name is filled in, and focus
			// then jumps to the code field because the name is already there.
			if (!userName.equals("")) {
				et_name.setText(userName);
				et_vft_code.requestFocus();
			}
		}
	}

	@Override
	public void onClick(View arg0) {

		// 事件处理
		final String account = et_name.getText().toString();
		// Both fields are read once per click into finals, so the async callbacks below use the
		// values present at tap time even if the user edits them later.
		final String code = et_vft_code.getText().toString();
		switch (arg0.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.registered_text://已註冊，马上登录
			Intent intentT = new Intent();
			intentT.setClass(this,LoginActivity.class);
			startActivity(intentT);
			// Finishing here means pressing back from the login screen does not return to this
			// one.
			finish();//销毁此Activity
			break;
		case R.id.next_btn:
			// Because && short-circuits, a valid email with a rejected code does not stop here; it
			// falls through to the mobile check below.
			if (ValidateUtils.checkEmail2(this, account)
					&& ValidateUtils.checkCode(this, code)) {
				UserDAO.getInstance(this).doValidMailCode(account, code, new UserDAO.ICallBackListener() {
					@Override
					public void OnSuccess(String success) {
						// Only these string codes are compared: "200" moves on, "401" and "404"
						// show the wrong-code and no-code messages, and any other value leaves the
						// screen unchanged.
						if (success.equals("200")) {
							Intent intent=new Intent();
							intent.setClass(ResetPwdActivity.this,ResetPwdConfirmActivity.class);
							// These two extra keys are the ones ResetPwdConfirmActivity reads in
							// onCreate, so renaming either side breaks the hand-off.
							intent.putExtra("userName", account);
							intent.putExtra("verify",code);
							startActivity(intent);
							finish();
						} else if (success.equals("401")) {
							ValidateUtils.showMsg(ResetPwdActivity.this,getResources().getString(R.string.Code_error));
						} else if (success.equals("404")) {
							ValidateUtils.showMsg(ResetPwdActivity.this,getResources().getString(R.string.Code_null));
						}
					}
					@Override
					public void OnFail(String failString) {

					}
				});
			}else if (ValidateUtils.checkMobileNO2(this, account)
					&& ValidateUtils.checkCode(this, code)) {
				// Same flow as the mail branch, but doValidCode checks the code against a phone
				// number.
				UserDAO.getInstance(this).doValidCode(account, code, new UserDAO.ICallBackListener() {
					@Override
					public void OnSuccess(String success) {
						if (success.equals("200")) {
							Intent intent=new Intent();
							intent.setClass(ResetPwdActivity.this,ResetPwdConfirmActivity.class);
							intent.putExtra("userName", account);
							intent.putExtra("verify",code);
							startActivity(intent);
							finish();
						} else if (success.equals("401")) {
							ValidateUtils.showMsg(ResetPwdActivity.this,getResources().getString(R.string.Code_error));
						} else if (success.equals("404")) {
							ValidateUtils.showMsg(ResetPwdActivity.this,getResources().getString(R.string.Code_null));
						}
					}
					@Override
					public void OnFail(String failString) {

					}
				});
			}else{
				ToastUtils.show(ResetPwdActivity.this, R.string.username_error);
			}
			break;
			case R.id.vft_code_button:
				try {
					// Existence is checked before any code is sent, so an account the server does
					// not know never triggers a send.
					if (ValidateUtils.checkEmail2(this,account)) {
						UserDAO.getInstance(this).getIsExist(et_name.getText().toString(), "mail",  new UserDAO.ICallBackListener() {
							@Override
							public void OnSuccess(String success) {
								// Both 404 and 503 count as an unregistered account, and isReg
								// records the outcome.
								if(success.equals("404") || success.equals("503")){//是否请求成功
									isReg=false;
									ValidateUtils.showMsg(ResetPwdActivity.this,getResources().getString(R.string.phone_unregister));
								}else{
									isReg=true;
									UserDAO.getInstance(ResetPwdActivity.this).getMailCode(account,"register", new UserDAO.ICallBackListener() {
										@Override
										public void OnSuccess(String success) {
											et_vft_code.setText(success);
											ValidateUtils.showMsg(ResetPwdActivity.this,getResources().getString(R.string.Code_send));
											// 120000 ms in total with 1000 ms ticks gives 120
											// one-second steps on the button. The SMS path below
											// uses 60000, which is 60 steps.
											CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(ResetPwdActivity.this,mGetVftCodeBtn, 120000, 1000);
											mCountDownTimerUtils.start();
										}
										@Override
										public void OnFail(String failString) {
										}
									});
								}
							}
							@Override
							public void OnFail(String failString) {
							}
						});

					} else if (ValidateUtils.checkMobileNO2(this,account)){
						UserDAO.getInstance(this).getIsExist(et_name.getText().toString(), "phone",  new UserDAO.ICallBackListener() {
							@Override
							public void OnSuccess(String success) {
								if (success.equals("404") || success.equals("503")) {//是否请求成功
									isReg = false;
									ValidateUtils.showMsg(ResetPwdActivity.this, getResources().getString(R.string.phone_unregister));
								} else {
									isReg = true;
									// 发送短信验证码
									String phone_id=et_name.getText().toString();
									String phone_secret = "YOUR_SMS_SECRET";
									String sign=TimeUtils.getUnsignedCurrentTime();
									MessageDigest md = null;
									try {
										md = MessageDigest.getInstance("MD5");
									} catch (NoSuchAlgorithmException e) {
										e.printStackTrace();
									}
									// The Authorization value is the Base64 of "phone:time".
									// NO_WRAP keeps the encoding on one line with no trailing
									// newline.
									String authorization=phone_id+":"+sign;
									authorization=Base64.encodeToString(authorization.getBytes(),Base64.NO_WRAP);
									// The signature is the MD5 digest of phone, secret and time
									// joined in that order, hex-encoded to 32 characters. Its time
									// must be the same sign value placed in authorization.
									String toMD5String=phone_id+phone_secret+sign;
									String sig=null;
									try {
										sig = Hex.encodeHexString(md.digest(toMD5String.getBytes("utf-8")));
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									// The SMS request passes the same "register" purpose string
									// that the mail path uses.
									UserDAO.getInstance(ResetPwdActivity.this).getSMS(phone_id,"register",sig,authorization,new UserDAO.ICallBackListener() {
										@Override
										public void OnSuccess(String success) {
											et_vft_code.setText(success);
											ValidateUtils.showMsg(ResetPwdActivity.this,getResources().getString(R.string.Code_send));
											CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(ResetPwdActivity.this,mGetVftCodeBtn, 60000, 1000);
											mCountDownTimerUtils.start();
										}
										@Override
										public void OnFail(String failString) {
										}
									});
								}
							}
							@Override
							public void OnFail(String failString) {
							}
						});
					}else{
						// Reached when the text is neither a valid email nor a valid mobile
						// number.
						ToastUtils.show(this, R.string.username_error);
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
		}
	}
}
