/*
 * Address component and result types of the geocoding API.
 */
package com.draletor.web.google.map.model;

/**
 * Types of geocoding results and address components; the constants carry the API's names, since
 * PlaceApiGson reads them with valueOf.
 */
public enum AddressTypeEnum {
	/**
	 * Enum.valueOf matches names exactly, case included. If strings are read that way, renaming a
	 * constant, or meeting a type with no constant, throws IllegalArgumentException.
	 */
	street_address, route, intersection, political, country, administrative_area_level_1,
	administrative_area_level_2, administrative_area_level_3, administrative_area_level_4,
	administrative_area_level_5, colloquial_area, locality, sublocality, sublocality_level_1,
	sublocality_level_2, sublocality_level_3, sublocality_level_4, sublocality_level_5, neighborhood,
	premise, subpremise, plus_code, postal_code, postal_code_prefix, postal_code_suffix, postal_town,
	natural_feature, airport, park, point_of_interest, establishment, floor, parking, post_box, room,
	street_number, bus_station, train_station, transit_station
}
