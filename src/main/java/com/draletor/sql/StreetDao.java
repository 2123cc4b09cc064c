/*
 * Caches street lists per city. setList deletes the rows whose City matches the given string, then
 * saves the new streets inside one transaction. getList reads the rows for a city back and maps
 * each one to Street.
 */
package com.draletor.sql;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.draletor.service.model.Street;
import com.draletor.sql.model.StreetModel;
import com.draletor.utils.MiniAutoMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class StreetDao extends BaseDaoImpl<StreetModel, Integer> {

    protected StreetDao(ConnectionSource connectionSource, Class<StreetModel> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public void setList(final List<Street> list, final String city) {
        try {
            DeleteBuilder<StreetModel, Integer> deleteBuilder = deleteBuilder();
            // LIKE with no % or _ in city matches the whole value, so only that city's rows are
            // deleted; SQLite compares ASCII letters without regard to case.
            deleteBuilder.where().like("City", city);

            deleteBuilder.delete();

            // One model object is reused for every street. Only Name and Id change on each pass,
            // and createOrUpdate writes the current values each time, so streets with the same Id
            // overwrite one another.
            final StreetModel model = new StreetModel();
            model.City = city;

            // Running the loop in one transaction commits all inserts together and rolls them all
            // back if one fails; the delete above is not part of it.
            TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (Street it : list) {
                        model.Name = it.Name;
                        model.Id = it.Id;
                        StreetDao.this.createOrUpdate(model);
                    }
                    return null;
                }
            });

        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the same LIKE match as setList and returns an empty list when the city has no rows.
     */
    public List<Street> getList(String city) {
        List<Street> result = new ArrayList<>();
        try {
            List<StreetModel> list = queryBuilder().where().like("City", city).query();
            for (StreetModel it : list) {
                result.add(MiniAutoMapper.map(it, Street.class));
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

}
