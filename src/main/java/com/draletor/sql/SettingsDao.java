/*
 * Key-value store for settings keyed by a string name. setValue inserts or overwrites a row,
 * getValue reads it back as text, and getIntValue parses it as an int. A missing key, a null value
 * or an unparsable number reads as an empty string or 0 instead of failing.
 */
package com.draletor.sql;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.draletor.sql.model.SettingsModel;

import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

public class SettingsDao extends BaseDaoImpl<SettingsModel, String> {

    /**
     * Predefined key names; any other string also works as a key.
     */
    public final static String ACTIVE_DRIVER_COUNT_NAME = "ActiveDriverCount";
    public final static String DRIVER_NEED_NAME = "DriverNeed";
    public final static String DRIVER_COUNT_NAME = "DriverCount";

    protected SettingsDao(ConnectionSource connectionSource, Class<SettingsModel> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * createOrUpdate works on the String id that getValue looks up, so a second call with the same
     * key replaces the earlier value.
     */
    public void setValue(String key, String value) {
        try {
            SettingsModel model = new SettingsModel(key, value);
            this.createOrUpdate(model);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Stores an int as decimal text; for example, 7 becomes "7".
     */
    public void setValue(String key, int value) {
        setValue(key, "" + value);
    }

    /**
     * Returns "" when the key is absent or its stored value is null.
     */
    public String getValue(String key) {
        try {
            SettingsModel model = this.queryForId(key);
            return model != null ? StringUtils.defaultString(model.Value) : "";
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns 0 for a missing, blank or non-numeric value and logs a warning in the last case. For
     * example, "12" gives 12, while "abc" or " 12" gives 0.
     */
    public int getIntValue(String key) {
        String value = getValue(key);
        if (StringUtils.isNotBlank(value)) {
            try {
                return Integer.parseInt(value);
            } catch (Exception ex) {
                Log.w(SettingsDao.class.getSimpleName(), "Exception", ex);
            }
        }
        return 0;
    }
}
