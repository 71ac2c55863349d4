/*
 * Settings hub with four entries, a gesture-lock checkbox and an unread-message badge. initEvent
 * reads the lock flag and the cached "Message_Count" from "my_pref" and shows both at once. Each
 * onRestart copies the four notice preferences into map and sends them in a request for the unread
 * count, then caches and shows the number returned. Any tap clears isClick, and onRestart sets it
 * again. Checking the lock box goes through CreateGesturePasswordActivity and onActivityResult,
 * unchecking it opens UnlockGesturePasswordActivity, and a broadcast with action "finish" closes
 * the screen.
 */
package com.quaririx.ilepoints.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.model.MessageCount;
import com.quaririx.ilepoints.utils.JSONRegister;
import com.quaririx.ilepoints.utils.MessageGet;
import com.quaririx.ilepoints.view.BadgeView;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述:  更多
 */

@SuppressLint("HandlerLeak")
public class MoreActivity extends Activity {

    private RelativeLayout mLytTipOff, mLytAccountNumber, mLytAboutLepoints;
    private LinearLayout mMessage;
    private CheckBox lock;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private BadgeView message;
    private TextView tv_message;

    private MessageGet mesGet;
    private int count;

    /**
     * Cleared by any tap in listener and set again in onRestart, so at most one screen opens per
     * visit.
     */
    private boolean isClick = true;
    /**
     * Holds 2 while onActivityResult checks the box itself, so the listener does not open the
     * create screen again; the handler sets it back to 1 after 2000 ms.
     */
    private int lockGuard = 1;

    /**
     * Request parameters for the unread count, filled by getDate before each request.
     */
    private Map<String, String> map = new HashMap<>();

    private MyBroadcastReceiver mBroadcastReceiver = new MyBroadcastReceiver();

    /**
     * Only what == 1 is handled, and it ends the lockGuard window.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    lockGuard = 1;
                    break;
            }
        }
    };


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_more);
        // Registered here and unregistered in onDestroy, so the receiver stays active for the
        // activity's whole life.
        registerBoradcastReceiver();    //注册广播
        initEvent();
    }

    private void initEvent() {
        preferences = getSharedPreferences("my_pref", MODE_PRIVATE);
        editor = preferences.edit();

        mLytTipOff = (RelativeLayout) findViewById(R.id.lyt_tipoff);
        mLytAccountNumber = (RelativeLayout) findViewById(R.id.lyt_accountnumber);
        mLytAboutLepoints = (RelativeLayout) findViewById(R.id.lyt_about_lepoints);
        mMessage = (LinearLayout) findViewById(R.id.lyt_message);   // 消息

        tv_message = (TextView) findViewById(R.id.img_message);
        lock = (CheckBox) findViewById(R.id.is_lock);

        boolean locked = preferences.getBoolean("lock", false);
        lock.setChecked(locked);

        mLytAccountNumber.setOnClickListener(listener);
        mLytTipOff.setOnClickListener(listener);
        mLytAboutLepoints.setOnClickListener(listener);
        mMessage.setOnClickListener(listener);

        lock.setOnCheckedChangeListener(checkedListener);

        // The last count saved by getMessageCount, or 0 if none, so the badge shows before any
        // request returns.
        count = preferences.getInt("Message_Count", 0);     // 设置红点   消息条数
        message = new BadgeView(this, tv_message);
        setPrompting(count);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // getDate has to run first so that the request sends the current notice settings.
        getDate();
        getMessageCount();
        isClick = true;
    }

    /*
    *获取消息条数
     */
    public void getMessageCount() {
        String path = "http://service.loyalty.example/services/v1/message/unread/" + UserContant.USERID;
        mesGet = new MessageGet(path);
        mesGet.execute(map);
        mesGet.setNetLinstener(new MessageGet.NetLinstener() {
            @Override
            public void onAfterConnect(String result) {
                // A null result leaves the cached count and the badge unchanged; so does a parse
                // error, which is only printed.
                if (result != null) {
                    try {
                        MessageCount msgCount = JSONRegister.getCount(result);
                        int count = msgCount.getCount();

                        // Example: a reply giving 3 stores 3 under "Message_Count" and shows "3";
                        // a reply giving 0 hides the badge.
                        editor.putInt("Message_Count", count);
                        editor.commit();
                        setPrompting(count);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        // Any broadcast with action "finish" closes this screen.
        myIntentFilter.addAction("finish");
        // 注册BroadcastReceiver
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.is_lock:
                    if (isChecked) {
                        // When lockGuard is 2, the check came from onActivityResult and needs no
                        // further step.
                        if (lockGuard != 2) {
                            Intent intent = new Intent(MoreActivity.this, CreateGesturePasswordActivity.class);
                            startActivityForResult(intent, 1);
                            // The box is unchecked again at once, which runs this listener with
                            // isChecked false. It ends up checked only through onActivityResult,
                            // on request code 1 with result code 1.
                            lock.setChecked(false);
                        }
                    } else {
                        // Unchecking opens the unlock screen with "type" 1 and stores lock as
                        // false at once, without waiting for that screen.
                        Intent intent = new Intent(MoreActivity.this, UnlockGesturePasswordActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);

                        editor.putBoolean("lock", false);
                        editor.commit();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            // Set before setChecked(true) below so that the listener skips reopening the create
            // screen; the delayed message restores 1 after 2 seconds.
            lockGuard = 2;
            editor.putBoolean("lock", true);
            editor.commit();
            handler.sendEmptyMessageDelayed(1, 2000);
            lock.setChecked(true);
        }
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        Intent intent;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lyt_accountnumber:    // 账号设置
                    if (isClick) {
                        intent = new Intent(MoreActivity.this, AccountNumberActivity.class);
                        startActivityForResult(intent, 1);
                    }
                    break;
                case R.id.lyt_tipoff:           // 推送
                    if (isClick) {
                        intent = new Intent(MoreActivity.this, TipOffActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.lyt_message:          // 消息
                    if (isClick) {
                        intent = new Intent(MoreActivity.this, MessageCentreActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.lyt_about_lepoints:   // 关于
                    if (isClick) {
                        intent = new Intent(MoreActivity.this, AboutLepointsActivity.class);
                        startActivity(intent);
                    }
                    break;
            }
            // Cleared after every tap, including ids not handled above and taps made while it is
            // already false.
            isClick = false;
            // The transition is applied through the parent activity, so this screen expects to run
            // embedded in one.
            getParent().overridePendingTransition(R.drawable.in_from_right, R.drawable.out_to_left);
        }
    };

    /**
     * Zero hides the badge. Any other value, negative included, is shown as text in a badge at the
     * bottom right.
     */
    public void setPrompting(int unread) {
        if (unread == 0) {
            message.setVisibility(View.GONE);
        } else {
            message.setText(String.valueOf(unread));
            message.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
            message.show();
        }
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    /**
     * Copies the four notice preferences into map as "true" or "false", each true when unset. The
     * promotion value is read from the key "newPromation" but sent under "newPromotion".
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
