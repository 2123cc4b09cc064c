/*
 * Shared setup and steps for the order-flow tests. Before each test the client gets a country,
 * area, city, phone and two numbered streets, and the settings table gets the driver counts the
 * price list shows; after each test the client's periodic executor is shut down. order() fills the
 * form's From address, requests offers and builds the price list from the intent the form started;
 * assign() then picks and confirms that list's first offer. The static helpers read and write the
 * address fragments' fields and lay out the offer list. serverStep and cancel post straight to the
 * server with the same PHONE the client registered, so they act on the client's own orders.
 */
package com.draletor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draletor.activity.CreateOrderActivity_;
import com.draletor.activity.MyApp;
import com.draletor.activity.PriceListActivity_;
import com.draletor.activity.R;
import com.draletor.service.Service;
import com.draletor.service.model.GetStatusOrderRequest;
import com.draletor.service.model.OrderInfo;
import com.draletor.service.model.Price;
import com.draletor.service.model.StatusOrder;
import com.draletor.service.model.Street;
import com.draletor.service.request.CancelOrderRequest;
import com.draletor.sql.HelperFactory;
import com.draletor.sql.SettingsDao;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.junit.Before;

/** A client set up in Москва, as the settings screen leaves it, and the steps of an order. */
public abstract class OrderFlowBase extends AppTestBase {
	/**
	 * Both the client's registered number and the number in the direct server requests below, so
	 * those requests reach the orders this client made.
	 */
	static final String PHONE = "+79161234567";
	/**
	 * Fragment ids of the From and To address blocks on the order form; field() looks a view up
	 * inside one of them.
	 */
	static final int FROM = R.id.addressFromFragment, TO = R.id.addressToFragment;
	/**
	 * Shadowed by Robolectric: form() switches its GPS provider and OrderStatusTest feeds it fixes
	 * through simulateLocation.
	 */
	protected LocationManager locations;
	/** The last price list opened by order(), to be destroyed as Android does once it finishes. */
	protected ActivityController<PriceListActivity_> priceList;

	/**
	 * Runs before every subclass test. PriceListTest reads these counts back: DriverNeed 3 appears
	 * in the drivers-needed text, and DriverCount 5 appears once a test raises DriverNeed.
	 */
	@Before
	public void settledClient() {
		client.setCountry("Россия");
		client.setArea("Московская область");
		client.setCity("Москва");
		client.setPhoneNumber(PHONE);
		SettingsDao settings = HelperFactory.getHelper().getSettingsDao();
		settings.setValue("DriverCount", 5);
		settings.setValue("ActiveDriverCount", 4);
		settings.setValue("DriverNeed", 3);
		// Ids are 1-based list positions: Тверская улица gets 1 and улица Арбат gets 2.
		List<Street> streets = new ArrayList<Street>();
		for (String name : new String[] { "Тверская улица", "улица Арбат" }) {
			Street street = new Street();
			street.Id = streets.size() + 1;
			street.Name = name;
			streets.add(street);
		}
		client.setStreetList(streets, "Москва", "hash");
		locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// A static field outlives one test's activities, so an offer a previous test put there is
		// cleared.
		MyApp.sPriceForInfo = null;
	}

	/** The polls run on the client's executor, which outlives the test's activities. */
	@After
	public void stopPolls() {
		// shutdownNow also interrupts running tasks, so no poll started by an activity of this
		// test keeps running into the next one.
		client.getPeriodicTaskExecuter().shutdownNow();
	}

	/**
	 * The provider state is set before the form starts, so the form sees it from its first
	 * creation.
	 */
	CreateOrderActivity_ form(boolean gps) {
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
		return start(CreateOrderActivity_.class);
	}

	/**
	 * Both address fragments hold fields with the same ids, so the lookup goes through the
	 * fragment's own view; a missing fragment or view ends in NullPointerException.
	 */
	static View field(Activity form, int fragment, int field) {
		return ((FragmentActivity) form).getSupportFragmentManager().findFragmentById(fragment).getView().findViewById(field);
	}

	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	/**
	 * Street, building and porch, in the same order as fill()'s arguments.
	 */
	static String[] address(Activity form, int fragment) {
		return new String[] { text(field(form, fragment, R.id.editStreet)), text(field(form, fragment, R.id.editBuilding)),
				text(field(form, fragment, R.id.editPorch)) };
	}

	static void fill(Activity form, int fragment, String street, String building, String porch) {
		((TextView) field(form, fragment, R.id.editStreet)).setText(street);
		((TextView) field(form, fragment, R.id.editBuilding)).setText(building);
		((TextView) field(form, fragment, R.id.editPorch)).setText(porch);
	}

	/**
	 * Stamps the fix with the current time; a new Location otherwise has time 0.
	 */
	static Location location(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** A typed order sent from the form, and the price list it opens. */
	PriceListActivity_ order() throws Exception {
		// GPS is off, so the From address is only what fill() types.
		CreateOrderActivity_ form = form(false);
		fill(form, FROM, "Тверская улица", "7", "");
		// Requesting offers finishes the form and starts the price list; the test takes that start
		// intent instead of letting Robolectric run it.
		form.findViewById(R.id.btnRequestProposal).performClick();
		waitFor(form::isFinishing);
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(PriceListActivity_.class.getName(), next.getComponent().getClassName());
		// Built from the form's own intent, so the list gets the order extras the form set;
		// setup() takes it through create, start and resume, and the controller is kept for
		// assign().
		priceList = Robolectric.buildActivity(PriceListActivity_.class, next).setup();
		return priceList.get();
	}

	/**
	 * The order reaches the price list in its intent under the extra mOrderInfo.
	 */
	static OrderInfo orderOf(Activity list) {
		return (OrderInfo) list.getIntent().getSerializableExtra("mOrderInfo");
	}

	static ListView offers(Activity list) throws Exception {
		ListView view = (ListView) list.findViewById(R.id.lsPrice);
		// Offers arrive by polling, so the adapter may still be empty right after the activity
		// starts.
		waitFor(() -> view.getAdapter().getCount() > 0);
		// the rows, as the next frame on a device would lay them out
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		return view;
	}

	static void tap(ListView offers, int row) {
		// performItemClick needs the row's child view, which exists only after offers() has
		// measured and laid out the list.
		offers.performItemClick(offers.getChildAt(row), row, offers.getAdapter().getItemId(row));
	}

	/** Picks the first offer and confirms it; the price list then hands over to the service and the status screen. */
	Price assign(PriceListActivity_ list) throws Exception {
		ListView offers = offers(list);
		tap(offers, 0);
		list.findViewById(R.id.btnOk).performClick();
		// OK raises a confirmation dialog; its positive button assigns the chosen driver.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(list::isFinishing);
		priceList.destroy();
		// The first adapter item is the offer tapped at row 0 above.
		return (Price) offers.getAdapter().getItem(0);
	}

	/** The server's side: the driver moves one step on the order. */
	static StatusOrder serverStep(int orderId) {
		GetStatusOrderRequest request = new GetStatusOrderRequest();
		request.PhoneNumber = PHONE;
		request.OrderId = orderId;
		// Returns the status the server reports, taken from the response's Context field; tests
		// call this in loops until a wanted status comes back.
		return Service.makePostRequest(request, "GetStatusOrder", Service.GetStatusOrderResponse.class).Context;
	}

	/** Frees the driver for the next test. */
	static void cancel(int orderId) {
		CancelOrderRequest request = new CancelOrderRequest();
		request.PhoneNumber = PHONE;
		request.OrderId = orderId;
		Service.makePostRequest(request, "CancelOrder", Service.EmptyResponse.class);
	}
}
