/*
 * Shows the live status of a placed order. Driver, car and price details are filled once from a
 * Price object, taken from MyApp.sPriceForInfo or restored from JSON kept by Client. Address, date
 * and status fields are refreshed by polling a bound OrderExecutorService every few seconds.
 * onStart binds the service through OrderExecutorConnection and starts the polling runnable, and
 * onStop unbinds and removes queued runs. Each status drives one-time dialogs, the rating screen,
 * a cancel countdown and the cancel button's text. Cancelling posts a request off the UI thread,
 * and onDestroy stops the service only once the order is executed or canceled.
 */
package com.draletor.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.googlecode.androidannotations.annotations.res.StringRes;
import com.draletor.client.Client;
import com.draletor.client.OrderExecutorService;
import com.draletor.client.OrderExecutorService_;
import com.draletor.service.Service;
import com.draletor.service.model.OrderInfo;
import com.draletor.service.model.OrderStatusEnum;
import com.draletor.service.model.Price;
import com.draletor.service.model.ResponseStatusEnum;
import com.draletor.service.model.StatusOrder;
import com.draletor.service.request.CancelOrderRequest;
import com.draletor.utils.DrawableLazyDownloader;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jdt.annotation.NonNull;

@EActivity(R.layout.status_order_activity)
public class StatusOrderActivity extends BaseActivity {

    @SuppressWarnings("unused")
    private static final String TAG = StatusOrderActivity.class.getSimpleName();

    /**
     * Delay between polls of the service: 3000 ms, so one refresh every 3 seconds.
     */
    private static final long UPDATE_UI_DELAY_MS = 3000;

    @StringRes(R.string.building_short)
    protected String buildingShort;

    @StringRes(R.string.porch_short)
    protected String porchShort;

    @StringRes(R.string.temp_string)
    protected String tempString;

    @Bean
    protected Client client;

    @ViewById(R.id.tvStatusPrice)
    protected TextView tvPrice;

    @ViewById(R.id.tvStatusComingOn)
    protected TextView tvComingOn;

    @ViewById(R.id.tvStatusCarDescription)
    protected TextView tvCarDescription;

    @ViewById(R.id.tvStatusRating)
    protected TextView tvRating;

    @ViewById(R.id.ivStatusDriverPhoto)
    protected ImageView ivDriverPhoto;

    @ViewById(R.id.tvStatusDriverTel)
    protected Button btnDriverTel;

    @ViewById(R.id.tvStatusCancelOrder)
    protected TextView tvCancelOrder;

    @ViewById(R.id.lblAddressFrom)
    protected TextView lblAddressFrom;

    @ViewById(R.id.lblAddressTo)
    protected TextView lblAddressTo;

    @ViewById(R.id.lblDateCreate)
    protected TextView lblDateCreate;

    @ViewById(R.id.lblDateSupply)
    protected TextView lblDateSupply;

    @ViewById(R.id.lblNote)
    protected TextView lblNote;

    @ViewById(R.id.lblStatusOrder)
    protected TextView lblStatusOrder;

    @ViewById(R.id.lblStatusTextToCancel)
    protected TextView lblCancelText;

    /**
     * Keeps the 30-second cancel countdown from being created more than once per activity
     * instance, since each poll can report the same status again.
     */
    private boolean isTimerStarted;
    private CountDownTimer cancelTimer;
    /**
     * Number dialed by callToDriver; setDriverTel stores it even when blank.
     */
    private String mDriverTel = "";
    /**
     * Formats dates as day/month and 24-hour time, e.g. 5 March 14:07 becomes "05/03 14:07".
     */
    private final SimpleDateFormat df = new SimpleDateFormat("dd/MM HH:mm", Locale.getDefault());
    private final OrderExecutorConnection serviceConnection = new OrderExecutorConnection();
    private Price mPrice;
    /**
     * These one-shot flags make sure the rating screen, arrival dialog and close description each
     * appear once, although polling delivers the same status every 3 seconds.
     */
    private boolean needRated = true;
    private boolean waitingCustomerNotify = false;
    private boolean closeOrderNotify = false;
    private OrderInfo orderInfo;
    /**
     * Stays null until a poll returns a status; while null, cancelOrderClick does nothing and
     * orderIsExecute returns false.
     */
    private StatusOrder statusOrder;

    private final DrawableLazyDownloader downloader = new DrawableLazyDownloader();

    @Click(R.id.ivInfoIcon)
    protected void infoClick(){
        new InfoDialogActivity_.IntentBuilder_(this).start();
    }

    @Click(R.id.tvStatusDriverTel)
    protected void callToDriver(){
        Intent callIntent;
        try {
            callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + mDriverTel));
            startActivity(callIntent);
        } catch (Exception e) {
            Log.e("OrderInfoFragment", "Call failed", e);
        }
    }

    @AfterViews
    protected void afterView() {
        mPrice = MyApp.sPriceForInfo;
        if (mPrice == null) {
            final String price = client.getPriceObject();
            final Gson gson = new Gson();
            mPrice = gson.fromJson(price, Price.class);
        } else {
            savePriceObject();
        }

        setDescription(mPrice);
        setPrice(mPrice);
        setComingOn(mPrice.ComingOn);
        setRating(mPrice.Rating);
        setCarPhoto(mPrice.CarPhoto);
        setDriverTel(mPrice.DriverTel);
    }

    private void savePriceObject() {
        final Gson gson = new Gson();
        final String price = gson.toJson(mPrice);
        client.setPriceObject(price);
    }

    @Click(R.id.tvStatusCancelOrder)
    protected void cancelOrderClick() {
        if(statusOrder != null) {
            switch(statusOrder.Status) {
                case OrderExecuted:
                case OrderCanceled:
                    finish();
                    break;
                default:
                    showQuestionDialog(R.string.cancel_order_question, new Runnable() {
                        @Override
                        public void run() {
                            new CancelOrderTask().execute(orderInfo.Id);
                        }
                    });
                    break;
            }
        }
    }

    @Click(R.id.btnMap)
    protected void mapClick() {
        new OrderMapActivity_.IntentBuilder_(this).start();
    }

    @Click(R.id.btnHelp)
    protected void minimizeClick() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        serviceConnection.connect(this);
        updateUiTask.run();
        if(!orderIsExecute()) {
            mUiHandler.postDelayed(updateUiTask, UPDATE_UI_DELAY_MS);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        serviceConnection.disconnect();
        mUiHandler.removeCallbacks(updateUiTask);
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled so onTick no longer writes to this activity's views. The service
        // is stopped only for finished orders, so an active order keeps being tracked after the
        // screen closes.
        if(cancelTimer != null) cancelTimer.cancel();
        if(statusOrder != null) {
            switch (statusOrder.Status) {
                case OrderExecuted:
                case OrderCanceled:
                    stopService(new OrderExecutorService_.IntentBuilder_(this).get());
                    break;
                default:
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        return;
    }

    private void setOrderInfo(@NonNull OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
        // A blank origin falls back to the position_on_map text; a blank destination or note shows
        // the temp_string placeholder.
        final String fromAddress = getFormatAddress(orderInfo.AddressFrom, orderInfo.BuildingFrom, orderInfo.PorchFrom);
        lblAddressFrom.setText(StringUtils.isNotBlank(fromAddress) ? fromAddress : getResources().getString(R.string.position_on_map));
        final String toAddress = getFormatAddress(orderInfo.AddressTo, orderInfo.BuildingTo, orderInfo.PorchTo);
        lblAddressTo.setText(StringUtils.isNotBlank(toAddress) ? toAddress : tempString);
        lblNote.setText(StringUtils.isNotBlank(orderInfo.Note) ? orderInfo.Note : tempString);
    }

    private String getFormatAddress(String street, String building, String porch) {
        // Joins only the non-blank parts. Street "Main", building "5" and porch "2" give "Main " +
        // buildingShort + "5 " + porchShort + "2". All blank gives "", which callers treat as
        // blank.
        final StringBuilder sb = new StringBuilder();

        if(StringUtils.isNotBlank(street)) {
            sb.append(street).append(" ");
        }
        if(StringUtils.isNotBlank(building)) {
            sb.append(buildingShort).append(building).append(" ");
        }
        if(StringUtils.isNotBlank(porch)) {
            sb.append(porchShort).append(porch);
        }

        return StringUtils.defaultString(sb.toString());
    }

    private void setStatusOrder(@NonNull StatusOrder statusOrder) {
        // Runs on every poll and redraws all fields; only the one-shot flags make repeated calls
        // differ.
        this.statusOrder = statusOrder;
        final OrderStatusEnum status = statusOrder.Status;
        String statusString = status.localize(this);
        lblStatusOrder.setText(statusString);

        // The waiting countdown is triggered by comparing the localized status text with the
        // eWentToCustomer string, not by comparing enum values.
        if(getString(R.string.eWentToCustomer).equals(statusString)) {
            showStatusWaitingText();
        }

        // With a description, e.g. date "05/03 14:07" and description "delayed", the text is
        // "05/03 14:07 delayed" and red covers positions 11 to 19, the space plus the description.
        // With no date the whole text is red.
        if(StringUtils.isBlank(statusOrder.DateSupplyDiscription)) {
            final String supply = statusOrder.DateSupply != null ? df.format(statusOrder.DateSupply) : tempString;
            lblDateSupply.setText(supply);
        } else {
            final String supply = statusOrder.DateSupply != null ? df.format(statusOrder.DateSupply) : "";
            final String text = new StringBuilder(supply).append(" ").append(statusOrder.DateSupplyDiscription).toString();
            final Spannable spanText = new SpannableString(text);
            // the supply description is highlighted in red after the date
            spanText.setSpan(new ForegroundColorSpan(Color.RED), supply.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            lblDateSupply.setText(spanText);
        }

        lblDateCreate.setText(statusOrder.DateCreate != null ? df.format(statusOrder.DateCreate) : tempString);

        // Reset on every poll and overwritten below for executed or canceled orders.
        tvCancelOrder.setText(R.string.cancel_order);
        switch (status) {
            case WaitingCustomer:
            case InformedCustomer:
                if(!waitingCustomerNotify){
                    waitingCustomerNotify = true;
                    // The arrival dialog's callback stops the service ringtone only if the binder
                    // is still present when the dialog is dismissed.
                    showInfoDialog(R.string.eCarArrived, new Runnable() {
                        @Override
                        public void run() {
                            if(serviceConnection != null){
                                OrderExecutorService.LocalBinder binder = serviceConnection.getBinder();
                                if(binder != null) {
                                    binder.stopRingtone();
                                }
                            }
                        }
                    });
                }
                break;
            case OrderExecuted:
                hideStatusWaitingText();
                mUiHandler.removeCallbacks(updateUiTask);
                tvCancelOrder.setText(R.string.go_to_main);
                // Opens the rating screen once with the order id and driver uid; this reads
                // orderInfo, which a poll sets before it sets the status.
                if(needRated) {
                    needRated = false;
                    goToRating(orderInfo.Id, statusOrder.DriverUid);
                }
                break;
            case OrderCanceled:
                hideStatusWaitingText();
                mUiHandler.removeCallbacks(updateUiTask);
                tvCancelOrder.setText(R.string.go_to_main);
                if(!closeOrderNotify){
                    closeOrderNotify = true;
                    // A blank close description shows no dialog but still sets the flag, so none
                    // appears later.
                    if(StringUtils.isNotBlank(statusOrder.CloseOrderDescription)){
                        showInfoDialog(statusOrder.CloseOrderDescription);
                    }
                }
                break;
            default: 
        }
    }

    private void showStatusWaitingText(){
        // Starts a 30-second countdown with 1-second ticks. The seconds shown are truncated, so
        // 12400 ms left reads 12. Hiding the label later does not stop the timer.
        if(!isTimerStarted) {
            lblCancelText.setVisibility(View.VISIBLE);

            cancelTimer = new CountDownTimer(30000, 1000) {

                public void onTick(long millisUntilFinished) {
                    lblCancelText.setText(getString(R.string.can_cancel_order) + " " + millisUntilFinished / 1000 + " " + getString(R.string.sec_text));
                }

                public void onFinish() {
                    lblCancelText.setText(getString(R.string.can_not_cancel_order));
                }
            }.start();
        }

        isTimerStarted = true;
    }

    private void hideStatusWaitingText(){
        lblCancelText.setVisibility(View.GONE);
    }

    /**
     * True only after a received status is canceled or executed.
     */
    private boolean orderIsExecute(){
        return statusOrder != null &&
                (statusOrder.Status == OrderStatusEnum.OrderCanceled || statusOrder.Status == OrderStatusEnum.OrderExecuted);
    }

    private void goToRating(int orderId, String driverUid) {
        new RatingActivity_.IntentBuilder_(this)
                .mOrderId(orderId)
                .mDriverUid(driverUid)
                .start();
    }

    /**
     * Zero minutes counts as unknown and shows the placeholder; 7 shows after_text, then "7", then
     * min_text.
     */
    private void setComingOn(int min) {
        final String textAfter = getString(R.string.after_text);
        if(min != 0) {
            String resultString = textAfter + " " + min + " " + getResources().getString(R.string.min_text);
            tvComingOn.setText(resultString);
        } else {
            tvComingOn.setText(R.string.temp_string);
        }
    }

    private void setDescription(Price price) {
        if (StringUtils.isNotBlank(price.Description)) {
            // Year and description joined with a space, e.g. 2015 and "gray sedan" give "2015 gray
            // sedan".
            String description = String.format("%s %s", price.Year, price.Description);
            tvCarDescription.setText(description);
        } else {
            tvCarDescription.setText(R.string.temp_string);
        }
    }

    private void setPrice(Price price) {
        // The numeric price wins, formatted with two decimals in the default locale (150.5 becomes
        // "150.50", or "150,50" with a comma locale). The tariff description is used next, then
        // the placeholder.
        if (price.Price != null) {
            tvPrice.setText(String.format("%.2f", price.Price));
        } else if(StringUtils.isNotBlank(price.TariffDescription)) {
            tvPrice.setText(price.TariffDescription);
        }
        else {
            tvPrice.setText(R.string.temp_string);
        }
    }

    private void setRating(double inputRating) {
        // Always two decimals, e.g. 4.8 shows "4.80".
        tvRating.setText(String.format("%.2f", inputRating));
    }

    private void setCarPhoto(String url) {
        // A blank URL leaves the image view as it was.
        if (StringUtils.isNotBlank(url))
            downloader.loadDrawable(url, ivDriverPhoto, null);
    }

    private void setDriverTel(String driverTel) {
        this.mDriverTel = driverTel;
        final String telText = getResources().getString(R.string.driver_tel_text);
        if(StringUtils.isNotBlank(driverTel)) {
            btnDriverTel.setText(String.format("%s %s", telText, driverTel));
        } else {
            btnDriverTel.setText(String.format("%s %s", telText, getString(R.string.temp_string)));
        }
    }

    // Periodically pulls the current order and its status from the bound service
    private final Runnable updateUiTask = new Runnable() {
        @Override
        public void run() {
            // Order info and status are read separately, and a null from the binder keeps the
            // previous values on screen.
            if(serviceConnection.isConnected()) {
                OrderInfo orderInfo = serviceConnection.getBinder().getOrderInfo();
                if (orderInfo != null) {
                    setOrderInfo(orderInfo);
                }

                StatusOrder statusOrder = serviceConnection.getBinder().getStatusOrder();
                if (statusOrder != null) {
                    setStatusOrder(statusOrder);
                }
            }

            // Reposts itself on every run, so polling continues until onStop removes it.
            mUiHandler.postDelayed(this, UPDATE_UI_DELAY_MS);
        }
    };

    /**
     * Tracks whether the service is bound and holds its local binder, which is reference-counted
     * through addRef and release.
     */
    private class OrderExecutorConnection implements ServiceConnection {
        private boolean connection = false;
        private OrderExecutorService.LocalBinder serviceBinder;

        public void connect(Context context) {
            // Passes the outer serviceConnection field, which is this same instance, as the
            // callback target.
            context.bindService(new OrderExecutorService_.IntentBuilder_(context).get(), serviceConnection, Context.BIND_AUTO_CREATE);
        }

        public OrderExecutorService.LocalBinder getBinder() {
            return serviceBinder;
        }

        public boolean isConnected() {
            return connection;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Each onServiceConnected calls addRef, and disconnect calls the matching release.
            connection = true;
            serviceBinder = (OrderExecutorService.LocalBinder) service;
            serviceBinder.addRef();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        public void disconnect() {
            // Unbinds even before the callback, so an onStop then leaves no late connection.
            unbindService(serviceConnection);
            if (serviceBinder != null) {
                serviceBinder.release();
            }
            connection = false;
            serviceBinder = null;
        }
    }

    private class CancelOrderTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... orderIds) {
            // Exactly one order id is required; more or fewer fails the background task.
            if (orderIds.length != 1) {
                throw new RuntimeException();
            }

            // The request carries the Android id, the stored phone number and the order id. A null
            // response or a non-Ok status is only logged, and the screen changes only when a later
            // poll returns a new status.
            final CancelOrderRequest request = new CancelOrderRequest();
            request.ClientId = MyApp.getAndroidId();
            request.PhoneNumber = client.getPhoneNumber();
            request.OrderId = orderIds[0];
            final Service.EmptyResponse response = Service.makePostRequest(request, "CancelOrder", Service.EmptyResponse.class);
            if(response == null) {
                Log.e(TAG, "CancelOrderTask response == null");
            } else if(response.Status != ResponseStatusEnum.Ok) {
                Log.e(TAG, "CancelOrderTask Status = " + response.Status);
            }

            return null;
        }
    }
}
