/*
 * Serves five fixed stops from memory instead of the network, through the sync.server.api variant
 * of ISyncServer that returns SyncResult objects directly rather than Retrofit calls. Stops get
 * their version and id once at class load; fetches filter on that version and updates are only
 * waited on, not stored.
 */
package de.ixtebex.mitfahr.app.android.main.sync.server;

import android.util.Log;

import de.ixtebex.hoerimit.common.model.DemoDataBuilder;
import de.ixtebex.hoerimit.common.model.Stop;
import de.ixtebex.sync.server.SyncResult;
import de.ixtebex.sync.server.api.ISyncServer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Dummy SyncAdapter mit festen Haltestellen
 */
class DummyStopSAO implements ISyncServer<Stop> {
    private static final String TAG = DummyStopSAO.class.getSimpleName();

    private static List<Stop> stops = new ArrayList<>();

    static {
        stops.add(DemoDataBuilder.createStop(8.9296639, 47.7079675, "Bankholzen, Im Winkel", "Bankholzen", "Im Winkel"));
        stops.add(DemoDataBuilder.createStop(8.9297088000001, 47.7107006, "Bankholzen, Vordere Höristraße", "Bankholzen", "Vordere Höristraße"));
        stops.add(DemoDataBuilder.createStop(8.96041274, 47.7145621, "Iznang, Höristraße -> Gundholzen", "Iznang", "Höristraße"));
        stops.add(DemoDataBuilder.createStop(8.93428802, 47.7228412, "Moos, Mooswaldstraße", "Moos", "Mooswaldstraße"));
        stops.add(DemoDataBuilder.createStop(8.9523983, 47.7100467, "Weiler, Bankholzer Straße", "Weiler", "Bankholzer Straße"));
        // Each stop gets the class load time as its version, so a fetch with lastSync 0 returns
        // all five, and a random id that differs on each process start.
        for (Stop s : stops) {
            s.setServerversion(System.currentTimeMillis());
            s.id = UUID.randomUUID();
            Log.i(TAG, "Stop with id: " + s.id);
        }
    }

    @Override
    public SyncResult<Stop> fetchServerChanges(long lastSync) {
        Log.i(TAG, "fetchServerChanges:" + lastSync);
        SyncResult<Stop> result = new SyncResult<Stop>();
        // Feeding this value back as lastSync later returns no stops, since each was stamped at
        // class load, no later than now.
        result.serverversion = System.currentTimeMillis();
        result.serverEntities = new ArrayList<>();
        for (Stop s : stops) {
            if (lastSync < s.getServerversion()) {
                result.serverEntities.add(s);
            }
        }
        Log.i(TAG, "fetchServerChanges. size:" + result.serverEntities.size());
        return result;
    }

    @Override
    public SyncResult<Stop> handleUpdates(List<Stop> changed) {
        Log.i(TAG, "handleUpdates:" + changed.size());
        // Sleeps 100 ms per item and stores nothing, so ten changes take about one second.
        for (Stop stop : changed) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Keeps the interrupt for the caller and stops waiting.
                Thread.currentThread().interrupt();
                break;
            }

        }
        return new SyncResult<Stop>();
    }
}
