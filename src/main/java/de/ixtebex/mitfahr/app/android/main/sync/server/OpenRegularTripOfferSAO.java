/*
 * Syncs open regular trip offer templates for the user through an OpenRegularTripOfferSyncService
 * client from ServiceGenerator, forwarding the user's id with the time or the changed templates.
 */
package de.ixtebex.mitfahr.app.android.main.sync.server;

import de.ixtebex.hoerimit.common.model.Person;
import de.ixtebex.hoerimit.common.model.RegularTripOfferTemplate;
import de.ixtebex.mitfahr.app.android.main.sync.ServiceGenerator;
import de.ixtebex.mitfahr.app.android.main.sync.server.service.ISyncServer;
import de.ixtebex.mitfahr.app.android.main.sync.server.service.OpenRegularTripOfferSyncService;
import de.ixtebex.sync.server.SyncResult;

import java.util.List;

import retrofit2.Call;

public class OpenRegularTripOfferSAO extends BaseSAO implements ISyncServer<RegularTripOfferTemplate> {

    OpenRegularTripOfferSyncService service;

    public OpenRegularTripOfferSAO(Person user) {
        super(user);
        service = ServiceGenerator.createService(OpenRegularTripOfferSyncService.class);
    }

    @Override
    public Call<SyncResult<RegularTripOfferTemplate>> fetchServerChanges(long since) {
        // Only builds the call; the request runs when the caller executes it, and user must be
        // non-null since its id is read here.
        return service.fetchServerChanges(user.id, since);
    }

    @Override
    public Call<SyncResult<RegularTripOfferTemplate>> handleUpdates(List<RegularTripOfferTemplate> changes) {
        return service.handleUpdates(user.id, changes);
    }
}
