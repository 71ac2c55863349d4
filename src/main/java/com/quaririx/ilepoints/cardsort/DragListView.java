/*
 * Lets the user reorder the rows of a DragListAdapter. A long press anywhere on a row, or a
 * touch-down on the row's drag handle, starts a drag at that position. While dragging, each move
 * onto a different row calls the adapter's move and then tracks the card at its new position, so
 * the card steps row by row under the finger; lifting or cancelling ends the drag and clears the
 * highlight. With any other adapter, no drag ever starts.
 */
package com.quaririx.ilepoints.cardsort;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可拖动排序的 ListView：长按一行，或按住行右侧的拖动图标，即拿起该行；手指移到哪一行，
 * 该卡就移到哪一行（由 DragListAdapter.move 完成）；松手放下
 */
public class DragListView extends ListView {
	private DragListAdapter mDragAdapter;
	/** 正在拖动的行，INVALID_POSITION 表示没有 */
	private int mDragPosition = INVALID_POSITION;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startDrag(position);
				return true;
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// A non-DragListAdapter leaves this null, which turns startDrag into a no-op.
		mDragAdapter = adapter instanceof DragListAdapter ? (DragListAdapter) adapter : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			// Taking over the handle's touch-down starts the drag at once, without waiting for the
			// long-press timeout. Returning true sends the rest of the gesture to onTouchEvent.
			if (position != INVALID_POSITION && isOnDragHandle(position, x, y)) {
				startDrag(position);
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no drag under way, touches behave as in a plain ListView.
		if (mDragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			// Over a gap or outside the rows, pointToPosition gives INVALID_POSITION and the card
			// stays put. Skipping the current row avoids a redraw on every small move.
			if (position != INVALID_POSITION && position != mDragPosition) {
				mDragAdapter.move(mDragPosition, position);
				// After the move the card sits at position, so the next move starts from there.
				// For example, dragging from row 1 across row 2 to row 3 gives move(1,2) and then
				// move(2,3).
				mDragPosition = position;
				mDragAdapter.setDragPosition(position);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragPosition = INVALID_POSITION;
			mDragAdapter.setDragPosition(INVALID_POSITION);
			break;
		default:
			break;
		}
		// Every event is consumed during a drag, so the list neither scrolls nor fires item
		// clicks.
		return true;
	}

	private void startDrag(int position) {
		if (mDragAdapter == null) {
			return;
		}
		mDragPosition = position;
		mDragAdapter.setDragPosition(position);
		if (getParent() != null) {
			// Keeps a scrolling parent from taking the gesture away mid-drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	/**
	 * 触点是否落在该行的拖动图标上（行的 tag 是 DragListAdapter 放入的 ItemInfo）
	 */
	private boolean isOnDragHandle(int position, int x, int y) {
		// getChildAt counts only the visible children; for example, position 7 with the first
		// visible row at 5 is child 2.
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null || !(row.getTag() instanceof ItemInfo)) {
			return false;
		}
		View handle = ((ItemInfo) row.getTag()).dragImgView;
		if (handle == null) {
			return false;
		}
		Rect rect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
		// The handle's bounds start in its own coordinates and are shifted into this list's
		// coordinates, so they can be compared with the touch point.
		offsetDescendantRectToMyCoords(handle, rect);
		return rect.contains(x, y);
	}
}
