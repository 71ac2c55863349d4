/*
 * Shows a full-screen page whose body is the string passed in the content intent extra. A back
 * control closes it with a left-in, right-out transition.
 */
package com.quaririx.ilepoints.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaririx.ilepoints.R;

/**
 * 显示传入内容的页面
 */
public class SystemActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout back;
	private TextView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
		setContentView(R.layout.activity_system);
		init();
		setClick();
	}

	/**
	 * **********************************************************************
	 * 初始化
	 * **********************************************************************
	 */
	public void init() {
		// Whatever string the caller passed under content is shown as is, with no check.
		String detial=getIntent().getStringExtra("content");
		back = (LinearLayout) findViewById(R.id.img_back);
		content=(TextView)findViewById(R.id.tv_sys_content);
		content.setText(detial);
	}

	/**
	 * **********************************************************************
	 * 设置监听
	 * **********************************************************************
	 */
	public void setClick() {
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.img_back:// 返回页面效果
			// overridePendingTransition is called right after finish so that the exit uses the
			// slide animation.
			finish();
			overridePendingTransition(R.drawable.in_from_left,
					R.drawable.out_to_right); // 左进右出
			break;

		default:
			break;
		}
	}

}
