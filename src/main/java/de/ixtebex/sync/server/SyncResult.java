package de.ixtebex.sync.server;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to a sync call: its version (time) and the entities it holds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SyncResult<T> {

    public long serverversion;
    public List<T> serverEntities = new ArrayList<>();

    @Override
    public String toString() {
        return "SyncResult serverversion:" + serverversion + " entities:" + (serverEntities == null ? 0 : serverEntities.size());
    }
}
