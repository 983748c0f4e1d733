/*
 * Keeps trip requests in a static in-memory map shared by all instances. handleUpdates stores each
 * change and stamps it with the current time, and fetchServerChanges later returns those newer
 * than the given time whose passenger is the user passed to the constructor.
 */
package de.ixtebex.mitfahr.app.android.main.sync.server;

import android.util.Log;

import de.ixtebex.hoerimit.common.model.Person;
import de.ixtebex.hoerimit.common.model.TripOffer;
import de.ixtebex.hoerimit.common.model.TripRequest;
import de.ixtebex.sync.server.SyncResult;
import de.ixtebex.sync.server.api.ISyncServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DummyTripRequestSAO implements ISyncServer<TripRequest> {
    private static final String TAG = DummyTripRequestSAO.class.getSimpleName();

    /**
     * Keyed by request id, so resubmitting an id replaces the earlier entry rather than adding
     * one.
     */
    static Map<UUID, TripRequest> requests = new HashMap<>();

    private Person user;

    public DummyTripRequestSAO(Person user) {
        this.user = user;
    }

    @Override
    public SyncResult<TripRequest> fetchServerChanges(long lastSync) {
        Log.i(TAG, "fetchServerChanges:" + lastSync);
        SyncResult<TripRequest> result = new SyncResult<TripRequest>();
        result.serverversion = System.currentTimeMillis();
        result.serverEntities = new ArrayList<>();
        for (TripRequest s : requests.values()) {
            if (lastSync < s.getServerversion()) {
                if (s.passenger.id.equals(user.id)) {
                    result.serverEntities.add(s);
                }
            }
        }
        Log.i(TAG, "fetchServerChanges. size:" + result.serverEntities.size());
        return result;
    }

    @Override
    public SyncResult<TripRequest> handleUpdates(List<TripRequest> changed) {
        Log.i(TAG, "handleUpdates:" + changed.size());
        for (TripRequest b : changed) {
            try {
                requests.put(b.id, b);
                // The version is set after put, which still works because the map holds the same
                // object; e.g. a request saved at time 5000 is returned by a fetch with lastSync
                // 4999 but not 5000.
                b.serverversion = System.currentTimeMillis();
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return new SyncResult<TripRequest>();
    }


    /**
     * Builds an offer with a fixed message and a new driver carrying only the given name.
     */
    private TripOffer createTripOffer(String driverName) {
        TripOffer offer = new de.ixtebex.hoerimit.common.model.TripOffer();
        offer.message = "Ich kann dich mitnehmen. Bin in 15 min in Horn";
        offer.driver = new Person();
        offer.driver.name = driverName;
        return offer;
    }

}
