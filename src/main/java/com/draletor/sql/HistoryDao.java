/*
 * Keeps the history table bounded. create and update each call shrinkList afterwards, which
 * deletes the oldest non-favorite rows until at most 15 remain. shrinkList never touches
 * favorites. Reads are sorted, counted or looked up by order id, and every SQLException becomes an
 * unchecked RuntimeException.
 */
package com.draletor.sql;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.draletor.sql.model.HistoryModel;

import java.sql.SQLException;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class HistoryDao extends BaseDaoImpl<HistoryModel, Integer> {

    /**
     * Cap on non-favorite rows; favorite rows do not count toward it.
     */
    private static final int MAX_NO_FAVORITE_HISTORY_ADDRESS = 15;

    protected HistoryDao(ConnectionSource connectionSource, Class<HistoryModel> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<HistoryModel> getAll() {
        try {
            // Sorts by Favorite and then by DateCreate, both descending.
            return this.queryBuilder()
                    .orderBy("Favorite", false)
                    .orderBy("DateCreate", false)
                    .query();
        } catch (SQLException e) {
            throw new RuntimeException();
        }
    }

    @Override
    public int create(HistoryModel data) {
        try {
            // The returned count is the insert's row count from super.create and does not include
            // rows that shrinkList deletes.
            int num = super.create(data);
            shrinkList();
            return num;
        } catch (SQLException e) {
            throw new RuntimeException();
        }
    }

    @Override
    public int update(HistoryModel data) {
        try {
            // An update can change Favorite, so the trim runs again: clearing a favorite can push
            // the non-favorite count past the cap.
            int num = super.update(data);
            shrinkList();
            return num;
        } catch (SQLException e) {
            throw new RuntimeException();
        }
    }

    // Removes the oldest non-favorite entries beyond the limit
    private void shrinkList() {
        try {
            // Only HistoryId is selected because these rows are used only to delete by id;
            // ascending DateCreate puts the oldest first.
            List<HistoryModel> nonFavorites = this.queryBuilder()
                    .selectColumns("HistoryId")
                    .orderBy("DateCreate", true)
                    .where()
                        .eq("Favorite", false)
                        .query();
            if (nonFavorites != null && nonFavorites.size() > MAX_NO_FAVORITE_HISTORY_ADDRESS) {
                // Deletes the first size minus 15 rows, which are the oldest. For example, 18
                // non-favorites give i = 0..2, which removes 3 rows and leaves 15.
                for (int i = 0; i < nonFavorites.size() - MAX_NO_FAVORITE_HISTORY_ADDRESS; i++) {
                    delete(nonFavorites.get(i));
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException();
        }
    }

    /**
     * Counts favorite rows in the database without loading them.
     */
    public long getNumFavorite() {
        try {
            return this.queryBuilder().where().eq("Favorite", true)
                    .countOf();
        } catch (SQLException e) {
            throw new RuntimeException();
        }
    }

    /**
     * Counts all rows, favorites included.
     */
    public long getAllCount() {
        try {
            return this.queryBuilder().countOf();
        } catch (SQLException e) {
            throw new RuntimeException();
        }
    }

    /**
     * Empties the table, favorites included; shrinkList does not run here.
     */
    public void deleteAll() {
        try {
            TableUtils.clearTable(this.getConnectionSource(), HistoryModel.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Nullable
    public HistoryModel getHistoryByOrderId(int orderId) {
        try {
            return this.queryBuilder().where().eq("OrderId", orderId).queryForFirst();
        } catch (SQLException e) {
            throw new RuntimeException();
        }
    }
}
