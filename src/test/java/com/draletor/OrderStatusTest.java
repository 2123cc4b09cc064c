/*
 * Drives the order executor service and the screens bound to it after an offer has been assigned.
 * runService() goes through order() and assign(), builds the service from the intent the price
 * list started, and registers its LocalBinder so every bindService for the service's intent
 * receives it; tests then read the order state through that binder. The server is moved on with
 * serverStep, main-looper time with later(), and rings are counted from the service's log lines.
 * Tests that leave an order open cancel it at the end so the driver is free for the next test.
 */
package com.draletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.draletor.activity.InfoDialogActivity_;
import com.draletor.activity.MyApp;
import com.draletor.activity.OrderMapActivity_;
import com.draletor.activity.PriceListActivity_;
import com.draletor.activity.R;
import com.draletor.activity.RatingActivity_;
import com.draletor.activity.StatusOrderActivity_;
import com.draletor.client.OrderExecutorService;
import com.draletor.client.OrderExecutorService_;
import com.draletor.service.model.OrderStatusEnum;
import com.draletor.service.model.Price;
import com.draletor.service.model.StatusOrder;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

public class OrderStatusTest extends OrderFlowBase {
	/**
	 * The price list from order(); its shadow holds both the service start and the next activity
	 * start.
	 */
	private PriceListActivity_ list;
	private int id;
	private Price price;
	/**
	 * Kept so tests can destroy the service or hand it a second order through onStartCommand.
	 */
	private ServiceController<OrderExecutorService_> service;
	/**
	 * The service's binder; status() and the waits read the current StatusOrder through it.
	 */
	private OrderExecutorService.LocalBinder binder;

	/** An assigned order, and the service the price list started, as Android starts and binds it. */
	private void runService() throws Exception {
		list = order();
		id = orderOf(list).Id;
		price = assign(list);
		// Enabled before the service is created, so the service finds the GPS provider on.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Intent intent = shadowOf(list).getNextStartedService();
		// No flags and start id 1; the second-order test delivers its order as start id 2.
		service = Robolectric.buildService(OrderExecutorService_.class, intent).create().startCommand(0, 1);
		bindable(intent);
		// The first status comes from an asynchronous poll, so the tests begin only once the
		// binder has one.
		waitFor(() -> binder.getStatusOrder() != null);
	}

	/** Screens bind with BIND_AUTO_CREATE, which gets them the (created) service's binder. */
	private void bindable(Intent intent) {
		// Calling onBind directly yields the binder Android would hand to a bound screen.
		binder = (OrderExecutorService.LocalBinder) service.get().onBind(intent);
		// From here on, a bindService for the intent the screens build gets this binder and
		// component, as BIND_AUTO_CREATE would.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new OrderExecutorService_.IntentBuilder_(app).get(),
				new ComponentName(app, OrderExecutorService_.class), binder);
	}

	private OrderStatusEnum status() {
		// Throws NullPointerException while no status has arrived, which is why callers wait for
		// one first.
		return binder.getStatusOrder().Status;
	}

	private static void later(int seconds) {
		// Advances the main looper's clock and runs what falls due, so delayed screen updates and
		// timers fire without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** The service rings through its ringtone, which Robolectric lacks: each ring logs that. */
	private static long rings() {
		// Counts every ring logged so far in the test, so callers compare counts before and after
		// rather than absolute numbers.
		return ShadowLog.getLogsForTag("OrderExecutorService").stream().filter(l -> l.msg.equals("ringtone == null")).count();
	}

	private boolean pollsStopped() {
		// Each queued entry is a scheduled Future; allMatch is also true for an empty queue, so a
		// drained executor counts as stopped.
		return client.getPeriodicTaskExecuter().getQueue().stream().allMatch(task -> ((Future<?>) task).isCancelled());
	}

	@Test
	public void theServicePollsWithTheDeviceLocationAndNotifiesWithoutAScreen() throws Exception {
		runService();
		// The first status after assignment is WentToCustomer.
		assertEquals(OrderStatusEnum.WentToCustomer, status());
		assertEquals(id, binder.getOrderInfo().Id);
		// One addRef and one release leave no screen holding the binder, and the service then
		// shows its ongoing notification leading to the status screen.
		binder.addRef();
		binder.release();
		NotificationManager notifications = (NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		assertEquals(1, shown.size());
		assertTrue((shown.get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(StatusOrderActivity_.class.getName(),
				shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
		// A new reference, as when a screen binds again, removes that notification.
		binder.addRef();
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		// The device fix must show up as the Latitude of a later GetStatusOrder request, so polls
		// carry the device location.
		shadowOf(locations).simulateLocation(location(55.76, 37.61));
		idle();
		waitFor(() -> standIns().taxi().lastRequest("GetStatusOrder").get("Latitude").getAsDouble() == 55.76);
		cancel(id);
	}

	@Test
	public void theStatusScreenShowsTheOrderAndCancelsIt() throws Exception {
		runService();
		StatusOrderActivity_ screen = startNext(list, StatusOrderActivity_.class);
		// Gives the screen's delayed refresh time to run before its fields are read.
		later(3);
		// Price and rating are shown with two decimals in the default locale, so 350.0 appears as
		// 350.00.
		assertEquals(String.format("%.2f", price.Price), text(screen, R.id.tvStatusPrice));
		assertEquals(string(R.string.after_text) + " " + price.ComingOn + " " + string(R.string.min_text), text(screen, R.id.tvStatusComingOn));
		assertEquals(String.format("%.2f", price.Rating), text(screen, R.id.tvStatusRating));
		assertEquals(string(R.string.driver_tel_text) + " " + price.DriverTel, text(screen, R.id.tvStatusDriverTel));
		waitFor(() -> ((ImageView) screen.findViewById(R.id.ivStatusDriverPhoto)).getDrawable() != null);
		// The building follows the street after bld., and the empty porch leaves only the trailing
		// space.
		assertEquals("Тверская улица bld.7 ", text(screen, R.id.lblAddressFrom));
		assertEquals(string(R.string.temp_string), text(screen, R.id.lblNote));
		assertEquals(string(R.string.eWentToCustomer), text(screen, R.id.lblStatusOrder));
		assertEquals(new SimpleDateFormat("dd/MM HH:mm", Locale.getDefault()).format(binder.getStatusOrder().DateCreate),
				text(screen, R.id.lblDateCreate));
		// Right after assignment cancelling is still allowed; 30 seconds later the text says it no
		// longer is.
		assertTrue(text(screen, R.id.lblStatusTextToCancel).startsWith(string(R.string.can_cancel_order)));
		later(30);
		assertEquals(string(R.string.can_not_cancel_order), text(screen, R.id.lblStatusTextToCancel));

		screen.findViewById(R.id.tvStatusCancelOrder).performClick();
		assertEquals(string(R.string.cancel_order_question), dialogMessage());
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming sends CancelOrder with this order's id, and the service then reports
		// OrderCanceled.
		waitFor(() -> status() == OrderStatusEnum.OrderCanceled);
		assertEquals(id, standIns().taxi().lastRequest("CancelOrder").get("OrderId").getAsInt());
		later(3);
		// The status's CloseOrderDescription is shown in a dialog, and the cancel button turns
		// into a way back to the main screen.
		assertEquals(binder.getStatusOrder().CloseOrderDescription, dialogMessage());
		assertEquals(string(R.string.go_to_main), text(screen, R.id.tvStatusCancelOrder));
		assertEquals(View.GONE, screen.findViewById(R.id.lblStatusTextToCancel).getVisibility());
		// A cancelled order stops the client's polling.
		assertTrue(pollsStopped());
	}

	@Test
	public void theCarArrivedDialogStopsTheRingAndTheExecutedOrderAsksForARating() throws Exception {
		runService();
		StatusOrderActivity_ screen = startNext(list, StatusOrderActivity_.class);
		// One server step moves the order from WentToCustomer to WaitingCustomer, which raises the
		// car-arrived dialog.
		serverStep(id);
		waitFor(() -> status() == OrderStatusEnum.WaitingCustomer);
		later(3);
		assertEquals(string(R.string.eCarArrived), dialogMessage());
		long rung = rings();
		// With the dialog open, five seconds bring exactly one more ring.
		later(5);
		assertEquals(rung + 1, rings());
		// The negative button stops the ringing: ten more seconds add none.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		later(10);
		assertEquals(rung + 1, rings());

		// Two more steps reach OrderExecuted, which stops polling and opens the rating screen with
		// the order id and the driver's Uid.
		serverStep(id);
		serverStep(id);
		waitFor(() -> status() == OrderStatusEnum.OrderExecuted);
		assertTrue(pollsStopped());
		later(3);
		Intent rating = shadowOf(screen).getNextStartedActivity();
		assertEquals(RatingActivity_.class.getName(), rating.getComponent().getClassName());
		assertEquals(id, rating.getIntExtra("mOrderId", 0));
		assertEquals(price.Uid, rating.getStringExtra("mDriverUid"));
		assertEquals(string(R.string.go_to_main), text(screen, R.id.tvStatusCancelOrder));
	}

	@Test
	public void theStatusScreenRestoresTheOfferAndItsButtonsLeadOn() throws Exception {
		// No service run here: the screen gets this offer through MyApp.sPriceForInfo.
		Price offer = new Price();
		offer.Description = "Kia Rio";
		offer.Price = 350.0;
		offer.ComingOn = 7;
		offer.Rating = 4.25;
		offer.DriverTel = "+79160000102";
		MyApp.sPriceForInfo = offer;
		// Created but never started, so it holds no order; bindable(null) only registers its
		// binder.
		service = Robolectric.buildService(OrderExecutorService_.class).create();
		bindable(null);
		// The first screen reads the static offer; the second, started after the field is cleared,
		// must still show the same offer.
		start(StatusOrderActivity_.class);
		MyApp.sPriceForInfo = null;
		StatusOrderActivity_ screen = start(StatusOrderActivity_.class);
		assertEquals(String.format("%.2f", 350.0), text(screen, R.id.tvStatusPrice));
		assertEquals(String.format("%.2f", 4.25), text(screen, R.id.tvStatusRating));
		assertEquals(string(R.string.driver_tel_text) + " +79160000102", text(screen, R.id.tvStatusDriverTel));

		screen.findViewById(R.id.btnMap).performClick();
		assertEquals(OrderMapActivity_.class, next(screen));
		screen.findViewById(R.id.ivInfoIcon).performClick();
		assertEquals(InfoDialogActivity_.class, next(screen));
		screen.findViewById(R.id.tvStatusDriverTel).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		// The phone row dials the driver's number directly with ACTION_CALL.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+79160000102", call.getDataString());
		screen.findViewById(R.id.btnHelp).performClick();
		// Help leads to the home screen.
		assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void theOrderMapShowsTheDriverFromTheService() throws Exception {
		runService();
		StatusOrderActivity_ screen = startNext(list, StatusOrderActivity_.class);
		screen.findViewById(R.id.btnMap).performClick();
		OrderMapActivity_ map = startNext(screen, OrderMapActivity_.class);
		// The last ItemizedIconOverlay on the map is taken as the driver markers; with none,
		// assertDriverAt fails with NullPointerException.
		ItemizedIconOverlay<?> markers = null;
		for (Overlay overlay : ((MapView) map.findViewById(R.id.map)).getOverlays())
			if (overlay instanceof ItemizedIconOverlay)
				markers = (ItemizedIconOverlay<?>) overlay;
		StatusOrder first = binder.getStatusOrder();
		later(3);
		assertDriverAt(markers, first);
		// Waits for a newer StatusOrder object from a later poll, then checks that the marker
		// moved to its position.
		waitFor(() -> binder.getStatusOrder() != first);
		later(3);
		assertDriverAt(markers, binder.getStatusOrder());
		// the device's own position is followed every 5 s, however little it moves
		assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).stream()
				.anyMatch(r -> r.getIntervalMillis() == 5000 && r.getMinUpdateDistanceMeters() == 0));
		cancel(id);
	}

	/** One step on from the order's first status the driver waits, and the service rings for it. */
	private void ringsOnceItsDriverWaits(int order) throws Exception {
		// A second order's first status arrives only after the service restarts for it, so the
		// ring count is taken after that.
		waitFor(() -> binder.getStatusOrder() != null);
		long rung = rings();
		serverStep(order);
		waitFor(() -> rings() > rung);
	}

	@Test
	public void aSecondOrderInTheRunningServiceStartsFromItsOwnStatusAndRings() throws Exception {
		runService();
		ringsOnceItsDriverWaits(id);
		// Steps the server until it reports OrderExecuted, ending the first order.
		while (serverStep(id).Status != OrderStatusEnum.OrderExecuted)
			;
		waitFor(() -> status() == OrderStatusEnum.OrderExecuted);

		PriceListActivity_ second = order();
		int secondId = orderOf(second).Id;
		assign(second);
		// The second order goes to the service that is already running, as start id 2; its old
		// status must be cleared before the new order's first one arrives.
		service.get().onStartCommand(shadowOf(second).getNextStartedService(), 0, 2);
		assertNull(binder.getStatusOrder());
		ringsOnceItsDriverWaits(secondId);
		assertEquals(secondId, binder.getOrderInfo().Id);
		cancel(secondId);
	}

	@Test
	public void aDestroyedServiceRingsNoMore() throws Exception {
		runService();
		ringsOnceItsDriverWaits(id);
		// After destroy no more rings are logged, even over ten seconds.
		service.destroy();
		long rung = rings();
		later(10);
		assertEquals(rung, rings());
		cancel(id);

		// a poll still in flight when the service goes brings the driver's wait
		runService();
		// The service is destroyed first; performStatusOrder then gets the WaitingCustomer status
		// directly, as a late poll result would, and the count must stay at the earlier rung.
		service.destroy();
		StatusOrder waiting;
		while ((waiting = serverStep(id)).Status != OrderStatusEnum.WaitingCustomer)
			;
		service.get().performStatusOrder(waiting);
		later(10);
		assertEquals(rung, rings());
		cancel(id);
	}

	/**
	 * Compares microdegrees through GeoPoint, so the check does not hang on floating-point noise;
	 * exactly one marker is expected.
	 */
	private static void assertDriverAt(ItemizedIconOverlay<?> markers, StatusOrder status) {
		assertEquals(1, markers.size());
		GeoPoint at = markers.getItem(0).getPoint();
		assertEquals(new GeoPoint(status.LatitudeDriver, status.LongitudeDriver).getLatitudeE6(), at.getLatitudeE6());
		assertEquals(new GeoPoint(status.LatitudeDriver, status.LongitudeDriver).getLongitudeE6(), at.getLongitudeE6());
	}
}
