/*
 * Lists promotions grouped under sticky headers by club name, using the StickyListHeaders library.
 * getView fills each row much like the nearby-promotions list, but without a section label.
 * getHeaderId and getHeaderView derive the group key and the header text from the same row's
 * clubDisplayname. The current time is captured once in the constructor and used for every row's
 * time text.
 */
package com.quaririx.ilepoints.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.model.Promotion;
import com.quaririx.ilepoints.utils.Util;

import java.util.List;

/**
 * @说明 按计划名称分组显示优惠活动的适配器
 * 
 *
 */
public class PromotionsSortAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {

	private List<Promotion> mList; // 数据集

	private Context mContext; // 上下文

	private StickyListHeadersListView mExpListView; // 列表

	private ImageLoader mImageLoader; // 图片加载器

	/**
	 * System time at construction; every row is timed against it until the adapter is rebuilt.
	 */
	private long mCurrentTime; // 当前时间

	/**
	 * 传递数据参数的构造函数
	 * 
	 * @param context
	 *            :上下文
	 * @param list
	 *            ：集合
	 * @param exp
	 *            :列表
	 */
	public PromotionsSortAdapter(Context context, List<Promotion> list,
			StickyListHeadersListView exp) {
		this.mExpListView = exp;
		this.mContext = context;
		this.mCurrentTime = System.currentTimeMillis();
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
		// The id is the promotion's hashCode, so promotions with equal hashes share an id.
		return mList.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_promotion_club, null);
			mHolder.mImgLogo = (ImageView) convertView
					.findViewById(R.id.img_logo);
			mHolder.mTxtClubName = (TextView) convertView
					.findViewById(R.id.txt_club_name);
			mHolder.mTxtTitle = (TextView) convertView
					.findViewById(R.id.txt_title);
			mHolder.mTxtTime = (TextView) convertView
					.findViewById(R.id.txt_over_time);
			mHolder.mImgFavorite = (ImageView) convertView
					.findViewById(R.id.img_favourite);
			mHolder.mTxtLike = (TextView) convertView
					.findViewById(R.id.txt_like);
			mHolder.mTxtComment = (TextView) convertView
					.findViewById(R.id.txt_comment);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.mTxtClubName
				.setText(mList.get(position).clubDisplayname);
		mHolder.mTxtTitle.setText(mList.get(position).title);

		// INVISIBLE keeps the icon's space, so the layout does not shift between rows.
		if (mList.get(position).isFavorite) {
			mHolder.mImgFavorite.setVisibility(View.VISIBLE);
		} else {
			mHolder.mImgFavorite.setVisibility(View.INVISIBLE);
		}
		mHolder.mTxtLike.setText(String.valueOf(mList.get(position).likedNumber));
		mHolder.mTxtComment.setText(String
				.valueOf(mList.get(position).commentNumber));

		// Start, the stored current time and end go to Util.showTimes for the row's time text.
		String timeStr = Util.showTimes(mList.get(position).startDate,mCurrentTime, mList.get(position).endDate);
		mHolder.mTxtTime.setText(timeStr);

		mImageLoader.displayImage(mList.get(position).sysIconUrl,
				mHolder.mImgLogo);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		return mList.get(position).clubDisplayname
				.hashCode();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		TextView myText;
		// Header views are recycled with their TextView kept in the tag, the same way row holders
		// are.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_group_text, null);
			myText = (TextView) convertView.findViewById(R.id.txt_group);
			convertView.setTag(myText);
		} else {
			myText = (TextView) convertView.getTag();
		}
		// Every row in a group has the same clubDisplayname, so any position in the group gives
		// the same header text.
		myText.setText(mList.get(position).clubDisplayname);
		return convertView;
	}

	/**
	 * Caches child views so that lookups happen only on first inflation.
	 */
	class ViewHolder {
		ImageView mImgLogo;
		TextView mTxtClubName;
		TextView mTxtTitle;
		TextView mTxtTime;
		ImageView mImgFavorite;
		TextView mTxtLike;
		TextView mTxtComment;
	}

}
