/*
 * Maps ResponseStatusEnum to and from its constant name in JSON, and is registered with the shared
 * Gson through IGsonAdapter.
 */
package com.draletor.service;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.draletor.service.model.ResponseStatusEnum;
import com.draletor.web.gson.IGsonAdapter;

import java.lang.reflect.Type;

import org.eclipse.jdt.annotation.NonNull;

public class ResponseStatusEnumDeserializer implements JsonDeserializer<ResponseStatusEnum>,
		JsonSerializer<ResponseStatusEnum>, IGsonAdapter {
	public ResponseStatusEnum deserialize(final JsonElement json, final Type typeOfT,
			final JsonDeserializationContext context) throws JsonParseException {
		// Matching ignores case, so "OK" and "ok" both give Ok; an unrecognised name yields null
		// instead of throwing, which leaves the reply's Status field null.
		return ResponseStatusEnum.valueOfName(json.getAsJsonPrimitive().getAsString());
	}

	public JsonElement serialize(final ResponseStatusEnum responseStatus, final Type typeOfSrc,
			final JsonSerializationContext context) {
		// Writes the constant name exactly as declared, for example "Warning", which valueOfName
		// reads back.
		return new JsonPrimitive(responseStatus.toString());
	}

	@NonNull
	public Class<?> getAdaptClass() {
		return ResponseStatusEnum.class;
	}

}
