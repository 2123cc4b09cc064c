// Stand-in for the Google geocoding service (maps/api/geocode/json), for runs and tests on this
// machine. Answers from the streets and cities of stubs/data.json.
package com.draletor.stubs;

import com.draletor.stubs.StandIns.*;
import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;

import java.io.*;
import java.net.URLDecoder;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeocoderStandIn {
	static final double STREET_RADIUS_KM = 2, CITY_RADIUS_KM = 20;
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String HOUSE = "\\d+[\\p{L}\\d/]*";

	private final Data data;

	GeocoderStandIn(Data data) {
		this.data = data;
	}

	void handle(HttpExchange ex) throws IOException {
		// Only latlng and address are read. The key and every other parameter are ignored, so no
		// answer is ever REQUEST_DENIED, the status Google's service gives for a missing or
		// invalid API key.
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String status = "INVALID_REQUEST", latlng = q.get("latlng"), address = q.get("address");
		JsonArray results = new JsonArray();
		try {
			if (latlng != null) {
				String[] ll = latlng.split(",");
				reverse(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()), results);
				status = "OK";
			} else if (address != null && !address.trim().isEmpty()) {
				forward(address, results);
				status = "OK";
			}
		} catch (RuntimeException e) {
			// a malformed latlng stays INVALID_REQUEST
		}
		JsonObject answer = new JsonObject();
		answer.add("results", results);
		answer.addProperty("status", status.equals("OK") && results.size() == 0 ? "ZERO_RESULTS" : status);
		StandIns.sendJson(ex, 200, GSON.toJson(answer));
	}

	/** The nearest street within 2 km, with a house number from the distance; else the nearest city within 20 km. */
	private void reverse(double lat, double lng, JsonArray results) {
		Street street = null;
		City city = null;
		double streetKm = STREET_RADIUS_KM, cityKm = CITY_RADIUS_KM;
		for (Street s : data.streets) {
			double km = StandIns.km(lat, lng, s.lat, s.lng);
			if (km <= streetKm) { street = s; streetKm = km; }
		}
		for (City c : data.cities) {
			double km = StandIns.km(lat, lng, c.lat, c.lng);
			if (km <= cityKm) { city = c; cityKm = km; }
		}
		// Google answers a reverse lookup with several results, from street address up to country;
		// here there is at most one. Its house number is made up from the distance: one per 25 m,
		// starting at 1.
		if (street != null) results.add(result(street.city, street, String.valueOf(1 + (int) (streetKm * 1000 / 25)), lat, lng));
		else if (city != null) results.add(result(city, null, null, lat, lng));
	}

	/** Streets whose name contains the text of a comma-separated part of the query, or is contained in it; the first part that matches wins. */
	private void forward(String address, JsonArray results) {
		String number = null;
		for (String part : address.split(",")) if (number == null && part.trim().matches(HOUSE)) number = part.trim();
		for (String part : address.split(",")) {
			Matcher m = Pattern.compile(HOUSE).matcher(part);
			String house = m.find() ? m.group() : number;
			String text = part.replaceAll(HOUSE, " ").replaceAll("\\s+", " ").trim().toLowerCase(Locale.ROOT);
			for (Street s : data.streets) {
				String name = s.name.toLowerCase(Locale.ROOT);
				if (!text.isEmpty() && (name.contains(text) || text.contains(name))) results.add(result(s.city, s, house, s.lat, s.lng));
			}
			if (results.size() > 0) return;
		}
	}

	/**
	 * Results built here have no place_id, a field that every result from Google's service
	 * carries.
	 */
	private static JsonObject result(City city, Street street, String number, double lat, double lng) {
		JsonArray comps = new JsonArray();
		String formatted = city.name + ", " + city.area.name + ", " + city.area.country.name;
		if (street != null) {
			if (number != null) comps.add(component(number, number, "street_number"));
			comps.add(component(street.name, street.name, "route"));
			formatted = street.name + ", " + (number == null ? "" : number + ", ") + formatted;
		}
		comps.add(component(city.name, city.name, "locality", "political"));
		comps.add(component(city.area.name, city.area.name, "administrative_area_level_1", "political"));
		comps.add(component(city.area.country.name, city.area.country.code, "country", "political"));
		JsonObject location = new JsonObject(), geometry = new JsonObject(), r = new JsonObject();
		location.addProperty("lat", lat);
		location.addProperty("lng", lng);
		geometry.add("location", location);
		geometry.addProperty("location_type", street == null ? "APPROXIMATE" : number == null ? "GEOMETRIC_CENTER" : "ROOFTOP");
		r.add("address_components", comps);
		r.addProperty("formatted_address", formatted);
		r.add("geometry", geometry);
		r.add("types", street == null ? array("locality", "political") : array(number == null ? "route" : "street_address"));
		return r;
	}

	private static JsonObject component(String longName, String shortName, String... types) {
		JsonObject c = new JsonObject();
		c.addProperty("long_name", longName);
		c.addProperty("short_name", shortName);
		c.add("types", array(types));
		return c;
	}

	private static JsonArray array(String... items) {
		JsonArray a = new JsonArray();
		for (String i : items) a.add(i);
		return a;
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> q = new HashMap<>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return q;
	}
}
