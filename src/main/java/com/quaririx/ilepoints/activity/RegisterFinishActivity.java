/*
 * Second registration step, where the user enters an SMS code for the user id taken from the
 * intent. The send button runs a 60-second countdown: setBtn starts it once in onCreate and again
 * on each resend, and a Handler updates the label. Submitting posts the code and password to the
 * activate endpoint and waits for the reply. On return code 0 it starts an HTTPS login built from
 * finishMsg. getDate handles the login reply: it stores the user id and token in "my_pref" and
 * UserContant, opens MainActivity and broadcasts "close". The progress dialog made on submit
 * carries over these steps and is dismissed by whichever branch ends the flow.
 */
package com.quaririx.ilepoints.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.model.ParseJson;
import com.quaririx.ilepoints.model.Register;
import com.quaririx.ilepoints.tools.Progress;
import com.quaririx.ilepoints.utils.JSONRegister;
import com.quaririx.ilepoints.utils.LoginTask;
import com.quaririx.ilepoints.utils.LoginTaskHttps;
import com.quaririx.ilepoints.utils.RegisterFinishPost;
import com.quaririx.ilepoints.utils.RegisterGet;
import com.quaririx.ilepoints.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;

/**
 * 注册第二页
 * 
 */
public class RegisterFinishActivity extends Activity implements View.OnClickListener,
		RegisterGet.NetLinstener,LoginTask.LoginLinstener,LoginTaskHttps.LoginLinstener,TextWatcher {
	private EditText et_num;//验证码
	private Button btn_send,btn_finish;
	private Timer timer;
	/**
	 * Seconds left. The timer task posts the current value and then decrements it, and the handler
	 * treats 0 as finished.
	 */
	private int time = 60;
	private Intent intent;
	private String userId,username,password;
	private boolean flag;
	/**
	 * userMsg is the activate POST body and finishMsg the login form; getData fills both only when
	 * a code was entered.
	 */
	private Map<String ,String > userMsg = new HashMap<String,String>();
	private Map<String ,String > finishMsg = new HashMap<String,String>();
	@SuppressLint("HandlerLeak")
	private Handler handler =new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				btn_send.setEnabled(true);
				btn_send. setText("发送短信");
				btn_send.setBackgroundResource(R.color.select);
				// Cancelling here stops the ticks. Without it, time would go negative and the
				// label would keep counting.
				timer.cancel();
			} else {
				btn_send.setText(msg.what+"秒后重新发送");
				btn_send.setBackgroundResource(R.color.gray);
			}
		};
	};
	private LinearLayout back;
	private RegisterGet res;
	private AsyncTask<Object, Void, Object> res2;
	private Register reg;
	private String num;
	private Progress pg;
	//下一步跳转方式：自动登录
	private int loginway = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register_finish);
		init();
		// The countdown starts as soon as the screen opens, so the send button stays disabled for
		// the first 60 seconds.
		setBtn();
		setClick();
	}
	//初始化控件
	public void init(){
		et_num =(EditText)findViewById(R.id.reg_et_finish);
		btn_send=(Button)findViewById(R.id.reg_btn_send);
		btn_finish=(Button)findViewById(R.id.reg_btn_finish);
		back =(LinearLayout) findViewById(R.id.img_back);
		intent = getIntent();
		// Kept as a string because it is spliced into the request paths.
		userId = intent.getExtras().getInt("userId")+"";
	}
	//获得数据
	public boolean getData(){
		username=intent.getExtras().getString("username");
		password=intent.getExtras().getString("password");
		num = et_num.getText().toString().trim();
		// trim makes a code of only whitespace count as empty.
		if("".equals(num)){
			ToastUtils.showToast(getApplicationContext(), "验证码不能为空");
			return false;
		}else{
			userMsg.put("code", num);
			userMsg.put("password", password);
			finishMsg.put("j_username", username);
			finishMsg.put("j_password", password);
			finishMsg.put("loginway", loginway+"");
			return true;
		}
	}
	public void setClick(){
		btn_send.setOnClickListener(this);
		btn_finish.setOnClickListener(this);
		back.setOnClickListener(this);
		et_num.addTextChangedListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			overridePendingTransition(R.drawable.in_from_left,R.drawable.out_to_right);
			break;
		case R.id.reg_btn_send:
			// Resets the countdown with a new Timer. This button is enabled again only after the
			// previous countdown hit 0 and cancelled its timer.
			setBtn();
			String codePath= "http://service.app.example/services/v1/user/"+userId+"/get_code";
			res = (RegisterGet) new RegisterGet(codePath).execute();
			res.setNetLinstener(this);
			break;
		case R.id.reg_btn_finish:
			flag = getData();
			if (flag == true) {
				pg = new Progress(this);
				pg.setMessage("请稍候……");
				pg.show();
				String activatePath= "https://service.app.example/services/v1/user/"+userId+"/activate";
				res2 = new RegisterFinishPost(this,activatePath).execute(userMsg);
				try {
					// get() blocks the calling thread until the POST finishes; null means it failed.
					if (res2.get() != null) {
						String result = (String) res2.get();
						
						reg = JSONRegister.getReply(result);
						if (reg != null) {
							int return_code = reg.getCode();
							// 0 means activated; -1 carries an error_code that picks the message
							// shown.
							if (return_code == 0) {
								//下一步跳转到主页面,自动登陆
								String path = "https://service.app.example/services/v1/login?";
								LoginTaskHttps https = new LoginTaskHttps();
								https.setLoginLinstener(new LoginLinstener());
								// On success the progress dialog stays up. getDate dismisses it
								// once the auto-login replies.
								https.execute(path,finishMsg);
							}else if (return_code ==-1) {
								//验证码无效
								String erro_code = reg.getError_code();
								// 20003 and 20002 give the same "invalid code" toast; any other
								// code shows a generic failure.
								if (erro_code.equals("20003")) {
									pg.dismiss();
									ToastUtils.showToast(getApplicationContext(), "验证码无效，请重新获取");
									
								}else if (erro_code.equals("20002")) {
									pg.dismiss();
									ToastUtils.showToast(getApplicationContext(), "验证码无效，请重新获取");
								}else {
									pg.dismiss();
									ToastUtils.showToast(getApplicationContext(), "注册失败");
								}
							}
						}else {
							pg.dismiss();
							Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
						}
					}else {
						pg.dismiss();
						Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					pg.dismiss();
					Toast.makeText(this, "注册失败", Toast.LENGTH_SHORT).show();
				} catch (ExecutionException e) {
					e.printStackTrace();
					pg.dismiss();
					Toast.makeText(this, "注册失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}
	
	public void setBtn() {
		time = 60;
		btn_send.setEnabled(false);
		// Timer runs on its own thread, so the task only posts to the handler and never touches
		// views.
		timer = new Timer();
		timer.schedule( new TimerTask() {
			@Override
			public void run() {
				// Posts before decrementing: 60 at once, 59 one second later, and so on down to 0
				// after 60 seconds.
				handler.sendEmptyMessage(time--);
			}
		}, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a countdown that is still running, so no more ticks are posted after the screen is
		// gone.
		if (timer != null) {
			timer.cancel();
		}
	}
	/**
	 * This listener is the one attached to the auto-login. It passes results straight to getDate,
	 * without the null check in the activity's own onAfterConnect(String[]).
	 */
	private class LoginLinstener implements LoginTaskHttps.LoginLinstener{
		@Override
		public void onBeforeConnect() {
		}
		@Override
		public void onAfterConnect(String[] results) {
			getDate(results);
		}
		@Override
		public void onProgressChanged(int max, int progress) {
		}
	}
	/**
	 * Empty, so a single-string reply is ignored.
	 */
	@Override
	public void onAfterConnect(String result) {
		
	}
	@Override
	public void onBeforeConnect() {
	}
	/**
	 * The activity's own login callback; unlike the inner listener, it checks for null results.
	 */
	@Override
	public void onAfterConnect(String[] results) {
		if (results == null) {
			Toast.makeText(getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
		} else {
			getDate(results);
		}
	}
	public void getDate(String[] results) {
		ParseJson parseJson = new ParseJson();
		// arr[0] is the login status (0 means success) and arr[1] the user id; results[1] holds
		// the token.
		int[] arr = parseJson.getLoginJson(results[0]);
		if (arr[0] == 0) {
			SharedPreferences sp = this.getSharedPreferences("my_pref",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			int uId = arr[1];
			String token = results[1];
			edit.putInt("user_id",uId);
			edit.putString("user_token",  token);
			//保存下“指南“位”false
			edit.putBoolean("guide_activity",false);
			// commit writes synchronously, so the id and token are saved before MainActivity
			// starts.
			edit.commit();
			// 初始化UserContant类中变量
			UserContant.TOKEN = token;
			UserContant.USERID = String.valueOf(uId);
			pg.dismiss();
			Toast.makeText(this, "注册成功",
					Toast.LENGTH_SHORT).show();
			Intent i = new Intent(
					RegisterFinishActivity.this,
					MainActivity.class);
			startActivity(i);
			overridePendingTransition(R.drawable.in_from_right,
					R.drawable.out_to_left);//设置动画
			// Closes this screen, then broadcasts the "close" action to any receiver registered
			// for it.
			finish();
			Intent hideSettingFragment = new Intent();
			hideSettingFragment.setAction("close");
			sendBroadcast(hideSettingFragment);
		} else {
			pg.dismiss();
			Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onProgressChanged(int max, int progress) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	@Override
	public void afterTextChanged(Editable s) {
		num =et_num.getText().toString().trim();
		// The finish button is enabled only while the trimmed code is non-empty.
		if (!num.isEmpty()) {
			btn_finish.setBackgroundResource(R.drawable.selector_bg_btn);
			btn_finish.setEnabled(true);
		}else {
			btn_finish.setBackgroundResource(R.drawable.select_btn_disable);
			btn_finish.setEnabled(false);
		}
	}
}
