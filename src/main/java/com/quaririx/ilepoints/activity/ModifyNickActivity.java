/*
 * Edits the user's nickname and sends it to the server. onCreate fills the text box from the
 * "nick" intent extra. Tapping the OK view shows a progress dialog and posts the trimmed text, and
 * onAfterConnect handles the reply. Only a JSON reply whose return_code is 0 counts as success:
 * the new name is saved under "nick_name" in "my_pref" and returned with result code 1 in a "nick"
 * extra, and the screen closes. Every other outcome dismisses the dialog, shows a toast and leaves
 * the screen open.
 */
package com.quaririx.ilepoints.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.tools.Progress;
import com.quaririx.ilepoints.utils.HttpPostData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:  修改昵称
 */
public class ModifyNickActivity extends BaseActivity implements HttpPostData.NetLinstener {
    private EditText mEdtNick;
    private TextView mTxtOk;
    private String mNick;
    private LinearLayout back;

    private Progress pg = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_modify_nick);
        mNick = getIntent().getStringExtra("nick");
        mEdtNick = (EditText) findViewById(R.id.edt_nick);
        mEdtNick.setText(mNick);
        mTxtOk = (TextView) findViewById(R.id.txt_ok);
        mTxtOk.setOnClickListener(listener);
        back = (LinearLayout)findViewById(R.id.img_back);
        back.setOnClickListener(listener);
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_back:
                    onBack();
                    break;
                case R.id.txt_ok:
                    // A new progress dialog is created for each tap, and onAfterConnect dismisses
                    // it on every path.
                    pg = new Progress(ModifyNickActivity.this);
                    pg.setMessage("请稍候……");
                    pg.show();
                    // The trimmed text is kept in mNick because onAfterConnect saves and returns
                    // this field, not the box's current text.
                    mNick = mEdtNick.getText().toString().trim();
                    HttpPostData post = new HttpPostData();
                    post.setNetLinstener(ModifyNickActivity.this);
                    // The user id goes into the path, and the body carries the single field
                    // "nickname".
                    post.execute("http://service.loyalty.example/services/v1/user/" + UserContant.USERID + "/set_nickname",
                            "nickname", mNick);
                    break;
            }
        }
    };

    @Override
    public void onBeforeConnect() {
    }

    @Override
    public void onProgressChanged(int total, int current) {
    }

    /**
     * A null response, or the empty text HttpPostData gives, means the request failed. A reply that
     * isn't JSON is logged and counts as a failed change.
     */
    @Override
    public void onAfterConnect(String result) {
        if (result == null || result.equals("")) {
            pg.dismiss();
            Toast.makeText(ModifyNickActivity.this, "请检查网络连接", Toast.LENGTH_SHORT).show();
        } else {
            if (result != null && !result.equals("")) {

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    // A missing or non-integer return_code throws JSONException, which ends in the
                    // failure toast below.
                    int return_code = jsonObject.getInt("return_code");
                    if (return_code == 0) {
                        // 保存设置
                        SharedPreferences sharedPreferences = getSharedPreferences("my_pref",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("nick_name", mNick);
                        editor.commit();

                        pg.dismiss();
                        Toast.makeText(ModifyNickActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("nick", mNick);
                        // The result has to be set before onBack calls finish, or the caller would
                        // not receive it.
                        setResult(1,intent);
                        onBack();
                    } else {
                        pg.dismiss();
                        Toast.makeText(ModifyNickActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pg.dismiss();
                    Toast.makeText(ModifyNickActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
        super.onBackPressed();
    }

    /**
     * Closes the screen with the slide-out animation; overridePendingTransition has to follow
     * finish directly to apply to this exit.
     */
    private void onBack(){
        finish();
        overridePendingTransition(R.drawable.in_from_left,R.drawable.out_to_right);
    }
}
