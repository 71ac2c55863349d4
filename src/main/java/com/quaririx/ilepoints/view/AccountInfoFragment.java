/*
 * Shows the balance details of one user card in a pull-to-refresh list, with a placeholder text
 * for cards whose data is incomplete. The card comes from the fragment's "usercard" argument.
 * setView checks it with checkData and then either attaches a CardInfoAdapter or hides the list. A
 * pull from the top refetches the card for the current user and program and, when parsing
 * succeeds, replaces mUserCard and runs setView again. It then ends the refresh animation.
 */
package com.quaririx.ilepoints.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.adapter.CardInfoAdapter;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.model.ParseJson;
import com.quaririx.ilepoints.model.UserCard;
import com.quaririx.ilepoints.utils.HttpGetTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoFragment extends Fragment {

	private PullToRefreshListView mListView;

	private CardInfoAdapter mAdapter;

	private UserCard mUserCard;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// CardInstructionFragemnt inflates the same layout and ids, each fragment setting its own
		// placeholder text.
		View view = inflater.inflate(R.layout.view_carddetail, container, false);
		mListView = (PullToRefreshListView) view
				.findViewById(R.id.lst_info_card);
		TextView txt_content = (TextView) view.findViewById(R.id.txt_content);
		txt_content.setText("暂无账户详情");
		setListView(mListView);

		// The arguments must carry a serializable UserCard under "usercard"; setView, checkData
		// and getData all read it.
		mUserCard = (UserCard) getArguments().getSerializable("usercard");
		setView(mUserCard);

		return view;
	}

	/**
	 * 根据用户数据设置账户详情
	 * */
	private void setView(UserCard mUserCard) {
		if (checkData(mUserCard)) {
			mListView.setVisibility(View.VISIBLE);
			mAdapter = new CardInfoAdapter(getActivity(), mUserCard);
			mListView.setAdapter(mAdapter);
		} else {
			mListView.setVisibility(View.GONE);
		}
	}

	/**
	 * 账户数据为空显示无详情
	 * 
	 * @param mUserCard
	 * */
	private boolean checkData(UserCard mUserCard) {
		// Missing values arrive as the literal text "null", so these comparisons test for that
		// string rather than a Java null.
		if (mUserCard.clubLevelDisplayName.equals("null")
				|| mUserCard.balanceTracks.equals("null")) {
			return false;
		}
		try {
			// balanceTracks holds a JSON array, and an empty array passes the check. An entry
			// lacking amount, unit or type makes getString throw, so the check returns false.
			// Example: [{"amount":"5","unit":"pt","type":"x"}] passes, while the same entry with
			// amount set to the string "null" fails.
			JSONArray mJsonArray = new JSONArray(mUserCard.balanceTracks);
			for (int i = 0; i < mJsonArray.length(); i++) {
				JSONObject obj = mJsonArray.getJSONObject(i);
				if (obj.getString("amount").equals("null")
						|| obj.getString("unit").equals("null")
						|| obj.getString("type").equals("null")) {
					return false;
				}
			}
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/** 设置下拉刷新Listview **/
	private void setListView(PullToRefreshListView refreshListView) {

		// Removes the dividers between card info rows.
		refreshListView.getRefreshableView().setDivider(null);
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getData();
			}
		});
	}

	/** 刷新数据 **/
	private void getData() {
		HttpGetTask task = new HttpGetTask();
		// Built from the global UserContant.USERID and the idProgram of the card currently shown.
		String path = "http://api.example/services/v1/user/"
				+ UserContant.USERID + "/program/" + mUserCard.idProgram;
		task.execute(path);
		task.setNetLinstener(new HttpGetTask.NetLinstener() {
			@Override
			public void onProgressChanged(int precent, int total) {
			}

			@Override
			public void onBeforeConnect() {
			}

			@Override
			public void onAfterConnect(String[] result) {
				// After a failed parse the old card stays on screen; the refresh indicator is
				// stopped either way.
				UserCard card = ParseJson.getCard(result[0]);
				if (card != null) {
					mUserCard = card;
					setView(mUserCard);
				}
				mListView.onRefreshComplete();
			}

		});
	}
}
