/*
 * Shows messages from a shared Set. Binds read from a List snapshot of the set, so getCount,
 * getItem and getView agree even if the set changes between calls. The snapshot is taken at
 * construction and again in each notifyDataSetChanged, so changes to the set appear only after
 * that call. Read messages get gray titles and unread ones black, and each item id is the
 * message's user-message id.
 */
package com.quaririx.ilepoints.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.model.Message;
import com.quaririx.ilepoints.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 消息中心列表：按集合的顺序（最新在前）显示每条消息的内容和时间，已读的标题为灰色
 */
public class MessageCentreAdapter extends BaseAdapter {
	private Context mContext;
	private Set<Message> mSet;
	/** 集合的快照，在 notifyDataSetChanged 时更新，使列表只在被通知后才变化 */
	private List<Message> mList = new ArrayList<Message>();

	public MessageCentreAdapter(Context context, Set<Message> set) {
		mContext = context;
		mSet = set;
		// The snapshot keeps the set's iteration order as it was when copied.
		mList.addAll(set);
	}

	@Override
	public void notifyDataSetChanged() {
		// The snapshot must be rebuilt before super notifies, because the list then calls getCount
		// and getView again and has to see the new contents.
		mList = new ArrayList<Message>(mSet);
		super.notifyDataSetChanged();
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
		// The message's own id is used, so the id stays with its message even when the snapshot
		// order changes.
		return mList.get(position).getIdUserMessage();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_message_centre, null);
			mHolder.mTxtTitle = (TextView) convertView.findViewById(R.id.message_title);
			mHolder.mTxtTime = (TextView) convertView.findViewById(R.id.message_time);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		Message msg = mList.get(position);
		mHolder.mTxtTitle.setText(msg.getContent());
		mHolder.mTxtTitle.setTextColor(msg.isRead() ? Color.GRAY : Color.BLACK);
		mHolder.mTxtTime.setText(Util.Time(msg.getCreateDate()));
		return convertView;
	}

	private class ViewHolder {
		TextView mTxtTitle;
		TextView mTxtTime;
	}
}
