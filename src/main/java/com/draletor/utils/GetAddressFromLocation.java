/*
 * Geocodes the first given location on a background thread, with language "ru", and remembers that
 * location for getLocation. Null or empty input returns null without a lookup.
 */
package com.draletor.utils;

import android.location.Location;
import android.os.AsyncTask;

import com.draletor.web.google.map.GeoCoder;
import com.draletor.web.google.map.model.Address;

import java.util.List;

public class GetAddressFromLocation extends AsyncTask<Location, Void, List<Address>> {
	private Location mLocation;

    @Override
    protected final List<Address> doInBackground(Location... loc) {
        List<Address> addresses = null;
        if (loc != null && loc.length != 0) {
        	mLocation = loc[0];
        	addresses = GeoCoder.geoCode(loc[0].getLatitude(), loc[0].getLongitude(), "ru");
        }
        return addresses;
    }

	public Location getLocation() {
		return mLocation;
	}
}
