/*
 * Shows the subset of the user's cards that the local database returns for queryCards("2"), in a
 * pull-to-refresh list. It refreshes from the web service when the network is up and falls back to
 * the database otherwise. getData starts each load, and the activity is the HttpGetTask listener,
 * so onAfterConnect saves the parsed cards, re-reads the filtered subset and rebuilds the adapter.
 * A long press records the row in position and opens the delete dialog, whose confirm button sends
 * an unbinding request handled by the cancel listener.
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
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.adapter.MyCardAdapter;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.db.DBWrapper;
import com.quaririx.ilepoints.model.ParseJson;
import com.quaririx.ilepoints.model.UserCard;
import com.quaririx.ilepoints.utils.HttpGetTask;
import com.quaririx.ilepoints.utils.HttpGetTask.NetLinstener;
import com.quaririx.ilepoints.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PageMyCardAirline extends Activity implements OnItemClickListener,HttpGetTask.NetLinstener{
	/**
	 * Backing list for the adapter; getData and onAfterConnect replace this reference, so each
	 * load builds a new adapter instead of notifying the old one.
	 */
	private List<UserCard> mListAirlineCards = new ArrayList<UserCard>();
	private PullToRefreshListView mLstCard;
	private MyCardAdapter adapter;
	private MyBroadcastReceiver mBroadcastReceiver = new MyBroadcastReceiver();
	private ListView actualListView;
	/**
	 * List-view position from the last long press, which counts one leading row before the first
	 * card; the dialog and the cancel listener both read it later and subtract one.
	 */
	private int position;
	private SharedPreferences mSp;
	private Editor mEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_my_card);
		
		mSp = this.getSharedPreferences("my_pref", Context.MODE_PRIVATE);
		
		mLstCard = (PullToRefreshListView) findViewById(R.id.lst_my_card);
		// 下拉刷新
		mLstCard.setMode(Mode.PULL_FROM_START);
		mLstCard.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 更新刷新标签
						String label = DateUtils.formatDateTime(getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Puts the time of this pull, formatted just above with abbreviated date
						// and time, into the header's last-updated text before reloading.
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
				getData();
			}

		});
		// Registered before the first load so that any "ok" broadcast can trigger getData until
		// onDestroy unregisters it.
		registerBoradcastReceiver();
		mLstCard.setOnItemClickListener(this);
		actualListView = mLstCard.getRefreshableView();
		// Long clicks are set on the inner ListView; returning true consumes the event so the
		// ordinary item click does not also fire.
		actualListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				PageMyCardAirline.this.position = position;
				// onCreateDialog ignores the id, and Activity keeps the dialog after first
				// creating it, so the buttons must read the position field at click time rather
				// than capture a value.
				showDialog(0);
				return true;
			}
		});
		getData();
		
	}
		
	// 获取数据
	private void getData(){
		// Online, the request runs asynchronously and its reply arrives in onAfterConnect;
		// offline, the filtered cached cards are shown at once and the pull spinner is stopped.
		if(Util.isNetworkConnected()){
			HttpGetTask httpGetTask = new HttpGetTask();
			httpGetTask.setNetLinstener(this);
			httpGetTask
					.execute(new String[] {
							"http://service.points-app.example/services/v1/user/"
									+ UserContant.USERID + "/program", "card" });
		}else{
			Toast.makeText(PageMyCardAirline.this, "网络未连接", Toast.LENGTH_SHORT).show();
			mListAirlineCards = DBWrapper.getInstance(PageMyCardAirline.this).queryCards("2");
			adapter = new MyCardAdapter(PageMyCardAirline.this,mListAirlineCards);
			actualListView.setAdapter(adapter);
			mLstCard.onRefreshComplete();
		}
	}
	//删除对话框
	@Override
	protected Dialog onCreateDialog(int id, Bundle arg0) {
		// Built on the parent activity's context because this activity runs inside another one;
		// getParent() returns null if it is started on its own.
		return new AlertDialog.Builder(getParent())
		.setTitle("删除会员卡")
		.setMessage("是否删除该会员卡？")
		.setPositiveButton("是",new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(Util.isNetworkConnected()){
					// position-1 turns the list-view position into a list index; the first card
					// sits at position 1, which maps to index 0.
					int mProgramId = mListAirlineCards.get(position-1).idProgram;
					HttpGetTask http = new HttpGetTask();
					// The reply goes to the cancel listener, not to the activity's own
					// onAfterConnect, so it is never parsed as a card list.
					http.setNetLinstener(cancel);
					http.execute(new String[]{"http://service.points-app.example/services/v1/user/"
							+UserContant.USERID+"/program/"+mProgramId+"/cancel_binding"});
				}else{
					Toast.makeText(PageMyCardAirline.this, "网络不可用", Toast.LENGTH_SHORT).show();
				}
			}
		})
		.setNegativeButton("否",new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create();

	}
	private NetLinstener cancel = new NetLinstener() {
		
		@Override
		public void onProgressChanged(int progress, int max) {
			
		}
		
		@Override
		public void onBeforeConnect() {
			
		}
		
		@Override
		public void onAfterConnect(String[] result) {
			// Only a return_code of "0" changes anything; an empty reply or any other code leaves
			// the list as it is, and malformed JSON is only printed.
			if (result != null && result[0] != null && !result[0].equals("")) {
				// 转成json，也包含了解析json
				JSONObject jObject;
				try {
					jObject = new JSONObject(result[0]);
					String return_code = jObject.getString("return_code");
					if(return_code.equals("0")){
						// Removes the card from the database first, then from the shown list at
						// the same index; this relies on position still pointing at that card.
						DBWrapper.getInstance(PageMyCardAirline.this).deleteCard(mListAirlineCards.get(position-1).idProgram);
						mListAirlineCards.remove(position-1);
						// The count saved next comes from every cached card, using queryCards()
						// with no filter, not just the rows in this list.
						adapter.notifyDataSetChanged();					
						//保存会员卡数量
				    	setCardNumber(DBWrapper.getInstance(PageMyCardAirline.this)
				    			.queryCards());
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
	};

	@Override
	public void onBeforeConnect() {
		
	}
	@Override
	public void onAfterConnect(String[] result) {
		    
				// A null or empty first element is treated as a network failure: the current list
				// stays and only the refresh indicator stops.
				if (result[0] == null || result[0].equals("")) {
					Toast.makeText(PageMyCardAirline.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
					mLstCard.onRefreshComplete();
				} else {
					// Clearing empties the old list the current adapter still holds before the
					// reference is replaced.
					mListAirlineCards.clear();
					mListAirlineCards = ParseJson.getUserCards(result[0]);
					//存入数据库
					DBWrapper.getInstance(PageMyCardAirline.this).insertCards(mListAirlineCards);	
					// The whole parsed set is saved, then the list is re-read with the "2" filter,
					// so it may hold fewer cards than were fetched.
					mListAirlineCards = DBWrapper.getInstance(PageMyCardAirline.this).queryCards("2");
					adapter = new MyCardAdapter(PageMyCardAirline.this,mListAirlineCards);
					actualListView.setAdapter(adapter);
					mLstCard.onRefreshComplete();
					//保存会员卡数量
			    	setCardNumber(DBWrapper.getInstance(PageMyCardAirline.this)
			    			.queryCards());
				}
	}

	@Override
	public void onProgressChanged(int progress, int max) {
		
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent mIntent = new Intent(this,CardDetailActivity.class);
		// Uses the same one-row offset as the delete path.
		mIntent.putExtra("usercard", mListAirlineCards.get(position-1));
		startActivity(mIntent);
		// The slide transition is applied on the grandparent activity, so this activity must sit
		// two levels below other activities.
		getParent().getParent().overridePendingTransition(R.drawable.in_from_right,
				R.drawable.out_to_left);
	}
	
	/**
	 * Reloads on every broadcast that matches the "ok" filter, whatever the intent carries.
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent arg1) {
			getData();
		}
	}

	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("ok");
		this.registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	/**
	 * Commits the total count synchronously. Zero cards stores user_no_card as false and
	 * broadcasts "card_number"; any other count stores true. For example, deleting the last card
	 * leaves size 0, so the flag turns false and the broadcast is sent.
	 */
	public void setCardNumber(List<UserCard> card){
		mEditor = mSp.edit();
    	mEditor.putInt("user_all_card", card.size());
    	mEditor.commit();
    	if(card.size() == 0){
    		mEditor.putBoolean("user_no_card", false).commit();
	    	//发广播，通知没有会员卡
	    	Intent intent = new Intent();
	    	intent.setAction("card_number");
	    	sendBroadcast(intent);
	    	
	    }else{
	    	mEditor.putBoolean("user_no_card", true).commit();
	    }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it, the receiver would stay registered
		// after the activity is gone.
		unregisterReceiver(mBroadcastReceiver);
		mListAirlineCards.clear();
	}
	
}
