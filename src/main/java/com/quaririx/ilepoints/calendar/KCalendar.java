package com.quaririx.ilepoints.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaririx.ilepoints.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A month grid of day cells, Sunday first: a row of weekday names, then six weeks starting on the
 * Sunday on or before the 1st, so days of the neighbouring months (gray) fill the first and last
 * rows. It opens on the current month. A tapped cell reports its week row (0-5), its column (0-6)
 * and its date as yyyy-MM-dd; a month change reports the new year and month (1-12). Days marked
 * with a background keep it while the month pages, until removeAllBgColor.
 */
public class KCalendar extends LinearLayout {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int ROWS = 6;
	private static final int COLS = 7;

	private TextView[][] mCells = new TextView[ROWS][COLS];
	private String[][] mDates = new String[ROWS][COLS];
	/** yyyy-MM-dd to the drawable shown behind that day */
	private Map<String, Integer> mDayBgs = new HashMap<String, Integer>();
	private int mYear;
	/** 1-12 */
	private int mMonth;
	private OnCalendarClickListener mOnCalendarClickListener;
	private OnCalendarDateChangedListener mOnCalendarDateChangedListener;

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		int cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				getResources().getDisplayMetrics());
		LinearLayout week = new LinearLayout(context);
		for (int col = 0; col < COLS; col++) {
			TextView name = newCell(context, cellHeight);
			name.setText(WEEK[col]);
			name.setTextColor(getResources().getColor(R.color.system_word));
			week.addView(name);
		}
		addView(week);
		for (int row = 0; row < ROWS; row++) {
			LinearLayout line = new LinearLayout(context);
			for (int col = 0; col < COLS; col++) {
				final int r = row;
				final int c = col;
				mCells[row][col] = newCell(context, cellHeight);
				mCells[row][col].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnCalendarClickListener != null) {
							mOnCalendarClickListener.onCalendarClick(r, c, mDates[r][c]);
						}
					}
				});
				line.addView(mCells[row][col]);
			}
			addView(line);
		}
		Calendar today = Calendar.getInstance();
		fillMonth(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
	}

	private TextView newCell(Context context, int height) {
		TextView cell = new TextView(context);
		cell.setGravity(Gravity.CENTER);
		cell.setLayoutParams(new LinearLayout.LayoutParams(0, height, 1));
		return cell;
	}

	/** Fills the cells for the month; an out-of-range month rolls into the next or last year. */
	private void fillMonth(int year, int month) {
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(year, month - 1, 1);
		mYear = day.get(Calendar.YEAR);
		mMonth = day.get(Calendar.MONTH) + 1;
		day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLS; col++) {
				mDates[row][col] = format.format(day.getTime());
				mCells[row][col].setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
				boolean inMonth = day.get(Calendar.MONTH) + 1 == mMonth;
				mCells[row][col].setTextColor(getResources().getColor(
						inMonth ? R.color.black : R.color.gray));
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		applyDayBgs();
	}

	private void applyDayBgs() {
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLS; col++) {
				Integer bg = mDayBgs.get(mDates[row][col]);
				mCells[row][col].setBackgroundResource(bg == null ? 0 : bg);
			}
		}
	}

	private void changeMonth(int year, int month) {
		fillMonth(year, month);
		if (mOnCalendarDateChangedListener != null) {
			mOnCalendarDateChangedListener.onCalendarDateChanged(mYear, mMonth);
		}
	}

	public int getCalendarYear() {
		return mYear;
	}

	/** 1-12 */
	public int getCalendarMonth() {
		return mMonth;
	}

	/** month is 1-12 */
	public void showCalendar(int year, int month) {
		changeMonth(year, month);
	}

	public void lastMonth() {
		changeMonth(mYear, mMonth - 1);
	}

	public void nextMonth() {
		changeMonth(mYear, mMonth + 1);
	}

	/** date is yyyy-MM-dd; drawableRes is shown behind that day's cell */
	public void setCalendarDayBgColor(String date, int drawableRes) {
		mDayBgs.put(date, drawableRes);
		applyDayBgs();
	}

	public void removeAllBgColor() {
		mDayBgs.clear();
		applyDayBgs();
	}

	public void setOnCalendarClickListener(OnCalendarClickListener listener) {
		mOnCalendarClickListener = listener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
		mOnCalendarDateChangedListener = listener;
	}

	public interface OnCalendarClickListener {
		void onCalendarClick(int row, int col, String dateFormat);
	}

	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}
}
