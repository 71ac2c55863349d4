/*
 * Lists the membership clubs a user can add, split into hotel and airline tabs. onCreate builds
 * the two tabs, shows a progress dialog and requests the club list. onAfterConnect sorts each club
 * by clubType into one of two lists that back the tab adapters. Tapping a row passes the matching
 * ClubCard to AddCardGuideActivity under the "club" extra. An "ok" broadcast closes the screen,
 * and coming back to it can first open the gesture unlock screen, depending on stored lock
 * settings.
 */
package com.quaririx.ilepoints.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.adapter.ClubCardAdapter;
import com.quaririx.ilepoints.model.ClubCard;
import com.quaririx.ilepoints.model.ParseJson;
import com.quaririx.ilepoints.tools.Progress;
import com.quaririx.ilepoints.utils.HttpGetTask;
import com.quaririx.ilepoints.utils.LogWapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加会员卡
 *
 */
public class AddCardActivity extends TabActivity implements HttpGetTask.NetLinstener,AdapterView.OnItemClickListener {

	private LinearLayout mImgBack;
	private TextView mTxtHotel;
	private TextView mTxtAirline;
	private ImageView mImgHotelLine;
	private ImageView mImgAirlineLine;
	private ListView mLstHotel;
	private ListView mLstAirline;
	private TabHost mTabHost;
	/**
	 * Backs the hotel adapter; onItemClick positions index straight into it.
	 */
	private List<ClubCard> mListHotel=new ArrayList<ClubCard>();
	/**
	 * Backs the airline adapter in the same way.
	 */
	private List<ClubCard> mListAirline=new ArrayList<ClubCard>();

	/**
	 * 创建广播接受者实例
	 */
	private MyBroadcastReceiver mBroadcastReceiver=new MyBroadcastReceiver();
	/**
	 * Shown in initData and dismissed in onAfterConnect on both success and failure.
	 */
	private Progress pg = null;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_addcard);
		pg = new Progress(this);
		initEvent();
		// 注册广播接收者
		registerBoradcastReceiver();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		preferences=getSharedPreferences("my_pref", MODE_PRIVATE);
		Boolean is_home=preferences.getBoolean("home_lock", false);
		Boolean is_lock=preferences.getBoolean("lock", false);
		int home=preferences.getInt("home", 0);
		// The unlock screen opens only when "home" equals 1 and both "home_lock" and "lock" are
		// true; missing keys default to off.
		if (home==1&&is_home&&is_lock) {
			Intent intent=new Intent(AddCardActivity.this,UnlockGesturePasswordActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		}
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		mImgBack = (LinearLayout) findViewById(R.id.img_back);
		mImgBack.setOnClickListener(listener);

		mTabHost = getTabHost();

		// The page layout must be inflated into the tab content first, so that the two list views
		// below can be found by ID and used as tab contents.
		LayoutInflater.from(this).inflate(R.layout.page_club_card,
				mTabHost.getTabContentView(), true);

		// 酒店
		View view = LayoutInflater.from(this).inflate(R.layout.tab_addcard_hotel,
				null);
		mTxtHotel = (TextView) view.findViewById(R.id.txt_tab_hotel);
		mImgHotelLine = (ImageView) view.findViewById(R.id.img_hotel_line);
		// Looked up on the activity, not on the indicator view, because the list lives in the page
		// layout inflated above.
		mLstHotel = (ListView) findViewById(R.id.lst_addcard_hotel);
		mLstHotel.setOnItemClickListener(this);

		mTabHost.addTab(mTabHost
				.newTabSpec("hotel")
				.setIndicator(view)
				.setContent(R.id.lst_addcard_hotel));

		// 航空公司
		view = LayoutInflater.from(this).inflate(R.layout.tab_addcard_airline,
				null);
		mTxtAirline = (TextView) view.findViewById(R.id.txt_tab_airline);
		mImgAirlineLine = (ImageView) view.findViewById(R.id.img_airline_line);
		mLstAirline = (ListView) findViewById(R.id.lst_addcard_airline);
		mLstAirline.setOnItemClickListener(this);

		mTabHost.addTab(mTabHost.newTabSpec("airline")
				.setIndicator(view)
				.setContent(R.id.lst_addcard_airline));

		// No tab change listener is attached yet, so the default highlighting below is set by
		// hand.
		mTabHost.setCurrentTab(0);

		// Starts the network load; the result is handled in onAfterConnect.
		initData();

		// 设置默认选中
		mImgHotelLine.setBackgroundColor(getResources().getColor(R.color.select));
		mTxtHotel.setTextColor((getResources().getColor(R.color.select)));

		mImgAirlineLine.setVisibility(View.INVISIBLE);
		mTxtAirline.setTextColor((getResources().getColor(R.color.system_word)));

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				// Any tab other than "hotel" is treated as the airline tab.
				if (tabId.equals("hotel")) {

					mImgHotelLine.setVisibility(View.VISIBLE);
					mImgHotelLine.setBackgroundColor(getResources().getColor(R.color.select));
					mTxtHotel.setTextColor((getResources().getColor(R.color.select)));

					mImgAirlineLine.setVisibility(View.INVISIBLE);
					mTxtAirline.setTextColor((getResources().getColor(R.color.system_word)));

				} else {

					mImgAirlineLine.setVisibility(View.VISIBLE);
					mImgAirlineLine.setBackgroundColor(getResources().getColor(R.color.select));
					mTxtAirline.setTextColor((getResources().getColor(R.color.select)));

					mImgHotelLine.setVisibility(View.INVISIBLE);
					mTxtHotel.setTextColor((getResources().getColor(R.color.system_word)));

				}
			}
		});

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		pg.setMessage("加载中……");
		pg.show();
		HttpGetTask task = new HttpGetTask();
		task.setNetLinstener(this);
		task.execute("http://service.example/services/v1/club?refresh=true", "club_card");
	}

	@Override
	public void onBeforeConnect() {

	}

	@Override
	public void onAfterConnect(String[] array) {
		new ParseJson();
		// A null list means the request failed or the reply could not be parsed, and it leads to
		// the network message.
		List<ClubCard> list = ParseJson.getClubCards(array[0]);
		if (list != null) {
			for (ClubCard c : list) {
				// clubType 1 marks a hotel club; every other value goes to the airline tab.
				if (c.clubType == 1) {
					mListHotel.add(c);
				} else {
					mListAirline.add(c);
				}
				LogWapper.e("TAG", c.clubDisplayname + "-" + c.sysIconUrl + "-");
			}

			// The adapters wrap the same lists that onItemClick reads, so row positions match list
			// indices.
			ClubCardAdapter adapter = new ClubCardAdapter(
					AddCardActivity.this, mListHotel);
			mLstHotel.setAdapter(adapter);

			adapter = new ClubCardAdapter(
					AddCardActivity.this, mListAirline);
			mLstAirline.setAdapter(adapter);

			pg.dismiss();
		} else {
			pg.dismiss();
			Toast.makeText(AddCardActivity.this, "请检查网络连接",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onProgressChanged(int progress, int max) {

	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				finish();
				overridePendingTransition(R.drawable.in_from_left, R.drawable.out_to_right);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 俱乐部列表点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.lst_addcard_airline:
			// The chosen ClubCard is passed whole as the "club" extra.
			Intent intent = new Intent(AddCardActivity.this, AddCardGuideActivity.class);
			intent.putExtra("club", mListAirline.get(position));
			startActivity(intent);
			break;

		case R.id.lst_addcard_hotel:
			intent = new Intent(AddCardActivity.this, AddCardGuideActivity.class);
			intent.putExtra("club", mListHotel.get(position));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 注册广播
	 */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        // Only the "ok" action is listened for; the receiver is registered in onCreate and
        // unregistered in onDestroy.
        myIntentFilter.addAction("ok");

        //注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * 自定义广播接受者
     *
     */
    private class MyBroadcastReceiver extends BroadcastReceiver{

    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// 接收到广播，finish
    		AddCardActivity.this.finish();
    	}
    }

	/**
	 * activity销毁回调
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(mBroadcastReceiver);

		// 清空列表
		mListHotel.clear();
		mListAirline.clear();
	}

}
