/*
 * Stores RegularTripOfferTemplate entities as JSON in passenger_openregulartrips, with the
 * departure time and deleted flag mirrored into columns. MyRegularTripOfferDoc stores the same
 * entity class in its own table.
 */
package de.ixtebex.mitfahr.app.android.main.dao.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.ixtebex.hoerimit.common.model.RegularTripOfferTemplate;

import java.util.Date;

@DatabaseTable(tableName = "passenger_openregulartrips")
public class OpenRegularTripOfferDoc extends BaseDoc<RegularTripOfferTemplate> {

    @DatabaseField
    public Date departureTime;


    @Override
    Class<RegularTripOfferTemplate> getEntityClass() {
        return RegularTripOfferTemplate.class;
    }

    /**
     * Extends the base serialization with the two mirrored columns.
     */
    @Override
    public void setEntity(RegularTripOfferTemplate regularTrip){
        super.setEntity(regularTrip);
        this.departureTime=regularTrip.departureTime;
        this.deleted = regularTrip.deleted;
    }



}
