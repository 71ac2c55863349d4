/*
 * Binds a list of AirPort entries to rows and recycles rows through a ViewHolder stored in each
 * row's tag. Item ids are positions, so an id follows the row, not the airport, if the list is
 * reordered.
 */
package com.quaririx.ilepoints.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.model.AirPort;

import java.util.List;

/**
 * Binds airports to rows showing the name with its English name, and the three-letter code.
 * getItem returns the AirPort of the row.
 */
public class CityAdapter extends BaseAdapter {
	private Context mContext;
	private List<AirPort> mListAirPort;

	public CityAdapter(Context context, List<AirPort> list) {
		mContext = context;
		mListAirPort = list;
	}

	@Override
	public int getCount() {
		return mListAirPort.size();
	}

	@Override
	public Object getItem(int position) {
		return mListAirPort.get(position);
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
					R.layout.item_redeem_city, null);
			mHolder.mTxtName = (TextView) convertView.findViewById(R.id.txt_redeem_city_name);
			mHolder.mTxtCode = (TextView) convertView.findViewById(R.id.txt_redeem_city_code);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		AirPort airPort = mListAirPort.get(position);
		// The name and the English name are joined with one space; for example "A" and "B" give "A
		// B".
		mHolder.mTxtName.setText(airPort.mName + " " + airPort.mEnglish);
		// The code goes in its own view, apart from the names.
		mHolder.mTxtCode.setText(airPort.mThreeCode);
		return convertView;
	}

	class ViewHolder {
		TextView mTxtName;
		TextView mTxtCode;
	}
}
