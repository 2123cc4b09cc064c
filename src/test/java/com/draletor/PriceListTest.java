/*
 * Tests the price list that order() opens. Confirming a chosen offer records the driver on the
 * server and in the history table, then starts the executor service and the status screen. OK with
 * no offer chosen asks for one, while Back or the cancel button cancels the order on the server.
 * Replacing the offers resets the choice and the photo of a reused row. The info screen shows an
 * offer's details and hides the rows for details the offer lacks.
 */
package com.draletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.draletor.activity.InfoDialogActivity_;
import com.draletor.activity.MyApp;
import com.draletor.activity.PriceListActivity_;
import com.draletor.activity.R;
import com.draletor.activity.StatusOrderActivity_;
import com.draletor.client.OrderExecutorService_;
import com.draletor.service.model.OrderInfo;
import com.draletor.service.model.Price;
import com.draletor.sql.HelperFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PriceListTest extends OrderFlowBase {

	@Test
	public void theChosenOfferIsAssignedAndHandedToTheService() throws Exception {
		PriceListActivity_ list = order();
		int id = orderOf(list).Id;
		// DriverNeed 3 from the setup appears in the drivers-needed text, and the rating text
		// stays empty.
		assertEquals(string(R.string.drivers_need_text, 3), text(list, R.id.tvDriversCount));
		assertEquals("", text(list, R.id.tvPriceListRatinText));
		ListView offers = offers(list);
		// Row 1, not 0, so the check proves the tapped offer is the one sent; the tapped row gets
		// the pressed_orange background.
		tap(offers, 1);
		assertEquals(app.getResources().getColor(R.color.pressed_orange),
				((ColorDrawable) offers.getChildAt(1).getBackground()).getColor());
		Price price = (Price) offers.getAdapter().getItem(1);

		list.findViewById(R.id.btnOk).performClick();
		assertEquals(string(R.string.selected_driver_question_format, price.Description), dialogMessage());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(list::isFinishing);
		// The assignment request carries the chosen driver's Uid, and the local history row for
		// this order stores it too.
		assertEquals(price.Uid, standIns().taxi().lastRequest("SetDeviceOrder").get("DriverUid").getAsString());
		assertEquals(price.Uid, HelperFactory.getHelper().getHistoryDao().getHistoryByOrderId(id).DriverUid);
		Intent service = shadowOf(list).getNextStartedService();
		assertEquals(OrderExecutorService_.class.getName(), service.getComponent().getClassName());
		// The service gets the whole OrderInfo under OrderInfoExtras, with the price list's order
		// id.
		assertEquals(id, ((OrderInfo) service.getSerializableExtra("OrderInfoExtras")).Id);
		assertEquals(StatusOrderActivity_.class, next(list));
		cancel(id);
	}

	@Test
	public void okWantsAnOfferAndBackOrCancelCancelTheOrder() throws Exception {
		// With DriverNeed 10 the list shows the current-drivers text with DriverCount 5 instead.
		HelperFactory.getHelper().getSettingsDao().setValue("DriverNeed", 10);
		PriceListActivity_ list = order();
		assertEquals(string(R.string.drivers_current_text, 5), text(list, R.id.tvPriceListRatinText));
		// OK before any tap only asks to select an offer.
		list.findViewById(R.id.btnOk).performClick();
		assertEquals(string(R.string.select_one_offer), dialogMessage());
		// the sound plays once for each poll that brings new offers, not once per offer
		ListView offers = offers(list);
		waitFor(() -> offers.getAdapter().getCount() >= 4);
		// At least four offers have arrived, yet only two rings are logged under the
		// PriceListActivity tag.
		assertEquals(2, ShadowLog.getLogsForTag("PriceListActivity").stream().filter(l -> l.msg.equals("ringtone == null")).count());

		// Back cancels the order on the server before the list finishes.
		list.onBackPressed();
		waitFor(list::isFinishing);
		assertEquals(orderOf(list).Id, standIns().taxi().lastRequest("CancelOrder").get("OrderId").getAsInt());
		PriceListActivity_ other = order();
		other.findViewById(R.id.btnCancelOrder).performClick();
		waitFor(other::isFinishing);
		assertEquals(orderOf(other).Id, standIns().taxi().lastRequest("CancelOrder").get("OrderId").getAsInt());
	}

	@Test
	public void aNewListTakesNoChoiceOrPhotoFromTheOldOne() throws Exception {
		PriceListActivity_ list = order();
		ListView offers = offers(list);
		View row = offers.getChildAt(0);
		ImageView photo = row.findViewById(R.id.ivPriceListDriverPhoto);
		waitFor(() -> photo.getDrawable() != null);
		// Stops polling and waits for running polls to end, so no fresh offers replace the one set
		// by hand below.
		client.getPeriodicTaskExecuter().shutdownNow();
		client.getPeriodicTaskExecuter().awaitTermination(10, TimeUnit.SECONDS);
		idle();

		// an offer without a photo, whose id (the hash of an empty Uid) is 0
		Price bare = new Price();
		bare.Uid = "";
		bare.Rating = 4.5;
		// Replaces all offers with the single bare one.
		list.setPriceList(new ArrayList<Price>(Collections.singletonList(bare)));
		idle();
		// the list hands the row it had back to the adapter for the new offer
		offers.getAdapter().getView(0, row, offers);
		// The reused row must not keep the previous offer's photo.
		assertNull(photo.getDrawable());
		// OK with the new list asks for an offer again, so no choice is carried over.
		list.findViewById(R.id.btnOk).performClick();
		assertEquals(string(R.string.select_one_offer), dialogMessage());
		cancel(orderOf(list).Id);
	}

	@Test
	public void theInfoIconShowsThatOffer() throws Exception {
		PriceListActivity_ list = order();
		ListView offers = offers(list);
		Price price = (Price) offers.getAdapter().getItem(0);
		// The info icon inside row 0 opens the info screen for that row's offer, without selecting
		// the row.
		offers.getChildAt(0).findViewById(R.id.ivPriceListInfo).performClick();
		InfoDialogActivity_ info = startNext(list, InfoDialogActivity_.class);
		assertEquals(price.Year + " " + price.Description, text(info, R.id.tvInfoCarDescription));
		// The price row is the price_ label followed by the price with two decimals.
		assertEquals(String.format("%s %.2f", string(R.string.price_), price.Price), text(info, R.id.tvInfoPrice));
		assertEquals(string(R.string.date_supply_with_after_text) + " " + price.ComingOn + " " + string(R.string.min_text),
				text(info, R.id.tvInfoComingOn));
		assertEquals(string(R.string.car_number) + " " + price.NumberCar, text(info, R.id.tvInfoNumberCar));
		assertEquals(string(R.string.completed_orders) + price.OrderCount, text(info, R.id.tvInfoNumOrders));
		// All four photos must load before the dialog is closed.
		for (int photo : new int[] { R.id.ivInfoCarPhoto, R.id.ivInfoDriverPhoto, R.id.ivInfoNumberPhoto, R.id.ivInfoDocumetsPhoto })
			waitFor(() -> ((ImageView) info.findViewById(photo)).getDrawable() != null);
		info.findViewById(R.id.btnInfoOk).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void infoHidesWhatTheOfferLacks() throws Exception {
		Price price = new Price();
		price.Description = "Kia Rio";
		price.Year = "2015";
		price.Rating = 4.5;
		price.TariffDescription = "Посадка 100, 20 за км";
		// The info screen takes its offer from MyApp.sPriceForInfo.
		MyApp.sPriceForInfo = price;
		InfoDialogActivity_ info = start(InfoDialogActivity_.class);
		// A tariff description is shown in place of a numeric price.
		assertEquals("Посадка 100, 20 за км", text(info, R.id.tvInfoPrice));
		assertEquals(string(R.string.rating) + " 4.5", text(info, R.id.tvInfoRating));
		// Coming time, car number and order count are left unset, so their rows are hidden.
		for (int row : new int[] { R.id.tvInfoComingOn, R.id.tvInfoNumberCar, R.id.tvInfoNumOrders })
			assertEquals(View.GONE, info.findViewById(row).getVisibility());
		// The static field still holds this same object, so changing it changes what the next
		// screen reads: a zero rating and no tariff hide both rows.
		price.Rating = 0.0;
		price.TariffDescription = null;
		InfoDialogActivity_ bare = start(InfoDialogActivity_.class);
		assertEquals(View.GONE, bare.findViewById(R.id.tvInfoRating).getVisibility());
		assertEquals(View.GONE, bare.findViewById(R.id.tvInfoPrice).getVisibility());
	}
}
