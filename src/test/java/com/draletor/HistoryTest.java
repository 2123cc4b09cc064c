/*
 * Fills the history table through HistoryDao, opens HistoryActivity and checks the list order, the
 * row texts, the per-order action dialog and Remove all. row() lays out the ListView so its child
 * views exist. actions() taps an order and reads the action names from the dialog it leaves open,
 * and choose() clicks one of them. actions() finds the position by OrderId because the list order
 * is itself under test, and order() and orderIds() come from LocalStoreTest.
 */
package com.draletor;

import static com.draletor.LocalStoreTest.order;
import static com.draletor.LocalStoreTest.orderIds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.draletor.activity.CreateOrderActivity_;
import com.draletor.activity.DriverInfoActivity_;
import com.draletor.activity.HistoryActivity_;
import com.draletor.activity.R;
import com.draletor.activity.RatingActivity_;
import com.draletor.sql.AddressesDao;
import com.draletor.sql.HelperFactory;
import com.draletor.sql.HistoryDao;
import com.draletor.sql.model.AddressModel;
import com.draletor.sql.model.HistoryModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

public class HistoryTest extends AppTestBase {
	private HistoryDao history;

	@Before
	public void openHistory() {
		history = HelperFactory.getHelper().getHistoryDao();
	}

	/**
	 * The driver UID decides whether Review and DriverInfo are offered for the stored order.
	 */
	private HistoryModel store(int orderId, long ageMinutes, boolean favorite, String driverUid) {
		HistoryModel h = order(orderId, ageMinutes, favorite);
		h.DriverUid = driverUid;
		history.create(h);
		return h;
	}

	/** The row of the order: its texts, with "*" when the favourite mark shows. */
	private static List<String> row(ListView list, int position) {
		// Without a measure and layout pass the ListView has no child views; the 4000-pixel height
		// lets every row here be laid out, so getChildAt(position) matches the adapter position.
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		View row = list.getChildAt(position);
		List<String> texts = new ArrayList<String>();
		for (int id : new int[] { R.id.tvHistoryAdapterDateCreate, R.id.tvHistoryAdapterAddressFrom, R.id.tvHistoryAdapterAddressTo }) {
			android.widget.TextView text = row.findViewById(id);
			if (text.getVisibility() == View.VISIBLE)
				texts.add(text.getText().toString());
		}
		if (row.findViewById(R.id.ivHistoryAdapterFavorite).getVisibility() == View.VISIBLE)
			texts.add("*");
		return texts;
	}

	/** Taps the order in the list and returns the actions offered, the dialog left showing. */
	private static List<String> actions(ListView list, int orderId) {
		ListAdapter adapter = list.getAdapter();
		int position = 0;
		while (((HistoryModel) adapter.getItem(position)).OrderId != orderId)
			position++;
		shadowOf(list).performItemClick(position);
		idle();
		// The action dialog is a list dialog, and the toString() of its items serves as the action
		// names.
		ListAdapter items = dialog().getListView().getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++)
			names.add(items.getItem(i).toString());
		return names;
	}

	private static void choose(List<String> actions, String action) {
		shadowOf(dialog()).clickOnItem(actions.indexOf(action));
		idle();
	}

	@Test
	public void historyListsFavouritesFirstThenNewest() {
		// At 30 * 60 minutes the favourite is the oldest order, yet it is listed first.
		HistoryModel favourite = order(1001, 30 * 60, true);
		favourite.BuildingFrom = "1";
		favourite.PorchFrom = "2";
		favourite.AddressTo = "улица Арбат";
		favourite.BuildingTo = "5";
		history.create(favourite);
		HistoryModel newest = store(1003, 10, false, "drv-1");
		store(1002, 120, false, null);

		HistoryActivity_ activity = start(HistoryActivity_.class);
		ListView list = activity.findViewById(R.id.lvHistory);
		assertEquals(3, list.getCount());
		SimpleDateFormat df = new SimpleDateFormat("dd.MM HH:mm", Locale.getDefault());
		// The favourite row shows the date, both addresses with building and porch, and the mark,
		// while the ordinary row has no destination, so only two of its texts are visible.
		assertEquals(Arrays.asList(df.format(favourite.DateCreate), "From: Тверская улица bld. 1 ent. 2", "To: улица Арбат bld.5", "*"),
				row(list, 0));
		assertEquals(Arrays.asList(df.format(newest.DateCreate), "From: Тверская улица"), row(list, 1));
		// Order 1002, 120 minutes old, comes after 1003, which is 10 minutes old.
		assertEquals(1002, ((HistoryModel) list.getAdapter().getItem(2)).OrderId);

		activity.findViewById(R.id.btnTopBarBack).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void actionsDependOnTheOrder() throws Exception {
		// Orders 1 to 4 plus 1001 make five favourites, the limit the ToFavorite refusal reports.
		store(1001, 30 * 60, true, null);
		store(1002, 10, false, "drv-1");
		HistoryModel rated = order(1003, 23 * 60 + 50, false);
		rated.Rate = true;
		// With Rate set and a blank driver UID, 1003 is offered only the three basic actions.
		rated.DriverUid = " ";
		history.create(rated);
		for (int i = 1; i <= 4; i++)
			store(i, 40 * 60, true, null);
		HistoryActivity_ activity = start(HistoryActivity_.class);
		ListView list = activity.findViewById(R.id.lvHistory);

		List<String> actions = actions(list, 1002);
		// An ordinary order with a driver gets Review and DriverInfo as well, while the favourite
		// 1001 gets RemoveFromFavorite and neither driver action.
		assertEquals(Arrays.asList("ToFavorite", "RepeatOrder", "RemoveFromHistory", "Review", "DriverInfo"), actions);
		choose(actions, "Review");
		Intent rating = shadowOf(activity).getNextStartedActivity();
		assertEquals(RatingActivity_.class.getName(), rating.getComponent().getClassName());
		assertEquals(1002, rating.getIntExtra("mOrderId", 0));
		assertEquals("drv-1", rating.getStringExtra("mDriverUid"));
		choose(actions(list, 1002), "DriverInfo");
		Intent info = shadowOf(activity).getNextStartedActivity();
		assertEquals(DriverInfoActivity_.class.getName(), info.getComponent().getClassName());
		assertEquals("drv-1", info.getStringExtra("driverUid"));

		// six favourites are refused; removing one is allowed at the limit, then adding works
		choose(actions(list, 1002), "ToFavorite");
		// With five favourites stored, ToFavorite shows the limit message formatted with 5.
		assertEquals(string(R.string.limit_favorite_message_format, 5), dialogMessage());
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		actions = actions(list, 1001);
		assertEquals(Arrays.asList("RemoveFromFavorite", "RepeatOrder", "RemoveFromHistory"), actions);
		choose(actions, "RemoveFromFavorite");
		assertFalse(history.getHistoryByOrderId(1001).Favorite);
		choose(actions(list, 1002), "ToFavorite");
		assertTrue(history.getHistoryByOrderId(1002).Favorite);
		assertEquals(5, history.getNumFavorite());
		assertEquals("*", row(list, 5).get(2));

		assertEquals(Arrays.asList("ToFavorite", "RepeatOrder", "RemoveFromHistory"), actions(list, 1003));
		choose(actions(list, 1003), "RemoveFromHistory");
		assertEquals(null, history.getHistoryByOrderId(1003));
		// Seven orders minus 1003 leaves six rows.
		assertEquals(6, list.getCount());
		assertFalse(orderIds(history.getAll()).contains(1003));

		choose(actions(list, 1001), "RepeatOrder");
		// RepeatOrder finishes the history screen and starts the order form filled from 1001,
		// whose start street shows.
		assertTrue(activity.isFinishing());
		CreateOrderActivity_ form = startNext(activity, CreateOrderActivity_.class);
		assertTrue(texts(form).contains("Тверская улица"));
	}

	@Test
	public void removeAllAsksThenEmptiesHistoryAndAddresses() {
		store(1001, 10, false, null);
		AddressesDao addresses = HelperFactory.getHelper().getAddressesDao();
		AddressModel address = new AddressModel();
		address.Street = "улица Арбат";
		address.Building = "5";
		addresses.setList(Arrays.asList(address));
		HistoryActivity_ activity = start(HistoryActivity_.class);

		activity.findViewById(R.id.btnTopBarRemoveAll).performClick();
		assertEquals(string(R.string.remove_history_all), dialogMessage());
		// The negative button keeps the order; the positive one empties both history and saved
		// addresses and finishes the screen.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, history.getAllCount());
		activity.findViewById(R.id.btnTopBarRemoveAll).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, history.getAllCount());
		assertEquals(0, addresses.getList().size());
		assertTrue(activity.isFinishing());
	}
}
