/*
 * Covers the order form from pickup to sent order. It checks that the device location fills the
 * pickup and a confirmed order reaches the server, history and price list. It also checks the
 * location wait, how the form validates addresses, how typed addresses are stored and offered
 * again, and how a refusal or a dead server is shown. Every test reads the results through the
 * main looper with waitFor, since requests and lookups finish in the background.
 */
package com.draletor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.draletor.activity.CreateOrderActivity_;
import com.draletor.activity.PriceListActivity_;
import com.draletor.activity.R;
import com.draletor.service.model.OrderInfo;
import com.draletor.sql.HelperFactory;
import com.draletor.sql.model.HistoryModel;
import com.draletor.utils.WaitGpsDialog;
import com.google.gson.JsonObject;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CreateOrderTest extends OrderFlowBase {

	@Test
	public void orderFromTheDeviceLocationOpensThePriceList() throws Exception {
		CreateOrderActivity_ form = form(true);
		assertEquals(string(R.string.active_drivers_format, 4, 5), text(form, R.id.lblDriverCount));
		assertEquals("Москва", text(form, R.id.lblCity));
		Dialog wait = ShadowDialog.getLatestDialog();
		// The form waits for a location behind its WaitGpsDialog.
		assertTrue(wait instanceof WaitGpsDialog && wait.isShowing());

		shadowOf(locations).simulateLocation(location(55.765, 37.605));
		// The simulated fix goes through a geocoding lookup before the pickup street fills.
		waitFor(() -> text(field(form, FROM, R.id.editStreet)).length() > 0);
		assertFalse(wait.isShowing());
		AlertDialog lookup = ShadowAlertDialog.getLatestAlertDialog();
		// The lookup's progress dialog has come and gone; its message shows which dialog it was.
		assertTrue(lookup instanceof ProgressDialog && !lookup.isShowing());
		assertEquals(string(R.string.determine_your_location), shadowOf(lookup).getMessage().toString());
		assertArrayEquals(new String[] { "Тверская улица*", "1", "" }, address(form, FROM));

		fill(form, TO, "улица Арбат", "10", "2");
		((EditText) form.findViewById(R.id.editNote)).setText("С ребёнком");
		form.findViewById(R.id.btnRequestProposal).performClick();
		waitFor(form::isFinishing);
		// Reads back the body of the last request recorded under CreateOrder.
		JsonObject sent = standIns().taxi().lastRequest("CreateOrder");
		// The request carries the street without the * that the form shows.
		assertEquals("Тверская улица", sent.get("AddressFrom").getAsString());
		assertEquals(55.765, sent.get("Latitude").getAsDouble(), 1e-6);
		assertEquals(PHONE, sent.get("PhoneNumber").getAsString());
		assertEquals("Москва", sent.get("City").getAsString());

		PriceListActivity_ list = startNext(form, PriceListActivity_.class);
		OrderInfo order = orderOf(list);
		// The order id taken from the price list finds the history row saved for this order.
		HistoryModel row = HelperFactory.getHelper().getHistoryDao().getHistoryByOrderId(order.Id);
		assertEquals("Тверская улица", row.AddressFrom);
		assertEquals("улица Арбат", row.AddressTo);
		assertEquals("С ребёнком", row.Note);
		// a geocoded pickup is not kept among the typed addresses
		assertTrue(HelperFactory.getHelper().getAddressesDao().getList().isEmpty());
	}

	@Test
	public void locationWaitEndsByHandAndIsSkippedForARepeatedOrder() throws Exception {
		CreateOrderActivity_ form = form(true);
		WaitGpsDialog wait = (WaitGpsDialog) ShadowDialog.getLatestDialog();
		// Choosing manual entry closes the wait, and a location that arrives afterwards no longer
		// fills the pickup street.
		wait.findViewById(R.id.btnManuallyEnter).performClick();
		assertFalse(wait.isShowing());
		shadowOf(locations).simulateLocation(location(55.765, 37.605));
		idle();
		assertEquals("", text(field(form, FROM, R.id.editStreet)));

		// a form closed while it waits stops waiting with it
		ActivityController<CreateOrderActivity_> closed = Robolectric.buildActivity(CreateOrderActivity_.class).setup();
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		closed.destroy();
		assertFalse(waiting.isShowing());
		// An empty listener list shows the destroyed form removed its location updates.
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

		HistoryModel past = new HistoryModel();
		past.DateCreate = new Date();
		past.AddressFrom = "Тверская улица";
		past.BuildingFrom = "7";
		past.PorchFrom = "1";
		past.AddressTo = "улица Арбат";
		past.BuildingTo = "10";
		past.PorchTo = "";
		past.Note = "Звонить";
		// ORMLite's create fills the generated HistoryId on past, which the repeat intent then
		// carries.
		HelperFactory.getHelper().getHistoryDao().create(past);
		// Clears the latest-dialog record, so the null check below sees only dialogs the new form
		// opens.
		ShadowDialog.reset();
		CreateOrderActivity_ repeat = start(CreateOrderActivity_.class,
				new CreateOrderActivity_.IntentBuilder_(app).mHistoryId(past.HistoryId).get());
		// A repeated order skips the location wait entirely and copies the stored fields.
		assertNull(ShadowDialog.getLatestDialog());
		assertArrayEquals(new String[] { "Тверская улица", "7", "1" }, address(repeat, FROM));
		assertArrayEquals(new String[] { "улица Арбат", "10", "" }, address(repeat, TO));
		assertEquals("Звонить", text(repeat, R.id.editNote));
	}

	@Test
	public void addressesAreCheckedBeforeAnOrderIsSent() throws Exception {
		CreateOrderActivity_ form = form(false);
		form.findViewById(R.id.btnRequestProposal).performClick();
		// Both missing pickup parts are reported at once, joined by \r\n; an empty destination is
		// not reported.
		assertEquals(string(R.string.enter_address_from) + "\r\n" + string(R.string.enter_building_from), dialogMessage());

		fill(form, FROM, "Тверская улица", "", "");
		form.findViewById(R.id.btnRequestProposal).performClick();
		assertEquals(string(R.string.enter_building_from), dialogMessage());

		// a geocoded street (marked *) needs no building; a typed destination street does
		fill(form, FROM, "Тверская улица*", "", "");
		fill(form, TO, "улица Арбат", "", "");
		form.findViewById(R.id.btnRequestProposal).performClick();
		// The form stays open and starts nothing while any check fails.
		assertEquals(string(R.string.enter_building_to), dialogMessage());
		assertFalse(form.isFinishing());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void typedAddressesAreSavedAndOfferedAgain() throws Exception {
		CreateOrderActivity_ form = form(false);
		AutoCompleteTextView street = (AutoCompleteTextView) field(form, FROM, R.id.editStreet);
		// The street field gets its suggestion adapter asynchronously, hence the wait.
		waitFor(() -> street.getAdapter() != null);
		ListAdapter suggestions = street.getAdapter();
		assertEquals(2, suggestions.getCount());
		assertEquals("улица Арбат", suggestions.getItem(1).toString());

		form.findViewById(R.id.btnFromHistory).performClick();
		// The history buttons show a toast while nothing is stored yet.
		assertEquals(string(R.string.history_is_empty), ShadowToast.getTextOfLatestToast());
		fill(form, FROM, "Тверская улица", "7", "1");
		fill(form, TO, "улица Арбат", "10", "");
		form.findViewById(R.id.btnRequestProposal).performClick();
		waitFor(form::isFinishing);
		// Both typed addresses, pickup and destination, are stored once the order goes out.
		assertEquals(2, HelperFactory.getHelper().getAddressesDao().getList().size());

		CreateOrderActivity_ next = form(false);
		next.findViewById(R.id.btnToHistory).performClick();
		// Stored addresses are listed as the street followed by bld. and ent. parts; the earlier
		// pickup comes first.
		assertEquals("Тверская улица bld. 7 ent. 1", dialog().getListView().getAdapter().getItem(0));
		shadowOf(dialog()).clickOnItem(0);
		assertArrayEquals(new String[] { "Тверская улица", "7", "1" }, address(next, TO));
		next.findViewById(R.id.btnFromHistory).performClick();
		// One stored list serves both fields: item 1 is the earlier destination.
		shadowOf(dialog()).clickOnItem(1);
		assertArrayEquals(new String[] { "улица Арбат", "10", "" }, address(next, FROM));
	}

	@Test
	public void aRefusalOrNoAnswerIsShown() throws Exception {
		// With this number the server refuses the order, and its reason fills the
		// create_order_banned text.
		client.setPhoneNumber("+79990000666");
		CreateOrderActivity_ form = form(false);
		fill(form, FROM, "Тверская улица", "7", "");
		form.findViewById(R.id.btnRequestProposal).performClick();
		String banned = string(R.string.create_order_banned, "Три ложных вызова подряд");
		waitFor(() -> banned.equals(dialogMessage()));

		client.setPhoneNumber(PHONE);
		// Port 1 on loopback has nothing listening, so the next request fails to connect.
		client.setUrl("http://127.0.0.1:1");
		// The refusal is dismissed first, so the wait below can only match the new error.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		form.findViewById(R.id.btnRequestProposal).performClick();
		waitFor(() -> string(R.string.services_connection_error).equals(dialogMessage()));
		assertFalse(form.isFinishing());
		assertNull(shadowOf(form).getNextStartedActivity());
	}
}
