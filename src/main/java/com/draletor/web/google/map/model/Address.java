/*
 * A geocoding result held in Serializable fields. The components list is the source for the rest.
 * The three set...FromAddressComponent methods copy the long name of the first matching component
 * into adminArea, city and country, and the two getFormattedAddress overloads search the list on
 * demand. Components must be set before those methods run, or every one of them yields null.
 */
package com.draletor.web.google.map.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jdt.annotation.Nullable;

/**
 * A geocoded address. Serializable, so it travels in an Intent.
 */
public class Address implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<AddressComponent> addressComponents;
	private String formattedAddress;
	private Location location;
	private String name;
	private List<AddressTypeEnum> types;
	private String adminArea;
	private String city;
	private String country;

	public void setAddressComponents(List<AddressComponent> addressComponents) {
		this.addressComponents = addressComponents;
	}

	public void setFormattedAddress(String formattedAddress) {
		this.formattedAddress = formattedAddress;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	@Nullable
	public Location getLocation() {
		return location;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTypes(List<AddressTypeEnum> types) {
		this.types = types;
	}

	public void setAdminAreaFromAddressComponent() {
		// Copied once, at call time; components set afterwards do not change adminArea. The same
		// holds for city and country.
		adminArea = getFormattedAddress(AddressTypeEnum.administrative_area_level_1, true);
	}

	public void setCityFromAddressComponent() {
		city = getFormattedAddress(AddressTypeEnum.locality, true);
	}

	public void setCountryFromAddressComponent() {
		country = getFormattedAddress(AddressTypeEnum.country, true);
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	/**
	 * The long or short name of the first component of that type; null when there is none.
	 */
	@Nullable
	public String getFormattedAddress(AddressTypeEnum type, boolean longName) {
		if (addressComponents != null) {
			for (AddressComponent component : addressComponents) {
				// A component without a types list is skipped rather than failing.
				if (component.types != null && component.types.contains(type)) {
					// Order decides: the first component carrying the type wins, even if a later
					// one also matches.
					return longName ? component.long_name : component.short_name;
				}
			}
		}
		return null;
	}

	/**
	 * The components of the given types, in that order, joined by ", "; null when none is found.
	 */
	@Nullable
	public String getFormattedAddress(AddressTypeEnum[] types, boolean longName) {
		List<String> parts = new ArrayList<String>();
		for (AddressTypeEnum type : types) {
			String part = getFormattedAddress(type, longName);
			// Blank names are dropped along with missing ones. With route "Main St", street_number
			// "1" and no postal_code, [route, street_number, postal_code] gives "Main St, 1".
			if (StringUtils.isNotBlank(part)) {
				parts.add(part);
			}
		}
		return parts.isEmpty() ? null : StringUtils.join(parts, ", ");
	}
}
