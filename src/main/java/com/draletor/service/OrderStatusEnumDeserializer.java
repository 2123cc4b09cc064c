/*
 * Converts OrderStatusEnum to and from JSON for the shared Gson instance, which learns which type
 * this adapter handles through getAdaptClass from IGsonAdapter.
 */
package com.draletor.service;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.draletor.service.model.OrderStatusEnum;
import com.draletor.web.gson.IGsonAdapter;

import java.lang.reflect.Type;

import org.eclipse.jdt.annotation.NonNull;

public class OrderStatusEnumDeserializer implements JsonDeserializer<OrderStatusEnum>,
		JsonSerializer<OrderStatusEnum>, IGsonAdapter {
	public OrderStatusEnum deserialize(final JsonElement json, final Type typeOfT,
			final JsonDeserializationContext context) throws JsonParseException {
		// Reads the element as a number and maps it by id; an unknown id throws from
		// valueOfInteger, and a non-primitive element fails in getAsJsonPrimitive.
		return OrderStatusEnum.valueOfInteger(json.getAsJsonPrimitive().getAsInt());
	}

	public JsonElement serialize(final OrderStatusEnum orderStatus, final Type typeOfSrc,
			final JsonSerializationContext context) {
		// Writes the id as a JSON string, so DriverLate becomes "8", not 8; Gson's getAsInt also
		// parses such numeric strings when reading back.
		return new JsonPrimitive(String.valueOf(orderStatus.getId()));
	}

	@NonNull
	public Class<?> getAdaptClass() {
		return OrderStatusEnum.class;
	}

}
