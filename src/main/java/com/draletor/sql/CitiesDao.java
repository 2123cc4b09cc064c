/*
 * Stores the city list locally. setList replaces the whole CitiesModel table with mapped copies of
 * the given ClientCities, and getList maps every row back to ClientCities. Mapping in both
 * directions goes through MiniAutoMapper.
 */
package com.draletor.sql;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.draletor.service.model.ClientCities;
import com.draletor.sql.model.CitiesModel;
import com.draletor.utils.MiniAutoMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class CitiesDao extends BaseDaoImpl<CitiesModel, Integer> {

    protected CitiesDao(ConnectionSource connectionSource, Class<CitiesModel> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public void setList(@Nullable List<ClientCities> list) {
        try {
            // The delete runs even when list is null, so a null list leaves the table empty.
            DeleteBuilder<CitiesModel, Integer> deleteBuilder = deleteBuilder();
            deleteBuilder.delete();

            if (list != null) {
                for (ClientCities it : list) {
                    CitiesModel cmodel = MiniAutoMapper.map(it, CitiesModel.class);
                    // createOrUpdate keys on the mapped model's id, so two items that map to the
                    // same id end up as one row.
                    this.createOrUpdate(cmodel);
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public List<ClientCities> getList() {
        List<ClientCities> result = new ArrayList<>();
        try {
            List<CitiesModel> list = queryForAll();
            // Guards the result of queryForAll; an empty table gives an empty result list.
            if (list != null) {
                for (CitiesModel it : list) {
                    result.add(MiniAutoMapper.map(it, ClientCities.class));
                }
            }
        } catch (SQLException e) {
            // Any SQL failure during the query or mapping loop is rethrown unchecked, so no
            // partial list is returned.
            throw new RuntimeException(e);
        }
        return result;
    }

}
