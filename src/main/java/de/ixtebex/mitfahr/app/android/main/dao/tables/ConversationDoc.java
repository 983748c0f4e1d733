/*
 * Stores a Conversation as JSON and copies its related trip offer and request ids into their own
 * columns. The two constants hold those column names for queries.
 */
package de.ixtebex.mitfahr.app.android.main.dao.tables;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import de.ixtebex.hoerimit.common.model.Conversation;

import java.util.UUID;

@DatabaseTable(tableName = "conversations")
public class ConversationDoc extends BaseDoc<Conversation> {

    public static final String RELATED_TRIP_OFFER_ID_DB_FIELD="relatedOffer";
    public static final String RELATED_TRIP_REQUEST_ID_DB_FIELD="relatedRequest";

    @DatabaseField
    public UUID relatedOffer;

    @DatabaseField
    public UUID relatedRequest;

    @Override
    Class<Conversation> getEntityClass() {
        return Conversation.class;
    }

    /**
     * The base call sets uid and doc. The related ids are then copied as they stand, null
     * included.
     */
    public void setEntity(Conversation conversation){
        super.setEntity(conversation);
        this.relatedOffer=conversation.relatedTripOffer;
        this.relatedRequest= conversation.relatedTripRequest;


    }

}
