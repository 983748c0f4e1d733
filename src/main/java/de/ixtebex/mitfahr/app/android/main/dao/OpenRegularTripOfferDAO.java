/*
 * Stores regular trip offer templates in the OpenRegularTripOfferDoc table through ORMLite, mapped
 * to the shared model by BaseDAO. A sync replaces local rows with the server's entities, and
 * listing returns live templates by departure time.
 */
package de.ixtebex.mitfahr.app.android.main.dao;

import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import de.ixtebex.hoerimit.common.model.RegularTripOfferTemplate;
import de.ixtebex.mitfahr.app.android.main.dao.tables.OpenRegularTripOfferDoc;
import de.ixtebex.mitfahr.app.android.main.sync.IClientSyncDAO;
import de.ixtebex.sync.server.SyncResult;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

public class OpenRegularTripOfferDAO extends BaseDAO<OpenRegularTripOfferDoc, UUID, RegularTripOfferTemplate> implements IClientSyncDAO<RegularTripOfferTemplate>{
    public static final String TAG = "OpenRegularTripOfferDAO";


    public OpenRegularTripOfferDAO(RuntimeExceptionDao<OpenRegularTripOfferDoc, UUID> dao) {
		super(dao);
	}

    @Override
    public void overrideFromServer(SyncResult<RegularTripOfferTemplate> changes) {
        // Replaces local rows with the server entities carried in the sync result.
        override(changes.serverEntities, OpenRegularTripOfferDoc.class);
    }
	

	/**
	 * Skips rows flagged deleted and sorts the rest by departure time ascending; a null maxRows
	 * returns every match, otherwise at most that many rows come back.
	 */
	public List<RegularTripOfferTemplate> listRegularTripOffers(Long maxRows) {
        try {
            QueryBuilder<OpenRegularTripOfferDoc, UUID> queryBuilder = this.dao.queryBuilder();
            queryBuilder.where().eq("deleted", false);
            queryBuilder.orderBy("departureTime", true);
            if(maxRows != null) {
                queryBuilder.limit(maxRows);
            }
            return map(this.dao.query(queryBuilder.prepare()));
        }
        catch (SQLException e) {
            // SQL failures are logged under TAG and rethrown as IllegalArgumentException, so
            // callers handle no checked exception.
            Log.e(TAG, "listRegularTripOffers - SQL excepetion: " + e);
            throw new IllegalArgumentException("listRegularTripOffers - SQL excepetion: " + e );
        }
    }

}
