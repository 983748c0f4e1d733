/*
 * Stores TripRequest entities as JSON in driv_requests, mirroring the related offer's id and
 * whether AppConstants.currentUser is one of that offer's passengers. Both columns depend on
 * request.relatedOffer. Without it they keep their prior values, which are null and false on a new
 * doc.
 */
package de.ixtebex.mitfahr.app.android.main.dao.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.ixtebex.hoerimit.common.model.Person;
import de.ixtebex.hoerimit.common.model.TripRequest;
import de.ixtebex.mitfahr.app.android.main.AppConstants;

import java.util.List;
import java.util.UUID;

@DatabaseTable(tableName = "driv_requests")
public class TripRequestDoc extends BaseDoc<TripRequest>  {

       @DatabaseField
       public UUID relatedOfferId;

       @DatabaseField
       public boolean iampassenger;

       public TripRequestDoc(){}

       public TripRequestDoc(TripRequest tripRequest) {
           super();
           setEntity(tripRequest);
       }

    public void setEntity(TripRequest request){
        super.setEntity(request);


        if (request.relatedOffer!=null){
            this.relatedOfferId=request.relatedOffer.id;
            // Membership is checked against AppConstants.currentUser by comparing Person ids.
            if (isPassenger(AppConstants.currentUser,request.relatedOffer.passengers)){
                this.iampassenger=true;
            }

            if (request.relatedOffer.passengers!=null){
                this.relatedOfferId=request.relatedOffer.id;;

            }
        }



    }
    @Override
    Class<TripRequest> getEntityClass() {
        return TripRequest.class;
    }

    /**
     * Returns false for a null list and stops at the first id match. For example, passengers with
     * ids A and B and a current user with id B give true on the second step.
     */
    private boolean isPassenger(Person currentUser, List<Person> passengers) {
        boolean result=false;
        if (passengers!=null){
            for (Person passenger : passengers){
                if (passenger.id.equals(currentUser.id)){
                   result=true;
                   break;
                }

            }
        }
      return result;
    }
}
