package de.ixtebex.mitfahr.app.android.main.sync.server;

import de.ixtebex.hoerimit.common.model.Person;

/**
 * Basis Klasse für SyncAdapter für nutzerbezogene Daten.
 */
abstract class BaseSAO {
    /**
     * Subclasses read user.id on every call, not at construction, so the id must be set by the
     * time a call is made.
     */
    Person user;

    public BaseSAO(Person user) {
        this.user = user;
    }
}
