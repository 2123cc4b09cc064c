// Stand-in for the taxi service's ClientApiJSON.svc, for runs and tests on this machine.
// Every answer is computed from stubs/data.json and the state built from the requests received.
package com.draletor.stubs;

import com.draletor.stubs.StandIns.*;
import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;

import javax.imageio.ImageIO;

public class TaxiServiceStandIn {
	static final int NEW = 1, WENT = 2, WAITING = 3, INFORMED = 4, DRIVEN = 5, EXECUTED = 6, CANCELED = 7;
	static final int OFFERS_PER_POLL = 2;
	static final double RADIUS_KM = 50;
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final List<String> PHOTO_KINDS = Arrays.asList("driver", "car", "number", "documents");
	private static final Color[] PHOTO_COLORS = { Color.BLUE, Color.YELLOW, Color.GREEN, Color.GRAY };

	private final Data data;
	private final String base;
	private final Map<String, JsonObject> last = new HashMap<>();
	private final Map<Integer, Order> orders = new HashMap<>();
	private final Map<String, Client> clients = new HashMap<>();
	private int nextOrderId = 1001, nextMessageId = 1, nextRatingId = 1;

	private static final class Offer {
		Driver driver; long price; int comingOn;
	}

	private static final class Order {
		int id, status = NEW, steps, offerPolls;
		String client, closeReason;
		double lat, lng, startLat, startLng;
		double[] to;
		long created, assigned;
		final List<Offer> offers = new ArrayList<>();
		Offer chosen;
		boolean rated;
	}

	private static final class Client {
		String code;
		int success, canceled, seenMessages;
		final List<JsonObject> messages = new ArrayList<>();
	}

	/** Thrown to answer Status Error with this message. */
	@SuppressWarnings("serial")
	private static final class Refusal extends RuntimeException {
		Refusal(String message) { super(message); }
	}

	TaxiServiceStandIn(Data data, String base) {
		this.data = data;
		this.base = base;
	}

	/** The last JSON body received for that method (an empty object for an empty or "null" body), or null. */
	public synchronized JsonObject lastRequest(String method) {
		JsonObject o = last.get(method);
		return o == null ? null : o.deepCopy();
	}

	void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestURI().getPath().substring("/ClientApiJSON.svc/".length());
		JsonObject req, answer;
		try (Scanner in = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A")) {
			JsonElement e = JsonParser.parseString(in.hasNext() ? in.next() : "null");
			req = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException e) {
			StandIns.sendJson(ex, 400, GSON.toJson(error("Request body is not JSON: " + e.getMessage())));
			return;
		}
		if (!"POST".equals(ex.getRequestMethod())) {
			StandIns.sendJson(ex, 405, GSON.toJson(error("Only POST is served")));
			return;
		}
		synchronized (this) {
			last.put(method, req);
			try {
				answer = answer(method, req);
			} catch (RuntimeException e) {
				answer = error(e instanceof Refusal ? e.getMessage() : "Bad request: " + e);
			}
		}
		StandIns.sendJson(ex, answer == null ? 404 : 200, GSON.toJson(answer == null ? error("Unknown method " + method) : answer));
	}

	private JsonObject answer(String method, JsonObject r) {
		switch (method) {
		case "GetCountryV1": return getCountries();
		case "GetCountyV1": return getAreas(r);
		case "GetCityV1": return getCities(r);
		case "GetStreetCity": return getStreets(r);
		case "ClientInfo": return clientInfo(r);
		case "SaveInfo": return saveInfo(r);
		case "GetMessage": return getMessage(r);
		case "CreateOrder": return createOrder(r);
		case "GetPriceList": return getPriceList(r);
		case "SetDeviceOrder": return setDeviceOrder(r);
		case "GetStatusOrder": return getStatusOrder(r);
		case "CancelOrder": return cancelOrder(r);
		case "SetRating": return setRating(r);
		case "DriverProfile": return ok(profile(driver(r)));
		case "GetDriverLocation": return driverLocations(r);
		default: return null;
		}
	}

	// ---- geography ----

	private JsonObject getCountries() {
		JsonArray list = new JsonArray();
		for (StandIns.Country c : data.countries) list.add(obj("I", c.id, "N", c.name, "P", null, "L", c.locale));
		return ok(list);
	}

	private JsonObject getAreas(JsonObject r) {
		for (StandIns.Country c : data.countries) {
			if (c.id != integer(r, "CTRI")) continue;
			JsonArray list = new JsonArray();
			for (StandIns.Area a : c.areas) list.add(obj("I", a.id, "N", a.name, "P", c.id));
			return ok(list);
		}
		throw new Refusal("Страна " + integer(r, "CTRI") + " не найдена");
	}

	private JsonObject getCities(JsonObject r) {
		for (StandIns.Country c : data.countries) for (StandIns.Area a : c.areas) {
			if (a.id != integer(r, "CNTI")) continue;
			if (c.id != integer(r, "CTRI")) throw new Refusal("Область " + a.id + " не в стране " + integer(r, "CTRI"));
			JsonArray list = new JsonArray();
			for (City city : a.cities) list.add(obj("I", city.id, "N", city.name, "P", city.driverNeed, "LN", city.lng, "LT", city.lat));
			return ok(list);
		}
		throw new Refusal("Область " + integer(r, "CNTI") + " не найдена");
	}

	private JsonObject getStreets(JsonObject r) {
		City city = data.city(str(r, "City"), str(r, "Country"));
		if (city == null) throw new Refusal("Город не найден: " + str(r, "City"));
		JsonArray list = new JsonArray();
		for (Street s : city.streets) list.add(obj("Id", s.id, "Name", s.name));
		JsonObject answer = ok(bool(r, "OnlyHash") ? null : list);
		answer.addProperty("Md5Hash", md5(GSON.toJson(list)));
		return answer;
	}

	// ---- the client ----

	private JsonObject clientInfo(JsonObject r) {
		String key = clientKey(r);
		City city = data.city(str(r, "City"), str(r, "Country"));
		int drivers = 0, free = 0, bonus = 0;
		for (Driver d : data.drivers) if (d.home == city) {
			drivers++;
			if (busy(d) == null) free++;
		}
		for (Client other : clients.values()) if (other.code != null && digits(other.code).equals(key)) bonus++;
		Banned b = banned(key);
		Client c = client(key);
		return ok(obj("OrderInfo", null, "Bonus", bonus, "IsBanned", b != null,
				"BannedDescription", b == null ? null : b.description, "ActiveDriverCount", free, "DriverCount", drivers,
				"OrderCancelCount", c.canceled, "OrderSuccessCount", c.success, "DateBanned", b == null ? null : wcfDate(b.since)));
	}

	/** Answers the app's Response shape: Status is a plain string, and there is an ErrorCode. */
	private JsonObject saveInfo(JsonObject r) {
		String key = clientKey(r), code = str(r, "Code") == null ? "" : str(r, "Code").trim(), err = null;
		if (key.isEmpty()) err = "Не указан номер телефона";
		else if (code.isEmpty()) err = "Пустой реферальный код";
		else if (digits(code).equals(key)) err = "Нельзя указать свой собственный номер";
		else if (client(key).code != null && !client(key).code.equals(code)) err = "Реферальный код уже введён: " + client(key).code;
		if (err != null) return obj("Context", null, "ErrorCode", 1, "ErrorMessage", err, "Status", "Error");
		Client c = client(key);
		c.code = code;
		int users = 0;
		for (Client other : clients.values()) if (code.equals(other.code)) users++;
		return obj("Context", users, "ErrorCode", 0, "ErrorMessage", null, "Status", "Ok");
	}

	/** A Text is stored (Type 0) and acknowledged (Type 1); IsHistory lists all, else the unseen Type 1 ones. */
	private JsonObject getMessage(JsonObject r) {
		Client c = client(requiredKey(r));
		String text = str(r, "Text") == null ? "" : str(r, "Text").trim();
		if (!text.isEmpty()) {
			c.messages.add(message(0, text));
			c.messages.add(message(1, "Сообщение №" + (c.messages.size() + 1) / 2 + " получено, символов: " + text.length()));
		}
		JsonArray list = new JsonArray();
		for (int i = bool(r, "IsHistory") ? 0 : c.seenMessages; i < c.messages.size(); i++)
			if (bool(r, "IsHistory") || c.messages.get(i).get("Type").getAsInt() == 1) list.add(c.messages.get(i));
		if (bool(r, "IsHistory")) c.seenMessages = c.messages.size();
		return ok(list);
	}

	private JsonObject message(int type, String text) {
		return obj("Id", nextMessageId++, "Text", text, "Type", type,
				"Date", new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ROOT).format(new Date()));
	}

	// ---- orders ----

	private JsonObject createOrder(JsonObject r) {
		String key = requiredKey(r);
		Banned b = banned(key);
		if (b != null) throw new Refusal(b.description);
		City city = data.city(str(r, "City"), str(r, "Area")), cityTo = data.city(str(r, "CityTo"), str(r, "Area"));
		double[] from = place(r, "Latitude", "Longitude", city, str(r, "AddressFrom"));
		if (from == null && city != null) from = new double[] { city.lat, city.lng };
		if (from == null) throw new Refusal("Не удалось определить адрес подачи");
		Order o = new Order();
		o.to = place(r, "LatitudeTo", "LongitudeTo", cityTo == null ? city : cityTo, str(r, "AddressTo"));
		o.id = nextOrderId++;
		o.client = key;
		o.lat = from[0];
		o.lng = from[1];
		o.created = System.currentTimeMillis();
		orders.put(o.id, o);
		return ok(o.id);
	}

	/** Non-zero coordinates from the request, else the coordinate of the named street of the city. */
	private double[] place(JsonObject r, String lat, String lng, City city, String street) {
		if (num(r, lat) != 0 && num(r, lng) != 0) return new double[] { num(r, lat), num(r, lng) };
		Street s = data.street(city, street);
		return s == null ? null : new double[] { s.lat, s.lng };
	}

	/** While the order is new, each poll adds the nearest free drivers' offers, up to OFFERS_PER_POLL per poll so far. */
	private JsonObject getPriceList(JsonObject r) {
		Order o = order(r);
		if (o.status == CANCELED) throw new Refusal("Заказ " + o.id + " отменён");
		if (o.status == NEW) {
			o.offerPolls++;
			List<Driver> candidates = new ArrayList<>();
			for (Driver d : data.drivers)
				if (busy(d) == null && offer(o, d) == null && StandIns.km(d.lat, d.lng, o.lat, o.lng) <= RADIUS_KM) candidates.add(d);
			candidates.sort(Comparator.comparingDouble(d -> StandIns.km(d.lat, d.lng, o.lat, o.lng)));
			for (Driver d : candidates) {
				if (o.offers.size() >= o.offerPolls * OFFERS_PER_POLL) break;
				Offer f = new Offer();
				f.driver = d;
				double toPickup = StandIns.km(d.lat, d.lng, o.lat, o.lng);
				double trip = o.to == null ? 0 : StandIns.km(o.lat, o.lng, o.to[0], o.to[1]);
				f.price = Math.round(d.base + d.perKm * (trip + toPickup / 2));
				f.comingOn = 3 + (int) Math.ceil(toPickup * 2); // 30 km/h, plus 3 minutes to set off
				o.offers.add(f);
			}
		}
		JsonArray list = new JsonArray();
		for (Offer f : o.offers) {
			JsonObject p = profile(f.driver);
			p.addProperty("TaxisId", f.driver.number);
			p.addProperty("Price", (double) f.price);
			p.addProperty("TariffDescription", String.format(Locale.ROOT, "Посадка %.0f, %.0f за км", f.driver.base, f.driver.perKm));
			p.addProperty("ComingOn", f.comingOn);
			list.add(p);
		}
		return ok(list);
	}

	private JsonObject setDeviceOrder(JsonObject r) {
		Order o = order(r);
		Driver d = driver(r);
		if (o.chosen != null && o.chosen.driver == d && o.status != CANCELED) return ok(true);
		if (o.status != NEW) throw new Refusal("Заказ " + o.id + (o.status == CANCELED ? " отменён" : " уже передан водителю"));
		Offer f = offer(o, d);
		if (f == null) throw new Refusal("Водитель " + d.uid + " не предлагал цену на заказ " + o.id);
		if (busy(d) != null) throw new Refusal("Водитель " + d.uid + " выполняет другой заказ");
		o.chosen = f;
		o.status = WENT;
		o.assigned = System.currentTimeMillis();
		o.startLat = d.lat;
		o.startLng = d.lng;
		return ok(true);
	}

	/** Each poll of an assigned order moves it one step: went (1/3, 2/3 of the way), waiting, informed, driven, executed. */
	private JsonObject getStatusOrder(JsonObject r) {
		Order o = order(r);
		Driver d = o.chosen == null ? null : o.chosen.driver;
		if (d != null && o.status != CANCELED && o.status != EXECUTED) {
			double[] to = o.to == null ? new double[] { o.lat, o.lng } : o.to;
			if (++o.steps <= 2) move(d, o.startLat, o.startLng, o.lat, o.lng, o.steps / 3.0);
			else if (o.steps <= 4) move(d, o.lat, o.lng, o.lat, o.lng, 1);
			else move(d, o.lat, o.lng, to[0], to[1], o.steps == 5 ? 0.5 : 1);
			o.status = new int[] { WENT, WENT, WAITING, INFORMED, DRIVEN, EXECUTED }[Math.min(o.steps, 6) - 1];
			if (o.status == EXECUTED) {
				d.orders++;
				client(o.client).success++;
			}
		}
		return ok(obj("TaxisModel", d == null ? null : d.car, "Price", d == null ? null : String.valueOf(o.chosen.price),
				"DateSupplyDiscription", o.status != WENT ? null
						: String.format(Locale.ROOT, "водитель в %.1f км", StandIns.km(d.lat, d.lng, o.lat, o.lng)),
				"LatitudeDriver", d == null ? 0 : d.lat, "LongitudeDriver", d == null ? 0 : d.lng, "DriverUid", d == null ? null : d.uid,
				"Status", o.status, "Id", o.id, "CloseOrderDescription", o.closeReason, "DateCreate", wcfDate(o.created),
				"DateSupply", d == null ? null : wcfDate(o.assigned + o.chosen.comingOn * 60000L)));
	}

	private JsonObject cancelOrder(JsonObject r) {
		Order o = order(r);
		if (o.status == EXECUTED) throw new Refusal("Заказ " + o.id + " уже выполнен");
		if (o.status != CANCELED) {
			o.closeReason = o.chosen == null ? "Заказ отменён клиентом, предложений получено: " + o.offers.size()
					: "Заказ отменён клиентом, водитель " + o.chosen.driver.number + " освобождён";
			o.status = CANCELED;
			client(o.client).canceled++;
		}
		return ok(null);
	}

	private JsonObject setRating(JsonObject r) {
		Order o = order(r);
		if (o.status != EXECUTED) throw new Refusal("Заказ " + o.id + " ещё не выполнен");
		Driver d = o.chosen.driver;
		if (str(r, "DriverUid") != null && !d.uid.equals(str(r, "DriverUid"))) throw new Refusal("Заказ " + o.id + " выполнял другой водитель");
		if (o.rated) throw new Refusal("Заказ " + o.id + " уже оценён");
		int rating = integer(r, "DriverRating");
		if (rating < 1 || rating > 5) throw new Refusal("Оценка должна быть от 1 до 5");
		o.rated = true;
		d.votes++;
		d.ratingSum += rating;
		return ok(nextRatingId++);
	}

	/** All drivers when the point is 0,0; else those within RADIUS_KM of it. */
	private JsonObject driverLocations(JsonObject r) {
		double lat = num(r, "Latitude"), lng = num(r, "Longitude");
		JsonArray list = new JsonArray();
		for (Driver d : data.drivers)
			if (lat == 0 && lng == 0 || StandIns.km(lat, lng, d.lat, d.lng) <= RADIUS_KM)
				list.add(obj("TaxisId", d.number, "Latitude", d.lat, "Longitude", d.lng));
		return ok(list);
	}

	private JsonObject profile(Driver d) {
		return obj("Uid", d.uid, "Description", d.car, "DriverTel", d.phone, "OrderCount", d.orders,
				"Rating", d.votes == 0 ? 0 : Math.round(d.ratingSum / d.votes * 100) / 100.0, "DriverPhoto", photoUrl("driver", d),
				"NumberCar", d.number, "Year", d.year, "CarPhoto", photoUrl("car", d), "NumberPhoto", photoUrl("number", d),
				"DocumentsPhoto", photoUrl("documents", d));
	}

	// ---- placeholder photos: GET /photo/<kind>/<driver uid>.png, one colour per kind ----

	private String photoUrl(String kind, Driver d) {
		return base + "/photo/" + kind + "/" + d.uid + ".png";
	}

	void photo(HttpExchange ex) throws IOException {
		String[] parts = ex.getRequestURI().getPath().split("/");
		int kind = parts.length == 4 ? PHOTO_KINDS.indexOf(parts[2]) : -1;
		if (kind < 0 || !parts[3].endsWith(".png") || data.driver(parts[3].substring(0, parts[3].length() - 4)) == null) {
			StandIns.send(ex, 404, "text/plain", "no such photo".getBytes(StandardCharsets.UTF_8));
			return;
		}
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64 * 64; i++) img.setRGB(i % 64, i / 64, PHOTO_COLORS[kind].getRGB());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		StandIns.send(ex, 200, "image/png", png.toByteArray());
	}

	// ---- helpers ----

	private Order order(JsonObject r) {
		Order o = orders.get(integer(r, "OrderId"));
		if (o == null) throw new Refusal("Заказ " + integer(r, "OrderId") + " не найден");
		return o;
	}

	private Driver driver(JsonObject r) {
		Driver d = data.driver(str(r, "DriverUid"));
		if (d == null) throw new Refusal("Водитель " + str(r, "DriverUid") + " не найден");
		return d;
	}

	private Order busy(Driver d) {
		for (Order o : orders.values())
			if (o.chosen != null && o.chosen.driver == d && o.status != EXECUTED && o.status != CANCELED) return o;
		return null;
	}

	private static Offer offer(Order o, Driver d) {
		for (Offer f : o.offers) if (f.driver == d) return f;
		return null;
	}

	private static void move(Driver d, double fromLat, double fromLng, double toLat, double toLng, double part) {
		d.lat = fromLat + (toLat - fromLat) * part;
		d.lng = fromLng + (toLng - fromLng) * part;
	}

	private Client client(String key) {
		return clients.computeIfAbsent(key, k -> new Client());
	}

	/** Clients are told apart by the digits of their phone number (by ClientId when there is none). */
	private static String clientKey(JsonObject r) {
		String phone = digits(str(r, "PhoneNumber"));
		return !phone.isEmpty() ? phone : str(r, "ClientId") == null ? "" : str(r, "ClientId");
	}

	private static String requiredKey(JsonObject r) {
		if (clientKey(r).isEmpty()) throw new Refusal("Не указан номер телефона");
		return clientKey(r);
	}

	private Banned banned(String key) {
		for (Banned b : data.banned) if (digits(b.phone).equals(key)) return b;
		return null;
	}

	private static String digits(String s) {
		return s == null ? "" : s.replaceAll("[^0-9]", "");
	}

	private static String str(JsonObject r, String name) {
		JsonElement e = r.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static double num(JsonObject r, String name) {
		try {
			return str(r, name) == null ? 0 : r.get(name).getAsDouble();
		} catch (RuntimeException x) {
			return 0;
		}
	}

	private static int integer(JsonObject r, String name) {
		return (int) num(r, name);
	}

	private static boolean bool(JsonObject r, String name) {
		return "true".equalsIgnoreCase(str(r, name));
	}

	static String wcfDate(long ms) {
		// Always writes plain slashes and a +0000 offset. WCF's DataContractJsonSerializer writes
		// \/Date(ms)\/ with escaped slashes and adds an offset only for local or unspecified
		// times, using the server's own zone, so a client matching the raw JSON text can see a
		// difference.
		return "/Date(" + ms + "+0000)/";
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A JSON object of name/value pairs; values are JSON elements, strings, numbers, booleans or null. */
	private static JsonObject obj(Object... nameValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < nameValues.length; i += 2) {
			Object v = nameValues[i + 1];
			o.add((String) nameValues[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
		}
		return o;
	}

	private static JsonObject ok(Object context) {
		return obj("Context", context, "ErrorMessage", null, "Status", "Ok");
	}

	private static JsonObject error(String message) {
		return obj("Context", null, "ErrorMessage", message, "Status", "Error");
	}
}
