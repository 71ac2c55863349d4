/*
 * Feeds the home-page ViewPager with one page per ImportantPromotion, showing its title, a
 * start–end date range and an image view. instantiateItem inflates a page, adds it to the pager
 * and returns the view itself as the page key. isViewFromObject and destroyItem rely on that key.
 * Tapping a page opens PromotionDetails for that promotion.
 */
package com.quaririx.ilepoints.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.activity.PromotionDetails;
import com.quaririx.ilepoints.model.ImportantPromotion;
import com.quaririx.ilepoints.utils.Util;

import java.util.List;

/**
 * ViewPager的适配器 显示首页重要活动，点击进入活动详情
 */
public class MyViewPagerAdapter extends PagerAdapter {
	// viewpage的结果集
	private List<ImportantPromotion> iPromotion;
	// 布局解析器，解析布局，添加到viewPage中去
	private LayoutInflater inflater;

	private Context context;

	public MyViewPagerAdapter(Context context,
			List<ImportantPromotion> iPromotions) {
		this.iPromotion = iPromotions;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		// A null list yields an empty pager instead of an exception.
		if (iPromotion != null) {
			return iPromotion.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object instantiateItem(ViewGroup view, final int position) {
		// 加载布局文件
		View v = inflater.inflate(R.layout.importantpromoation_item, view,
				false);
		// 获取id掌控控件
		TextView tvName = (TextView) v.findViewById(R.id.ipromation_content);
		TextView tvTime = (TextView) v.findViewById(R.id.ipromation_data);
		ImageView ivLogo = (ImageView) v.findViewById(R.id.ipromation_img);
		// 设置各控件的数据
		String content = iPromotion.get(position).title;
		tvName.setText(content);
		String startDate = Util.Time(iPromotion.get(position).startDate);
		String endDate = Util.Time(iPromotion.get(position).endDate);
		tvTime.setText(startDate + "——" + endDate);
		tvTime.setTextColor(Color.GRAY);
		((ViewPager) view).addView(v, 0);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is captured when the page is built, so the click sends the promotion at
				// that index along with type 1.
				Intent intoPromotion = new Intent(context,
						PromotionDetails.class);
				intoPromotion.putExtra("iPromotional", iPromotion.get(position));
				intoPromotion.putExtra("type", 1);
				context.startActivity(intoPromotion);
			}
		});
		// Returning the view as the key makes view.equals(object) in isViewFromObject true for
		// exactly this page.
		return v;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Nothing is saved, so after a state restore the pages are rebuilt from the list.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
}
