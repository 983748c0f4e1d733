/*
 * Keeps the locally stored trip offers that are open to this user, as OpenTripOfferDoc rows read
 * through an ORMLite RuntimeExceptionDao, and turns query results into TripOffer models with
 * BaseDAO.map. Server sync hands its server entities to BaseDAO.override. The readers filter by
 * related request, by the passenger flag, or by rows not marked deleted, sorted by departure time.
 */
package de.ixtebex.mitfahr.app.android.main.dao;

import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.mitfahr.app.android.main.dao.tables.OpenTripOfferDoc;
import de.ixtebex.mitfahr.app.android.main.sync.IClientSyncDAO;
import de.ixtebex.sync.server.SyncResult;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class OpenTripOfferDAO extends BaseDAO<OpenTripOfferDoc, UUID, TripOffer> implements IClientSyncDAO<TripOffer> {
    private static final String TAG = "OpenTripOfferDAO";

    public OpenTripOfferDAO(RuntimeExceptionDao<OpenTripOfferDoc, UUID> dao) {
        super(dao);
    }

    @Override
    public void overrideFromServer(SyncResult<TripOffer> changes) {
        override(changes.serverEntities, OpenTripOfferDoc.class);
    }

    public List<TripOffer> findByTripRequest(UUID id) {
        // Matches the "relatedRequestId" column against the given id, so pass the id of the
        // request the offers answer.
        List<OpenTripOfferDoc> result = dao.queryForEq("relatedRequestId", id);
        return map(result);
    }

    public List<TripOffer> listWhereIAmPassenger() {
        return map(dao.queryForEq("iampassenger", true));
    }

    /**
     * A null maxRows means no limit. For example, 5 returns at most the five earliest departures
     * among rows whose deleted flag is false.
     */
    public List<TripOffer> listTripOffers(Long maxRows) {
        try {
            QueryBuilder<OpenTripOfferDoc, UUID> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("deleted", false);
            queryBuilder.orderBy("departureTime", true);
            if (maxRows != null){
                queryBuilder.limit(maxRows);
            }
            return map(dao.query(queryBuilder.prepare()));
        } catch (SQLException e) {
            Log.e(TAG, "listTripOffers - SQL excepetion: " + e);
            throw new IllegalArgumentException("listTripOffers - SQL excepetion: " + e);
        }

    }
}
