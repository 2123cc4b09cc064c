/*
 * Declares the keys, types and defaults of the application's default shared preferences; each
 * method name is a key, and ClientPref_ provides the typed accessors for them.
 */
package com.draletor.client;

import com.googlecode.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import com.googlecode.androidannotations.annotations.sharedpreferences.DefaultString;
import com.googlecode.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.APPLICATION_DEFAULT)
public interface ClientPref {
	@DefaultString("")
	String PhoneNumber();
	@DefaultString("")
	String DeviceId();
	/**
	 * No default annotation, so the accessor falls back to 0 and addressIsValid starts out false.
	 */
	long AddressDateAt();
	String City();
	String Area();
	String Country();
	String CountryLocale();
	float  Latitude();
	float Longitude();	
	@DefaultString("")
	String Language();
	@DefaultString("")
	String VerefyPhoneNumber();
	@DefaultBoolean(false)
	boolean IsNoSpeak();
	@DefaultBoolean(true)
	boolean isFirstRegistration();
	String priceObject();
	/**
	 * Base service address returned until setUrl stores another.
	 */
	@DefaultString("http://service.anti-taxi.com")
	String url();

}
