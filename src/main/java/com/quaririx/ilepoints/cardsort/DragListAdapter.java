/*
 * Holds the user's cards in display order and draws each row with the club name above the card
 * number, next to a drag handle. DragListView calls setDragPosition to highlight the lifted row
 * and move to shift it as the finger crosses other rows; both notify the list so it redraws at
 * once. getAfterDragData returns the very list passed to the constructor, reordered in place.
 */
package com.quaririx.ilepoints.cardsort;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.model.UserCard;

import java.util.List;

/**
 * 排序列表的适配器：每行显示一张会员卡和拖动图标。DragListView 拖动时调用 move 调整顺序，
 * getAfterDragData 返回调整后的顺序
 */
public class DragListAdapter extends BaseAdapter {
	private Context mContext;
	private List<UserCard> mList;
	/** 正在拖动的行，INVALID_POSITION 表示没有 */
	private int mDragPosition = AdapterView.INVALID_POSITION;

	public DragListAdapter(Context context, List<UserCard> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * 把 from 行的卡移到 to 行，中间的卡依次让位
	 */
	public void move(int from, int to) {
		// The card is removed and then inserted at to. For example, [A,B,C,D] with move(0,2)
		// becomes [B,C,D] after the removal and [B,C,A,D] after the insertion.
		UserCard card = mList.remove(from);
		mList.add(to, card);
		notifyDataSetChanged();
	}

	/**
	 * 标出正在拖动的行，INVALID_POSITION 取消标记
	 */
	public void setDragPosition(int position) {
		mDragPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * 拖动后的顺序
	 */
	public List<UserCard> getAfterDragData() {
		return mList;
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
		ItemInfo info;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_drag_card,
					parent, false);
			info = new ItemInfo();
			info.nameView = convertView.findViewById(R.id.txt_drag_name);
			// The handle view goes into the tag's ItemInfo so that DragListView can check whether
			// a touch landed on it.
			info.dragImgView = (ImageView) convertView.findViewById(R.id.img_drag_handle);
			convertView.setTag(info);
		} else {
			info = (ItemInfo) convertView.getTag();
		}
		UserCard card = mList.get(position);
		// When cardno holds the text "null", the member number is shown in its place.
		String number = card.cardno.equals("null") ? card.memberno : card.cardno;
		if (info.nameView instanceof TextView) {
			((TextView) info.nameView).setText(card.clubDisplayname + "\n" + number);
		}
		convertView.setBackgroundColor(mContext.getResources().getColor(
				position == mDragPosition ? R.color.list_color : R.color.white));
		return convertView;
	}
}
