/*
 * Shows the signed-in account's nickname and phone, and handles nickname change, password change
 * and logout. The nickname first comes from the "my_pref" preferences. For logins that are not
 * third-party, it is then replaced by the user info fetched over HTTP in onAfterConnect. Each
 * click blocks further clicks for two seconds, and the handler lifts the block. Logout broadcasts
 * "finish" to close listening screens, opens GuideActivity, removes any third-party account and
 * clears the stored preferences.
 */
package com.quaririx.ilepoints.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.main.GuideActivity;
import com.quaririx.ilepoints.model.ParseJson;
import com.quaririx.ilepoints.model.UserInfo;
import com.quaririx.ilepoints.utils.HttpGetTask;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class AccountNumberActivity extends BaseActivity implements
HttpGetTask.NetLinstener {

	private RelativeLayout mLytNick;
	private RelativeLayout mLytModifyPwd;
	private Button mBtnCancel;
	private SharedPreferences sharedPreferences;
	private UserInfo mUserInfo;
	private TextView mTxtNick;
	private TextView mTxtPhone;
	private String mNickName;
	private RelativeLayout accountID;
	private LinearLayout back;
	private String thridName;
	private boolean isThrid;
	/**
	 * Double-tap guard: cleared after every click, then restored by message 1 two seconds later or
	 * at once by a failed request.
	 */
	private boolean isClick =true;//防双击

	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 is posted 2000 ms after each click.
				isClick =true;
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_accountumber);
		ShareSDK.initSDK(getApplicationContext());
		mLytNick = (RelativeLayout) findViewById(R.id.lyt_nick);
		mLytModifyPwd = (RelativeLayout) findViewById(R.id.lyt_modify_password);
		accountID=(RelativeLayout) findViewById(R.id.ry_account);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mTxtNick = (TextView) findViewById(R.id.txt_nick);
		mTxtPhone = (TextView) findViewById(R.id.txt_phone);
		back=(LinearLayout) findViewById(R.id.img_back);

		mLytNick.setOnClickListener(listener);
		mLytModifyPwd.setOnClickListener(listener);
		mBtnCancel.setOnClickListener(listener);
		back.setOnClickListener(listener);

		sharedPreferences = getSharedPreferences("my_pref", MODE_PRIVATE);
		// 取得昵称
		mNickName = sharedPreferences.getString("nick_name", "");
		// Shows the first non-empty piece split on "@": "ab@cd" shows "ab", and because
		// StringTokenizer skips empty tokens, "@ab@cd" also shows "ab".
		if (mNickName.contains("@")) {
			StringTokenizer token = new StringTokenizer(mNickName, "@");
			ArrayList al=new ArrayList();
			while (token.hasMoreTokens()) {
				al.add(token.nextToken());
			}
			mNickName=String.valueOf(al.get(0));
			mTxtNick.setText(mNickName);
		} else {
			mTxtNick.setText(mNickName);
		}
		isThrid = sharedPreferences.getBoolean("thridLogin", false);
		// Third-party logins hide the password and account rows and fetch no user info, so only
		// the stored nickname is shown.
		if (isThrid) {
			mLytModifyPwd.setVisibility(View.GONE);
			accountID.setVisibility(View.GONE);
		} else {
			HttpGetTask task = new HttpGetTask();
			task.setNetLinstener(this);
			// The user ID comes from UserContant.USERID; the reply arrives in onAfterConnect.
			task.execute("http://service.example/services/v1/user/"
					+ UserContant.USERID, "user_info");
		}
	}

	private View.OnClickListener listener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.img_back:
				finish();
				overridePendingTransition(R.drawable.in_from_left, R.drawable.out_to_right);
				break;
			case R.id.lyt_nick:
				// 更改昵称
				if (isClick) {
					Intent i = new Intent(AccountNumberActivity.this,ModifyNickActivity.class);
					i.putExtra("nick", mNickName);
					// Request code 1 is matched in onActivityResult to pick up the new nickname.
					startActivityForResult(i, 1);
				}
				break;
			case R.id.lyt_modify_password:
				// 更改密码
				if (isClick) {
					Intent intent=new Intent(AccountNumberActivity.this,ModifyPasswordActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.btn_cancel:
				// 退出登录
				if (isClick) {
					Intent in = new Intent();
					in.setAction("finish");
					// Any screen registered for the "finish" action, such as
					// AboutLepointsActivity, closes on this broadcast.
					sendBroadcast(in);

					Intent intent=new Intent(AccountNumberActivity.this,GuideActivity.class);
					startActivity(intent);
					AccountNumberActivity.this.setResult(1);
					finish();
					if (isThrid) {
						// The third-party name must be read before the preferences are cleared
						// below, since clear() removes it too.
						thridName=sharedPreferences.getString("thridName", null);
						Log.i("111", thridName);
						removeThridLogin(thridName);
					}
					SharedPreferences PRE=getSharedPreferences("my_pref", MODE_PRIVATE);
					SharedPreferences.Editor editor = PRE.edit();
					editor.clear();
					editor.commit();
				}
				break;

			default:
				break;
			}
			// Runs after every case, including back and unknown views, so any click blocks the
			// next one for two seconds.
			isClick =false;
			handler.sendEmptyMessageDelayed(1, 2000);
		}
	};

	@Override
	public void onBeforeConnect() {

	}

	@Override
	public void onAfterConnect(String[] array) {
		// array[0] holds the response text; null means the request failed, and clicks are
		// re-enabled at once.
		if (array[0] == null) {
			Toast.makeText(AccountNumberActivity.this, "请检查网络连接",
					Toast.LENGTH_SHORT).show();
			isClick =true;
		} else {
			ParseJson json = new ParseJson();
			mUserInfo = json.getUserInfo(array[0]);
			if (mUserInfo != null) {
				// The fetched nickname replaces the stored one, with the same "@" trimming as in
				// onCreate.
				mNickName = mUserInfo.nickname;
				if (mNickName.contains("@")) {
					StringTokenizer token = new StringTokenizer(mNickName, "@");
					ArrayList al=new ArrayList();
					while (token.hasMoreTokens()) {
						al.add(token.nextToken());
					}
					mNickName=String.valueOf(al.get(0));
					mTxtNick.setText(mNickName);
				} else {
					mTxtNick.setText(mNickName);
				}

				mTxtPhone.setText(mUserInfo.username);
			}
		}

	}

	/**
	 * 加载进度
	 */
	@Override
	public void onProgressChanged(int progress, int max) {

	}

	/**
	 * 修改昵称后返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only result code 1 for request 1 is read, and its extras must hold "nick"; any other
		// result leaves the nickname as it was.
		if (requestCode == 1 && resultCode == 1) {
			String nick = intent.getExtras().getString("nick");
			mNickName = nick;
			mTxtNick.setText(nick);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void removeThridLogin(String name){
		// Only "SinaWeibo" and "QQ" are handled, and any other name does nothing; an account is
		// removed only if its platform reports it valid.
		if (name.equals("SinaWeibo")) {
			Platform weibo = ShareSDK.getPlatform(AccountNumberActivity.this, SinaWeibo.NAME);
			if(weibo.isValid()){
				weibo.removeAccount();
				ShareSDK.removeCookieOnAuthorize(true);
			}
		}else if (name.equals("QQ")) {
			Platform qq=ShareSDK.getPlatform(getApplicationContext(), QQ.NAME);
			if (qq.isValid()) {
				qq.removeAccount();
				ShareSDK.removeCookieOnAuthorize(true);
			}
		}
	}
}
