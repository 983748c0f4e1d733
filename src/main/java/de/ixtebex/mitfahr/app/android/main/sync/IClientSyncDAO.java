/*
 * Contract for local stores of server entities: sync reads their pending changes and count, then
 * replaces their contents with server results.
 */
package de.ixtebex.mitfahr.app.android.main.sync;

import de.ixtebex.sync.server.IServerEntity;
import de.ixtebex.sync.server.SyncResult;

import java.util.List;

/**
 * interface for local DAOs
 * 
 *
 */
public interface IClientSyncDAO<T extends IServerEntity> {

	public abstract List<T> findLocalChanges();

	public abstract int getCount();

	public abstract void overrideFromServer(SyncResult<T> syncResult);

}
