/*
 * Injects the Client bean before MyApp.onCreate runs, since that method reads the client's
 * language.
 */
package com.draletor.activity;

import com.draletor.client.Client_;

public final class MyApp_
    extends MyApp
{


    @Override
    public void onCreate() {
        init_();
        super.onCreate();
    }

    private void init_() {
        mClient = Client_.getInstance_(this);
    }

}
