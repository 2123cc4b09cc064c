/*
 * Builds a Gson with each IGsonAdapter registered for the class that adapter reports.
 */
package com.draletor.web.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHelper {
	/**
	 * Each adapter is registered for the class it names; a later adapter for the same class
	 * replaces an earlier one.
	 */
	public static Gson getGson(IGsonAdapter[] adapters) {
		GsonBuilder builder = new GsonBuilder();
		// A null array gives a plain Gson with only the default mappings.
		if (adapters != null) {
			for (IGsonAdapter adapter : adapters) {
				builder.registerTypeAdapter(adapter.getAdaptClass(), adapter);
			}
		}
		return builder.create();
	}
}
