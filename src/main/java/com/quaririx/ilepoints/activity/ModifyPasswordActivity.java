/*
 * Changes the user's password. Tapping the OK view reads the three trimmed fields and runs
 * proving. Only when proving passes is a progress dialog shown and the old and new passwords
 * posted to the server. onAfterConnect turns the reply into a message through
 * ParseJson.getPassword. The exact text "原始密码错误" keeps the screen open and allows another submit;
 * any other message is shown, AccountNumberActivity is started and this screen closes.
 */
package com.quaririx.ilepoints.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.model.ParseJson;
import com.quaririx.ilepoints.tools.Progress;
import com.quaririx.ilepoints.utils.HttpPostData;
import com.quaririx.ilepoints.utils.ToastUtils;

/**
 * 描述:  修改密码
 */
public class ModifyPasswordActivity extends BaseActivity implements HttpPostData.NetLinstener {
    private EditText mEdtOldPwd;    //原始密码
    private EditText mEdtNewPwd;    //新密码
    private EditText mEdtSurePwd;   //确认吗密码
    private LinearLayout back;      //返回按钮
    private TextView mTxtOk;        // 确认键

    private Progress pg = null;

    /**
     * Guards against repeated submits. Sending a request clears it, and a failed response sets it
     * again.
     */
    private boolean isClick = true;     // 控制单击效果

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_modify_password);
        mEdtOldPwd = (EditText) findViewById(R.id.edt_old_pwd);
        mEdtNewPwd = (EditText) findViewById(R.id.edt_new_pwd);
        mEdtSurePwd = (EditText) findViewById(R.id.edt_suer_pwd);
        mTxtOk = (TextView) findViewById(R.id.txt_ok);
        mTxtOk.setOnClickListener(listener);
        back = (LinearLayout) findViewById(R.id.img_back);
        back.setOnClickListener(listener);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_back:
                    finish();
                    overridePendingTransition(R.drawable.in_from_left, R.drawable.out_to_right);
                    break;
                case R.id.txt_ok:
                    // The values are trimmed, so leading or trailing spaces are neither checked
                    // nor sent.
                    String oldPwd = mEdtOldPwd.getText().toString().trim();
                    String newPwd = mEdtNewPwd.getText().toString().trim();
                    String surePwd = mEdtSurePwd.getText().toString().trim();
                    // While a request is pending nothing is checked or sent. Otherwise proving shows
                    // its own toast on failure, and the request is sent only when it returns true.
                    if(isClick && proving(oldPwd, newPwd, surePwd)) {
                        isClick = false;
                        pg = new Progress(ModifyPasswordActivity.this);
                        pg.setMessage("请稍候……");
                        pg.show();

                        HttpPostData post = new HttpPostData();
                        post.setNetLinstener(ModifyPasswordActivity.this);
                        // The user id goes into the path, and the body carries oldPassword and
                        // newPassword.
                        post.execute("https://service.loyalty.example/services/v1/user/" + UserContant.USERID + "/change_password",
                                "oldPassword", oldPwd, "newPassword", newPwd);
                    }
                    break;
            }
        }
    };

    /*
    *验证密码
     */
    private boolean proving(String old,String newpwd,String sure){
        // The checks run in order and stop at the first failure, each with its own toast: the old
        // password's length, then the lengths of both new fields, then whether they match. Lengths
        // from 6 to 16 inclusive pass. For example, "abc12" (5 characters) fails the first check,
        // while "abcdef" with "abcdeg" passes the lengths but fails the match. The method returns
        // true only when every check passes.
        boolean yanzhen = false;
        if(old.length()<6|| old.length()>16){
            isClick = true;
            ToastUtils.showToast(getApplicationContext(),"原始密码错误");
        }else{
            isClick = true;
            if(newpwd.length()<6||newpwd.length()>16||sure.length()<6||sure.length()>16){
                ToastUtils.showToast(getApplicationContext(),"密码长度为6-16");
            }else{
                if(!newpwd.equals(sure)){
                    ToastUtils.showToast(getApplicationContext(),
                            "新密码与确认密码不一致");
                    isClick = true;
                }else {
                    yanzhen = true;
                    isClick = true;
                }
            }
        }
        return yanzhen;
    }

    @Override
    public void onBeforeConnect() {
    }

    @Override
    public void onProgressChanged(int total, int current) {
    }

    @Override
    public void onAfterConnect(String reply) {
        // A failed request (null, or the empty text HttpPostData gives) re-enables the submit flag
        // and leaves the screen open.
        if (reply == null || reply.equals("")) {
            pg.dismiss();
            ToastUtils.showToast(getApplicationContext(),"请检查网络连接");
            isClick = true;
        } else {
            Intent intent;
            ParseJson js = new ParseJson();
            // Only this exact text is treated as a failure; every other result takes the success
            // path.
            String result = js.getPassword(reply);
            if(result.equals("原始密码错误")){
                pg.dismiss();
                ToastUtils.showToast(getApplicationContext(),result);
                isClick = true;
            }else{
                pg.dismiss();
                ToastUtils.showToast(getApplicationContext(),result);
                // A new AccountNumberActivity is started before this screen finishes.
                intent = new Intent(ModifyPasswordActivity.this,AccountNumberActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.drawable.in_from_left,R.drawable.out_to_right);
            }
        }
    }
}
