/*
 * Supplies a shared Gson configured with adapters that map the service's string values to and from
 * three enum types: service status, address type and location type. getSpecificGson builds it
 * through GsonHelper on first use and passes one instance of each adapter, and each adapter
 * reports its enum through getAdaptClass. Each adapter reads a JSON primitive as a string and
 * looks up the enum constant with exactly that name, and writes an enum back as its toString text.
 */
package com.draletor.web.google.map;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.draletor.web.google.map.model.AddressTypeEnum;
import com.draletor.web.google.map.model.LocationTypeEnum;
import com.draletor.web.google.map.model.ServiceStatusEnum;
import com.draletor.web.gson.GsonHelper;
import com.draletor.web.gson.IGsonAdapter;

import java.lang.reflect.Type;

import org.eclipse.jdt.annotation.NonNull;

public class PlaceApiGson {
	/**
	 * Built on the first call to getSpecificGson and then reused by every later call.
	 */
	private static Gson gson = null;

	public static Gson getSpecificGson() {
		if (gson == null) {
			gson = GsonHelper.getGson(new IGsonAdapter[] { new ServiceStatusEnumGsonAdapter(), new AddressTypeEnumGsonAdapter(),
					new LocationTypeEnumGsonAdapter() });
		}
		return gson;
	}

	public static class AddressTypeEnumGsonAdapter implements JsonDeserializer<AddressTypeEnum>, JsonSerializer<AddressTypeEnum>, IGsonAdapter {

		@Override
		public AddressTypeEnum deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// valueOf needs an exact, case-sensitive constant name, so an unknown string throws
			// IllegalArgumentException, and a JSON value that is not a primitive fails in
			// getAsJsonPrimitive.
			return AddressTypeEnum.valueOf(json.getAsJsonPrimitive().getAsString());
		}

		@Override
		public JsonElement serialize(AddressTypeEnum src, Type arg1, JsonSerializationContext arg2) {
			// The output can be read back by deserialize only while toString returns the
			// constant's name.
			return new JsonPrimitive(src.toString());
		}

		@Override
		@NonNull
		public Class<?> getAdaptClass() {
			return AddressTypeEnum.class;
		}
	}

	public static class LocationTypeEnumGsonAdapter implements JsonDeserializer<LocationTypeEnum>, JsonSerializer<LocationTypeEnum>, IGsonAdapter {

		@Override
		public LocationTypeEnum deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// Same exact-name lookup as for address types, so an unknown location type string
			// throws.
			return LocationTypeEnum.valueOf(json.getAsJsonPrimitive().getAsString());
		}

		@Override
		public JsonElement serialize(LocationTypeEnum src, Type arg1, JsonSerializationContext arg2) {
			return new JsonPrimitive(src.toString());
		}

		@NonNull
		@Override
		public Class<?> getAdaptClass() {
			return LocationTypeEnum.class;
		}
	}

	public static class ServiceStatusEnumGsonAdapter implements JsonDeserializer<ServiceStatusEnum>, JsonSerializer<ServiceStatusEnum>, IGsonAdapter {

		@Override
		public ServiceStatusEnum deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			// An unknown status string throws here, so the whole response fails to parse and
			// GeoCoder ends up with a null response.
			return ServiceStatusEnum.valueOf(json.getAsJsonPrimitive().getAsString());
		}

		@Override
		public JsonElement serialize(ServiceStatusEnum src, Type arg1, JsonSerializationContext arg2) {
			return new JsonPrimitive(src.toString());
		}

		@NonNull
		@Override
		public Class<?> getAdaptClass() {
			return ServiceStatusEnum.class;
		}
	}
}
