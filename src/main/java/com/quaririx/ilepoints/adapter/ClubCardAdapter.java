/*
 * Turns a list of club cards into rows that show each club's display name, club name and icon. The
 * icon is loaded from its URL through the shared Universal Image Loader instance, and rows are
 * recycled through a ViewHolder kept in the view's tag.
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

public class ClubCardAdapter extends BaseAdapter {
	private Context mContext;
	private List<ClubCard> mListCards;
	private ImageLoader mImageLoader;

	public ClubCardAdapter(Context context, List<ClubCard> list) {
		mContext = context;
		// The list is held by reference, so changes to it appear once the host calls
		// notifyDataSetChanged.
		mListCards = list;
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return mListCards.size();
	}

	@Override
	public Object getItem(int position) {
		return mListCards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mListCards.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_club_card, null);
			mHolder.mImgLogo = (ImageView) convertView.findViewById(R.id.img_logo);
			mHolder.mTxtDisplayName = (TextView) convertView.findViewById(R.id.txt_displayname);
			mHolder.mTxtName = (TextView) convertView.findViewById(R.id.txt_clubname);
			
			// Storing the holder lets a recycled row skip the three findViewById lookups.
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.mTxtDisplayName.setText(mListCards.get(position).clubDisplayname);
		mHolder.mTxtName.setText(mListCards.get(position).clubName);
		
		// The icon URL is trimmed first, so surrounding whitespace does not become part of the
		// request.
		mImageLoader.displayImage(mListCards.get(position).sysIconUrl.trim(), mHolder.mImgLogo);
		return convertView;
	}
	
	class ViewHolder
	{
		ImageView mImgLogo;
		TextView mTxtDisplayName;
		TextView mTxtName;
	}
}
