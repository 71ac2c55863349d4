/*
 * Lists the comments on one promotion, taken from the intent's "promotion_id" extra, and lets the
 * user post a new one. Posting sends the trimmed text, then re-fetches the whole list and clears
 * the input. On exit, the number of loaded comments is broadcast so another screen can show it.
 */
package com.quaririx.ilepoints.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.adapter.CommentAdapter;
import com.quaririx.ilepoints.model.Comment;
import com.quaririx.ilepoints.model.ParseJson;
import com.quaririx.ilepoints.utils.HttpGetTask;
import com.quaririx.ilepoints.utils.HttpPostTask;
import com.quaririx.ilepoints.utils.LogWapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromotionCommentActivity extends BaseActivity {
	/**
	 * Used both as the broadcast action and as the extra key that holds the count.
	 */
	private static final String ACTION_COMMENT_NUMBER = "commentnumber";
	private ListView mLstComments;
	private EditText mEdtComment;
	private Button mBtnSendComment;
	private LinearLayout mImgBack;
	private CommentAdapter mCommentAdapter;
	private List<Comment> mListCommets;
	private int mPromotionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// It has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_promotion_comment);
		initViews();
	}

	private void initViews() {
		// Defaults to 0 when the extra is missing, so requests then go to the comments of
		// promotion 0.
		mPromotionId = getIntent().getIntExtra("promotion_id", 0);
		// The fetch starts before mLstComments is looked up, so its callback depends on that field
		// being set by the time it runs.
		getComments();
		mLstComments = (ListView) findViewById(R.id.lst_discuss);
		mEdtComment = (EditText) findViewById(R.id.edt_comment);
		mBtnSendComment = (Button) findViewById(R.id.btn_send_comment);
		mImgBack = (LinearLayout) findViewById(R.id.img_back);

		mImgBack.setOnClickListener(listener);
		mBtnSendComment.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.btn_send_comment:
				// Blank or whitespace-only input is ignored, and no request is sent.
				if (!mEdtComment.getText().toString().trim().equals("")) {
					sendCommnet();
				}
				break;

			default:
				break;
			}

		}
	};

	private void sendCommnet() {
		HttpPostTask task = new HttpPostTask();
		task.setOnLinstener(new HttpPostTask.NetLinstener() {

			@Override
			public void onAfterConnect(String result) {
				// The list is re-fetched and the input cleared whatever the post returned;
				// `result` is not checked.
				getComments();
				mEdtComment.setText("");
			}
		});

		Map<String, String> map = new HashMap<String, String>();
		// The text is sent trimmed, as the single form field "comment".
		map.put("comment", mEdtComment.getText().toString().trim());
		task.execute("http://api.cards.example/services/v1//promotion/"
				+ mPromotionId + "/comment", map);
	}

	private void getComments() {
		HttpGetTask task = new HttpGetTask();
		task.setNetLinstener(new com.quaririx.ilepoints.utils.HttpGetTask.NetLinstener() {

			@Override
			public void onProgressChanged(int max, int progress) {

			}

			@Override
			public void onBeforeConnect() {

			}

			@Override
			public void onAfterConnect(String[] result) {
				LogWapper.e("comments", result[0]);
				// Each reply replaces both the list and the adapter, so a refresh shows exactly
				// what the server returned.
				mListCommets = ParseJson.getComments(result[0]);
				mCommentAdapter = new CommentAdapter(
						PromotionCommentActivity.this, mListCommets);
				mLstComments.setAdapter(mCommentAdapter);

			}
		});
		task.execute("http://api.cards.example/services/v1//promotion/"
				+ mPromotionId + "/comment");
	}

	@Override
	protected void onDestroy() {
		// comments may not have loaded yet
		if (mListCommets != null) {
			Intent intent = new Intent();
			intent.setAction(ACTION_COMMENT_NUMBER);
			// The count is the size of the last list fetched, which may not include a comment
			// posted just before leaving.
			intent.putExtra(ACTION_COMMENT_NUMBER, mListCommets.size());
			sendBroadcast(intent);
		}
		super.onDestroy();
	}
}
