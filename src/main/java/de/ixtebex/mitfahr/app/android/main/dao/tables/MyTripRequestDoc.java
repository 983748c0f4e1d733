/*
 * Stores TripRequest entities as JSON in pass_myrequests, mirroring the departure time, passenger
 * id, deleted flag and realised flag into columns.
 */
package de.ixtebex.mitfahr.app.android.main.dao.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.ixtebex.hoerimit.common.model.TripRequest;

import java.util.Date;

@DatabaseTable(tableName = "pass_myrequests")
public class MyTripRequestDoc extends BaseDoc<TripRequest>  {

       @DatabaseField
       public Date departureTime;

       /**
        * Holds the passenger UUID in its string form, not as a UUID column.
        */
       @DatabaseField
       public String  passengerId;

       @DatabaseField
       public boolean realised;



    public void setEntity(TripRequest doc){
        super.setEntity(doc);
        this.departureTime = doc.departureTime;
        // A request without a passenger gets a null passengerId rather than failing.
        this.passengerId = (doc.passenger==null) ? null: doc.passenger.id.toString();
        this.deleted=doc.deleted;
        this.realised = doc.realised;

    }

    @Override
    Class<TripRequest> getEntityClass() {
        return TripRequest.class;}


        public String toString(){
            return super.toString()+ " passengerId: "+passengerId;
        }
}
