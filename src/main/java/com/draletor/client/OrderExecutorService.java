/*
 * Tracks one taxi order in the background: every 5000 ms it asks the server for the order's
 * status, sending the latest GPS fix when one exists, and reacts to each answer on the main
 * thread. An order arrives as an OrderInfo extra in onStartCommand, which resets the status and
 * starts polling. Bound screens use LocalBinder to read the order and status, stop the ringing,
 * and keep a bind count, so the ongoing notification appears only while no screen is bound. A
 * waiting status starts a repeating ring. A cancelled or executed status stops polling and GPS.
 */
package com.draletor.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.googlecode.androidannotations.annotations.Bean;
import com.googlecode.androidannotations.annotations.EService;
import com.googlecode.androidannotations.annotations.SystemService;
import com.googlecode.androidannotations.annotations.UiThread;
import com.draletor.activity.MyApp;
import com.draletor.activity.R;
import com.draletor.activity.StatusOrderActivity_;
import com.draletor.service.model.GetStatusOrderRequest;
import com.draletor.service.model.OrderInfo;
import com.draletor.service.model.OrderStatusEnum;
import com.draletor.service.model.ResponseStatusEnum;
import com.draletor.service.model.StatusOrder;
import com.draletor.utils.GpsGetter;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jdt.annotation.Nullable;

@EService
public class OrderExecutorService extends Service
{
	private static final String TAG = OrderExecutorService.class.getSimpleName();

	public static final String ORDER_INFO_EXTRAS_NAME = "OrderInfoExtras";

	@Bean
	protected Client client;
	private @Nullable GpsGetter gps;
	@SystemService
	protected NotificationManager notifyMng;

	private @Nullable Ringtone ringtone;

	private final IBinder binder = new LocalBinder();
	/**
	 * Number of screens holding the binder through addRef/release; dropping to zero is what can
	 * bring up the notification.
	 */
	private final AtomicInteger numBind = new AtomicInteger(0);
	/**
	 * Created when the service object is built, on the main thread, so the ring loop runs there.
	 */
	private final Handler handle = new Handler();

	private @Nullable OrderInfo orderInfo;
	/**
	 * Non-null exactly while polling runs. Start and stop use it as their running flag, and
	 * performStatusOrder ignores results while it is null.
	 */
	private @Nullable ScheduledFuture<?> updateStatusOrderFuture;
	private @Nullable StatusOrder mStatusOrder;
	/**
	 * Latest fix from the GPS callback, read by each poll; while still null, requests go out
	 * without coordinates.
	 */
	private @Nullable Location location;
	private boolean showingNotify = false; //показываем уведомление, если "умерли" и есть активный заказ
	private final static long UPDATE_STATUS_ORDER_PERIOD_MS = 5000;
	private final static long PLAY_RINGTONE_PERIOD_MS = 5000;
	/**
	 * Set once the driver waits, so the ringtone loop starts at most once per order; a new order
	 * clears it.
	 */
	private boolean clientNotifyDriverWaiting; //клиента об ожидании водителя уже уведомили

	/**
	 * One poll on the client's periodic executor. Results that are null or not Ok are skipped
	 * silently, and the next tick simply tries again.
	 */
	private class UpdateStatusOrderTask implements Runnable
	{
		@SuppressWarnings({ "boxing", "null" })
		@Override
		public void run()
		{
			// Copied to locals so one run uses a single snapshot even if onStartCommand or the GPS
			// callback replaces the fields meanwhile.
			OrderInfo orderInfo = OrderExecutorService.this.orderInfo;
			Location location = OrderExecutorService.this.location;

			GetStatusOrderRequest request = new GetStatusOrderRequest();
			request.ClientId = MyApp.getAndroidId();
			request.PhoneNumber = client.getPhoneNumber();
			request.OrderId = orderInfo.Id;

			if (location != null)
			{
				request.Latitude = location.getLatitude();
				request.Longitude = location.getLongitude();
			}

			// Blocking network call; it runs on the executor thread, not the main thread.
			com.draletor.service.Service.GetStatusOrderResponse response = com.draletor.service.Service.makePostRequest(
					request, "GetStatusOrder", com.draletor.service.Service.GetStatusOrderResponse.class);

			if (response != null)
			{
				if (response.Status == ResponseStatusEnum.Ok)
				{
					performStatusOrder(response.Context);
				}
			}
		}
	}

	/**
	 * Reposts itself, ringing every 5000 ms until stopRingtone removes it.
	 */
	private final Runnable playRingtoneRunnable = new Runnable() {
	    @Override
	    public void run() {
	    	playRingtone();

	        handle.postDelayed(this, PLAY_RINGTONE_PERIOD_MS);
	    }
	};

	public class LocalBinder extends Binder
	{
		@SuppressWarnings("boxing")
		public @Nullable OrderInfo getOrderInfo()
		{
			return orderInfo;
		}

		public @Nullable StatusOrder getStatusOrder()
		{
			return mStatusOrder;
		}

		public OrderExecutorService getService()
		{
			return OrderExecutorService.this;
		}

		public void stopRingtone()
		{
			OrderExecutorService.this.stopRingtone();
		}

		/**
		 * Подсчет ссылок. увеличиваем счетчик
		 */
		public void addRef()
		{
			numBind.addAndGet(1);
			// Cleared so a status change while a screen is bound only removes notifications
			// instead of posting one.
			showingNotify(false);
			hideNotify(); //удаляем Notify
		}

		/**
		 *  Подсчет ссылок. уменьшаем счетчик
		 *  Если счетчик == 0 и заказ активен, то показываем Notify
		 */
		public void release()
		{
			int num = numBind.decrementAndGet();

			// orderIsExecute is true when there is no status or the order ended. For example, with
			// two screens bound, the first release leaves 1 and nothing happens. The second leaves
			// 0, and with status WaitingCustomer the notification is shown.
			if (num == 0 && !orderIsExecute())
			{
				showingNotify(true);
				showNotify();
			}
		}
	}

	@SuppressWarnings("boxing")
	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@SuppressWarnings("boxing")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// With START_STICKY, a restart after the process is killed delivers a null intent, so
		// polling resumes only when a new order is sent.
		if (intent != null && intent.hasExtra(ORDER_INFO_EXTRAS_NAME))
		{
			orderInfo = (OrderInfo)intent.getSerializableExtra(ORDER_INFO_EXTRAS_NAME);
			// Reset so the new order's first status is not compared with the old one and can ring
			// again.
			mStatusOrder = null;
			clientNotifyDriverWaiting = false;

			Log.d(TAG, "Получен OrderInfo");

			// If polling already runs, this call does nothing, and the running task reads the new
			// orderInfo on its next tick.
			startUpdateStatusOrder();
		}

		return START_STICKY;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		gps = new GpsGetter(this);

		// May yield null; playRingtone then only logs.
		ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

		Log.d(TAG, "Create");
	}

	@SuppressWarnings("null")
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		hideNotify(); //удаляем Notify
		// Cancelling with false lets a poll already in flight finish; performStatusOrder drops
		// what it brings, and the ring loop ends here.
		stopUpdateStatusOrder();
		stopRingtone();

		Log.d(TAG, "Destroy");
	}

	private void showNotify()
	{
		updateNotify(false);
	}

	private void hideNotify()
	{
		// Removes every notification this app has posted, not just one id.
		notifyMng.cancelAll();
	}

	private void showingNotify(boolean showing)
	{
		showingNotify = showing;
	}

	@SuppressWarnings("null")
	private void startUpdateStatusOrder()
	{
		if (updateStatusOrderFuture == null)
		{
			// Zero initial delay, so the first poll starts at once.
			updateStatusOrderFuture =
					client.getPeriodicTaskExecuter().scheduleAtFixedRate(
								new UpdateStatusOrderTask(),
								0,
								UPDATE_STATUS_ORDER_PERIOD_MS,
								TimeUnit.MILLISECONDS);

			gps.startUpdating(false, new Runnable() {
				@Override
				public void run() {
					location = gps.getCurrentLocation();
				}
			}, 0L, false);

			Log.d(TAG, "Start update");
		}
	}

	@SuppressWarnings("null")
	private void stopUpdateStatusOrder()
	{
		if (updateStatusOrderFuture != null)
		{
			updateStatusOrderFuture.cancel(false);
			updateStatusOrderFuture = null;

			gps.stopUpdating();

			Log.d(TAG, "Stop update");
		}
	}

	@SuppressWarnings("null")
	@UiThread
	protected void performStatusOrder(StatusOrder status)
	{
		if (status == null)
		{
			throw new RuntimeException();
		}

		// A poll still in flight when polling stopped would start the ring loop again.
		if (updateStatusOrderFuture == null)
			return;

		boolean needUpdateNotify = false;

		// A change counts only against an earlier status, so the first status of an order updates
		// the notification only if it is already final.
		if (mStatusOrder != null && mStatusOrder.Status != status.Status)
		{
			needUpdateNotify = true;
		}

		mStatusOrder = status;

		// Either waiting status starts the ring loop once per order; any other status stops it.
		if (mStatusOrder.Status == OrderStatusEnum.WaitingCustomer
				|| mStatusOrder.Status == OrderStatusEnum.InformedCustomer)
		{
			if (!clientNotifyDriverWaiting)
			{
				clientNotifyDriverWaiting = true;

				handle.post(playRingtoneRunnable);
			}
		}
		else
		{
			stopRingtone();
		}

		// Final status: showingNotify is cleared first, so updateNotify(true) just removes the
		// notification, and then polling stops.
		if (mStatusOrder.Status == OrderStatusEnum.OrderCanceled
			|| mStatusOrder.Status == OrderStatusEnum.OrderExecuted)
		{
			needUpdateNotify = true;

			showingNotify(false);
			stopUpdateStatusOrder();
		}

		if (needUpdateNotify)
			updateNotify(true);
	}

	@SuppressWarnings("null")
	private void updateNotify(boolean useSound)
	{
		// Clearing first keeps at most one of this service's notifications on screen.
		hideNotify();

		if (showingNotify && mStatusOrder != null) //если есть статус, то что-то происходит и можно показать Notify
		{
			final String title = getString(R.string.app_name);
			final String message = mStatusOrder.Status.localize(this);

			final PendingIntent intent = PendingIntent.getActivity(
					OrderExecutorService.this,
					0,
					new StatusOrderActivity_.IntentBuilder_(OrderExecutorService.this).get(),
					0);

			final NotificationCompat.Builder builder =
				new NotificationCompat.Builder(this)
		        .setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle(title)
		        .setContentText(message)
		        .setAutoCancel(false)
		        .setOngoing(true)
		        .setContentIntent(intent)
		        .setSound(useSound
		        			? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
		        			: null)
		        .setDefaults(Notification.DEFAULT_LIGHTS| Notification.DEFAULT_VIBRATE)
		        ;

			final Notification notify = builder.build();
			// The post time, cast to int, serves as the id; since everything was cancelled just
			// before, the id does not need to stay the same.
			notifyMng.notify((int)notify.when, notify);
		}
	}

	private boolean orderIsExecute()
	{
		// True when there is no order in progress, despite the name.
		return mStatusOrder == null
				|| mStatusOrder.Status == OrderStatusEnum.OrderCanceled
				|| mStatusOrder.Status == OrderStatusEnum.OrderExecuted;
	}

	private void playRingtone()
	{
		if (ringtone != null)
		{
			ringtone.play();
		}
		else
		{
			Log.d(TAG, "ringtone == null");
		}
	}

	private void stopRingtone()
	{
		handle.removeCallbacks(playRingtoneRunnable);
	}
}
