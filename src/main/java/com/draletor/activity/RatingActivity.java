/*
 * Lets the user rate the driver of an order and add a comment, then posts the rating to the
 * server's SetRating endpoint on a background task. onCreate demands a nonzero order id extra and
 * loads that order's local history record. The OK click builds the request from the views and
 * extras. The task's result decides which dialog is shown and whether the history record is marked
 * as rated.
 */
package com.draletor.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.RatingBar;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.draletor.client.Client;
import com.draletor.service.BaseResponse;
import com.draletor.service.Service;
import com.draletor.service.model.ResponseStatusEnum;
import com.draletor.service.request.SetRatingRequest;
import com.draletor.sql.HelperFactory;
import com.draletor.sql.model.HistoryModel;

@EActivity(R.layout.rating_activity)
public class RatingActivity extends BaseActivity {

	@ViewById(R.id.editComment)
	protected EditText editComment;

	@ViewById(R.id.ratingDriver)
	protected RatingBar ratingDriver;

	@Extra
	protected int mOrderId;
	@Extra
	protected String mDriverUid;

	@Bean
	protected Client client;

	private HistoryModel mHistory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An int extra that was never supplied stays 0, so 0 is taken as a missing order id.
		if (mOrderId == 0)
			throw new RuntimeException("RatingActivity didn't receive order id");
		// This may be null; onPostExecute checks it before marking the record rated.
		mHistory = HelperFactory.getHelper().getHistoryDao().getHistoryByOrderId(mOrderId);
	}

	@Click(R.id.btnRatingBack)
	protected void backClick() {
		new MainActivity_.IntentBuilder_(this).start();
		finish();
	}

	@Click(R.id.btnOk)
	protected void okClick() {
		SetRatingRequest request = new SetRatingRequest();
		request.ClientId = MyApp.getAndroidId();
		request.PhoneNumber = client.getPhoneNumber();
		request.Comment = editComment.getText().toString();
		request.OrderId = mOrderId;
		request.DriverUid = mDriverUid;
		// Only the driver rating comes from this screen; the other three ratings are sent as -1.
		request.PerformerRating = -1;
		request.TaxisRating = -1;
		// The cast drops fractions, so 3.5 stars becomes 3.
		request.DriverRating = (int) ratingDriver.getRating();
		request.SysRating = -1;
		new SetRatingTask().execute(request);
	}

	/**
	 * Passed to the success dialog so that it returns to the main screen and closes this one.
	 */
	protected Runnable goToMainRunnable = new Runnable() {
		@Override
		public void run() {
			new MainActivity_.IntentBuilder_(RatingActivity.this).start();
			finish();
		}
	};

	private class SetRatingTask extends AsyncTask<SetRatingRequest, Void, BaseResponse<?>> {
		@Override
		protected void onPreExecute() {
			showLoadingDialog(R.string.wait);
		}

		@Override
		protected BaseResponse<?> doInBackground(SetRatingRequest... request) {
			if (request.length != 1)
				throw new RuntimeException();
			return Service.makePostRequest(request[0], "SetRating", Service.IntegerResponse.class);
		}

		@Override
		protected void onPostExecute(BaseResponse<?> response) {
			hideAlertDialog();
			// A null response counts as a failed call; isOnline chooses between the service-error
			// and no-connection messages.
			if (response == null) {
				if (isOnline())
					showInfoDialog(R.string.services_connection_error);
				else
					showInfoDialog(R.string.connection_error);

			} else if (response.Status != ResponseStatusEnum.Ok) {
				showInfoDialog(R.string.your_review_not_add);
			} else {
			    // The local record is marked rated only after the server reports Ok.
			    if (mHistory != null) {
			    	mHistory.Rate = true;
			    	HelperFactory.getHelper().getHistoryDao().update(mHistory);
			    }
				showInfoDialog(R.string.your_review_add, goToMainRunnable);
			}
		}
	}
}
