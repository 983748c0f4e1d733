package de.ixtebex.mitfahr.app.android.main.sync.server.service;

import de.ixtebex.hoerimit.common.model.Conversation;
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
 * Service to synchronize conversation info with the server.
 * 
 */
public interface ConversationSyncService {
	/**
	 * Posts the user's changed conversations to the server; the result carries the server's view
	 * of the sync for that user.
	 */
	@POST("/api/sync/{user}/conversations")
	public Call<SyncResult<Conversation>> handleUpdates(@Path("user") UUID userId, @Body List<Conversation> conversations);
	
	/**
	 * Get last server changes since timestamp.
	 * 
	 * @param userId
	 * @param timestamp
	 * @return call
	 */
	@GET("/api/sync/{user}/conversations")
	public Call<SyncResult<Conversation>> fetchServerChanges(@Path("user") UUID userId, @Query("since") long timestamp);
}
