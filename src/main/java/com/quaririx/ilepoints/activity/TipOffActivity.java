/*
 * Sends a report of a promotion tied to a club. Club names are loaded once from the local database
 * into an array that a single-choice dialog uses to set mIndex and the brand text. The send button
 * is enabled only while the title, URL, content and brand are filled in. When pressed it shows a
 * progress dialog and posts the club id and fields with HttpPostTask. A return_code of 0 shows
 * success and closes the screen 1.5 s later through mHandler. Any other result, including an
 * unparsable one, re-enables the button.
 */
package com.quaririx.ilepoints.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.TextView;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.db.DBWrapper;
import com.quaririx.ilepoints.model.ClubCard;
import com.quaririx.ilepoints.tools.Progress;
import com.quaririx.ilepoints.utils.HttpPostTask;
import com.quaririx.ilepoints.utils.LogWapper;
import com.quaririx.ilepoints.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TipOffActivity extends BaseActivity {

	private LinearLayout mLytBack;
	private TextView mTxtBrand;
	private EditText mEdtTitle;
	private EditText mEdtUrl;
	private EditText mEdtContent;
	private Button mBtnSend;
	private List<ClubCard> mListClub;

	/**
	 * Display names parallel to mListClub, so dialog item i is club i and mIndex can pick the club
	 * id in sendTipOff.
	 */
	private String[] mArrayClubName;

	/**
	 * Index of the last club tapped in the brand dialog; it starts at 0, matching the dialog's
	 * preselected first item.
	 */
	private int mIndex;

	private Map<String, String> mMap;
	private Progress pg;

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tipoff);
		// Message 0, sent after a successful submit, closes the screen.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					finish();
					pg = null;
				}
				super.handleMessage(msg);
			};
		};
		initViews();
	}

	private void initViews() {
		pg = new Progress(this);
		mLytBack = (LinearLayout) findViewById(R.id.lyt_back);
		mEdtTitle = (EditText) findViewById(R.id.edt_title);
		mTxtBrand = (TextView) findViewById(R.id.txt_brand);
		mEdtUrl = (EditText) findViewById(R.id.edt_url);
		mEdtContent = (EditText) findViewById(R.id.edt_content);
		mBtnSend = (Button) findViewById(R.id.btn_send);

		mEdtTitle.addTextChangedListener(editListener);
		mEdtUrl.addTextChangedListener(editListener);
		mEdtContent.addTextChangedListener(editListener);
		// The brand TextView is watched too, so choosing a brand re-runs the enable check.
		mTxtBrand.addTextChangedListener(editListener);

		mLytBack.setOnClickListener(listener);
		mBtnSend.setOnClickListener(listener);
		mTxtBrand.setOnClickListener(listener);

		// The club list is read once per onCreate; clubs added later are not seen until the screen
		// is recreated.
		mListClub = DBWrapper.getInstance(this).queryClubs();

		mArrayClubName = new String[mListClub.size()];
		for (int i = 0; i < mListClub.size(); i++) {
			mArrayClubName[i] = mListClub.get(i).clubDisplayname;
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lyt_back:
				finish();
				break;
			case R.id.txt_brand:
				showClubDisplayNameDialog();
				break;
			case R.id.btn_send:
				pg.setMessage("提交中，请稍候……");
				pg.show();
				// Sending is disabled while the post is in progress, so a second tap cannot
				// resend; failure paths enable it again.
				mBtnSend.setEnabled(false);
				sendTipOff();
				break;
			default:
				break;
			}
		}
	};

	private void sendTipOff() {
		HttpPostTask task = new HttpPostTask();
		task.setOnLinstener(new HttpPostTask.NetLinstener() {

			@Override
			public void onAfterConnect(String result) {
				LogWapper.e("tipoff", String.valueOf(result));
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("return_code");
					if (0 == code) {
						pg.dismiss();
						ToastUtils.showToast(getApplicationContext(), "提交成功");
						// The delay keeps the screen open for 1500 ms after the success toast
						// before message 0 finishes it.
						mHandler.sendEmptyMessageDelayed(0, 1500);
					} else {
						pg.dismiss();
						ToastUtils.showToast(getApplicationContext(), "提交失败");
						mBtnSend.setEnabled(true);
					}
				} catch (Exception e) {// 没有回复（null）时也按提交失败
					e.printStackTrace();
					pg.dismiss();
					ToastUtils.showToast(getApplicationContext(), "提交失败");
					mBtnSend.setEnabled(true);
				}
			}

		});

		mMap = new HashMap<String, String>();
		// The club id is taken from mListClub by mIndex, the position last tapped in the brand
		// dialog.
		mMap.put("clubid", String.valueOf(mListClub.get(mIndex).idClub));
		mMap.put("title", mEdtTitle.getText().toString().trim());
		mMap.put("url", mEdtUrl.getText().toString().trim());
		mMap.put("editorValue", mEdtContent.getText().toString().trim());
		task.execute("http://service.example/services/v1//user/thirdpart/promotion", mMap);
	}

	private void showClubDisplayNameDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择品牌");
		// Item 0 is preselected, which matches mIndex's starting value if the user confirms
		// without tapping.
		builder.setSingleChoiceItems(mArrayClubName, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mIndex = which;
					}
				});
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Guards the array lookup when the database returned no clubs.
						if (mArrayClubName.length > 0) {
							mTxtBrand.setText(mArrayClubName[mIndex]);
						}
					}
				});
		builder.setNegativeButton("取消", null);

		builder.create().show();
	}

	private TextWatcher editListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (mEdtTitle.getText().toString().trim().isEmpty()
					|| mEdtUrl.getText().toString().trim().equals("http://")
					|| mEdtContent.getText().toString().isEmpty()
					|| mTxtBrand.getText().toString().isEmpty()) {
				mBtnSend.setBackgroundResource(R.drawable.select_btn_disable);
				mBtnSend.setEnabled(false);
			} else {
				mBtnSend.setBackgroundResource(R.drawable.selector_bg_btn);
				mBtnSend.setEnabled(true);
			}
		}
	};
}
