/*
 * Shows the price offers for one order, refreshes them from the server every two seconds, and lets
 * the user accept one offer or cancel the order. onResume schedules UpdateListTask on the client's
 * periodic executor; each run records the current offer Uids, fetches a new list and passes it to
 * setPriceList on the UI thread, which plays a notification sound if any Uid is new. Back and both
 * cancel buttons run CancelOrderTask, which posts CancelOrder and then performs the default back
 * navigation whatever the response. The OK button asks for confirmation, then SetDeviceOrderTask
 * posts the chosen Uid and, on success, stores it in history, starts OrderExecutorService and
 * opens the status screen.
 */
package com.draletor.activity;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;
import com.draletor.client.Client;
import com.draletor.client.OrderExecutorService_;
import com.draletor.service.Service;
import com.draletor.service.model.OrderInfo;
import com.draletor.service.model.Price;
import com.draletor.service.model.ResponseStatusEnum;
import com.draletor.service.request.CancelOrderRequest;
import com.draletor.service.request.GetPriceListRequest;
import com.draletor.service.request.SetDeviceOrderRequest;
import com.draletor.sql.HelperFactory;
import com.draletor.sql.SettingsDao;
import com.draletor.sql.model.HistoryModel;
import com.draletor.utils.PerformerListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

@EActivity(R.layout.price_list_activity)
public class PriceListActivity extends BaseActivity {
    private static final String TAG = PriceListActivity.class.getSimpleName();
    /**
     * Period between price-list fetches; the first fetch runs immediately because the initial
     * delay passed in startUpdate is 0.
     */
    private static final long UPDATE_PRICE_LIST_PERIOD_MS = 2000L;

    @Bean
    protected Client mClient;

    @ViewById(R.id.lsPrice)
    protected ListView mLvPrice;
    @ViewById(R.id.tvPriceListRatinText)
    protected TextView mTvPriceListRatinText;
    @ViewById(R.id.tvDriversCount)
    protected TextView mTvDriversCount;
    @Extra
    protected OrderInfo mOrderInfo;
    private Ringtone ringtone;

    private PerformerListAdapter mPerformerAdapter;
    /**
     * Kept so the next click can reset this row's highlight before highlighting the new one.
     */
    private View mPreviousClickedView;
    /**
     * The adapter id of the highlighted row. okClick treats -1 as no selection; 0 could be a real
     * id, that of a Uid whose hash is 0.
     */
    private long checkedItemId = -1L;
    /**
     * The same list instance the adapter was built with, so it is only ever changed in place.
     */
    private List<Price> mPriceList;
    private View mLayoutProgress;
    /**
     * Null means no poll is scheduled, which lets startUpdate run on every onResume without
     * scheduling a second task.
     */
    private ScheduledFuture<?> mUpdateOrdersFuture;
    /**
     * Uids shown before the latest fetch; setPriceList compares new offers against them to decide
     * whether to play a sound.
     */
    private final ArrayList<String> oldUids = new ArrayList<String>();

    @AfterViews
    protected void afterView() {
        mLayoutProgress = findViewById(R.id.layoutPricesProgress);

        mPriceList = new ArrayList<Price>();
        mPerformerAdapter = new PerformerListAdapter(this, mPriceList);
        mLvPrice.setAdapter(mPerformerAdapter);
        mLvPrice.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        mLvPrice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mPreviousClickedView != null)
                    mPreviousClickedView.setBackgroundColor(getResources().getColor(R.color.transparent));
                // The adapter id, not the position; okClick resolves it back to a Price with
                // getItemById.
                checkedItemId = id;
                int pressedColor = getResources().getColor(R.color.pressed_orange);
                view.findViewById(R.id.llPriceRow).setBackgroundColor(pressedColor);
                mPreviousClickedView = view;
            }
        });
        SettingsDao settingsDao = HelperFactory.getHelper().getSettingsDao();
        int current = settingsDao.getIntValue("DriverCount");
        int need = settingsDao.getIntValue("DriverNeed");
        mTvDriversCount.setText(getString(R.string.drivers_need_text, need));
        // The current count is shown only when fewer drivers are available than needed, e.g.
        // current 3 and need 5; otherwise the rating text is left as it is.
        if (current < need)
            mTvPriceListRatinText.setText(getResources().getString(R.string.drivers_current_text, current));
        // May be null; playRingtone checks before playing.
        ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling is stopped only in onDestroy, so it keeps running while the activity is paused.
        startUpdate();
        MyApp.changeLocale(MyApp.sLocale);
    }

    @Override
    public void onDestroy() {
        stopUpdate();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaving is deferred: CancelOrderTask calls the default back behaviour after its request
        // completes.
        new CancelOrderTask().execute(mOrderInfo.Id);
    }

    @UiThread
    protected void setPriceList(List<Price> priceList) {
        // Plays at most one sound per update. Example: old Uids [a, b], new list [b, c]; c is
        // missing from oldUids, so the sound plays once and the loop stops. An empty new list
        // plays nothing.
        for (Price model : priceList) {
            if (!oldUids.contains(model.Uid)) {
                playRingtone();
                break;
            }
        }
        // Cleared and refilled in place because the adapter holds this list object.
        mPriceList.clear();
        mPriceList.addAll(priceList);
        mPerformerAdapter.notifyDataSetChanged();

        // An empty list shows the progress layout instead of the list, as while waiting for the
        // first offers.
        if (mPerformerAdapter.getCount() != 0) {
            mLayoutProgress.setVisibility(View.GONE);
            mLvPrice.setVisibility(View.VISIBLE);
        } else {
            mLayoutProgress.setVisibility(View.VISIBLE);
            mLvPrice.setVisibility(View.GONE);
        }
    }

    @Click(R.id.btnBack)
    protected void backClick() {
        new CancelOrderTask().execute(mOrderInfo.Id);
    }

    @Click(R.id.btnCancelOrder)
    protected void cancelOrderClick() {
        new CancelOrderTask().execute(mOrderInfo.Id);
    }

    @Click(R.id.btnOk)
    protected void okClick() {
        if (checkedItemId == -1L) {
            showInfoDialog(getResources().getString(R.string.select_one_offer));
            return;
        }
        final Price price = mPerformerAdapter.getItemById(checkedItemId);
        // A null lookup gets the same prompt as having no selection.
        if (price != null) {
            // Stored in a static field on MyApp so it can be read after this activity finishes.
            MyApp.sPriceForInfo = price;
            showQuestionDialog(getString(R.string.selected_driver_question_format, price.Description),
                    new Runnable() {
                        @Override
                        public void run() {
                            // Uses the Price captured when the dialog opened, not whatever row is
                            // highlighted when Proceed is tapped.
                            new SetDeviceOrderTask().execute(price.Uid);
                        }
                    }, null, getString(R.string.proceed), getString(R.string.cancel), 0);
        } else {
            showInfoDialog(getResources().getString(R.string.select_one_offer));
        }
    }

    private void startUpdate() {
        if (mUpdateOrdersFuture == null) {
            mUpdateOrdersFuture = mClient.getPeriodicTaskExecuter()
                    .scheduleAtFixedRate(new UpdateListTask(), 0, UPDATE_PRICE_LIST_PERIOD_MS, TimeUnit.MILLISECONDS);
            Log.d(TAG, "Start update");
        }
    }

    private void stopUpdate() {
        if (mUpdateOrdersFuture != null) {
            // cancel(false) does not interrupt a fetch already running, so one more setPriceList
            // can still arrive after this.
            mUpdateOrdersFuture.cancel(false);
            mUpdateOrdersFuture = null;
            Log.d(TAG, "Stop update");
        }
    }

    private class CancelOrderTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            // Exactly one order id is expected.
            if (params.length != 1) throw new RuntimeException();

            CancelOrderRequest request = new CancelOrderRequest();
            request.ClientId = MyApp.getAndroidId();
            request.PhoneNumber = mClient.getPhoneNumber();
            request.OrderId = params[0];
            Service.EmptyResponse response = Service.makePostRequest(request, "CancelOrder", Service.EmptyResponse.class);
            // Failures are only logged; onPostExecute still closes the screen.
            if (response == null) {
                Log.e(TAG, "CancelOrderTask response == null");
            } else if (response.Status != ResponseStatusEnum.Ok) {
                Log.e(TAG, "CancelOrderTask Status = " + response.Status);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Skips the back navigation if the activity is already finishing.
            if (!isFinishing()) {
                PriceListActivity.super.onBackPressed();
            }
        }
    }

    private class SetDeviceOrderTask extends AsyncTask<String, Void, Service.BooleanResponse> {
        /**
         * Set in doInBackground and read in onPostExecute to record which driver was chosen.
         */
        private String driverUid;

        @Override
        protected void onPreExecute() {
            showLoadingDialog(R.string.wait);
        }

        @Override
        protected Service.BooleanResponse doInBackground(String... params) {
            if (params.length != 1) throw new RuntimeException();

            driverUid = params[0];
            SetDeviceOrderRequest request = new SetDeviceOrderRequest();
            request.ClientId = MyApp.getAndroidId();
            request.PhoneNumber = mClient.getPhoneNumber();
            request.OrderId = mOrderInfo.Id;
            request.DriverUid = driverUid;
            return Service.makePostRequest(request, "SetDeviceOrder", Service.BooleanResponse.class);
        }

        @Override
        protected void onPostExecute(Service.BooleanResponse response) {
            hideAlertDialog();
            // A null response is shown as a connection error; isOnline chooses between the service
            // error and the network error message.
            if (response == null) {
                if (isOnline())
                    showInfoDialog(R.string.services_connection_error);
                else
                    showInfoDialog(R.string.connection_error);
                return;
            }
            if (response.Status != ResponseStatusEnum.Ok) {
                // defaultString turns a null ErrorMessage into an empty string for the dialog.
                showInfoDialog(StringUtils.defaultString(response.ErrorMessage));
            } else {
                HistoryModel hist = HelperFactory.getHelper().getHistoryDao().getHistoryByOrderId(mOrderInfo.Id);
                // A missing history row is skipped; the order still proceeds.
                if (hist != null) {
                    hist.DriverUid = driverUid;
                    HelperFactory.getHelper().getHistoryDao().update(hist);
                }

                Intent intent = new OrderExecutorService_.IntentBuilder_(PriceListActivity.this).get();
                // OrderExecutorService receives the order under the "OrderInfoExtras" key.
                intent.putExtra("OrderInfoExtras", mOrderInfo);
                startService(intent);

                new StatusOrderActivity_.IntentBuilder_(PriceListActivity.this).start();
                // Finishing removes this screen, so back from the status screen does not return to
                // the offers.
                finish();
            }
        }
    }

    private class UpdateListTask implements Runnable {
        @Override
        public void run() {
            // Runs on the executor thread. The snapshot is taken before the fetch, so setPriceList
            // compares against the list shown before this update.
            oldUids.clear();
            for (Price model : mPriceList) {
                oldUids.add(model.Uid);
            }
            GetPriceListRequest priceListRequest = new GetPriceListRequest();
            priceListRequest.ClientId = MyApp.getAndroidId();
            priceListRequest.PhoneNumber = mClient.getPhoneNumber();
            priceListRequest.OrderId = mOrderInfo.Id;
            Service.GetPriceListResponse response = Service.makePostRequest(priceListRequest, "GetPriceList", Service.GetPriceListResponse.class);
            // On either error the update is skipped and the shown list stays as it was; the next
            // scheduled run tries again.
            if (response == null) {
                Log.d(TAG, "Connection error");
                return;
            }
            if (response.Status != ResponseStatusEnum.Ok) {
                Log.d(TAG, "Service error");
                return;
            }
            // Context holds the offers; setPriceList hands the list to the UI thread.
            setPriceList(response.Context);
        }
    }

    private void playRingtone() {
        // The ringtone is null when afterView could not get one for the default notification
        // sound.
        if (ringtone != null)
            ringtone.play();
        else
            Log.d("PriceListActivity", "ringtone == null");
    }
}
