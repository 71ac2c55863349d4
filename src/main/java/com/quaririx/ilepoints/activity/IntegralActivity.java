/*
 * Lets the user choose a departure and an arrival city, optionally mark the trip as round trip,
 * and open a result screen for that route. onResume reads both cities from shared preferences and
 * shows them in two text views. A text watcher enables the query button only when both views hold
 * text. Every click clears isClick, and clicks are allowed again after a 2000 ms handler message
 * or when the activity restarts.
 */
package com.quaririx.ilepoints.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.utils.ToastUtils;
import com.quaririx.ilepoints.utils.Util;

/** 
 * 积分查询
 */
public class IntegralActivity extends Activity {

	/**
	 * Each city view shows the city name followed by its English name, and their text decides
	 * whether the query button is enabled.
	 */
	private TextView mTxtFromCity;
	private TextView mTxtToCity;
	private CheckBox mChbBackDistance;
	private RelativeLayout mLytFrom;
	private RelativeLayout mLytTo;
	private Button mBtnQuery;

	private SharedPreferences sharedPreferences;

	/**
	 * The six city fields are reloaded in every onResume; only the names and codes are forwarded
	 * to the result screen.
	 */
	private String fromCityName;
	private String fromCityEnglish;
	private String fromCityCode;
	private String toCityName;
	private String toCityEnglish;
	private String toCityCode;
	private boolean isRoundTrip;

	/**
	 * Click gate: onClick sets it false after every click, and it is set back to true by handler
	 * message 1 or by onRestart.
	 */
	private boolean isClick = true;
	
	/**
	 * Handles only message 1, which re-enables clicks.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				isClick = true;
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since a window feature cannot be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_integral);
		// Runs after setContentView so that findViewById can find views in the inflated layout.
		initEvent();
	}

	/**
	 * 初始化组建并注册监听器
	 */
	private void initEvent() {
		mTxtFromCity = (TextView) findViewById(R.id.txt_from_city);
		mTxtToCity = (TextView) findViewById(R.id.txt_to_city);
		mChbBackDistance = (CheckBox) findViewById(R.id.img_back_distance);
		mLytFrom = (RelativeLayout) findViewById(R.id.lyt_fromcity);
		mLytTo = (RelativeLayout) findViewById(R.id.lyt_tocity);
		mBtnQuery = (Button) findViewById(R.id.btn_query);

		// The watchers are attached before onResume sets the text, so that first setText already
		// decides the button state.
		mTxtFromCity.addTextChangedListener(textListener);
		mTxtToCity.addTextChangedListener(textListener);
		mLytFrom.setOnClickListener(listener);
		mLytTo.setOnClickListener(listener);
		mBtnQuery.setOnClickListener(listener);
		
		mChbBackDistance
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Starts false and changes only when the box is toggled; it is sent as the
						// "roundtrip" extra.
						isRoundTrip = isChecked;

					}
				});
		
		
	}
	
	

	/**
	 * 监听文本是否改变
	 */
	TextWatcher textListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Checks both views whichever one changed, so one watcher serves both; for example, a
			// filled departure with an empty arrival disables the button.
			if (!mTxtFromCity.getText().toString().isEmpty()
					&& !mTxtToCity.getText().toString().isEmpty()) {
				mBtnQuery.setBackgroundResource(R.drawable.selector_bg_btn);
				mBtnQuery.setEnabled(true);
			} else {
				mBtnQuery.setBackgroundResource(R.drawable.select_btn_disable);
				mBtnQuery.setEnabled(false);
			}
		}
	};

	/**
	 * 监听点击事件
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.lyt_fromcity:

				if (isClick) {
					Intent intent = new Intent();
					intent.setClass(IntegralActivity.this,
							QueryCityActivity.class);
					// The "city" extra tells the picker which end of the route is being chosen.
					intent.putExtra("city", "from_city");
					startActivity(intent);
					// Applies the slide animation through the parent activity that hosts this one.
					getParent().overridePendingTransition(
							R.drawable.in_from_right,
							R.drawable.out_to_left);
				}
				break;
			case R.id.lyt_tocity:

				if (isClick) {
					Intent intent = new Intent(IntegralActivity.this,
							QueryCityActivity.class);
					intent.putExtra("city", "to_city");
					startActivity(intent);
					getParent().overridePendingTransition(
							R.drawable.in_from_right,
							R.drawable.out_to_left);
				}
				break;
			case R.id.btn_query:
				// proving() is evaluated first, so its toasts still appear while clicks are
				// locked.
				if (proving() && isClick) {
					// 跳到查询结果页面
					Intent intent = new Intent(IntegralActivity.this,
							QueryResultActivity.class);
					intent.putExtra("from_city", fromCityName);
					intent.putExtra("from_city_code", fromCityCode);
					intent.putExtra("to_city", toCityName);
					intent.putExtra("to_city_code", toCityCode);
					intent.putExtra("roundtrip", isRoundTrip);
					startActivity(intent);
					getParent().overridePendingTransition(
							R.drawable.in_from_right,
							R.drawable.out_to_left);
				}
				break;
			default:
				break;
			}
			// Runs after every branch, so any click, including one rejected by proving(), locks
			// clicks for 2000 ms until message 1 arrives.
			isClick = false;
			handler.sendEmptyMessageDelayed(1, 2000);
		}
	};

	/**
	 * 验证是否可以查询
	 * 
	 * @return
	 */
	private boolean proving() {
		if (mTxtFromCity.getText().equals("")
				|| mTxtToCity.getText().equals("")) {

			ToastUtils.showToast(getApplicationContext(), "请输入城市信息");
			isClick = true;
			return false;
		} else {

			// Checked only after the city check passes; with no network, it shows a toast and
			// returns false.
			if (!Util.isNetworkConnected()) {
				Toast.makeText(IntegralActivity.this, "网络不可用",
						Toast.LENGTH_SHORT).show();
				isClick = true;
				return false;
			}
			return true;
		}
	}

	@Override
	protected void onResume() {
		// 获取上个页面传过来的数据
		sharedPreferences = getSharedPreferences("my_pref", MODE_PRIVATE);
		// Read on every resume, so values stored while another screen was in front are shown on
		// return.
		fromCityName = sharedPreferences.getString("from_city_name", "");
		fromCityEnglish = sharedPreferences.getString("from_city_english", "");
		fromCityCode = sharedPreferences.getString("from_city_code", "");
		toCityName = sharedPreferences.getString("to_city_name", "");
		toCityEnglish = sharedPreferences.getString("to_city_english", "");
		toCityCode = sharedPreferences.getString("to_city_code", "");

		// The name and the English name are joined with no separator.
		mTxtFromCity.setText(fromCityName + fromCityEnglish);
		mTxtToCity.setText(toCityName + toCityEnglish);

		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from a launched screen re-enables clicks at once, without waiting for the
		// delayed message.
		isClick = true;
	}

}
