// Starts the stand-ins for the taxi service (ClientApiJSON.svc) and the Google geocoding service
// on one loopback HTTP server, for runs and tests on this machine. Also holds the data file's model.
package com.draletor.stubs;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.CountDownLatch;

public final class StandIns {
	public static final String DEFAULT_DATA = "stubs/data.json";

	private final HttpServer server;
	private final TaxiServiceStandIn taxi;

	private StandIns(HttpServer server, TaxiServiceStandIn taxi) {
		this.server = server;
		this.taxi = taxi;
	}

	public static StandIns start(int port) {
		return start(port, DEFAULT_DATA);
	}

	public static StandIns start(int port, String dataPath) {
		try {
			Data data = Data.load(dataPath);
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			TaxiServiceStandIn taxi = new TaxiServiceStandIn(data, base);
			server.createContext("/ClientApiJSON.svc/", taxi::handle);
			server.createContext("/photo/", taxi::photo);
			server.createContext("/maps/api/geocode/json", new GeocoderStandIn(data)::handle);
			server.start();
			return new StandIns(server, taxi);
		} catch (IOException e) {
			throw new IllegalStateException("stand-ins failed to start: " + e, e);
		}
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public String geocoderUrl() {
		// Keeps the path of Google's Geocoding API but serves it over plain HTTP on the loopback
		// address only, whereas the real service is reached over HTTPS on Google's public host, so
		// clients pointed here must accept a plain HTTP base URL.
		return url() + "/maps/api/geocode/json";
	}

	public TaxiServiceStandIn taxi() {
		return taxi;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws InterruptedException {
		// -Dexec.args would also replace the pom's aapt command line, so Maven runs pass -Dstandins.port
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standins.port", 8080);
		final StandIns s = start(port, args.length > 1 ? args[1] : DEFAULT_DATA);
		System.out.println("Taxi service stand-in:  " + s.url() + "  (the app's server setting)");
		System.out.println("Geocoder stand-in:      " + s.geocoderUrl());
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		new CountDownLatch(1).await();
	}

	// ---- shared helpers ----

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	static void sendJson(HttpExchange ex, int code, String json) throws IOException {
		send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/** Great-circle distance in km. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	// ---- the data file (read by Gson into these classes; the back links are set after) ----

	static final class Country {
		int id; String name, code, locale; List<Area> areas;
	}

	static final class Area {
		int id; String name; List<City> cities; transient Country country;
	}

	static final class City {
		int id, driverNeed; String name; double lat, lng; List<Street> streets; transient Area area;
	}

	static final class Street {
		int id; String name; double lat, lng; transient City city;
	}

	static final class Driver {
		String uid, car, year, number, phone; int city, orders, votes; double lat, lng, base, perKm, rating;
		transient City home; transient double ratingSum;
	}

	static final class Banned {
		String phone, description; long since;
	}

	static final class Data {
		List<Country> countries;
		List<Driver> drivers;
		List<Banned> banned = new ArrayList<>();
		final transient List<City> cities = new ArrayList<>();
		final transient List<Street> streets = new ArrayList<>();

		static Data load(String path) throws IOException {
			Data d;
			try (Reader r = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
				d = new Gson().fromJson(r, Data.class);
			}
			for (Country c : d.countries) for (Area a : c.areas) {
				a.country = c;
				for (City city : a.cities) {
					city.area = a;
					d.cities.add(city);
					for (Street s : city.streets) { s.city = city; d.streets.add(s); }
				}
			}
			for (Driver v : d.drivers) {
				v.ratingSum = v.rating * v.votes;
				for (City city : d.cities) if (city.id == v.city) v.home = city;
			}
			return d;
		}

		/** The city of that name; with a hint (area or country name), one in that area or country first. */
		City city(String name, String hint) {
			City any = null;
			if (name == null) return null;
			for (City c : cities) {
				if (!c.name.equalsIgnoreCase(name.trim())) continue;
				if (hint != null && (hint.trim().equalsIgnoreCase(c.area.name) || hint.trim().equalsIgnoreCase(c.area.country.name))) return c;
				if (any == null) any = c;
			}
			return any;
		}

		Street street(City city, String name) {
			if (city == null || name == null) return null;
			String n = name.replace("*", "").trim();
			for (Street s : city.streets) if (s.name.equalsIgnoreCase(n)) return s;
			return null;
		}

		Driver driver(String uid) {
			for (Driver v : drivers) if (v.uid.equals(uid)) return v;
			return null;
		}
	}
}
