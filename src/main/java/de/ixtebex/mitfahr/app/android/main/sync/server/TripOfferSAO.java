/*
 * Syncs trip offers for one user through a TripOfferSyncService client: GET on
 * /api/sync/{user}/tripoffers fetches changes after a time, POST on the same path uploads changed
 * offers, and user.id from BaseSAO fills the path.
 */
package de.ixtebex.mitfahr.app.android.main.sync.server;

import de.ixtebex.hoerimit.common.model.Person;
import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.mitfahr.app.android.main.sync.ServiceGenerator;
import de.ixtebex.mitfahr.app.android.main.sync.server.service.ISyncServer;
import de.ixtebex.sync.server.SyncResult;

import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Gesendete und Empfangene Fahrangebote
 */
public class TripOfferSAO extends BaseSAO implements ISyncServer<TripOffer> {
    TripOfferSyncService service;

    public TripOfferSAO(Person user) {
        super(user);
        service = ServiceGenerator.createService(TripOfferSyncService.class);
    }

    @Override
    public Call<SyncResult<TripOffer>> fetchServerChanges(long since) {
        // Returns the call without running it; the user must be non-null because its id is read
        // here.
        return service.fetchServerChanges(user.id, since);
    }

    @Override
    public Call<SyncResult<TripOffer>> handleUpdates(List<TripOffer> changed) {
        return service.handleUpdates(user.id, changed);
    }

    interface TripOfferSyncService {
        @GET("/api/sync/{user}/tripoffers")
        Call<SyncResult<TripOffer>> fetchServerChanges(@Path("user") UUID user, @Query("since") long since);

        /**
         * Same path as the fetch, told apart by the POST method; the list is the request body.
         */
        @POST("/api/sync/{user}/tripoffers")
        Call<SyncResult<TripOffer>> handleUpdates(@Path("user") UUID user, @Body List<TripOffer> changed);
    }
}
