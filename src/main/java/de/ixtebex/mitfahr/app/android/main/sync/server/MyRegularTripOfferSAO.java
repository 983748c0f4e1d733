/*
 * Syncs the user's own regular trip offer templates against /api/sync/{user}/myregularoffers, with
 * fetching and uploading sharing that path and differing only by HTTP method. Each method reads
 * user.id from BaseSAO and returns a Retrofit call that the caller must still execute.
 */
package de.ixtebex.mitfahr.app.android.main.sync.server;

import de.ixtebex.hoerimit.common.model.Person;
import de.ixtebex.hoerimit.common.model.RegularTripOfferTemplate;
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

public class MyRegularTripOfferSAO extends BaseSAO implements ISyncServer<RegularTripOfferTemplate> {
    MyRegularTripOfferSyncService service;

    public MyRegularTripOfferSAO(Person user) {
        super(user);
        // One client per adapter instance; ServiceGenerator turns the nested interface below into
        // a working implementation.
        service = ServiceGenerator.createService(MyRegularTripOfferSyncService.class);
    }

    @Override
    public Call<SyncResult<RegularTripOfferTemplate>> fetchServerChanges(long since) {
        return service.fetchServerChanges(user.id, since);
    }

    @Override
    public Call<SyncResult<RegularTripOfferTemplate>> handleUpdates(List<RegularTripOfferTemplate> changes) {
        return service.handleUpdates(user.id, changes);
    }

    interface MyRegularTripOfferSyncService {
        /**
         * The since value is appended as a query parameter, e.g. ?since=1500 for a last sync time
         * of 1500.
         */
        @GET("/api/sync/{user}/myregularoffers")
        Call<SyncResult<RegularTripOfferTemplate>> fetchServerChanges(@Path("user") UUID user, @Query("since") long since);

        @POST("/api/sync/{user}/myregularoffers")
        Call<SyncResult<RegularTripOfferTemplate>> handleUpdates(@Path("user") UUID user, @Body List<RegularTripOfferTemplate> changes);
    }
}
