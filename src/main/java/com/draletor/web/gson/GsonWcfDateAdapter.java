/*
 * Converts Date values to and from the "/Date(ms+zone)/" JSON string for Gson. It names Date as
 * its class, so GsonHelper can register it.
 */
package com.draletor.web.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.NonNull;

/**
 * java.util.Date to and from WCF's JSON date "/Date(ms+zone)/": ms counts from the epoch in UTC,
 * and the zone (+hhmm) only tells where the date was written.
 */
public class GsonWcfDateAdapter implements JsonDeserializer<Date>, JsonSerializer<Date>, IGsonAdapter {
	/**
	 * Group 1 is the signed millisecond count and group 2 the optional zone. The whole string must
	 * match, so surrounding spaces or any other format throw JsonParseException.
	 */
	private static final Pattern WCF_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		String value = json.getAsString();
		Matcher matcher = WCF_DATE.matcher(value);
		if (!matcher.matches())
			throw new JsonParseException("Not a WCF date: " + value);
		// The zone is dropped: "/Date(1000+0300)/" and "/Date(1000)/" both give the instant 1000
		// ms after the epoch.
		return new Date(Long.parseLong(matcher.group(1)));
	}

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
		// The default zone's offset at that instant, daylight saving included. At +3 h this is
		// 10800000 / 60000 = 180 minutes, printed as "+0300"; -330 minutes prints as "-0530".
		int offsetMinutes = TimeZone.getDefault().getOffset(src.getTime()) / 60000;
		String zone = String.format("%s%02d%02d", offsetMinutes < 0 ? "-" : "+", Math.abs(offsetMinutes) / 60,
				Math.abs(offsetMinutes) % 60);
		return new JsonPrimitive("/Date(" + src.getTime() + zone + ")/");
	}

	@NonNull
	@Override
	public Class<?> getAdaptClass() {
		return Date.class;
	}
}
