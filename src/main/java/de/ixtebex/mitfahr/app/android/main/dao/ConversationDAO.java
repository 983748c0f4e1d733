/*
 * Stores chat conversations locally and finds them by the trip offer or trip request they belong
 * to. overrideFromServer swaps the whole table for the server's entities, while addMessage appends
 * a message in memory and writes it back through the inherited update, so it only succeeds for
 * conversations already stored.
 */
package de.ixtebex.mitfahr.app.android.main.dao;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import de.ixtebex.hoerimit.common.model.Conversation;
import de.ixtebex.hoerimit.common.model.ConversationMessage;
import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.hoerimit.common.model.TripRequest;
import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.dao.tables.ConversationDoc;
import de.ixtebex.mitfahr.app.android.main.sync.IClientSyncDAO;
import de.ixtebex.mitfahr.app.android.main.util.Strings;
import de.ixtebex.sync.server.SyncResult;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ConversationDAO extends BaseDAO<ConversationDoc, UUID, Conversation> implements IClientSyncDAO<Conversation> {

    /**
     * Holds the message built by the most recent addMessage call on this instance; each call
     * overwrites it.
     */
    protected ConversationMessage conversationMessage;

    protected ConversationDAO(RuntimeExceptionDao<ConversationDoc, UUID> dao) {
        super(dao);
    }

    @Override
    public void overrideFromServer(SyncResult<Conversation> changes) {
        override(changes.serverEntities, ConversationDoc.class);
    }

    /**
     * Both ids must match; the first hit is mapped back, no hit gives null, and an SQLException is
     * printed and also yields null. A null offer or request throws NullPointerException before the
     * query runs.
     */
    public Conversation findConversation(TripOffer tripOffer, TripRequest tripRequest) {
        Conversation result;
        QueryBuilder<ConversationDoc,UUID> queryBuilder = this.dao.queryBuilder();
        try {
            ConversationDoc conversationDoc = queryBuilder.
                    where().
                    eq(ConversationDoc.RELATED_TRIP_OFFER_ID_DB_FIELD, tripOffer.id).
                    and().
                    eq(ConversationDoc.RELATED_TRIP_REQUEST_ID_DB_FIELD, tripRequest.id).
                    queryForFirst();
            result = map(conversationDoc);
        } catch (SQLException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public List<Conversation> findAll() {
        return map(dao.queryForAll());
    }

    /**
     * A null conversation returns null and empty text returns it untouched and unsaved; otherwise
     * the message, stamped with the current user and time, is added to the given object itself and
     * saved, throwing DBObjectNotFoundException if no row has its id.
     */
    public Conversation addMessage(Conversation conversation, String text) throws DBObjectNotFoundException {
        Conversation result;
        if (conversation == null) {
            result = null;
        } else {
            result = conversation;
            if (!Strings.isEmpty(text)) {
                conversationMessage = new ConversationMessage(text, AppConstants.currentUser, new Date());
                conversationMessage.id = UUID.randomUUID();
                result.addMessage(conversationMessage);
                update(result);
            }
        }
        return result;
    }

    public Conversation findConversationForTripOffer(TripOffer tripOffer) {
        Conversation result;
        // Every matching doc is mapped, then the first is taken; with several matches the pick
        // follows the database's row order, as no ordering is set.
        List<ConversationDoc> conversationDocs = dao.queryForEq(ConversationDoc.RELATED_TRIP_OFFER_ID_DB_FIELD, tripOffer.id);
        if (conversationDocs == null || conversationDocs.isEmpty()) {
            result = null;
        } else {
            List<Conversation> result1 = map(conversationDocs);
            result = result1.get(0);
        }
        return result;
    }

    public Conversation findConversationForTripRequest(TripRequest tripRequest) {
        Conversation result;
        List<ConversationDoc> conversationDocs = dao.queryForEq(ConversationDoc.RELATED_TRIP_REQUEST_ID_DB_FIELD, tripRequest.id);
        if (conversationDocs == null || conversationDocs.isEmpty()) {
            result = null;
        } else {
            List<Conversation> result1 = map(conversationDocs);
            result = result1.get(0);
        }
        return result;
    }
}
