/*
 * Stores Stop entities as JSON in the stops table, with no extra columns.
 */
package de.ixtebex.mitfahr.app.android.main.dao.tables;

import com.j256.ormlite.table.DatabaseTable;

import de.ixtebex.hoerimit.common.model.Stop;

@DatabaseTable(tableName = "stops")
public class StopDoc extends BaseDoc<Stop> {

    public StopDoc() {
    }

    /**
     * Builds a row that is ready to save from a Stop.
     */
    public StopDoc(Stop stop) {
        setEntity(stop);
    }

    @Override
    Class<Stop> getEntityClass() {
        return Stop.class;
    }




}
