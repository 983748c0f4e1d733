/*
 * Syncs trip requests for one user via a TripRequestSyncService client from ServiceGenerator; both
 * methods forward user.id from BaseSAO and return Retrofit calls the caller must still execute.
 */
package de.ixtebex.mitfahr.app.android.main.sync.server;

import de.ixtebex.hoerimit.common.model.Person;
import de.ixtebex.hoerimit.common.model.TripRequest;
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
 * Passenger TripRequests
 */
public class TripRequestSAO extends BaseSAO implements ISyncServer<TripRequest> {

    /**
     * Set once in the constructor and used by both sync methods.
     */
    TripRequestSyncService service;

    public TripRequestSAO(Person user) {
        super(user);
        service = ServiceGenerator.createService(TripRequestSyncService.class);
    }

    @Override
    public Call<SyncResult<TripRequest>> fetchServerChanges(long since) {
        return service.fetchServerChanges(user.id, since);
    }

    @Override
    public Call<SyncResult<TripRequest>> handleUpdates(List<TripRequest> changed) {
        return service.handleUpdates(user.id, changed);
    }

    interface TripRequestSyncService {
        /**
         * With user id U and since 750 the request is GET /api/sync/U/triprequests?since=750.
         */
        @GET("/api/sync/{user}/triprequests")
        Call<SyncResult<TripRequest>> fetchServerChanges(@Path("user") UUID user, @Query("since") long since);

        /**
         * Uses the fetch path with POST and sends the changed requests as the body.
         */
        @POST("/api/sync/{user}/triprequests")
        Call<SyncResult<TripRequest>> handleUpdates(@Path("user") UUID user, @Body List<TripRequest> changed);
    }
}
