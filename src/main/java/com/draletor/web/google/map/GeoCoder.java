/*
 * Calls a JSON geocoding web service with either an address, optionally with bounds, or a
 * latitude/longitude pair, and turns the reply into a list of Address objects. Both geoCode
 * variants build a GeoCodeRequest, send it through JsonWebRequester with the enum-aware Gson from
 * PlaceApiGson, and pass the parsed GeoCodeResult to processResponse. A request or parse failure
 * is logged and leaves the response null, which becomes an empty list rather than an exception.
 * The URL comes from the system property named by URL_PROPERTY when that property is set.
 */
package com.draletor.web.google.map;

import android.util.Log;

import com.draletor.web.JsonWebRequester;
import com.draletor.web.google.map.model.Address;
import com.draletor.web.google.map.model.AddressComponent;
import com.draletor.web.google.map.model.AddressTypeEnum;
import com.draletor.web.google.map.model.Location;
import com.draletor.web.google.map.model.LocationTypeEnum;
import com.draletor.web.google.map.model.ServiceStatusEnum;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GeoCoder {

	private final static String BASE_URL = "https://maps.googleapis.com/maps/api/geocode/json";
	/** A system property that points the geocoder elsewhere, e.g. at a stand-in on this machine. */
	public final static String URL_PROPERTY = "com.draletor.geocoder.url";

	/**
	 * A blank address throws IllegalArgumentException before any request is sent, because the
	 * request is built outside the try.
	 */
	public static List<Address> geoCode(String address, GeoCodeResult.Bounds bounds, String language) {
		GeoCoder.GeoCodeRequest request = new GeoCodeRequest(address, bounds, language);
		GeoCodeResult response = null;
		try {
			response = JsonWebRequester.get(System.getProperty(URL_PROPERTY, BASE_URL), request, GeoCodeResult.class, PlaceApiGson.getSpecificGson());
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("GeoCoder", "Exception web request - " + ex.toString());
		}

		return processResponse(response);
	}

	/**
	 * A reverse lookup: the coordinates go in latlng, and address and bounds stay null.
	 */
	public static List<Address> geoCode(double lat, double lng, String language) {
		GeoCoder.GeoCodeRequest request = new GeoCodeRequest(new Location(lat, lng), language);
		GeoCodeResult response = null;
		try {
			response = JsonWebRequester.get(System.getProperty(URL_PROPERTY, BASE_URL), request, GeoCodeResult.class, PlaceApiGson.getSpecificGson());
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("GeoCoder", "Exception web request - " + ex.toString());
		}

		return processResponse(response);
	}

	/**
	 * Entries are produced only when the response is non-null, its status is OK and its results
	 * are non-null. Each other case is logged and gives an empty list. If building one address
	 * fails, only that entry is dropped and the rest are kept.
	 */
	private static List<Address> processResponse(GeoCoder.GeoCodeResult response) {
		ArrayList<Address> addresses = new ArrayList<Address>();
		if (response != null) {
			if (response.status == ServiceStatusEnum.OK) {
				if (response.results != null) {
					for (GeoCodeResult.Result result : response.results) {
						try {
							Address adr = new Address();
							adr.setAddressComponents(result.address_components);
							adr.setFormattedAddress(result.formatted_address);
							// A result without geometry is still kept, just with no location set.
							if (result.geometry != null) {
								adr.setLocation(result.geometry.location);
							}
							adr.setName(result.formatted_address);
							adr.setTypes(result.types);

							// These derive the admin area, city and country from the components
							// set above, so they must run after setAddressComponents.
							adr.setAdminAreaFromAddressComponent();
							adr.setCityFromAddressComponent();
							adr.setCountryFromAddressComponent();

							addresses.add(adr);
						} catch (Exception ex) {
							ex.printStackTrace();
							Log.e("GeoCoder", "processResponse exception " + ex.toString());
						}
					}
				} else
					Log.w("GeoCoder", "Web request results == null");
			} else
				Log.w("GeoCoder", "Web request status - " + response.status);
		} else
			Log.w("GeoCoder", "Web request null");

		addresses.trimToSize();
		return addresses;
	}

	public static class GeoCodeResult {
		public static class Result {
			public List<AddressComponent> address_components;
			public String formatted_address;
			public Geometry geometry;
			public List<AddressTypeEnum> types;
		}

		public static class Geometry {
			public Location location;
			public Viewport viewport;
			public Bounds bounds;
			public LocationTypeEnum location_type;
		}

		public static class Bounds {
			public Location northeast;
			public Location southwest;
		}

		public static class Viewport {
			public Location northeast;
			public Location southwest;
		}

		public ServiceStatusEnum status;

		public List<Result> results;
	}

	public static class GeoCodeRequest {
		public GeoCodeRequest(String address, GeoCodeResult.Bounds bounds, String language) {
			if (StringUtils.isBlank(address))
				throw new IllegalArgumentException("address is blank");

			this.address = address;
			this.bounds = bounds;
			// Both constructors set sensor to false.
			this.sensor = false;
			this.language = language;
		}

		public GeoCodeRequest(Location location, String language) {
			if (location == null)
				throw new NullPointerException("location is null");
			this.latlng = location;
			this.sensor = false;
			this.language = language;
		}

		public Location latlng;
		public String address;
		public GeoCodeResult.Bounds bounds;
		public boolean sensor;
		public String language;
	}
}
