/*
 * Keeps the trips stored locally as TripOfferDoc rows and maps them to TripOffer models through
 * BaseDAO. Server sync passes its entities to BaseDAO.override. The package-private readers serve
 * PassengerFacade: offers for a request, and trips where the current user rides along, sorted by
 * departure time.
 */
package de.ixtebex.mitfahr.app.android.main.dao;

import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.mitfahr.app.android.main.dao.tables.TripOfferDoc;
import de.ixtebex.mitfahr.app.android.main.sync.IClientSyncDAO;
import de.ixtebex.sync.server.SyncResult;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class TripOfferDAO extends BaseDAO<TripOfferDoc, UUID, TripOffer> implements IClientSyncDAO<TripOffer> {
    private static final String TAG = "TripOfferDAO";

    TripOfferDAO(RuntimeExceptionDao<TripOfferDoc, UUID> dao) {
        super(dao);
    }

    @Override
    public void overrideFromServer(SyncResult<TripOffer> changes) {
        override(changes.serverEntities, TripOfferDoc.class);
    }

    /**
     * Matches the "relatedRequestId" column against the given id.
     */
    List<TripOffer> findByTripRequest(UUID id) {
        List<TripOfferDoc> result = dao.queryForEq("relatedRequestId", id);
        return map(result);
    }

    /**
     * Returns rows whose iampassenger flag is true, earliest departure first. A null maxRows means
     * no limit.
     */
    List<TripOffer> listWhereIAmPassenger(Long maxRows) {
        try {
            QueryBuilder<TripOfferDoc, UUID> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("iampassenger", true);
            queryBuilder.orderBy("departureTime", true);
            if (maxRows != null){
                queryBuilder.limit(maxRows);
            }
            PreparedQuery<TripOfferDoc> prepare = queryBuilder.prepare();
            List<TripOfferDoc> query = dao.query(prepare);
            return map(query);
        } catch (SQLException e) {
            Log.e(TAG, "listWhereIAmPassenger - SQL exception: " + e);
            throw new IllegalArgumentException("listWhereIAmPassenger - SQL exception: " + e);
        } catch (Exception e){
            Log.e(TAG, e.getMessage(), e);
            throw e;
        }
    }
}
