/*
 * Sends JSON POST requests to the remote client API and decodes each reply into a typed envelope.
 * Each call builds an address from a base host, the SVC path segment and one of the method-name
 * constants. It posts through JsonWebRequester with a Gson that knows WCF dates and both status
 * enums. On any exception it retries the same request against a second and then a third fixed
 * host. The nested classes exist only to give Gson a concrete generic type for each reply, because
 * a Class object cannot carry type arguments.
 */
package com.draletor.service;

import android.util.Log;

import com.google.gson.Gson;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.api.Scope;
import com.draletor.activity.MyApp;
import com.draletor.client.ClientPref_;
import com.draletor.service.model.AreaModel;
import com.draletor.service.model.CityModel;
import com.draletor.service.model.ClientInfo;
import com.draletor.service.model.CountryModel;
import com.draletor.service.model.DeveloperMessageModel;
import com.draletor.service.model.DriverLocationModel;
import com.draletor.service.model.DriverProfile;
import com.draletor.service.model.Price;
import com.draletor.service.model.StatusOrder;
import com.draletor.service.model.Street;
import com.draletor.service.request.PostRequest;
import com.draletor.web.JsonWebRequester;
import com.draletor.web.gson.GsonHelper;
import com.draletor.web.gson.GsonWcfDateAdapter;
import com.draletor.web.gson.IGsonAdapter;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Declared as a singleton bean; the Service_ subclass supplies the single instance, though the
 * request members here are all static.
 */
@EBean(scope = Scope.Singleton)
public class Service {
	public static class BooleanResponse extends BaseResponse<Boolean> {
	}

	public static class ClientInfoResponse extends BaseResponse<ClientInfo> {
	}

	public static class EmptyResponse extends BaseResponse<Void> {
	}

	public static class GetAreaResponse extends BaseResponse<List<AreaModel>> {
	}

	public static class GetCityResponse extends BaseResponse<List<CityModel>> {
	}

	public static class GetCountryResponse extends BaseResponse<List<CountryModel>> {
	}

	public static class GetDeveloperMessageResponse extends BaseResponse<List<DeveloperMessageModel>> {
	}

	public static class GetDriverLocationResponse extends BaseResponse<List<DriverLocationModel>> {
	}

	public static class GetDriverProfileResponse extends BaseResponse<DriverProfile> {
	}

	public static class GetPriceListResponse extends BaseResponse<List<Price>> {
	}

	public static class GetStatusOrderResponse extends BaseResponse<StatusOrder> {
	}

	/**
	 * Besides the street list, this reply carries an Md5Hash string that Gson fills from the field
	 * of the same name.
	 */
	public static class GetStreetCityResponse extends BaseResponse<List<Street>> {
		@SuppressWarnings("unused")
		public String Md5Hash;
	}

	public static class IntegerResponse extends BaseResponse<Integer> {
	}

	/**
	 * The only wrapper built on Response rather than BaseResponse, so its status stays raw text
	 * and is judged by Check.
	 */
	public static class ResponseInteger extends Response<Integer> {
	}

	public static final String GET_COUNTRY_METHOD = "GetCountry";
	/**
	 * The area constants map to server methods named "County", so the wire name differs from the
	 * constant name.
	 */
	public static final String GET_AREA_METHOD = "GetCounty";
	public static final String GET_CITY_METHOD = "GetCity";
	public static final String CHECK_PHONE_METHOD = "CheckPhone";
	public static final String CHECK_PHONE_BY_SMS_METHOD = "CheckPhoneBySMS";
	public static final String SAVE_INFO_METHOD = "SaveInfo";
	public static final String CLIENT_INFO_METHOD = "ClientInfo";
	public static final String CANCEL_ORDER_METHOD = "CancelOrder";
	public static final String GET_STREET_CITY_METHOD = "GetStreetCity";
	public static final String CREATE_ORDER_METHOD = "CreateOrder";
	public static final String GET_DRIVER_PROFILE_METHOD = "DriverProfile";
	public static final String GET_PRICE_LIST_METHOD = "GetPriceList";
	public static final String GET_STATUS_ORDER_METHOD = "GetStatusOrder";
	public static final String SET_DEVICE_ORDER_METHOD = "SetDeviceOrder";
	public static final String SET_RATING_METHOD = "SetRating";
	public static final String GET_MESSAGE_METHOD = "GetMessage";
	public static final String GET_DRIVER_LOCATION_METHOD = "GetDriverLocation";
	public static final String GET_COUNTRY_METHOD_V_1 = "GetCountryV1";
	public static final String GET_CITY_METHOD_V_1 = "GetCityV1";
	public static final String GET_AREA_METHOD_V_1 = "GetCountyV1";

	public static final String BASE_URL = "http://service.primary-host.example";

	private static final String SECOND_BASE_URL = "http://secondary-host.example";

	private static final String THIRD_BASE_URL = "http://tertiary-host.example";
	private static final String TAG = Service.class.getSimpleName();
	private static final String SVC = "/ClientApiJSON.svc/";
	/**
	 * Built once and shared by all requests, so any new JSON adapter for reply types must be added
	 * to this array.
	 */
	private static final Gson gson = GsonHelper.getGson(new IGsonAdapter[] {
			new GsonWcfDateAdapter(),
			new OrderStatusEnumDeserializer(),
			new ResponseStatusEnumDeserializer() });

	@NonNull
	private static String getMethodUrl(final String method) {
		// The primary host is read from stored preferences on every call through the application
		// context in MyApp, so a changed setting applies to the next request; a stored value
		// ending in a slash would give a double slash before SVC.
		final ClientPref_ pref = new ClientPref_(MyApp.sAppCtx);
		final String url = pref.url().get();
		return url + SVC + method;
	}

	@NonNull
	private static String getSecondMethodUrl(final String method) {
		// The fallback hosts are fixed constants and ignore the stored preference.
		return SECOND_BASE_URL + SVC + method;
	}

	@NonNull
	private static String getThirdMethodUrl(final String method) {
		return THIRD_BASE_URL + SVC + method;
	}

	/**
	 * Tries the configured host first, then falls back to the second and third hosts.
	 */
	@Nullable
	public static <T> T makePostRequest(final PostRequest request, final String url,
			@NonNull final Class<T> element) {
		// Stays null unless one of the three posts returns, so a null result means every host
		// threw or the requester itself returned null.
		T o = null;
		try {
			// The url argument is a method name such as CREATE_ORDER_METHOD, not a full address;
			// the getter turns it into one.
			o = JsonWebRequester.post(getMethodUrl(url), request, element, gson);
		} catch (final Exception e) {
			// Any exception from the first host, parse failures included, moves on to the next
			// host; only the third host's exception is logged.
			try {
				o = JsonWebRequester.post(getSecondMethodUrl(url), request, element, gson);
			} catch (final Exception e2) {
				try {
					o = JsonWebRequester.post(getThirdMethodUrl(url), request, element, gson);
				} catch (final Exception e3) {
					Log.e(TAG, "Exception:", e3);
				}
			}
		}
		return o;
	}
}
