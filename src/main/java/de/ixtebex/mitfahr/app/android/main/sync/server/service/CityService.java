package de.ixtebex.mitfahr.app.android.main.sync.server.service;

import de.ixtebex.hoerimit.common.model.City;
import de.ixtebex.sync.server.SyncResult;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Service to synchronize city sync info with the server.
 * 
 */
public interface CityService {
	/**
	 * Get last server changes since timestamp.
	 * 
	 * @param timestamp
	 * @return call
	 */
	@GET("/api/sync/cities")
	public Call<SyncResult<City>> fetchServerChanges(@Query("since") long timestamp);
}
