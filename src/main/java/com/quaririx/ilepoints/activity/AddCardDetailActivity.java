/*
 * Binds a membership card the user already holds to the current user's account, for the club
 * passed in the launching Intent under "club". initEvent picks one of three forms from the club's
 * sysPreserve and verifactionCodeStatus: a member-number-only form for dummy cards, a form with an
 * image verification code, or a number-and-password form. Text watchers enable the confirm button
 * once the needed fields are filled, and the click handler posts those fields through HttpPostData
 * with this activity as the listener. onAfterConnect reads the reply and shows a success,
 * already-exists or failure dialog. From the failure dialog the user can keep the card or cancel
 * the binding with mProgramId; when verification codes are in use, a new code image is then
 * fetched.
 */
package com.quaririx.ilepoints.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.model.ClubCard;
import com.quaririx.ilepoints.model.ParseJson;
import com.quaririx.ilepoints.model.ValidateCode;
import com.quaririx.ilepoints.tools.Progress;
import com.quaririx.ilepoints.utils.HttpGetTask;
import com.quaririx.ilepoints.utils.HttpPostData;
import com.quaririx.ilepoints.utils.JSONRegister;
import com.quaririx.ilepoints.utils.LogWapper;
import com.quaririx.ilepoints.utils.RegisterGet;
import com.quaririx.ilepoints.utils.Util;

import org.json.JSONException;

/**
 * 添加自己有的卡
 * 输入会员号
 * 输入密码
 */
public class AddCardDetailActivity extends BaseActivity implements HttpPostData.NetLinstener, View.OnClickListener {

    /**
     * Copied from the club in initEvent. The code branches only on 0 and 1, where 1 adds the
     * verification code row and its fetch.
     */
    private int verifactionCodeStatus;
    private Progress pg;
    /**
     * bytes is the encoded image string from the last code reply, and cookies is the value sent
     * with it, which is posted back with the typed code held in dataCode. All three stay null
     * unless the verification code flow runs.
     */
    private String bytes,cookies,dataCode;
    private ValidateCode content;
    /**
     * code, iv_code, tv_code and validateCode are looked up only for dummy cards with
     * verifactionCodeStatus 1. Otherwise they stay null, so getCode, CodeListener and
     * textCodeListener only make sense in that case.
     */
    private EditText code;
    private ImageView iv_code;
    private TextView tv_code;
    private LinearLayout validateCode,mLytPwd;
    // View
    private LinearLayout mImgBack;      // 返回按钮
    private ClubCard mClubCard;         // 当前查看的俱乐部
    private TextView mTxtRegisterCard;  // 立即注册
    private TextView mTxtClubName;      // 俱乐部显示名称
    private EditText mEdtCardName;      // 会员号EditText
    private EditText mEdtCardPassword;  // 密码EditText
    private ToggleButton mTgbAutoRefresh;   // 自动刷新 开关
    private Button mBtnAddCard;             // 完成确认
    private RelativeLayout mLytBalance,mLytExpire;

    private LinearLayout mLytDummy;
    private TextView mTxtDummyShow;

    private SharedPreferences mSp;

    // Data
    private int mClubId;    // 当前俱乐部ID
    private String mStrCardName;        // 会员号
    private String mStrCardPassword;    // 密码
    /**
     * Sent as-is in the bind request. Only mAutoRefresh is changed in this class, by the toggle
     * and by the one-club check in initEvent.
     */
    private int mPromotion = 1, mExpire = 1, mBalance = 1;   // 优惠通知 过期提醒 余额提醒  1代表开启
    private int mAutoRefresh = 1;                                               // 自动刷新
    /**
     * Both are filled from the bind reply: error_code from index 1 and mProgramId from index 2.
     * mProgramId is later used in the cancel-binding URL.
     */
    private int mProgramId, error_code;                                         // 绑定后返回的programId 用于取消绑定
    private boolean isDummy = false; // 判断是否是虚拟卡


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The same preferences are read and written by sendFirstAddCardBroadcast.
        mSp = getSharedPreferences("my_pref", MODE_PRIVATE);
        setContentView(R.layout.activity_add_card_detail);
        initEvent();
    }

    private void initEvent() {
        pg = new Progress(this);

        // 获取俱乐部
        mClubCard = (ClubCard) getIntent().getExtras().get("club");
        mClubId = mClubCard.idClub;             // 获取该俱乐部的ID
        verifactionCodeStatus=mClubCard.verifactionCodeStatus;
        mTxtClubName = (TextView) findViewById(R.id.txt_clubdisname);
        mTxtClubName.setText(mClubCard.clubDisplayname);

        mEdtCardName = (EditText) findViewById(R.id.edt_card_id);
        mEdtCardPassword = (EditText) findViewById(R.id.edt_card_password);
        mTgbAutoRefresh = (ToggleButton) findViewById(R.id.tgb_auto_on_off);
        mBtnAddCard = (Button) findViewById(R.id.btn_add_card);
        mTxtRegisterCard = (TextView) findViewById(R.id.txt_register_card);
        mTxtRegisterCard.setOnClickListener(btnlistener);
        mImgBack = (LinearLayout) findViewById(R.id.img_back);
        mImgBack.setOnClickListener(btnlistener);

        mLytBalance=(RelativeLayout)findViewById(R.id.lyt_balance);
        mLytExpire=(RelativeLayout)findViewById(R.id.lyt_expire);
        mLytPwd=(LinearLayout)findViewById(R.id.lyt_pwd);

        mLytDummy = (LinearLayout)findViewById(R.id.lyt_dummy);
        mTxtDummyShow = (TextView)findViewById(R.id.txt_dummy);

        // A card is dummy only when splitting sysPreserve on "_" gives exactly two parts and the
        // second is "dummy". For example, "abc_dummy" matches, but "abc_dummy_x" and "dummy" do
        // not.
        String [] dummy = mClubCard.sysPreserve.split("_");
        if (dummy.length ==2 &&  dummy[1].equals("dummy")) {
            isDummy = true;
            // A dummy card without a code asks for the member number only. The balance, expiry and
            // password rows are hidden, and the explanatory text is shown instead. No text watcher
            // is attached in this branch.
            if(verifactionCodeStatus==0) {
                mLytDummy.setVisibility(View.VISIBLE);
                mLytBalance.setVisibility(View.GONE);
                mLytExpire.setVisibility(View.GONE);
                mLytPwd.setVisibility(View.GONE);
                mTxtDummyShow.setText("感谢您对" + mClubCard.clubDisplayname +
                        "的支持\n该俱乐部暂未公开向任何平台授权，官方对接正在努力洽谈中，敬请期待。" +
                        "建议您保存卡号，以便照常访问该卡使用指南，并第一时间接收促销信息。");
             }
            // A dummy card with a code shows the code row. Every input, the code included, gets
            // textCodeListener, and tapping tv_code goes to this activity's onClick to load a new
            // image.
            if(verifactionCodeStatus==1){//有验证码
                validateCode = (LinearLayout)findViewById(R.id.ly_validateCode);
                code = (EditText)findViewById(R.id.edt_code_add);
                iv_code = (ImageView)validateCode.findViewById(R.id.iv_code);
                tv_code = (TextView)validateCode.findViewById(R.id.tv_code);
                validateCode.setVisibility(View.VISIBLE);
                mEdtCardName.addTextChangedListener(textCodeListener);
                mEdtCardPassword.addTextChangedListener(textCodeListener);
                code.addTextChangedListener(textCodeListener);
                tv_code.setOnClickListener(this);
                getCode();
            }
        } else {
            // For ordinary cards, both number and password are required, so only the two-field
            // watcher is attached.
            mEdtCardName.addTextChangedListener(textListener);
            mEdtCardPassword.addTextChangedListener(textListener);
        }
        // For this one club, matched by its display name, auto refresh starts off. The field is
        // set by hand because no listener is attached yet.
        if(mClubCard.clubDisplayname.equals("南航明珠俱乐部")){
            mTgbAutoRefresh.setChecked(false);
            mAutoRefresh=0;
        }
        // Attached after the setChecked call above, so that call does not fire the listener.
        mTgbAutoRefresh.setOnCheckedChangeListener(listener);
        mBtnAddCard.setOnClickListener(btnlistener);
        mTxtRegisterCard.setOnClickListener(btnlistener);
    }
    /**
     * Builds the code URL from mClubId and starts RegisterGet. The parsed reply arrives in
     * CodeListener, which updates iv_code and cookies.
     */
    public void getCode()
    {
        String path = "http://api.cardclub.example/services/v1/club/verificationcode/"+mClubId;
        RegisterGet res = (RegisterGet)new RegisterGet(path).execute();
        res.setNetLinstener(new CodeListener());
    }
/**
 * Handles the code reply. A null result means no connection, so a toast is shown. Otherwise the
 * reply is parsed into a ValidateCode, its cookies are kept for the bind post, and its bytes are
 * turned into a Bitmap for iv_code. pg is dismissed on every path because a manual refresh shows
 * it first.
 */
private class  CodeListener implements RegisterGet.NetLinstener
{
    @Override
    public void onAfterConnect(String result) {
        if (result == null){
            pg.dismiss();
            Toast.makeText(getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
        }
        else {
            try {
                content = JSONRegister.getCode(result);
                bytes = content.getBytes();
                cookies = content.getCookies();
                final Bitmap bm = Util.stringtoBitmap(bytes);
                iv_code.setImageBitmap(bm);
                pg.dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
                pg.dismiss();
            }
         }
    }
}
    /**
     * Re-reads both fields after any edit, trimming them so whitespace-only input counts as empty.
     * For example, number "123" with password "  " leaves the button disabled and grey, while
     * "123" with "abc" enables it.
     */
    TextWatcher textListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void afterTextChanged(Editable s) {

            mStrCardName = mEdtCardName.getText().toString().trim();
            mStrCardPassword = mEdtCardPassword.getText().toString().trim();

            if(!mStrCardName.isEmpty()&&!mStrCardPassword.isEmpty()){   // 如果两个EditText 都不为空
                mBtnAddCard.setBackgroundResource(R.drawable.selector_bg_btn);
                mBtnAddCard.setEnabled(true);
            }else{
                mBtnAddCard.setBackgroundResource(R.drawable.select_btn_disable);
                mBtnAddCard.setEnabled(false);
            }

        }
    };
    /**
     * Works like textListener but also requires the code. The trimmed code is also stored in
     * dataCode, which is the value later posted as "verificationCode".
     */
    TextWatcher textCodeListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void afterTextChanged(Editable s) {
            dataCode = code.getText().toString().trim();
            mStrCardName = mEdtCardName.getText().toString().trim();
            mStrCardPassword = mEdtCardPassword.getText().toString().trim();
            if(!mStrCardName.isEmpty()&&!mStrCardPassword.isEmpty()&&!dataCode.isEmpty()){
                mBtnAddCard.setBackgroundResource(R.drawable.selector_bg_btn);
                mBtnAddCard.setEnabled(true);
            }else{
                mBtnAddCard.setBackgroundResource(R.drawable.select_btn_disable);
                mBtnAddCard.setEnabled(false);
            }
        }
    };
    /**
     * Maps the auto-refresh toggle to the 1/0 flag posted with the bind request. Other view ids
     * are ignored.
     */
    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.tgb_auto_on_off:
                    if (isChecked) {
                        mAutoRefresh = 1;
                    } else {
                        mAutoRefresh = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared handler for the back button, the confirm button and the register link.
     */
    private View.OnClickListener btnlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_back:
                    finish();
                    overridePendingTransition(R.drawable.in_from_left, R.drawable.out_to_right);
                    break;
                // Re-reads the trimmed fields here because the dummy no-code form has no watcher
                // to fill them. pg stays shown until onAfterConnect dismisses it.
                case R.id.btn_add_card:
                    mStrCardName = mEdtCardName.getText().toString().trim();
                    mStrCardPassword = mEdtCardPassword.getText().toString().trim();
                    pg.setMessage("请稍候……");
                    pg.show();
                    String url = addCardUrl();
                    HttpPostData postData = new HttpPostData();
                    postData.setNetLinstener(AddCardDetailActivity.this);
                    // Arguments are alternating name/value pairs. A dummy card without a code
                    // sends only the club, member number, promotion flag and auto-refresh flag. A
                    // dummy card with a code adds the password, code, cookies and the balance and
                    // expiry flags. An ordinary card sends the same as the code form, minus the
                    // code and cookies.
                    if(isDummy&&verifactionCodeStatus==0) {
                            postData.execute(url, "clubId", mClubId, "memberno", mStrCardName,
                                    "promotionPushFlag", mPromotion,"autoRefreshFlag", mAutoRefresh);
                    }else if (isDummy&&verifactionCodeStatus==1) {
                            postData.execute(url, "clubId", mClubId, "memberno", mStrCardName, "password",
                                    mStrCardPassword,"verificationCode",dataCode,"cookies",cookies,
                                    "promotionPushFlag", mPromotion,"balancePushFlag", mBalance,
                                    "expirePushFlag", mExpire,"autoRefreshFlag", mAutoRefresh);
                    }
                    else if(!isDummy) {
                            postData.execute(url, "clubId", mClubId, "memberno", mStrCardName, "password", mStrCardPassword,
                                    "promotionPushFlag", mPromotion, "balancePushFlag", mBalance,
                                    "expirePushFlag", mExpire, "autoRefreshFlag", mAutoRefresh);
                    }
                    break;
                // Opens CardInstructionActivity with type -1, the club's website as "url" and its
                // company name, for registering a new card.
                case R.id.txt_register_card:
                    // 声明一个Intent(意图)
                    Intent intent = new Intent(AddCardDetailActivity.this, CardInstructionActivity.class);
                    intent.putExtra("type", -1);
                    intent.putExtra("url", mClubCard.website);
                    intent.putExtra("companyname", mClubCard.companyName);
                    startActivity(intent);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * @function : 拼出添加卡的路径
     */
    private String addCardUrl() {
        // Reads the static UserContant.USERID each time it is called, so the current user id at
        // click time is used.
        return "https://api.cardclub.example/services/v1/user/" + UserContant.USERID + "/program";
    }

    @Override
    public void onBeforeConnect() {

    }

    /**
     * Result of the bind post. A null reply is treated as a network failure.
     */
    @Override
    public void onAfterConnect(String reply) {
        if (reply == null) {
            pg.dismiss();
            Toast.makeText(AddCardDetailActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
        } else{
            ParseJson json = new ParseJson();
            // getAddResult gives an array read here as index 0 for status (0 means success), index
            // 1 for error code and index 2 for program id.
            int[] result = json.getAddResult(reply);

            error_code = result[1];
            mProgramId = result[2];
            // Error code 20017 is checked before the status, so it always shows the already-exists
            // dialog, whatever index 0 holds.
            if (error_code == 20017) {
                pg.dismiss();
                AlertDialog.Builder dialog = new AlertDialog.Builder(AddCardDetailActivity.this);
                dialog.setMessage("绑定失败，该卡片已存在");
                dialog.setPositiveButton("OK", null);
                dialog.show();
            }else {
                // On success, both dialog buttons send the "ok" refresh broadcast and run the
                // first-card check. "View" just finishes, while "continue" opens AddCardActivity
                // and slides back.
                if (result[0] == 0) {
                    pg.dismiss();
                    //判断，是用户添加的第一张卡,显示首次教程
                        // 弹出确定 还是 添加本页面
                        new AlertDialog.Builder(AddCardDetailActivity.this).setMessage("您已成功添加会员卡！")
                                // 查看会员卡
                                .setPositiveButton("查看会员卡", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sendFirstAddCardBroadcast();

                                        //刷新数据
                                        Intent intent = new Intent();
                                        intent.setAction("ok");
                                        sendBroadcast(intent);
                                        finish();
                                    }
                                })
                                // 添加其它卡
                                .setNegativeButton("继续添加", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 声明意图
                                        Intent intent = new Intent(AddCardDetailActivity.this, AddCardActivity.class);
                                        sendFirstAddCardBroadcast();
                                        //先刷新数据
                                        Intent intent_send = new Intent();
                                        intent_send.setAction("ok");
                                        sendBroadcast(intent_send);
                                        startActivity(intent);
                                        finish();
                                        overridePendingTransition(R.drawable.in_from_left, R.drawable.out_to_right);
                                    }
                                }).show();

                } else {
                    pg.dismiss();
                    // Any other non-zero status opens managed dialog 0 through onCreateDialog,
                    // which offers to keep the card or cancel its binding.
                    showDialog(0);      // 显示自己定义的对话框在Dialog
                }
            }

        }
    }

    /**
     * Runs its body only when the stored "user_all_card" is 0 (it is -1 if never stored) and
     * "user_no_card" is false. It then sets both "user_add_card" and "user_no_card" to true, so a
     * second call right after does nothing. For example, on a user's first card the flags go from
     * 0/false to set, and a "card_number" broadcast updates the home screen's tutorial icon.
     */
    private void sendFirstAddCardBroadcast() {
        // 添加首次教程
        int user_all_card = mSp.getInt("user_all_card", -1);
        boolean user_no_card = mSp.getBoolean("user_no_card", false);
        if (user_all_card == 0 && (!user_no_card)) {
            // Two separate synchronous commits. Both flags must be written for the guard above to
            // block repeat broadcasts.
            mSp.edit().putBoolean("user_add_card", true).commit();
            mSp.edit().putBoolean("user_no_card", true).commit();
            // 添加会员卡成功，更新主页中教程状态图标
            Intent intent = new Intent();
            intent.setAction("card_number");
            sendBroadcast(intent);
        }
    }

    @Override
    public void onProgressChanged(int uploadOrDownload, int progress) {

    }

    //====================Dialog==========================\\

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        dialog.cancel();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Builds the managed dialogs. Id 0 asks whether to keep a card that failed to bind, and id
        // 1 reports an existing card. The builder is created fresh on each call.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        switch (id) {
            case 0:
                dialog.setMessage("绑定失败，是否保存该卡片？");
                // Keeping the card refreshes listeners with "ok", runs the first-card check and
                // leaves the screen.
                dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //刷新数据
                        Intent intent_send = new Intent();
                        intent_send.setAction("ok");
                        sendBroadcast(intent_send);
                        sendFirstAddCardBroadcast();
                        finish();
                    }
                });
                // Declining sends a GET to cancel the binding for the mProgramId from the last
                // bind reply. CancelCard handles the result, and the activity stays open so the
                // user can try again.
                dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HttpGetTask task = new HttpGetTask();
                        task.setNetLinstener(new CancelCard());
                        LogWapper.e("mProgramId", mProgramId + "");
                        task.execute("http://api.cardclub.example/services/v1/user/" + UserContant.USERID + "/program/" + mProgramId + "/cancel_binding");
                    }
                });
                break;
            case 1:
                dialog.setMessage("绑定失败，该卡片已存在");
                dialog.setPositiveButton("OK",null);
                break;
        }
        return dialog.create();
    }
  //...........................点击刷新验证码.............................................
    @Override
    public void onClick(View v) {
        pg.setMessage("更换中……");
        pg.show();
        getCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference to the club when the activity is destroyed.
        mClubCard = null;
    }

    // 取消绑定的回调
    private class CancelCard implements HttpGetTask.NetLinstener {
        @Override
        public void onBeforeConnect() {

        }

        @Override
        public void onAfterConnect(String[] result) {
            LogWapper.e("result", result[0]);
            if(verifactionCodeStatus==1){
                getCode();
            }
      }
        @Override
        public void onProgressChanged(int uploadOrDownload, int progress) {

        }
    }
   }
