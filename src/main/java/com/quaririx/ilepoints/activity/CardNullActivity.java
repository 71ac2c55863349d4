/*
 * Shown when the user has no cards. It lists supported clubs in a grid and offers an add-card
 * button. onCreate starts an HTTP fetch of the club list, and onAfterConnect parses it, keeps only
 * clubs whose status is 1 and binds that filtered list. Tapping a grid cell passes the matching
 * ClubCard to AddCardGuideActivity, and the button opens AddCardActivity.
 */
package com.quaririx.ilepoints.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.adapter.AddCardGridViewAdapter;
import com.quaririx.ilepoints.model.ClubCard;
import com.quaririx.ilepoints.model.ParseJson;
import com.quaririx.ilepoints.utils.HttpGetTask;

import java.util.ArrayList;
import java.util.List;

public class CardNullActivity extends BaseActivity implements HttpGetTask.NetLinstener {
	/** 所有支持的俱乐部 */
	private GridView mGrdClub;
	/** 适配器 */
	private AddCardGridViewAdapter mAdapter;
	/** 俱乐部 */
	private List<ClubCard> mCards;
	/** 添加俱乐部 */
	private Button mBtnAddCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_null_card);
		// The fetch starts before the views are looked up. onAfterConnect relies on mGrdClub,
		// which initViews sets.
		initData();
		initViews();
	}

	private void initData() {
		HttpGetTask task = new HttpGetTask();
		task.setNetLinstener(this);
		task.execute("http://api.service.example/services/v1/club");
	}

	private void initViews() {
		mBtnAddCard = (Button) findViewById(R.id.btn_add_card);
		mBtnAddCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CardNullActivity.this,
						AddCardActivity.class);
				startActivity(intent);
			}
		});
		mGrdClub = (GridView) findViewById(R.id.grd_support_club);
		mGrdClub.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CardNullActivity.this,
						AddCardGuideActivity.class);
				// mCards holds the filtered list, so the grid position indexes the same club that
				// was drawn. Before any data arrives, the grid has no adapter and no cells to tap.
				intent.putExtra("club", mCards.get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBeforeConnect() {

	}

	@Override
	public void onAfterConnect(String[] result) {
		// A null result leaves the grid empty, and otherwise the first element is parsed as the
		// club list.
		if (result != null) {
			mCards = ParseJson.getClubCards(result[0]);
			List<ClubCard> mListCards = new ArrayList<ClubCard>();
			for (int i = 0; i < mCards.size(); i++) {
				// For statuses [1, 0, 1], only the first and third clubs are shown, so tapping
				// position 1 opens the third club.
				if (1 == mCards.get(i).status) {
					mListCards.add(mCards.get(i));
				}
			}
			/* 点击位置对应的是筛选后显示的列表 */
			mCards = mListCards;
			mAdapter = new AddCardGridViewAdapter(this, mListCards);
			mGrdClub.setAdapter(mAdapter);
		}

	}

	@Override
	public void onProgressChanged(int total, int current) {
	}

}
