/*
 * Stores TripOffer entities as JSON in passenger_opentrips and mirrors the departure time and
 * deleted flag. It also marks whether AppConstants.currentUser is among the offer's passengers,
 * which setEntity checks by comparing Person ids.
 */
package de.ixtebex.mitfahr.app.android.main.dao.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.ixtebex.hoerimit.common.model.Person;
import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.mitfahr.app.android.main.AppConstants;

import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = "passenger_opentrips")
public class OpenTripOfferDoc extends BaseDoc<TripOffer> {

    @DatabaseField
    public Date departureTime;

    @DatabaseField
    public boolean iampassenger;

    public OpenTripOfferDoc(){
    }

    public OpenTripOfferDoc(TripOffer tripOffer) {
        setEntity(tripOffer);
    }

    @Override
    Class<TripOffer> getEntityClass() {
        return TripOffer.class;
    }

    @Override
    public void setEntity(TripOffer tripOffer){
        super.setEntity(tripOffer);
        this.departureTime=tripOffer.departureTime;
        this.deleted = tripOffer.deleted;
        // iampassenger is only ever set to true here, never back to false. A new doc starts as
        // false.
        if (isPassenger(AppConstants.currentUser,tripOffer.passengers)){
            this.iampassenger=true;
        }
    }


    /**
     * Does a linear search by id equality. A null list gives false, and the search stops at the
     * first match.
     */
    private boolean isPassenger(Person currentUser, List<Person> passengers) {
        boolean result = false;
        if (passengers != null) {
            for (Person passenger : passengers) {
                if (passenger.id.equals(currentUser.id)) {
                    result = true;
                    break;
                }

            }
        }
        return result;
    }
}
