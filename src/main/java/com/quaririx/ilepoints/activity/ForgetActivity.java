/*
 * Starts password recovery. The user enters a username, which is read into phone, and the screen
 * asks the server to send a reset code. Send is enabled only while the trimmed input is non-empty.
 * Pressing Send shows a non-cancelable progress dialog and starts a RegisterGet whose reply comes
 * back to onAfterConnect. A reply with code 0 opens ResetPasswordActivity with the returned user
 * id and closes this screen. A failed reply shows a toast and allows another try.
 */
package com.quaririx.ilepoints.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.model.Register;
import com.quaririx.ilepoints.tools.Progress;
import com.quaririx.ilepoints.utils.JSONRegister;
import com.quaririx.ilepoints.utils.RegisterGet;
import com.quaririx.ilepoints.utils.ToastUtils;

public class ForgetActivity extends Activity implements View.OnClickListener, RegisterGet.NetLinstener, TextWatcher {

	private RegisterGet res;
	private Register reg;
	private EditText et_content;
	private String phone;
	private Button btn_send;
	private boolean flag;
	/**
	 * Cleared when a request starts. It is set again on a failed reply, on a back press while the
	 * dialog shows, and in onRestart, so Send does not start a second request while one is
	 * pending.
	 */
	private boolean isClick = true; // 防止多次执行
	private Progress pg;
	private LinearLayout back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_forget);
		init();
		setClick();
	}

	public void init() {
		et_content = (EditText) findViewById(R.id.forget_et);
		btn_send = (Button) findViewById(R.id.forget_btn);
		back = (LinearLayout) findViewById(R.id.img_back);
		pg = new Progress(this);
	}

	public void getData() {
		phone = et_content.getText().toString().trim();
	}

	public void setClick() {
		btn_send.setOnClickListener(this);
		back.setOnClickListener(this);
		et_content.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			overridePendingTransition(R.drawable.in_from_left, R.drawable.out_to_right);
			break;
		case R.id.forget_btn:
			getData();
			if (isClick) {
				isClick = false;
				pg.setMessage("发送中，请稍候……");
				pg.setCancelable(false);
				pg.show();
				// Uri.encode escapes the username, so characters such as '+' or '@' survive in the
				// query string.
				String address = "http://service.example/services/v1/user/get_code" + "?" + "username=" + Uri.encode(phone);
				res = (RegisterGet) new RegisterGet(address).execute();
				res.setNetLinstener(this);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to this screen allows sending again.
		isClick = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press while the dialog is showing dismisses it and re-arms Send.
		if (keyCode == KeyEvent.KEYCODE_BACK && pg.isShowing()) {
			pg.dismiss();
			isClick = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onAfterConnect(String str) {
		if (str == null) {
			pg.dismiss();
			Toast.makeText(ForgetActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			isClick = true;
		} else {
			// A body that does not parse to a Register is handled like a network failure.
			reg = JSONRegister.getRegister(str);
			if (reg == null) {
				pg.dismiss();
				Toast.makeText(ForgetActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
				isClick = true;
			} else {
				// Appending an empty string turns the user id into the String extra that
				// ResetPasswordActivity receives.
				String userId = reg.getUserID() + "";
				int return_code = reg.getCode();
				if (return_code == 0) {
					pg.dismiss();
					Intent intent = new Intent(ForgetActivity.this, ResetPasswordActivity.class);
					intent.putExtra("userId", userId);
					startActivity(intent);
					finish();
				} else if (return_code == -1) {
					// Error code "20004" gets the account-does-not-exist toast. Any other error
					// code under return_code -1 gets the generic send-failed toast.
					if ((reg.getError_code()).equals("20004")) {
						pg.dismiss();
						isClick = true;
						ToastUtils.showToast(getApplicationContext(), "账户不存在");
					} else {
						pg.dismiss();
						isClick = true;
						ToastUtils.showToast(getApplicationContext(), "发送失败");
					}
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// phone is refreshed on every edit, so it always holds the current trimmed input, even
		// before Send is pressed.
		phone = et_content.getText().toString().trim();
		if (!phone.isEmpty()) {
			btn_send.setBackgroundResource(R.drawable.selector_bg_btn);
			btn_send.setEnabled(true);
		} else {
			btn_send.setBackgroundResource(R.drawable.select_btn_disable);
			btn_send.setEnabled(false);
		}
	}
}
