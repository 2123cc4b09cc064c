/*
 * Deserialized part of a geocoding result; the public fields keep the API's snake_case keys, so
 * Gson maps them by name.
 */
package com.draletor.web.google.map.model;

import java.io.Serializable;
import java.util.List;

/**
 * One part of a geocoded address, such as the street or the city, in the API's own field names.
 */
public class AddressComponent implements Serializable {
	private static final long serialVersionUID = 1L;

	public String long_name;
	public String short_name;
	public List<AddressTypeEnum> types;
}
