/*
 * Singleton subclass of Client that supplies the preference object and wraps setStreetList in
 * timing logs. getInstance_ builds one instance from the application context on its first call and
 * returns that same instance afterwards. The constructor calls init_, so pref is set before any
 * Client method can run.
 */
package com.draletor.client;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import com.draletor.service.model.Street;

import java.util.List;

public final class Client_
    extends Client
{

    private Context context_;
    /**
     * Created by the first getInstance_ call and reused afterwards.
     */
    private static Client_ instance_;

    private Client_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns at once; context_ always holds an application context, which is not an Activity.
     */
    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
            return ;
        }
    }

    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    private void init_() {
        pref = new ClientPref_(context_);
    }

    /**
     * Stores the application context rather than the caller's, so the singleton keeps no reference
     * to a short-lived context.
     */
    public static Client_ getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new Client_(context.getApplicationContext());
        }
        return instance_;
    }

    public void rebind(Context context) {
    }

    @Override
    public void setStreetList(List<Street> list, String cityCode, String hash) {
        if (Log.isLoggable("Client", Log.ERROR)) {
            long _traceStartTime = System.currentTimeMillis();
            Log.e("Client", ("Entering [public void setStreetList(List<com.draletor.service.model.Street>, java.lang.String, java.lang.String) ]"));
            try {
                super.setStreetList(list, cityCode, hash);
            } finally {
                long _traceStopTime = System.currentTimeMillis();
                long _traceTotalExecutionTime = (_traceStopTime-_traceStartTime);
                Log.e("Client", ("Exiting [public void setStreetList(List<com.draletor.service.model.Street>, java.lang.String, java.lang.String) ], duration in ms: "+ _traceTotalExecutionTime));
            }
        } else {
            super.setStreetList(list, cityCode, hash);
        }
    }

}
