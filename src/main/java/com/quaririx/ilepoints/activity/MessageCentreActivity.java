/*
 * Lists the user's messages in a pull-to-refresh list that supports paging, and opens the matching
 * detail screen when a message is tapped. getDate fills the shared request map from the "my_pref"
 * switches and a page number, and requesttMessage sends that map; the response comes back in
 * onAfterConnect, which merges the new page into msgList and the TreeSet behind the adapter.
 * onAfterConnect then posts a handler message that updates the empty view, the refresh mode and
 * the next page number. Tapping a message starts a detail screen and posts SEND_MESSAGE, and a
 * read-record request marks the message as read once the server replies with code 0.
 */
package com.quaririx.ilepoints.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.adapter.MessageCentreAdapter;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.db.DBWrapper;
import com.quaririx.ilepoints.model.Message;
import com.quaririx.ilepoints.model.Promotion;
import com.quaririx.ilepoints.model.Register;
import com.quaririx.ilepoints.model.UserCard;
import com.quaririx.ilepoints.tools.Progress;
import com.quaririx.ilepoints.utils.JSONRegister;
import com.quaririx.ilepoints.utils.MessageGet;
import com.quaririx.ilepoints.utils.RegisterGet;
import com.quaririx.ilepoints.utils.RegisterPost;
import com.quaririx.ilepoints.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;

@SuppressLint("InflateParams")
public class MessageCentreActivity extends BaseActivity implements
		View.OnClickListener, MessageGet.NetLinstener,AdapterView.OnItemClickListener {

	private ImageView setMsg;
	private SharedPreferences preferences;
	/**
	 * Request parameters shared by getDate and requesttMessage; getDate must run first so the page
	 * number is current.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Holds every message loaded so far; it is cleared only when a filter change sets change.
	 */
	private List<Message> msgList = new ArrayList<Message>();
	private LinearLayout back;
	private Progress pg;
	private List<Message> list;
	/**
	 * Taken from the last response; it decides whether a pull from the end requests downPage or
	 * shows the no-more-data toast.
	 */
	private boolean isNextPage;

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private MessageCentreAdapter adapter;

	private String type;
	
	private static final int NO_DATA = 1;
	private static final int ERROR_PAGE = 2;
	private static final int SUCCESS_PAGE = 3;
	private static final int SEND_MESSAGE = 4;

	private UserCard uCard;
	private String idPromotion;
	/**
	 * Records which pull started the request: 1 for the header, 2 for the footer, 0 for the first
	 * load or after a filter change.
	 */
	private int downType;
	private TextView noMessage;
	private int page = 1;
	/**
	 * The next page to request from the footer, e.g. after the first load reports a next page,
	 * SUCCESS_PAGE raises it from 1 to 2.
	 */
	private int downPage = 1;
	
	/**
	 * ListView position of the last tapped row, which includes the header row of the
	 * pull-to-refresh list.
	 */
	private int index;
	
	private boolean isRead;
	
	private Map<String, String> clickMap = new HashMap<String, String>();
	/**
	 * Backs the adapter, so rows are shown in Message's natural order and entries that compare
	 * equal are kept only once; this is why re-fetching page 1 from the header does not duplicate
	 * rows.
	 */
	private Set<Message> set =new TreeSet<>();

	/**
	 * Set from MessageTyep's result; the next response clears msgList and set before adding its
	 * own messages.
	 */
	private boolean change;
	private AsyncTask<Object, Void, Object> msgPost;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NO_DATA:
				pg.dismiss();
				adapter.notifyDataSetChanged();
				ToastUtils.showToast(getApplicationContext(), "没有更多的消息了");
				mPullToRefreshListView.onRefreshComplete();
				break;
			// Shows the "暂无消息" text and allows only pulling from the start, because there is
			// nothing to page through.
			case ERROR_PAGE:
				pg.dismiss();
				msgList.clear();
				noMessage.setVisibility(View.VISIBLE);
				noMessage.setText("暂无消息");
				adapter.notifyDataSetChanged();
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mPullToRefreshListView.onRefreshComplete();
				break;
			case SUCCESS_PAGE:
				noMessage.setVisibility(View.GONE);
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				// A header refresh (downType 1) reloads page 1, so it must not advance the footer
				// page.
				if (isNextPage && downType!=1) {
					downPage++;
				}
				adapter.notifyDataSetChanged();
				pg.dismiss();
				mPullToRefreshListView.onRefreshComplete();
				break;
			case SEND_MESSAGE:
				// isRead is assigned at the end of onItemClick, which runs before this queued
				// message is handled, so it reflects the tapped message.
				if (!isRead) {
					String path = "http://service.loyalty.example/services/v1/message/record";
					// The header row is subtracted to turn the ListView position into an adapter
					// position.
					final Message tapped = (Message) adapter.getItem(index-1);
					msgPost = new RegisterPost(path) {
						@Override
						protected void onPostExecute(Object result) {// 回复到达后再标记，不在主线程上等待
							// The message is marked read only when the reply code is 0; any parse
							// error is printed and the row is left unchanged.
							try {
								Register reg = JSONRegister.getReply((String) result);
								int return_code = reg.getCode();
								if (return_code == 0) {
									tapped.setRead(true);
									adapter.notifyDataSetChanged();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.execute(clickMap);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_centre);
		pg = new Progress(this);
		adapter=new MessageCentreAdapter(getApplicationContext(),set);
		// "frist" marks the first load, so that an empty first response shows the empty-page text
		// rather than the no-more toast.
		type="frist";
		pg.setMessage("加载数据中，请稍候…………");
		pg.show();
		// The map must hold page 1 before the first request is sent.
		getDate(page);
		requesttMessage();
		init();
		setClick();
	}
	
	/**
	 * 初始化
	 */
	public void init() {
		setMsg = (ImageView) findViewById(R.id.msg_centre);
		back = (LinearLayout) findViewById(R.id.img_back);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.msg_lv);
		noMessage = (TextView) findViewById(R.id.msg_no_message);
		mPullToRefreshListView.setAdapter(adapter);
		mListView = mPullToRefreshListView.getRefreshableView();
	}

	/**
	 * 设置监听
	 */
	public void setClick() {
		setMsg.setOnClickListener(this);
		back.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		mPullToRefreshListView.getLoadingLayoutProxy(false,true).setPullLabel(
				getString(R.string.pull_to_load));
		mPullToRefreshListView.getLoadingLayoutProxy(false,true).setReleaseLabel(getString(R.string.release_to_load));
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling the header reloads page 1; pulling the footer asks for downPage only
				// when the server reported a next page.
				if (refreshView.isHeaderShown()) {
					downType=1;
					page = 1;
					getDate(page);
					requesttMessage();
				} else {
					downType=2;
					if (isNextPage) {
						getDate(downPage);
						requesttMessage();
					} else {
						// The delay lets the footer animation show before the refresh completes
						// with the toast.
						handler.sendEmptyMessageDelayed(NO_DATA, 1500);
					}
				}
			}
		});
	}
	
	/**
	 * 获取系统消息设置的参数
	 */
	public void getDate(int pageNo) {
		// Each switch defaults to true when it has never been stored; the stored "newPromation"
		// value is sent as "newPromotion".
		preferences = getSharedPreferences("my_pref",
				Context.MODE_PRIVATE);
		boolean is_over = preferences.getBoolean("scoreExpire", true);
		boolean is_change = preferences.getBoolean("scoreChange", true);
		boolean is_promation = preferences.getBoolean("newPromation", true);
		boolean is_system=preferences.getBoolean("system", true);
		map.put("userId", UserContant.USERID);
		map.put("scoreExpire", String.valueOf(is_over));
		map.put("scoreChange", String.valueOf(is_change));
		map.put("newPromotion", String.valueOf(is_promation));
		map.put("system", String.valueOf(is_system));
		// Calling this again overwrites the keys, so the map always carries only the latest page.
		map.put("page", String.valueOf(pageNo));
	}

	/**
	 * 发送请求
	 */
	public void requesttMessage() {
		String path = "http://service.loyalty.example/services/v1/message/list";
		MessageGet msgGet = new MessageGet(path);
		msgGet.setNetLinstener(this);
		msgGet.execute(map);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			overridePendingTransition(R.drawable.in_from_left,R.drawable.out_to_right);
			break;
		case R.id.msg_centre:
			Intent intent=new Intent(this,MessageTyep.class);
			// onActivityResult handles request code 1 when MessageTyep returns.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onAfterConnect(String result) {
		// onDestroy sets msgList to null, so a reply that arrives afterwards is ignored.
		if (msgList == null) {// 页面已销毁，列表已释放
			return;
		}
		if (change) {
			msgList.clear();
			set.clear();
		}
		change=false;
		if (result == null) {
			// A null result only dismisses the progress dialog and leaves the list as it was.
			pg.dismiss();
		} else {
			try {
				Map<String, Object> resultMap = JSONRegister.getMessge(result);
				// getMessge returns the page's messages under "list" and the paging flag under
				// "isNextPage".
				list = (List<Message>) resultMap.get("list");
				isNextPage = (Boolean) resultMap.get("isNextPage");
				msgList.addAll(list);
				//对不分类的消息进行排序
				Collections.sort(msgList);
				
				// All collected messages are re-added after sorting; the TreeSet ignores the ones
				// it already holds.
				set.addAll(msgList);
				if (list.size() == 0 && !isNextPage && type.equals("frist")) {
					// An empty first page with no next page shows the empty-page text.
					handler.sendEmptyMessage(ERROR_PAGE);
				} else if (list.size() == 0 && !isNextPage) {
					// An empty later page with no next page gives the delayed no-more toast, e.g.
					// an empty page 3 after page 2 said there was none after it.
					handler.sendEmptyMessageDelayed(NO_DATA, 1500);
				} else if (list.size() == 0) {
					// An empty page while the server still reports a next page is treated as an
					// error page.
					handler.sendEmptyMessage(ERROR_PAGE);
				} else {
					handler.sendEmptyMessage(SUCCESS_PAGE);
				}
				// Every later response is treated as a follow-up until a filter change sets type
				// back to "frist".
				type = "second";
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Message msg = (Message) parent.getItemAtPosition(position);
		index = position;
		TextView title = (TextView) view.findViewById(R.id.message_title);// 消息标题
		// The title turns grey at once, before the server has confirmed the read record.
		title.setTextColor(Color.GRAY);
		int type = msg.getType();
		clickMap.put("userId", UserContant.USERID);
		clickMap.put("userMessageId", String.valueOf(msg.getIdUserMessage()));
		Intent intent = null;
		// Types 1 and 2 both open the card detail; 3 opens a promotion; 4 opens the system message
		// with its text.
		switch (type) {
		case 1:
			intent = new Intent(getApplicationContext(),
					CardDetailActivity.class);
			uCard = getClub(msg.getObjectId());
			intent.putExtra("usercard", uCard);
			startActivity(intent);
			handler.sendEmptyMessage(SEND_MESSAGE);
			break;
		case 2:
			intent = new Intent(getApplicationContext(),
					CardDetailActivity.class);
			uCard = getClub(msg.getObjectId());
			intent.putExtra("usercard", uCard);
			startActivity(intent);
			handler.sendEmptyMessage(SEND_MESSAGE);
			break;
		case 3:
			intent = new Intent(getApplicationContext(),
					PromotionDetails.class);
			idPromotion = msg.getObjectId();
			// A promotion missing from the local database is fetched from the server, which then
			// opens the screen and posts SEND_MESSAGE itself.
			Promotion prom = getPromotion(idPromotion);
			if (prom != null) {
				intent.putExtra("promotional", prom);
				startActivity(intent);
				handler.sendEmptyMessage(SEND_MESSAGE);
			} else {
				getServerPromoation(idPromotion);
			}
			break;
		case 4:
			intent = new Intent(getApplicationContext(), SystemActivity.class);
			intent.putExtra("content", msg.getDetail());
			startActivity(intent);
			handler.sendEmptyMessage(SEND_MESSAGE);
			break;
		default:
			break;
		}
		// Set after the switch, but before SEND_MESSAGE is handled, because the handler runs on
		// this thread only after the method returns.
		isRead=msg.isRead();
	}

	/**
	 * 获取点击项目对应的商务卡信息
	 * 
	 * @param idProgram
	 */
	private UserCard getClub(String idProgram) {
		List<UserCard> clubs = DBWrapper.getInstance(
				getApplicationContext()).querCard(idProgram);
		UserCard uCard = null;
		// Returns null unless exactly one card matches the id.
		if (clubs.size() == 1) {
			uCard = clubs.get(0);
		}
		return uCard;
	}

	/**
	 * 获取点击项目对应的促销信息
	 * 
	 * @param idPromotion
	 * @return
	 */
	private Promotion getPromotion(String idPromotion) {
		List<Promotion> promotions = DBWrapper.getInstance(
				getApplicationContext()).queryPromotion(idPromotion);
		// Null when zero or several rows match, which makes onItemClick fetch from the server.
		Promotion promotion = null;
		if (promotions.size() == 1)
			promotion = promotions.get(0);
		return promotion;
	}

	/**
	 * 根据id从服务器获取促销信息
	 * 
	 * @param idPromotion
	 */
	public void getServerPromoation(String idPromotion) {
		String path = "http://service.loyalty.example/services/v1/promotion/" + idPromotion + "?userId="
				+ UserContant.USERID;
		RegisterGet get = new RegisterGet(path);
		get.setNetLinstener(new RegisterGet.NetLinstener() {
			@Override
			public void onAfterConnect(String result) {
				Promotion mProm = null;
				try {
					// A parse failure (a missing response included) lands in the catch block and
					// shows the network toast.
					mProm = JSONRegister.getMessagePro(result);
					Intent intent = new Intent(getApplicationContext(),
							PromotionDetails.class);
					intent.putExtra("promotional", mProm);
					startActivity(intent);
					handler.sendEmptyMessage(SEND_MESSAGE);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showToast(getApplicationContext(), "请检查网络连接");
				}
			}
		});
		get.execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The fields are set to null so that onAfterConnect can tell that the screen is gone.
		map.clear();
		msgList.clear();
		set.clear();
		map=null;
		msgList=null;
		set=null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code of 1 from the message-type screen with a true "change" extra reloads
		// the list.
		if (requestCode==1&&resultCode==1) {
			change=data.getBooleanExtra("change", false);
			if (change) {
				type = "frist";
				downType = 0;
				// Paging starts over from page 1, and the next response will clear the old
				// messages because change is true.
				downPage = 1;
				getDate(page);
				requesttMessage();
			}
		}
	}
}
