/*
 * Typed accessor over the application's default SharedPreferences, with one method per key, each
 * pairing the key name with its default. Reads and single writes go through field objects, as
 * Client uses them with get and put. edit() instead returns an editor for batching several
 * changes. Reader and editor methods must use the same key strings, since both address the same
 * entries.
 */
package com.draletor.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.googlecode.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import com.googlecode.androidannotations.api.sharedpreferences.BooleanPrefField;
import com.googlecode.androidannotations.api.sharedpreferences.EditorHelper;
import com.googlecode.androidannotations.api.sharedpreferences.FloatPrefEditorField;
import com.googlecode.androidannotations.api.sharedpreferences.FloatPrefField;
import com.googlecode.androidannotations.api.sharedpreferences.LongPrefEditorField;
import com.googlecode.androidannotations.api.sharedpreferences.LongPrefField;
import com.googlecode.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import com.googlecode.androidannotations.api.sharedpreferences.StringPrefEditorField;
import com.googlecode.androidannotations.api.sharedpreferences.StringPrefField;

public final class ClientPref_
    extends SharedPreferencesHelper
{


    /**
     * Uses the default preferences of the given context, so instances built from any context in
     * the app see the same values.
     */
    public ClientPref_(Context context_) {
        super(PreferenceManager.getDefaultSharedPreferences(context_));
    }

    /**
     * Each call wraps a new editor over the same preferences; its changes take effect only when
     * the editor is applied.
     */
    public ClientPref_.ClientPrefEditor_ edit() {
        return new ClientPref_.ClientPrefEditor_(getSharedPreferences());
    }

    public LongPrefField AddressDateAt() {
        // Default 0 means no address timestamp has been stored yet.
        return longField("AddressDateAt", 0);
    }

    public StringPrefField Area() {
        return stringField("Area", "");
    }

    public StringPrefField City() {
        return stringField("City", "");
    }

    public StringPrefField Country() {
        return stringField("Country", "");
    }

    public StringPrefField CountryLocale() {
        return stringField("CountryLocale", "");
    }

    public StringPrefField DeviceId() {
        return stringField("DeviceId", "");
    }

    public BooleanPrefField IsNoSpeak() {
        return booleanField("IsNoSpeak", false);
    }

    public StringPrefField Language() {
        return stringField("Language", "");
    }

    public FloatPrefField Latitude() {
        // Coordinates are held at float precision, with 0.0 meaning unset.
        return floatField("Latitude", 0.0F);
    }

    public FloatPrefField Longitude() {
        return floatField("Longitude", 0.0F);
    }

    public StringPrefField PhoneNumber() {
        return stringField("PhoneNumber", "");
    }

    public StringPrefField VerefyPhoneNumber() {
        return stringField("VerefyPhoneNumber", "");
    }

    public BooleanPrefField isFirstRegistration() {
        // Defaults to true, matching the declaration in ClientPref.
        return booleanField("isFirstRegistration", true);
    }

    public StringPrefField priceObject() {
        return stringField("priceObject", "");
    }

    public StringPrefField url() {
        // Default base address returned until another url is stored.
        return stringField("url", "http://service.anti-taxi.com");
    }

    /**
     * Editor fields carry only key names and no defaults; the generic parameter lets each put
     * return the editor so calls can be chained.
     */
    public final static class ClientPrefEditor_
        extends EditorHelper<ClientPref_.ClientPrefEditor_>
    {


        ClientPrefEditor_(SharedPreferences sharedPreferences_) {
            super(sharedPreferences_);
        }

        /**
         * Same key string as the reader method; both must match to address one entry.
         */
        public LongPrefEditorField<ClientPref_.ClientPrefEditor_> AddressDateAt() {
            return longField("AddressDateAt");
        }

        public StringPrefEditorField<ClientPref_.ClientPrefEditor_> Area() {
            return stringField("Area");
        }

        public StringPrefEditorField<ClientPref_.ClientPrefEditor_> City() {
            return stringField("City");
        }

        public StringPrefEditorField<ClientPref_.ClientPrefEditor_> Country() {
            return stringField("Country");
        }

        public StringPrefEditorField<ClientPref_.ClientPrefEditor_> CountryLocale() {
            return stringField("CountryLocale");
        }

        public StringPrefEditorField<ClientPref_.ClientPrefEditor_> DeviceId() {
            return stringField("DeviceId");
        }

        public BooleanPrefEditorField<ClientPref_.ClientPrefEditor_> IsNoSpeak() {
            return booleanField("IsNoSpeak");
        }

        public StringPrefEditorField<ClientPref_.ClientPrefEditor_> Language() {
            return stringField("Language");
        }

        public FloatPrefEditorField<ClientPref_.ClientPrefEditor_> Latitude() {
            return floatField("Latitude");
        }

        public FloatPrefEditorField<ClientPref_.ClientPrefEditor_> Longitude() {
            return floatField("Longitude");
        }

        public StringPrefEditorField<ClientPref_.ClientPrefEditor_> PhoneNumber() {
            return stringField("PhoneNumber");
        }

        public StringPrefEditorField<ClientPref_.ClientPrefEditor_> VerefyPhoneNumber() {
            return stringField("VerefyPhoneNumber");
        }

        public BooleanPrefEditorField<ClientPref_.ClientPrefEditor_> isFirstRegistration() {
            return booleanField("isFirstRegistration");
        }

        public StringPrefEditorField<ClientPref_.ClientPrefEditor_> priceObject() {
            return stringField("priceObject");
        }

        public StringPrefEditorField<ClientPref_.ClientPrefEditor_> url() {
            return stringField("url");
        }

    }

}
