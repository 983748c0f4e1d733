/*
 * Syncs open trip offers for the user: GET fetches changes since a time and POST uploads changed
 * offers, both at /api/sync/{user}/opentripoffers with user.id from BaseSAO in the path.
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
 * Offene Fahrangebote, auf die der Nutzer reagieren kann
 */
public class OpenTripOfferSAO extends BaseSAO implements ISyncServer<TripOffer> {
    OpenTripOfferSyncService service;

    public OpenTripOfferSAO(Person user) {
        super(user);
        service = ServiceGenerator.createService(OpenTripOfferSyncService.class);
    }

    @Override
    public Call<SyncResult<TripOffer>> fetchServerChanges(long since) {
        // Returns an unexecuted call; e.g. since 0 with user id U becomes GET
        // /api/sync/U/opentripoffers?since=0 when run.
        return service.fetchServerChanges(user.id, since);
    }

    @Override
    public Call<SyncResult<TripOffer>> handleUpdates(List<TripOffer> changed) {
        // Nothing is sent until the caller executes the returned call.
        return service.handleUpdates(user.id, changed);
    }

    interface OpenTripOfferSyncService {
        /**
         * The leading slash resolves the path from the base URL's host.
         */
        @GET("/api/sync/{user}/opentripoffers")
        Call<SyncResult<TripOffer>> fetchServerChanges(@Path("user") UUID user, @Query("since") long since);

        @POST("/api/sync/{user}/opentripoffers")
        Call<SyncResult<TripOffer>> handleUpdates(@Path("user") UUID user, @Body List<TripOffer> changed);
    }
}
