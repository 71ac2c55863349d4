/*
 * Shows the member's saved cards in three tabs (all, hotel, airline), each tab hosting its own
 * child activity, plus buttons that open the card-sorting and add-card screens. A broadcast with
 * action "card_number" is registered in initEvent and unregistered in onDestroy. When it arrives,
 * the receiver checks the card table and the "my_pref" flags and either rebuilds the three tabs or
 * swaps in a single hidden tab showing CardNullActivity. The tab text colours and underline images
 * are kept in fields so the tab-change listener can restyle them.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.db.DBWrapper;

public class MembershipActivity extends TabActivity implements View.OnClickListener{
	private LinearLayout mLytEditCard;
	private Button mBtnAddCard;
	private TabHost mTabHost;
	private TextView mTxtAll,mTxtHotel,mTxtAirline;
	private ImageView mImgAllLine,mImgHotelLine,mImgAirlineLine;
	/**
	 * Guards against double taps: it is cleared on the first click and set again only in
	 * onRestart, so a second tap before the opened screen returns does nothing.
	 */
	private boolean isClick = true;
	private SharedPreferences mSp;
	private ReceiveBroadCast mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The same "my_pref" file holds the user_no_card, user_add_card and user_all_card flags
		// read by the receiver.
		mSp=getSharedPreferences("my_pref", MODE_PRIVATE);
		setContentView(R.layout.activity_membership);
		initEvent();
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		mLytEditCard = (LinearLayout) findViewById(R.id.lyt_edit_card);
		mBtnAddCard = (Button) findViewById(R.id.btn_addcard);
		mLytEditCard.setOnClickListener(this);
		mBtnAddCard.setOnClickListener(this);
		initTab();
		// The receiver must be registered here because onDestroy unregisters it unconditionally.
		mReceiver=new ReceiveBroadCast();
		IntentFilter filter=new IntentFilter();
		filter.addAction("card_number");
		registerReceiver(mReceiver, filter);
	}
	
	/**
	 * Receives "card_number" broadcasts and picks which layout to show from the current card count
	 * and the stored flags.
	 */
	private class ReceiveBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			//1.判断如果是新用户
			if (DBWrapper.getInstance(MembershipActivity.this).queryCards().size()==0&&
					mSp.getBoolean("user_no_card", false)&&mSp.getBoolean("user_add_card", false)) {
				// Reached when the database has no cards and both user_no_card and user_add_card
				// are true; the tabs are cleared before setContentView so that initTab can add the
				// three tabs again.
				mTabHost.clearAllTabs();
				setContentView(R.layout.activity_membership);
				mLytEditCard = (LinearLayout) findViewById(R.id.lyt_edit_card);
				mBtnAddCard = (Button) findViewById(R.id.btn_addcard);
				mLytEditCard.setOnClickListener(MembershipActivity.this);
				mBtnAddCard.setOnClickListener(MembershipActivity.this);
				initTab();
				// user_add_card is reset to false so that a later broadcast does not rebuild the
				// tabs again.
				SharedPreferences.Editor mEditor=mSp.edit();
				mEditor.putBoolean("user_add_card", false);
				mEditor.commit();
			//2.不是新用户且卡包为空
			}else if (mSp.getInt("user_all_card", -1)==0&&!mSp.getBoolean("user_no_card", false)) {
				initNoCardView();
			}
		}	
	}
	
	
	//卡包为空界面跳转
	private void initNoCardView() {
		mTabHost.clearAllTabs();
		setContentView(R.layout.activity_membership);
		mLytEditCard = (LinearLayout) findViewById(R.id.lyt_edit_card);
		mBtnAddCard = (Button) findViewById(R.id.btn_addcard);
		mLytEditCard.setOnClickListener(this);
		mBtnAddCard.setOnClickListener(this);
		mTabHost=getTabHost();
		// The tab strip is hidden, so the single tab tagged "all" fills the screen with
		// CardNullActivity.
		mTabHost.getTabWidget().setVisibility(View.GONE);
		mTabHost.addTab(mTabHost.newTabSpec("all").setIndicator("").setContent(
				new Intent(this, CardNullActivity.class)));
	}
	
	/**
	 * Each tab gets an indicator view inflated from its own layout; the text and underline views
	 * are kept in fields for the change listener.
	 */
	private void initTab() {
		mTabHost = getTabHost();
		View view = LayoutInflater.from(this).inflate(R.layout.btn_card_all,
				null);
		mTxtAll=(TextView)view.findViewById(R.id.txt_tab_all);
		mImgAllLine=(ImageView)view.findViewById(R.id.img_all_line);
		mTabHost.addTab(mTabHost.newTabSpec("all").setIndicator(view)
				.setContent(new Intent(this, PageMyCardAll.class)));// 设置第一个标签的视图
		
		view = LayoutInflater.from(this).inflate(R.layout.btn_card_hotel, null);
		mTxtHotel=(TextView)view.findViewById(R.id.txt_tab_hotel);
		mImgHotelLine=(ImageView)view.findViewById(R.id.img_hotel_line);
		mTabHost.addTab(mTabHost.newTabSpec("hotel").setIndicator(view)
				.setContent(new Intent(this, PageMyCardHotel.class)));// 设置第二个标签的视图

		view = LayoutInflater.from(this).inflate(R.layout.btn_card_airline,
				null);
		mTxtAirline=(TextView)view.findViewById(R.id.txt_tab_airline);
		mImgAirlineLine=(ImageView)view.findViewById(R.id.img_airline_line);
		mTabHost.addTab(mTabHost.newTabSpec("airline").setIndicator(view)
				.setContent(new Intent(this, PageMyCardAirline.class)));// 设置第三个标签的视图
		
		// Tab 0 is selected and styled by hand here because the change listener is attached only
		// afterwards.
		mTabHost.setCurrentTab(0);
		mTxtAll.setTextColor(getResources().getColor(R.color.select));
		mImgHotelLine.setVisibility(View.INVISIBLE);
		mImgAirlineLine.setVisibility(View.INVISIBLE);
		//设置标签的点击事件
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			// Every tab is reset to the normal colour with its underline hidden, and then only the
			// tab whose tag matches tabId is highlighted.
			@Override
			public void onTabChanged(String tabId) {
				mTxtAll.setTextColor(getResources().getColor(
						R.color.system_word));
				mTxtHotel.setTextColor(getResources().getColor(
						R.color.system_word));
				mTxtAirline.setTextColor(getResources().getColor(
						R.color.system_word));
				mImgAllLine.setVisibility(View.INVISIBLE);
				mImgHotelLine.setVisibility(View.INVISIBLE);
				mImgAirlineLine.setVisibility(View.INVISIBLE);
				switch (tabId) {
				case "all":
					mTxtAll.setTextColor(getResources().getColor(
							R.color.select));
					mImgAllLine.setVisibility(View.VISIBLE);
					break;
				case "hotel":
					mTxtHotel.setTextColor(getResources().getColor(
							R.color.select));
					mImgHotelLine.setVisibility(View.VISIBLE);
					break;
				case "airline":
					mTxtAirline.setTextColor(getResources().getColor(
							R.color.select));
					mImgAirlineLine.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
	}

	/**
	 * 重写onRestart
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		isClick=true;
	}
	
	/**
	 * 设置点击事件 1新增，2编辑会员账号
	 */
	@Override
	public void onClick(View v) {
		if (isClick) {
			isClick=false;
			switch (v.getId()) {
			case R.id.lyt_edit_card:
				Intent intent = new Intent(this, CardSortActivity.class);
				this.startActivity(intent);
				break;
			case R.id.btn_addcard:
				intent = new Intent(this, AddCardActivity.class);
				this.startActivity(intent);
				break;
			}
			// The transition is applied to the parent activity because this activity runs embedded
			// inside another one.
			this.getParent().overridePendingTransition(R.drawable.in_from_right,R.drawable.out_to_left);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in initEvent.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	
	
}
