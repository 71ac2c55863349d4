/*
 * Shows one loyalty card's detail screen: a card face tinted from locally stored per-system
 * colours, the balance and member number, a promotion pager with indicator dots, and three tab
 * fragments that each receive the card under the "usercard" argument. Title-bar buttons open
 * action sheets to copy the number, edit, delete (a cancel-binding request), refresh (optionally
 * behind a server-supplied captcha) or call a support phone. The displayed card lives in
 * mUserCard, which refresh and edit results replace before initData re-renders everything. mCard
 * keeps the card received at launch so onDestroy can broadcast "ok" when it changed. initView must
 * run before initData, which writes into the views and fragment manager that initView looks up.
 */
package com.quaririx.ilepoints.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.actionsheet.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.adapter.MyViewPagerAdapter;
import com.quaririx.ilepoints.constant.UserContant;
import com.quaririx.ilepoints.db.DBWrapper;
import com.quaririx.ilepoints.model.ClubCard;
import com.quaririx.ilepoints.model.ImportantPromotion;
import com.quaririx.ilepoints.model.ParseJson;
import com.quaririx.ilepoints.model.UserCard;
import com.quaririx.ilepoints.model.ValidateCode;
import com.quaririx.ilepoints.tools.Progress;
import com.quaririx.ilepoints.utils.HttpGetTask;
import com.quaririx.ilepoints.utils.JSONRegister;
import com.quaririx.ilepoints.utils.RegisterGet;
import com.quaririx.ilepoints.utils.Util;
import com.quaririx.ilepoints.view.AccountInfoFragment;
import com.quaririx.ilepoints.view.CardInstructionFragemnt;
import com.quaririx.ilepoints.view.IntegralInfoFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the page listener only so that onPageSelected can move the highlighted indicator dot
 * under the promotion pager.
 */
public class CardDetailActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener {

	private RelativeLayout mLytTitleBar;
	private LinearLayout mLytBack;
	private LinearLayout mLytMenu;
	private LinearLayout mLytContact;
	private LinearLayout mLytWebsit;

	private LinearLayout mLytBgCard;
	private RelativeLayout mLytCard;
	private ImageView mImgLogo;
	private ImageView mImgWarning;
	private TextView mTxtClubLevelDisplayName;
	private TextView mTxtClubDisplayname;
	private TextView mTxtUnit;
	private TextView mTxtAmount;
	private TextView mTxtMemberno;
	private TextView mTxtFullname;

	private GradientDrawable mGrad;

	private ViewPager vp;
	private RelativeLayout rl;
	private ArrayList<View> mPageViews;
	private ImageView[] imageViews;
	private List<ImportantPromotion> iPromotions;

	/**
	 * Ids passed to showActionSheet to choose between the card menu sheet and the support-phone
	 * sheet.
	 */
	private final static int DLG_ID_MENU = 1;
	private final static int DLG_ID_TELL = 2;

	/**
	 * Routes the four title-bar and footer clicks: back closes the screen, menu and contact open
	 * action sheets, website opens an instruction screen.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lyt_back:
				finish();
				break;
			case R.id.lyt_menu:
				showActionSheet(DLG_ID_MENU);
				break;
			case R.id.lyt_contact:
				showActionSheet(DLG_ID_TELL);
				break;
			case R.id.lyt_website:
				// The instruction screen gets type 0 plus the card's support website and company
				// name as extras.
				Intent intent = new Intent(CardDetailActivity.this, CardInstructionActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("url", mUserCard.supportWebsite);
				intent.putExtra("companyname", mUserCard.companyName);
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Parallel arrays indexed 0..2 in the same order as the tab buttons: account, integral,
	 * instruction.
	 */
	private View mUnderlineViews[];
	private Button mBtnTabs[];
	private Fragment mFragments[];
	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;

	/**
	 * mCurrentIndex is the tab now shown; mIndex is the tab just tapped, copied into mCurrentIndex
	 * once the switch is done.
	 */
	private int mCurrentIndex;
	private int mIndex;

	private ImageLoader mImageLoader;
	private UserCard mUserCard;

	/**
	 * Fallback colours, used when the stored parameters lack this card's key or hold an unparsable
	 * colour.
	 */
	private static final String DEFAULT_CARD_COLOR = "#F8B551";
	private static final String DEFAULT_DETAIL_COLOR = "#FACD89";
	/**
	 * Snapshot of the card received at launch, compared against mUserCard in onDestroy.
	 */
	private UserCard mCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_card);
		// Everything below reads fields of this card, so the launching intent is expected to carry
		// it under "usercard".
		mUserCard = (UserCard) getIntent().getSerializableExtra("usercard");
		mCard = mUserCard;
		initView();
		initData();
		// Read after initData from the local club table; a value of 1 makes refresh ask for a
		// captcha first.
		mVerifactionCodeStatus = getVerifactionCodeStatus();
	}

	/**
	 * Switches tab content lazily: a fragment is added to the container only the first time its
	 * tab is chosen and is merely hidden or shown after that.
	 */
	private View.OnClickListener tabListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_info_account:
				mIndex = 0;
				break;
			case R.id.btn_info_integral:
				mIndex = 1;
				break;
			case R.id.btn_instruction_card:
				mIndex = 2;
				break;
			default:
				break;
			}

			// Tapping the tab already shown skips the transaction. Example: from account (0)
			// tapping integral sets mIndex to 1, hides fragment 0, adds fragment 1 with the card
			// as its argument on first use, then shows it.
			if (mCurrentIndex != mIndex) {
				mFragmentTransaction = mFragmentManager.beginTransaction();
				mFragmentTransaction.hide(mFragments[mCurrentIndex]);
				if (!mFragments[mIndex].isAdded()) {
					// 向fragment传值
					Bundle bundle = new Bundle();
					bundle.putSerializable("usercard", mUserCard);
					mFragments[mIndex].setArguments(bundle);
					// 执行传值

					mFragmentTransaction.add(R.id.fragment_container,
							mFragments[mIndex]);
				}
				mFragmentTransaction.show(mFragments[mIndex]).commit();
			}

			// Selection state and underline are updated even when the tab did not change, which is
			// harmless because old and new are the same index.
			mBtnTabs[mCurrentIndex].setSelected(false);
			mUnderlineViews[mCurrentIndex].setVisibility(View.GONE);
			mBtnTabs[mIndex].setSelected(true);
			mUnderlineViews[mIndex].setVisibility(View.VISIBLE);

			mCurrentIndex = mIndex;
		}
	};

	/**
	 * Looks up every view once and wires listeners; it does not read the card, so it can run
	 * before initData.
	 */
	private void initView() {
		getActionBar().hide();
		pg = new Progress(this);
		mLytTitleBar = (RelativeLayout) findViewById(R.id.lyt_title);
		mLytBack = (LinearLayout) findViewById(R.id.lyt_back);
		mLytMenu = (LinearLayout) findViewById(R.id.lyt_menu);

		mLytBgCard = (LinearLayout) findViewById(R.id.lyt_root);
		mLytCard = (RelativeLayout) findViewById(R.id.root);
		// The card background is cast to GradientDrawable so initData can recolour it while
		// keeping its shape.
		mGrad = (GradientDrawable) mLytCard.getBackground();

		mImgLogo = (ImageView) findViewById(R.id.img_logo);
		mTxtClubLevelDisplayName = (TextView) findViewById(R.id.txt_clubLevelDisplayName);
		mTxtClubDisplayname = (TextView) findViewById(R.id.txt_clubDisplayname);
		mTxtUnit = (TextView) findViewById(R.id.txt_unit);
		mTxtAmount = (TextView) findViewById(R.id.txt_amount);
		mTxtMemberno = (TextView) findViewById(R.id.txt_memberno);
		mTxtFullname = (TextView) findViewById(R.id.txt_fullname);
		mImgWarning = (ImageView) findViewById(R.id.img_warning);

		rl = (RelativeLayout) findViewById(R.id.relativeViewPager);
		vp = (ViewPager) findViewById(R.id.pager);

		// Button order fixes the tab indexes used by tabListener and by the fragment array built
		// in initData.
		mBtnTabs = new Button[3];
		mBtnTabs[0] = (Button) findViewById(R.id.btn_info_account);
		mBtnTabs[1] = (Button) findViewById(R.id.btn_info_integral);
		mBtnTabs[2] = (Button) findViewById(R.id.btn_instruction_card);

		mUnderlineViews = new View[3];
		mUnderlineViews[0] = findViewById(R.id.underline_account);
		mUnderlineViews[1] = findViewById(R.id.underline_integral);
		mUnderlineViews[2] = findViewById(R.id.underline_instruction);

		for (int i = 0; i < mBtnTabs.length; i++) {
			mBtnTabs[i].setOnClickListener(tabListener);
		}

		mLytContact = (LinearLayout) findViewById(R.id.lyt_contact);
		mLytWebsit = (LinearLayout) findViewById(R.id.lyt_website);

		mLytBack.setOnClickListener(listener);
		mLytMenu.setOnClickListener(listener);
		mLytContact.setOnClickListener(listener);
		mLytWebsit.setOnClickListener(listener);

		mFragmentManager = getSupportFragmentManager();
	}

	/**
	 * Renders the card into the views and rebuilds the tab fragments; runs in onCreate and again
	 * after each successful refresh, so every step resets state rather than assuming a fresh
	 * screen.
	 */
	private void initData() {
		// Promotion loading is asynchronous; the pager is filled later by
		// importantDataPromotionListener.
		getImportantData();

		// Parameters are one JSON object keyed by the card's sysParamsKey, each entry holding
		// cardColor and detailColor. Any failure, such as a missing key or a bad colour string,
		// applies the defaults to all three surfaces.
		try {
			JSONObject mObjectParams = new JSONObject(DBWrapper.getInstance(
					this).queryParams());
			String mCardColor = mObjectParams.getJSONObject(
					mUserCard.sysParamsKey).getString("cardColor");
			String mDetailColor = mObjectParams.getJSONObject(
					mUserCard.sysParamsKey).getString("detailColor");
			mLytTitleBar.setBackgroundColor(Color.parseColor(mDetailColor));
			mLytBgCard.setBackgroundColor(Color.parseColor(mDetailColor));
			mGrad.setColor(Color.parseColor(mCardColor));
		} catch (Exception e1) {
			e1.printStackTrace();
			mLytTitleBar.setBackgroundColor(Color.parseColor(DEFAULT_DETAIL_COLOR));
			mLytBgCard.setBackgroundColor(Color.parseColor(DEFAULT_DETAIL_COLOR));
			mGrad.setColor(Color.parseColor(DEFAULT_CARD_COLOR));
		}

		mImageLoader = ImageLoader.getInstance();
		mImageLoader.displayImage(mUserCard.sysIconUrl, mImgLogo);

		// The literal string "null" marks an absent server value, so such fields hide their view
		// instead of printing it.
		if (mUserCard.clubLevelDisplayName.equals("null")) {
			mTxtClubLevelDisplayName.setVisibility(View.GONE);
		} else {
			mTxtClubLevelDisplayName.setVisibility(View.VISIBLE);
			mTxtClubLevelDisplayName.setText(mUserCard.clubLevelDisplayName);
		}

		if (mUserCard.clubDisplayname.equals("null")) {
			mTxtClubDisplayname.setVisibility(View.GONE);
		} else {
			mTxtClubDisplayname.setVisibility(View.VISIBLE);
			mTxtClubDisplayname.setText(mUserCard.clubDisplayname);
		}

		// Club type 1 shows the points unit and type 2 the mileage unit; any other type leaves the
		// unit text as it was.
		if (mUserCard.clubType == 1) {
			mTxtUnit.setText("积分");
		} else if (mUserCard.clubType == 2) {
			mTxtUnit.setText("里程");
		}

		// Balance is a JSON object whose "amount" is displayed; an absent or unparsable balance
		// blanks both amount and unit.
		if (mUserCard.balance.equals("null")) {
			mTxtAmount.setText("");
			mTxtUnit.setText("");
		} else {
			try {
				JSONObject mObj = new JSONObject(mUserCard.balance);
				String amount = mObj.getString("amount");
				mTxtAmount.setText(amount);
			} catch (Exception e) {
				e.printStackTrace();
				mTxtAmount.setText("");
				mTxtUnit.setText("");
			}
		}

		// The warning icon is hidden only when there is no status reason and the last job status
		// is not "99". Example: statusReason "null" with lastJobStatus "99" shows it.
		if (mUserCard.statusReason.equals("null")
				&& !mUserCard.lastJobStatus.equals("99")) {
			mImgWarning.setVisibility(View.GONE);
		} else {
			mImgWarning.setVisibility(View.VISIBLE);
		}

		// A missing full name leaves the text view at whatever visibility it already has.
		if (mUserCard.fullname == null || mUserCard.fullname.equals("null")) {
		} else {
			mTxtFullname.setVisibility(View.VISIBLE);
			mTxtFullname.setText(mUserCard.fullname);
		}

		// The card number is preferred; the member number is shown only when the card number is
		// absent.
		if (mUserCard.cardno.equals("null")) {
			mTxtMemberno.setText(mUserCard.memberno);
		} else {
			mTxtMemberno.setText(mUserCard.cardno);
		}

		// Returns to the first tab because this method also runs after a refresh.
		mIndex = 0;
		mCurrentIndex = 0;
		mFragmentTransaction = mFragmentManager.beginTransaction();
		// On a re-run the earlier fragments are removed in the same transaction that adds the new
		// first fragment, so the new fragments start from the updated card.
		if (mFragments != null) {
			for (int i = 0; i < mFragments.length; i++) {
				if (mFragments[i] != null && mFragments[i].isAdded()) {
					mFragmentTransaction.remove(mFragments[i]);
				}
			}
		}
		mFragments = new Fragment[] { new AccountInfoFragment(),
				new IntegralInfoFragment(), new CardInstructionFragemnt() };

		// Highlights tab 0 and clears the others to match the fragment about to be shown.
		for (int i = 0; i < mFragments.length; i++) {
			if (i == 0) {
				mBtnTabs[i].setSelected(true);
				mUnderlineViews[i].setVisibility(View.VISIBLE);
			} else {
				mBtnTabs[i].setSelected(false);
				mUnderlineViews[i].setVisibility(View.GONE);
			}
		}
		// 向fragment传值
		Bundle bundle = new Bundle();
		bundle.putSerializable("usercard", mUserCard);
		// Only the first fragment is added here; the other two are added by tabListener when first
		// selected.
		mFragments[0].setArguments(bundle);
		// 执行传值
		mFragmentTransaction.add(R.id.fragment_container, mFragments[0]).show(
				mFragments[0]).commit();
	}

	/**
	 * Builds and shows one of the two action sheets; results arrive through the sheet listeners,
	 * not as a return value.
	 */
	private void showActionSheet(int id) {
		// The sheet style is applied to the activity theme before the sheet is built.
		setTheme(R.style.ActionSheetStyleIOS7);
		switch (id) {
		case DLG_ID_MENU:
			ActionSheet.createBuilder(this, getFragmentManager())
					.setCancelButtonTitle("取消")
					.setOtherButtonTitles("复制卡号", "编辑会员卡", "删除卡片", "刷新会员卡")
					.setCancelableOnTouchOutside(true)
					.setListener(new ActionSheet.ActionSheetListener() {

						@Override
						public void onOtherButtonClick(ActionSheet actionSheet,
								int index) {
							// Indexes follow the button titles: 0 copy number, 1 edit, 2 delete, 3
							// refresh.
							switch (index) {
							case 0:
								ClipboardManager cmb = (ClipboardManager) CardDetailActivity.this
										.getSystemService(Context.CLIPBOARD_SERVICE);
								// Copies memberno, even when the card face shows cardno.
								cmb.setText(String.valueOf(mUserCard.memberno));
								Toast.makeText(CardDetailActivity.this, "复制成功",
										Toast.LENGTH_SHORT).show();
								break;
							case 1:
								Intent intent = new Intent(
										CardDetailActivity.this,
										EditCardActivity.class);
								intent.putExtra("card", mUserCard);

								// Request code 0 is the one onActivityResult checks for.
								startActivityForResult(intent, 0);

								break;
							case 2:

								new AlertDialog.Builder(CardDetailActivity.this)
										.setTitle("删除会员卡")
										.setMessage("是否删除该会员卡？")
										.setPositiveButton(
												"是",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

														// The delete request is sent only when the network
														// is reported connected; its answer is handled by
														// the cancel listener.
														if (!Util
																.isNetworkConnected()) {
															Toast.makeText(
																	CardDetailActivity.this,
																	"网络不可用",
																	Toast.LENGTH_SHORT)
																	.show();
														} else {
															int mProgramId = mUserCard.idProgram;
															HttpGetTask task = new HttpGetTask();
															task.setNetLinstener(cancel);
															task.execute("http://api.cardapp.example/services/v1/user/"
																	+ UserContant.USERID
																	+ "/program/"
																	+ mProgramId
																	+ "/cancel_binding");
														}
													}
												})
										.setNegativeButton(
												"否",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												}).create().show();
								break;
							case 3:

								// this club needs a verification code before refreshing
								if (mVerifactionCodeStatus == 1) {

									// Builds the captcha dialog: an image, a text link that
									// reloads it and an input field. codePic is kept in a field so
									// CodeListener can set the decoded image when it arrives.
									LayoutInflater inflater = (LayoutInflater) getApplicationContext()
											.getSystemService(
													LAYOUT_INFLATER_SERVICE);
									View mView = inflater.inflate(
											R.layout.dialogstyle_item, null);
									codePic = (ImageView) mView
											.findViewById(R.id.iv_dialog);
									final TextView refreshCode = (TextView) mView
											.findViewById(R.id.tv_dialog);
									final EditText code = (EditText) mView
											.findViewById(R.id.ed_dialog);

									refreshCode.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											showProgress();
											getCode();
										}
									});
									// The first captcha is fetched without the progress dialog;
									// only the reload link shows it.
									getCode();
									new AlertDialog.Builder(
											CardDetailActivity.this)
											.setView(mView)
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// The typed code is stored for getRefreshData, which
															// sends it together with the cookies saved from the
															// latest captcha response.
															mCode = code
																	.getText()
																	.toString();

															getRefreshData();
														}
													})
											.setNegativeButton(
													"取消",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													}).show();
								} else {
									getRefreshData();
								}
								break;
							}

						}

						@Override
						public void onDismiss(ActionSheet actionSheet,
								boolean isCancel) {

						}
					}).show();

			break;

		case DLG_ID_TELL:

			final JSONArray array;
			try {
				// supportPhones is a JSON array of objects with "type" and "number"; each option
				// reads "type:number". If parsing fails, no sheet appears.
				array = new JSONArray(mUserCard.supportPhones);
				String telStrings[] = new String[array.length()];
				for (int i = 0; i < array.length(); i++) {
					telStrings[i] = array.getJSONObject(i).getString("type")
							+ ":"
							+ array.getJSONObject(i).getString("number");
				}
				ActionSheet
						.createBuilder(this, getFragmentManager())
						.setCancelButtonTitle("取消")
						.setOtherButtonTitles("复制卡号")
						.setOtherButtonTitles(telStrings)
						.setCancelableOnTouchOutside(true)
						.setListener(new ActionSheet.ActionSheetListener() {

							@Override
							public void onOtherButtonClick(
									ActionSheet actionSheet, int index) {
								// The tapped index selects the matching array entry; ACTION_CALL
								// dials directly, which Android allows only with the CALL_PHONE
								// permission.
								try {
									final String strMobile = array
											.getJSONObject(index).getString(
													"number");
									Intent intent = new Intent(Intent.ACTION_CALL,
											Uri.parse("tel:" + strMobile));
									startActivity(intent);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onDismiss(ActionSheet actionSheet,
									boolean isCancel) {

							}
						}).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		}

	}

	/**
	 * Handles the cancel-binding response: only return_code "0" counts as success, which closes
	 * the screen, shows a toast and broadcasts the "ok" action. Other codes and unparsable bodies
	 * change nothing.
	 */
	HttpGetTask.NetLinstener cancel = new HttpGetTask.NetLinstener() {

		@Override
		public void onProgressChanged(int max, int progress) {

		}

		@Override
		public void onBeforeConnect() {

		}

		@Override
		public void onAfterConnect(String[] result) {
			if (result == null || result.equals("")) {
			} else {
				String return_code;
				try {
					JSONObject cancelObject = new JSONObject(result[0]);
					return_code = cancelObject.getString("return_code");
					if (return_code.equals("0")) {
						finish();
						Toast.makeText(CardDetailActivity.this, "删除成功",
								Toast.LENGTH_SHORT).show();
						Intent broadcast = new Intent();
						broadcast.setAction("ok");
						sendBroadcast(broadcast);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	};

	/**
	 * Requests a captcha for this card's club; the response is handled by CodeListener.
	 */
	public void getCode() {
		String path = "http://api.cardapp.example/services/v1/club/verificationcode/"
				+ mUserCard.clubId;
		RegisterGet res = (RegisterGet) new RegisterGet(path).execute();
		res.setNetLinstener(new CodeListener());
	}

	/**
	 * A null result means the request failed and shows a network toast; otherwise the decoded
	 * image goes into codePic and the cookies are kept for the refresh request. The progress
	 * dialog is dismissed on each of these paths.
	 */
	private class CodeListener implements RegisterGet.NetLinstener {

		@Override
		public void onAfterConnect(String result) {
			if (result == null) {
				pg.dismiss();
				Toast.makeText(getApplicationContext(), "请检查网络连接",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					ValidateCode content = JSONRegister.getCode(result);
					String bytes = content.getBytes();
					cookies = content.getCookies();
					Bitmap bm = stringtoBitmap(bytes);
					codePic.setImageBitmap(bm);
					pg.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					pg.dismiss();
				}
			}
		}
	}

	/**
	 * Decodes Base64 text to a bitmap; returns null when decoding throws or the bytes are not an
	 * image.
	 */
	public Bitmap stringtoBitmap(String string) {
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
					bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Fetches promotions for this club and user; runs on every initData call.
	 */
	public void getImportantData() {
		String path = "http://api.cardapp.example/services/v1/promotion/club/"
				+ mUserCard.clubId + "/user/" + UserContant.USERID;
		HttpGetTask task = new HttpGetTask();
		task.setNetLinstener(importantDataPromotionListener);
		task.execute(path);
	}

	HttpGetTask.NetLinstener importantDataPromotionListener = new HttpGetTask.NetLinstener() {

		@Override
		public void onProgressChanged(int max, int progress) {
		}

		@Override
		public void onBeforeConnect() {
		}

		@Override
		public void onAfterConnect(String[] result) {
			try {

				// Any parse or view error is caught at the end and leaves the pager area as it
				// was.
				iPromotions = JSONRegister.getImportantPromotion(result[0]);
				if (!iPromotions.isEmpty()) {
					rl.setVisibility(View.VISIBLE);
					LayoutInflater inflater = getLayoutInflater();
					mPageViews = new ArrayList<View>();
					for (int i = 0; i < iPromotions.size(); i++) {

						View v = inflater.inflate(
								R.layout.importantpromoation_item, null);
						mPageViews.add(v);
					}
					// One indicator dot per promotion page.
					imageViews = new ImageView[mPageViews.size()];
					ViewGroup viewPoints = (ViewGroup) findViewById(R.id.viewGroup);
					// Old dots are cleared because this listener runs again after each refresh.
					if (viewPoints.getChildCount() != 0) {
						viewPoints.removeAllViews();

					}
					
					// A single page needs no indicator, so the dot row is hidden.
					if (mPageViews.size() == 1) {

						viewPoints.setVisibility(View.GONE);
					}
					for (int i = 0; i < mPageViews.size(); i++) {

						ImageView imageView = new ImageView(
								CardDetailActivity.this);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						imageView.setLayoutParams(new ViewGroup.LayoutParams(
								lp));
						// Each dot gets a 15px right margin to space it from the next.
						lp.setMargins(0, 0, 15, 0);
						imageView.setLayoutParams(lp);
						imageViews[i] = imageView;
						// The gray dot marks the current page, which starts at page 0.
						if (i == 0) {
							imageViews[i]
									.setBackgroundResource(R.drawable.gray_point);
						} else {
							imageViews[i]
									.setBackgroundResource(R.drawable.black_point);
						}

						viewPoints.addView(imageViews[i]);
					}
					MyViewPagerAdapter adapter = new MyViewPagerAdapter(
							CardDetailActivity.this, iPromotions);
					vp.setAdapter(adapter);
					vp.setOnPageChangeListener(CardDetailActivity.this);

				} else {
					rl.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Paints the selected dot gray and every other dot black. Example: with three pages and
	 * position 2, dots 0 and 1 become black and dot 2 gray.
	 */
	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < imageViews.length; i++) {
			imageViews[position].setBackgroundResource(R.drawable.gray_point);

			if (position != i) {
				imageViews[i].setBackgroundResource(R.drawable.black_point);
			}
		}
	}

	/**
	 * Looks up the card's club locally; exactly one match yields its flag, while none or several
	 * yield 0, meaning no captcha.
	 */
	public int getVerifactionCodeStatus() {
		int verifactionCodeStatus;

		List<ClubCard> club = DBWrapper.getInstance(getApplicationContext())
				.queryClub(String.valueOf(mUserCard.clubId));
		if (club.size() == 1) {
			verifactionCodeStatus = club.get(0).verifactionCodeStatus;
		} else {
			verifactionCodeStatus = 0;
		}

		return verifactionCodeStatus;
	}

	/**
	 * Back closes the screen with a slide-out animation and consumes the event; any other key goes
	 * to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			overridePendingTransition(R.drawable.in_from_left,
					R.drawable.out_to_right);

		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

	}

	private int mVerifactionCodeStatus;
	private String mCode;
	private String cookies;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// EditCardActivity reporting result 1 returns the edited card plus a code and cookies, and
		// a refresh starts straight away with them.
		if (requestCode == 0 && resultCode == 1) {
			mUserCard = (UserCard) (data.getExtras().get("newcard"));
			mCode = data.getStringExtra("code");
			cookies = data.getStringExtra("cookies");
			getRefreshData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Progress pg;

	private void showProgress() {
		pg.setMessage("正在加载，请稍候……");
		pg.show();
	}

	private ImageView codePic;

	/**
	 * Sends a refresh request for the card's program, adding the captcha code and cookies when the
	 * club requires them. A parsed card replaces mUserCard and re-renders the screen;
	 * lastJobStatus "99" still re-renders but shows the failure toast.
	 */
	private void getRefreshData() {
		showProgress();
		HttpGetTask task = new HttpGetTask();
		if (mVerifactionCodeStatus == 1) {
			task.execute("http://api.cardapp.example/services/v1/user/" + UserContant.USERID
					+ "/program/" + mUserCard.idProgram + "?refresh=true"
					+ "&verificationCode=" + mCode + "&cookies=" + cookies);
		} else {
			task.execute("http://api.cardapp.example/services/v1/user/" + UserContant.USERID
					+ "/program/" + mUserCard.idProgram + "?refresh=true");
		}
		task.setNetLinstener(new HttpGetTask.NetLinstener() {

			@Override
			public void onProgressChanged(int max, int progress) {
			}

			@Override
			public void onBeforeConnect() {
			}

			@Override
			public void onAfterConnect(String[] result) {
				pg.dismiss();
				UserCard card = ParseJson.getCard(result[0]);
				// A null parse result leaves both the screen and mUserCard unchanged.
				if (card != null) {
					mUserCard = card;
					if (!mUserCard.lastJobStatus.equals("99")) {
						Toast.makeText(CardDetailActivity.this, "更新成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(CardDetailActivity.this, "更新失败",
								Toast.LENGTH_SHORT).show();
					}
					initData();
				}
			}
		});
	}

	/**
	 * Broadcasts "ok" when refresh or edit replaced the launch card, so other screens can reload.
	 */
	@Override
	protected void onDestroy() {
		if (!mCard.equals(mUserCard)) {
			Intent broadcast = new Intent();
			broadcast.setAction("ok");
			getApplicationContext().sendBroadcast(broadcast);
		}
		super.onDestroy();
	}
}
