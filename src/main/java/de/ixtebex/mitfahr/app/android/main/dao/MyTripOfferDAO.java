/*
 * Stores the driver's one-off trip offers locally through ORMLite, with BaseDAO mapping them to
 * the shared TripOffer model. A sync replaces local rows with server entities, and DriverFacade
 * reads the list and looks offers up by id.
 */
package de.ixtebex.mitfahr.app.android.main.dao;

import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.mitfahr.app.android.main.dao.tables.MyTripOfferDoc;
import de.ixtebex.mitfahr.app.android.main.sync.IClientSyncDAO;
import de.ixtebex.sync.server.SyncResult;

import java.sql.SQLException;
import java.util.List;
import java.util.UUID;

/**
 * MyTripOfferDAO is used by a driver to store his trip offers.
 */
public class MyTripOfferDAO extends BaseDAO<MyTripOfferDoc, UUID, TripOffer> implements IClientSyncDAO<TripOffer> {
	private static final String TAG = "MyTripOfferDAO";

	public MyTripOfferDAO(RuntimeExceptionDao<MyTripOfferDoc, UUID> dao) {
		super(dao);
	}

	@Override
	public void overrideFromServer(SyncResult<TripOffer> changes) {
		override(changes.serverEntities, MyTripOfferDoc.class);
	}


	/**
	 * Rows flagged deleted are left out and the rest are sorted by departure time ascending; a
	 * null maxRows means no row cap, while 5 returns at most the five earliest.
	 */
	public List<TripOffer> listMyTripOffers(Long maxRows) {
		try {
			QueryBuilder<MyTripOfferDoc, UUID> queryBuilder = this.dao.queryBuilder();
			queryBuilder.where().eq("deleted", false);
			queryBuilder.orderBy("departureTime", true);
			if(maxRows != null) {
				queryBuilder.limit(maxRows);
			}
			return map(this.dao.query(queryBuilder.prepare()));
		}
		catch (SQLException e) {
			// The SQLException is logged and rethrown unchecked as IllegalArgumentException.
			Log.e(TAG, "listMyRegularTripOffers - SQL excepetion: " + e);
			throw new IllegalArgumentException("listMyRegularTripOffers - SQL excepetion: " + e );
		}
	}

	/**
	 * Looks up one row by primary key and maps it to the model.
	 */
	public TripOffer findTripOfferById(UUID uuid){
		return map(this.dao.queryForId(uuid));
	}


}
