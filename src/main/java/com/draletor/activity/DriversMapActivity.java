/*
 * Shows a map with the device's position and markers for drivers near it, refreshed on a timer.
 * afterView builds the map and its two overlays. onResume schedules GetDriversLocationTask on the
 * client's periodic executor, and onPause cancels it. Each run posts the current position to the
 * "GetDriverLocation" service call and passes the returned list to setDriverList. setDriverList
 * runs on the UI thread and replaces every driver marker.
 */
package com.draletor.activity;

import android.util.Log;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.draletor.client.Client;
import com.draletor.service.Service;
import com.draletor.service.model.DriverLocationModel;
import com.draletor.service.model.ResponseStatusEnum;
import com.draletor.service.request.GetDriverLocationRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.MyLocationOverlay;
import org.osmdroid.views.overlay.OverlayItem;

@EActivity(R.layout.drivers_map_activity)
public class DriversMapActivity extends BaseActivity{
	private static final String TAG = DriversMapActivity.class.getSimpleName();
	
	@ViewById(R.id.map)
	protected MapView map;

	@Bean
	protected Service service;

	@Bean
	protected Client client;
	
	private MyLocationOverlay myLocationOverlay;	
	private ItemizedIconOverlay<OverlayItem> markerOverlay;
	
	/**
	 * Null means no refresh is scheduled; startUpdate and stopUpdate test it so repeated resume or
	 * pause calls never stack or double-cancel tasks.
	 */
	private ScheduledFuture<?> updateDriversFuture;
	
	private static final long GPS_TIME_UPDATE_MS = 3000;
	/**
	 * The first request runs at once (initial delay 0), then every 7 seconds.
	 */
	private static final long UPDATE_DRIVERS_LOCATION_PERIOD_MS = 7000;
									
	@AfterViews
	protected void afterView() {
		map.setMultiTouchControls(true);
		map.setUseDataConnection(true);
		map.getController().setZoom(15);

		myLocationOverlay = new MyLocationOverlay(this, map);
		myLocationOverlay.setEnabled(true);
		// A minimum distance of 0 leaves the 3000 ms interval as the only throttle on position
		// updates.
		myLocationOverlay.setLocationUpdateMinDistance(0);
		myLocationOverlay.setLocationUpdateMinTime(GPS_TIME_UPDATE_MS);
		myLocationOverlay.setDrawAccuracyEnabled(true);
		myLocationOverlay.enableMyLocation();
		map.getOverlays().add(myLocationOverlay);
		
		// Center on the user's position once a first fix is likely available
		map.postDelayed(new Runnable() {
			@Override
			public void run() {
				GeoPoint myLoc = myLocationOverlay.getMyLocation();
				if(myLoc != null)
					map.getController().setCenter(myLoc);
			}
		}, 2000);
		
		// Starts with no markers and no gesture listener; setDriverList fills it.
		markerOverlay = new ItemizedIconOverlay<>(this, new ArrayList<OverlayItem>(), null);
		map.getOverlays().add(markerOverlay);
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		// Relies on afterView having created the overlay, which happens during creation, before
		// the first resume.
		myLocationOverlay.enableMyLocation();
		startUpdate();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The device's location is followed only while the map shows, as the drivers are.
		myLocationOverlay.disableMyLocation();
		stopUpdate();
	}
	
	private void startUpdate(){
		if(updateDriversFuture == null) {
			updateDriversFuture = client.getPeriodicTaskExecuter().scheduleAtFixedRate
					(new GetDriversLocationTask(), 0, UPDATE_DRIVERS_LOCATION_PERIOD_MS, TimeUnit.MILLISECONDS);
		}
	}
	
	private void stopUpdate(){
		if(updateDriversFuture != null) {
			// cancel(false) lets a request already in flight finish, so its result can still reach
			// setDriverList after the pause.
			updateDriversFuture.cancel(false);
			updateDriversFuture = null;
		}
	}
	
	@UiThread
	protected void setDriverList(List<DriverLocationModel> list) {
		markerOverlay.removeAllItems();
		
		if(list != null) {
			for (DriverLocationModel it : list) {
				// Each marker is titled with the driver's TaxisId and has an empty snippet.
				markerOverlay.addItem(new OverlayItem(it.TaxisId, "", new GeoPoint(it.Latitude, it.Longitude)));
			}
		}

		map.invalidate();
	}
	
	private class GetDriversLocationTask implements Runnable{
		@Override
		public void run() {
			// Before the first fix this is null and the request goes out with Latitude and
			// Longitude unset.
			GeoPoint myLoc = myLocationOverlay.getMyLocation();	
		
			GetDriverLocationRequest request = new GetDriverLocationRequest();
			request.ClientId = MyApp.getAndroidId();
			request.PhoneNumber = client.getPhoneNumber();
			
			if(myLoc != null) {
				// GeoPoint stores microdegrees, so 55755826 / 1000000 gives 55.755826 degrees.
				request.Latitude = myLoc.getLatitudeE6() / 1000000D;
				request.Longitude = myLoc.getLongitudeE6() / 1000000D;
			}

			// Blocking call on the executor thread; a null response or a non-Ok status is only
			// logged, and the old markers stay.
			Service.GetDriverLocationResponse response = Service.makePostRequest(request, "GetDriverLocation", Service.GetDriverLocationResponse.class); 
			if(response != null) {			
				if(response.Status == ResponseStatusEnum.Ok)	
					setDriverList(response.Context);
				else 
					Log.w(TAG, "response.ErrorMessage - " + response.ErrorMessage);
			}
			else
				Log.w(TAG, "response == null");
		}
	}
}
