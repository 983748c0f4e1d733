/*
 * Syncs log messages for one user: a LogsSyncService client from ServiceGenerator sends GET to
 * fetch server changes and POST to upload local ones, both under the same user-specific path.
 */
package de.ixtebex.mitfahr.app.android.main.sync.server;

import de.ixtebex.hoerimit.common.model.LogMessage;
import de.ixtebex.hoerimit.common.model.Person;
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

public class LogMessageSAO extends BaseSAO implements ISyncServer<LogMessage> {
    LogsSyncService service;

    public LogMessageSAO(Person user) {
        super(user);
        service = ServiceGenerator.createService(LogsSyncService.class);
    }

    @Override
    public Call<SyncResult<LogMessage>> fetchServerChanges(long since) {
        return service.fetchServerChanges(user.id, since);
    }

    @Override
    public Call<SyncResult<LogMessage>> handleUpdates(List<LogMessage> changed) {
        return service.handleUpdates(user.id, changed);
    }

    interface LogsSyncService {
        /**
         * The leading slash makes Retrofit resolve the path from the base URL's host; with user id
         * U and since 1000 the request is GET /api/sync/U/logs?since=1000.
         */
        @GET("/api/sync/{user}/logs")
        Call<SyncResult<LogMessage>> fetchServerChanges(@Path("user") UUID user, @Query("since") long since);

        /**
         * The changed list travels as the request body through the client's converter.
         */
        @POST("/api/sync/{user}/logs")
        Call<SyncResult<LogMessage>> handleUpdates(@Path("user") UUID user, @Body List<LogMessage> changed);
    }
}
