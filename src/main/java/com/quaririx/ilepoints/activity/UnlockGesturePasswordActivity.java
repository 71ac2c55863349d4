/*
 * Reuses the setup screen's dots and reset but checks the drawn pattern against the saved one. A
 * match removes the home and home_lock flags and closes the screen; a miss shows an error and
 * clears the dots.
 */
package com.quaririx.ilepoints.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

/**
 * 手势解锁：画出 CreateGesturePasswordActivity 保存的手势即解锁，清除 my_pref 中的
 * home 和 home_lock 后关闭；返回键不解锁。调用方都传 type=1（回到应用时解锁），本页不区分
 */
public class UnlockGesturePasswordActivity extends CreateGesturePasswordActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTxtHint.setText("请绘制手势密码解锁");
	}

	/** 返回键与 Home 键一样退到后台，锁仍在 */
	@Override
	public void onBackPressed() {
		moveTaskToBack(true);
	}

	/** 确定：与保存的手势一致即解锁 */
	@Override
	void confirm() {
		SharedPreferences sp = getSharedPreferences("my_pref", MODE_PRIVATE);
		String saved = sp.getString(KEY_GESTURE, null);
		// With no saved pattern, saved is null and equals returns false, so nothing unlocks.
		if (mPattern.toString().equals(saved)) {
			sp.edit().remove("home").remove("home_lock").commit();
			finish();
		} else {
			mTxtHint.setText("手势密码错误，请重新绘制");
			clearPattern();
		}
	}
}
