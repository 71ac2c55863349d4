/*
 * Shows the user's membership cards in a pull-to-refresh list, loading them from the server when
 * online and from the local database otherwise. Each successful fetch replaces the database
 * contents through DBWrapper and then re-reads the list from it. A long press stores the row in
 * `position` and opens a confirm dialog, whose server call and the cancel listener both use that
 * stored row. Every list change ends in setCardNumber, which saves the card count to preferences.
 * A broadcast with action "ok" triggers a reload.
 */
package com.quaririx.ilepoints.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.adapter.MyCardAdapter;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.db.DBWrapper;
import com.quaririx.ilepoints.model.ParseJson;
import com.quaririx.ilepoints.model.UserCard;
import com.quaririx.ilepoints.utils.HttpGetTask;
import com.quaririx.ilepoints.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PageMyCardHotel extends Activity implements AdapterView.OnItemClickListener,
		HttpGetTask.NetLinstener {

	/**
	 * The list view's rows include one leading row ahead of the data, so every lookup into
	 * mListHotelCards subtracts 1 from a list position.
	 */
	private PullToRefreshListView mLstCard;
	private List<UserCard> mListHotelCards = new ArrayList<UserCard>();
	private MyCardAdapter adapter;
	/**
	 * Row chosen by the last long press; the delete dialog and the cancel listener both read it
	 * later, so it must stay unchanged until the delete finishes.
	 */
	private int position;
	private ListView actualListView;
	private MyBroadcastReceiver mBroadcastReceiver = new MyBroadcastReceiver();
	private SharedPreferences mSp;
	private SharedPreferences.Editor mEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_my_card);

		// Preferences file where setCardNumber records the card count and the empty flag.
		mSp = getSharedPreferences("my_pref", MODE_PRIVATE);

		mLstCard = (PullToRefreshListView) findViewById(R.id.lst_my_card);
		mLstCard.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mLstCard.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull starts a normal load; onRefreshComplete is called on every outcome so the
				// spinner stops.
				getData();
			}
		});

		registerBoradcastReceiver();
		mLstCard.setOnItemClickListener(this);
		actualListView = mLstCard.getRefreshableView();
		actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				PageMyCardHotel.this.position = position;
				// The same managed dialog (id 0) is reused on each long press; it reads `position`
				// at click time rather than capturing it.
				showDialog(0);
				return true;
			}
		});
		getData();
	}

	/**
	 * Online, the fetch is asynchronous and the result arrives in onAfterConnect; offline, the
	 * cached cards are shown at once and the refresh spinner is stopped here.
	 */
	private void getData() {
		if (Util.isNetworkConnected()) {

			HttpGetTask task = new HttpGetTask();
			task.setNetLinstener(this);
			task.execute("http://api.cards.example/services/v1/user/"
					+ UserContant.USERID + "/program", "card");
		} else {

			Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
			// Offline, the list is replaced by the database query with argument "1", the same
			// query used after a fetch.
			mListHotelCards = DBWrapper.getInstance(this).queryCards("1");
			adapter = new MyCardAdapter(this, mListHotelCards);
			actualListView.setAdapter(adapter);
			mLstCard.onRefreshComplete();
		}

	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// The dialog is built on the parent activity's context, so this activity must run inside a
		// parent.
		return new AlertDialog.Builder(getParent()).setTitle("删除会员卡")
				.setMessage("是否删除该会员卡？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 如果网络未链接提示用户
						if (!Util.isNetworkConnected()) {
							Toast.makeText(PageMyCardHotel.this, "网络不可用",
									Toast.LENGTH_SHORT).show();
						} else {
							// Example: a long press on list position 3 deletes mListHotelCards[2].
							int mProgramId = mListHotelCards.get(position - 1).idProgram;

							HttpGetTask task = new HttpGetTask();
							// The `cancel` listener handles the reply, not this activity's
							// onAfterConnect, so an unbind never reloads the list.
							task.setNetLinstener(cancel);
							String url = "http://api.cards.example/services/v1/user/"
									+ UserContant.USERID
									+ "/program/"
									+ mProgramId + "/cancel_binding";
							task.execute(url);
						}
					}

				})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				}).create();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, CardDetailActivity.class);
		intent.putExtra("usercard", mListHotelCards.get(position - 1));
		startActivity(intent);
		// The transition is set two levels up, on the parent of the parent activity.
		getParent().getParent().overridePendingTransition(
				R.drawable.in_from_right, R.drawable.out_to_left);
	}

	@Override
	public void onBeforeConnect() {

	}

	@Override
	public void onAfterConnect(String[] result) {
		// A null or empty first result means the request failed, and the current list stays on screen.
		if (result[0] == null || result[0].equals("")) {
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			mLstCard.onRefreshComplete();
		} else {
			// The parsed cards are written to the database and then read back with the "1" query,
			// so the list shows the stored rows, not the raw parse.
			mListHotelCards.clear();
			mListHotelCards = ParseJson.getUserCards(result[0]);
			DBWrapper.getInstance(this).insertCards(mListHotelCards);
			mListHotelCards = DBWrapper.getInstance(this).queryCards("1");
			adapter = new MyCardAdapter(this, mListHotelCards);
			actualListView.setAdapter(adapter);
			mLstCard.onRefreshComplete();
			// The count is taken from the query with no argument, so it may differ from the number
			// of rows shown.
			setCardNumber(DBWrapper.getInstance(this).queryCards());

		}

	}

	@Override
	public void onProgressChanged(int max, int progress) {

	}

	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			getData();
		}
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("ok");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private HttpGetTask.NetLinstener cancel = new HttpGetTask.NetLinstener() {

		@Override
		public void onProgressChanged(int max, int progress) {

		}

		@Override
		public void onBeforeConnect() {

		}

		@Override
		public void onAfterConnect(String[] result) {
			// Only a reply whose "return_code" is "0" deletes the card; any other code or a JSON
			// error leaves the list and database unchanged.
			if (!(result == null || result[0] == null || result[0].equals(""))) {
				try {
					JSONObject jo = new JSONObject(result[0]);
					String mReturnCode = jo.getString("return_code");
					if (mReturnCode.equals("0")) {
						DBWrapper.getInstance(PageMyCardHotel.this)
								.deleteCard(
										mListHotelCards.get(position - 1).idProgram);
						// The row is removed from the same list object the adapter holds, so
						// notifyDataSetChanged is enough to redraw.
						mListHotelCards.remove(position - 1);
						adapter.notifyDataSetChanged();
						setCardNumber(DBWrapper.getInstance(PageMyCardHotel.this).queryCards());
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Saves the list size as "user_all_card". "user_no_card" is set to false when the list is
	 * empty, which also sends a "card_number" broadcast, and set to true when it is not.
	 */
	public void setCardNumber(List<UserCard>list){
		mEditor = mSp.edit();
		// 存储会员卡数量
		mEditor.putInt("user_all_card", list.size());
		mEditor.commit();
		
		if(list.size()==0){
			mEditor.putBoolean("user_no_card", false).commit();
			
			Intent intent = new Intent();
			intent.setAction("card_number");
			this.sendBroadcast(intent);
		}else {
			mEditor.putBoolean("user_no_card", true).commit();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration done in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		mListHotelCards.clear();
	

	}
}
