/*
 * Lets the user pick a departure and an arrival city and a round-trip flag, then opens the query
 * result screen. onResume reads the chosen cities from the "my_pref" shared preferences into two
 * text views, and a text watcher enables the query button only when both are non-empty. One click
 * listener sends the two city rows to QueryCityActivity and the button to QueryResultActivity.
 * After any click, a handler message re-arms isClick two seconds later, so repeated clicks within
 * that window do nothing.
 */
package com.quaririx.ilepoints.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.activity.QueryCityActivity;
import com.quaririx.ilepoints.activity.QueryResultActivity;
import com.quaririx.ilepoints.utils.Util;

public class TicketConvertFragment extends Fragment {
	private View mView;
	private TextView mTxtFromCity;
	private TextView mTxtToCity;
	private CheckBox mChbBackDistance;
	private RelativeLayout mLytFrom;
	private RelativeLayout mLytTo;
	private Button mBtnQuery;
	
	private SharedPreferences sharedPreferences;
	private String fromCityEnglish;
	private String fromCityName;
	private String fromCityCode;
	private String toCityEnglish;
	private String toCityName;
	private String toCityCode;
	private boolean isRoundTrip;

	/**
	 * Cleared at the end of every click; set back to true by handler message 1, by onResume and by
	 * a failed proving().
	 */
	private boolean isClick = true;    //控制查询按钮的连续点击
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			//如果按下按钮不到2秒再次按下，则不进行有效点击，连续点击无效
			switch(msg.what){
			case 1:
				isClick = true;
				break;
			}
		};
	};
	
	/**
	 * Only afterTextChanged acts, and both city views share this watcher, so each change re-checks
	 * both texts.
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
			// Example: departure set and arrival empty gives the disabled background and a button
			// that ignores taps.
			if(!mTxtFromCity.getText().toString().isEmpty() && !mTxtToCity.getText().toString().isEmpty()) {
				mBtnQuery.setBackgroundResource(R.drawable.selector_bg_btn);
				mBtnQuery.setEnabled(true);
			}
			else {
				mBtnQuery.setBackgroundResource(R.drawable.select_btn_disable);
				mBtnQuery.setEnabled(false);
			}
		}
	};
	
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lyt_fromcity:
				// 出发城市
				if (isClick) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), QueryCityActivity.class);
					// The "city" extra tells QueryCityActivity which end of the trip is being
					// chosen.
					intent.putExtra("city", "from_city");
					startActivity(intent);
					// The slide transition is applied on the parent of the fragment's activity.
					getActivity()
					.getParent()
					.overridePendingTransition(R.drawable.in_from_right,
							R.drawable.out_to_left);
				}
				break;
			case R.id.lyt_tocity:
				// 到达城市
				if (isClick) {
					Intent intent = new Intent(getActivity(), QueryCityActivity.class);
					intent.putExtra("city", "to_city");
					startActivity(intent);
					getActivity().getParent().overridePendingTransition(R.drawable.in_from_right,
							R.drawable.out_to_left);
				}
				break;
			case R.id.btn_query:
				// 查询
				if (proving() && isClick) {
					Intent intent = new Intent(getActivity(), QueryResultActivity.class);
					// Only the names and codes are sent; the English names are used just for
					// display.
					intent.putExtra("from_city", fromCityName);
					intent.putExtra("from_city_code", fromCityCode);
					intent.putExtra("to_city", toCityName);
					intent.putExtra("to_city_code", toCityCode);
					intent.putExtra("roundtrip", isRoundTrip);
					startActivity(intent);
					getActivity().getParent().overridePendingTransition(R.drawable.in_from_right,
							R.drawable.out_to_left);
				}
				break;
			}
			// Runs after every branch, including a failed proving(), so each click locks all three
			// targets for 2000 ms.
			isClick = false;
			handler.sendEmptyMessageDelayed(1, 2000);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_ticket_convert,
				container, false);
		mTxtFromCity = (TextView) mView.findViewById(R.id.txt_from_city);
		mTxtToCity = (TextView) mView.findViewById(R.id.txt_to_city);
		mChbBackDistance = (CheckBox) mView.findViewById(R.id.img_back_distance);
		mLytFrom = (RelativeLayout) mView.findViewById(R.id.lyt_fromcity);
		mLytTo = (RelativeLayout) mView.findViewById(R.id.lyt_tocity);
		mBtnQuery = (Button) mView.findViewById(R.id.btn_query);
		
		mTxtFromCity.addTextChangedListener(textListener);
		mTxtToCity.addTextChangedListener(textListener);
		
		mLytFrom.setOnClickListener(listener);
		mLytTo.setOnClickListener(listener);
		mBtnQuery.setOnClickListener(listener);
		// The checkbox only records the flag; it takes effect when the query intent is built.
		mChbBackDistance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isRoundTrip = isChecked;
			}
		});
		return mView;
	}
	
	@Override
	public void onResume() {
		// Re-read on every resume, so a city saved by QueryCityActivity shows on return. Missing
		// keys give "", which leaves the text empty and the watcher disables the button.
		sharedPreferences = getActivity().getSharedPreferences("my_pref",
                Context.MODE_PRIVATE);
		fromCityName = sharedPreferences.getString("from_city_name", "");
		fromCityEnglish = sharedPreferences.getString("from_city_english", "");
		fromCityCode = sharedPreferences.getString("from_city_code", "");
		toCityName = sharedPreferences.getString("to_city_name", "");
		toCityEnglish = sharedPreferences.getString("to_city_english", "");
		toCityCode = sharedPreferences.getString("to_city_code", "");
		
		// The display text is the name followed directly by the English name, with no separator.
		mTxtFromCity.setText(fromCityName + fromCityEnglish);
		mTxtToCity.setText(toCityName + toCityEnglish);
		super.onResume();
		// Re-arms clicks when returning from a started screen, even if the delayed message has not
		// yet arrived.
		isClick = true;
	}
	
	/** 录入内容验证*/
	private boolean proving() {
		if (mTxtFromCity.getText().toString().equals("")
				|| mTxtToCity.getText().toString().equals("")) {
			Toast.makeText(getActivity(), "\u8bf7\u8f93\u5165\u57ce\u5e02\u4fe1\u606f", Toast.LENGTH_SHORT).show();
			isClick = true;
			return false;
		}
		if (!Util.isNetworkConnected()) {
			Toast.makeText(getActivity(), "\u7f51\u7edc\u4e0d\u53ef\u7528", Toast.LENGTH_SHORT).show();
			isClick = true;
			return false;
		}
		return true;
	}

}
