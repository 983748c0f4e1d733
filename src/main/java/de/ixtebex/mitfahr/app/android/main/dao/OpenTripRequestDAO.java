/*
 * Keeps the locally stored trip requests that are open to this user, as OpenTripRequestDoc rows,
 * and maps them to TripRequest models through BaseDAO. Server sync passes its entities to
 * BaseDAO.override, and listTripRequests returns the rows not marked deleted, earliest departure
 * first.
 */
package de.ixtebex.mitfahr.app.android.main.dao;

import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import de.ixtebex.hoerimit.common.model.TripRequest;
import de.ixtebex.mitfahr.app.android.main.dao.tables.OpenTripRequestDoc;
import de.ixtebex.mitfahr.app.android.main.sync.IClientSyncDAO;
import de.ixtebex.sync.server.SyncResult;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class OpenTripRequestDAO extends BaseDAO<OpenTripRequestDoc, UUID, TripRequest> implements IClientSyncDAO<TripRequest>  {
    private static final String TAG = "OpenTripRequestDAO";

    public OpenTripRequestDAO(RuntimeExceptionDao<OpenTripRequestDoc, UUID> dao) {
        super(dao);
    }

    @Override
    public void overrideFromServer(SyncResult<TripRequest> changes) {
        override(changes.serverEntities, OpenTripRequestDoc.class);
    }

    /**
     * Only rows with deleted false are returned, ascending by departureTime. A null maxRows leaves
     * the result unlimited, and 3 caps it at the three earliest.
     */
    public List<TripRequest> listTripRequests(Long maxRows) {
        try {
            QueryBuilder<OpenTripRequestDoc, UUID> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("deleted", false);
            queryBuilder.orderBy("departureTime", true);
            if (maxRows != null) {
                queryBuilder.limit(maxRows);
            }
            return map(dao.query(queryBuilder.prepare()));
        } catch (SQLException e) {
            Log.e(TAG, "listTripRequests - SQL excepetion: " + e);
            throw new IllegalArgumentException("listTripRequests - SQL excepetion: " + e);
        }

    }
}
