/*
 * Shows nearby promotions, one Promotion per row with club name, title, favorite mark, like and
 * comment counts, a time text and a logo. A section label at the top of some rows separates
 * ongoing promotions from upcoming ones. The constructor takes the idPromotion that starts the
 * upcoming section, and getView compares each row against it. The current time is captured once
 * and passed to Util.showTimes for every row. setTime is a separate helper that turns an end time
 * and a status flag into display text.
 */
package com.quaririx.ilepoints.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.constant.Time;
import com.quaririx.ilepoints.model.Promotion;
import com.quaririx.ilepoints.utils.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @说明 附近的优惠活动适配器
 * 
 * 
 */
public class PromotionalAdapter extends BaseAdapter {

	private List<Promotion> mList; // 数据集

	private Context mContext; // 上下文

	private ImageLoader mImageLoader; // 图片加载器

	/**
	 * Fixed at construction, so every row is timed against the same instant until a new adapter is
	 * made.
	 */
	private long mCurrentTime; // 当前时间

	/**
	 * The idPromotion of the row that gets the upcoming label.
	 */
	private int mFuture; // 分隔标志

	/**
	 * 传递数据参数的构造函数
	 * 
	 * @param context
	 *            :上下文
	 * @param list
	 *            ：集合
	 * @param future
	 *            :分隔标志
	 */
	public PromotionalAdapter(Context context, List<Promotion> list, int future) {
		this.mContext = context;
		this.mList = list;
		this.mCurrentTime = Util.getCurrentTime();
		mImageLoader = ImageLoader.getInstance();
		this.mFuture = future;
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
		return mList.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_promotion_club, null);
			mHolder.mTitle = (TextView) convertView.findViewById(R.id.title);
			mHolder.mImgLogo = (ImageView) convertView.findViewById(R.id.img_logo);
			mHolder.mTxtClubName = (TextView) convertView.findViewById(R.id.txt_club_name);
			mHolder.mTxtTitle = (TextView) convertView.findViewById(R.id.txt_title);
			mHolder.mTxtTime = (TextView) convertView.findViewById(R.id.txt_over_time);
			mHolder.mImgFavorite = (ImageView) convertView.findViewById(R.id.img_favourite);
			mHolder.mTxtLike = (TextView) convertView.findViewById(R.id.txt_like);
			mHolder.mTxtComment = (TextView) convertView.findViewById(R.id.txt_comment);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		//设置进行中和即将开始
		if (mFuture == mList.get(position).idPromotion) {
			mHolder.mTitle.setVisibility(View.VISIBLE);
			mHolder.mTitle.setText("即将开始");
		} else {
			if (position == 0) {
				mHolder.mTitle.setVisibility(View.VISIBLE);
				mHolder.mTitle.setText("进行中");
			} else {
				mHolder.mTitle.setVisibility(View.GONE);
			}
		}
		//设置提供活动的计划名称和标题
		mHolder.mTxtClubName.setText(mList.get(position).clubDisplayname);
		mHolder.mTxtTitle.setText(mList.get(position).title);
		
		// INVISIBLE keeps the icon's space, so the layout does not shift between favorite and
		// non-favorite rows.
		if (mList.get(position).isFavorite){
			mHolder.mImgFavorite.setVisibility(View.VISIBLE);
		}else{
			mHolder.mImgFavorite.setVisibility(View.INVISIBLE);
		}

		//设置活动时间
		String timeStr = Util.showTimes(mList.get(position).startDate,mCurrentTime, mList.get(position).endDate);
		mHolder.mTxtTime.setText(timeStr);
		//设置点赞数和评论条数
		mHolder.mTxtLike.setText(String.valueOf(mList.get(position).likedNumber));
		mHolder.mTxtComment.setText(String.valueOf(mList.get(position).commentNumber));

		//加载图片
		mImageLoader.displayImage(mList.get(position).sysIconUrl, mHolder.mImgLogo);
		return convertView;
	}

	/**
	 * Caches child views so that lookups happen only on first inflation.
	 */
	class ViewHolder {
		TextView mTitle;
		ImageView mImgLogo;
		TextView mTxtClubName;
		TextView mTxtTitle;
		TextView mTxtTime;
		ImageView mImgFavorite;
		TextView mTxtLike;
		TextView mTxtComment;
	}

	/**
	 * @param overTime
	 *            &nbsp活动结束时间 &nbsp&nbsp
	 * @param flag
	 *            &nbsp记录状态 &nbsp&nbsp&nbsp 0:进行中 1:即将开始 -1:已结束
	 * @param view
	 *            设置显示状态
	 * @return String
	 */
	private String setTime(long overTime, int flag, TextView view) {
		String result = "";
		switch (flag) {
		case -1:
			result = "已结束";
			view.setVisibility(View.INVISIBLE);
			break;
		case 0:
			long nearTime = Time.getNearTime(overTime);
			if (overTime <= nearTime) {
				view.setVisibility(View.INVISIBLE);
				SimpleDateFormat sim = new SimpleDateFormat("d");
				// Milliseconds until the end are wrapped in a Date and formatted with pattern "d"
				// to fill the remaining-days text.
				Long timestamp = overTime - System.currentTimeMillis();
				result = "仅剩" + sim.format(new Date(timestamp))
						+ "天";
			} else {
				SimpleDateFormat sim = new SimpleDateFormat("yyyy.MM.dd");
				result = sim.format(new Date(overTime));
			}
			break;
		case 1:
			SimpleDateFormat sim = new SimpleDateFormat("yyyy.MM.dd");
			result = sim.format(new Date(overTime));
			break;
		}
		return result;
	}

}
