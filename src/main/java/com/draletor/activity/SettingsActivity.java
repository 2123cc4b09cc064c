/*
 * Runs a settings screen where the user enters a server address and phone number, picks a
 * language, and picks country, area and city from three chained spinners filled by server
 * requests. afterViews prepares the fields and starts the country load. Each country or area
 * selection clears the lower lists and starts the next background request, and each task's
 * post-execute step fills its adapter and restores the saved choice. Saving stores the phone
 * number, then a background task sends an optional referral code, records the chosen place,
 * refreshes the street list when its hash differs, saves the server URL and closes the screen. The
 * injected Client bean holds the state shared between the screen, its tasks and other screens.
 */
package com.draletor.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.draletor.client.Client;
import com.draletor.service.Service;
import com.draletor.service.Service.GetAreaResponse;
import com.draletor.service.Service.GetCityResponse;
import com.draletor.service.Service.GetCountryResponse;
import com.draletor.service.Service.GetStreetCityResponse;
import com.draletor.service.Service.ResponseInteger;
import com.draletor.service.model.AreaModel;
import com.draletor.service.model.CityModel;
import com.draletor.service.model.CountryModel;
import com.draletor.service.model.ResponseStatusEnum;
import com.draletor.service.request.GetAreaRequest;
import com.draletor.service.request.GetCityRequest;
import com.draletor.service.request.GetStreetCityRequest;
import com.draletor.service.request.SaveInfoRequest;
import com.draletor.sql.HelperFactory;
import com.draletor.sql.SettingsDao;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Экран с настройками приложения
 */
@EActivity(R.layout.settings_activity)
public class SettingsActivity extends BaseActivity {

	/**
	 * Appended after the localized header by contactsClick to form the contacts dialog text.
	 */
	private static final String OUR_CONTACTS = "\nTel.+000000000001\n\n+000000000002\n\n+000000000003\n\n" +
			"+000000000004\n\nE-mail: info@contacts.example\n\nSkype: support-contact";

	/**
	 * Persisted client data read and written throughout: phone number, server URL, registration
	 * flag, chosen place, street list and its hash.
	 */
	@Bean
	protected Client mClient;

	@Bean
	protected Service mService;

	public Client getClient() {
		return mClient;
	}

	@ViewById(R.id.btnActiveDrivers)
	protected Button btnActiveDrivers;
	@ViewById(R.id.etSettingsServer)
	protected EditText etServer;
	@ViewById(R.id.etSettingsNumber)
	protected EditText etNumber;
	@ViewById(R.id.btnSettingsBack)
	protected TextView btnBack;
	@ViewById(R.id.tvSettingsVersion)
	protected TextView tvAppVersion;
	@ViewById(R.id.spSettingsCountry)
	protected Spinner spCountry;
	@ViewById(R.id.spSettingsArea)
	protected Spinner spArea;
	@ViewById(R.id.spSettingsCity)
	protected Spinner spCity;
	@ViewById(R.id.llRefCode)
	protected View llRefCode;
	@ViewById(R.id.etRefCode)
	protected EditText etRefCode;

	/**
	 * Backing lists for the three spinners; they stay empty until the matching task fills them,
	 * and are cleared when a higher-level selection changes.
	 */
	private ArrayAdapter<CountryModel> mCountryAdapter;
	private ArrayAdapter<AreaModel> mAreaAdapter;
	private ArrayAdapter<CityModel> mCityAdapter;

	// коды локалей и их названия для отображения
	private String[] locale_shorts;
	/**
	 * Read together by index in languageClick, so display name i must belong to locale code i and
	 * both arrays need the same length.
	 */
	private String[] locale_longs;

	/**
	 * Set in afterViews; the city listener writes the DriverNeed value through it.
	 */
	private SettingsDao settingDao;

	/**
	 * Runs after the injected views are bound, so every view field is usable here; settingDao and
	 * the locale arrays must be set before any listener or click handler reads them.
	 */
	@AfterViews
	protected void afterViews() {
		settingDao = HelperFactory.getHelper().getSettingsDao();

		addAppVersion();

		// получаем локали, как в коде, так и для отображения
		locale_shorts = getResources().getStringArray(R.array.locale_short);
		locale_longs = getResources().getStringArray(R.array.locale_long);

		// если запущено первый раз - пытаемся сразу загрузить номер телефона
		if (mClient.IsFirstRegistration() && StringUtils.isBlank(mClient.getPhoneNumber())) {
			// Only on a first run with no stored number: record the device id, try the SIM number
			// and reveal the referral code block.
			saveDeviceId();
			tryToGetPhoneNumber();
			llRefCode.setVisibility(View.VISIBLE);
		}

		etServer.setText(mClient.getUrl());

		// установить полученный номер в единое поле для номера телефона
		setTelNumberText();

		// проинициализировать адаптеры для спиннеров
		setAdaptersForSpinners();
		// настройка и заполнение спинеров
		setSpinners();
		// загрузить список стран
		new GetCountryTask().execute();

		// Keeps "+" only as the first character; the first character is kept whatever it is, and
		// every later "+" is dropped.
		etNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count ) {
			}

			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
			}

			@Override
			public void afterTextChanged( Editable s ) {

				// "+" допускается только первым символом, остальные удаляем
				if (StringUtils.isNotBlank(s.toString())) {
					// Example: "+38+050" gives "38+050" after the first character, "38050" after
					// the replace, and "+38050" in total; "3+8" becomes "38".
					String number = s.toString().substring(1).replaceAll("\\+", "");
					String newNumber = s.toString().charAt(0) + number;

					// Detaching the watcher stops setText from calling afterTextChanged again in
					// an endless loop; the cursor is then moved to the end because setText resets
					// it.
					etNumber.removeTextChangedListener(this);
					etNumber.setText(newNumber);
					etNumber.setSelection(newNumber.length());
					etNumber.addTextChangedListener(this);
				}
			}
		});
	}

	/**
	 * Вывод версии приложения
	 */
	private void addAppVersion() {
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
			// A versionName of "1.2" shows as "v. 1.2"; if the package lookup fails, the label
			// keeps its layout text.
			tvAppVersion.setText("v. " + version);
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Сохраняем android ID устройства
	 */
	private void saveDeviceId() {
		String android_id = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// The secure Android ID is stored on the client before any request of this screen is made.
		mClient.setDeviceId(android_id);
	}

	/**
	 * Пытаемся получить номер телефона текущего смарфона
	 */
	private void tryToGetPhoneNumber() {
		String number = getMyPhoneNumber();
		// getLine1Number can return null when the SIM gives no number; an empty string is not
		// filtered out and would be stored as the phone number.
		if (number != null) {
			etNumber.setText(number);
			mClient.setIsFirstRegistration(true);
			mClient.setPhoneNumber(number);
		}
	}

	@Click(R.id.btnSettingsContacts)
	protected void contactsClick() {
		String ourContactsHeader = getString(R.string.our_contacts);
		showInfoDialog(ourContactsHeader + OUR_CONTACTS);
	}

	/**
	 * Изменение языка системы
	 */
	@Click(R.id.btnSettingsLanguage)
	protected void languageClick() {
		// The dialog lists the display names, and the chosen position is mapped back to a locale
		// code below.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.simple_dropdown_item_1line, locale_longs);
		showListDialog(R.string.select_language, adapter, new OnItemClickDialogListener() {

			@Override
			public void onItemClick( BaseAdapter adapter, int position, long id, Object item ) {
				String clickedLang = locale_shorts[position];
				String lang = mClient.getLanguage();

				// Picking the current language does nothing; otherwise the app locale changes and
				// a message is shown.
				if (!clickedLang.equals(lang)) {
					MyApp.changeLocale(new Locale(clickedLang));
					showInfoDialog(R.string.change_language_msg);
				}
			}
		});
	}

	/**
	 * По нажатию сохраняет номер телефона и сервер
	 * 
	 */
	@Click(R.id.btnSettingsSave)
	protected void saveSettingClick() {
		String newNumber = etNumber.getText().toString();
		String server = etServer.getText().toString();

		// The server is checked before the number, so with both blank only the server prompt
		// appears.
		if (StringUtils.isBlank(server)) {
			showInfoDialog(R.string.enter_server);
		} else if (StringUtils.isBlank(newNumber)) {
			showInfoDialog(R.string.enter_tel_number);
		} else {
			// The number is stored before the task starts because the task reads it back from
			// mClient for its requests.
			mClient.setIsFirstRegistration(true);
			mClient.setPhoneNumber(newNumber);

			new GetStreetsCityTask().execute();
		}
	}

	/**
	 * Если номер телефона записан - закрываем экран
	 */
	@Click(R.id.btnSettingsBack)
	protected void backClick() {
		// Back does nothing until a number is stored, so a first run cannot leave this screen
		// without one.
		if (!StringUtils.isEmpty(mClient.getPhoneNumber())) {
			finish();
		}
	}

	/**
	 * Отображаем карту с количеством активных водителей
	 */
	@Click(R.id.btnActiveDrivers)
	protected void activeDriversClick() {
		new DriversMapActivity_.IntentBuilder_(this).start();
	}

	/**
	 * Получение моего номера телефона
	 */
	private String getMyPhoneNumber() {
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// May return null or an empty string depending on the SIM and device.
		return mTelephonyMgr.getLine1Number();
	}

	/**
	 * Установка номера телефона в поле
	 */
	private void setTelNumberText() {
		String numberString = mClient.getPhoneNumber();

		// With no stored number, the active drivers button is hidden and the field is cleared.
		if (StringUtils.isBlank(numberString)) {
			btnActiveDrivers.setVisibility(View.GONE);
			etNumber.setText("");
		} else {
			etNumber.setText(numberString);
		}
	}

	/**
	 * Задание адаптеров для спиннеров
	 */
	private void setAdaptersForSpinners() {
		// The closed spinner uses the simple spinner item, and the open list uses a one-line list
		// item.
		int dropDownLayout = android.R.layout.simple_list_item_1;
		int adapterLayout = android.R.layout.simple_spinner_item;

		mCountryAdapter = new ArrayAdapter<CountryModel>(this, adapterLayout);
		mCountryAdapter.setDropDownViewResource(dropDownLayout);

		mAreaAdapter = new ArrayAdapter<AreaModel>(this, adapterLayout);
		mAreaAdapter.setDropDownViewResource(dropDownLayout);

		mCityAdapter = new ArrayAdapter<CityModel>(this, adapterLayout);
		mCityAdapter.setDropDownViewResource(dropDownLayout);
	}

	/**
	 * Установка слушаетелей для спиннеров
	 */
	private void setSpinners() {
		// спиннер для страны
		spCountry.setAdapter(mCountryAdapter);
		spCountry.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
				// очистка лист адаптеров области и города
				mAreaAdapter.clear();
				mCityAdapter.clear();

				CountryModel country = (CountryModel) parent.getItemAtPosition(position);
				// The country's locale is stored and also sent with the area and city requests.
				mClient.setCountryLocale(country.Locale);

				// The id goes as a string because GetAreaTask takes String parameters and parses
				// it back.
				new GetAreaTask().execute(String.valueOf(country.Id), country.Locale);
			}

			@Override
			public void onNothingSelected( AdapterView<?> parent ) {

			}
		});

		// спиннер для области
		spArea.setAdapter(mAreaAdapter);
		spArea.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
				// очистка листа адаптера города
				mCityAdapter.clear();

				// Reads the country from its spinner, so this assumes a country is already
				// selected when an area is picked.
				CountryModel country = (CountryModel) spCountry.getSelectedItem();
				AreaModel area = (AreaModel) parent.getItemAtPosition(position);
				// загрузка города по выбранной области
				new GetCityTask().execute(String.valueOf(country.Id),
						String.valueOf(area.Id), country.Locale);
			}

			@Override
			public void onNothingSelected( AdapterView<?> parent ) {

			}
		});

		// спиннер для города
		spCity.setAdapter(mCityAdapter);
		spCity.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
				CityModel city = (CityModel) parent.getItemAtPosition(position);
				// The city's ParentId is saved as the DriverNeed setting, and a null ParentId is
				// saved as 0.
				Integer driverNeed = city.ParentId;
				if (driverNeed != null) {
					settingDao.setValue("DriverNeed", driverNeed.intValue());
				} else {
					settingDao.setValue("DriverNeed", 0);
				}
			}

			@Override
			public void onNothingSelected( AdapterView<?> parent ) {

			}
		});
	}

	/**
	 * Поиск и возврат позиции переданного текста в адаптере
	 * 
	 * @param adapter
	 *            - спинер, в котором ищется текст
	 * @param text
	 *            - текст для поиска
	 * @return найденная позиция
	 */
	private int findTextPositionInAdapter( ArrayAdapter<?> adapter, String text ) {
		// Compares each item's toString with the text and returns the last match, or 0 when none
		// matches or the adapter is empty; for items A, B, A and text "A" it returns 2.
		int position = 0;

		for (int i = 0; i < adapter.getCount(); i++) {
			String itemName = adapter.getItem(i).toString();

			if (text.equals(itemName)) {
				position = i;
			}
		}
		return position;
	}

	/**
	 * Загрузка списка стран (асинхронно)
	 */
	private class GetCountryTask extends AsyncTask<Void, Void, GetCountryResponse> {

		@Override
		public void onPreExecute() {
			showLoadingDialog(R.string.get_country_list);
		}

		@Override
		protected GetCountryResponse doInBackground( Void... params ) {
			// The country list request has no body.
			return Service.makePostRequest(null, "GetCountryV1", GetCountryResponse.class);
		}

		public void onPostExecute( GetCountryResponse response ) {
			hideAlertDialog();

			// A null response is treated as a failed connection.
			if (response == null) {
				// Нет соединения с сервером
				showInfoDialog(R.string.connection_error);
			} else if (response.Status == ResponseStatusEnum.Ok && response.Context != null) {
				// Old items are cleared only on success, so after an error the adapter keeps its
				// previous contents.
				mCountryAdapter.clear();// убираем данные из прежней загрузки
				for (CountryModel it : response.Context) {
					mCountryAdapter.add(it);
				}
			} else {
				showInfoDialog(R.string.get_country_list_error);
				// A missing error message is logged as an empty string.
				Log.w("GetCountryTask", StringUtils.defaultString(response.ErrorMessage));
			}

			// если сохранена страна, ищем ее в адаптере и устанавливаем как текщую
			String currCountry = mClient.getCountry();
			if (StringUtils.isNotBlank(currCountry)) {
				spCountry.setSelection(findTextPositionInAdapter(mCountryAdapter, currCountry));
			} else {
				spCountry.setSelection(findTextPositionInAdapter(mCountryAdapter, "Ukraine"));
			}
		}
	}

	/**
	 * Загрузка списка области (асинхронно)
	 */
	private class GetAreaTask extends AsyncTask<String, Void, GetAreaResponse> {

		@Override
		public void onPreExecute() {
			showLoadingDialog(R.string.get_area_list);
		}

		@Override
		protected GetAreaResponse doInBackground( String... params ) {
			// Expects exactly the country id and locale, in that order.
			if (params.length != 2) {
				throw new RuntimeException();
			}

			GetAreaRequest request = new GetAreaRequest();
			// Integer.valueOf throws NumberFormatException on a non-numeric id.
			request.CountryId = Integer.valueOf(params[0]);
			request.Location = params[1];

			return Service.makePostRequest(request, "GetCountyV1", GetAreaResponse.class);
		}

		public void onPostExecute( GetAreaResponse response ) {
			hideAlertDialog();

			if (response == null) {
				// Нет соединения с сервером
				showInfoDialog(R.string.connection_error);
			} else if (response.Status == ResponseStatusEnum.Ok && response.Context != null) {
				mAreaAdapter.clear();// убираем данные из прежней загрузки
				for (AreaModel it : response.Context) {
					mAreaAdapter.add(it);
				}
			} else {
				showInfoDialog(R.string.get_area_list_error);
				Log.w("GetAreaTask", StringUtils.defaultString(response.ErrorMessage));
			}

			// если сохранена область, ищем ее в адаптере и устанавливаем как текущую
			String currArea = mClient.getArea();
			if (StringUtils.isNotBlank(currArea)) {
				spArea.setSelection(findTextPositionInAdapter(mAreaAdapter, currArea));
			} else {
				spArea.setSelection(findTextPositionInAdapter(mAreaAdapter,
						"Московская область"));
			}
		}
	}

	/**
	 * Загрузка списка городов (асинхронно)
	 */
	private class GetCityTask extends AsyncTask<String, Void, GetCityResponse> {

		@Override
		public void onPreExecute() {
			showLoadingDialog(R.string.get_city_list);
		}

		@Override
		protected GetCityResponse doInBackground( String... params ) {
			// Expects country id, area id and locale, in that order.
			if (params.length != 3) {
				throw new RuntimeException();
			}
			GetCityRequest request = new GetCityRequest();
			request.CountryId = Integer.valueOf(params[0]);
			request.AreaId = Integer.valueOf(params[1]);
			request.Location = params[2];

			return Service.makePostRequest(request, "GetCityV1", GetCityResponse.class);
		}

		public void onPostExecute( GetCityResponse response ) {
			hideAlertDialog();

			if (response == null) {
				// Нет соединения с сервером
				showInfoDialog(R.string.connection_error);
			} else if (response.Status == ResponseStatusEnum.Ok && response.Context != null) {
				mCityAdapter.clear(); // убираем данные из прежней загрузки
				for (CityModel it : response.Context) {
					mCityAdapter.add(it);
				}
			} else {
				showInfoDialog(R.string.get_city_list_error);
				Log.w("GetCityTask", StringUtils.defaultString(response.ErrorMessage));
			}

			// если сохранен город, ищем его в адаптере и устанавливаем как текущий
			String currCity = mClient.getCity();
			if (StringUtils.isNotBlank(currCity)) {
				spCity.setSelection(findTextPositionInAdapter(mCityAdapter, currCity));
			} else {
				spCity.setSelection(findTextPositionInAdapter(mCityAdapter, "Москва"));
			}
		}
	}

	/**
	 * Загрузка списка улиц по выбранному городу (асинхронно)
	 */
	private class GetStreetsCityTask extends AsyncTask<Void, Void, Void> {
		@Override
		public void onPreExecute() {
			showLoadingDialog(R.string.wait_streets_uploading);
		}

		@Override
		protected Void doInBackground( Void... params ) {

			// Отправляем введеный реферальный код
			String refCode = etRefCode.getText().toString();
			if (StringUtils.isNotBlank(refCode)) {
				saveInfoRequest(refCode);
			}

			// A spinner with no selection leaves its value null, and that null still replaces the
			// stored value below.
			String country = null;
			String area = null;
			String city = null;
			if (spCountry.getSelectedItem() != null)
				country = spCountry.getSelectedItem().toString();
			if (spArea.getSelectedItem() != null)
				area = spArea.getSelectedItem().toString();
			if (spCity.getSelectedItem() != null) {
				CityModel cityModel = (CityModel) spCity.getSelectedItem();
				city = cityModel.toString();
				// The selected city's coordinates are stored as the client's address location.
				mClient.setAddressLocation(cityModel.Latitude, cityModel.Longitude);
			}
			mClient.setCountry(country);
			mClient.setArea(area);
			mClient.setCity(city);

			// A stored hash allows a cheap hash-only request first; without one, the full list is
			// always requested.
			String currentHash = mClient.getStreetListHash();
			boolean needStreetUpdate = true;

			// проверяем хеш с сервером, и загружаем только при необходимости
			GetStreetCityRequest requestStreet = new GetStreetCityRequest();
			requestStreet.ClientId = MyApp.getAndroidId();
			requestStreet.PhoneNumber = mClient.getPhoneNumber();
			requestStreet.City = city;
			requestStreet.Country = area;
			requestStreet.OnlyHash = true;

			if (StringUtils.isNotBlank(currentHash) && currentHash != null) {
				requestStreet.OnlyHash = true;
				GetStreetCityResponse streetsHash = Service.makePostRequest(requestStreet,
						"GetStreetCity", GetStreetCityResponse.class);

				if (streetsHash != null && streetsHash.Status == ResponseStatusEnum.Ok
						&& StringUtils.isNotBlank(streetsHash.Md5Hash)) {
					// Hashes are compared ignoring case; a failed or empty hash reply leaves
					// needStreetUpdate true, so the full list is fetched.
					if (currentHash.equalsIgnoreCase(streetsHash.Md5Hash)) {
						needStreetUpdate = false;
					} else {
						needStreetUpdate = true;
					}
				}
			}

			if (needStreetUpdate) {
				// The same request object is reused with OnlyHash cleared to ask for the full
				// list.
				requestStreet.OnlyHash = false;
				GetStreetCityResponse streets = Service.makePostRequest(requestStreet,
						"GetStreetCity", GetStreetCityResponse.class);

				if (streets != null && streets.Status == ResponseStatusEnum.Ok) {
					// An empty or missing list is not stored, so the previous list and hash stay
					// in place.
					if (streets.Context != null && streets.Context.size() != 0) {
						mClient.setStreetList(streets.Context, city, streets.Md5Hash);
					}
				}
			}

			return null;
		}

		/**
		 * Отсылаем введенный реферальный код на сервер
		 */
		private void saveInfoRequest( String code ) {
			// Sent from doInBackground before the place and street requests; its response is
			// ignored.
			SaveInfoRequest request = new SaveInfoRequest();
			request.ClientId = MyApp.getAndroidId();
			request.PhoneNumber = mClient.getPhoneNumber();
			request.Code = code;
			request.Locale = mClient.getLanguage();

			Service.makePostRequest(request, "SaveInfo", ResponseInteger.class);
		}

		@Override
		protected void onPostExecute( Void result ) {
			// Runs on the UI thread after the street work; it opens the main screen when the
			// first-registration flag is set.
			hideAlertDialog();
			if (mClient.IsFirstRegistration()) {
				new MainActivity_.IntentBuilder_(SettingsActivity.this).start();
			}
			// The server URL is saved only here, after all requests of the save flow have
			// finished.
			mClient.setUrl(etServer.getText().toString());
			finish();
		}
	}

}
