/*
 * Runs the main screen: each resume checks that the client has a city and a country, and otherwise
 * finishes this screen and opens settings. When both are set, two background tasks start.
 * GetClientInfoTask first refreshes the cached street list, downloading it only when the stored
 * hash is missing or differs from the server's. It then posts the client info, saves the driver
 * counts and may show a ban or first-registration message. GetDeveloperMessageTask fills the
 * message-count badge. The injected mClient bean holds the settings these tasks and the buttons
 * read, and the buttons open the history, messages, settings, share and order screens.
 */
package com.draletor.activity;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.draletor.client.Client;
import com.draletor.service.Service;
import com.draletor.service.model.ClientInfo;
import com.draletor.service.model.DeveloperMessageModel;
import com.draletor.service.model.ResponseStatusEnum;
import com.draletor.service.request.ClientInfoRequest;
import com.draletor.service.request.GetMessageRequest;
import com.draletor.service.request.GetStreetCityRequest;
import com.draletor.sql.HelperFactory;
import com.draletor.sql.HistoryDao;
import com.draletor.sql.SettingsDao;
import com.draletor.utils.GetAddressFromLocation;
import com.draletor.utils.GpsGetter;
import com.draletor.web.google.map.model.Address;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

@EActivity(R.layout.main_activity)
public class MainActivity extends BaseActivity {

	@Bean
	protected Client mClient;
	
	@ViewById(R.id.tvMessagesCount)
	protected TextView mTvMessagesCount;

	private SettingsDao mSettingDao;
	private ClientInfo mClientInfo;
    private HistoryDao mHistoryDao;
	private GpsGetter mGpsGetter;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Loaded before the early return below, because historyClick reads it.
        mHistoryDao = HelperFactory.getHelper().getHistoryDao();
		mGpsGetter=new GpsGetter(this);
		 
		//Не работаем, если программа уже открыта
		if (!isTaskRoot()) {
			final Intent intent = getIntent();
			final String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
				finish();
				// finish() inside onCreate makes Android skip onStart and onResume, so mSettingDao
				// being left unset on this path is never reached.
				return;
			}
		}
		mSettingDao = HelperFactory.getHelper().getSettingsDao();
	}

	@Override
	public void onResume() {
		super.onResume();
		// isBlank is true for null, empty or whitespace-only values; the return keeps the network
		// tasks from running without a location set.
		if (StringUtils.isBlank(mClient.getCity()) || StringUtils.isBlank(mClient.getCountry())) {
			this.finish();
			new SettingsActivity_.IntentBuilder_(this).start();
			return;
		}
		// Both tasks run on every resume; only the first shows and hides the loading dialog, so the
		// message count does not close the dialogs of the client info.
		updateInfo();
		new GetDeveloperMessageTask().execute();
	}

	@Click(R.id.btnHistory)
	protected void historyClick() {
		// The history screen opens only when at least one record exists; otherwise a short toast
		// says the history is empty.
		if (mHistoryDao.getAllCount() > 0) new HistoryActivity_.IntentBuilder_(this).start();
        else Toast.makeText(this, R.string.history_is_empty, Toast.LENGTH_SHORT).show();
	}

	@Click(R.id.btnDeveloperMessages)
	protected void developersMsgClick() {
		new DeveloperMessagesActivity_.IntentBuilder_(this).start();
	}

	@Click(R.id.btnSettings)
	protected void settingsClick() {
		new SettingsActivity_.IntentBuilder_(this).start();
	}

	@Click(R.id.btnShare)
	protected void shareClick() {
		 // A plain-text share; createChooser makes the user pick the target app each time.
		 Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		    sendIntent.setType("text/plain");
		    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT,getString(R.string.share_msg));
		    sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,getString(R.string.share_title));
		    startActivity(Intent.createChooser(sendIntent,getString(R.string.share_btn_text)));
	}

	@Click(R.id.btnOrder)
	protected void mainButtonClick() {
		// An order needs a phone number, so a blank one (null, empty or whitespace) sends the user
		// to settings first.
		if (StringUtils.isBlank(mClient.getPhoneNumber())) new SettingsActivity_.IntentBuilder_(this).start();
		else new CreateOrderActivity_.IntentBuilder_(this).start();
	}

	private void updateInfo() {
		new GetClientInfoTask().execute();
	}
	
	private final Runnable mGpsCallback=new Runnable(){

		@Override
		public void run() {
			Location loc=mGpsGetter.getCurrentLocation();
			if(loc!=null)
			{
				//Заполняем адрес по координатам, если это возможно
				new GetAddressFromLocationTask().execute(loc);
			}
			else {
								//Здесь заполняем уже по адресу
				new GetClientInfoTask().execute();
			}
		}
		
	};
	
	private class GetAddressFromLocationTask extends GetAddressFromLocation{

		@Override
		public void onPreExecute() {
			
		}

		@Override
		protected void onPostExecute(List<Address> result) {
					if(result==null || result.size() == 0 || StringUtils.isBlank(result.get(0).getCity()))
					{
						//Если не смогли получить, то заполняем здесь
						new GetClientInfoTask().execute();
						return;
					}
					Address adr=result.get(0);
					mClient.setAddress(adr.getCity(), adr.getCountry(),getLocation().getLatitude(),getLocation().getLongitude());
					new GetClientInfoTask().execute();
		};
		
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread,
	 * so the loading dialog covers both the street refresh and the client info request.
	 */
	private class GetClientInfoTask extends AsyncTask<Void, Void, Service.ClientInfoResponse> {

		@Override
		public void onPreExecute() {
			showLoadingDialog(R.string.wait);
		}

		@Override
		public Service.ClientInfoResponse doInBackground(final Void... params) {
			
			// Runs synchronously on the same worker thread before the client info request.
			updateStreetList();
			//Получаем информацию
			final String city=mClient.getCity();
			final String country=mClient.getCountry();
			final ClientInfoRequest request = new ClientInfoRequest();
			request.ClientId = MyApp.getAndroidId();
			request.PhoneNumber = mClient.getPhoneNumber();
			request.City=city;
			request.Country=country;//Area заменяют на строну
			request.Locale=mClient.getLanguage();
			// Returns null on failure, which onPostExecute treats as a connection problem.
			return Service.makePostRequest(request, "ClientInfo", Service.ClientInfoResponse.class);
		}

		@Override
		public void onPostExecute(Service.ClientInfoResponse result) {
			hideAlertDialog();
			// isOnline picks the message: online means the service failed, offline means there is
			// no network.
			if (result == null) {
					if (isOnline()) showInfoDialog(R.string.services_connection_error);
					else showInfoDialog(R.string.connection_error);
					return;
			}
			// Any status other than Ok leaves the screen unchanged and shows no dialog.
			if (result.Status == ResponseStatusEnum.Ok) {
					mClientInfo = result.Context;
					// defaultString turns a null description into an empty string. The counts
					// below are still saved for a banned client.
					if (mClientInfo.IsBanned) showInfoDialog(getString(R.string.you_are_banned) + "\r\n" + StringUtils.defaultString(mClientInfo.BannedDescription), mFinishRunnable);
					mSettingDao.setValue("DriverCount", result.Context.DriverCount);
					mSettingDao.setValue("ActiveDriverCount", result.Context.ActiveDriverCount);
					//Если первый запуск, то выведим сообщение
					if (mClient.IsFirstRegistration()) {
						// Reads back the DriverCount written just above, so it reflects this
						// response; for example, with DriverCount 3 and DriverNeed 10 the message
						// is formatted with 3.
						int driversCurrent = mSettingDao.getIntValue("DriverCount");
						int driversNeed = mSettingDao.getIntValue("DriverNeed");
						// The flag is cleared before the comparison, so the message can appear at
						// most once, even when no message is shown.
						mClient.setIsFirstRegistration(false);
						if (driversCurrent < driversNeed) {
							String msg = getResources().getString(R.string.registration_info_msg, driversCurrent);
							showInfoDialog(msg);
						}
					}
			}
		
		}

		/**
		 * needStreetUpdate starts true, so the full list is downloaded unless the stored hash
		 * matches the server's. No stored hash, a failed or non-Ok hash request, or a blank server
		 * hash all lead to a download. A stored "ab12" against a server "AB12" skips it, since the
		 * match ignores case.
		 */
		private void updateStreetList() {
			String area=mClient.getArea();
			String city=mClient.getCity();
			String currentHash=mClient.getStreetListHash();
			
			final GetStreetCityRequest requestStreet = new GetStreetCityRequest();
			requestStreet.ClientId = MyApp.getAndroidId();
			requestStreet.PhoneNumber = mClient.getPhoneNumber();
			requestStreet.City=city;
			requestStreet.Country=area;
			requestStreet.OnlyHash=true;
			boolean needStreetUpdate=true;
			
			//Если хэш непустой, получаем хэш с сервера
			if(StringUtils.isNotBlank(currentHash) && currentHash!=null)
			{
				requestStreet.OnlyHash=true;
				Service.GetStreetCityResponse streetsHash=Service.makePostRequest(requestStreet, "GetStreetCity", Service.GetStreetCityResponse.class);
				if(streetsHash!=null && streetsHash.Status==ResponseStatusEnum.Ok)
				{
					if(StringUtils.isNotBlank(streetsHash.Md5Hash))
					{
						//Сраваниваем хэши
						if(currentHash.equalsIgnoreCase(streetsHash.Md5Hash))
								needStreetUpdate=false;
						else
							needStreetUpdate=true;
					}
				}
			}
			
			//Необходимо обновить
			if(needStreetUpdate)
			{
				// The same request object is reused and now asks for the full list instead of the
				// hash only.
				requestStreet.OnlyHash=false;
				Service.GetStreetCityResponse streets=Service.makePostRequest(requestStreet, "GetStreetCity", Service.GetStreetCityResponse.class);
				if (streets != null && streets.Status == ResponseStatusEnum.Ok) {
					// A null or empty list leaves the stored list and hash unchanged.
					if(streets.Context!=null && streets.Context.size()!=0)
					{
						// The server's hash is stored with the list so the next resume can compare
						// against it.
						mClient.setStreetList(streets.Context, city,streets.Md5Hash);
					}
					}
			}
		}
	}

	
	/**
	 * Posts "GetMessage" with IsHistory false and an empty text, and shows the number of returned
	 * messages in the badge.
	 */
	private class GetDeveloperMessageTask extends AsyncTask<Void, Void, Service.GetDeveloperMessageResponse> {

		@Override
		public void onPreExecute() {
		}

		@Override
		public Service.GetDeveloperMessageResponse doInBackground(final Void... params) {
			final GetMessageRequest request = new GetMessageRequest();
			request.ClientId = MyApp.getAndroidId();
			request.PhoneNumber = mClient.getPhoneNumber();
			request.IsHistory = false;
			request.Text="";
			return Service.makePostRequest(request, "GetMessage", Service.GetDeveloperMessageResponse.class);
		}

		@Override
		public void onPostExecute(Service.GetDeveloperMessageResponse result) {
			// Uses the same null handling as the client info task, so a failure of both can show
			// two dialogs.
			if (result == null) {
					if (isOnline()) showInfoDialog(R.string.services_connection_error);
					else showInfoDialog(R.string.connection_error);
					return;
			}
			if (result.Status == ResponseStatusEnum.Ok) {
					List<DeveloperMessageModel> messages=result.Context;
					if(messages!=null)
					{
						int messagesCount=messages.size();
						// A count of zero clears the badge instead of showing "0"; a null list
						// leaves the badge as it was.
						if(messagesCount!=0)
						mTvMessagesCount.setText(messagesCount+"");
						else
							mTvMessagesCount.setText("");
					}
			}
		
		}
	}




}
