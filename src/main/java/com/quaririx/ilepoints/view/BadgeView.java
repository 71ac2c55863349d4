/*
 * The constructor styles the view, then puts a FrameLayout in the target's place in its parent,
 * reusing the target's index and layout params. It stacks the target and then the badge inside
 * that FrameLayout, so the badge draws on top. setBadgePosition later changes only the badge's
 * gravity within that frame.
 */
package com.quaririx.ilepoints.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：盖在目标控件上的红底白字小标签（如未读消息条数）。创建时把目标控件放进一个 FrameLayout，
 * 角标叠在其上，初始隐藏，show() 后显示
 */
public class BadgeView extends TextView {

	/** 右下角：MoreActivity 传入的位置 */
	public static final int POSITION_BOTTOM_RIGHT = 4;

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		// Sizes are given in dp and converted to pixels for the screen's density.
		int pad = dip(5);
		setPadding(pad, 0, pad, 0);
		setMinWidth(dip(18));
		setMinHeight(dip(18));
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		// The 9dp radius is half the 18dp minimum height, so a short badge is round and longer
		// text becomes a pill.
		background.setCornerRadius(dip(9));
		setBackgroundDrawable(background);
		setVisibility(View.GONE);

		// 用 FrameLayout 替换目标控件原来的位置
		ViewGroup parent = (ViewGroup) target.getParent();
		// The target must already have a parent; otherwise getParent() is null and this throws.
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		// The target is removed before it is re-added, because a view can have only one parent.
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		// The container takes over the target's old params and the target fills it, so the
		// surrounding layout keeps its size.
		parent.addView(container, index, params);
		container.addView(target, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(this, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT));
	}

	/** 角标位置：POSITION_BOTTOM_RIGHT 为右下角，其余为右上角 */
	public void setBadgePosition(int position) {
		// This cast only works after the constructor has added the badge to the FrameLayout, which
		// is what makes these FrameLayout params.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.gravity = position == POSITION_BOTTOM_RIGHT ? Gravity.BOTTOM | Gravity.RIGHT
				: Gravity.TOP | Gravity.RIGHT;
		// setLayoutParams is needed so the changed gravity triggers a new layout.
		setLayoutParams(params);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	private int dip(int value) {
		// Example: 18 at density 2.0 gives 36 px; the cast drops any fraction.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
