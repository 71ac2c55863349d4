/*
 * Shows the current user's favorite promotions that have not yet ended, running ones first and
 * upcoming ones after. getData requests the user's promotions that end no earlier than thirty days
 * ago. getFavouitePromotion splits the favorites in the parsed reply into running and future lists
 * and merges them. It then binds the merged list, or hides the section when the list is empty. A
 * fetch starts when the view is created, whenever the fragment becomes visible again, and on each
 * local "promotiondatachanged" broadcast. The receiver for that broadcast is registered in
 * onCreate and removed in onDestroy.
 */
package com.quaririx.ilepoints.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.activity.PromotionDetails;
import com.quaririx.ilepoints.adapter.PromotionalAdapter;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.model.ParseJson;
import com.quaririx.ilepoints.model.Promotion;
import com.quaririx.ilepoints.utils.HttpGetTask;
import com.quaririx.ilepoints.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FavoriteFragment extends Fragment {

	private View mView;

	private LinearLayout mLytPromotion;

	private PromotionalAdapter mAdapter;
	private ListView mLstPromotion;
	/**
	 * Last parsed reply, including promotions that are not favorites.
	 */
	private List<Promotion> list;

	/**
	 * Reused as the adapter's data: cleared and refilled on every reply, running promotions first
	 * and future ones after.
	 */
	private List<Promotion> mListFavorite;
	private List<Promotion> mRunist;
	private List<Promotion> mFutureList;
	/**
	 * Time the lists were last filtered against, compared directly with Promotion.startDate and
	 * endDate.
	 */
	private long currentTime;

	private ReceiveBroadCast mReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		currentTime = Util.getCurrentTime();
		mListFavorite = new ArrayList<Promotion>();
		mRunist = new ArrayList<Promotion>();
		mFutureList = new ArrayList<Promotion>();
		mReceiver = new ReceiveBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("promotiondatachanged");
		// Registered in onCreate and removed in onDestroy, so the receiver lives as long as the
		// fragment, not just its view.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_favorite, container, false);
		mLytPromotion = (LinearLayout) mView
				.findViewById(R.id.lyt_favorite_promotion);
		mLstPromotion = (ListView) mView.findViewById(R.id.lst_promotion);
		mLstPromotion.setOnItemClickListener(itemClickLinstener);
		getData();
		return mView;
	}

	private void getData() {
		HttpGetTask task = new HttpGetTask();
		task.setNetLinstener(netListener); 
		try {
			// The date is URL-encoded before it goes into the query; if encoding fails, no request
			// is sent.
			task.execute("http://api.example/services/v1/promotion?endDateLow="
					+ URLEncoder.encode(getLastMonthTime(), "UTF-8")   
					+ "&userId=" + UserContant.USERID);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	private HttpGetTask.NetLinstener netListener = new HttpGetTask.NetLinstener() {
		@Override
		public void onProgressChanged(int precent, int total) {
		}

		@Override
		public void onBeforeConnect() {
		}

		@Override
		public void onAfterConnect(String[] result) {
			// After the user left the screen there is no activity to show the reply in
			if (getActivity() == null) {
				return;
			}
			if (result[0] == null) {
				Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT)
						.show();
			} else {
				list = ParseJson.getPromotions(result[0]);
				getFavouitePromotion(list);
			}
		}
	};

	public void getFavouitePromotion(List<Promotion> list) {
		// each refetch filters against the time it comes back, not the fragment's creation
		currentTime = Util.getCurrentTime();
		mListFavorite.clear();
		mFutureList.clear();
		mRunist.clear();
		for (Promotion promotional : list) {
			// Example with currentTime 100: a favorite running 50 to 200 goes to mListFavorite,
			// and one starting at 150, or exactly at 100, goes to mFutureList. A favorite ending
			// at 100 or earlier is dropped, as is every non-favorite.
			if (promotional.isFavorite && promotional.endDate > currentTime) {
				if (promotional.startDate < currentTime) {
					mListFavorite.add(promotional);
				} else {
					mFutureList.add(promotional);
				}
			}
		}
 
		// id is the idPromotion of the first upcoming favorite, or 0 when there is none, and is
		// passed to the adapter with the merged list.
		int id = 0;
		if (mFutureList.size() != 0) {
			id = mFutureList.get(0).idPromotion;
			for (int i = 0; i < mFutureList.size(); i++) {
				mListFavorite.add(mFutureList.get(i));
			}
		}

		// 收藏列表为空时隐藏列表布局
		if (mListFavorite.size() == 0) {
			mLytPromotion.setVisibility(View.GONE);
		} else {
			mLytPromotion.setVisibility(View.VISIBLE);
			mAdapter = new PromotionalAdapter(getActivity(), mListFavorite, id);
			mLstPromotion.setAdapter(mAdapter);
		}
	}
	
	private String getLastMonthTime() {
        Calendar c = Calendar.getInstance(Locale.CHINA);  
        SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
        // Goes back thirty days rather than one calendar month, and the format keeps only the date
        // part, with no time of day.
        c.add(Calendar.DATE, -30);
        return myFormatter.format(c.getTime());
	}

	private AdapterView.OnItemClickListener itemClickLinstener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(), PromotionDetails.class);
			// The clicked item comes from the adapter, so it follows mListFavorite order, running
			// promotions before upcoming ones.
			intent.putExtra(
					"promotional",
					(Promotion) adapterView.getAdapter().getItem(position));
			getActivity().startActivity(intent);
		}
	};

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Refetches only when the fragment is being shown, so returning to it reflects changes
		// made elsewhere.
		if (!hidden) {
			getData();
		}
		super.onHiddenChanged(hidden);
	}

	private class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			getData();
		}

	}
}
