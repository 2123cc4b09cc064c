/*
 * Works on the database objects from HelperFactory.getHelper(), covering history trimming, address
 * merging, city and street lists replaced by key, and SettingsDao values. It also checks the views
 * built by SimpleExpandableListAdapter. order() and orderIds() build and read HistoryModel rows
 * and are shared with HistoryTest. The other helpers fill only the fields the checks read.
 */
package com.draletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draletor.activity.R;
import com.draletor.service.model.ClientCities;
import com.draletor.service.model.Street;
import com.draletor.sql.AddressesDao;
import com.draletor.sql.DatabaseHelper;
import com.draletor.sql.HelperFactory;
import com.draletor.sql.HistoryDao;
import com.draletor.sql.SettingsDao;
import com.draletor.sql.StreetDao;
import com.draletor.sql.model.AddressModel;
import com.draletor.sql.model.HistoryModel;
import com.draletor.utils.SimpleExpandableListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/** The local database as the app reaches it (HelperFactory), and the expandable list adapter. */
public class LocalStoreTest extends AppTestBase {

	static HistoryModel order(int orderId, long ageMinutes, boolean favorite) {
		HistoryModel h = new HistoryModel();
		h.OrderId = orderId;
		// Minutes become milliseconds before now, so a larger age is an older order; with
		// ageMinutes a long the product is computed in long and cannot overflow int.
		h.DateCreate = new Date(System.currentTimeMillis() - ageMinutes * 60000);
		h.Favorite = favorite;
		h.AddressFrom = "Тверская улица";
		return h;
	}

	static List<Integer> orderIds(List<HistoryModel> list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (HistoryModel h : list)
			ids.add(h.OrderId);
		return ids;
	}

	@Test
	public void historyKeepsFifteenNewestOrdersBesideFavourites() throws Exception {
		HistoryDao history = HelperFactory.getHelper().getHistoryDao();
		// Order 1 is the favourite and, at 1000 minutes, the oldest of all.
		history.create(order(1, 1000, true));
		for (int i = 2; i <= 18; i++) // 17 ordinary orders, order 2 the oldest
			history.create(order(i, 100 - i, false));
		List<HistoryModel> all = history.getAll();
		// The 17 ordinary orders are cut to the 15 newest, and with the one favourite that gives
		// 16.
		assertEquals(16, all.size());
		// The favourite heads the list, then the ordinary orders newest first: 18 is 82 minutes
		// old, 17 is 83.
		assertEquals(Arrays.asList(1, 18, 17), orderIds(all).subList(0, 3));
		assertEquals(4, (int) orderIds(all).get(15)); // orders 2 and 3 dropped
		assertEquals(1, history.getNumFavorite());
		assertEquals(18, history.getHistoryByOrderId(18).OrderId);

		// a favourite turned ordinary counts again: the oldest of 16 goes
		HistoryModel favourite = history.getHistoryByOrderId(1);
		favourite.Favorite = false;
		history.update(favourite);
		assertEquals(15, history.getAllCount());
		// At 1000 minutes order 1 is itself the oldest of the 16, so it is the one removed.
		assertEquals(null, history.getHistoryByOrderId(1));
	}

	@Test
	public void addressesCitiesStreetsAndSettings() throws Exception {
		DatabaseHelper db = HelperFactory.getHelper();
		AddressesDao addresses = db.getAddressesDao();
		addresses.setList(Arrays.asList(address("Тверская улица", "1", "2"), address("улица Арбат", "5", "")));
		addresses.setList(Arrays.asList(address("Тверская улица", "1", "2"), address("улица Арбат", "5", "3")));
		// Adding keeps what was stored: the repeated Тверская entry counts once and the two Арбат
		// entries, which differ only in porch, count twice, giving 3.
		assertEquals(3, addresses.getList().size());
		addresses.setList(null);
		// A null list leaves the stored addresses untouched.
		assertEquals(3, addresses.getList().size());

		db.getCitiesDao().setList(Arrays.asList(city(101, "Москва"), city(102, "Подольск")));
		db.getCitiesDao().setList(Arrays.asList(city(103, "Химки")));
		List<ClientCities> cities = db.getCitiesDao().getList();
		// Cities are replaced wholesale, so only the last list remains.
		assertEquals(1, cities.size());
		assertEquals("Химки", cities.get(0).Name);
		// city() gives 55.9 only to id 103, so this shows the latitude was stored with the city.
		assertEquals(55.9, cities.get(0).Latitude, 0);

		StreetDao streets = db.getStreetDao();
		streets.setList(Arrays.asList(street(1, "Тверская улица"), street(2, "улица Арбат")), "101");
		streets.setList(Arrays.asList(street(11, "Крещатик")), "201");
		streets.setList(Arrays.asList(street(3, "Новый Арбат")), "101");
		// Streets are kept per city key: a new list for 101 replaces its old one, 201 keeps its
		// own, and an unknown key gives an empty list.
		assertEquals("[Новый Арбат]", streets.getList("101").toString());
		assertEquals("[Крещатик]", streets.getList("201").toString());
		assertEquals("[]", streets.getList("104").toString());

		SettingsDao settings = db.getSettingsDao();
		settings.setValue(SettingsDao.DRIVER_NEED_NAME, 3);
		settings.setValue(SettingsDao.DRIVER_NEED_NAME, 10);
		settings.setValue(SettingsDao.DRIVER_COUNT_NAME, "много");
		assertEquals(10, settings.getIntValue(SettingsDao.DRIVER_NEED_NAME));
		assertEquals("много", settings.getValue(SettingsDao.DRIVER_COUNT_NAME));
		// A non-numeric value reads as 0 through getIntValue, and a name never set reads as 0 or
		// an empty string.
		assertEquals(0, settings.getIntValue(SettingsDao.DRIVER_COUNT_NAME));
		assertEquals(0, settings.getIntValue(SettingsDao.ACTIVE_DRIVER_COUNT_NAME));
		assertEquals("", settings.getValue(SettingsDao.ACTIVE_DRIVER_COUNT_NAME));
		// Setting a name twice updates its row, so only two rows exist.
		assertEquals(2, settings.queryForAll().size());
	}

	private static AddressModel address(String street, String building, String porch) {
		AddressModel a = new AddressModel();
		a.Street = street;
		a.Building = building;
		a.Porch = porch;
		return a;
	}

	private static ClientCities city(int id, String name) {
		ClientCities c = new ClientCities();
		c.Id = id;
		c.Name = name;
		c.Latitude = id == 103 ? 55.9 : 55.7;
		return c;
	}

	private static Street street(int id, String name) {
		Street s = new Street();
		s.Id = id;
		s.Name = name;
		return s;
	}

	@Test
	public void expandableAdapterShowsGroupsAndChildrenThroughItsLayouts() {
		SimpleExpandableListAdapter<String, Integer> adapter = new SimpleExpandableListAdapter<String, Integer>(app,
				R.layout.simple_dropdown_item_1line, R.layout.autocomplite_dropdown_row);
		assertEquals(0, adapter.addGroup("Москва"));
		assertEquals(1, adapter.addGroup("Киев"));
		// Child indexes count within their group: group 1's first child gets 0, and so does group
		// 0's later.
		assertEquals(0, adapter.addChild(1, 201));
		assertEquals(1, adapter.addChild(1, 202));
		assertEquals(0, adapter.addChild(0, 101));
		assertEquals(2, adapter.getGroupCount());
		assertEquals(1, adapter.getChildrenCount(0));
		assertEquals(2, adapter.getChildrenCount(1));
		assertEquals("Киев", adapter.getGroup(1));
		assertEquals(202, (int) adapter.getChild(1, 1));
		assertTrue(adapter.getChildId(1, 0) != adapter.getChildId(0, 0));

		FrameLayout parent = new FrameLayout(app);
		TextView group = (TextView) adapter.getGroupView(1, false, null, parent);
		assertEquals("Киев", group.getText().toString());
		assertEquals(android.R.id.text1, group.getId());
		// A passed convertView is reused and rebound, so the same TextView now shows group 0.
		assertEquals(group, adapter.getGroupView(0, true, group, parent));
		assertEquals("Москва", group.getText().toString());
		TextView child = (TextView) adapter.getChildView(1, 1, true, null, parent);
		assertEquals("202", child.getText().toString());
		// The group layout's TextView has android.R.id.text1 as its id, while the child row's view
		// has none.
		assertEquals(View.NO_ID, child.getId());
	}
}
