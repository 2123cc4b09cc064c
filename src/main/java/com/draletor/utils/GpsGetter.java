/*
 * Tracks position through the GPS and network providers, using those enabled at construction.
 * startUpdating registers listeners and, for single updates, a main-thread timeout. Each listener
 * marks its provider as having reported and may run the callback and stop. getCurrentLocation then
 * picks between the providers' last known fixes, and stopUpdating removes the listeners and the
 * pending timeout.
 */
package com.draletor.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class GpsGetter {
    private static final String TAG = GpsGetter.class.getSimpleName();
    private final LocationManager mng;
    private final Handler handle = new Handler(Looper.getMainLooper());
    private boolean start;
    private boolean singleUpdate;
    /**
     * Set by the listeners and reset by startUpdating; getCurrentLocation reads only providers
     * marked here.
     */
    private boolean gpsDone;
    private boolean netDone;
    private boolean useNetForSingleUpdate;
    /**
     * Sampled once in the constructor, so a provider switched on later is never used by this
     * instance.
     */
    private final boolean gpsEnable;
    private final boolean netEnable;
    private final static long GPS_MIN_TIME_MS = 2000;
    private final static long GPS_MAX_DT_TIME_MS = 4000;
    private long timeout;
    private Runnable callback;

    public GpsGetter(Context context) {
        mng = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (mng == null)
            throw new RuntimeException("Сервис навигации не доступен");

        gpsEnable = mng.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Log.d(TAG, "GPS навигация " + (gpsEnable ? "включёна" : "выключена"));
        netEnable = mng.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Log.d(TAG, "NET навигация " + (netEnable ? "включёна" : "выключена"));
    }

    /**
     * Returns at once if already started. With no provider enabled, it runs the callback
     * immediately and registers nothing. Otherwise updates are requested every 2000 ms with no
     * minimum distance.
     */
    public void startUpdating(boolean singleUpdate, @Nullable Runnable callback, long timeout, boolean net) {
         if (start)
            return;

         if (!gpsEnable && !netEnable) {
             if (callback != null)
                 callback.run();

             return;
         }

         this.singleUpdate = singleUpdate;
         this.callback = callback;
         this.timeout = timeout;
         useNetForSingleUpdate = net;
         gpsDone = false;
         netDone = false;

         if (gpsEnable)
            mng.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_MIN_TIME_MS, 0, gpsListener);

        if (netEnable)
            mng.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, GPS_MIN_TIME_MS, 0, netListener);

        // Only single-update mode has a timeout; a value of 0 or less waits without limit.
        if (singleUpdate && timeout > 0)
            handle.postDelayed(timeoutRunnable, timeout);
         start = true;
    }

    public void stopUpdating() {
        mng.removeUpdates(gpsListener);
        mng.removeUpdates(netListener);
        start = false;
        handle.removeCallbacks(timeoutRunnable);
    }

    /**
     * Returns null until a provider has reported since the last start. It reads each provider's
     * last known fix, not the fix passed to the listener.
     */
    @Nullable
    public Location getCurrentLocation() {
        Location result = null;
        Location gpsLocation = null;
        Location netLocation = null;

        if (!gpsDone && !netDone)
            return null;

        if (gpsDone)
            gpsLocation = mng.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (netDone)
            netLocation = mng.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (gpsLocation != null) {
            if (netLocation != null) {
                long now = System.currentTimeMillis();
                long gpsDt = now - gpsLocation.getTime();
                long netDt = now - netLocation.getTime();
                // Example: a GPS fix 10 s old and a network fix 7 s old give 6000 <= 7000, so GPS
                // wins; with GPS 12 s old, 8000 > 7000 and the network fix is used.
                if (gpsDt - GPS_MAX_DT_TIME_MS <= netDt)
                    result = gpsLocation;
                else
                    result = netLocation;

            } else
                result = gpsLocation;

        } else if (netLocation != null)
            result = netLocation;

        return result;
    }

    /**
     * A network fix runs the callback only if network is allowed for single updates, GPS is off,
     * or the timeout is 0. It ends a single update only in the first two cases; otherwise the run
     * waits for GPS or the timeout.
     */
    private final LocationListenerEx netListener = new LocationListenerEx() {
        @Override
        public void onLocationChanged(Location location) {
            netDone = true;
            if (callback != null && (useNetForSingleUpdate || !gpsEnable || timeout == 0))
                callback.run();

            if (singleUpdate && (useNetForSingleUpdate || !gpsEnable)) {
                stopUpdating();
            }
        }
    };

    /**
     * Every GPS fix runs the callback and, in single-update mode, ends the run.
     */
    private final LocationListenerEx gpsListener = new LocationListenerEx() {
        @Override
        public void onLocationChanged(Location location) {
            gpsDone = true;
            if (callback != null)
                callback.run();

            if (singleUpdate) {
                stopUpdating();
            }
        }
    };

    /**
     * The start check stops the callback from running again after a fix has already stopped the
     * run.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (start && callback != null)
                callback.run();

            stopUpdating();
        }
    };

    public boolean locationIsEnable() {
        return gpsEnable || netEnable;
    }

    /**
     * Needs no instance and returns false rather than throwing when the location service is
     * missing.
     */
    public static boolean locationIsEnable(@NonNull Context ctx) {
        boolean result = false;
        LocationManager mng = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        if (mng != null) {
            boolean gpsEnable = mng.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean netEnable = mng.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            result = gpsEnable || netEnable;
        }

        return result;
    }
}
