package com.quaririx.ilepoints.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.constant.Time;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.db.DBWrapper;
import com.quaririx.ilepoints.fragment.CreditsConvertActivity;
import com.quaririx.ilepoints.fragment.PromotionActivity;
import com.quaririx.ilepoints.model.ClubCard;
import com.quaririx.ilepoints.model.ImportantPromotion;
import com.quaririx.ilepoints.model.MessageCount;
import com.quaririx.ilepoints.model.ParseJson;
import com.quaririx.ilepoints.model.Promotion;
import com.quaririx.ilepoints.model.RedeemHotel;
import com.quaririx.ilepoints.model.UpDate;
import com.quaririx.ilepoints.tools.ImgUtil;
import com.quaririx.ilepoints.utils.HomeService;
import com.quaririx.ilepoints.utils.HttpGetTask;
import com.quaririx.ilepoints.utils.JSONRegister;
import com.quaririx.ilepoints.utils.MessageGet;
import com.quaririx.ilepoints.utils.RegisterGet;
import com.quaririx.ilepoints.utils.UpdateService;
import com.quaririx.ilepoints.utils.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 标签
 */
public class MainActivity extends TabActivity implements
		RegisterGet.NetLinstener {
	private String nowVersion;
	private String upVersion;
	private SharedPreferences preferences;
	private boolean flag;
	private TabHost mTabHost;
	private TextView mTxtMembership, mTxtPromotional, mTxtIntegral, mTxtMore;
	private ImageView morePoint, redPoint;
	private UpDate ud;
	private RegisterGet res, pushRes;
	private MessageGet mesGet;
	private Map<String, String> map = new HashMap<String, String>();
	private ImageLoader mImageLoader;
	private ImportantPromotion iPromotion;
	private Dialog pushBuilder;
	public static String MESSAGE_RECEIVED_ACTION = "message_received_action";

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showUpdateDialog();// 显示更新对话框
				break;
			default:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("my_pref", Context.MODE_PRIVATE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		Intent mIntent = new Intent(this, HomeService.class);// 后台服务
		startService(mIntent);
		initEvent();
		getSerVersionName();// 获取服务器版本号
		pushNotifications();// 推送通知
		getData();
		initPush();
		receiverMsg();
		getDate();
		getMessageCount();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		int home = preferences.getInt("home", 0);
		boolean is_home = preferences.getBoolean("home_lock", false);
		boolean is_lock = preferences.getBoolean("lock", false);
		// home=1:按的home键;home_lock=true:被锁屏;lock=true:手势开启
		if (home == 1 && is_home && is_lock) {
			Intent gestureIntent = new Intent(this,
					UnlockGesturePasswordActivity.class);
			gestureIntent.putExtra("type", 1);
			startActivity(gestureIntent);
		}
	}

	/**
	 * 推送通知
	 */
	private void initPush() {
		JPushInterface.init(this);// 初始化推送
	}

	/**
	 * 获取初始数据
	 */
	private void getData() {
		Util util = Util.getInstance();// 判断网络是否连接
		if (util.isNetworkConnected()) {
			try {
				// 获取会员卡列表
				HttpGetTask task = new HttpGetTask();
				task.setNetLinstener(DownloadListener);
				task.execute(new String[] {
						"http://service.cardkeeper.example/services/v1/club?refresh=true&status=0",
						"club" });

				// 获取优惠促销列表
				HttpGetTask task2 = new HttpGetTask();
				task2.setNetLinstener(DownloadListener);
				task2.execute(new String[] {
						"http://service.cardkeeper.example/services/v1/promotion?endDateLow="
								+ URLEncoder.encode(Time.getLastMonthTime(),
										"UTF-8") + "&userId=" + UserContant.USERID,
						"promotion" });

				// 获取卡片颜色参数
				HttpGetTask task3 = new HttpGetTask();
				task3.setNetLinstener(DownloadListener);
				task3.execute(new String[] {
						"http://service.cardkeeper.example/services/v1/params",
						"params" });

				// 获取机场列表
				HttpGetTask task4 = new HttpGetTask();
				task4.setNetLinstener(DownloadListener);
				task4.execute(new String[] {
						"http://service.cardkeeper.example/services/v1/redeem/airport/hot",
						"airport" });

				// 获取积分助手
				HttpGetTask task6 = new HttpGetTask();
				task6.setNetLinstener(DownloadListener);
				task6.execute(new String[] {
						"http://service.cardkeeper.example/services/v1/club/redeem",
						"redeemhotel" });

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化资源
	 */
	private void initEvent() {
		mTabHost = this.getTabHost();
		View view = LayoutInflater.from(this).inflate(
				R.layout.tab_membership, null);
		mTxtMembership = (TextView) view.findViewById(R.id.membership_tab);
		mTxtMembership.setText("会员卡");
		mTxtMembership.setTextColor(getResources().getColor(
				R.color.system_word));
		mTxtMembership.setTextColor(getResources().getColor(R.color.select));
		mTxtMembership.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.select_tab_card), null,
				null);
		mTabHost.addTab(mTabHost
				.newTabSpec("membership")
				.setIndicator(view)
				.setContent(new Intent(this, MembershipActivity.class)));

		view = LayoutInflater.from(this).inflate(R.layout.tab_promotional, null);
		mTxtPromotional = (TextView) view.findViewById(R.id.promotional_tab);
		redPoint = (ImageView) view.findViewById(R.id.promotional_point);
		mTxtPromotional.setText("优惠促销");
		mTxtPromotional.setTextColor(getResources().getColor(
				R.color.system_word));
		mTxtPromotional
				.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources().getDrawable(
								R.drawable.select_tab_promotional), null, null);
		mTabHost.addTab(mTabHost
				.newTabSpec("promotional")
				.setIndicator(view)
				.setContent(new Intent(this, PromotionActivity.class)));

		view = LayoutInflater.from(this).inflate(R.layout.tab_integral, null);
		mTxtIntegral = (TextView) view.findViewById(R.id.integral_tab);
		mTxtIntegral.setText("积分助手");
		mTxtIntegral.setTextColor(getResources().getColor(R.color.system_word));
		mTxtIntegral.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.select_tab_redeem), null,
				null);
		mTabHost.addTab(mTabHost
				.newTabSpec("integral")
				.setIndicator(view)
				.setContent(new Intent(this, CreditsConvertActivity.class)));

		view = LayoutInflater.from(this).inflate(R.layout.tab_more, null);
		mTxtMore = (TextView) view.findViewById(R.id.more_tab);
		morePoint = (ImageView) view.findViewById(R.id.more_point);
		mTxtMore.setText("更多");
		mTxtMore.setTextColor(getResources().getColor(R.color.system_word));
		mTxtMore.setCompoundDrawablesWithIntrinsicBounds(null,
				getResources().getDrawable(R.drawable.select_tab_more), null,
				null);
		mTabHost.addTab(mTabHost.newTabSpec("more").setIndicator(view)
				.setContent(new Intent(this, MoreActivity.class)));
		mTabHost.setCurrentTab(0);

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				mTxtMembership.setTextColor(getResources().getColor(
						R.color.system_word));// 设置字体颜色
				mTxtPromotional.setTextColor(getResources().getColor(
						R.color.system_word));
				mTxtIntegral.setTextColor(getResources().getColor(
						R.color.system_word));
				mTxtMore.setTextColor(getResources()
						.getColor(R.color.system_word));
				switch (tabId) {
				case "membership":
					mTxtMembership.setTextColor(getResources().getColor(
							R.color.select));
					break;

				case "promotional":
					mTxtPromotional.setTextColor(getResources().getColor(
							R.color.select));
					redPoint.setVisibility(View.GONE);
					break;

				case "integral":
					mTxtIntegral
							.setTextColor(getResources().getColor(R.color.select));
					break;

				case "more":
					mTxtMore.setTextColor(getResources().getColor(R.color.select));
					morePoint.setVisibility(View.GONE);
					break;

				default:
					break;
				}
			}
		});

	}

	/**
	 * 获取消息条数
	 */
	public void getMessageCount() {
		String path = "http://service.cardkeeper.example/services/v1/message/unread/" + UserContant.USERID;
		mesGet = new MessageGet(path);
		mesGet.execute(map);
		mesGet.setNetLinstener(new MessageGet.NetLinstener() {
			@Override
			public void onAfterConnect(String result) {
				if (result != null) {
					try {
						MessageCount msgCount = JSONRegister.getCount(result);
						int count = msgCount.getCount();
						if (count == 0) {
							morePoint.setVisibility(View.GONE);
						} else {
							morePoint.setVisibility(View.VISIBLE);
						}
						SharedPreferences.Editor editor = preferences.edit();
						editor.putInt("Message_Count", count);
						editor.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 系统退出提醒
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			alert();// 提示框
			flag = true;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	public void pushNotifications() {
		String path = "http://service.cardkeeper.example/services/v1/promotion/pushInfo/" + UserContant.USERID;
		pushRes = new RegisterGet(path);
		pushRes.execute();
		pushRes.setNetLinstener(new RegisterGet.NetLinstener() {
			@Override
			public void onAfterConnect(String result) {
				if (result != null) {
					try {
						mImageLoader = ImageLoader.getInstance();
						mImageLoader.init(ImgUtil
								.getImageConfig(MainActivity.this));
						iPromotion = JSONRegister.getIpromotion(result);
						View view = ((LayoutInflater) getApplicationContext()
								.getSystemService(
										Context.LAYOUT_INFLATER_SERVICE))
								.inflate(R.layout.push_item, null);
						ImageView pushPicture = (ImageView) view
								.findViewById(R.id.push_img);
						LinearLayout off = (LinearLayout) view
								.findViewById(R.id.push_off);
						mImageLoader.displayImage(iPromotion.imageUrl,
								pushPicture, ImgUtil.getDisplayOptions());
						pushPicture.setOnClickListener(pushListener);
						off.setOnClickListener(pushListener);
						pushBuilder = new Dialog(MainActivity.this);
						pushBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE);
						pushBuilder.setContentView(view);
						pushBuilder.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	View.OnClickListener pushListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.push_img:
				skip();
				break;
			case R.id.push_off:
				pushBuilder.cancel();
				break;
			}
		}
	};

	public void skip() {
		Intent intent = new Intent(this, PromotionDetails.class);
		intent.putExtra("iPromotional", iPromotion);
		intent.putExtra("type", 1);
		startActivity(intent);
		pushBuilder.cancel();
	}

	/**
	 * 获去应用版本号
	 * 
	 * @return
	 */
	public String getVersionName() {
		String versionName = null;
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);// 获取包信息
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 获去服务器端版本号
	 */
	public void getSerVersionName() {
		String path = "http://service.cardkeeper.example/services/v1/version";
		res = (RegisterGet) new RegisterGet(path).execute();
		res.setNetLinstener(this);
	}

	/**
	 * 对比版本号
	 * 
	 * @param nowCode
	 * @param upCode
	 */
	private boolean compaer(int nowCode, int upCode) {
		if (upCode > nowCode) {
			return true;
		}
		return false;
	}

	/**
	 * 版本更新提示框
	 */
	private void showUpdateDialog() {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("发现新版本");
		builer.setMessage(ud.getLast_update());
		builer.setPositiveButton("安装", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent updateIntent = new Intent(MainActivity.this,
						UpdateService.class);
				updateIntent.putExtra("app_name", "CardKeeper");
				updateIntent.putExtra("url",
						"https://app.cardkeeper.example/download/cardkeeper_install.apk");
				startService(updateIntent);
			}
		});

		builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builer.show();
	}

	/**
	 * 退出提示框
	 */
	private void alert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("你确定要退出吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		Intent updateIntent = new Intent(MainActivity.this, UpdateService.class);
		stopService(updateIntent);
		super.onDestroy();
	}

	/**
	 * 检测版本更新
	 */
	@Override
	public void onAfterConnect(String result) {
		if (result == null) {
			Toast.makeText(MainActivity.this, "请检查网络连接", Toast.LENGTH_SHORT)
					.show();
		} else {
			ud = JSONRegister.getUpMsg(result);
			if (ud != null) {
				upVersion = ud.getVersion();
				nowVersion = this.getVersionName();
				String[] upname = upVersion.split("\\.");
				String[] nowname = nowVersion.split("\\.");
				// 逐段按数字比较，停在第一处不同的段；缺的段为 0，段内数字后的字符不计
				int upCode = 0, nowCode = 0;
				for (int j = 0; upCode == nowCode && j < Math.max(upname.length, nowname.length); j++) {
					upCode = j < upname.length ? Integer.parseInt("0" + upname[j].replaceAll("\\D.*", "")) : 0;
					nowCode = j < nowname.length ? Integer.parseInt("0" + nowname[j].replaceAll("\\D.*", "")) : 0;
				}
				flag = compaer(nowCode, upCode);
				if (flag) {
					handler.sendEmptyMessage(1);
				}
			} else {
				Toast.makeText(MainActivity.this, "请检查网络连接",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 获取 数据库上次更新时间
	 * 
	 * @return 上次更新时间
	 */
	public long getUpData() {
		List<Promotion> latestUpdatedTimesDB = DBWrapper.getInstance(
				getApplicationContext()).queryPromotions(); // 查询数据库

		Promotion promotionLastUpdatedTiemDB = latestUpdatedTimesDB.get(0);

		return promotionLastUpdatedTiemDB.dateUpdated;
	}

	/**
	 * 判断此数据库是否有数据
	 * 
	 * @return true 表示有数据 false 表示无数据
	 */
	private boolean isHaveData() {
		List<Promotion> latestUpdatedTimesDB = DBWrapper.getInstance(
				getApplicationContext()).queryPromotions(); // 查询数据库
		if (latestUpdatedTimesDB.size() != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 接收通知内容
	 */
	private void receiverMsg() {
		SharedPreferences sp = getSharedPreferences("my_pref", MODE_PRIVATE);
		String promotionId = sp.getString("pushpromotion", "");
		if (!promotionId.equals("")) {
			Log.e("push", promotionId + "");
			setPushContent(promotionId);
			sp.edit().putString("pushpromotion", "").commit();
		}
	}

	/**
	 * 获取推送的促销详情并跳转页面
	 */
	private void setPushContent(String promotionId) {
		HttpGetTask task = new HttpGetTask();
		task.setNetLinstener(new HttpGetTask.NetLinstener() {

			@Override
			public void onProgressChanged(int progress, int total) {

			}

			@Override
			public void onBeforeConnect() {

			}

			@Override
			public void onAfterConnect(String[] result) {
				if (result == null) {
					return;
				}
				Promotion mPromotions = ParseJson.getPromotion(result[0]);
				if (mPromotions != null) {
					Intent intent = new Intent(MainActivity.this,
							PromotionDetails.class);
					intent.putExtra("promotional", mPromotions);
					MainActivity.this.startActivity(intent);
				}
			}
		});
		task.execute(new String[] {
				"http://service.cardkeeper.example/services/v1/promotion/"
						+ promotionId });

	}

	/**
	 * 设置推送别名
	 */
	@SuppressWarnings("unused")
	private void setAlias() {
		JPushInterface.setAliasAndTags(getApplicationContext(),
				"10000000000", null, mAliasCallback);
	}

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.e("push", logs);
				break;

			case 6002:
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e("push", logs);
			}
		}

	};

	/**
	 * 网络监听
	 */
	private HttpGetTask.NetLinstener DownloadListener = new HttpGetTask.NetLinstener() {

		@Override
		public void onProgressChanged(int progress, int total) {

		}

		@Override
		public void onBeforeConnect() {
		}

		@Override
		public void onAfterConnect(String[] result2) {
			if (result2 == null) {
				Toast.makeText(MainActivity.this, "请检查网络连接",
						Toast.LENGTH_SHORT).show();
			} else {
				int length;
				switch (result2[1]) {

				case "promotion":
					List<Promotion> sortedPromotions = new ArrayList<Promotion>(); // 服务端返回的优惠促销列表
					sortedPromotions = ParseJson.getPromotions(result2[0]);

					if (isHaveData()) { // 说明此本地有数据
						for (int i = 0; i < sortedPromotions.size(); i++) {
							if (sortedPromotions.get(i).dateUpdated > getUpData()) {
								redPoint.setVisibility(View.VISIBLE);
							}
						}
					}
					// 存入数据库
					DBWrapper.getInstance(getApplicationContext())
							.insertPromotions(sortedPromotions);
					break;
				case "club":
					List<ClubCard> mClubs = new ArrayList<ClubCard>();
					mClubs = ParseJson.getClubCards(result2[0]);
					// 存入数据库
					DBWrapper.getInstance(getApplicationContext()).insertClub(
							mClubs);
					break;
				case "airport":
					String airport = ParseJson.getCity(result2[0]);
					DBWrapper.getInstance(getApplicationContext()).insertHotAirport(airport);
					break;
				case "params":
					DBWrapper.getInstance(getApplicationContext()).insertParams(ParseJson.getParams(result2[0]));
					break;
				case "redeemhotel":
					List<RedeemHotel> redeemhotels = ParseJson.getRedeemHotels(result2[0]);
					if(redeemhotels.size()!=0){
						StringBuilder sb = new StringBuilder();
						length = redeemhotels.size();
						for(int i = 0;i < length;i++){
							sb.append(redeemhotels.get(i).idClub+"|"+redeemhotels.get(i).clubDisplayname+",");
						}
						String redeemStr = sb.deleteCharAt(sb.length()-1).toString();
						SharedPreferences sp = getSharedPreferences("my_pref", MODE_PRIVATE);
						sp.edit().putString("redeemhotel", redeemStr).commit();
					}
					
					break;
				}
			}
		}
	};

	/**
	 * 读取推送设置并存入请求参数
	 */
	public void getDate() {
		boolean is_over = preferences.getBoolean("scoreExpire", true);
		boolean is_change = preferences.getBoolean("scoreChange", true);
		boolean is_promation = preferences.getBoolean("newPromation", true);
		boolean is_system = preferences.getBoolean("system", true);
		map.put("scoreExpire", String.valueOf(is_over));
		map.put("scoreChange", String.valueOf(is_change));
		map.put("newPromotion", String.valueOf(is_promation));
		map.put("system", String.valueOf(is_system));
	}
}
