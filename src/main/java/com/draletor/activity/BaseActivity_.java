/*
 * A BaseActivity made with getInstance_ for a given Context rather than started by the system. It
 * fills the connectivity and keyboard service fields from that context, and rebind swaps in a new
 * context and fetches both again. findViewById looks views up in the context, which must then be
 * an Activity.
 */
package com.draletor.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class BaseActivity_ extends BaseActivity {

    private Context context_;

    private BaseActivity_(Context context) {
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (!(context_ instanceof Activity)) {
        }
    }

    public View findViewById(int id) {
        // Throws ClassCastException when the context is not an Activity.
        return ((Activity) context_).findViewById(id);
    }

    private void init_() {
        // The strings equal Context.CONNECTIVITY_SERVICE and Context.INPUT_METHOD_SERVICE.
        mConnectivityManager = ((ConnectivityManager) context_.getSystemService("connectivity"));
        mInputManager = ((InputMethodManager) context_.getSystemService("input_method"));
    }

    public static BaseActivity_ getInstance_(Context context) {
        return new BaseActivity_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
