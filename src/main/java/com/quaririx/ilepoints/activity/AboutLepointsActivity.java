/*
 * Shows the about screen: the installed version name, a version check, and rows that open the
 * feedback and about screens. On creation it reads the local version, registers a receiver for the
 * "finish" broadcast and starts a request for the server version. onAfterConnect stores the parsed
 * reply in ud and upVersion. Tapping the version row compares upVersion with the local version
 * segment by segment, then either offers an update, which starts UpdateService with a download
 * URL, or reports that the app is current. A "finish" broadcast, such as the one
 * AccountNumberActivity sends on logout, closes the screen.
 */
package com.quaririx.ilepoints.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.model.UpDate;
import com.quaririx.ilepoints.utils.JSONRegister;
import com.quaririx.ilepoints.utils.RegisterGet;
import com.quaririx.ilepoints.utils.ToastUtils;
import com.quaririx.ilepoints.utils.UpdateService;

public class AboutLepointsActivity extends BaseActivity implements RegisterGet.NetLinstener{

	/**
	 * Result of the last version comparison; true means the server version is newer.
	 */
	private boolean flag;
	private RelativeLayout mLytVersion;
	private RelativeLayout mLytAdvise;
	private RelativeLayout mLytAbout;
	private LinearLayout mLytBack;
	/**
	 * Server version string; it stays null until a reply is parsed, and while null the version row
	 * shows a network message instead of comparing.
	 */
	private String upVersion;
	private String nowVersion;
	private TextView mVersion;
	private RegisterGet res;
	/**
	 * Parsed server reply, set together with upVersion, so it is non-null whenever upVersion is.
	 */
	private UpDate ud;

	/**
	 * 创建广播接受者实例
	 */
	private MyBroadcastReceiver mBroadcastReceiver=new MyBroadcastReceiver();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_lepoints);
		initViews();
		initFeedBack();
		// The receiver registered here is unregistered in onDestroy, so the two calls must stay
		// paired.
		registerBoradcastReceiver();
		getSerVersionName();
	}

	private void initViews() {
		mVersion=(TextView)findViewById(R.id.txt_version);
		nowVersion=getVersionName();
		mVersion.setText(nowVersion);
		mLytBack=(LinearLayout) findViewById(R.id.lyt_back);
		mLytVersion=(RelativeLayout)findViewById(R.id.lyt_version);
		mLytAdvise=(RelativeLayout)findViewById(R.id.lyt_advise);
		mLytAbout=(RelativeLayout)findViewById(R.id.lyt_about);
		mLytBack.setOnClickListener(listener);
		mLytVersion.setOnClickListener(listener);
		mLytAdvise.setOnClickListener(listener);
		mLytAbout.setOnClickListener(listener);

	}
	/**
	 * 获取当前版本名称
	 */
	public String getVersionName() {
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
			return packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reached only when the package lookup fails; nowVersion and the version text then hold
		// null.
		return null;
	}
	/**
	 * 获取服务器版本名称
	 */
	public void getSerVersionName(){
		String path="http://service.example/services/v1/version";
		res=(RegisterGet) new RegisterGet(path).execute();
		res.setNetLinstener(AboutLepointsActivity.this);
	}

	/**
	 * 比较名称
	 */
	private boolean compaer(int now,int up){
		// True only when up is strictly greater, so equal versions count as current.
		if(up>now){
			return true;
		}else{
			return false;
		}
	}

	private View.OnClickListener listener=new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lyt_back:
				// 返回键
				finish();
				break;
				case R.id.lyt_version:
					// 版本
					if (upVersion != null) {

						String[] upname = upVersion.split("\\.");
						String[] nowname = nowVersion.split("\\.");
						// 逐段按数字比较，停在第一处不同的段；缺的段为 0，段内数字后的字符不计
						int upPart = 0, nowPart = 0;
						// The loop stops once a segment differs, so upPart and nowPart end as the
						// first differing pair, or as the last pair when all match; for example
						// "1.10.2" against "1.9" stops at 10 versus 9 and offers an update.
						for (int i = 0; upPart == nowPart && i < Math.max(upname.length, nowname.length); i++) {
							// Prefixing "0" lets an empty or non-numeric segment parse as 0, and
							// "2rc1" keeps only "2".
							upPart = i < upname.length ? Integer.parseInt("0" + upname[i].replaceAll("\\D.*", "")) : 0;
							nowPart = i < nowname.length ? Integer.parseInt("0" + nowname[i].replaceAll("\\D.*", "")) : 0;
						}

						flag = compaer(nowPart, upPart);
						if (flag) {
							// ud is non-null here because upVersion was taken from it.
							showUpdateDialog();
						} else if (!flag) {
							ToastUtils.showToast(getApplicationContext(), "当前已经是最新版本");
						}
					} else {
						Toast.makeText(AboutLepointsActivity.this, "请检查网络连接",
								Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.lyt_advise:
				// 反馈
				Intent intent =new Intent(AboutLepointsActivity.this,AdviseActivity.class);
				startActivity(intent);
				break;
			case R.id.lyt_about:
				// 关于
				Intent aboutIntent =new Intent(AboutLepointsActivity.this,AboutActivity.class);
				startActivity(aboutIntent);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * 版本更新提示框
	 */
	private void showUpdateDialog(){
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("发现新版本");
		// The dialog text is the last-update field of the server reply.
		builer.setMessage(ud.getLast_update());
		builer.setPositiveButton("安装", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 安装
				Intent updateIntent = new Intent(AboutLepointsActivity.this,UpdateService.class);
				updateIntent.putExtra("app_name", "LePoints");
				updateIntent.putExtra("url","https://app.example/download/app_install.apk");
				// Starts the download service with the app name and installer URL; onDestroy asks
				// the same service to stop.
				startService(updateIntent);
			}
		});
		builer.setNegativeButton("取消",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builer.show();
	}

	private void initFeedBack() {

	}

	@Override
	protected void onDestroy() {
		Intent updateIntent = new Intent(this, UpdateService.class);
		this.stopService(updateIntent);
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

	/**
	 *注册广播接受者
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		// This is the action AccountNumberActivity broadcasts on logout.
		myIntentFilter.addAction("finish");

		//注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	//自定义广播接受者
	private class MyBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			//finish
			AboutLepointsActivity.this.finish();
		}
	}

	@Override
	public void onAfterConnect(String result) {
		// A null result means the request failed; upVersion keeps its previous value.
		if (result == null) {
			Toast.makeText(AboutLepointsActivity.this, "请检查网络连接",
					Toast.LENGTH_SHORT).show();
		} else {
			ud = JSONRegister.getUpMsg(result);
			// If parsing yields no UpDate, upVersion becomes null and the version row falls back
			// to the network message.
			upVersion = ud != null ? ud.getVersion() : null;
		}
	}

}
