/*
 * Shows a map that follows the user's location and puts a single marker where the order's driver
 * is. afterView builds the overlays once, and onStart then uses them. On start the activity binds
 * OrderExecutorService and runs a loop that reads the binder's order status every three seconds to
 * move the marker. onStop turns off location updates, unbinds the service and cancels the pending
 * loop run.
 */
package com.draletor.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.draletor.client.OrderExecutorService;
import com.draletor.client.OrderExecutorService_;
import com.draletor.service.model.StatusOrder;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.OverlayItem;

@EActivity(R.layout.order_map_activity)
public class OrderMapActivity extends BaseActivity {

	private final OrderExecutorConnection serviceConnection = new OrderExecutorConnection();
	/**
	 * Delay between two runs of updateUiTask.
	 */
	private static final long UPDATE_UI_DELAY_MS = 3000;
	/**
	 * Minimum time between the overlay's own-location updates.
	 */
	private static final long GPS_TIME_UPDATE_MS = 5000;

	@ViewById(R.id.map)
	protected MapView map;
	private MyLocationOverlay myLocationOverlay;
	private ItemizedIconOverlay<OverlayItem> markerOverlay;

	@AfterViews
	protected void afterView() {
		map.setMultiTouchControls(true);
		map.setUseDataConnection(true);
		map.getController().setZoom(15);
		myLocationOverlay = new MyLocationOverlay(OrderMapActivity.this, map);
		myLocationOverlay.setEnabled(true);
		myLocationOverlay.enableFollowLocation();
		// With a minimum distance of 0, updates are limited only by time.
		myLocationOverlay.setLocationUpdateMinDistance(0.0f);
		myLocationOverlay.setLocationUpdateMinTime(GPS_TIME_UPDATE_MS);
		myLocationOverlay.setDrawAccuracyEnabled(true);
		map.getOverlays().add(myLocationOverlay);
		// Holds the driver marker; updateTaxiLocation keeps at most one item in it.
		markerOverlay = new ItemizedIconOverlay<OverlayItem>(this, new ArrayList<OverlayItem>(1), null);
		map.getOverlays().add(markerOverlay);
	}



	/**
	 * Reschedules itself through mUiHandler on every run. Before the service connects it only
	 * reschedules, and onStop removes the pending run to end the loop.
	 */
	private final Runnable updateUiTask = new Runnable() {

		@Override
		public void run() {
			if (serviceConnection.isConnected()) {
				StatusOrder status = serviceConnection.getBinder().getStatusOrder();
				if (status != null) {
					updateTaxiLocation(status);
				}
			}
			mUiHandler.postDelayed(this, UPDATE_UI_DELAY_MS);
		}

	};

	private void updateTaxiLocation(StatusOrder status) {
		// Clearing before adding leaves only the latest driver position on the map.
		markerOverlay.removeAllItems();
		markerOverlay.addItem(new OverlayItem("", "", new GeoPoint(status.LatitudeDriver, status.LongitudeDriver)));
	}

	@Override
	public void onStart() {
		super.onStart();
		map.getController().setZoom(15);
		myLocationOverlay.enableMyLocation();
		serviceConnection.connect(this);
		// Called directly so the first update does not wait three seconds.
		updateUiTask.run();
	}

	@Override
	public void onStop() {
		super.onStop();
		myLocationOverlay.disableMyLocation();
		serviceConnection.disconnect();
		mUiHandler.removeCallbacks(updateUiTask);
	}

	
	/**
	 * addRef on connect is paired with release in disconnect. Calling disconnect before the service
	 * connects unbinds, so no late connection follows, and resets the fields.
	 */
	private class OrderExecutorConnection implements ServiceConnection {

		private OrderExecutorService.LocalBinder serviceBinder;
		/**
		 * Set in onServiceConnected and cleared in disconnect.
		 */
		private boolean connection;

		public OrderExecutorConnection() {
			connection = false;
		}

		public void connect(Context context) {
			// Binding is asynchronous, so isConnected stays false until onServiceConnected runs;
			// BIND_AUTO_CREATE starts the service if it is not running.
			context.bindService(new OrderExecutorService_.IntentBuilder_(context).get(), serviceConnection, Context.BIND_AUTO_CREATE);
		}

		public OrderExecutorService.LocalBinder getBinder() {
			return serviceBinder;
		}

		public boolean isConnected() {
			return connection;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		public void disconnect() {
			// Calls the activity's unbindService with the outer serviceConnection field, which is
			// this same object.
			unbindService(serviceConnection);
			// the binder is only set once the service has connected
			if (serviceBinder != null) serviceBinder.release();
			connection = false;
			serviceBinder = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			connection = true;
			// The cast expects the service to return its LocalBinder.
			serviceBinder = (OrderExecutorService.LocalBinder) service;
			serviceBinder.addRef();
		}

	}

}
