/*
 * ORMLite DAO for saved addresses that upserts by content rather than by id. setList matches each
 * incoming address on street, building and porch, getList returns every row, and deleteAll empties
 * the table.
 */
package com.draletor.sql;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.draletor.sql.model.AddressModel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class AddressesDao extends BaseDaoImpl<AddressModel, Integer> {

    protected AddressesDao(ConnectionSource connectionSource, Class<AddressModel> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * A null list does nothing. For each address, a stored row with equal Street, Building and
     * Porch lends its Id, so update overwrites that row; otherwise a new row is created. If
     * several rows match, only the first one is updated.
     */
    public void setList(@Nullable List<AddressModel> list) {
        try {
            if (list != null) {
                for (AddressModel it : list) {
                    List<AddressModel> matching = this.queryBuilder()
                        .where().eq("Street", it.Street)
                        .and().eq("Building", it.Building)
                        .and().eq("Porch", it.Porch)
                        .query();
                    if (matching.size() > 0) {
                        it.Id = matching.get(0).Id;
                        update(it);
                    } else {
                        this.create(it);
                    }
                }
            }
        } catch (SQLException e) {
            // The SQLException is printed and not rethrown, so rows written before the failure
            // stay saved and the caller is not told.
            e.printStackTrace();
        }
    }

    /**
     * Returns all rows. An SQL error is wrapped in a RuntimeException, so the empty default list
     * is never returned on failure.
     */
    public List<AddressModel> getList() {
        List<AddressModel> list = new ArrayList<>();
        try {
            list = queryForAll();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    /**
     * Removes every row through TableUtils and keeps the table itself.
     */
    public void deleteAll() {
        try {
            TableUtils.clearTable(getConnectionSource(), AddressModel.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
