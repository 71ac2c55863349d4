/*
 * Edits the member number, password and auto-refresh setting of one stored card and sends them to
 * the server with an HTTP PUT. The card arrives as the "card" extra. getClub looks up the card's
 * club in the local database. When that club's verifactionCodeStatus is 1, the screen also shows a
 * verification-code image fetched with RegisterGet, keeps the returned cookies, and enables Save
 * only once a code is typed. onAfterConnect parses the PUT reply, returns the updated card as
 * result 1 (with the code and cookies when that flow is used), and closes the screen.
 */
package com.quaririx.ilepoints.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.db.DBWrapper;
import com.quaririx.ilepoints.model.ClubCard;
import com.quaririx.ilepoints.model.ParseJson;
import com.quaririx.ilepoints.model.UserCard;
import com.quaririx.ilepoints.model.ValidateCode;
import com.quaririx.ilepoints.tools.Progress;
import com.quaririx.ilepoints.utils.HttpPutData;
import com.quaririx.ilepoints.utils.JSONRegister;
import com.quaririx.ilepoints.utils.RegisterGet;
import com.quaririx.ilepoints.utils.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class EditCardActivity extends BaseActivity implements HttpPutData.NetLinstener, View.OnClickListener {

	private UserCard mCard;
	private LinearLayout mImgBack;
	private EditText mEdtId;
	private EditText mEdtPwd;
	private Button mBtnSave;
	/**
	 * This is seeded from the card's own flag in initEvent and then kept in step with the
	 * checkbox.
	 */
	private int autoRefreshFlag = 1; // 0:表示不勾选（选择不刷新积分），1表示勾选（选择自动刷新）
	private CheckBox mAutoRefresh;
	/**
	 * Stays 0 unless getClub finds exactly one matching club. A value of 1 switches the watchers,
	 * the request fields and the result extras to the verification-code flow.
	 */
	private int mVerifactionCodeStatus;
	private List<ClubCard> club;

	// 添加卡号验证码
	private LinearLayout validateCode; // 验证码
	private EditText code; // 验证码输入框
	private ImageView iv_code; // 验证码图片
	private ValidateCode content;
	private TextView tv_code; // 刷新
	private String cookies; // 传给验证接口
	private String bytes; // 图片字节流
	private Bitmap bitmap;
	private Progress pg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The extras must hold a UserCard under "card", because initEvent reads its fields
		// straight away.
		mCard = (UserCard) getIntent().getExtras().get("card");
		setContentView(R.layout.activity_edit_card);
		pg = new Progress(this);
		initEvent();
	}

	private void initEvent() {
		mImgBack = (LinearLayout) findViewById(R.id.img_back);
		mImgBack.setOnClickListener(listenerBtn);
		mEdtId = (EditText) findViewById(R.id.edt_card_id);
		mEdtId.setText(mCard.memberno);
		mEdtPwd = (EditText) findViewById(R.id.edt_card_password);
		// This must run before the branch below, because it sets mVerifactionCodeStatus, which
		// decides the watcher and the request fields.
		getClub();
		if (mVerifactionCodeStatus == 1) {
			validateCode = (LinearLayout) findViewById(R.id.ly_validateCode);
			code = (EditText) findViewById(R.id.edt_card_add);
			iv_code = (ImageView) validateCode.findViewById(R.id.iv_code); // 验证码图片
			tv_code = (TextView) validateCode.findViewById(R.id.tv_code);
			validateCode.setVisibility(View.VISIBLE);

			tv_code.setOnClickListener(this);
			// The password and code fields share one watcher, so Save stays enabled only while
			// both are non-empty.
			mEdtPwd.addTextChangedListener(codeListener);
			code.addTextChangedListener(codeListener);
			getCode();
		} else {
			mEdtPwd.addTextChangedListener(textListener);
		}
		mBtnSave = (Button) findViewById(R.id.btn_add_card);
		mAutoRefresh = (CheckBox) findViewById(R.id.tgb_aotoRefresh);
		// Any value other than 0, not just 1, starts the box checked.
		if (mCard.autoRefreshFlag == 0) {
			mAutoRefresh.setChecked(false);
			autoRefreshFlag = 0;
		} else {
			mAutoRefresh.setChecked(true);
			autoRefreshFlag = 1;
		}
		// The listener is attached after setChecked, so setting the initial state does not pass
		// through it.
		mAutoRefresh.setOnCheckedChangeListener(listener);
		mBtnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String path = null;

				pg.setMessage("请稍候……");
				pg.show();

				HttpPutData putData = new HttpPutData();
				Map<String, String> map = new HashMap<String, String>();

				// The card is addressed in the path by the current user id and its idProgram.
				path = "https://service.example/services/v1/user/" + UserContant.USERID + "/program/" + mCard.idProgram;
				putData.setNetLinstener(EditCardActivity.this);
				// The verification flow also sends clubId, the typed code and the cookies from the
				// latest code fetch. The plain flow sends only the number, the password and the
				// flag.
				if (mVerifactionCodeStatus == 1) {
					map.put("clubId", String.valueOf(mCard.clubId));
					map.put("memberno", mEdtId.getText().toString().trim());
					map.put("password", mEdtPwd.getText().toString().trim());
					map.put("verificationCode", code.getText().toString().trim());
					map.put("cookies", cookies);
					map.put("autoRefreshFlag", String.valueOf(autoRefreshFlag));
					putData.execute(path, map);

				} else {
					map.put("memberno", mEdtId.getText().toString().trim());
					map.put("password", mEdtPwd.getText().toString().trim());
					map.put("autoRefreshFlag", String.valueOf(autoRefreshFlag));
					putData.execute(path, map);
				}
			}
		});
	}

	public void getClub() {
		club = DBWrapper.getInstance(getApplicationContext()).queryClub(String.valueOf(mCard.clubId));
		// With zero matches or several, the status keeps its default of 0.
		if (club.size() == 1) {
			mVerifactionCodeStatus = club.get(0).verifactionCodeStatus;
		}
	}

	/**
	 * 获取验证码
	 */
	public void getCode() {
		String address = "http://service.example/services/v1/club/verificationcode/" + mCard.clubId;
		// Each call starts a new request, so a refresh replaces the image and cookies with those
		// from the newest reply.
		RegisterGet res = (RegisterGet) new RegisterGet(address).execute();
		res.setNetLinstener(new CodeListener());
	}

	private View.OnClickListener listenerBtn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				EditCardActivity.this.finish();
				break;

			default:
				break;
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.tgb_aotoRefresh:
				if (isChecked) {
					autoRefreshFlag = 1;
				} else {
					autoRefreshFlag = 0;
				}
				break;

			default:
				break;
			}
		}
	};

	private TextWatcher textListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			if (!mEdtPwd.getText().toString().trim().isEmpty()) {
				mBtnSave.setBackgroundResource(R.drawable.selector_bg_btn);
				mBtnSave.setEnabled(true);
			} else {
				mBtnSave.setBackgroundResource(R.drawable.select_btn_disable);
				mBtnSave.setEnabled(false);
			}
		}
	};

	private TextWatcher codeListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			if (!mEdtPwd.getText().toString().trim().isEmpty() && !code.getText().toString().trim().isEmpty()) {
				mBtnSave.setBackgroundResource(R.drawable.selector_bg_btn);
				mBtnSave.setEnabled(true);
			} else {
				mBtnSave.setBackgroundResource(R.drawable.select_btn_disable);
				mBtnSave.setEnabled(false);
			}
		}
	};

	@Override
	public void onBeforeConnect() {
	}

	@Override
	public void onAfterConnect(String str) {
		// A null body is treated as a network failure, and the screen stays open so the user can
		// try Save again.
		if (str == null) {
			pg.dismiss();
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
		} else {
			ParseJson json = new ParseJson();
			UserCard card = json.AfterEditUserCard(str);
			if (card != null) {
				pg.dismiss();
				Toast.makeText(EditCardActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("newcard", card);
				if (mVerifactionCodeStatus == 1) {
					intent.putExtra("code", code.getText().toString().trim());
					intent.putExtra("cookies", cookies);
				}
				// A result is set only when the reply parses to a card. The "already exists"
				// branch finishes without setting one.
				setResult(1, intent);
			} else {
				pg.dismiss();
				Toast.makeText(EditCardActivity.this, "该卡片已存在", Toast.LENGTH_SHORT).show();
			}
			EditCardActivity.this.finish();
		}
	}

	@Override
	public void onProgressChanged(int total, int current) {
	}

	/**
	 * Only tv_code is registered with this listener, so a click here always means "fetch a new
	 * verification code".
	 */
	@Override
	public void onClick(View v) {
		getCode();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		club.clear();
		mCard = null;
	}

	/**
	 * Handles the verification-code reply. It stores the cookies for the next PUT and decodes the
	 * image string into a bitmap for iv_code.
	 */
	private class CodeListener implements RegisterGet.NetLinstener {

		@Override
		public void onAfterConnect(String str) {
			if (str == null) {
				Toast.makeText(getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT).show();
			} else {
				try {
					content = JSONRegister.getCode(str);
					bytes = content.getBytes();
					cookies = content.getCookies();
					bitmap = Util.stringtoBitmap(bytes);
					iv_code.setImageBitmap(bitmap);
					pg.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
