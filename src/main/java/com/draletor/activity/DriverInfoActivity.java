/*
 * Loads the profile of the driver given by the driverUid extra with a DriverProfile request and
 * fills the text and image views from it. A null profile or a non-Ok status shows a dialog that is
 * given mFinishRunnable. A connection failure shows only a plain message and leaves the views
 * unfilled.
 */
package com.draletor.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.draletor.client.Client;
import com.draletor.service.Service;
import com.draletor.service.model.DriverProfile;
import com.draletor.service.model.ResponseStatusEnum;
import com.draletor.service.request.GetDriverProfileRequest;
import com.draletor.utils.DrawableLazyDownloader;

@EActivity(R.layout.driver_info_activity)
public class DriverInfoActivity extends BaseActivity {
    
    @Bean protected Client client;
    @Extra protected String driverUid;
    
    @ViewById(R.id.tvInfoRating)                protected TextView tvRating;
    @ViewById(R.id.tvInfoNumberCar)             protected TextView tvCarNumber;
    @ViewById(R.id.tvInfoCarDescription)        protected TextView tvCarDescription;
    @ViewById(R.id.ivInfoCarPhoto)              protected ImageView ivCarPhoto;
    @ViewById(R.id.ivInfoDriverPhoto)           protected ImageView ivDriverPhoto;
    @ViewById(R.id.ivInfoDocumetsPhoto)         protected ImageView ivDocumentsPhoto;
    @ViewById(R.id.ivInfoNumberPhoto)           protected ImageView ivNumberPhoto;
    @ViewById(R.id.tvInfoNumOrders)             protected TextView tvInfoNumOrders;
    
    private final DrawableLazyDownloader downloader = new DrawableLazyDownloader();
    
    @AfterViews protected void afterView() {
        new GetDriverProfileTask().execute(driverUid);
    }

    /**
     * Fills the views on the main thread from onPostExecute; a null profile shows a "not found"
     * dialog instead.
     */
    public void setDriverInfo(DriverProfile profile) {
    	
    	if (profile != null) {
	        // Year and Description are joined with one space; String.format prints a null field as
	        // "null".
	        tvCarDescription.setText(String.format("%s %s", profile.Year, profile.Description));
	
	        setRatingText(profile); // рейтинг
	        setCarNumberText(profile); // номер машины
	        setImages(profile); // ставим фотографии
	        setNumOrder(profile); // количество завершенных заказов
	
	    } else {
			showInfoDialog("Водитель не найден", mFinishRunnable);
	    }
    }

	/**
	 * Hidden when OrderCount is null; otherwise the label and the count are joined with no
	 * separator.
	 */
	private void setNumOrder(DriverProfile profile) {
		
		if (profile.OrderCount != null) {
			String text = getResources().getString(R.string.completed_orders);
			tvInfoNumOrders.setText(text + profile.OrderCount);
			tvInfoNumOrders.setVisibility(View.VISIBLE);

		} else {
			tvInfoNumOrders.setVisibility(View.GONE);
		}
	}

	/**
	 * Made visible first, so a view hidden for an earlier profile is shown again when a rating
	 * exists. A rating of 0 is treated as no rating and hides the view.
	 */
	private void setRatingText(DriverProfile profile) {
		tvRating.setVisibility(View.VISIBLE);
		
		String text = getResources().getString(R.string.rating);
		if (profile.Rating != 0) {
			tvRating.setText(String.format("%s %s", text, profile.Rating));
		
		} else {
			tvRating.setVisibility(View.GONE);
		}
	}

	/**
	 * Same pattern as the rating: visible first, hidden when NumberCar is null.
	 */
	private void setCarNumberText(DriverProfile profile) {
		tvCarNumber.setVisibility(View.VISIBLE);
        
		String text = getResources().getString(R.string.car_number);
		if (profile.NumberCar != null) {
			tvCarNumber.setText(String.format("%s %s", text, profile.NumberCar));
		} else {
			tvCarNumber.setVisibility(View.GONE);
		}
	}

	/**
	 * Starts the four photo loads through the shared downloader, each into its own view, passing
	 * null as the third argument.
	 */
	private void setImages(DriverProfile profile) {
		downloader.loadDrawable(profile.CarPhoto, ivCarPhoto, null);
		downloader.loadDrawable(profile.DriverPhoto, ivDriverPhoto, null);
		downloader.loadDrawable(profile.NumberPhoto, ivNumberPhoto, null);
		downloader.loadDrawable(profile.DocumentsPhoto, ivDocumentsPhoto, null);
	}
    
    
    private class GetDriverProfileTask extends AsyncTask<String, Void, Service.GetDriverProfileResponse> {
        
        @Override
        public void onPreExecute() {
            showLoadingDialog(R.string.wait);
        }
        
        @Override
        public Service.GetDriverProfileResponse doInBackground(String... params) {
            GetDriverProfileRequest request = new GetDriverProfileRequest();
            request.ClientId = MyApp.getAndroidId();
            request.PhoneNumber = client.getPhoneNumber();
            request.DriverUid = params[0];
            
            return Service.makePostRequest(request, "DriverProfile", Service.GetDriverProfileResponse.class);
        }
        
        @Override
        public void onPostExecute(Service.GetDriverProfileResponse result) {
            
            hideAlertDialog();
            
            // No finish runnable here, so after a connection error the screen stays open with
            // empty views.
            if (result == null) {
                if (isOnline()) {
                	// Ошибка соединения с сервером
                    showInfoDialog(R.string.services_connection_error);
                } else {
                	// Ошибка подключения к интернет
                    showInfoDialog(R.string.connection_error);
                }
                
            } else {

                // A non-Ok status shows the server's message in a dialog that is given
                // mFinishRunnable.
                if (result.Status != ResponseStatusEnum.Ok) {
                    showInfoDialog(result.ErrorMessage, mFinishRunnable);

                } else {
                    DriverProfile profile = result.Context;
                    setDriverInfo(profile);
                }
            }
        }
    }
}
