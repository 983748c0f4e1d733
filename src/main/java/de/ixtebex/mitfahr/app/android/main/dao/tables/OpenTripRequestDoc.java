/*
 * Stores TripRequest entities as JSON in driver_openrequests, mirroring the departure time and
 * deleted flag into columns.
 */
package de.ixtebex.mitfahr.app.android.main.dao.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.ixtebex.hoerimit.common.model.TripRequest;

import java.util.Date;

@DatabaseTable(tableName = "driver_openrequests")
public class OpenTripRequestDoc extends BaseDoc<TripRequest>  {

       @DatabaseField
       public Date departureTime;


    /**
     * Uses the same entity class as MyTripRequestDoc, but without the passenger and realised
     * columns.
     */
    public void setEntity(TripRequest doc){
        super.setEntity(doc);
        this.departureTime = doc.departureTime;
        this.deleted = doc.deleted;
    }
    @Override
    Class<TripRequest> getEntityClass() {
        return TripRequest.class;}
}
