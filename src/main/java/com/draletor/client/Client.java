/*
 * Application-wide singleton over the preference store and the local street database. Setting the
 * city, area or country stamps a time, so addressIsValid can tell whether address data was set
 * within the last two hours; coordinates are kept as floats. setStreetList saves a street list and
 * its hash in one call, and getStreetListHash reads that hash back; SQL failures in both surface
 * as unchecked RuntimeExceptions. One three-thread scheduled executor is shared with callers for
 * periodic work.
 */
package com.draletor.client;

import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.Trace;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;
import com.googlecode.androidannotations.api.Scope;
import com.draletor.service.model.Street;
import com.draletor.sql.HelperFactory;
import com.draletor.sql.StreetDao;
import com.draletor.sql.model.SettingsModel;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jdt.annotation.Nullable;

@EBean(scope = Scope.Singleton)
public class Client {
	/**
	 * Two hours: 2 * 60 * 60 * 1000 = 7,200,000 ms.
	 */
	public static final long ADDRESS_VALID_TIME_MS = 2 * 60 * 60 * 1000;

	private static final String STREET_LIST_HASH_NAME = "StreetListHash";

	/**
	 * Assigned by the subclass's init_ before any method here can run.
	 */
	@Pref
	protected ClientPref_ pref;
	/**
	 * Three core threads, handed out through getPeriodicTaskExecuter.
	 */
	private final ScheduledThreadPoolExecutor executer = new ScheduledThreadPoolExecutor(3);

	public void setPhoneNumber(final String phoneNumber) {
		pref.PhoneNumber().put(phoneNumber);
	}

	/**
	 * With AddressDateAt at its default 0, the difference is the whole current epoch time, so an
	 * address never set counts as invalid.
	 */
	public boolean addressIsValid() {
		return (System.currentTimeMillis() - pref.AddressDateAt().get()) < ADDRESS_VALID_TIME_MS;
	}

	/**
	 * Each address-part setter restamps AddressDateAt, so setting any one part restarts validity
	 * for the whole address.
	 */
	public void setCity(final String city) {
		pref.City().put(city);
		pref.AddressDateAt().put(System.currentTimeMillis());
	}

	public void setArea(final String area) {
		pref.Area().put(area);
		pref.AddressDateAt().put(System.currentTimeMillis());
	}

	public void setCountry(final String country) {
		pref.Country().put(country);
		pref.AddressDateAt().put(System.currentTimeMillis());
	}

	public void setCountryLocale(final String locale) {
		pref.CountryLocale().put(locale);
	}

	public void setLanguage(final String language) {
		pref.Language().put(language);
	}

	public String getLanguage() {
		return pref.Language().get();
	}

	public void setDeviceId(String deviceId) {
		pref.DeviceId().put(deviceId);
	}

	public String getDeviceId() {
		return pref.DeviceId().get();
	}

	/**
	 * Stored as float, so the doubles keep only about seven significant digits.
	 */
	public void setAddressLocation(double latitude, double longitude) {
		pref.Latitude().put((float) latitude);
		pref.Longitude().put((float) longitude);
	}

	public float getAddressLatitude() {
		return pref.Latitude().get();
	}

	public float getAddressLongitude() {
		return pref.Longitude().get();
	}

	/**
	 * setCity and setArea each restamp AddressDateAt; the stored country is left as it was.
	 */
	public void setAddress(String city, String area, double latitude, double longitude) {
		setCity(city);
		setArea(area);
		setAddressLocation(latitude, longitude);
	}

	public String getPhoneNumber() {
		return pref.PhoneNumber().get();
	}

	/**
	 * Verified only when both numbers are non-blank and equal ignoring case; the blank defaults
	 * make a fresh install unverified.
	 */
	public boolean phoneIsVerified() {
		return !StringUtils.isBlank(pref.VerefyPhoneNumber().get()) 
				&& !StringUtils.isBlank(getPhoneNumber())			
				&& getPhoneNumber().equalsIgnoreCase(pref.VerefyPhoneNumber().get());
	}

	/**
	 * defaultString returns an empty string instead of null.
	 */
	public String getCity() {
		return StringUtils.defaultString(pref.City().get());
	}

	public String getArea() {
		return StringUtils.defaultString(pref.Area().get());
	}

	public String getCountry() {
		return StringUtils.defaultString(pref.Country().get());
	}

	public String getCountryLocale() {
		return StringUtils.defaultString(pref.CountryLocale().get());
	}

	/**
	 * Streets for cityCode are written before the hash, so if the list write throws, the
	 * previously stored hash stays. The subclass wraps this method in timing logs.
	 */
	@Trace(level = 6)
	public void setStreetList(List<Street> list, String cityCode, String hash) {
		try {
			StreetDao dao = HelperFactory.getHelper().getStreetDao();
			dao.setList(list, cityCode);
			SettingsModel setting = new SettingsModel(STREET_LIST_HASH_NAME, hash);
			HelperFactory.getHelper().getSettingsDao().createOrUpdate(setting);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Null when no hash has ever been stored.
	 */
	@Nullable
	public String getStreetListHash() {
		try {
			SettingsModel result = HelperFactory.getHelper().getSettingsDao().queryForId(STREET_LIST_HASH_NAME);
			return result != null ? result.Value : null;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public List<Street> getStreetList(String cityCode) {
		return HelperFactory.getHelper().getStreetDao().getList(cityCode);
	}
	
	public boolean IsNoSpeak() {
		return pref.IsNoSpeak().get();
	}

	public boolean IsFirstRegistration() {
		return pref.isFirstRegistration().get();
	}

	public void setIsFirstRegistration(boolean isFirstRegistration) {
		 pref.isFirstRegistration().put(isFirstRegistration);
	}

	public String getPriceObject() {
		return pref.priceObject().get();
	}

	public void setPriceObject(String priceObject) {
		pref.priceObject().put(priceObject);
	}


	public String getUrl() {
		return pref.url().get();
	}

	public void setUrl(String url) {
		pref.url().put(url);
	}
	
	/**
	 * Always the same executor, so tasks from all callers share its three core threads.
	 */
	public ScheduledThreadPoolExecutor getPeriodicTaskExecuter() {
		return executer;
	}
}
