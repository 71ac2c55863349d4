/*
 * Binds maps that hold a club name under ClubName.CLUBNAME to rows. The row whose name equals the
 * name passed at construction is coloured with the select colour, and all others are black. The
 * selection is fixed for the adapter's lifetime, so highlighting a different name takes a new
 * adapter.
 */
package com.quaririx.ilepoints.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.controller.ClubName;

import java.util.List;
import java.util.Map;

/**
 * 俱乐部名称筛选列表的适配器：每行显示一个俱乐部名称（键 "clubname"），当前所选的名称高亮
 */
public class ClubNameAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, String>> mList;
	private String mSelected; // 当前所选的俱乐部名称

	public ClubNameAdapter(Context context, List<Map<String, String>> list,
			String selected) {
		mContext = context;
		mList = list;
		mSelected = selected;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView mTxtName;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_club_name, null);
			mTxtName = (TextView) convertView
					.findViewById(R.id.txt_club_name_item);
			// The TextView itself serves as the tag, which is enough for a one-view row and spares
			// recycled rows a lookup.
			convertView.setTag(mTxtName);
		} else {
			mTxtName = (TextView) convertView.getTag();
		}
		String name = mList.get(position).get(ClubName.CLUBNAME);
		mTxtName.setText(name);
		mTxtName.setTextColor(mContext.getResources().getColor(
				name != null && name.equals(mSelected) ? R.color.select
						: R.color.black));
		return convertView;
	}
}
