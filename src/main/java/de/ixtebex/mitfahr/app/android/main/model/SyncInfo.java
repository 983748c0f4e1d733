/*
 * Records, per entity name, when that entity was last synced, as a local clock time and a server
 * time.
 */
package de.ixtebex.mitfahr.app.android.main.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "syncinfo")
public class SyncInfo {

	public SyncInfo() {
	}

	public SyncInfo(String entity, long servertime) {
		this.localtime = System.currentTimeMillis();
		this.servertime = servertime;
		this.entity = entity;
	}
	
	/**
	 * The entity name is the primary key, so there is one row per entity.
	 */
	@DatabaseField(id = true, index = true)
	public String entity;
	
	@DatabaseField
	public long localtime;

	@DatabaseField
	public long servertime;

}
