/*
 * Status values of a geocoding answer, named exactly as the API sends them.
 */
package com.draletor.web.google.map.model;

/**
 * The status of a geocoding answer; the constants carry the API's names.
 */
public enum ServiceStatusEnum {
	OK, ZERO_RESULTS, OVER_DAILY_LIMIT, OVER_QUERY_LIMIT, REQUEST_DENIED, INVALID_REQUEST, UNKNOWN_ERROR
}
