/*
 * Lets the user set a gesture password by tapping dots in order; each tap appends the dot's number
 * (1-9) to a string and disables that dot, so a dot is used at most once per attempt. Confirm
 * takes the first non-empty pattern, then needs an identical second one before it saves the
 * pattern to my_pref and returns result 1. A mismatch discards the first pattern and starts over.
 * Reset, and every confirm that does not save, clear the pattern and re-enable all dots.
 * UnlockGesturePasswordActivity reuses the layout, dots and reset, and replaces only confirm.
 */
package com.quaririx.ilepoints.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.quaririx.ilepoints.R;

/**
 * 设置手势密码：依次点选九个点中的若干个后确定，再画一次相同的手势即保存到 my_pref，
 * 结果码为 1（MoreActivity 据此开启手势锁）
 */
public class CreateGesturePasswordActivity extends BaseActivity {
	/** my_pref 中保存手势密码的键，UnlockGesturePasswordActivity 读取 */
	static final String KEY_GESTURE = "gesture_password";
	/** 九个点，按 1 至 9 的顺序 */
	static final int[] DOT_IDS = { R.id.gesture_dot_1, R.id.gesture_dot_2,
			R.id.gesture_dot_3, R.id.gesture_dot_4, R.id.gesture_dot_5,
			R.id.gesture_dot_6, R.id.gesture_dot_7, R.id.gesture_dot_8,
			R.id.gesture_dot_9 };

	/**
	 * Package-private so that the unlock subclass can change the prompt.
	 */
	TextView mTxtHint;
	/** 本次点选的点，如 "1235" */
	StringBuilder mPattern = new StringBuilder();
	/** 第一次画的手势，确认前为 null */
	private String mFirstPattern;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gesture_password);
		mTxtHint = (TextView) findViewById(R.id.txt_gesture_hint);
		mTxtHint.setText("请绘制手势密码");
		for (int i = 0; i < DOT_IDS.length; i++) {
			// The listener needs a final copy of the number, because i keeps changing as the loop
			// runs.
			final int number = i + 1;
			findViewById(DOT_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPattern.append(number);
					// A disabled dot ignores further taps, so no digit can appear twice in one
					// pattern.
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
				confirm();
			}
		});
	}

	void confirm() {
		String pattern = mPattern.toString();
		if (pattern.length() == 0) {
			mTxtHint.setText("请至少连接一个点");
		} else if (mFirstPattern == null) {
			mFirstPattern = pattern;
			mTxtHint.setText("请再次绘制手势密码");
		} else if (mFirstPattern.equals(pattern)) {
			getSharedPreferences("my_pref", MODE_PRIVATE).edit()
					.putString(KEY_GESTURE, pattern).commit();
			Toast.makeText(this, "手势密码设置成功", Toast.LENGTH_SHORT).show();
			setResult(1);
			finish();
			return;
		} else {
			mFirstPattern = null;
			mTxtHint.setText("两次绘制的手势不一致，请重新绘制");
		}
		// Reached for an empty, a first or a mismatched pattern. The saving branch returns before
		// this, since the activity is already closing.
		clearPattern();
	}

	void clearPattern() {
		mPattern.setLength(0);
		for (int id : DOT_IDS) {
			findViewById(id).setEnabled(true);
		}
	}
}
