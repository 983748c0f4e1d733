package de.ixtebex.sync.server.api;

import java.util.List;

import de.ixtebex.sync.server.IServerEntity;
import de.ixtebex.sync.server.SyncResult;

/**
 * The server side of a sync collection, answering directly.
 */
public interface ISyncServer<T extends IServerEntity> {

    SyncResult<T> fetchServerChanges(long timestamp);

    SyncResult<T> handleUpdates(List<T> entities);
}
