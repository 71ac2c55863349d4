/*
 * Binds Comment objects to rows showing the nickname, the date formatted by Util.Time, and the
 * comment text. Rows are recycled through a ViewHolder kept in each row's tag. Unlike the other
 * adapters, item ids come from each comment's hashCode rather than its position.
 */
package com.quaririx.ilepoints.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.model.Comment;
import com.quaririx.ilepoints.utils.Util;

import java.util.List;

/**
 * 优惠评论列表的适配器：每行显示用户昵称、评论日期和评论内容
 */
public class CommentAdapter extends BaseAdapter {
	private Context mContext;
	private List<Comment> mList;

	public CommentAdapter(Context context, List<Comment> list) {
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
		// The id depends only on Comment.hashCode, so equal hashes give equal ids. BaseAdapter
		// reports hasStableIds as false by default, so the list does not rely on these ids to
		// track rows.
		return mList.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_comment, null);
			mHolder.mTxtUser = (TextView) convertView
					.findViewById(R.id.txt_comment_user);
			mHolder.mTxtDate = (TextView) convertView
					.findViewById(R.id.txt_comment_date);
			mHolder.mTxtContent = (TextView) convertView
					.findViewById(R.id.txt_comment_content);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		Comment comment = mList.get(position);
		mHolder.mTxtUser.setText(comment.userNickname);
		// The raw date is formatted on every bind; the stored value is not changed.
		mHolder.mTxtDate.setText(Util.Time(comment.commentDate));
		mHolder.mTxtContent.setText(comment.comment);
		return convertView;
	}

	private class ViewHolder {
		TextView mTxtUser;
		TextView mTxtDate;
		TextView mTxtContent;
	}
}
