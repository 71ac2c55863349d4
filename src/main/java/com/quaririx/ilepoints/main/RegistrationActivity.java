/*
 * Shows the registration agreement screen with no title bar; tapping the back image closes it and
 * plays a slide-out-to-the-right transition.
 */
package com.quaririx.ilepoints.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.quaririx.ilepoints.R;

/**
 * 注册协议
 */
public class RegistrationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_registration);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.drawable.in_from_left, R.drawable.out_to_right);
			}
		});
	}
}
