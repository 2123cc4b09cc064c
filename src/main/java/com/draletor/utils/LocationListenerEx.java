/*
 * Lets a subclass implement only onLocationChanged; status changes and provider enable and disable
 * events are ignored.
 */
package com.draletor.utils;

import android.location.LocationListener;
import android.os.Bundle;

/**
 * A LocationListener whose provider callbacks do nothing, so a listener overrides only
 * onLocationChanged.
 */
public abstract class LocationListenerEx implements LocationListener {
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
