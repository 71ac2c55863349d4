/*
 * Lets the user pick a destination city, check-in and check-out dates and one of the stored
 * redeemable hotels, then posts them to a redeem service and opens the returned address in
 * CardInstructionActivity. Hotel ids and names are read from shared preferences in onCreate into
 * static arrays. The static dialog fragment reads those arrays and writes the chosen index, id and
 * name back into static fields. Each date field opens a calendar popup whose confirm button stores
 * the chosen day twice: as yyyy-MM-dd for order checks and as dd/MM/yyyy for the request. One text
 * watcher enables the query button only when all four fields hold text.
 */
package com.quaririx.ilepoints.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.activity.CardInstructionActivity;
import com.quaririx.ilepoints.calendar.KCalendar;
import com.quaririx.ilepoints.utils.HttpPostTask;
import com.quaririx.ilepoints.utils.KeyBoardUtils;
import com.quaririx.ilepoints.utils.LogWapper;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelConvertFragment extends Fragment {

	/**
	 * 目的地城市
	 */
	private EditText mEdtConvertCity;

	/**
	 * 入住时间
	 */
	private TextView mTxtCheckInDate;

	/**
	 * 退房时间
	 */
	private TextView mTxtCheckOutDate;

	/**
	 * 入住酒店
	 */
	static TextView mTxtCheckInHotel;

	/**
	 * 查询按钮
	 */
	private Button mBtnInquire;

	private View mView;

	/**
	 * 日历中选中的日期
	 */
	private String mData;

	/**
	 * Chosen check-in and check-out days in yyyy-MM-dd form, set when the popup confirms;
	 * isTrueTime compares these two.
	 */
	private String mStringCheckIn;
	private String mStringCheckOut;
	/**
	 * 入住酒店 ,DisplayName
	 */
	static String[] mRedeemHotelsDisplayName;

	/**
	 * 入住酒店 ,ID
	 */
	static String[] mRedeemHotelsId;

	/**
	 * 选中入住酒店的ID，DIsplayName
	 */
	private static String mCheckInHotelCluId;
	private static String mCheckInHotelDisplayName;

	/**
	 * 入住时间，退房时间
	 */
	private String mCheckInDate;
	/**
	 * This field and mCheckInDate hold dd/MM/yyyy text from getDate, sent as departureDate and
	 * arrivalDate.
	 */
	private String mCheckOutDate;

	/**
	 * Becomes true once a check-in date is confirmed; only after that must a confirmed check-out
	 * date be later than check-in.
	 */
	private boolean isCheckInSelect;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loading here, before any view exists, fills the static arrays before the hotel field can
		// be tapped.
		getRedeemHotelData();
	}

	private void getRedeemHotelData() {

		// Starting from empty arrays means that with nothing stored the dialog gets an empty list
		// instead of null.
		mRedeemHotelsId = new String[0];
		mRedeemHotelsDisplayName = new String[0];

		String redeemHotel = getActivity().getSharedPreferences("my_pref", Context.MODE_PRIVATE)
				.getString("redeemhotel", "");

		// Splitting an empty string gives one empty element, so the length test alone cannot tell
		// that nothing is stored; the equals check below does.
		String[] redeems = redeemHotel.split(",");

		if (redeems != null && redeems.length > 0 && !redeemHotel.equals("")) {

			// 入住酒店ID
			mRedeemHotelsId = new String[redeems.length];
			// 入住酒店DisplayName
			mRedeemHotelsDisplayName = new String[redeems.length];

			for (int i = 0; i < redeems.length; i++) {
				// Each entry must look like "id|name"; the pipe is escaped because split takes a
				// regex. An entry without "|" makes idAndName[1] throw. Example: "a|A,b|B" gives ids
				// {a, b} and names {A, B}.
				String[] idAndName = redeems[i].split("\\|");

				mRedeemHotelsId[i] = idAndName[0];
				mRedeemHotelsDisplayName[i] = idAndName[1];
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_hotel_convert, container,
				false);

		mEdtConvertCity = (EditText) mView.findViewById(R.id.edt_convert_city);
		mTxtCheckInDate = (TextView) mView.findViewById(R.id.txt_check_in_date);
		mTxtCheckOutDate = (TextView) mView
				.findViewById(R.id.txt_check_out_date);
		mTxtCheckInHotel = (TextView) mView
				.findViewById(R.id.txt_check_in_hotel);
		mBtnInquire = (Button) mView.findViewById(R.id.btn_inquire);

		// A click on the city field only re-shows its cursor, which setCursor hides whenever
		// another field or the button is used.
		mEdtConvertCity.setOnClickListener(listener);
		mTxtCheckInDate.setOnClickListener(listener);
		mTxtCheckOutDate.setOnClickListener(listener);
		mTxtCheckInHotel.setOnClickListener(listener);
		mBtnInquire.setOnClickListener(listener);

		// All four fields share one watcher, so any change re-evaluates the button; text set by
		// code, such as dates or the hotel name, also triggers it.
		mEdtConvertCity.addTextChangedListener(textWatcher);
		mTxtCheckInDate.addTextChangedListener(textWatcher);
		mTxtCheckOutDate.addTextChangedListener(textWatcher);
		mTxtCheckInHotel.addTextChangedListener(textWatcher);

		return mView;
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.edt_convert_city:
				mEdtConvertCity.setCursorVisible(true);
				break;
			case R.id.txt_check_in_date:
				setCursor();
				// Clearing the check-out text after a new check-in pick leaves the query button
				// disabled until a check-out is chosen again.
				new TCalendarPopupWindows(getActivity(), v, mTxtCheckInDate);
				mTxtCheckOutDate.setText("");
				break;
			case R.id.txt_check_out_date:
				setCursor();
				// The popup works out which date it is setting by comparing this TextView
				// reference with mTxtCheckOutDate.
				new TCalendarPopupWindows(getActivity(), v, mTxtCheckOutDate);
				LogWapper.e("mCheckOutDate", mCheckOutDate + "");
				break;
			case R.id.txt_check_in_hotel:
				setCursor();
				showDialog();
				break;
			case R.id.btn_inquire:
				// 获取查询数据
				getInquireData();
				// 隐藏光标
				setCursor();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The button state depends only on whether each field is empty, not on date order or on which
	 * hotel was chosen.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// 当搜索栏和搜索时间都不为空时，查询按钮可用
			if (mEdtConvertCity.getText().toString().equals("")
					|| mTxtCheckInDate.getText().toString().equals("")
					|| mTxtCheckOutDate.getText().toString().equals("")
					|| mTxtCheckInHotel.getText().toString().equals("")) {

				mBtnInquire.setBackgroundResource(R.drawable.select_btn_disable);
				mBtnInquire.setEnabled(false);

			} else {
				mBtnInquire.setBackgroundResource(R.drawable.selector_bg_btn);
				mBtnInquire.setEnabled(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * 隐藏光标
	 */
	private void setCursor() {
		// Closes the keyboard that belongs to the city field before another input takes over.
		KeyBoardUtils.closeKeybord(mEdtConvertCity, getActivity());
		mEdtConvertCity.setCursorVisible(false);
	}

	/**
	 * 选择入住酒店 dialog 对话框
	 */
	private void showDialog() {

		DialogFragment newFragment = MyAlertDialogFragment
				.newInstance("入住酒店");

		newFragment.show(getFragmentManager(), "dialog");
	}

	/**
	 * Static nested class, so it reaches the fragment only through static members: it reads the
	 * hotel arrays and writes mIndex, the chosen id and name, and the hotel TextView.
	 */
	public static class MyAlertDialogFragment extends DialogFragment {

		public static MyAlertDialogFragment newInstance(String title) {
			MyAlertDialogFragment frag = new MyAlertDialogFragment();
			Bundle args = new Bundle();
			args.putString("title", title);
			frag.setArguments(args);
			return frag;
		}

		@Override
		public Dialog onCreateDialog(Bundle saveInstanceState) {
			String title = getArguments().getString("title");
			// 对话框默认选中第一项
			mIndex = 0;
			return new AlertDialog.Builder(getActivity())
					.setSingleChoiceItems(mRedeemHotelsDisplayName, 0,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The tapped position indexes both arrays, which line up
									// because both were filled from the same split.
									mIndex = which;
								}
							})
					.setTitle(title)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									/*
									 * 用户选择酒店
									 * 
									 * */
									// With no hotels stored the list is empty and nothing is picked.
									if (mRedeemHotelsDisplayName.length == 0) {
										return;
									}
									// Name goes first and id second, matching the parameter order
									// of the setter.
									setCheckInHotelClubIdAndDiaplayName(
											mRedeemHotelsDisplayName[mIndex],
											mRedeemHotelsId[mIndex]);
									// 将选中的酒店名显示在TextView
									mTxtCheckInHotel
											.setText(mRedeemHotelsDisplayName[mIndex]);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
		}
	}

	/** 选中的入住酒店的index */
	static int mIndex = 0;

	/**
	 * 设置选中入住酒店的ID，DIsplayName
	 */
	static void setCheckInHotelClubIdAndDiaplayName(String hoteldisplayname,
			String hotelclubid) {
		// Stored in static fields so that getInquireData can build the request from the dialog's
		// choice.
		mCheckInHotelDisplayName = hoteldisplayname;
		mCheckInHotelCluId = hotelclubid;
	}

	/**
	 * 获取查询结果数据
	 * 
	 * */
	private void getInquireData() {

		// The chosen hotel id becomes a path segment of the request address; city and dates go as
		// form fields.
		String url = "http://service.app.example/services/v1/redeem/"
				+ mCheckInHotelCluId + "/result";

		Map<String, String> map = new HashMap<String, String>();
		// Trimming keeps leading or trailing spaces typed in the city field out of the request.
		map.put("destination", mEdtConvertCity.getText().toString().trim());
		map.put("arrivalDate", mCheckInDate);
		map.put("departureDate", mCheckOutDate);
		LogWapper.e("date", mCheckInDate + "-" + mCheckOutDate);

		// The listener is attached before execute, so the result callback is in place when the
		// task finishes.
		HttpPostTask httpTask = new HttpPostTask();
		httpTask.setOnLinstener(new HttpPostTask.NetLinstener() {

			@Override
			public void onAfterConnect(String result) {
				LogWapper.e("url", result);
				// A null or empty response is ignored, and malformed JSON is only printed, so the
				// user sees no feedback in either case. A reply that comes after the fragment has
				// left its activity (the screen is gone) opens nothing.
				if (result != null && !result.equals("") && getActivity() != null) {

					try {
						JSONObject object = new JSONObject(result);

						// Type 2 and the address from the response's "data" field tell the next
						// screen what to show.
						Intent intent = new Intent(getActivity(),
								CardInstructionActivity.class);
						intent.putExtra("type", 2);
						// getString throws JSONException when "data" is absent, which the catch
						// below prints.
						intent.putExtra("url", object.getString("data"));
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		httpTask.execute(url, map);
	}

	/**
	 * Both texts are parsed as yyyy-MM-dd at midnight and compared with a strict after, so using
	 * the same day for check-in and check-out is rejected.
	 */
	private boolean isTrueTime(String checkin, String checkout) {
		Date in = strToDate(checkin);
		Date out = strToDate(checkout);
		// 退房日期要在入住日期之后
		return out.after(in);
	}

	/**
	 * Re-parses yyyy-MM-dd text and formats it with the given pattern; with the Chinese locale,
	 * EEEE gives a Chinese weekday name.
	 */
	public static String getFormatTime(String sdate, String formatStr) {
		Date date = strToDate(sdate);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		SimpleDateFormat sdf = new SimpleDateFormat(formatStr, Locale.CHINA);
		return sdf.format(c.getTime());
	}

	public static Date strToDate(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINA);
		ParsePosition pos = new ParsePosition(0);
		// The ParsePosition form of parse returns null instead of throwing when the text does not
		// match, and it ignores any trailing text.
		return formatter.parse(strDate, pos);
	}

	/**
	 * popupwindow
	 */
	@SuppressLint("ClickableViewAccessibility")
	private class TCalendarPopupWindows extends PopupWindow {

		// 日历视图按钮
		private TextView mTxtDate;

		/**
		 * The constructor shows the popup itself, so the caller only needs new with the anchor
		 * view and the target TextView.
		 */
		public TCalendarPopupWindows(final Context mContext, View parent,
				TextView time) {

			// mData is reset to today on each opening, so the calendar starts at the current month
			// with today highlighted, and confirming without a tap picks today.
			mData = getCurrentDate();

			// 初始化日历视图按钮
			mTxtDate = time;

			// 初始化PopupWindow界面
			View view = View.inflate(mContext, R.layout.popupwindow_calendar,
					null);
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in));
			// Full-screen, focusable and outside-touchable, so a touch outside the content or the
			// back key can dismiss it.
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			final TextView popupwindow_calendar_month = (TextView) view
					.findViewById(R.id.popupwindow_calendar_month);
			final KCalendar calendar = (KCalendar) view
					.findViewById(R.id.popupwindow_calendar);// KCalendar
			final Button popupwindow_calendar_bt_enter = (Button) view
					.findViewById(R.id.popupwindow_calendar_bt_enter);

			popupwindow_calendar_month
					.setText(calendar.getCalendarYear() + "年"
							+ calendar.getCalendarMonth() + "月");

			if (mData != null) {
				// The year is the text before the first '-', and the month is the text between the
				// first and last '-'; month text such as "07" parses to 7.
				int years = Integer.parseInt(mData.substring(0,
						mData.indexOf("-")));
				int month = Integer.parseInt(mData.substring(
						mData.indexOf("-") + 1, mData.lastIndexOf("-")));

				popupwindow_calendar_month.setText(years + "年" + month + "月");

				calendar.showCalendar(years, month);
				calendar.setCalendarDayBgColor(mData,
						R.drawable.calendar_date_focused);
			}

			// 监听所选中的日期
			calendar
					.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
						@Override
						public void onCalendarClick(int row, int col,
								String dateFormat) {
							Log.e("date", dateFormat);
							// Same month extraction, applied to the date text of the tapped cell.
							int month = Integer.parseInt(dateFormat.substring(
									dateFormat.indexOf("-") + 1,
									dateFormat.lastIndexOf("-")));

							// A tapped day from a neighbouring month only turns the page and
							// leaves the selection as it was. Example: shown month 1 and tapped
							// month 12 give 1 - 12 = -11, so the calendar goes back; shown 12 and
							// tapped 1 give 1 - 12 = -11 in the second test, so it goes forward.
							if (calendar.getCalendarMonth() - month == 1 // 跨年跳转
									|| calendar.getCalendarMonth() - month == -11) {
								calendar.lastMonth();

							} else if (month - calendar.getCalendarMonth() == 1 // 跨年跳转
									|| month - calendar.getCalendarMonth() == -11) {
								calendar.nextMonth();

							} else {
								// Only a day in the shown month moves the highlight and becomes
								// the selected mData.
								calendar.removeAllBgColor();
								calendar.setCalendarDayBgColor(dateFormat,
										R.drawable.calendar_date_focused);

								mData = dateFormat;
							}
						}
					});

			calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {

				@Override
				public void onCalendarDateChanged(int year, int month) {
					popupwindow_calendar_month.setText(year + "年" + month + "月");
				}
			});

			// 监听翻页
			RelativeLayout popupwindow_calendar_last_month = (RelativeLayout) view
					.findViewById(R.id.popupwindow_calendar_last_month);
			popupwindow_calendar_last_month
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							calendar.lastMonth();
						}
					});

			RelativeLayout popupwindow_calendar_next_month = (RelativeLayout) view
					.findViewById(R.id.popupwindow_calendar_next_month);
			popupwindow_calendar_next_month
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							calendar.nextMonth();
						}
					});

			popupwindow_calendar_bt_enter
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// isBeforeToday shows its own toast, and the popup stays open so the
							// user can choose again.
							if (isBeforeToday()) {

							} else {
								// A reference comparison tells whether this popup was opened for
								// the check-out field or the check-in field.
								if (mTxtCheckOutDate == mTxtDate) {
									mStringCheckOut = mData;
									// Without a confirmed check-in there is nothing to compare
									// against, so any check-out that is not before today is
									// accepted.
									if (isCheckInSelect) {

										if (isTrueTime(mStringCheckIn,
												mStringCheckOut)) {

											mCheckOutDate = getDate();
											mTxtDate.setText(getFormatTime(
													mData, "EEEE,yyyy年MM月dd日"));

											dismiss();

										} else {
											Toast.makeText(getActivity(),
													"退房日期应该晚于入住日期",
													Toast.LENGTH_SHORT).show();
										}
									} else {

										mCheckOutDate = getDate();
										mTxtDate.setText(getFormatTime(mData,
												"EEEE,yyyy年MM月dd日"));

										dismiss();
									}
								} else {
									// Confirming check-in does no order check against check-out;
									// the click handler has already cleared the check-out text.
									mStringCheckIn = mData;
									mCheckInDate = getDate();
									mTxtDate.setText(getFormatTime(mData,
											"EEEE,yyyy年MM月dd日"));

									isCheckInSelect = true;
									dismiss();
								}
							}
						}
					});
		}

		// 判断所选中的日期是不是在今天之前
		private boolean isBeforeToday() {
			boolean flag = false;
			// Both values are parsed from yyyy-MM-dd at midnight, so choosing today does not count
			// as before today.
			Date optDate = strToDate(mData);
			Date currentDate = strToDate(getCurrentDate());

			if (optDate.before(currentDate)) {
				Toast.makeText(getActivity(), "选择的日期不能早于今天",
						Toast.LENGTH_SHORT).show();
				flag = true;
			}

			return flag;
		}

		// 获取当前日期
		private String getCurrentDate() {
			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
					Locale.CHINA);
			return format.format(date);
		}

		// 将TextView里的日期转变成dd/MM/yyyy格式
		public String getDate() {
			// Converts the selected yyyy-MM-dd text into the dd/MM/yyyy form used in the request.
			return getFormatTime(mData, "dd/MM/yyyy");
		}
	}
}
