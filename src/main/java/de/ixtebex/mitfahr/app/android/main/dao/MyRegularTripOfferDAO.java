/*
 * Keeps the driver's own regular trip offer templates in a local ORMLite table, with BaseDAO
 * mapping between the stored doc rows and the shared model type. A server sync replaces local rows
 * with the server's entities. Listing returns the templates not flagged deleted, earliest
 * departure time first, and lookup goes by id.
 */
package de.ixtebex.mitfahr.app.android.main.dao;

import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import de.ixtebex.hoerimit.common.model.RegularTripOfferTemplate;
import de.ixtebex.mitfahr.app.android.main.dao.tables.MyRegularTripOfferDoc;
import de.ixtebex.mitfahr.app.android.main.sync.IClientSyncDAO;
import de.ixtebex.sync.server.SyncResult;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class MyRegularTripOfferDAO extends BaseDAO<MyRegularTripOfferDoc, UUID, RegularTripOfferTemplate> implements IClientSyncDAO<RegularTripOfferTemplate> {
    private static final String TAG = "MyRegularTripOfferDAO";

    public MyRegularTripOfferDAO(RuntimeExceptionDao<MyRegularTripOfferDoc, UUID> dao) {
        super(dao);
    }

    @Override
    public void overrideFromServer(SyncResult<RegularTripOfferTemplate> changes) {
        // Replaces local rows with the server entities carried in the sync result.
        override(changes.serverEntities, MyRegularTripOfferDoc.class);
    }

    /**
     * A null maxRows means no limit; otherwise at most that many rows come back, earliest first,
     * so 3 returns the three soonest non-deleted templates. The column names must match those of
     * the doc table.
     */
    public List<RegularTripOfferTemplate> listMyRegularTripOffers(Long maxRows) {
        try {
            QueryBuilder<MyRegularTripOfferDoc, UUID> queryBuilder = this.dao.queryBuilder();
            queryBuilder.where().eq("deleted", false);
            queryBuilder.orderBy("departureTime", true);
            if(maxRows != null) {
                queryBuilder.limit(maxRows);
            }
            return map(this.dao.query(queryBuilder.prepare()));
        }
        catch (SQLException e) {
            // The checked SQLException is logged and rethrown as IllegalArgumentException, so
            // callers handle no checked exception.
            Log.e(TAG, "listMyRegularTripOffers - SQL excepetion: " + e);
            throw new IllegalArgumentException("listMyRegularTripOffers - SQL excepetion: " + e );
        }
    }


    public RegularTripOfferTemplate findRegularTripOfferById(UUID uuid){
        // Looks up one row by primary key and maps it to the model.
        return map(this.dao.queryForId(uuid));
    }

}
