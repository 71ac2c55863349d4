/*
 * Builds the rows of a card's balance list. The constructor parses the card's balance tracks,
 * qualifying criteria and next-level criteria from JSON into Balance lists. getView pairs the
 * balance at each position with the criterion at the same index to show progress toward a target.
 * A row of type "combination" shows two counters, nights on a progress bar and zhouji on a rating
 * bar. Any other row shows one amount against its target, with the difference still needed. Rows
 * are recycled through a ViewHolder kept in the tag, so getView sets the title, crown and label
 * again for every position.
 */
package com.quaririx.ilepoints.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.model.Balance;
import com.quaririx.ilepoints.model.UserCard;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardInfoAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Starts empty so getCount returns 0 when the card's balance field is skipped; the catch below
	 * also resets it to empty.
	 */
	private List<Balance> mBalanceTracks = new ArrayList<Balance>();
	/**
	 * Left null when the card's qualifying field is skipped; getView tests for this null to fall
	 * back to mNextLevelCriterias.
	 */
	private List<Balance> mQualifyingCriterias;
	private List<Balance> mNextLevelCriterias;
	/**
	 * Scratch state shared by all three parsing loops; only the constructor writes it.
	 */
	private JSONArray mJsonArray;
	private Balance balance;
	/**
	 * Kept for getView, which reads nextClubLevelDisplayName to choose the header of row 0.
	 */
	private UserCard mUserCard;

	/**
	 * Parses three JSON-array strings from the card. A field equal to "null", or containing "null"
	 * anywhere, is not parsed: the balance list then stays empty, and either criteria list null.
	 */
	public CardInfoAdapter(Context context, UserCard userCard) {
		mContext = context;
		mUserCard = userCard;
		try {
			int i;
			if (!userCard.balanceTracks.equals("null")
					&& !userCard.balanceTracks.contains("null")) {
				
				// Each element needs amount, unit and type keys readable by getString, or a
				// JSONException jumps to the catch.
				mJsonArray = new JSONArray(userCard.balanceTracks);
				mBalanceTracks = new ArrayList<Balance>();
				for (i = 0; i < mJsonArray.length(); i++) {
					balance = new Balance();
					JSONObject obj = mJsonArray.getJSONObject(i);
					balance.amount = obj.getString("amount");
					balance.unit = obj.getString("unit");
					balance.type = obj.getString("type");
					
					mBalanceTracks.add(balance);
				}
			}
			if (!userCard.qualifyingCriterias.equals("null")
					&& !userCard.qualifyingCriterias.contains("null")) {
				
				mJsonArray = new JSONArray(userCard.qualifyingCriterias);
				mQualifyingCriterias = new ArrayList<Balance>();
				for (i = 0; i < mJsonArray.length(); i++) {
					
					balance = new Balance();
					JSONObject obj = mJsonArray.getJSONObject(i);
					balance.amount = obj.getString("amount");
					balance.unit = obj.getString("unit");
					balance.type = obj.getString("type");
					mQualifyingCriterias.add(balance);
				}
			}
			if (!userCard.nextLevelCriterias.equals("null")
					&& !userCard.nextLevelCriterias.contains("null")) {
				
				mJsonArray = new JSONArray(userCard.nextLevelCriterias);
				mNextLevelCriterias = new ArrayList<Balance>();
				for (i = 0; i < mJsonArray.length(); i++) {
					
					balance = new Balance();
					JSONObject obj = mJsonArray.getJSONObject(i);
					balance.amount = obj.getString("amount");
					balance.unit = obj.getString("unit");
					balance.type = obj.getString("type");
					mNextLevelCriterias.add(balance);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			// A failure in any of the three arrays lands here. The balance list is emptied so no
			// rows show, while a criteria list that was being filled keeps the entries added
			// before the failure.
			mBalanceTracks = new ArrayList<Balance>();
		}
	}

	@Override
	public int getCount() {
		return mBalanceTracks.size();
	}

	@Override
	public Object getItem(int position) {
		return mBalanceTracks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from Balance.hashCode, not from the position.
		return mBalanceTracks.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			// Inflated with a null parent, so the root layout parameters from the XML are not
			// applied to the row.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_mycard_info, null);
			mHolder.mLytTitle = (LinearLayout) convertView
					.findViewById(R.id.lyt_tip);
			mHolder.mLytCrown = (LinearLayout) convertView
					.findViewById(R.id.lyt_crown);
			mHolder.mLytSigle = (LinearLayout) convertView
					.findViewById(R.id.lyt_sigle);
			mHolder.mTxtWordNeed = (TextView) convertView
					.findViewById(R.id.txt_need);
			mHolder.mTxtNeedIntegral = (TextView) convertView
					.findViewById(R.id.txt_number);
			mHolder.mTxtUnit = (TextView) convertView.findViewById(R.id.txt_unit);
			mHolder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
			mHolder.mTxtNowIntegral = (TextView) convertView.findViewById(R.id.txt_now_number);
			mHolder.mTxtNextIntegral = (TextView) convertView.findViewById(R.id.txt_next_number);
			mHolder.mTxtNowlUnit= (TextView) convertView.findViewById(R.id.txt_now_unit);
			mHolder.mTxtNextUnit = (TextView) convertView.findViewById(R.id.txt_next_unit);
			mHolder.mLytOr = (RelativeLayout) convertView.findViewById(R.id.lyt_or);

			mHolder.mLytCombination = (LinearLayout) convertView.findViewById(R.id.lyt_combination);
			mHolder.mTxtNumZhouJi = (TextView) convertView.findViewById(R.id.txt_num_zhouji);
			mHolder.mTxtUnitZhouJi = (TextView) convertView.findViewById(R.id.txt_zhouji_unit);
			mHolder.mTxtNumNight = (TextView) convertView.findViewById(R.id.txt_num_night);
			mHolder.mTxtUnitNight= (TextView) convertView.findViewById(R.id.txt_night_unit);
			
			mHolder.mLytImg = (LinearLayout) convertView.findViewById(R.id.lyt_img);
			mHolder.mRtbPoints = (RatingBar) convertView.findViewById(R.id.ratingBar1);
			mHolder.mTxtNumNowZhouJi = (TextView) convertView.findViewById(R.id.txt_now_zhouji);
			mHolder.mTxtUnitNowZhouJi = (TextView) convertView.findViewById(R.id.txt_unit_zhouji);
			mHolder.mPgbNight = (ProgressBar) convertView.findViewById(R.id.progressBar2);
			mHolder.mTxtNumNowNight = (TextView) convertView.findViewById(R.id.txt_num_now_night);
			mHolder.mTxtUnitNowNight = (TextView) convertView.findViewById(R.id.txt_night_now);
			
			// The holder goes in the tag so a recycled row skips the findViewById lookups.
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// A recycled row is first set back to the layout's own state.
		mHolder.mLytTitle.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		mHolder.mLytCrown.setVisibility(View.GONE);
		// This is the default label for every row; row 0 may replace it below.
		mHolder.mTxtWordNeed.setText("还需");
		
		// The literal string "null" means the card has no next level. Row 0 then shows the crown
		// instead of the title, along with the keep-level label.
		if(mUserCard.nextClubLevelDisplayName.equals("null")&&position==0)
		{
			mHolder.mLytCrown.setVisibility(View.VISIBLE);
			mHolder.mLytTitle.setVisibility(View.GONE);
			mHolder.mTxtWordNeed.setText("保级还需");
		}
		
		// Rows are matched by index: the criterion at the same position as the balance gives the
		// target, so the criteria list in use needs an entry for every balance position.
		if (mBalanceTracks.get(position).type.equals("combination")) {
			
			mHolder.mLytSigle.setVisibility(View.GONE);
			mHolder.mLytCombination.setVisibility(View.VISIBLE);
			
			// Combination amounts and units are '&'-separated: [0] nights, [1] zhouji
			String[] now = mBalanceTracks.get(position).amount.split("&");
			String[] next;
			String[] unit;
			// Qualifying criteria are used when present; the next-level list is used only when the
			// qualifying list is null.
			if (mQualifyingCriterias == null) {
				next = mNextLevelCriterias.get(position).amount.split("&");
				unit = mNextLevelCriterias.get(position).unit.split("&");
			} else {
				
				next = mQualifyingCriterias.get(position).amount.split("&");
				unit = mQualifyingCriterias.get(position).unit.split("&");
			}
			
			// Index 1 holds the zhouji part and index 0 the nights part, in amount and unit alike,
			// and each part must be integer text. For example, current "3&2" against target "5&4"
			// gives 3 of 5 nights and 2 of 4 zhouji.
			String unitZhouJi = unit[1];
			Integer needZhouJi = Integer.valueOf(next[1]);
			Integer nowZhouJi = Integer.valueOf(now[1]);
			
			String unitNight = unit[0];
			Integer needNight = Integer.valueOf(next[0]);
			Integer nowNight = Integer.valueOf(now[0]);
			
			// Max and star count both equal the target, so each unit fills one whole star. A
			// target of 4 with a current value of 2 shows two of four stars.
			mHolder.mRtbPoints.setMax(needZhouJi);
			mHolder.mRtbPoints.setNumStars(needZhouJi);
			
			mHolder.mRtbPoints.setProgress(nowZhouJi);
			
			mHolder.mTxtUnitZhouJi.setText(unitZhouJi);
			mHolder.mTxtUnitNowZhouJi.setText(unitZhouJi);
			mHolder.mTxtUnitNight.setText(unitNight);
			mHolder.mTxtUnitNowNight.setText(unitNight);
			mHolder.mTxtNumZhouJi.setText(String.valueOf(needZhouJi));
			mHolder.mTxtNumNight.setText(String.valueOf(needNight));
			mHolder.mTxtNumNowZhouJi.setText(String.valueOf(nowZhouJi));
			mHolder.mTxtNumNowNight.setText(String.valueOf(nowNight));
			// The nights bar runs from 0 to the target, so 3 of 5 fills three-fifths of it.
			mHolder.mPgbNight.setMax(needNight);
			mHolder.mPgbNight.setProgress(nowNight);
			
			
		} else {
			mHolder.mLytSigle.setVisibility(View.VISIBLE);
			mHolder.mLytCombination.setVisibility(View.GONE);
			// Only a single row at position 0 gets the upgrade wording, and only when a next level
			// exists. Otherwise row 0 keeps the keep-level wording set above.
			if(position==0&&!mUserCard.nextClubLevelDisplayName.equals("null"))
			{
				mHolder.mTxtWordNeed.setText("升级还需");
			}
			// Amounts may have a decimal part; Double.valueOf followed by intValue drops it toward
			// zero, so "1500.7" becomes 1500.
			Integer nowIntegral = Double.valueOf(
					mBalanceTracks.get(position).amount).intValue();
			Integer nextIntegral;
			String nextUnit;
			if (mQualifyingCriterias == null) {
				nextIntegral = Double.valueOf(
						mNextLevelCriterias.get(position).amount).intValue();
				nextUnit = mNextLevelCriterias.get(position).unit;
				// The target text shows the raw amount string, while the bar and the difference
				// use the truncated value.
				mHolder.mTxtNextIntegral.setText(mNextLevelCriterias.get(position).amount);
			} else {
				nextIntegral = Double.valueOf(
						mQualifyingCriterias.get(position).amount).intValue();
				
				nextUnit = mQualifyingCriterias.get(position).unit;
				mHolder.mTxtNextIntegral.setText(mQualifyingCriterias.get(position).amount);
			}

			// Target 3000 and current "1500.7" give 3000 - 1500 = 1500. A current value above the
			// target gives a negative number.
			Integer needIntegral = nextIntegral - nowIntegral;
			String nowUnit = mBalanceTracks.get(position).unit;
			mHolder.mTxtNeedIntegral.setText(String.valueOf(needIntegral));
			mHolder.mTxtUnit.setText(nowUnit);
			// Both max and progress are truncated values, so the bar shows the current amount as a
			// share of the target.
			mHolder.mProgressBar.setMax(nextIntegral);
			mHolder.mProgressBar.setProgress(nowIntegral);
			
			mHolder.mTxtNowIntegral.setText(mBalanceTracks.get(position).amount);
			mHolder.mTxtNowlUnit.setText(nowUnit);
			mHolder.mTxtNextUnit.setText(nextUnit);
			
			// The separator shows under each single row except the last. With three balances, rows
			// 0 and 1 show it and row 2 hides it.
			mHolder.mLytOr.setVisibility(position == mBalanceTracks.size() - 1 ? View.GONE : View.VISIBLE);
			
		}
		

		return convertView;
	}

	/**
	 * Caches the views of one inflated row. The single-mode and combination-mode views share one
	 * layout and are switched by visibility.
	 */
	private class ViewHolder {
		TextView mTxtWordNeed;
		TextView mTxtNeedIntegral;
		TextView mTxtUnit;
		LinearLayout mLytTitle;
		LinearLayout mLytCrown;
		LinearLayout mLytSigle;
		ProgressBar mProgressBar;
		RelativeLayout mLytOr;
		
		TextView mTxtNumZhouJi;
		TextView mTxtNumNight;
		TextView mTxtUnitZhouJi;
		TextView mTxtUnitNight;
		LinearLayout mLytCombination;
		LinearLayout mLytImg;
		RatingBar mRtbPoints;
		
		TextView mTxtNumNowZhouJi;
		TextView mTxtNumNowNight;
		TextView mTxtUnitNowZhouJi;
		TextView mTxtUnitNowNight;
		ProgressBar mPgbNight;
		
		TextView mTxtNowIntegral;
		TextView mTxtNowlUnit;
		
		TextView mTxtNextIntegral;
		TextView mTxtNextUnit;
	}
}
