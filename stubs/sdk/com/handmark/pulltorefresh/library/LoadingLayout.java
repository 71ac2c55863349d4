/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), written for this app: a
 * row at one end of the list, holding a label shown while that end is pulled and refreshing.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private final TextView text;
	private CharSequence pullLabel = "Pull to refresh";
	private CharSequence releaseLabel = "Release to refresh";
	private CharSequence lastUpdatedLabel;

	LoadingLayout(Context context) {
		super(context);
		text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setVisibility(GONE);
		addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** Shows the pull label, or the release label once the pull is past the threshold. */
	void pulled(boolean pastThreshold) {
		CharSequence label = pastThreshold ? releaseLabel : pullLabel;
		text.setText(lastUpdatedLabel == null ? label : label + "\n" + lastUpdatedLabel);
		text.setVisibility(VISIBLE);
	}

	void hide() {
		text.setVisibility(GONE);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdatedLabel = label;
	}

	@Override
	public void setPullLabel(CharSequence label) {
		pullLabel = label;
	}

	@Override
	public void setReleaseLabel(CharSequence label) {
		releaseLabel = label;
	}
}
