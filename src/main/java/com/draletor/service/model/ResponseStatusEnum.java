package com.draletor.service.model;

import android.util.Log;

/**
 * Reply status levels with numeric ids, looked up either by id or by name.
 */
public enum ResponseStatusEnum {

	Ok(0),
	Warning(1),
	Error(2);

	private final int id;

	private ResponseStatusEnum(final int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static ResponseStatusEnum valueOfInteger(final int id) {
		for (final ResponseStatusEnum enumeration : ResponseStatusEnum.class.getEnumConstants()) {
			if (enumeration.getId() == id) {
				return enumeration;
			}
		}
		// Lookup by id throws on a miss, while lookup by name returns null, so callers of each
		// must handle a different outcome.
		throw new RuntimeException("Can't find enum with id =" + id);
	}

	public static ResponseStatusEnum valueOfName(final String name) {
		for (final ResponseStatusEnum enumeration : ResponseStatusEnum.class.getEnumConstants()) {
			if (enumeration.toString().equalsIgnoreCase(name)) {
				return enumeration;
			}
		}
		// An unknown or null name is logged and gives null, since equalsIgnoreCase never matches
		// null.
		Log.e(ResponseStatusEnum.class.getSimpleName(), "Can't find enum with name=" + name);
		return null;
	}
}
