/*
 * Syncs the user's own trip offers through a MyTripOfferSyncService client: fetches go as GET and
 * uploads as POST to /api/sync/{user}/mytripoffers, with the user's id filling the path.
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
 * Eigene Fahrangebote des Nutzers
 */
public class MyTripOfferSAO extends BaseSAO implements ISyncServer<TripOffer> {
    MyTripOfferSyncService service;

    public MyTripOfferSAO(Person user) {
        super(user);
        service = ServiceGenerator.createService(MyTripOfferSyncService.class);
    }

    @Override
    public Call<SyncResult<TripOffer>> fetchServerChanges(long since) {
        // Reads user.id on each call, so the user passed to the constructor must not be null.
        return service.fetchServerChanges(user.id, since);
    }

    @Override
    public Call<SyncResult<TripOffer>> handleUpdates(List<TripOffer> changed) {
        // Returns the unexecuted call; the changed offers are only sent when the caller runs it.
        return service.handleUpdates(user.id, changed);
    }

    interface MyTripOfferSyncService {
        @GET("/api/sync/{user}/mytripoffers")
        Call<SyncResult<TripOffer>> fetchServerChanges(@Path("user") UUID user, @Query("since") long since);

        /**
         * Same path as the fetch, told apart by the POST method.
         */
        @POST("/api/sync/{user}/mytripoffers")
        Call<SyncResult<TripOffer>> handleUpdates(@Path("user") UUID user, @Body List<TripOffer> changed);
    }
}
