/*
 * Shows a card's points history in a pull-to-refresh list. The card passed under "usercard" in the
 * fragment arguments is shown at once. Pulling down fetches the card again for the current user
 * and program, parses it and redraws the list. Each list row comes from one object in the card's
 * detailList JSON text, which supplies a date, a description and a points string.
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
import com.quaririx.ilepoints.adapter.IntegralInfoAdapter;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.model.IntegralInfo;
import com.quaririx.ilepoints.model.ParseJson;
import com.quaririx.ilepoints.model.UserCard;
import com.quaririx.ilepoints.utils.HttpGetTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralInfoFragment extends Fragment {

	private PullToRefreshListView listView;
	private IntegralInfoAdapter mAdapter;
	private UserCard mUserCard;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// view
		View view = inflater.inflate(R.layout.view_carddetail, container,
				false);
		listView = ((PullToRefreshListView) view
				.findViewById(R.id.lst_info_card));

		// 设置空布局
		TextView txtContent = (TextView) view.findViewById(R.id.txt_content);
		// Text for the layout shown in place of an empty history.
		txtContent.setText("暂无积分数据");
		setListView(listView);

		// bundle
		mUserCard = (UserCard) getArguments().getSerializable("usercard");

		// 显示数据
		setView(mUserCard);
		return view;
	}

	private void setListView(final PullToRefreshListView listView) {
		// Only pulling down from the top starts a refresh.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Labels the refresh header with the current date and time in abbreviated form.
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

	private void getData() {
		HttpGetTask task = new HttpGetTask();
		String url = "http://service.app.example/services/v1/user/" + UserContant.USERID
				+ "/program/" + mUserCard.idProgram;

		task.execute(url);
		task.setNetLinstener(new HttpGetTask.NetLinstener() {

			@Override
			public void onProgressChanged(int progress, int new_progress) {

			}

			@Override
			public void onBeforeConnect() {

			}

			// The first element of the result is parsed as the card and replaces mUserCard before
			// the list is redrawn.
			@Override
			public void onAfterConnect(String[] result) {
				// 解析积分
				mUserCard = ParseJson.getCard(result[0]);

				// 更新UI
				setView(mUserCard);

			}
		});
	}

	private void setView(UserCard userCard) {
		// Both callers pass mUserCard, so the null test on the field also covers the parameter;
		// the literal text "null" in detailList means there is no history.
		if (mUserCard == null || userCard.detailList.equals("null")) {
			listView.setVisibility(View.GONE);

		} else {
			listView.setVisibility(View.VISIBLE);
			List<IntegralInfo> list = new ArrayList<IntegralInfo>();
			try {
				// If parsing fails partway through, the entries read before the bad one are still
				// shown.
				JSONArray array = new JSONArray(userCard.detailList);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = (JSONObject) array.get(i);
					IntegralInfo info = new IntegralInfo();
					info.dateDetail = obj.getString("dateDetail");
					info.descriptionDetail = obj.getString("descriptionDetail");
					info.pointsDetail = obj.getString("pointsDetail");

					list.add(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			mAdapter = new IntegralInfoAdapter(getActivity(), list);
			listView.setAdapter(mAdapter);
		}

		// Called in both branches so the refresh header stops spinning even when the list is
		// hidden.
		listView.onRefreshComplete();
	}

}
