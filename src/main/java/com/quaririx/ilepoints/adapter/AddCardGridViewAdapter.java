/*
 * Adapts a list of ClubCard entries to a grid, one cell per club showing its display name and an
 * icon that Universal Image Loader fetches from sysIconUrl. Cells are recycled, with a ViewHolder
 * kept in each cell's tag, so views are looked up only when a cell is first inflated. Item ids are
 * plain positions.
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
import com.quaririx.ilepoints.model.ClubCard;

import java.util.List;

/**
 * 支持的俱乐部网格：每格显示俱乐部图标和名称
 */
public class AddCardGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<ClubCard> mListClubs;
	private ImageLoader mImageLoader;

	public AddCardGridViewAdapter(Context context, List<ClubCard> list) {
		mContext = context;
		mListClubs = list;
		// getInstance returns the process-wide loader. The library requires it to be initialised
		// with a configuration before displayImage runs.
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return mListClubs.size();
	}

	@Override
	public Object getItem(int position) {
		return mListClubs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_add_card_grid, parent, false);
			mHolder.mImgLogo = (ImageView) convertView.findViewById(R.id.img_logo);
			mHolder.mTxtDisplayName = (TextView) convertView.findViewById(R.id.txt_displayname);
			convertView.setTag(mHolder);
		} else {
			// A recycled cell already carries its holder, so only the text and image are reset
			// below.
			mHolder = (ViewHolder) convertView.getTag();
		}
		ClubCard club = mListClubs.get(position);
		mHolder.mTxtDisplayName.setText(club.clubDisplayname);
		mImageLoader.displayImage(club.sysIconUrl, mHolder.mImgLogo);
		return convertView;
	}

	class ViewHolder {
		ImageView mImgLogo;
		TextView mTxtDisplayName;
	}
}
