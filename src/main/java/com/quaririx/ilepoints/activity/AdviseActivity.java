/*
 * Collects user feedback and sends it through the Umeng feedback agent's default conversation.
 * When the user confirms, blank content only raises a toast. Otherwise the trimmed content and
 * email are joined into one reply, a progress dialog appears and a sync starts. The sync callback
 * for the sent reply dismisses the dialog, shows a success toast and closes the screen. The back
 * button closes the screen with a slide-out transition.
 */
package com.quaririx.ilepoints.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.tools.Progress;
import com.quaririx.ilepoints.utils.ToastUtils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.DevReply;
import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * 意见反馈界面
 */
public class AdviseActivity extends BaseActivity {
	/* 意见反馈进度框 */
	private Progress pg = null;
	/** 反馈内容 */
	private String content;
	/** 反馈对象 */
	private FeedbackAgent agent;
	/** 会话 */
	private Conversation conversation;
	/** 确定 */
	private TextView mTxtOk;
	/** 内容 */
	private EditText mEdtContent;
	/** 邮箱 */
	private EditText mEdtEmail;
	/** 返回 */
	private LinearLayout mImgBack;

	/**
	 * The click listener is a field initializer, so it already exists when onCreate attaches it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_advise);
		mTxtOk = (TextView) findViewById(R.id.txt_ok);
		mEdtContent = (EditText) findViewById(R.id.edt_advice);
		mEdtEmail = (EditText) findViewById(R.id.edt_email);
		mImgBack = (LinearLayout) findViewById(R.id.img_back);
		agent = new FeedbackAgent(this);
		// One conversation is fetched here and reused for every submit.
		conversation = agent.getDefaultConversation();
		mTxtOk.setOnClickListener(listener);
		mImgBack.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			/* 返回按钮 */
			case R.id.img_back:
				finish();
				overridePendingTransition(R.drawable.in_from_left,
						R.drawable.out_to_right);
				break;
			/* 确定按钮 */
			case R.id.txt_ok:
				// Content made only of whitespace counts as empty.
				if (mEdtContent.getText().toString().trim().equals("")) {
					ToastUtils.showToast(getApplicationContext(), "反馈内容不能为空");
				} else {
					pg = new Progress(AdviseActivity.this);
					pg.setMessage("反馈中，请稍候……");
					// Being cancelable, the dialog can be dismissed with back while the sync is
					// still pending.
					pg.setCancelable(true);
					pg.show();
					content = mEdtContent.getText().toString().trim()
							+ mEdtEmail.getText().toString().trim();
					conversation.addUserReply(content);
					conversation.sync(new Conversation.SyncListener() {

						@Override
						public void onSendUserReply(List<Reply> arg0) {
							// Called once the user's reply has been sent. It ends the wait and
							// leaves the screen.
							pg.dismiss();
							Toast.makeText(AdviseActivity.this, "反馈成功",
									Toast.LENGTH_SHORT).show();
							finish();
							overridePendingTransition(R.drawable.in_from_left,
									R.drawable.out_to_right);
						}

						// Developer replies are not shown here.
						@Override
						public void onReceiveDevReply(List<DevReply> arg0) {

						}
					});

				}
				break;
			default:
				break;
			}
		}
	};
}
