package com.quaririx.ilepoints.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quaririx.ilepoints.R;

/**
 * 手势解锁：画出 CreateGesturePasswordActivity 保存的手势即解锁，清除 my_pref 中的
 * home 和 home_lock 后关闭。调用方都传 type=1（回到应用时解锁），本页不区分
 */
public class UnlockGesturePasswordActivity extends BaseActivity {
	private TextView mTxtHint;
	/** 本次点选的点，如 "1235" */
	private StringBuilder mPattern = new StringBuilder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gesture_password);
		mTxtHint = (TextView) findViewById(R.id.txt_gesture_hint);
		mTxtHint.setText("请绘制手势密码解锁");
		int[] dots = CreateGesturePasswordActivity.DOT_IDS;
		for (int i = 0; i < dots.length; i++) {
			final int number = i + 1;
			findViewById(dots[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPattern.append(number);
					v.setEnabled(false);
				}
			});
		}
		findViewById(R.id.btn_gesture_reset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearPattern();
			}
		});
		findViewById(R.id.btn_gesture_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				unlock();
			}
		});
	}

	private void unlock() {
		SharedPreferences sp = getSharedPreferences("my_pref", MODE_PRIVATE);
		String saved = sp.getString(CreateGesturePasswordActivity.KEY_GESTURE, null);
		if (mPattern.toString().equals(saved)) {
			sp.edit().remove("home").remove("home_lock").commit();
			finish();
		} else {
			mTxtHint.setText("手势密码错误，请重新绘制");
			clearPattern();
		}
	}

	private void clearPattern() {
		mPattern.setLength(0);
		for (int id : CreateGesturePasswordActivity.DOT_IDS) {
			findViewById(id).setEnabled(true);
		}
	}
}
