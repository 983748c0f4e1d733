/*
 * Syncs stops through a StopSyncService client built by ServiceGenerator, using /api/sync/stops
 * for both directions: GET with a since query to fetch and POST with the list as body to upload.
 * The URL has no user segment.
 */
package de.ixtebex.mitfahr.app.android.main.sync.server;

import de.ixtebex.hoerimit.common.model.Person;
import de.ixtebex.hoerimit.common.model.Stop;
import de.ixtebex.mitfahr.app.android.main.sync.ServiceGenerator;
import de.ixtebex.mitfahr.app.android.main.sync.server.service.ISyncServer;
import de.ixtebex.sync.server.SyncResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Der StopAdapter lädt Haltestellen seit dem Timestamp hoch/runter, unabhängig vom Nutzer.
 */
public class StopSAO extends BaseSAO implements ISyncServer<Stop> {

    StopSyncService service;

    public StopSAO(Person user) {
        super(user);
        service = ServiceGenerator.createService(StopSyncService.class);
    }

    @Override
    public Call<SyncResult<Stop>> fetchServerChanges(long since) {
        // Only the time goes out, e.g. GET /api/sync/stops?since=1000; the call is run by the
        // caller.
        return service.fetchServerChanges(since);
    }

    @Override
    public Call<SyncResult<Stop>> handleUpdates(List<Stop> stops) {
        // The stops list becomes the POST body when the call executes.
        return service.handleUpdates(stops);
    }

    interface StopSyncService {
        @GET("/api/sync/stops")
        Call<SyncResult<Stop>> fetchServerChanges(@Query("since") long since);

        @POST("/api/sync/stops")
        Call<SyncResult<Stop>> handleUpdates(@Body List<Stop> stops);
    }
}
