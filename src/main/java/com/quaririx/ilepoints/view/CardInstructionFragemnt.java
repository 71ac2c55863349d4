/*
 * Lists the instruction entries of a user card's club in a pull-to-refresh list and opens a
 * selected entry in CardInstructionActivity. The fragment is its own network listener. setView
 * starts a fetch by the card's clubId, both when the view is created and on every pull.
 * onAfterConnect then shows the parsed list, or hides it when nothing came back, and ends the
 * refresh. mList is replaced on each non-null reply and is what item clicks index into.
 */
package com.quaririx.ilepoints.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.activity.CardInstructionActivity;
import com.quaririx.ilepoints.adapter.CardInstructionAdapter;
import com.quaririx.ilepoints.model.ClubCardInstruction;
import com.quaririx.ilepoints.model.ParseJson;
import com.quaririx.ilepoints.model.UserCard;
import com.quaririx.ilepoints.utils.HttpGetTask;

import java.util.List;

public class CardInstructionFragemnt extends Fragment implements
		HttpGetTask.NetLinstener, AdapterView.OnItemClickListener {

	private PullToRefreshListView listView;
	private UserCard mUserCard;
	private CardInstructionAdapter mAdapter;
	private List<ClubCardInstruction> mList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_carddetail, container, false);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.lst_info_card);
		TextView txt_content = (TextView) view.findViewById(R.id.txt_content);
		txt_content.setText("内容紧张制作中...");
		setListView(listView);

		// The card must be in the arguments before setView runs, because setView reads its clubId
		// to build the request path.
		mUserCard = (UserCard) getArguments().getSerializable("usercard");
		setView();
		return view;
	}

	/** 设置下拉刷新Listview **/
	private void setListView(PullToRefreshListView refreshListView) {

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
				setView();
			}
		});
	}

	private void setView() {
		HttpGetTask task = new HttpGetTask();
		// The listener is attached before execute, so it is in place before the task runs.
		task.setNetLinstener(this);
		String path = "http://api.example/services/v1/club/"
				+ mUserCard.clubId + "/instruction";
		task.execute(path);
	}

	@Override
	public void onBeforeConnect() {
	}

	@Override
	public void onAfterConnect(String[] result) {
		// A null body and an empty parsed list are treated alike: the list is hidden.
		if (result[0] != null) {
			mList = ParseJson.getCardInstruction(result[0]);
			if (mList.size() != 0) {
				listView.setVisibility(View.VISIBLE);

				mAdapter = new CardInstructionAdapter(getActivity(), mList);
				listView.setAdapter(mAdapter);
				listView.setOnItemClickListener(this);
			} else {
				listView.setVisibility(View.GONE);
			}
		} else {
			listView.setVisibility(View.GONE);
		}
		// Runs on every reply, so a pull started by the user always ends its refresh indicator.
		listView.onRefreshComplete();
	}

	@Override
	public void onProgressChanged(int precent, int total) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(),
				CardInstructionActivity.class);
		intent.putExtra("type", 1);
		// Click positions are offset by one from mList, so position 1 maps to index 0; type 1 is
		// sent along with that entry's title and contents.
		intent.putExtra("title", mList.get(position - 1).title);
		intent.putExtra("content", mList.get(position - 1).contents);
		startActivity(intent);
	}
}
