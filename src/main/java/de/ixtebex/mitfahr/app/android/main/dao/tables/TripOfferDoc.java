/*
 * Stores TripOffer entities as JSON in pass_offers, mirroring the departure time, the related
 * request's id and whether AppConstants.currentUser is a passenger on the offer.
 */
package de.ixtebex.mitfahr.app.android.main.dao.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.mitfahr.app.android.main.AppConstants;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = "pass_offers")
public class TripOfferDoc extends BaseDoc<TripOffer>  {

       @DatabaseField
       public UUID relatedRequestId;

       @DatabaseField
       public Date departureTime;

       @DatabaseField
       public boolean iampassenger;


       public TripOfferDoc(){}

       public TripOfferDoc(TripOffer tripOffer) {
           super();
           setEntity(tripOffer);
       }




       public void setEntity(TripOffer offer){
        super.setEntity(offer);
        this.departureTime=offer.departureTime;
        // Without a related request, relatedRequestId keeps its prior value, which is null on a
        // new doc.
        if (offer.relatedRequest != null) {
            this.relatedRequestId = offer.relatedRequest.id;
        }

        // Relies on TripOffer's own isPassenger check. Like relatedRequestId, iampassenger is only
        // ever raised here, never cleared.
        if (offer.isPassenger(AppConstants.currentUser)){
            this.iampassenger=true;
        }

    }


    @Override
    Class<TripOffer> getEntityClass() {
        return TripOffer.class;
    }



}
