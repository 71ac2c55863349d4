/*
 * Shows the redeem and upgrade offers of one club for a route. The launching Intent supplies a
 * serialized ClubConversion under "club", plus from-city, to-city and distance strings. init fills
 * the header views from these values. addRedeemItem and addUpgradeItem then inflate one row per
 * entry into their own containers. The back control closes the screen with a slide transition.
 */
package com.quaririx.ilepoints.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.model.ClubConversion;
import com.quaririx.ilepoints.model.Redeem;
import com.quaririx.ilepoints.model.Upgrade;

import java.util.List;

public class ClubPreferentialActivity extends BaseActivity {

	private LinearLayout mImgBack;

	private TextView mTxtFromCity;
	private TextView mTxtToCity;
	private TextView mTxtDistance;
	private TextView mTxtClubName;
	/**
	 * These three row fields are reassigned for every inflated row, so after the build they point
	 * at the last row only. They do not store anything per row.
	 */
	private TextView mTxtClass;
	private TextView mTxtUpgradeClass;
	private TextView mTxtOnewayMiles;

	private List<Redeem> mListRedeem;
	private List<Upgrade> mListUpgrade;

	private ClubConversion mClubInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_club_preferential);
		init();
	}

	private void init() {
		mImgBack = (LinearLayout) findViewById(R.id.img_back);
		mImgBack.setOnClickListener(listener);
		mTxtFromCity = (TextView) findViewById(R.id.txt_from);
		mTxtToCity = (TextView) findViewById(R.id.txt_to);
		mTxtDistance = (TextView) findViewById(R.id.txt_distance);
		mTxtClubName = (TextView) findViewById(R.id.txt_club_name);
		// The "club" extra must be present, because its name and lists are read below with no null
		// check.
		mClubInfo = (ClubConversion) getIntent().getSerializableExtra("club");
		String fromCity = getIntent().getStringExtra("fromCity");
		String toCity = getIntent().getStringExtra("toCity");
		String distance = getIntent().getStringExtra("distance");
		mTxtFromCity.setText(fromCity);
		mTxtToCity.setText(toCity);
		mTxtDistance.setText(distance);
		mTxtClubName.setText(mClubInfo.mClubName);
		mListUpgrade = mClubInfo.mUpgrades;
		mListRedeem = mClubInfo.mRedeems;
		addRedeemItem(mListRedeem);
		addUpgradeItem(mListUpgrade);
	}

	private void addUpgradeItem(List<Upgrade> list) {
		LinearLayout mListLayout = (LinearLayout) findViewById(R.id.lyt_upgrade);
		TextView mTextView = (TextView) findViewById(R.id.txt_tips_upgrade);
		// A null or empty list hides the section's tip text and adds no rows.
		if (list == null || list.size() == 0) {
			mTextView.setVisibility(View.GONE);
		} else {
			for (int i = 0; i < list.size(); i++) {
				// Upgrade rows reuse the redeem row layout. Only this path makes the upgrade-class
				// view visible.
				View view = LayoutInflater.from(this).inflate(R.layout.layout_item_redeem, null);
				mTxtClass = (TextView) view.findViewById(R.id.txt_class);
				mTxtUpgradeClass = (TextView) view.findViewById(R.id.txt_upgradeClass);
				mTxtOnewayMiles = (TextView) view.findViewById(R.id.txt_onewaymiles);
				mTxtUpgradeClass.setVisibility(View.VISIBLE);
				mTxtUpgradeClass.setText(list.get(i).upgradeClass);
				mTxtClass.setText(list.get(i).originalClass);
				// The miles value is converted with String.valueOf before display.
				mTxtOnewayMiles.setText(String.valueOf(list.get(i).onewayMiles));
				// 屏蔽最后一条分割线
				if (i + 1 == list.size()) {
					// For a list of 3 entries only i = 2 gets here, so just the final row loses
					// its divider.
					ImageView mImgLine = (ImageView) view.findViewById(R.id.img_line);
					mImgLine.setVisibility(View.INVISIBLE);
				}
				mListLayout.addView(view);
			}
		}
	}

	/**
	 * Redeem rows fill lyt_redeem the same way as the upgrade rows, but they set only the class
	 * and miles views.
	 */
	private void addRedeemItem(List<Redeem> list) {
		LinearLayout mListLayout = (LinearLayout) findViewById(R.id.lyt_redeem);
		TextView mTextView = (TextView) findViewById(R.id.txt_tips_redeem);
		if (list == null || list.size() == 0) {
			mTextView.setVisibility(View.GONE);
		} else {
			for (int i = 0; i < list.size(); i++) {
				View view = LayoutInflater.from(this).inflate(R.layout.layout_item_redeem, null);
				mTxtClass = (TextView) view.findViewById(R.id.txt_class);
				mTxtOnewayMiles = (TextView) view.findViewById(R.id.txt_onewaymiles);
				mTxtClass.setText(list.get(i).seatClass);
				mTxtOnewayMiles.setText(String.valueOf(list.get(i).onewayMiles));
				// 屏蔽最后一条分割线
				if (i + 1 == list.size()) {
					ImageView mImgLine = (ImageView) view.findViewById(R.id.img_line);
					mImgLine.setVisibility(View.INVISIBLE);
				}
				mListLayout.addView(view);
			}
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				finish();
				// The transition is applied right after finish, so the closing screen leaves with
				// these animations.
				overridePendingTransition(R.drawable.in_from_left, R.drawable.out_to_right);
				break;

			default:
				break;
			}
		}
	};

}
