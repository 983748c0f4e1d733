/*
 * Keeps trip requests stored locally as TripRequestDoc rows, maps them to TripRequest models
 * through BaseDAO, and takes server updates through BaseDAO.override.
 */
package de.ixtebex.mitfahr.app.android.main.dao;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import de.ixtebex.hoerimit.common.model.TripRequest;
import de.ixtebex.mitfahr.app.android.main.dao.tables.TripRequestDoc;
import de.ixtebex.mitfahr.app.android.main.sync.IClientSyncDAO;
import de.ixtebex.sync.server.SyncResult;

import java.util.List;
import java.util.UUID;

public class TripRequestDAO extends BaseDAO<TripRequestDoc, UUID, TripRequest> implements IClientSyncDAO<TripRequest> {

    protected TripRequestDAO(RuntimeExceptionDao<TripRequestDoc, UUID> dao) {
        super(dao);
    }

    @Override
    public void overrideFromServer(SyncResult<TripRequest> changes) {
        override(changes.serverEntities, TripRequestDoc.class);
    }

    /**
     * Matches the "relatedOfferId" column against the given id, so the id passed is the id of an
     * offer, and the result is the requests tied to that offer.
     */
    public List<TripRequest> findByTripRequest(UUID id) {
        List<TripRequestDoc> result = dao.queryForEq("relatedOfferId", id);
        return map(result);
    }
}
