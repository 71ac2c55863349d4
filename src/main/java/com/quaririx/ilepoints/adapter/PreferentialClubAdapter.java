/*
 * Lists clubs from a query result, one row per QueryResultActivity.ClubHolder, each with a name, a
 * logo and up to two distance sections. The holder's flags toggle the upgrade and redeem sections
 * independently, so a row may show both, one or neither. Rows are recycled through a ViewHolder
 * stored in the view tag.
 */
package com.quaririx.ilepoints.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.activity.QueryResultActivity;

import java.util.List;

/**
 * @说明 优惠会所适配器 可实现升等、兑奖两种不同的界面
 * 
 *
 */
public class PreferentialClubAdapter extends BaseAdapter {

	/**
	 * Held by reference from the caller, not copied.
	 */
	private List<QueryResultActivity.ClubHolder> mList; // 数据集

	private Context mContext; // 上下文

	private ImageLoader mImageLoader; // 图片加载器

	/**
	 * 传递数据参数的构造函数
	 * 
	 * @param context
	 *            :上下文
	 * @param list
	 *            ：集合
	 */
	public PreferentialClubAdapter(Context context, List<QueryResultActivity.ClubHolder> list) {
		this.mContext = context;
		this.mList = list;
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the holder's hashCode, so holders with equal hashes share an id.
		return mList.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_preferential_club, null);
			mHolder.mImgLogo = (ImageView) convertView.findViewById(R.id.img_club_logo);
			mHolder.mTxtName = (TextView) convertView.findViewById(R.id.txt_club_name);
			mHolder.mTxtUpgradeDistance = (TextView) convertView.findViewById(R.id.txt_distance_upgrade);
			mHolder.mLytReedem = (LinearLayout) convertView.findViewById(R.id.lyt_redeem);
			mHolder.mLytUpgrade = (LinearLayout) convertView.findViewById(R.id.lyt_upgrade);
			mHolder.mTxtRedeemDistance = (TextView) convertView.findViewById(R.id.txt_distance_redeem);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		//设置计划名称，以及是否显示到升等点，或是到兑奖点
		mHolder.mTxtName.setText(mList.get(position).clubName);
		// Visibility is set in both branches because a recycled row may still show the section
		// from its previous item. The distance text is updated only when the section is visible;
		// e.g. an upgradeDistance of 500 shows "500".
		if(mList.get(position).isHavaUpgrade){
			mHolder.mLytUpgrade.setVisibility(View.VISIBLE);
			mHolder.mTxtUpgradeDistance.setText(String.valueOf(mList.get(position).upgradeDistance));
		}else{
			mHolder.mLytUpgrade.setVisibility(View.GONE);
		}
		// Checked separately from the upgrade flag, so both sections can appear together.
		if(mList.get(position).isHavaRedeem){
			mHolder.mLytReedem.setVisibility(View.VISIBLE);
			mHolder.mTxtRedeemDistance.setText(String.valueOf(mList.get(position).redeemDistance));
		}else{
			mHolder.mLytReedem.setVisibility(View.GONE);
		}
		//加载图片
		mImageLoader.displayImage(mList.get(position).icUrl, mHolder.mImgLogo);
		return convertView;
	}

	/**
	 * Caches child views so that lookups happen only on first inflation.
	 */
	class ViewHolder {
		ImageView mImgLogo;
		TextView mTxtName;
		TextView mTxtUpgradeDistance;
		LinearLayout mLytReedem;
		LinearLayout mLytUpgrade;
		TextView mTxtRedeemDistance;
	}
}
