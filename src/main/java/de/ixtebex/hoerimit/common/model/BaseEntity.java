/*
 * Base for server-synchronised model objects: it holds a UUID identity and a server version
 * number, exposes both through accessors, and prints the class name with them in toString for
 * every subclass.
 */
package de.ixtebex.hoerimit.common.model;

import de.ixtebex.sync.server.IServerEntity;

import java.util.UUID;

import javax.validation.constraints.NotNull;

public class BaseEntity implements IServerEntity{

    /**
     * Implements the IServerEntity version contract; stays 0 until a version is set.
     */
    public long serverversion;

    @NotNull
    public UUID id;

    @Override
    public long getServerversion() {
        return serverversion;
    }

    @Override
    public void setServerversion(long serverversion) {
        this.serverversion = serverversion;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " id:" + id + " serverversion:" + serverversion;
    }
    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }
}
