/*
 * Lets the user identified by the userId intent extra set a new password using an SMS verification
 * code. The send button starts a 60-second countdown, which is also started once when the screen
 * opens. A Timer posts the remaining seconds to a Handler that updates the button, and a
 * RegisterGet task is started on the user's get_code path. The finish button is enabled only while
 * all three fields hold text. It validates the passwords into reseData, posts them with
 * CollectPost, waits for the reply and parses it into a Register. On code 0 it opens the login
 * screen. isClick keeps a second submission from starting while one is in progress.
 */
package com.quaririx.ilepoints.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.main.LoginActivity;
import com.quaririx.ilepoints.model.Register;
import com.quaririx.ilepoints.tools.Progress;
import com.quaririx.ilepoints.utils.CollectPost;
import com.quaririx.ilepoints.utils.JSONRegister;
import com.quaririx.ilepoints.utils.RegisterGet;
import com.quaririx.ilepoints.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

/**
 * 重置密码
 */
@SuppressWarnings("deprecation")
public class ResetPasswordActivity extends Activity implements View.OnClickListener,
		RegisterGet.NetLinstener, TextWatcher {
	private EditText et_identifyingCode;// 验证码
	private EditText et_newPassword;// 新密码
	private EditText et_validationPassword;// 确认新密码
	private Button btn_send;// 发送短信
	private Button btn_finih;// 完成修改密码
	private RegisterGet res;// 发送短信获取codeAPI
	private String code;
	private String newPassword;
	private String validationPassword;
	private String userId;
	/**
	 * Seconds left in the send countdown; the timer task sends the value and then decrements it,
	 * so the handler sees 60, 59, … down to 0.
	 */
	private int time = 60;
	private Timer timer;
	private LinearLayout back;
	private boolean flag;
	private Intent intent;
	private Progress pg;
	private AsyncTask<Object, Void, Object> res2;
	private Register reg;
	/**
	 * Request body for reset_password, filled by getData only when validation passes, under the
	 * keys verificationToken and newPassword.
	 */
	private Map<String, String> reseData = new HashMap<String, String>();
	private boolean isClick = true;// 防止重复提交

	/**
	 * setBtn runs at the end, so the send button is already disabled and counting down when the
	 * screen first appears.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.activity_resetpassword);
		init();
		setClick();
		setBtn();
	}

	/*******************************************************************************
	 * 初始化
	 ******************************************************************************/
	public void init() {
		et_identifyingCode = (EditText) findViewById(R.id.rese_et);
		et_newPassword = (EditText) findViewById(R.id.rese_et_new);
		et_validationPassword = (EditText) findViewById(R.id.rese_et_validation);
		btn_send = (Button) findViewById(R.id.rese_btn_send);
		btn_finih = (Button) findViewById(R.id.rese_btn_finish);
		back = (LinearLayout) findViewById(R.id.img_back);
	}

	/*******************************************************************************
	 * 设置监听事件
	 ******************************************************************************/
	public void setClick() {
		btn_send.setOnClickListener(this);
		btn_finih.setOnClickListener(this);
		back.setOnClickListener(this);
		et_identifyingCode.addTextChangedListener(this);
		et_newPassword.addTextChangedListener(this);
		et_validationPassword.addTextChangedListener(this);
	}

	/*******************************************************************************
	 * 初始化数据
	 ******************************************************************************/
	@Override
	protected void onResume() {
		super.onResume();
		intent = getIntent();
		// Precondition: the launching Intent must carry an extras bundle, since getExtras()
		// returns null otherwise and this line would throw.
		userId = intent.getExtras().getString("userId");
	}

	/*******************************************************************************
	 * 验证数据
	 ******************************************************************************/
	public boolean getData() {
		boolean valid = false;
		code = et_identifyingCode.getText().toString().trim();
		newPassword = et_newPassword.getText().toString().trim();
		validationPassword = et_validationPassword.getText().toString().trim();
		// The match check runs before the length checks, so "abc123" against "abc124" reports a
		// mismatch even though both are 6 long.
		if (!newPassword.equals(validationPassword)) {// 请输入6到14位的登录的密码
			ToastUtils.showToast(getApplicationContext(), "两处输入的密码不正确，请重新输入");
			isClick = true;
		} else if (newPassword.length() < 6) {
			ToastUtils.showToast(getApplicationContext(), "密码长度不能少于6位");
			isClick = true;
		} else if (newPassword.length() > 14) {
			ToastUtils.showToast(getApplicationContext(), "密码长度不能大于14位");
			isClick = true;
		} else {
			// isClick is set back to true on every branch, including success; onClick clears it
			// right after a valid result.
			isClick = true;
			reseData.put("verificationToken", code);
			reseData.put("newPassword", newPassword);
			valid = true;
		}
		return valid;
	}

	/*******************************************************************************
	 * 设置点击
	 ******************************************************************************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:// 返回上一个页面
			finish();
			overridePendingTransition(R.drawable.in_from_left,
					R.drawable.out_to_right); // 左进右出

			break;
		case R.id.rese_btn_send:// 发送短信
			// The countdown restarts before the request is made, so the button stays disabled
			// whether or not the request succeeds.
			setBtn(); // 倒计时60秒
			String path = "http://service.example/services/v1/user/" + userId + "/get_code";
			res = new RegisterGet(path);
			res.execute();
			res.setNetLinstener(this);
			break;
		case R.id.rese_btn_finish:// 完成修改密码
			flag = getData();
			// Goes on only when validation passed and no earlier submission is still pending.
			if (flag && isClick) {
				isClick = false;
				pg = new Progress(this);
				pg.setMessage("请稍候……");
				pg.setCancelable(false);
				pg.show();
				String path2 = "https://service.example/services/v1/user/" + userId
						+ "/reset_password";
				// get() below waits until the task has finished and then returns its result; a
				// null result is shown as a network problem.
				res2 = new CollectPost(this, path2).execute(reseData);
				try {
					if (res2.get() == null) {
						pg.dismiss();
						Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
						isClick = true;
						break;
					}
					String result = (String) res2.get();
					// A reply that JSONRegister cannot turn into a Register also ends in the
					// network-problem toast in the else branch.
					reg = JSONRegister.getReply(result);
					if (reg != null) {// 为了不出现空指针异常
						int return_code = reg.getCode();
						// On success the login screen is started and finish() removes this screen
						// from the back stack.
						if (return_code == 0) {
							pg.dismiss();
							Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT)
									.show();
							Intent intent = new Intent(this, LoginActivity.class);
							startActivity(intent);
							finish();
						} else if (return_code == -1) {
							String error_code = reg.getError_code();
							if (error_code.equals("20003")
									|| error_code.equals("20002")) {
								pg.dismiss();
								isClick = true;
								Toast.makeText(this, "验证码无效，请重新获取",
										Toast.LENGTH_SHORT).show();
							} else {
								pg.dismiss();
								isClick = true;
								Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						pg.dismiss();
						isClick = true;
						Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
					pg.dismiss();
					isClick = true;
					Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
				} catch (ExecutionException e) {
					e.printStackTrace();
					pg.dismiss();
					isClick = true;
					Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		default:
			break;
		}
	}

	/*******************************************************************************
	 * 倒数计时发送短信
	 ******************************************************************************/
	public void setBtn() {
		// Schedules a task every 1000 ms with no initial delay. The first message is 60, and the
		// 61st, about 60 s later, is 0.
		time = 60;
		btn_send.setEnabled(false);
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The timer runs off the UI thread, so the count goes to the main-thread handler
				// as msg.what instead of touching the button here.
				handler.sendEmptyMessage(time--);
			}
		}, 0, 1000);

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A count of 0 ends the countdown: the button is enabled again and the timer cancelled
			// so no more ticks arrive.
			if (msg.what == 0) {
				btn_send.setEnabled(true);
				btn_send.setText("发送短信");
				btn_send.setBackgroundResource(R.color.select);
				timer.cancel();
			} else {
				btn_send.setText(msg.what + "秒后重新发送");
				btn_send.setBackgroundResource(R.color.gray);

			}

		}
	};

	@Override
	public void onAfterConnect(String result) {
		// Callback for the code request; only a null result, shown as a network problem, is acted
		// on here.
		if (result == null) {
			Toast.makeText(getApplicationContext(), "请检查网络连接",
					Toast.LENGTH_SHORT).show();
			isClick = true;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// 获取编辑框内输入的字符串
		code = et_identifyingCode.getText().toString().trim();
		newPassword = et_newPassword.getText().toString().trim();
		validationPassword = et_validationPassword.getText().toString().trim();
		// 判断是否为空
		if (code.isEmpty() || newPassword.isEmpty()
				|| validationPassword.isEmpty()) {

			// Finish stays disabled until all three trimmed fields hold text; the length and match
			// rules are left to getData.
			btn_finih.setBackgroundResource(R.drawable.select_btn_disable);
			btn_finih.setEnabled(false);
		} else {
			btn_finih.setBackgroundResource(R.drawable.selector_bg_btn);

			btn_finih.setEnabled(true);
		}
	}
}
