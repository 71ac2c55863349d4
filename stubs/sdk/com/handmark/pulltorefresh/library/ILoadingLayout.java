/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), written for this app:
 * the labels of the pull rows.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);

	void setPullLabel(CharSequence label);

	void setReleaseLabel(CharSequence label);
}
