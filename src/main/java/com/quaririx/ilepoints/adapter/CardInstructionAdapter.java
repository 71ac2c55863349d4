/*
 * Binds each ClubCardInstruction to a row that shows only its title, reusing rows the list hands
 * back. Item ids are positions, and getItem returns the instruction itself.
 */
package com.quaririx.ilepoints.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.model.ClubCardInstruction;

import java.util.List;

/**
 * 俱乐部使用指南列表：每行显示一条指南的标题，点击后由调用方打开其内容
 */
public class CardInstructionAdapter extends BaseAdapter {
	private Context mContext;
	private List<ClubCardInstruction> mList;

	public CardInstructionAdapter(Context context, List<ClubCardInstruction> list) {
		mContext = context;
		mList = list;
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
		TextView mTxtTitle;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_card_instruction, parent, false);
		}
		// No holder is kept, so the title view is looked up again on every bind, whether the row
		// is new or recycled.
		mTxtTitle = (TextView) convertView.findViewById(R.id.txt_instruction_title);
		mTxtTitle.setText(mList.get(position).title);
		return convertView;
	}
}
