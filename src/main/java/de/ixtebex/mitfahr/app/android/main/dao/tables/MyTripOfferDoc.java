/*
 * Stores TripOffer entities as JSON in driver_myoffers, mirroring the departure time and deleted
 * flag into columns.
 */
package de.ixtebex.mitfahr.app.android.main.dao.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.ixtebex.hoerimit.common.model.TripOffer;

import java.util.Date;

@DatabaseTable(tableName = "driver_myoffers")
public class MyTripOfferDoc extends BaseDoc<TripOffer>  {

       @DatabaseField
       public Date departureTime;


    /**
     * The column values are copied only here, so they follow the JSON only when setEntity is
     * called.
     */
    public void setEntity(TripOffer doc){
        super.setEntity(doc);
        this.departureTime = doc.departureTime;
        this.deleted = doc.deleted;
    }
    @Override
    Class<TripOffer> getEntityClass() {
        return TripOffer.class;}
}
