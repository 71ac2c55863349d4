/*
 * Shows the promotions that have not yet ended, with running ones first and upcoming ones after,
 * and lets the user narrow them through three header dropdowns: category, club and ordering.
 * onCreate loads all promotions from PromotionSort and registers a local broadcast receiver, and
 * onCreateView wires the headers and fills the list. Each header opens a PopupWindow that is built
 * lazily, and a choice there updates mType, mClub, mSort or mItem. sortAndFilterPromotions then
 * runs the ordering, category, club-type and club-name stages in turn and passes the result to
 * initPromotionListView, which splits it and rebinds the adapter. Tapping a row opens
 * PromotionDetails, and a received broadcast swaps an edited promotion into the shown list by id.
 */
package com.quaririx.ilepoints.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.activity.PromotionDetails;
import com.quaririx.ilepoints.adapter.ClubNameAdapter;
import com.quaririx.ilepoints.adapter.PromotionalAdapter;
import com.quaririx.ilepoints.controller.ClubName;
import com.quaririx.ilepoints.controller.PromotionSort;
import com.quaririx.ilepoints.model.Promotion;
import com.quaririx.ilepoints.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠fragment
 * 
 */
public class PromotionFragment extends Fragment {

	private ListView mLstPromotion;
	private View mView, mBlackView, mTypeView, mClubView, mSortView;
	private PopupWindow mPopupWindowType, mPopupWindowClub, mPopupWindowSort,
			mCurrentPopupWindow;
	private TextView mTxtPromotionType, mTxtPromotionClub, mTxtPromotionSort,
			mTxtViewType, mTxtViewClub, mTxtViewSort, mTxtView;
	/**
	 * Width in pixels, read once in onCreate; the category and ordering popups are a third of it
	 * wide, and the club popup is full width.
	 */
	private int mScreenWidth;
	// 初始筛选条件参数
	private int mType, mClub, mSort, mItem;
	/**
	 * Captured once in onCreate, so every running, upcoming or expired split uses this instant
	 * rather than the time of a later refresh.
	 */
	private long currentTime;
	/**
	 * mListPromotion holds the latest filter result. mListRunPromotion is the list the adapter
	 * shows and that row clicks index into. mListFuturePromotion is scratch space for
	 * initPromotionListView.
	 */
	private List<Promotion> mListPromotion, mListSort, mListType, mListClub,
			mListFuturePromotion, mListRunPromotion;
	private int mFlagListView;
	private PromotionSort mPromotionSort;
	private ClubName mClubName;
	private ListView mLstClubName;
	private ClubNameAdapter clubNameAdapter;
	private PromotionalAdapter mPromotionalAdapter;
	private String mStrClubName;
	/**
	 * Registered in initReceiver during onCreate and unregistered in onDestroy, so it lives as
	 * long as the fragment.
	 */
	private ReceiveBroadCast mReceiver;
	/**
	 * Hidden whenever no running or upcoming promotion is left to show.
	 */
	private FrameLayout mLytPromotion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		// onCreate runs after the fragment is attached, so getActivity is available here.
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		// 获取系统当前时间(毫秒)
		currentTime = Util.getCurrentTime();
		mPromotionSort = new PromotionSort(getActivity());
		// 初始化参数
		mType = 0;
		mClub = 0;
		mSort = 0;
		mItem = 0;
		mStrClubName = "所有";
		mClubName = new ClubName(getActivity());
		// 获取所有优惠数据
		mListPromotion = mPromotionSort.getAllPromotion();
		// Also creates the two lists that initPromotionListView clears, so it must run before
		// onCreateView.
		initReceiver();
	}

	/**
	 * 初始化广播接收器
	 */
	private void initReceiver() {
		mListRunPromotion = new ArrayList<Promotion>();
		mListFuturePromotion = new ArrayList<Promotion>();
		mReceiver = new ReceiveBroadCast();
		// 创建IntentFilter对象
		IntentFilter filter = new IntentFilter();
		// 指定BroadcastReceiver监听的Action
		filter.addAction("promotiondatachanged");
		// 注册BroadcastReceiver (app-local: other apps' broadcasts never reach it)
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_promotion, container, false);
		mBlackView = mView.findViewById(R.id.view_black);
		mTxtPromotionType = (TextView) mView.findViewById(R.id.txt_sort1);
		mTxtPromotionClub = (TextView) mView.findViewById(R.id.txt_sort2);
		mTxtPromotionSort = (TextView) mView.findViewById(R.id.txt_sort3);
		mLstPromotion = (ListView) mView.findViewById(R.id.lst_promotion);
		mLytPromotion = (FrameLayout) mView.findViewById(R.id.lyt_promotion);
		// 绑定筛选器监听器
		mTxtPromotionType.setOnClickListener(Listener);
		mTxtPromotionClub.setOnClickListener(Listener);
		mTxtPromotionSort.setOnClickListener(Listener);
		mLstPromotion.setOnItemClickListener(itemClickListener);
		// 初始化Listview
		initPromotionListView(mListPromotion);

		return mView;
	}

	/**
	 * 改变优惠Listview
	 */
	private void initPromotionListView(List<Promotion> list) {
		// 分析最近需要进行的优惠
		int futurePromotion = 0;
		// Both lists are reused across calls, so they are emptied before reclassifying.
		mListFuturePromotion.clear();
		mListRunPromotion.clear();
		for (int i = 0; i < list.size(); i++) {
			// 筛选后的Promotion列表，选择结束时间大于当前时间的
			if (list.get(i).endDate > currentTime) {
				// 进行中的
				if (list.get(i).startDate < currentTime) {
					mListRunPromotion.add(list.get(i));
				}
				// 即将进行的
				else {
					mListFuturePromotion.add(list.get(i));
				}
			}
		}
		// futurePromotion stays 0 when nothing is upcoming. Otherwise it is the id of the first
		// upcoming entry in the incoming order, which depends on the chosen ordering.
		if (mListFuturePromotion.size() > 0) {
			futurePromotion = mListFuturePromotion.get(0).idPromotion;
		}
		// Appends the upcoming entries after the running ones, so the example above shows [A, B]
		// and the adapter gets B's id.
		for (int i = 0; i < mListFuturePromotion.size(); i++) {
			// 在进行中的优惠之后添加即将进行的优惠
			mListRunPromotion.add(mListFuturePromotion.get(i));
		}
		if (mListRunPromotion.size() == 0) {
			mLytPromotion.setVisibility(View.GONE);
		} else {
			mLytPromotion.setVisibility(View.VISIBLE);
		}
		// A new adapter is built on each call over the same mListRunPromotion instance, which the
		// receiver and row clicks both use.
		mPromotionalAdapter = new PromotionalAdapter(getActivity(),
				mListRunPromotion, futurePromotion);
		mLstPromotion.setAdapter(mPromotionalAdapter);
	}

	/**
	 * 筛选器监听事件
	 */
	private View.OnClickListener Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.txt_sort1:
				setPopupWindowDrop(R.layout.pop_sort_1, mTxtPromotionType,
						mScreenWidth / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
				break;
			case R.id.txt_sort2:
				setPopupWindowDrop(R.layout.pop_sort_2, mTxtPromotionClub, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				break;
			case R.id.txt_sort3:
				setPopupWindowDrop(R.layout.pop_sort_3, mTxtPromotionSort,
						mScreenWidth / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
				break;
			default:
				break;
			}
			// Dims the content behind the popup; the dismiss listener set in setPopupWindowDrop
			// hides it again.
			mBlackView.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * 设置分类粒度文字的颜色
	 * 
	 * @param v
	 *            TextView
	 */
	private void setTypeTextColor(View v) {
		// Restores the previously highlighted option before highlighting the tapped one. It is set
		// to the "all" option when the popup is inflated, so after that there is always a previous
		// one.
		if (mTxtViewType != null) {
			mTxtViewType.setBackgroundResource(R.color.list_color);
			mTxtViewType.setTextColor(this.getResources()
					.getColor(R.color.black));
		}
		mTxtViewType = (TextView) v;
		mTxtViewType.setTextColor(this.getResources()
				.getColor(R.color.select));
		mTxtViewType.setBackgroundResource(R.color.white);
	}

	/**
	 * 设置俱乐部文字的颜色
	 * 
	 * @param v
	 *            TextView
	 */
	private void setClubTextColor(View v) {
		if (mTxtViewClub != null) {
			mTxtViewClub.setBackgroundResource(R.color.list_color);
			mTxtViewClub.setTextColor(this.getResources()
					.getColor(R.color.black));
		}
		mTxtViewClub = (TextView) v;
		mTxtViewClub.setTextColor(this.getResources()
				.getColor(R.color.select));
		mTxtViewClub.setBackgroundResource(R.color.white);
	}

	/**
	 * 设置排序文字的颜色
	 * 
	 * @param v
	 *            TextView
	 */
	private void setSortTextColor(View v) {
		if (mTxtViewSort != null) {
			mTxtViewSort.setBackgroundResource(R.color.list_color);
			mTxtViewSort
					.setTextColor(this.getResources().getColor(R.color.black));
		}
		mTxtViewSort = (TextView) v;
		mTxtViewSort.setTextColor(this.getResources()
				.getColor(R.color.select));
		mTxtViewSort.setBackgroundResource(R.color.white);
	}

	/**
	 * 改变Listview数据
	 * 
	 */
	private void sortAndFilterPromotions() {
		// Fresh lists each pass, because the case-0 branches below assign lists by reference.
		// Adding into an old list could append to another stage's list.
		mListSort = new ArrayList<Promotion>();
		mListType = new ArrayList<Promotion>();
		mListClub = new ArrayList<Promotion>();
		mListPromotion = new ArrayList<Promotion>();
		// 分情况获取分类排序结果
		switch (mSort) {
		case 0:
			mListSort = mPromotionSort.getAllPromotion();
			break;
		case 1:
			mListSort = mPromotionSort.getAllStartTimePromotion();
			break;
		case 2:
			mListSort = mPromotionSort.getAllEndTimePromotion();
			break;
		case 3:
			mListSort = mPromotionSort.getAllHotPromotion();
			break;
		}
		// 继续分情况对已分类的排序后结果进行分组
		switch (mType) {
		case 0:
			mListType = mListSort;
			break;
		case 1:
			for (int i = 0; i < mListSort.size(); i++) {
				if (mListSort.get(i).isBound) {
					mListType.add(mListSort.get(i));
				}
			}
			break;
		case 2:
			for (int i = 0; i < mListSort.size(); i++) {
				if (mListSort.get(i).recommend) {
					mListType.add(mListSort.get(i));
				}
			}
			break;
		}
		// 继续分情况对已分类的排序后结果进行俱乐部筛选
		switch (mClub) {
		case 0:
			mListClub = mListType;
			break;
		case 1:
			for (int i = 0; i < mListType.size(); i++) {
				if (mListType.get(i).clubType == 1) {
					mListClub.add(mListType.get(i));
				}
			}
			break;
		case 2:
			for (int i = 0; i < mListType.size(); i++) {
				if (mListType.get(i).clubType == 2) {
					mListClub.add(mListType.get(i));
				}
			}
			break;
		}
		// 筛选俱乐部名称
		if (mItem != 0) {
			// 俱乐部类型分类
			switch (mClub) {
			// 所有俱乐部
			case 0:
				// 在选择出同一类别的前提下选择出俱乐部名称一样的
				for (int i = 0; i < mListClub.size(); i++) {
					if (mClubName.getAllClubName().get(mItem)
							.get("clubname")
							.equals(mListClub.get(i).clubDisplayname)) {
						mListPromotion.add(mListClub.get(i));
					}
				}
				break;
			// 酒店俱乐部
			case 1:
				for (int i = 0; i < mListClub.size(); i++) {
					if (mClubName.getHotelClubName().get(mItem)
							.get("clubname")
							.equals(mListClub.get(i).clubDisplayname)) {
						mListPromotion.add(mListClub.get(i));
					}
				}
				break;
			// 航空俱乐部
			case 2:
				for (int i = 0; i < mListClub.size(); i++) {
					if (mClubName.getAirlineClubName().get(mItem)
							.get("clubname")
							.equals(mListClub.get(i).clubDisplayname)) {
						mListPromotion.add(mListClub.get(i));
					}
				}
				break;
			}
		} else {
			mListPromotion = mListClub;
		}
		// 最终根据所有项排好序的推广列表
		initPromotionListView(mListPromotion);
	}

	/**
	 * 设置各个PopupWindow的布局并显示
	 * 
	 * @param layout
	 *            布局资源
	 * @param anchor
	 *            依附
	 * @param width
	 *            宽
	 * @param height
	 *            高
	 */
	private void setPopupWindowDrop(int layout, View anchor, int width,
			int height) {
		// Each layout goes through up to three recursive steps: inflate the content and bind its
		// options, then create the PopupWindow, then show it. Only the showing step sets mTxtView
		// and mCurrentPopupWindow.
		switch (layout) {
		case R.layout.pop_sort_1:
			if (mTypeView != null) {
				if (mPopupWindowType != null) {
					mPopupWindowType.showAsDropDown(anchor);
					mTxtView = mTxtPromotionType;
					mCurrentPopupWindow = mPopupWindowType;
				} else {
					// Focusable with outside touch enabled; the background drawable is set so that
					// taps outside the popup dismiss it.
					mPopupWindowType = new PopupWindow(mTypeView, width, height);
					mPopupWindowType.setFocusable(true);
					mPopupWindowType.setOutsideTouchable(true);
					mPopupWindowType.setBackgroundDrawable(new BitmapDrawable());
					setPopupWindowDrop(layout, anchor, width, height);
				}
			} else {
				// 填充视图
				mTypeView = getActivity().getLayoutInflater().inflate(layout,
						null);
				TextView mTxtAllPromotion = (TextView) mTypeView
						.findViewById(R.id.txt_sort_all_promotion);
				TextView mTxtAboutMe = (TextView) mTypeView
						.findViewById(R.id.txt_sort_about_me);
				TextView mTxtLepointsRecommend = (TextView) mTypeView
						.findViewById(R.id.txt_sort_lepoints_recommend);
				// The "all" option starts as the highlighted choice, so the colour helpers always
				// have a previous view to reset.
				mTxtViewType = mTxtAllPromotion;
				// 绑定数据
				mTxtAllPromotion.setOnClickListener(popupWindowDropItemListener);
				mTxtAboutMe.setOnClickListener(popupWindowDropItemListener);
				mTxtLepointsRecommend
						.setOnClickListener(popupWindowDropItemListener);
				// 初始化PopupWindow
				setPopupWindowDrop(layout, anchor, width, height);
			}
			break;
		case R.layout.pop_sort_2:
			if (mClubView != null) {
				if (mPopupWindowClub != null) {
					mPopupWindowClub.showAsDropDown(anchor);
					mTxtView = mTxtPromotionClub;
					mCurrentPopupWindow = mPopupWindowClub;
				} else {
					mPopupWindowClub = new PopupWindow(mClubView, width, height);
					mPopupWindowClub.setFocusable(true);
					mPopupWindowClub.setOutsideTouchable(true);
					mPopupWindowClub.setBackgroundDrawable(new BitmapDrawable());
					setPopupWindowDrop(layout, anchor, width, height);
				}
			} else {
				// 填充视图
				mClubView = getActivity().getLayoutInflater().inflate(layout,
						null);
				TextView mTxtAllClub = (TextView) mClubView
						.findViewById(R.id.txt_sort_club_all);
				TextView mTxtHotel = (TextView) mClubView
						.findViewById(R.id.txt_sort_club_hotel);
				TextView mTxtAirline = (TextView) mClubView
						.findViewById(R.id.txt_sort_club_airline);
				mTxtViewClub = mTxtAllClub;
				// Looked up before setClubNameListView, which binds the adapter to this ListView.
				mLstClubName = (ListView) mClubView
						.findViewById(R.id.lst_club_name);
				// 绑定数据
				mTxtAllClub.setOnClickListener(popupWindowDropItemListener);
				mTxtHotel.setOnClickListener(popupWindowDropItemListener);
				mTxtAirline.setOnClickListener(popupWindowDropItemListener);
				// 初始化ListView
				setClubNameListView(mClub);
				setPopupWindowDrop(layout, anchor, width, height);
			}
			break;
		case R.layout.pop_sort_3:
			if (mSortView != null) {
				if (mPopupWindowSort != null) {
					mPopupWindowSort.showAsDropDown(anchor);
					mTxtView = mTxtPromotionSort;
					mCurrentPopupWindow = mPopupWindowSort;
				} else {
					mPopupWindowSort = new PopupWindow(mSortView, width, height);
					mPopupWindowSort.setFocusable(true);
					mPopupWindowSort.setOutsideTouchable(true);
					mPopupWindowSort.setBackgroundDrawable(new BitmapDrawable());
					setPopupWindowDrop(layout, anchor, width, height);
				}
			} else {
				// 填充视图
				mSortView = getActivity().getLayoutInflater().inflate(layout,
						null);
				TextView mTxtDefault = (TextView) mSortView
						.findViewById(R.id.txt_sort_default);
				TextView mTxtStart = (TextView) mSortView
						.findViewById(R.id.txt_sort_start);
				TextView mTxtEnd = (TextView) mSortView
						.findViewById(R.id.txt_sort_end);
				TextView mTxtHot = (TextView) mSortView
						.findViewById(R.id.txt_sort_hot);
				mTxtViewSort = mTxtDefault;
				// 绑定数据
				mTxtDefault.setOnClickListener(popupWindowDropItemListener);
				mTxtStart.setOnClickListener(popupWindowDropItemListener);
				mTxtEnd.setOnClickListener(popupWindowDropItemListener);
				mTxtHot.setOnClickListener(popupWindowDropItemListener);
				// 初始化PopupWindow
				setPopupWindowDrop(layout, anchor, width, height);
			}
			break;
		}

		// Every recursion level falls through to here after the inner call returns. The values
		// come from the innermost showing step, so the listener is attached to the popup that was
		// just shown.
		mTxtView.setBackgroundResource(R.color.white);
		// 监听PopupWindow退出事件，将对PopupWindow的设置设置为初始状态
		mCurrentPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					public void onDismiss() {
						mBlackView.setVisibility(View.GONE);
						mTxtView.setBackgroundResource(R.drawable.selector_spinner_sort);
					}
				});
	}

	/**
	 * 设置不同的俱乐部ListView适配器
	 * 
	 * @param clubType
	 *            俱乐部类型
	 */
	private void setClubNameListView(int clubType) {
		// Each case binds the same name list that sortAndFilterPromotions indexes with mItem for
		// that club type, and passes mStrClubName along with it.
		switch (clubType) {
		case 0:
			clubNameAdapter = new ClubNameAdapter(getActivity(),
					mClubName.getAllClubName(), mStrClubName);
			break;
		case 1:
			clubNameAdapter = new ClubNameAdapter(getActivity(),
					mClubName.getHotelClubName(), mStrClubName);
			break;
		case 2:
			clubNameAdapter = new ClubNameAdapter(getActivity(),
					mClubName.getAirlineClubName(), mStrClubName);
			break;
		}
		mLstClubName.setAdapter(clubNameAdapter);
		// The promotion list shares this listener, which tells the two apart by the parent's id.
		mLstClubName.setOnItemClickListener(itemClickListener);
	}

	/**
	 * 排序项的监听事件
	 */
	private View.OnClickListener popupWindowDropItemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Category and ordering choices break out to re-filter and dismiss. Club-type choices
			// return early: they only reset mItem and rebind the name list, leaving the popup open
			// until a name is picked.
			switch (v.getId()) {
			// 分类筛选
			case R.id.txt_sort_all_promotion:
				// 所有优惠
				mType = 0;
				mTxtPromotionType.setText("全部优惠");
				setTypeTextColor(v);
				break;
			case R.id.txt_sort_about_me:
				// 与我相关
				mType = 1;
				mTxtPromotionType.setText("与我相关");
				setTypeTextColor(v);
				break;
			case R.id.txt_sort_lepoints_recommend:
				// 乐分推荐
				mType = 2;
				mTxtPromotionType.setText("乐分推荐");
				setTypeTextColor(v);
				break;
			// 俱乐部筛选
			case R.id.txt_sort_club_all:
				mClub = 0;
				// mItem indexes the name list of mClub, so a new type starts at its "all" entry
				mItem = 0;
				setClubTextColor(v);
				setClubNameListView(mClub);
				return;
			case R.id.txt_sort_club_hotel:
				mClub = 1;
				mItem = 0;
				setClubTextColor(v);
				setClubNameListView(mClub);
				return;
			case R.id.txt_sort_club_airline:
				mClub = 2;
				mItem = 0;
				setClubTextColor(v);
				setClubNameListView(mClub);
				return;
			// 时间筛选
			case R.id.txt_sort_default:
				mSort = 0;
				setSortTextColor(v);
				mTxtPromotionSort.setText("默认排序");
				break;
			case R.id.txt_sort_start:
				mSort = 1;
				setSortTextColor(v);
				mTxtPromotionSort.setText("按开始时间");
				break;
			case R.id.txt_sort_end:
				mSort = 2;
				setSortTextColor(v);
				mTxtPromotionSort.setText("按结束时间");
				break;
			case R.id.txt_sort_hot:
				mSort = 3;
				setSortTextColor(v);
				mTxtPromotionSort.setText("按热度");
				break;
			}
			sortAndFilterPromotions();
			mCurrentPopupWindow.dismiss();
		}
	};

	/**
	 * ListView的监听事件
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (parent.getId()) {
			case R.id.lst_promotion:
				mFlagListView = 1;
				Intent intent = new Intent(getActivity(),
						PromotionDetails.class);
				// position indexes mListRunPromotion, the adapter's list with running entries
				// first and upcoming after. Putting a Promotion as an extra requires it to be
				// Serializable or Parcelable.
				intent.putExtra("promotional",
						mListRunPromotion.get(position));
				getActivity().startActivity(intent);
				break;
			case R.id.lst_club_name:
				// 改变所选俱乐部名字
				switch (mClub) {
				case 0:
					mTxtPromotionClub.setText(mClubName
							.getAllClubName().get(position).get("clubname"));
					break;
				case 1:
					mTxtPromotionClub.setText(mClubName
							.getHotelClubName().get(position).get("clubname"));
					break;
				case 2:
					mTxtPromotionClub.setText(mClubName
							.getAirlineClubName().get(position).get("clubname"));
					break;
				}
				// Kept so that the rebuilt club popup passes the current name to its adapter.
				mStrClubName = mTxtPromotionClub.getText().toString();
				// Dropping the view and window makes the next tap on the club header inflate them
				// again and rebuild the name list for the current mClub and name.
				mClubView = null;
				mPopupWindowClub = null;
				clubNameAdapter.notifyDataSetChanged();
				// 记录当前所选择的ClubName的position
				mItem = position;
				// 根据所有项排序后最终需要的推广列表
				sortAndFilterPromotions();
				mCurrentPopupWindow.dismiss();
				break;
			}
		}
	};

	/**
	 * 广播接收者（更新优惠列表）
	 */
	private class ReceiveBroadCast extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// getExtras is dereferenced, so a broadcast must carry the "promotion" extra.
			Promotion mPromotion = (Promotion) intent.getExtras().get(
					"promotion");
			// 更新优惠数据
			mPromotionSort.setPromotion(mPromotion);
			// 改变mListRunPromotion中数据
			for (int i = 0; i < mListRunPromotion.size(); i++) {
				// Matched by idPromotion, and only the shown list is updated; mListPromotion keeps
				// the old object until the next filter pass.
				if (mPromotion.idPromotion == mListRunPromotion.get(i).idPromotion) {
					mListRunPromotion.set(i, mPromotion);
				}
			}
			mPromotionalAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		// 注销BroadcastReceiver
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
		super.onDestroy();
	}
}
