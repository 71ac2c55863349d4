/*
 * Binds a list of UserCard objects to list rows, one membership card per row. The constructor
 * reads a JSON object of per-club parameters from DBWrapper once. getView looks up each card's
 * sysParamsKey in that object to tint the row background and takes every other value straight from
 * the card. Absent values in the model arrive as the literal text "null", so most checks compare
 * against that string. Rows are recycled through a ViewHolder kept in the view tag, so most
 * branches set both the shown and the hidden state.
 */
package com.quaririx.ilepoints.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.db.DBWrapper;
import com.quaririx.ilepoints.model.UserCard;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明 我的卡片列表适配器
 * 
 * 
 */
public class MyCardAdapter extends BaseAdapter {

	/**
	 * Held by reference from the caller, so changes to that list are what getCount and getView
	 * see.
	 */
	private List<UserCard> mList; // 数据集

	private Context mContext; // 上下文

	private ImageLoader mImageLoader; // 图片加载器

	/**
	 * Keyed by each card's sysParamsKey; getView reads cardColor from the matching entry. Stays
	 * null if the stored text fails to parse in the constructor.
	 */
	private JSONObject mObjectParams;

	/**
	 * 传递数据参数的构造函数
	 * 
	 * @param context
	 *            :上下文
	 * @param list
	 *            ：集合
	 */
	public MyCardAdapter(Context context, List<UserCard> list) {
		//卡片的展示
		this.mContext = context;
		this.mList = list;
		try {
			mObjectParams = new JSONObject(DBWrapper.getInstance(mContext).queryParams());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mImageLoader = ImageLoader.getInstance();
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
		// The id is the card's hashCode, so two cards with equal hashes report the same id.
		return mList.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_card, null);
			mHolder.mLytRoot = (RelativeLayout) convertView.findViewById(R.id.root);
			mHolder.mImgLogo = (ImageView) convertView.findViewById(R.id.img_logo);
			mHolder.mTxtClubDisplayName = (TextView) convertView.findViewById(R.id.txt_clubDisplayname);
			mHolder.mTxtCardno = (TextView) convertView.findViewById(R.id.txt_memberno);
			mHolder.mImgWarning = (ImageView) convertView.findViewById(R.id.img_warning);
			mHolder.mTxtClubLevelDisplayName = (TextView) convertView.findViewById(R.id.txt_clubLevelDisplayName);
			mHolder.mTxtUnit = (TextView) convertView.findViewById(R.id.txt_unit);
			mHolder.mTxtAmount = (TextView) convertView.findViewById(R.id.txt_amount);
			mHolder.mLytBottomSpace = (LinearLayout) convertView.findViewById(R.id.lyt_bottom_space);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// mutate() gives this row its own drawable state, so setting the color does not tint other
		// rows that share the same background resource.
		GradientDrawable myGrad = (GradientDrawable) mHolder.mLytRoot.getBackground().mutate();
		try {
			// Any failure here falls back to red: a missing sysParamsKey entry, a missing
			// cardColor, an unparsable color string, or a null params object.
			myGrad.setColor(Color.parseColor(mObjectParams.getJSONObject(mList.get(position).sysParamsKey).getString(
					"cardColor")));
		} catch (Exception e) {
			e.printStackTrace();
			myGrad.setColor(Color.parseColor("#FF0000"));
		}

		//设置卡号的displayNo
		if(mList.get(position).cardno.equals("null")){
			mHolder.mTxtCardno.setText(mList.get(position).memberno);
		}else{
			mHolder.mTxtCardno.setText(mList.get(position).cardno);
		}

		// Only the final row shows the bottom spacer.
		if (mList.size() - 1 == position) {
			mHolder.mLytBottomSpace.setVisibility(View.VISIBLE);
		} else {
			mHolder.mLytBottomSpace.setVisibility(View.GONE);
		}

		//设置计划名称
		mHolder.mTxtClubDisplayName.setText(mList.get(position).clubDisplayname);

		//设置会员等级
		mHolder.mTxtClubLevelDisplayName.setText(mList.get(position).clubLevelDisplayName);
		if(mList.get(position).clubLevelDisplayName.equals("null")){
			mHolder.mTxtClubLevelDisplayName.setVisibility(View.GONE);
		}else{
			mHolder.mTxtClubLevelDisplayName.setVisibility(View.VISIBLE);
		}

		//设置"!"标志，有statusReason或lastJobStatus为99时显示
		if(mList.get(position).statusReason.equals("null") && !mList.get(position).lastJobStatus.equals("99")){
			mHolder.mImgWarning.setVisibility(View.GONE);
		}else{
			mHolder.mImgWarning.setVisibility(View.VISIBLE);
		}

		//设置单位 1是积分 2是里程
		if(mList.get(position).clubType == 1){
			mHolder.mTxtUnit.setText("积分");
		}else if(mList.get(position).clubType == 2){
			mHolder.mTxtUnit.setText("里程");
		}

		//设置金额
		if(mList.get(position).balance.equals("null")){
			mHolder.mTxtAmount.setText("");
			mHolder.mTxtUnit.setText("");
		}else{
			try {
				JSONObject object = new JSONObject(mList.get(position).balance);
				String amount = object.getString("amount");
				// The returned value is not kept, but a missing unit key throws here and takes the
				// blank path.
				object.getString("unit");
				mHolder.mTxtAmount.setText(amount);
			} catch (Exception e) {
				e.printStackTrace();
				mHolder.mTxtAmount.setText("");
				mHolder.mTxtUnit.setText("");
			}
		}

		//加载图片
		mImageLoader.displayImage(mList.get(position).sysIconUrl, mHolder.mImgLogo);
		return convertView;
	}

	/**
	 * Caches the row's child views so that findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		RelativeLayout mLytRoot;
		ImageView mImgLogo;
		TextView mTxtClubDisplayName;
		TextView mTxtCardno;
		ImageView mImgWarning;
		TextView mTxtClubLevelDisplayName;
		TextView mTxtUnit;
		TextView mTxtAmount;
		LinearLayout mLytBottomSpace;
	}
}
