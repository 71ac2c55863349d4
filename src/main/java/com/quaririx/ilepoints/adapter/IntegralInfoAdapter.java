/*
 * Turns a list of point-history entries into rows showing each entry's date, description and
 * points, with backgrounds alternating by position. Rows are recycled through a ViewHolder kept in
 * the view's tag, so each call sets the colour and all three texts again.
 */
package com.quaririx.ilepoints.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.model.IntegralInfo;

import java.util.List;

public class IntegralInfoAdapter extends BaseAdapter {
	private Context mContext;
	private List<IntegralInfo> mInfo;
	/**
	 * Overwritten on every getView call, so it holds only the colour of the row drawn last.
	 */
	private String mBgColor;
	
	public IntegralInfoAdapter(Context context,List<IntegralInfo> info) {
		mContext = context;
		mInfo = info;
	}

	@Override
	public int getCount() {
		return mInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mInfo.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_info_integral, null);
			mHolder.mTxtInfo = (TextView) convertView.findViewById(R.id.txt_info);
			mHolder.mTxtTime = (TextView) convertView.findViewById(R.id.txt_time);
			mHolder.mTxtIntegral = (TextView) convertView.findViewById(R.id.txt_integral);
			mHolder.mLytItem = (LinearLayout) convertView.findViewById(R.id.lyt_item);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Alternate row background colours
		mBgColor = position%2 ==0?"#F7F7F7":"#FFFFFF";
		// The colour is set on every call because a recycled row may carry the other one. Position
		// 0 gets #F7F7F7, position 1 gets #FFFFFF, and position 2 gets #F7F7F7 again.
		mHolder.mLytItem.setBackgroundColor(Color.parseColor(mBgColor));
		
		// The three detail strings are shown exactly as given, with no parsing or formatting.
		mHolder.mTxtTime.setText(mInfo.get(position).dateDetail);
		mHolder.mTxtInfo.setText(mInfo.get(position).descriptionDetail);
		mHolder.mTxtIntegral.setText(mInfo.get(position).pointsDetail);
		
		return convertView;
	}

	private class ViewHolder {
		TextView mTxtTime;
		TextView mTxtInfo;
		TextView mTxtIntegral;
		LinearLayout mLytItem;
	}
}
