/*
 * Holds the user's own trip requests in a local ORMLite table, mapped to the shared TripRequest
 * model. A sync overwrites local rows with server entities, and the list shows only requests that
 * are neither deleted nor realised.
 */
package de.ixtebex.mitfahr.app.android.main.dao;

import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import de.ixtebex.hoerimit.common.model.TripRequest;
import de.ixtebex.mitfahr.app.android.main.dao.tables.MyTripRequestDoc;
import de.ixtebex.mitfahr.app.android.main.sync.IClientSyncDAO;
import de.ixtebex.sync.server.SyncResult;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class MyTripRequestDAO extends BaseDAO<MyTripRequestDoc, UUID, TripRequest> implements IClientSyncDAO<TripRequest> {
    private static final String TAG = "MyTripRequestDAO";

    public MyTripRequestDAO(RuntimeExceptionDao<MyTripRequestDoc, UUID> dao) {
        super(dao);
    }

    @Override
    public void overrideFromServer(SyncResult<TripRequest> changes) {
        override(changes.serverEntities, MyTripRequestDoc.class);
    }

    public List<TripRequest> listMyTripRequests(Long maxRows) {
        try {
            QueryBuilder<MyTripRequestDoc, UUID> queryBuilder = this.dao.queryBuilder();
            // Both flags must be false: a request with deleted false but realised true, for
            // example, does not appear.
            queryBuilder.where().eq("deleted", false).and().eq("realised", false);
            queryBuilder.orderBy("departureTime", true);
            // Null means no limit; 10 returns at most the ten earliest departures.
            if(maxRows != null) {
                queryBuilder.limit(maxRows);
            }
            return map(this.dao.query(queryBuilder.prepare()));
        }
        catch (SQLException e) {
            // The checked SQLException is logged and rethrown as IllegalArgumentException.
            Log.e(TAG, "listMyTripRequests - SQL excepetion: " + e);
            throw new IllegalArgumentException("listMyTripRequests - SQL excepetion: " + e );
        }
    }

    /**
     * Looks up one row by primary key and maps it to the model.
     */
    public TripRequest findTripRequestById(UUID uuid){
        return map(this.dao.queryForId(uuid));
    }
}
