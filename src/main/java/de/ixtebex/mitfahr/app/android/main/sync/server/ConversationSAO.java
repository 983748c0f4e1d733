/*
 * Wraps a ConversationSyncService client built by ServiceGenerator and binds it to the user held
 * in BaseSAO, so both sync directions pass user.id along with the time or the changed
 * conversations.
 */
package de.ixtebex.mitfahr.app.android.main.sync.server;

import de.ixtebex.hoerimit.common.model.Conversation;
import de.ixtebex.hoerimit.common.model.Person;
import de.ixtebex.mitfahr.app.android.main.sync.ServiceGenerator;
import de.ixtebex.mitfahr.app.android.main.sync.server.service.ConversationSyncService;
import de.ixtebex.mitfahr.app.android.main.sync.server.service.ISyncServer;
import de.ixtebex.sync.server.SyncResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;

public class ConversationSAO extends BaseSAO implements ISyncServer<Conversation> {
    ConversationSyncService service;

    public ConversationSAO(Person user) {
        super(user);
        service = ServiceGenerator.createService(ConversationSyncService.class);
    }

    @Override
    public Call<SyncResult<Conversation>> fetchServerChanges(long lastSyncTime) {
        // The user from the constructor must be non-null, since its id is read on each call; the
        // returned call has not run yet.
        return service.fetchServerChanges(user.id, lastSyncTime);
    }

    @Override
    public Call<SyncResult<Conversation>> handleUpdates(@Body List<Conversation> changes) {
        return service.handleUpdates(user.id, changes);
    }
}
