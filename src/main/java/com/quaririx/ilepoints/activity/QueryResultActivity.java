/*
 * Shows the mileage-redemption options for the route passed in the intent. initEvent reads the
 * route extras and asks the redeem search service for matches, holding up a non-cancelable
 * progress dialog until onAfterConnect gets the reply. An empty reply shows a dialog that closes
 * the screen. Otherwise getClubItem turns each ClubConversion into a ClubHolder with the lowest
 * redeem and upgrade mileage, and PreferentialClubAdapter shows them. A tap finds the full
 * ClubConversion by club id and opens ClubPreferentialActivity. isRoundTips must be set before
 * getClubItem runs, because it picks which mileage field is compared.
 */
package com.quaririx.ilepoints.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.adapter.PreferentialClubAdapter;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.model.ClubConversion;
import com.quaririx.ilepoints.model.ParseJson;
import com.quaririx.ilepoints.model.Redeem;
import com.quaririx.ilepoints.model.Upgrade;
import com.quaririx.ilepoints.tools.Progress;
import com.quaririx.ilepoints.utils.HttpGetTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 兑换查询(结果页面)
 * 
 */
public class QueryResultActivity extends BaseActivity implements
		HttpGetTask.NetLinstener, AdapterView.OnItemClickListener {
	private TextView mTxtFrom, mTxtTo, mTxtDistance;
	private LinearLayout mImgBack;
	private ImageView mImgOneOrRound;
	private ListView mLstClub;
	/**
	 * Raw parsed results, kept so onItemClick can fetch the full ClubConversion for a tapped row.
	 */
	private List<ClubConversion> list;
	/**
	 * Built with one entry per element of list, in the same order, so a list position indexes
	 * both.
	 */
	private List<ClubHolder> clublist;

	private boolean isRoundTips;// 是否单程或往返标志变量
	private SharedPreferences mSp;
	/**
	 * If either city flag is true, the search is sent with type "1" instead of "0".
	 */
	private boolean isInternationalFromCity;
	private boolean isInternationalArriveCity;
	private String fromCity;
	private String toCity;
	private String distance;
	private Progress pg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_query_result);
		// The flags are read before initEvent because initEvent builds the query type from them.
		mSp = getSharedPreferences("my_pref", Context.MODE_PRIVATE);
		isInternationalFromCity = mSp.getBoolean("isinternationalfromcity",
				false);
		isInternationalArriveCity = mSp.getBoolean("isinternationalarrivecity",
				false);
		initEvent();
	}

	/**
	 * 初始化数据
	 */
	private void initEvent() {
		mImgOneOrRound = (ImageView) findViewById(R.id.img_oneorround);
		mTxtDistance = (TextView) findViewById(R.id.txt_distance);
		mTxtFrom = (TextView) findViewById(R.id.txt_from);
		mTxtTo = (TextView) findViewById(R.id.txt_to);
		mImgBack = (LinearLayout) findViewById(R.id.img_back);
		mImgBack.setOnClickListener(listener);
		mLstClub = (ListView) findViewById(R.id.lst_club);
		// 获得是否单双程 并设置相应图标
		isRoundTips = getIntent().getBooleanExtra("roundtrip", false);
		// Only round trips change the icon; one-way keeps the layout's default image.
		if (isRoundTips) {
			mImgOneOrRound.setBackgroundResource(R.drawable.nav_route_2way);
		}
		fromCity = getIntent().getStringExtra("from_city");
		toCity = getIntent().getStringExtra("to_city");
		String fromCityCode = getIntent().getStringExtra("from_city_code");
		String toCityCode = getIntent().getStringExtra("to_city_code");
		mTxtFrom.setText(fromCity);
		mTxtTo.setText(toCity);
		// 查询信息
		HttpGetTask task = new HttpGetTask();
		task.setNetLinstener(this);
		String type = "0";// 默认为国内
		// Example: a domestic departure with an international arrival still gives type "1".
		if (isInternationalFromCity || isInternationalArriveCity) {
			type = "1";// 国际
		}
		// The request runs asynchronously, and the reply comes back through onAfterConnect.
		task.execute("http://service.app.example/services/v1/redeem/"
				+ "search?departure=" + fromCityCode + "&arrival="
				+ toCityCode + "&userId=" + UserContant.USERID + "&type="
				+ type);
		// 初始化进度衍生类
		pg = new Progress(this);
		pg.setMessage("查询中，请稍候……");
		pg.setCancelable(false);
		// Each branch of onAfterConnect dismisses this dialog.
		pg.show();
	}

	/**
	 * 监听类
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				finish();
				overridePendingTransition(R.drawable.in_from_left,
						R.drawable.out_to_right);
				break;
			}
		}
	};

	@Override
	public void onBeforeConnect() {
	}

	@Override
	public void onAfterConnect(String[] result) {
		// A null first element means no response body; a toast is shown and the screen stays open.
		if (result[0] == null) {
			pg.dismiss();
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
		} else {
			list = ParseJson.getConversionInfo(result[0]);
			if (list.size() == 0) {
				// 先隐藏进度条
				pg.dismiss();
				new AlertDialog.Builder(QueryResultActivity.this)
						.setMessage("该路段暂时没有兑换信息")
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
										overridePendingTransition(
												R.drawable.in_from_left,
												R.drawable.out_to_right);
									}
								}).show();
			} else {
				// 设置距离
				mTxtDistance.setText(ParseJson.mDistance);
				// 根据model的来整合自己定义的实体类
				clublist = getClubItem(list);
				// 将存在正常兑换或升舱兑换选项的数据装到Adapter中
				PreferentialClubAdapter adapter = new PreferentialClubAdapter(
						this, clublist);
				mLstClub.setAdapter(adapter);
				// 结束进度条
				pg.dismiss();
				// 设置listitem点击事件
				mLstClub.setOnItemClickListener(this);
			}
		}
	}

	@Override
	public void onProgressChanged(int max, int progress) {
	}

	/**
	 * 从ClubConversion列表整合出ClubHolder列表
	 */
	private List<ClubHolder> getClubItem(List<ClubConversion> list) {
		// One holder per conversion, even when it has neither redeems nor upgrades; such a row
		// keeps both flags false and both distances at 0.
		List<ClubHolder> clubs = new ArrayList<ClubHolder>();
		for (int i = 0; i < list.size(); i++) {
			ClubHolder clubHolder = new ClubHolder();

			// 如果升舱优惠为空，isHavaUpgrade置为false 否则 true
			List<Upgrade> upgrade = list.get(i).mUpgrades;
			if (upgrade.size() == 0 || upgrade == null) {
			} else {
				clubHolder.isHavaUpgrade = true;
				// 获取公里数集合
				int[] upgradeDistance = new int[upgrade.size()];
				for (int j = 0; j < upgrade.size(); j++) {// 最小公里
					if (isRoundTips == true) {
						upgradeDistance[j] = upgrade.get(j).roundtripMiles;
					} else {
						upgradeDistance[j] = upgrade.get(j).onewayMiles;
					}
				}
				// 对集合排序
				Arrays.sort(upgradeDistance);
				clubHolder.upgradeDistance = upgradeDistance[0];
				// 图标
				clubHolder.icUrl = list.get(i).mUpgrades.get(0).sysIconUrl;
				// 名字
				clubHolder.clubName = list.get(i).mUpgrades.get(0).clubDisplayname;
			}

			// 同上
			List<Redeem> redeem = list.get(i).mRedeems;
			// This block runs after the upgrade block, so when both exist the redeem icon and name
			// replace the upgrade ones.
			if (redeem.size() == 0 || redeem == null) {
			} else {
				clubHolder.isHavaRedeem = true;
				// 获取公里数集合
				int[] redeemDistance = new int[redeem.size()];
				for (int j = 0; j < redeem.size(); j++) {// 最小值获取
					if (isRoundTips == true) {
						redeemDistance[j] = redeem.get(j).roundtripMiles;
					} else {
						redeemDistance[j] = redeem.get(j).onewayMiles;
					}
				}
				// 对集合排序
				Arrays.sort(redeemDistance);
				clubHolder.redeemDistance = redeemDistance[0];
				// 图标
				clubHolder.icUrl = list.get(i).mRedeems.get(0).sysIconUrl;
				// 航空公司名字
				clubHolder.clubName = list.get(i).mRedeems.get(0).clubDisplayname;
			}

			clubHolder.clubId = list.get(i).mClubId;

			clubs.add(clubHolder);
		}
		return clubs;
	}

	/**
	 * 每条Item点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> listview, View view, int position,
			long id) {
		// The loop scans the whole list and opens the detail screen for each conversion whose id
		// matches.
		int clubId = clublist.get(position).clubId;
		for (ClubConversion club : list) {
			if (club.mClubId == clubId) {
				Intent intent = new Intent(QueryResultActivity.this,
						ClubPreferentialActivity.class);
				// 把数据传递到下一个Activity

				Bundle bundle = new Bundle();
				bundle.putString("fromCity", fromCity);
				bundle.putString("toCity", toCity);
				// The distance is passed as the text on screen, not re-read from the parsed data.
				bundle.putString("distance", mTxtDistance.getText().toString());
				// The whole ClubConversion goes into the bundle, so it must be Serializable.
				bundle.putSerializable("club", club);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.drawable.in_from_right,
						R.drawable.out_to_left);
			}
		}
	}

	/**
	 * 存放航空公司的信息（整合Redeem和Upgrade）
	 */
	public static class ClubHolder {
		// 航空俱乐部名
		public String clubName;
		
		/**
		 * Key that links a row back to its ClubConversion in onItemClick.
		 */
		public int clubId;
		// 正常兑换里程
		public int redeemDistance;
		// 升舱兑换里程
		public int upgradeDistance;
		// 是否有升舱兑换
		public boolean isHavaUpgrade;
		// 是否有正常兑换
		public boolean isHavaRedeem;
		// 俱乐部图标地址
		public String icUrl;
	}

	
}
