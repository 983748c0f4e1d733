package de.ixtebex.mitfahr.app.android.main.sync.server.service;

import de.ixtebex.hoerimit.common.model.RegularTripOfferTemplate;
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
 * Service to update trip offers.
 * 
 */
public interface OpenRegularTripOfferSyncService {
	/**
	 * Post created/status updated trip offers.
	 * 
	 * @param userId user id
	 * @param updatedPosts trip offers to update
	 * @return sync result
	 */
	@POST("/api/sync/{user}/openregularoffers")
	public Call<SyncResult<RegularTripOfferTemplate>> handleUpdates(@Path("user") UUID userId,
			@Body List<RegularTripOfferTemplate> updatedPosts);
	
	/**
	 * Get last server changes since timestamp.
	 * 
	 * @param userId user id
	 * @param timestamp since timestamp
	 * @return sync result
	 */
	@GET("/api/sync/{user}/openregularoffers")
	public Call<SyncResult<RegularTripOfferTemplate>> fetchServerChanges(@Path("user") UUID userId, @Query("since") long timestamp);
}
