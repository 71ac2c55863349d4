/*
 * Shows one club's instructions for adding a card. It reads a ClubCard from the "club" intent
 * extra, tints the screen with the club's colors and fetches the instruction list over HTTP into a
 * pull-to-refresh list. HttpGetTask reports back through onAfterConnect, which parses the JSON and
 * either installs a CardInstructionAdapter or swaps in the empty-content layout. Tapping an
 * instruction, or the register button, opens CardInstructionActivity with a type code, and the
 * other button opens AddCardDetailActivity. A receiver for the "ok" action is registered in init
 * and unregistered in onDestroy, and it closes this screen whenever that broadcast arrives.
 */
package com.quaririx.ilepoints.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.adapter.CardInstructionAdapter;
import com.quaririx.ilepoints.model.ClubCard;
import com.quaririx.ilepoints.model.ClubCardInstruction;
import com.quaririx.ilepoints.model.ParseJson;
import com.quaririx.ilepoints.utils.HttpGetTask;

import java.util.List;

public class AddCardGuideActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, HttpGetTask.NetLinstener {
	/** 上一页 */
	private LinearLayout back;
	/** 办卡 */
	private LinearLayout addCard;
	/** 加卡 */
	private LinearLayout register;
	/** ListView控件 */
	private PullToRefreshListView lv;
	/** 适配器 */
	private CardInstructionAdapter adapter;
	/** 无内容时显示的布局 */
	private LinearLayout nullContent;
	/**
	 * Band tinted with the club's detail color together with the title and root layouts.
	 */
	private LinearLayout jianxi;
	/** 获取的对象 */
	private ClubCard mClubCard;
	/** ImageLoader */
	private ImageLoader mImageLoader;
	/** 广播对象 */
	private ReceiveBroadCast mReceive;
	/** 无内容界面 */
	private LinearLayout mLytNullContent;
	/** 添加指引的list页面 */
	private List<ClubCardInstruction> mList;
	/** gradientDrawable */
	private GradientDrawable mGd;
	/**
	 * Its background must be a GradientDrawable, because init casts it and recolors it with the
	 * club's card color.
	 */
	private RelativeLayout rl_root;
	private TextView clubName;
	private RelativeLayout title;
	private LinearLayout lyt_root;
	private ImageView logo;
	/** 默认的卡片颜色 */
	private final static String DEFAULT_CARD_COLOR = "#F8B551";
	/** 默认详情颜色 **/
	private final static String DEFAULT_DETAIL_COLOR = "#FACD89";

	/**
	 * init must run first, because setListener and setListView use the views it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_card_guide);
		init();
		setListener();
		setListView();
	}

	public void init() {
		mImageLoader = ImageLoader.getInstance();
		// The launching intent must carry a ClubCard under "club". With no extras at all,
		// getExtras() returns null and this line throws.
		mClubCard = (ClubCard) (getIntent().getExtras().get("club"));
		back = (LinearLayout) findViewById(R.id.img_back);
		addCard = (LinearLayout) findViewById(R.id.lyt_visit_gm);
		register = (LinearLayout) findViewById(R.id.lyt_call_gm);
		jianxi = (LinearLayout) findViewById(R.id.lyt_jianxi);
		nullContent = (LinearLayout) findViewById(R.id.lyt_null_content);
		rl_root = (RelativeLayout) findViewById(R.id.root);
		title=(RelativeLayout) findViewById(R.id.lyt_title);
		lyt_root=(LinearLayout) findViewById(R.id.lyt_root);
		mGd = (GradientDrawable) rl_root.getBackground();
		logo=(ImageView) findViewById(R.id.img_logo);
		clubName=(TextView) findViewById(R.id.txt_clubDisplayname);
		lv = (PullToRefreshListView) findViewById(R.id.lv_add_guide);
		clubName.setText(mClubCard.companyName);
		// Color.parseColor throws on any string it can't read, and String.valueOf turns a null
		// color into "null", which also fails. One bad value resets all four colors: a valid
		// detail color with a bad card color first tints three views, then the catch block
		// overwrites every one with the defaults.
		try {
				title.setBackgroundColor(Color.parseColor(String.valueOf(mClubCard.sysParamsDetailColor)));
				jianxi.setBackgroundColor(Color.parseColor(String.valueOf(mClubCard.sysParamsDetailColor)));
				lyt_root.setBackgroundColor(Color.parseColor(String.valueOf(mClubCard.sysParamsDetailColor)));
				mGd.setColor(Color.parseColor(String.valueOf(mClubCard.sysParamsCardColor)));
			} catch (Exception e) {
				title.setBackgroundColor(Color.parseColor(DEFAULT_DETAIL_COLOR));
				jianxi.setBackgroundColor(Color.parseColor(DEFAULT_DETAIL_COLOR));
				lyt_root.setBackgroundColor(Color.parseColor(DEFAULT_DETAIL_COLOR));
				mGd.setColor(Color.parseColor(DEFAULT_CARD_COLOR));
		}
		// The logo loads asynchronously into the ImageView.
		mImageLoader.displayImage(mClubCard.sysIconUrl, logo);
		// The first request starts before the refresh listener exists. Its result still arrives
		// later through onAfterConnect.
		getDate();

		/* 注册广播 */
		registerBroadCast();
	}

	/**
	 * The receiver finishes this activity on any intent with action "ok". It must stay paired with
	 * the unregisterReceiver call in onDestroy.
	 */
	private void registerBroadCast() {
		/* 添加完后接收到广播关闭页面 */
		mReceive = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ok");
		registerReceiver(mReceive, filter);
	}

	public void setListView() {
		// Only a pull down from the top of the list triggers a refresh.
		lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Abbreviated date and time of this pull, shown as the last-updated label before
				// the list is fetched again.
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getDate();
			}
		});
	}

	public void setListener() {
		back.setOnClickListener(this);
		addCard.setOnClickListener(this);
		register.setOnClickListener(this);
	}

	/**
	 * Builds the address from the club id, so idClub 12 gives ".../club/12/instruction". Each call
	 * starts a separate task, and the result lands in onAfterConnect.
	 */
	public void getDate() {
		String path = "http://api.service.example/services/v1/club/" + mClubCard.idClub + "/instruction";
		HttpGetTask task = new HttpGetTask();
		task.setNetLinstener(this);
		task.execute(path);
	}

	private class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

	@Override
	public void onBeforeConnect() {

	}

	@Override
	public void onAfterConnect(String[] result) {
		// A null first element means no response body. The user is asked to check the network, and
		// the refresh spinner is stopped.
		if (result[0] == null) {
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			lv.onRefreshComplete();
		} else {
			ParseJson parse = new ParseJson();
			mList = parse.getCardInstruction(result[0]);
			// Each successful load builds a new adapter that replaces the previous one. An empty
			// list hides the ListView and shows the empty-content layout instead.
			if (mList.size() != 0) {
				adapter = new CardInstructionAdapter(this, mList);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(this);
				/* 下拉刷新 */
				lv.onRefreshComplete();
			} else {
				nullContent.setVisibility(View.VISIBLE);
				lv.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onProgressChanged(int total, int current) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/* 返回 */
		case R.id.img_back:
			finish();
			this.overridePendingTransition(R.drawable.in_from_left,
					R.drawable.out_to_right);
			break;
		/* 办卡 */
		case R.id.lyt_visit_gm:
			// The same ClubCard is passed on, so the detail screen knows which club it is for.
			Intent addCardIntent = new Intent(this, AddCardDetailActivity.class);
			addCardIntent.putExtra("club", mClubCard);
			startActivity(addCardIntent);
			break;
		/* 加卡 */
		case R.id.lyt_call_gm:
			Intent registerIntent = new Intent(this, CardInstructionActivity.class);
			registerIntent.putExtra("type", -1);
			registerIntent.putExtra("url", mClubCard.website);
			registerIntent.putExtra("companyname", mClubCard.companyName);
			startActivity(registerIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Type 1 makes the target load "content" as its address and keep "title" for sharing. The
		// position is reduced by one because the pull-to-refresh list puts its header row at
		// position 0, so the first instruction arrives as position 1.
		Intent intent = new Intent(this, CardInstructionActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("title", mList.get(position - 1).title);
		intent.putExtra("content", mList.get(position - 1).contents);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Releases the receiver registered in init.
		super.onDestroy();
		unregisterReceiver(mReceive);
	}

}
