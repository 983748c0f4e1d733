/*
 * Builds a CityService client with ServiceGenerator and forwards city change fetches to it,
 * passing only the sync time, with no user.
 */
package de.ixtebex.mitfahr.app.android.main.sync.server;

import de.ixtebex.hoerimit.common.model.City;
import de.ixtebex.mitfahr.app.android.main.sync.ServiceGenerator;
import de.ixtebex.mitfahr.app.android.main.sync.server.service.CityService;
import de.ixtebex.mitfahr.app.android.main.sync.server.service.ISyncServer;
import de.ixtebex.sync.server.SyncResult;

import java.util.List;

import retrofit2.Call;

public class CitySAO implements ISyncServer<City> {
    CityService service;

    public CitySAO() {
        service = ServiceGenerator.createService(CityService.class);
    }


    @Override
    public Call<SyncResult<City>> fetchServerChanges(long time) {
        // Returns an unexecuted Retrofit call; the request runs only when the caller executes or
        // enqueues it.
        return service.fetchServerChanges(time);
    }

    @Override
    public Call<SyncResult<City>> handleUpdates(List<City> changed) {
        return null;
    }
}
