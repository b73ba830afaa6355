/*
 * Registers a new account under either a phone number or an email address, then signs in and opens
 * the personal info screen. What is typed in the account field decides the path: an email hides
 * the verification-code row and posts to the mail registration URL, while a mobile number shows
 * that row, needs an SMS code first, and posts to the user registration URL. On a success response
 * the user is written to the local "user" table, reminder data is initialised, and autoLogin runs
 * a chain of callbacks that ends by posting a message to mHandler. The handler then starts
 * UserService and moves on to PersonalInfoActivity, reading the current user that the callback
 * chain stored in mUserApplication.
 */
package com.fenvofen;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvofen.DAL.ConfigDAO;
import com.fenvofen.DAL.RemindDAO;
import com.fenvofen.DAL.UserApplication;
import com.fenvofen.DAL.UserDAO;
import com.fenvofen.Services.UserService;
import com.fenvofen.Utils.CountDownTimerUtils;
import com.fenvofen.Utils.DesUtils;
import com.fenvofen.Utils.Hex;
import com.fenvofen.Utils.SqliteUtils;
import com.fenvofen.Utils.TimeUtils;
import com.fenvofen.Utils.ToastUtils;
import com.fenvofen.Utils.ValidateUtils;
import com.fenvofen.Utils.VolleyUtils;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Message code that mHandler acts on; it is sent only from the last callback of autoLogin,
	 * after the user info has been loaded.
	 */
	private static final int MGS_REGISTER_ENTRY_PERSIONAL = 201;

	boolean isReLogin = false;
	/**
	 * Set by the watcher built in initWatcher: true when the number is already registered or the
	 * server gives another status, false when the server answers 404 or the text is not 11
	 * characters long.
	 */
	boolean isReg = true;
	private EditText et_name;
	private EditText et_vft_code;
	private Button mGetVftCodeBtn;

	private TextWatcher username_watcher;
	private TextWatcher vft_code_watcher;

	private Button mNextButton;

	private EditText mNewPwdEdittext;
	private EditText mConfirmPwdEdittext;

	private TextWatcher new_pwd_watcher;

	private TextWatcher confirm_pwd_watch;

	private TextView mRegistered;

	/**
	 * Row that holds the verification-code input; the focus listener hides it for an email and
	 * shows it for a mobile number.
	 */
	private RelativeLayout usercode_layout;
	
	private RelativeLayout relativeLayout;// 头部布局
	private TextView categoryName; // 标题文字
	private ImageView imageViewLeft; // 标题左侧图标
	private ImageView imageViewRight; // 标题右侧图标
	
	private UserApplication mUserApplication;

	/**
	 * Built while the activity is constructed on the main thread, so this Handler uses the main
	 * looper and the service start and navigation below run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MGS_REGISTER_ENTRY_PERSIONAL) {//自动登录结束
				RegisterActivity.this.startService(new Intent(
						RegisterActivity.this, UserService.class));
				Intent intent2 = new Intent();
				intent2.setClass(RegisterActivity.this, PersonalInfoActivity.class);
				// The user id comes from mUserApplication, which is only filled once setUserInfo
				// has finished; this is why the message is posted from its onRefresh callback.
				intent2.putExtra("refUserID", mUserApplication.getCurrentUser().getUser_id()); // 将UserId值发送给PersonalInfoActivity
				RegisterActivity.this.startActivity(intent2);
				// Finishing means pressing back from the personal info screen does not return to
				// registration.
				RegisterActivity.this.finish();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		mUserApplication = ((UserApplication) getApplication());
		
		// Title
		relativeLayout = (RelativeLayout) findViewById(R.id.headToolbar);
		categoryName = (TextView) findViewById(R.id.txtTitle);
		categoryName.setText(R.string.registered);
		imageViewLeft = (ImageView) findViewById(R.id.btnLeft);
		
		usercode_layout = (RelativeLayout) findViewById(R.id.usercode_layout);

		et_name = (EditText) findViewById(R.id.username);
		et_vft_code = (EditText) findViewById(R.id.vft_code_et);
		mGetVftCodeBtn = (Button) findViewById(R.id.vft_code_button);
		mNewPwdEdittext = (EditText) findViewById(R.id.new_pwd_et);
		mConfirmPwdEdittext = (EditText) findViewById(R.id.confirm_pwd_et);
		
		// Checks the account only when the field loses focus, so the code row is switched while
		// the user moves on; empty text does nothing and text that is neither an email nor a
		// mobile number only shows a toast.
		et_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus == false) {
					if(et_name.getText().length() > 0)
					{
						if(ValidateUtils.checkEmail2(RegisterActivity.this, et_name.getText().toString()))
						{
							usercode_layout.setVisibility(View.GONE);
						}
						else
						{
							if(ValidateUtils.checkMobileNO2(RegisterActivity.this, et_name.getText().toString()))
							{
								usercode_layout.setVisibility(View.VISIBLE);
							}else
							{
								ToastUtils.show(RegisterActivity.this, R.string.username_error);
							}
						}
					}
				}
			}
		});
		
		mNextButton = (Button) findViewById(R.id.register_btn);
		mRegistered = (TextView) findViewById(R.id.registered_text);

		// All four clickable views go through the single onClick switch below.
		imageViewLeft.setOnClickListener(this);
		mNextButton.setOnClickListener(this);
		mGetVftCodeBtn.setOnClickListener(this);
		mRegistered.setOnClickListener(this);

	}

	/**
	 * Builds a watcher that asks the server, through UserDAO.getIsExist with type "phone", whether
	 * a number is already registered, and stores the answer in isReg.
	 */
	private void initWatcher() {
		username_watcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only an exact length of 11 triggers a lookup: typing the 11th digit sends one
				// request, while 10 or 12 characters just set isReg to false.
				if (s.length() == 11) {
					isReg = true;
					// 判断是否符合手机号码的格式
					if (ValidateUtils.checkMobileNO(RegisterActivity.this,
							et_name.getText().toString())) {
						// 判断输入的手机号是否存在或已经注册
						UserDAO.getInstance(RegisterActivity.this).getIsExist(
								et_name.getText().toString(), "phone",
								new UserDAO.ICallBackListener() {
									@Override
									public void OnSuccess(String statusCode) {
										if (statusCode.equals("200")) {// 该用户已经注册过
											isReg = true;
											ToastUtils.show(RegisterActivity.this, R.string.Reg_failed);
										} else if (statusCode.equals("404")) {// 可以注册
											isReg = false;
											ToastUtils.show(RegisterActivity.this, R.string.Reg_success);
										} else {
											// 服务器内部错误
											isReg = true;
										}
									}

									@Override
									public void OnFail(String failString) {

									}
								});
					}

				} else {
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
	public void onClick(View view) {
		switch (view.getId()) {
		// Sending a code takes two server calls in order: first getIsExist checks the phone (200
		// already registered, 404 free, anything else a failure toast), and only after a 404 is
		// getSMS called.
		case R.id.vft_code_button:
			// 第一步 检查手机号是否注册过了
			String accout = et_name.getText().toString();// 手机号或者邮箱
			// An email address skips this whole branch, so the button does nothing for email
			// accounts.
			if(!ValidateUtils.checkEmail2(RegisterActivity.this, accout))
			{
				//检测是否是手机号
				if(ValidateUtils.checkMobileNO2(RegisterActivity.this, accout))
				{
					UserDAO.getInstance(RegisterActivity.this).getIsExist(
							et_name.getText().toString(), "phone",
							new UserDAO.ICallBackListener() {
								@Override
								public void OnSuccess(String statusCode) {

									if (statusCode.equals("200")) {// 该用户已经注册过

										ToastUtils.show(RegisterActivity.this, R.string.Reg_failed);

									} else if (statusCode.equals("404")) {// 可以注册

										try {

											// START 发送验证码方法
											String sid = et_name.getText()
													.toString();
											// appKey is only used inside the MD5 signature input
											// below.
											String appKey = "YOUR_APP_TOKEN";
											String Time = TimeUtils
													.getUnsignedCurrentTime();

											// Basic_Auth is the Base64 of "sid:Time" with no line
											// breaks; for sid "13800000000" and time T the input
											// is "13800000000:T".
											String authVal = sid + ":"
													+ Time;

											String Basic_Auth = Base64
													.encodeToString(
															authVal.getBytes(),
															Base64.NO_WRAP);// BASIC_AUTH 

											MessageDigest md = MessageDigest
													.getInstance("MD5");// sig

											// The signature input joins sid, appKey and the same
											// Time used in Basic_Auth, so both values are built
											// from one timestamp.
											String sigRst = sid + appKey + Time;

											// Hashed as UTF-8 and hex-encoded below, while
											// authVal.getBytes() above uses the platform default
											// charset.
											byte[] sig = md.digest(sigRst
													.getBytes("UTF-8"));

											String rstString = Hex
													.encodeHexString(sig);

											UserDAO.getInstance(
													RegisterActivity.this)
													.getSMS(
															sid,
															"register",
															rstString,
															Basic_Auth,
															new UserDAO.ICallBackListener() {

																@Override
																public void OnSuccess(
																		String success) {

																	// The string passed to OnSuccess is written straight
																	// into the code field.
																	et_vft_code
																			.setText(success);
																	ValidateUtils.showMsg(
																			RegisterActivity.this,
																			getResources()
																					.getString(
																							R.string.Code_send));

																	// 倒数60秒重发
																	CountDownTimerUtils mCountDownTimerUtils = new CountDownTimerUtils(
																			RegisterActivity.this,
																			mGetVftCodeBtn,
																			60000,
																			1000);
																	mCountDownTimerUtils
																			.start();

																}

																@Override
																public void OnFail(
																		String failString) {

																}

															});
											// END

										} catch (NoSuchAlgorithmException e) {
											// If hashing or encoding fails, getSMS is never called
											// and nothing is shown to the user; the error is only
											// logged.
											Log.d("MD5异常", e.getMessage());

										} catch (UnsupportedEncodingException e) {
											Log.d("编码异常", e.getMessage());
										}

									} else {
										// 服务器内部错误
										ToastUtils.show(RegisterActivity.this, R.string.Reg_failed);
									}
								}

								@Override
								public void OnFail(String failString) {
								}
							});
				}else {
					ToastUtils.show(RegisterActivity.this, R.string.username_error);
				}
			}

			break;
		// An email goes through checkFrom2 and is registered as type 2; a mobile number goes
		// through checkFrom and is registered as type 1.
		case R.id.register_btn:
			
			if(ValidateUtils.checkEmail2(RegisterActivity.this, et_name.getText().toString()))
			{
				if(checkFrom2()){
					register(2);
				}
				
			}
			else {
				if(ValidateUtils.checkMobileNO2(RegisterActivity.this, et_name.getText().toString()))
				{
					if (checkFrom())
					{
						register(1);
					}
				}else
				{
					ToastUtils.show(RegisterActivity.this, R.string.username_error);
				}
				
			}
			
			break;
		case R.id.registered_text:

			// The already-registered link opens the login screen and closes this one.
			Intent intentT = new Intent();
			intentT.setClass(RegisterActivity.this, LoginActivity.class);
			startActivity(intentT);
			finish();
			break;
		case R.id.btnLeft:
			// 返回键
			finish();
			break;
		default:
			break;
		}
	}

	// 检查表单数据是否正确
	private boolean checkFrom() {
		// Checks run in order (mobile format, code, password, confirmation) and the chain stops at
		// the first false, so later validators do not run.
		boolean b = false;

		// 检查是否是手机号
		b = ValidateUtils.checkMobileNO(RegisterActivity.this, et_name
				.getText().toString());
		if (b) // 手机号符合格式
		{
			// 检查验证码
			b = ValidateUtils.checkCode(RegisterActivity.this,
					et_vft_code.getText().toString());

			if (b) // 验证码符合格式
			{

				b = ValidateUtils.checkPassword(
						RegisterActivity.this,
						mNewPwdEdittext.getText().toString());
				if (b) // 密码符合格式
				{
					// 检查确认密码
					b = ValidateUtils.checkPassword(
							RegisterActivity.this,
							mNewPwdEdittext.getText().toString(),
							mConfirmPwdEdittext.getText().toString());
				}

			}

		}
		return b;
	}

	// 检查表单数据是否正确
		private boolean checkFrom2() {
			// Same chain as checkFrom minus the code step; it also hides the code row as a side
			// effect.
			boolean b = false;

			// 检查是否是邮箱号
			usercode_layout.setVisibility(View.GONE);
			b = ValidateUtils.checkEmail(RegisterActivity.this, et_name
					.getText().toString());
			if (b) // 邮箱符合格式
			{

				b = ValidateUtils.checkPassword(
						RegisterActivity.this,
						mNewPwdEdittext.getText().toString());
				if (b) // 密码符合格式
				{
					// 检查确认密码
					b = ValidateUtils.checkPassword(
							RegisterActivity.this,
							mNewPwdEdittext.getText().toString(),
							mConfirmPwdEdittext.getText().toString());
				}

			}
			return b;
		}

	/**
	 * type 1 sends mobile, password and verify; type 2 sends mail and password only. params is
	 * final because the response listener reads it again to build the local row.
	 */
	private void register(final int type) {
		final HashMap<String, String> params = new HashMap<String, String>();
		if(type == 1)
		{
			params.put("mobile", et_name.getText().toString());
			params.put("password", mNewPwdEdittext.getText().toString());
			params.put("verify", et_vft_code.getText().toString());
		}
		else
		{
			params.put("mail", et_name.getText().toString());
			params.put("password", mNewPwdEdittext.getText().toString());
		}
		
		// Without a network the request is never sent and only a toast is shown.
		if (VolleyUtils.isNetworkAvailable(this)) {
			VolleyUtils.volleyListener listener = new VolleyUtils.volleyListener() {

				@Override
				public void onResponse(JSONObject response) throws JSONException {
					if (response != null) {
						// "0" means success and "1" shows the password toast; any other result
						// value gives the user no feedback.
						String result = response.getString("result");
						if (result.equals("0")) {
							String refUid = response.getString("uid");
							ContentValues cv = new ContentValues();
							cv.put("user_id", refUid);
							if(type == 1)
							{
								cv.put("user_phone",
										params.get("mobile"));
								cv.put("user_name",
										params.get("mobile"));
							}else
							{
								cv.put("user_email",
										params.get("mail"));
								cv.put("user_name",
										params.get("mail"));
							}							
							// user_type is 1 for both phone and email sign-ups.
							cv.put("user_type", 1);
							
							//加密
							try {
								// If encryption throws, the stack trace is printed and the row is
								// inserted without user_password.
								DesUtils des = new DesUtils();
								cv.put("user_password",
										des.encrypt(params.get("password")));// 加密
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							cv.put("user_registration",
									TimeUtils.getCurrentDate());

							// The row is inserted before reminder setup and login, so the local
							// user exists by the time the personal info screen opens.
							SqliteUtils.getInstance(RegisterActivity.this)
									.insert("user", cv);

							RemindDAO.getInstance(RegisterActivity.this).initRemindData(refUid);

							// autoLogin reads the account and password fields again instead of
							// params, so those fields must still hold the submitted values.
							autoLogin();

						} else if (result.equals("1")) {
							ToastUtils.show(getApplicationContext(), R.string.valid_password);
						}
					} else {
						ToastUtils.show(RegisterActivity.this, R.string.Reg_failed);
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
					// Only 401, 400 and 302 produce a toast; other status codes are silent. With
					// no network response, the Volley error message is shown instead.
					if (error.networkResponse != null) {
						if (error.networkResponse.statusCode == 401) {
							ToastUtils.show(RegisterActivity.this, R.string.Code_invalid);
						} else if (error.networkResponse.statusCode == 400) {
							ToastUtils.show(RegisterActivity.this, R.string.Code_error);
						} else if (error.networkResponse.statusCode == 302) {
							ToastUtils.show(RegisterActivity.this, R.string.Reg_failed);
						}
					} else {
						String errorMsg = error.getMessage();
						ToastUtils.show(RegisterActivity.this, errorMsg);
					}
				}
			};
			// The endpoint follows the same type split as params.
			if(type == 1)
			{
				VolleyUtils.doResistPost(RegisterActivity.this, getResources()
						.getString(R.string.user_registered_url), params, listener);
			}
			else
			{
				VolleyUtils.doResistPost(RegisterActivity.this, getResources()
						.getString(R.string.mail_registered_url), params, listener);
			}
			
		} else {
			ToastUtils.show(getApplicationContext(), R.string.netRequestError);
		}
	}

	// 自动登录方法
	private void autoLogin() {

		// 第一步 从服务器获取用户数据
		UserDAO.getInstance(RegisterActivity.this).autoLogin(
				et_name.getText().toString(),
				mNewPwdEdittext.getText().toString(),
				new UserDAO.ICallBackListener() {
					@Override
					public void OnSuccess(String userName) {
						// 获取用户全局信息
						mUserApplication.setUserInfo(userName, new UserApplication.ICallBackListener() {
							@Override
							public void onRefresh() {
								// 初始化运动目标
								String target = "5000";
								ConfigDAO.getInstance(RegisterActivity.this).set_sport_step(mUserApplication.getCurrentUser().getUser_id(), target, new com.fenvofen.DAL.ConfigDAO.ICallBackListener() {
									@Override
									public void onRefresh() {
										Log.d("RegisterActivity","初始化默认运动目标为5000，与终端一致");
									}
								});

								// The message is posted without waiting for set_sport_step's
								// callback, so navigation does not depend on that call finishing.
								Message msg = mHandler.obtainMessage();
								msg.what = MGS_REGISTER_ENTRY_PERSIONAL;
								mHandler.sendMessage(msg);
							}
						});
					}

					// On a login failure nothing happens: the activity stays open even though the
					// account is already stored locally.
					@Override
					public void OnFail(String failString) {

					}
				});
	}

}
