/*
 * Shows the about screen. It reads the app's own version name from the package manager, formats it
 * into the version text, and wires the back button to close the screen with a left-in, right-out
 * slide.
 */
package com.quaririx.ilepoints.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaririx.ilepoints.R;

/**
 * 关于我们：应用名称、版本和简介
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back;
	private TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call must come before setContentView, because the window rejects feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.activity_about);
		back = (LinearLayout) findViewById(R.id.img_back);
		version = (TextView) findViewById(R.id.txt_about_version);
		try {
			String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			version.setText(getString(R.string.message_about_version, name));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:// 返回页面效果
			finish();
			// The transition is set right after finish so that it replaces the default closing
			// animation.
			overridePendingTransition(R.drawable.in_from_left,
					R.drawable.out_to_right); // 左进右出
			break;
		default:
			break;
		}
	}
}
