/*
 * Sets up the application at start: it registers the database helper and stores the base context
 * and ANDROID_ID in statics that the rest of the app reads. It then reconciles the client's saved
 * language with the system locale. MyApp_ injects mClient before this onCreate runs, which the
 * language code here relies on.
 */
package com.draletor.activity;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EApplication;
import com.draletor.client.Client;
import com.draletor.service.model.Price;
import com.draletor.sql.HelperFactory;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

@EApplication
public class MyApp extends Application {

	public static Context sAppCtx;
	public static Locale sLocale;

	@Bean
	protected static Client mClient;
	public static Price sPriceForInfo;
	private static String androidId;

	@Override
	public void onCreate() {
		super.onCreate();

		HelperFactory.setHelper(this);
		sAppCtx = getBaseContext();
		androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		// область и язык пользователя по умолчанию берется из конфигурации системы
		Configuration config = getBaseContext().getResources().getConfiguration();
		String lang = mClient.getLanguage();
		String configLang = config.locale.getLanguage();
		// There are three cases. A saved language that differs from the system one is applied
		// (saved "ru" on an "en" system switches to ru). With no saved language, the system one is
		// stored if the app supports it, else "en". A saved language equal to the system one needs
		// nothing.
		if (StringUtils.isNotBlank(lang) && !configLang.equals(lang)) {
			sLocale = new Locale(lang);
			changeLocale(sLocale);
		}
		else if(StringUtils.isBlank(lang)){
			if(isConfigLangInAppLocales(configLang))
				mClient.setLanguage(configLang);
			else
				mClient.setLanguage("en");
		}	
	}
	
	/**
	 * A linear scan of R.array.locale_short using exact, case-sensitive equals.
	 */
	private boolean isConfigLangInAppLocales(String configLang){
		String[] appLocales = getResources().getStringArray(R.array.locale_short);
		boolean isConfigLangInAppLocales = false;

		for(String appLocale : appLocales)
			if(appLocale.equals(configLang))
			{
				isConfigLangInAppLocales = true;
				break;
			}
			return  isConfigLangInAppLocales;
	}
	
	

	@Override
	public void onTerminate() {
		super.onTerminate();
		HelperFactory.releaseHelper();
	}

	/**
	 * Needs sAppCtx, so it works only after onCreate. A null locale is ignored. Otherwise it
	 * updates the JVM default locale, the app resources' configuration and the client's saved
	 * language, so later getString calls use the new locale.
	 */
	public static void changeLocale(Locale locale) {
		if (locale != null) {
			sLocale = locale;
			Configuration config = sAppCtx.getResources().getConfiguration();
			Locale.setDefault(locale);
			config.locale = locale;
			sAppCtx.getResources().updateConfiguration(config, sAppCtx.getResources().getDisplayMetrics());
			String lang = locale.getLanguage();
			mClient.setLanguage(lang);
		}
	}

	/**
	 * Null until onCreate has run.
	 */
	public static String getAndroidId() {
		return androidId;
	}

}
