package de.ixtebex.mitfahr.app.android.main.sync.server.service;

import de.ixtebex.sync.server.IServerEntity;
import de.ixtebex.sync.server.SyncResult;

import java.util.List;

import retrofit2.Call;

/**
 * Client-side sync contract for one entity type: send local changes and fetch server changes newer
 * than a timestamp.
 */
public interface ISyncServer<T extends IServerEntity> {
	/**
	 * Handle updates from client.
	 * 
	 * @param entities
	 *            all updated entities since last sync
	 * @return call
	 */
	public Call<SyncResult<T>> handleUpdates(List<T> entities);

	/**
	 * Get last server changes since timestamp.
	 * 
	 * @param timestamp
	 * @return call
	 */
	public Call<SyncResult<T>> fetchServerChanges(long timestamp);
}
