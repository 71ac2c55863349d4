/*
 * Serves promotion lists read through DBWrapper: the full list at construction and three sorted
 * copies, each queried on first request and then cached. setPromotion replaces the edited
 * promotion in the full list by id and raises a flag for each sorted list; the next call to that
 * list's getter copies matching entries over by id and clears its flag. Nothing here writes edits
 * to the database or re-sorts, and a sorted list first loaded after an edit still has that edit
 * applied on its first read.
 */
package com.quaririx.ilepoints.controller;

import android.content.Context;

import com.quaririx.ilepoints.db.DBWrapper;
import com.quaririx.ilepoints.model.Promotion;

import java.util.List;

public class PromotionSort {

	private Context mContext;
	/** 活动数据的排序规则 */
	private final static int STARTDATE_DESC = 1;

	private final static int ENDDATE_DESC = 2;
	private final static int COMMENTNUMBER_DESC = 3;

	/**
	 * Each flag marks that its sorted list may hold stale objects since setPromotion last ran.
	 */
	private boolean mStartTimeChangeFlag;
	private boolean mEndTimeChangeFlag;
	private boolean mHotChangeFlag;
	private List<Promotion> mListAllPromotion;
	private List<Promotion> mListAllStartTimePromotion;
	private List<Promotion> mListAllEndTimePromotion;
	private List<Promotion> mListAllHotPromotion;
	private Promotion mPromotion;

	public PromotionSort(Context context) {

		this.mContext = context;
		// The full list is read from the database at construction, unlike the sorted lists.
		mListAllPromotion = DBWrapper.getInstance(mContext).queryPromotions();
		mStartTimeChangeFlag = false;
		mEndTimeChangeFlag = false;
		mHotChangeFlag = false;

	}

	/** 更新修改后的活动数据 */
	public void setPromotion(Promotion mPromotion) {
		this.mPromotion = mPromotion;
		for (int i = 0; i < mListAllPromotion.size(); i++) {
			// Replaces every entry with the same id; with no match the list is unchanged, but the
			// flags are still set.
			if (mPromotion.idPromotion == mListAllPromotion.get(i).idPromotion) {
				mListAllPromotion.set(i, mPromotion);
			}
		}
		mStartTimeChangeFlag = true;
		mEndTimeChangeFlag = true;
		mHotChangeFlag = true;
	}

	public List<Promotion> getAllPromotion() {

		return mListAllPromotion;
	}

	/** 以开始时间排序 */
	public List<Promotion> getAllStartTimePromotion() {

		if (mListAllStartTimePromotion == null) {
			mListAllStartTimePromotion = DBWrapper.getInstance(mContext)
					.queryPromotions(STARTDATE_DESC);
		}

		// Every edit given to setPromotion since this list's last read is taken from the full list.
		if (mStartTimeChangeFlag) {
			for (int i = 0; i < mListAllStartTimePromotion.size(); i++) {
				for (Promotion edited : mListAllPromotion) {
					if (edited.idPromotion == mListAllStartTimePromotion.get(i).idPromotion) {
						// Swaps the object in place, so the sort order stays as loaded even if the
						// edit changed the sorted field.
						mListAllStartTimePromotion.set(i, edited);
					}
				}
			}
			mStartTimeChangeFlag = false;
		}

		return mListAllStartTimePromotion;
	}

	/** 以结束时间排序 */
	public List<Promotion> getAllEndTimePromotion() {
		if (mListAllEndTimePromotion == null) {
			mListAllEndTimePromotion = DBWrapper.getInstance(mContext)
					.queryPromotions(ENDDATE_DESC);
		}

		if (mEndTimeChangeFlag) {
			for (int i = 0; i < mListAllEndTimePromotion.size(); i++) {
				for (Promotion edited : mListAllPromotion) {
					if (edited.idPromotion == mListAllEndTimePromotion.get(i).idPromotion) {
						mListAllEndTimePromotion.set(i, edited);
					}
				}
			}
			mEndTimeChangeFlag = false;
		}

		return mListAllEndTimePromotion;
	}

	/** 以评论数排序 */
	public List<Promotion> getAllHotPromotion() {

		if (mListAllHotPromotion == null) {
			mListAllHotPromotion = DBWrapper.getInstance(mContext)
					.queryPromotions(COMMENTNUMBER_DESC);
		}

		if (mHotChangeFlag) {
			for (int i = 0; i < mListAllHotPromotion.size(); i++) {
				for (Promotion edited : mListAllPromotion) {
					if (edited.idPromotion == mListAllHotPromotion.get(i).idPromotion) {
						mListAllHotPromotion.set(i, edited);
					}
				}
			}
			mHotChangeFlag = false;
		}

		return mListAllHotPromotion;
	}

}
