/*
 * Singleton subclass of Service that holds the application context handed to its first
 * getInstance_ call.
 */
package com.draletor.service;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class Service_ extends Service {

	private Context context;

	private static Service_ instance;

	private Service_(final Context context) {
		this.context = context;
		init();
	}

	public void afterSetContentView_() {
		if (!(context instanceof Activity)) {
			return;
		}
	}

	public View findViewById(final int id) {
		return ((Activity) context).findViewById(id);
	}

	private void init() {
	}

	public static Service_ getInstance_(final Context context) {
		// Created lazily on the first call; later calls return the same object and ignore the
		// context passed in.
		if (instance == null) {
			// Stores the application context rather than the caller's, so no Activity is kept
			// here.
			instance = new Service_(context.getApplicationContext());
		}
		return instance;
	}

	public void rebind(final Context context) {
	}
}
