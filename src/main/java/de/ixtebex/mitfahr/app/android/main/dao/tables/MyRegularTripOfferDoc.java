/*
 * Stores RegularTripOfferTemplate entities as JSON in driver_myregularoffers, with the departure
 * time and deleted flag mirrored into columns.
 */
package de.ixtebex.mitfahr.app.android.main.dao.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.ixtebex.hoerimit.common.model.RegularTripOfferTemplate;

import java.util.Date;

@DatabaseTable(tableName = "driver_myregularoffers")
public class MyRegularTripOfferDoc extends BaseDoc<RegularTripOfferTemplate>  {

       @DatabaseField
       public Date departureTime;


    /**
     * Mirrors departureTime and deleted after the base call, so these columns match the JSON just
     * written.
     */
    public void setEntity(RegularTripOfferTemplate doc){
        super.setEntity(doc);
        this.departureTime = doc.departureTime;
        this.deleted = doc.deleted;
    }
    @Override
    Class<RegularTripOfferTemplate> getEntityClass() {
        return RegularTripOfferTemplate.class;}
}
