/*
 * Fetches a string-to-string map from the server's /api/ endpoint through a Retrofit client that
 * ServiceGenerator builds.
 */
package de.ixtebex.mitfahr.app.android.main.sync.server;

import de.ixtebex.mitfahr.app.android.main.sync.ServiceGenerator;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Abfragen neues Infos vom Server !!
 */
public class InfoServer {
    InfoService service;

    public InfoServer() {
        service = ServiceGenerator.createService(InfoService.class);
    }


    /**
     * Returns the call unexecuted; the caller runs it.
     */
    public Call<Map<String, String>> info() {
        return service.info();
    }

    interface InfoService {
        @GET("/api/")
        Call<Map<String, String>> info();
    }

}
