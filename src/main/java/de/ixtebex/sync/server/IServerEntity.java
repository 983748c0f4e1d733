package de.ixtebex.sync.server;

/**
 * An entity that the server versions for sync.
 */
public interface IServerEntity {

    long getServerversion();

    void setServerversion(long serverversion);
}
