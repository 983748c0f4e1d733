/*
 * Syncs the user's own trip requests with the server: a Retrofit client built once in the
 * constructor maps fetchServerChanges to GET and handleUpdates to POST on
 * /api/sync/{user}/mytriprequests.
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
 * Eigene Fahranfragen des Nutzers
 */
public class MyTripRequestSAO extends BaseSAO implements ISyncServer<TripRequest> {
    /**
     * Holds the generated client; set only in the constructor.
     */
    MyTripRequestSyncService service;

    public MyTripRequestSAO(Person user) {
        super(user);
        service = ServiceGenerator.createService(MyTripRequestSyncService.class);
    }

    @Override
    public Call<SyncResult<TripRequest>> fetchServerChanges(long since) {
        // With user id U and since 2000 this yields GET /api/sync/U/mytriprequests?since=2000 once
        // the call is executed.
        return service.fetchServerChanges(user.id, since);
    }

    @Override
    public Call<SyncResult<TripRequest>> handleUpdates(List<TripRequest> changed) {
        // The list becomes the POST body; nothing is sent until the returned call is executed or
        // enqueued.
        return service.handleUpdates(user.id, changed);
    }

    interface MyTripRequestSyncService {
        @GET("/api/sync/{user}/mytriprequests")
        Call<SyncResult<TripRequest>> fetchServerChanges(@Path("user") UUID user, @Query("since") long since);

        @POST("/api/sync/{user}/mytriprequests")
        Call<SyncResult<TripRequest>> handleUpdates(@Path("user") UUID user, @Body List<TripRequest> changed);
    }
}
