/*
 * Opens the app's SQLite database through ORMLite, creates the five tables on first run, and hands
 * out one lazily built DAO per table. When the stored version is older, onUpgrade drops every
 * table and recreates it, so stored data is discarded rather than migrated. Callers get DAOs
 * through the getters, which reuse a cached instance. close clears only the cities and street
 * caches; the other three stay cached.
 */
package com.draletor.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.draletor.sql.model.AddressModel;
import com.draletor.sql.model.CitiesModel;
import com.draletor.sql.model.HistoryModel;
import com.draletor.sql.model.SettingsModel;
import com.draletor.sql.model.StreetModel;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();
    private static final String DATABASE_NAME = "pickupme.db";
    /**
     * Raising this number makes onUpgrade run on devices that hold an older version, which wipes
     * all five tables.
     */
    private static final int DATABASE_VERSION = 6;

    // cached DAO objects, created on first use
    private CitiesDao citiesDao = null;
    private StreetDao streetDao = null;
    private SettingsDao settingsDao = null;
    private HistoryDao historyDao = null;
    private AddressesDao addressesDao = null;


    /**
     * Passing null as the cursor factory makes SQLite use its default cursors.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Runs when the database file has no tables yet. A failure on any table is logged and
        // rethrown unchecked, so opening the database fails.
        try {
            TableUtils.createTable(connectionSource, CitiesModel.class);
            TableUtils.createTable(connectionSource, StreetModel.class);
            TableUtils.createTable(connectionSource, SettingsModel.class);
            TableUtils.createTable(connectionSource, HistoryModel.class);
            TableUtils.createTable(connectionSource, AddressModel.class);
        } catch (SQLException e) {
            Log.e(TAG, "Ошибка создания базы данных(" + DATABASE_NAME + ")");
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // oldVersion and newVersion only feed the log message. Every table is dropped, and the
        // true flag ignores errors for tables that do not exist. Example: going from version 5 to
        // 6 loses all saved history and addresses.
        try {
            TableUtils.dropTable(connectionSource, CitiesModel.class, true);
            TableUtils.dropTable(connectionSource, StreetModel.class, true);
            TableUtils.dropTable(connectionSource, SettingsModel.class, true);
            TableUtils.dropTable(connectionSource, HistoryModel.class, true);
            TableUtils.dropTable(connectionSource, AddressModel.class, true);
            // Must follow the drops, because createTable fails on a table that already exists.
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            Log.e(TAG, "error upgrading db " + DATABASE_NAME + "from ver " + oldVersion);
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the DAO on the first call, wrapping the checked SQLException, and returns the cached
     * instance afterwards; the other getters follow the same pattern.
     */
    public CitiesDao getCitiesDao() {
        if (null == citiesDao) {
            try {
                citiesDao = new CitiesDao(getConnectionSource(), CitiesModel.class);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
        return citiesDao;
    }

    /**
     * close resets this cache, so the first call after close builds a new StreetDao.
     */
    public StreetDao getStreetDao() {
        if (null == streetDao) {
            try {
                streetDao = new StreetDao(getConnectionSource(), StreetModel.class);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
        return streetDao;
    }

    /**
     * Unlike the cities and street caches, this one is kept across close.
     */
    public SettingsDao getSettingsDao() {
        if (null == settingsDao) {
            try {
                settingsDao = new SettingsDao(getConnectionSource(), SettingsModel.class);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
        return settingsDao;
    }

    /**
     * Also kept across close, so later calls return the same HistoryDao instance.
     */
    public HistoryDao getHistoryDao() {
        if (null == historyDao) {
            try {
                historyDao = new HistoryDao(getConnectionSource(), HistoryModel.class);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
        return historyDao;
    }

    public AddressesDao getAddressesDao() {
        // The if has no braces but covers the whole try/catch, so construction still happens only
        // while the cache is null.
        if (null == addressesDao)
            try {
                addressesDao = new AddressesDao(getConnectionSource(), AddressModel.class);
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        return addressesDao;
    }

    /**
     * Close the database connections and clear the cached city and street DAOs.
     */
    @Override
    public void close() {
        // The superclass closes the connections before the caches are cleared; the settings,
        // history and addresses DAOs stay cached.
        super.close();
        citiesDao = null;
        streetDao = null;
    }
}
