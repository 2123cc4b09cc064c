/*
 * How precisely a geocoding result's point was found, named as the API sends it.
 */
package com.draletor.web.google.map.model;

/**
 * geometry.location_type of a geocoding result; the constants carry the API's names.
 */
public enum LocationTypeEnum {
	ROOFTOP, RANGE_INTERPOLATED, GEOMETRIC_CENTER, APPROXIMATE
}
