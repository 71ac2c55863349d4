/*
 * Runs account sign-up: two text fields enable a register button, and on click getMessage checks
 * the password length and fills the request maps. A username containing "@" takes the email path,
 * which creates the user, activates it with a second request, then logs in through LoginTaskHttps,
 * whose callback reaches getDate to store the user id and token and open MainActivity. Any other
 * username only creates the user and passes username, id and password on to
 * RegisterFinishActivity. The create and activate requests are awaited with AsyncTask.get inside
 * the click handler, and the dialog in pg stays up until each outcome is shown.
 */
package com.quaririx.ilepoints.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.activity.MainActivity;
import com.quaririx.ilepoints.activity.RegisterFinishActivity;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.model.ParseJson;
import com.quaririx.ilepoints.model.Register;
import com.quaririx.ilepoints.tools.Progress;
import com.quaririx.ilepoints.utils.JSONRegister;
import com.quaririx.ilepoints.utils.LoginTask;
import com.quaririx.ilepoints.utils.LoginTaskHttps;
import com.quaririx.ilepoints.utils.RegisterFinishPost;
import com.quaririx.ilepoints.utils.RegisterPost;
import com.quaririx.ilepoints.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * The three listener overrides further down serve both implemented interfaces, and onAfterConnect
 * passes the server reply to getDate.
 */
public class RegisterActivity extends Activity implements LoginTask.LoginLinstener,
		com.quaririx.ilepoints.utils.LoginTaskHttps.LoginLinstener
{
	private EditText mEdtPhone, mEdtValidationPwd;
	private ImageView mImgOval;
	/**
	 * Flipped on every oval click; its value before the flip picks which drawable the oval shows.
	 */
	private boolean mFlag = true;
	private ClickListener mListener;
	private TextWatcher mEditListener;
	private TextView mTxtRegistration;
	private Button mBtnRegister;
	private String username, validationPwd;
	private AsyncTask<Object, Void, Object> res;
	/**
	 * Keys username, password and loginway; put replaces earlier values, so each attempt sends the
	 * current input.
	 */
	private Map<String, String> registerMessages = new HashMap<String, String>();
	/**
	 * Holds the password from getMessage plus the code added just before the activation request.
	 */
	private Map<String, String> finishMsg = new HashMap<String, String>();
	/**
	 * Filled only on the email path and sent by the auto-login task.
	 */
	private Map<String, String> loginMsg = new HashMap<String, String>();
	/** 1：用邮箱注册（注册后激活并自动登录） */
	private int registerWay;
	private String return_code;
	private CheckBox mChkEye;
	private AsyncTask<Object, Void, Object> fiinsh;
	private String verification_code;
	private Progress pg = null;
	private Register reg, activateReg;
	private LinearLayout back;
	/**
	 * Cleared at the end of onClick and set again by getMessage; returns inside the register
	 * branch skip the clearing, leaving the value that getMessage or the branch set.
	 */
	private boolean isClick = true;
	/**
	 * Sent as the string "2" under loginway in both the register and login maps.
	 */
	private int loginway = 2;
	private boolean flag;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it listens only while this activity
	 * lives.
	 */
	private MyBroadcastReceiver mBroadcastReceiver = new MyBroadcastReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView and throws if content is
		// already set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		initEvent();
		registerBoradcastReceiver();
	}

	private void initEvent() {
		mListener = new ClickListener();
		mEditListener = new TextChangedListener();
		mEdtPhone = (EditText) this.findViewById(R.id.edt_phone);
		mEdtValidationPwd = (EditText) this.findViewById(R.id.regiset_et_validation);
		mEdtPhone.addTextChangedListener(mEditListener);
		mEdtValidationPwd.addTextChangedListener(mEditListener);
		mImgOval = (ImageView) this.findViewById(R.id.img_oval);
		mTxtRegistration = (TextView) this.findViewById(R.id.txt_registration);
		mBtnRegister = (Button) this.findViewById(R.id.btn_register_register);
		mTxtRegistration.setOnClickListener(mListener);
		mImgOval.setOnClickListener(mListener);
		mBtnRegister.setOnClickListener(mListener);
		back = (LinearLayout) this.findViewById(R.id.img_back);
		back.setOnClickListener(mListener);
		mChkEye = (CheckBox) findViewById(R.id.chk_show_password);
		mChkEye.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked shows the password as plain text; unchecked masks it again.
				if (isChecked) {
					mEdtValidationPwd
							.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					mChkEye.setBackgroundResource(R.drawable.eye_invisible);
				} else {
					mChkEye.setBackgroundResource(R.drawable.eye);
					mEdtValidationPwd
							.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
	}

	public boolean getMessage() {
		// 获得用户输入的用户名
		username = mEdtPhone.getText().toString().trim();
		// 获得用户输入的验证码
		validationPwd = mEdtValidationPwd.getText().toString().trim();
		// 密码长度少于6位或大于15位
		if (validationPwd.length() < 6 || validationPwd.length() > 15) {
			ToastUtils.showToast(getApplicationContext(), "密码长度不能少于6位或大于14位");
			isClick = true;
			return false;
		} else if (username.contains("@")) {
			isClick = true;
			/** 添加注册需要参数 */
			registerMessages.put("username", username);
			// 用户输入的验证码 作为密码传过去
			registerMessages.put("password", validationPwd);
			// 登陆方式
			registerMessages.put("loginway", String.valueOf(loginway));

			/** 激活请求需要的参数 */
			finishMsg.put("password", validationPwd);

			/** 自动登录需要的参数 */
			loginMsg.put("j_username", username);
			loginMsg.put("j_password", validationPwd);
			loginMsg.put("loginway", String.valueOf(loginway));
			// The only assignment of registerWay; the click handler reads it to choose the email
			// flow.
			registerWay = 1;
		} else {
			isClick = true;
			/** 添加注册需要参数 */
			registerMessages.put("username", username);
			// 用户输入的验证码 作为密码传过去
			registerMessages.put("password", validationPwd);
			registerMessages.put("loginway", String.valueOf(loginway));
		}
		return true;
	}

	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				RegisterActivity.this.finish();
				// Called right after finish so the closing screen slides out to the right.
				overridePendingTransition(R.drawable.in_from_left, R.drawable.out_to_right);
				break;
			case R.id.img_oval:
				// The drawable changes only while isClick is true, yet mFlag flips on every click.
				if (isClick) {
					if (mFlag) {
						mImgOval.setBackgroundResource(R.drawable.ovalnormal);
					} else {
						mImgOval.setBackgroundResource(R.drawable.ovalpresed);
					}
				}
				mFlag = !mFlag;
				break;
			case R.id.txt_registration:
				startActivity(new Intent(RegisterActivity.this, RegistrationActivity.class));
				break;

			case R.id.btn_register_register:
				// getMessage sets isClick to true on every path, so the check below passes after
				// any register click.
				flag = getMessage();
				if (isClick) {
					String path = "https://service.example/services/v1/user/create";
					// 点击注册按钮的接口
					if (flag && registerWay == 1) {
						pg = new Progress(RegisterActivity.this);
						pg.setMessage("注册中,请稍候……");
						pg.show();
						res = new RegisterPost(path).execute(registerMessages);
						try {
							// get blocks the calling thread until RegisterPost finishes; a null
							// result is treated as a network failure.
							if (res.get() == null) {
								pg.dismiss();
								Toast.makeText(RegisterActivity.this, "请检查网络连接", Toast.LENGTH_SHORT)
										.show();
								return;
							} else {
								// A second get on the finished task returns the same stored
								// result.
								String result = (String) res.get();
								reg = JSONRegister.getRegister(result);
								if (reg != null) {
									int code = reg.getCode();
									int userId = reg.getUserID();
									if (code == 0) {
										// 激活接口
										path = "https://service.example/services/v1/user/" + userId
												+ "/activate";
										// A fixed code value is stored in finishMsg together with
										// the password saved by getMessage.
										verification_code = "123456";
										finishMsg.put("code", verification_code);
										fiinsh = new RegisterFinishPost(RegisterActivity.this,
												path).execute(finishMsg);
										String activateResult = (String) fiinsh.get();
										// A null reply skips parsing and falls through to the
										// network-failure toast below.
										activateReg = activateResult == null ? null
												: JSONRegister.getReply(activateResult);
										if (activateReg != null) {
											int activateCode = activateReg.getCode();
											if (activateCode == 0) {
												// 注册成功，进去自动登陆
												String loginPath = "https://service.example/services/v1/login?";
												LoginTaskHttps task = new LoginTaskHttps();
												task.setLoginLinstener(new LoginLinstener());
												// Login runs asynchronously; pg stays shown and is
												// dismissed in getDate when the callback arrives.
												task.execute(loginPath, loginMsg);
											} else {
												pg.dismiss();
												Toast.makeText(RegisterActivity.this, "注册失败",
														Toast.LENGTH_SHORT).show();
											}
										} else {
											pg.dismiss();
											Toast.makeText(RegisterActivity.this, "请检查网络连接",
													Toast.LENGTH_SHORT).show();
											return;
										}
									}
									// Error code "20001" means the username exists; "20010" gets
									// the invalid-format message and any other code the generic
									// failure.
									if (code == -1) {
										return_code = reg.getError_code();
										// 用户已经存在
										if (return_code.equals("20001")) {
											pg.dismiss();
											isClick = true;
											Toast.makeText(RegisterActivity.this, "此用户名已经存在",
													Toast.LENGTH_SHORT).show();
											return;
										}
										// 用户名格式无效，或其他错误
										pg.dismiss();
										Toast.makeText(RegisterActivity.this, return_code.equals("20010")
												? "用户名格式无效" : "注册失败", Toast.LENGTH_SHORT).show();
									}
								} else {
									pg.dismiss();
									Toast.makeText(RegisterActivity.this, "请检查网络连接", Toast.LENGTH_SHORT)
											.show();
									return;
								}
							}

						} catch (InterruptedException e) {
							e.printStackTrace();
							pg.dismiss();
							Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
						} catch (ExecutionException e) {
							e.printStackTrace();
							pg.dismiss();
							Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
						}
						break;
					}
					if (flag) {
						pg = new Progress(RegisterActivity.this);
						pg.setMessage("注册中,请稍候……");
						pg.show();
						res = new RegisterPost(path).execute(registerMessages);
						try {
							String result = (String) res.get();
							// Unlike the email branch, the result is read once and null is mapped
							// to a null Register before parsing.
							reg = result == null ? null : JSONRegister.getRegister(result);
							if (reg != null) {
								int code = reg.getCode();
								int userId = reg.getUserID();
								if (code == 0) {
									// 注册成功 跳转到第二个注册界面
									pg.dismiss();
									// No activation here; RegisterFinishActivity gets username,
									// numeric userId and password as extras.
									Intent intent = new Intent(RegisterActivity.this,
											RegisterFinishActivity.class);
									intent.putExtra("username", username);
									intent.putExtra("userId", userId);
									intent.putExtra("password", validationPwd);
									startActivity(intent);
								}
								if (code == -1) {
									return_code = reg.getError_code();
									// Same error codes as the email path, checked in the opposite
									// order with distinct messages.
									if (return_code.equals("20010")) {
										pg.dismiss();
										isClick = true;
										// 用户名格式无效
										Toast.makeText(RegisterActivity.this, "用户名格式无效",
												Toast.LENGTH_SHORT).show();
										return;
									} else if (return_code.equals("20001")) {
										// 用户已经存在
										pg.dismiss();
										isClick = true;
										Toast.makeText(RegisterActivity.this, "此用户名已经存在",
												Toast.LENGTH_SHORT).show();
										return;
									} else {
										pg.dismiss();
										Toast.makeText(RegisterActivity.this, "注册失败",
												Toast.LENGTH_SHORT).show();
									}
								}
							} else {
								pg.dismiss();
								isClick = true;
								Toast.makeText(RegisterActivity.this, "请检查网络连接", Toast.LENGTH_SHORT)
										.show();
								return;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							pg.dismiss();
							Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
						} catch (ExecutionException e) {
							e.printStackTrace();
							pg.dismiss();
							Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			default:
				break;
			}
			// Reached after every case except the early returns above.
			isClick = false;
		}
	}

	class TextChangedListener implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			username = mEdtPhone.getText().toString().trim();
			validationPwd = mEdtValidationPwd.getText().toString().trim();
			// Both trimmed fields must be non-empty, e.g. "a" and "" keeps the button disabled.
			if (!username.isEmpty() && !validationPwd.isEmpty()) {
				mBtnRegister.setBackgroundResource(R.drawable.selector_bg_btn);
				mBtnRegister.setEnabled(true);
			} else {
				mBtnRegister.setBackgroundResource(R.drawable.select_btn_disable);
				mBtnRegister.setEnabled(false);
			}
		}
	}

	@Override
	public void onBeforeConnect() {
	}

	/**
	 * 实现登录接口--http(s)
	 */
	@Override
	public void onAfterConnect(String[] result) {
		getDate(result);
	}

	@Override
	public void onProgressChanged(int bytesWritten, int totalSize) {
	}

	private class LoginLinstener implements
			com.quaririx.ilepoints.utils.LoginTaskHttps.LoginLinstener {

		@Override
		public void onBeforeConnect() {
		}

		@Override
		public void onAfterConnect(String[] result) {
			getDate(result);
		}

		@Override
		public void onProgressChanged(int bytesWritten, int totalSize) {
		}

	}

	/**
	 * 处理登录数据
	 */
	public void getDate(String[] resutl) {
		ParseJson json = new ParseJson();
		// Element 0 of the parsed array is the status (0 means success) and element 1 the user id;
		// result[1] carries the token.
		int[] retResutls = json.getLoginJson(resutl[0]);
		// 按照第一个json 来处理之后的请求
		if (retResutls[0] == 0) {
			// commit writes synchronously, so the id and token are stored before MainActivity
			// starts.
			SharedPreferences userinfo = getSharedPreferences("my_pref", MODE_PRIVATE);
			SharedPreferences.Editor editor = userinfo.edit();
			int uId = retResutls[1];
			String token = resutl[1];
			editor.putInt("user_id", uId);
			editor.putString("user_token", token);
			// Stores guide_activity as false together with the new credentials.
			editor.putBoolean("guide_activity", false);
			editor.commit();
			// Also kept in static fields of UserContant for code that reads them without the
			// preferences.
			UserContant.TOKEN = token;
			UserContant.USERID = String.valueOf(uId);

			pg.dismiss();
			Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
			startActivity(intent);
			overridePendingTransition(R.drawable.in_from_right, R.drawable.out_to_left);
			// Result code 2 tells a caller that started this screen for a result that sign-up and
			// login succeeded.
			setResult(2);
			RegisterActivity.this.finish();
		} else {
			pg.dismiss();
			Toast.makeText(RegisterActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
		}
	}

	/** 注册广播 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// Any broadcast with the action "close" reaches MyBroadcastReceiver.
		myIntentFilter.addAction("close");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes this screen whatever the intent carries.
			RegisterActivity.this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; Android reports a leaked receiver if an
		// activity is destroyed while still registered.
		unregisterReceiver(mBroadcastReceiver);
	}
}
