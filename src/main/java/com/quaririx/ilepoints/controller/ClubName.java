/*
 * Builds filter choices of club display names for all, hotel and airline clubs. Each getter
 * queries DBWrapper on first use, turns every club into a one-entry map keyed by CLUBNAME and puts
 * a catch-all label first. The result is then cached in the instance, so later calls return the
 * same list object, any change a caller makes to it shows up in later calls, and database changes
 * are not seen until a new ClubName is created.
 */
package com.quaririx.ilepoints.controller;

import android.content.Context;

import com.quaririx.ilepoints.db.DBWrapper;
import com.quaririx.ilepoints.model.ClubCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClubName {

	/**
	 * The single key of every map built below, so readers of these lists look up this string.
	 */
	public static final String CLUBNAME = "clubname";
	private Context mContext;
	private List<ClubCard> mAllCards;
	private List<ClubCard> mHotelCards;
	private List<ClubCard> mAirlineCards;
	private List<Map<String, String>> mListAllMap;
	private List<Map<String, String>> mListHotelMap;
	private List<Map<String, String>> mListAirlineMap;

	public ClubName(Context context) {

		this.mContext = context;

	}

	// 当前所有俱乐部数据
	private List<ClubCard> getAllClubInfo() {
		if (mAllCards == null) {
			mAllCards = DBWrapper.getInstance(mContext).queryClubs();
		}
		return mAllCards;
	}

	// 当前所有酒店俱乐部数据
	private List<ClubCard> getAllHotelInfo() {
		if (mHotelCards == null) {
			// The category is passed as a string, and "1" matches CLUBTYPE_HOTEL.
			String category = "1";
			mHotelCards = DBWrapper.getInstance(mContext).queryClubs(category,
					null);
		}
		return mHotelCards;
	}

	// 当前所有航空俱乐部数据
	private List<ClubCard> getAllAirlineInfo() {
		if (mAirlineCards == null) {
			String category = "2";
			mAirlineCards = DBWrapper.getInstance(mContext).queryClubs(category,
					null);
		}
		return mAirlineCards;
	}

	// 用于俱乐部筛选,获取所有club名称
	public List<Map<String, String>> getAllClubName() {
		if (mListAllMap == null) {
			if (mAllCards == null) {
				// Called for its side effect of filling mAllCards; the returned list is not used.
				getAllClubInfo();
			}
			mListAllMap = new ArrayList<Map<String, String>>();

			// Names keep the query's order, one map per club.
			for (int i = 0; i < mAllCards.size(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put(CLUBNAME, mAllCards.get(i).clubDisplayname);
				mListAllMap.add(map);
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put(CLUBNAME, "所有");
			// Inserted at index 0 after the loop, so three clubs A, B, C give [所有, A, B, C] and an
			// empty table gives just [所有].
			mListAllMap.add(0, map);
		}

		return mListAllMap;
	}

	// 用于酒店俱乐部筛选,获取酒店名称
	public List<Map<String, String>> getHotelClubName() {
		if (mListHotelMap == null) {
			if (mHotelCards == null) {
				getAllHotelInfo();
			}
			mListHotelMap = new ArrayList<Map<String, String>>();

			for (int i = 0; i < mHotelCards.size(); i++) {
				Map<String, String> itemMap = new HashMap<String, String>();
				itemMap.put(CLUBNAME, mHotelCards.get(i).clubDisplayname);
				mListHotelMap.add(itemMap);
			}
			Map<String, String> itemMap = new HashMap<String, String>();
			itemMap.put(CLUBNAME, "所有酒店");
			mListHotelMap.add(0, itemMap);

		}

		return mListHotelMap;
	}

	// 用于航空俱乐部筛选,获取所有航空名称
	public List<Map<String, String>> getAirlineClubName() {
		if (mListAirlineMap == null) {
			if (mAirlineCards == null) {
				getAllAirlineInfo();
			}
			mListAirlineMap = new ArrayList<Map<String, String>>();

			for (int i = 0; i < mAirlineCards.size(); i++) {
				Map<String, String> itemMap = new HashMap<String, String>();
				itemMap.put(CLUBNAME, mAirlineCards.get(i).clubDisplayname);
				mListAirlineMap.add(itemMap);
			}
			Map<String, String> itemMap = new HashMap<String, String>();
			itemMap.put(CLUBNAME, "所有航空");
			mListAirlineMap.add(0, itemMap);

		}

		return mListAirlineMap;
	}

}
