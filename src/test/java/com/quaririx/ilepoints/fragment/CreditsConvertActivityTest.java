/*
 * Drives the points-assistant tab inside the main screen's TabHost, after setUp signs up a user
 * and syncs local data. Each test taps a field and takes the activity the tab started, then works
 * that screen. Once the screen finishes, the test calls back() to replay the tab's return
 * lifecycle so the result shows on the tab. Flight tests pick departure and arrival cities, query,
 * and read the club list and one club's offers. Hotel tests fill the hotel, destination and dates
 * through a dialog and a calendar popup, then check the URL opened or the refusals.
 */
package com.quaririx.ilepoints.fragment;

import static com.quaririx.ilepoints.main.Screens.idle;
import static com.quaririx.ilepoints.main.Screens.inside;
import static com.quaririx.ilepoints.main.Screens.open;
import static com.quaririx.ilepoints.main.Screens.started;
import static com.quaririx.ilepoints.main.Screens.tap;
import static com.quaririx.ilepoints.main.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaririx.ilepoints.Backend;
import com.quaririx.ilepoints.R;
import com.quaririx.ilepoints.Replies;
import com.quaririx.ilepoints.activity.CardInstructionActivity;
import com.quaririx.ilepoints.activity.ClubPreferentialActivity;
import com.quaririx.ilepoints.activity.QueryCityActivity;
import com.quaririx.ilepoints.activity.QueryResultActivity;
import com.quaririx.ilepoints.model.AirPort;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The points-assistant tab: picking cities, the flight award query and the hotel redemption. */
@RunWith(RobolectricTestRunner.class)
public class CreditsConvertActivityTest {

	/**
	 * The airports the city picker shows before any search, in list order.
	 */
	private static final List<String> HOT = Arrays.asList("PEK", "PVG", "SHA", "CAN", "SZX", "CTU", "HKG", "NRT");

	private Application app;
	private ActivityController<CreditsConvertActivity> tab;

	@Before
	public void setUp() throws Exception {
		Replies.resetStatics();
		app = RuntimeEnvironment.getApplication();
		Backend.newUser();
		Backend.syncLocalData(app);
		// the tab runs inside the main screen's TabHost, and its pages call getParent()
		tab = inside(null, Robolectric.buildActivity(CreditsConvertActivity.class));
		// Lets work the tab posted while starting run before the first tap.
		idle();
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T find(int id) {
		return (T) tab.get().findViewById(id);
	}

	private void click(int id) {
		tap(tab.get(), id);
	}

	/** Back on the tab from a screen it started. */
	private void back() {
		// Replays pause, stop, restart, start and resume on the tab, as when a started screen
		// finishes, then drains the main looper so the tab's updates are visible.
		tab.pause().stop().restart().start().resume();
		idle();
	}

	private static List<String> codes(ListView list) {
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			codes.add(((AirPort) list.getAdapter().getItem(i)).mThreeCode);
		}
		return codes;
	}

	private static void tapRow(ListView list, int position) {
		// Builds the row view through the adapter because performItemClick hands it to the
		// listener; the row id passed is the position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	private static void search(QueryCityActivity city, String query) {
		final ListView list = (ListView) city.findViewById(R.id.lst_city);
		// The search counts as done when the list holds a different adapter object from this one,
		// so a search that only changed the old adapter's data would not satisfy the wait.
		final Object hot = list.getAdapter();
		((EditText) city.findViewById(R.id.edt_tar_city)).setText(query);
		city.findViewById(R.id.img_query).performClick();
		Backend.await(() -> list.getAdapter() != hot);
	}

	private void choose(QueryCityActivity city, String code) {
		ListView list = (ListView) city.findViewById(R.id.lst_city);
		// The code must be in the list: indexOf gives -1 otherwise, and the adapter is then asked
		// for row -1.
		tapRow(list, codes(list).indexOf(code));
		assertTrue(city.isFinishing());
		back();
	}

	private void pick(int field, String query, String code) throws Exception {
		click(field);
		QueryCityActivity city = open(started(QueryCityActivity.class));
		// A null query chooses straight from the hot list without searching.
		if (query != null) {
			search(city, query);
		}
		choose(city, code);
	}

	@Test
	public void pickedCitiesComeBackToTheTicketFormAsDepartureAndArrival() throws Exception {
		click(R.id.lyt_fromcity);
		QueryCityActivity city = open(started(QueryCityActivity.class));
		ListView list = (ListView) city.findViewById(R.id.lst_city);
		assertEquals(HOT, codes(list));
		search(city, "lon");
		assertEquals(Arrays.asList("LHR"), codes(list));
		choose(city, "LHR");
		pick(R.id.lyt_tocity, null, "CAN");

		// Each city label is the Chinese name followed directly by the English one.
		assertEquals("伦敦希思罗London Heathrow", text(tab.get(), R.id.txt_from_city));
		assertEquals("广州Guangzhou", text(tab.get(), R.id.txt_to_city));
	}

	@Test
	public void clearedSearchShowsTheHotListAgainAndAHotPickGivesThatAirport() throws Exception {
		click(R.id.lyt_tocity);
		QueryCityActivity city = open(started(QueryCityActivity.class));
		search(city, "sh");
		assertEquals(Arrays.asList("PVG", "SHA", "SZX"), codes((ListView) city.findViewById(R.id.lst_city)));
		((EditText) city.findViewById(R.id.edt_tar_city)).setText("");
		// Emptying the field, without tapping search, is enough to bring back the hot-city title
		// and disable the search button.
		assertEquals("热门城市", text(city, R.id.txt_title));
		assertFalse(city.findViewById(R.id.img_query).isEnabled());
		choose(city, "SHA");

		assertEquals("上海虹桥Shanghai Hongqiao", text(tab.get(), R.id.txt_to_city));
	}

	/** Each row of the result list: club, lowest redeem miles, lowest upgrade miles ("-" for none). */
	private static HashSet<String> rows(ListView clubs) {
		// A set, so the assertions ignore the order in which the adapter lists clubs.
		HashSet<String> rows = new HashSet<String>();
		for (int i = 0; i < clubs.getAdapter().getCount(); i++) {
			View row = clubs.getAdapter().getView(i, null, clubs);
			rows.add(((TextView) row.findViewById(R.id.txt_club_name)).getText() + " "
					+ miles(row, R.id.lyt_redeem, R.id.txt_distance_redeem) + " "
					+ miles(row, R.id.lyt_upgrade, R.id.txt_distance_upgrade));
		}
		return rows;
	}

	private static String miles(View row, int layout, int id) {
		// Reports "-" when the whole redeem or upgrade block is hidden, so a hidden block is never
		// read as a number.
		return row.findViewById(layout).getVisibility() == View.VISIBLE
				? ((TextView) row.findViewById(id)).getText().toString() : "-";
	}

	private QueryResultActivity query() throws Exception {
		click(R.id.btn_query);
		// ProgressDialog is a subclass of AlertDialog, so the wait must exclude it or it would end
		// while the query is still loading.
		final QueryResultActivity result = open(started(QueryResultActivity.class));
		// the club list, or the dialog that replaces the progress dialog when the route has no offers
		Backend.await(() -> ((ListView) result.findViewById(R.id.lst_club)).getAdapter() != null
				|| ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return result;
	}

	private static List<String> offerRows(ViewGroup offers) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < offers.getChildCount(); i++) {
			View row = offers.getChildAt(i);
			TextView upgradeClass = (TextView) row.findViewById(R.id.txt_upgradeClass);
			// Each offer is written as its class, then ">" and the upgrade class when that view is
			// visible, then a space and the one-way miles.
			rows.add(((TextView) row.findViewById(R.id.txt_class)).getText()
					+ (upgradeClass.getVisibility() == View.VISIBLE ? ">" + upgradeClass.getText() : "") + " "
					+ ((TextView) row.findViewById(R.id.txt_onewaymiles)).getText());
		}
		return rows;
	}

	@Test
	public void flightQueryListsEachClubsMilesAndATappedClubShowsItsOffers() throws Exception {
		// The query button stays disabled until both the departure and the arrival are picked.
		assertFalse(find(R.id.btn_query).isEnabled());
		pick(R.id.lyt_fromcity, null, "PEK");
		assertFalse(find(R.id.btn_query).isEnabled());
		pick(R.id.lyt_tocity, null, "CAN");
		assertTrue(find(R.id.btn_query).isEnabled());

		QueryResultActivity result = query();
		assertEquals("1881", text(result, R.id.txt_distance));
		ListView clubs = (ListView) result.findViewById(R.id.lst_club);
		// A "-" entry means that club's upgrade block is hidden.
		assertEquals(new HashSet<String>(Arrays.asList("南航明珠俱乐部 12000 15000", "凌云常旅客 15000 20000",
				"海鸥里程会 10000 -")), rows(clubs));

		// The club's position in the adapter is not fixed, so its row is found by the ClubHolder
		// name.
		for (int i = 0; i < clubs.getAdapter().getCount(); i++) {
			if (((QueryResultActivity.ClubHolder) clubs.getAdapter().getItem(i)).clubName.equals("南航明珠俱乐部")) {
				tapRow(clubs, i);
			}
		}
		ClubPreferentialActivity club = open(started(ClubPreferentialActivity.class));
		assertEquals("南航明珠俱乐部", text(club, R.id.txt_club_name));
		assertEquals("北京首都 广州 1881", text(club, R.id.txt_from) + " " + text(club, R.id.txt_to) + " "
				+ text(club, R.id.txt_distance));
		assertEquals(Arrays.asList("经济舱>公务舱 15000"), offerRows((ViewGroup) club.findViewById(R.id.lyt_upgrade)));
		// Redeem rows are compared as a set because their order is not asserted; the upgrade block
		// holds a single row.
		assertEquals(new HashSet<String>(Arrays.asList("经济舱 12000", "公务舱 24000")),
				new HashSet<String>(offerRows((ViewGroup) club.findViewById(R.id.lyt_redeem))));
	}

	@Test
	public void roundTripAbroadListsInternationalRoundTripMilesAndARouteWithoutOffersSaysSo() throws Exception {
		pick(R.id.lyt_fromcity, null, "PEK");
		pick(R.id.lyt_tocity, "lon", "LHR");
		// This tap is made before querying, and the miles expected below are the round-trip
		// figures for the London route.
		click(R.id.img_back_distance);
		QueryResultActivity result = query();
		assertEquals(new HashSet<String>(Arrays.asList("南航明珠俱乐部 120000 90000", "海鸥里程会 100000 -")),
				rows((ListView) result.findViewById(R.id.lst_club)));
		back();

		// Picking LAX through a search and querying again ends on the no-offers dialog, which
		// query() accepts in place of a club list.
		pick(R.id.lyt_tocity, "lax", "LAX");
		result = query();
		AlertDialog none = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该路段暂时没有兑换信息", shadowOf(none).getMessage().toString());
		none.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming that dialog finishes the result screen.
		assertTrue(result.isFinishing());
	}

	/** Picks the hotel at index, and types the destination, on the hotel page. */
	private void hotelForm(int index, String destination) {
		click(R.id.rdo_hotel);
		click(R.id.txt_check_in_hotel);
		AlertDialog hotels = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The hotel dialog's own ListView takes the row tap, and OK then applies the choice.
		tapRow(hotels.getListView(), index);
		hotels.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		((EditText) find(R.id.edt_convert_city)).setText(destination);
	}

	/**
	 * Opens the calendar from the date field, pages by months, taps the day in week row and column,
	 * and confirms. Returns the day tapped as dd/MM/yyyy, read off the calendar.
	 */
	private String date(int field, int months, int row, int col) {
		click(field);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		View view = popup.getContentView();
		for (int i = 0; i < Math.abs(months); i++) {
			// A positive count pages forward and a negative one pages back, one click per month.
			view.findViewById(months > 0 ? R.id.popupwindow_calendar_next_month
					: R.id.popupwindow_calendar_last_month).performClick();
		}
		ViewGroup calendar = (ViewGroup) view.findViewById(R.id.popupwindow_calendar);
		// Child 0 of the calendar is skipped, so row counts from the first child after it.
		TextView day = (TextView) ((ViewGroup) calendar.getChildAt(row + 1)).getChildAt(col);
		day.performClick();
		// The month title reads as year 年 month 月, and splitting on those characters gives [year,
		// month], so day 5 of month 3 is returned as 05/03/ followed by the year.
		String[] month = text(view, R.id.popupwindow_calendar_month).split("[年月]");
		view.findViewById(R.id.popupwindow_calendar_bt_enter).performClick();
		idle();
		return String.format("%02d/%02d/%s", Integer.parseInt(day.getText().toString()),
				Integer.parseInt(month[1]), month[0]);
	}

	@Test
	public void hotelInquiryOpensTheServersResultPage() throws Exception {
		hotelForm(1, "杭州");
		assertEquals("云栖优享会", text(tab.get(), R.id.txt_check_in_hotel));
		// Check-in is row 1, column 2 of next month, and check-out is row 2, column 4, a later
		// week.
		String in = date(R.id.txt_check_in_date, 1, 1, 2);
		String out = date(R.id.txt_check_out_date, 1, 2, 4);
		// a check-out before the check-in is refused, and touching outside keeps the one shown
		date(R.id.txt_check_out_date, 1, 1, 0);
		shadowOf(app).getLatestPopupWindow().dismiss();
		assertTrue(find(R.id.btn_inquire).isEnabled());
		click(R.id.btn_inquire);

		CardInstructionActivity page = open(started(CardInstructionActivity.class));
		String url = page.getIntent().getStringExtra("url");
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_instruction)).getLastLoadedUrl());
		// Hotel index 1 is sent as club=2, and each value is URL-encoded in UTF-8, so the slashes
		// of the dd/MM/yyyy dates appear as %2F.
		assertTrue(url, url.endsWith("/page/hotel?club=2&destination=" + URLEncoder.encode("杭州", "UTF-8")
				+ "&arrivalDate=" + URLEncoder.encode(in, "UTF-8")
				+ "&departureDate=" + URLEncoder.encode(out, "UTF-8")));

		// a reply that comes after the tab has gone opens nothing
		back();
		click(R.id.btn_inquire);
		// The tab is destroyed right after the second tap, before anything has replied.
		tab.pause().stop().destroy();
		FutureTask<Void> replied = new FutureTask<Void>(() -> null);
		// SERIAL_EXECUTOR runs tasks one at a time in submission order, so once this empty task
		// has run, any task the tap queued on it earlier has finished too.
		AsyncTask.SERIAL_EXECUTOR.execute(replied);
		replied.get();
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void okOnTheHotelDialogWithNoHotelsStoredPicksNone() {
		// With the stored hotel list removed, the dialog has no rows and OK must leave the field
		// empty.
		app.getSharedPreferences("my_pref", 0).edit().remove("redeemhotel").commit();
		click(R.id.rdo_hotel);
		click(R.id.txt_check_in_hotel);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("", text(tab.get(), R.id.txt_check_in_hotel));
	}

	private int pagesShown() {
		ViewGroup pages = find(R.id.fragment_container);
		int shown = 0;
		for (int i = 0; i < pages.getChildCount(); i++) {
			shown += pages.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return shown;
	}

	@Test
	public void recreatedTabShowsOnlyThePageItsButtonChecks() {
		click(R.id.rdo_hotel);
		click(R.id.rdo_ticket);
		tab.recreate();
		// After recreate, only the ticket page, whose button was checked last, is visible, and
		// switching to hotel still shows exactly one page.
		assertEquals(1, pagesShown());
		assertTrue(find(R.id.lyt_fromcity).isShown());
		click(R.id.rdo_hotel);
		assertEquals(1, pagesShown());
		assertTrue(find(R.id.txt_check_in_hotel).isShown());
	}

	@Test
	public void inquireWaitsForACheckOutAfterTheCheckInAndNeitherInThePast() throws Exception {
		hotelForm(0, "上海");
		assertEquals("锦庭酒店会", text(tab.get(), R.id.txt_check_in_hotel));
		// One month back lands in the past, so the date is refused with a toast and the field
		// stays empty.
		date(R.id.txt_check_in_date, -1, 2, 3);
		assertEquals("选择的日期不能早于今天", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(tab.get(), R.id.txt_check_in_date));

		date(R.id.txt_check_in_date, 1, 3, 3);
		assertFalse(text(tab.get(), R.id.txt_check_in_date).isEmpty());
		assertFalse("no check-out date yet", find(R.id.btn_inquire).isEnabled());

		// Row 2 of next month is an earlier week than the check-in in row 3, so the check-out is
		// refused and inquire stays disabled.
		date(R.id.txt_check_out_date, 1, 2, 3);
		assertEquals("退房日期应该晚于入住日期", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(tab.get(), R.id.txt_check_out_date));
		assertFalse(find(R.id.btn_inquire).isEnabled());
	}
}
