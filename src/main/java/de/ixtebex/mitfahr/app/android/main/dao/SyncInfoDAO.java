/*
 * Records, per entity name, the server time of its last sync, so sync code can ask from where to
 * continue.
 */
package de.ixtebex.mitfahr.app.android.main.dao;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import de.ixtebex.mitfahr.app.android.main.model.SyncInfo;

public class SyncInfoDAO {
    private RuntimeExceptionDao<SyncInfo, String> dao;

    public SyncInfoDAO(RuntimeExceptionDao<SyncInfo, String> dao) {
        this.dao = dao;
    }

    /**
     * An entity never synced gets an unsaved SyncInfo with localtime and servertime both set to
     * -1, never null.
     */
    public SyncInfo findLastSync(String entityName){
        SyncInfo result = dao.queryForId(entityName);
        if (result == null){
            result = new SyncInfo();
            result.entity = entityName;
            result.localtime = -1L;
            result.servertime = -1L;
        }
        return result;
    }

    /**
     * createOrUpdate is keyed by entity name, so a second call for the same entity overwrites the
     * earlier time.
     */
    public void saveSync(String entityName, long servertime){
        SyncInfo syncInfo = new SyncInfo(entityName, servertime);
        dao.createOrUpdate(syncInfo);
    }

    public void delete(String entityName){
        dao.deleteById(entityName);
    }
}
