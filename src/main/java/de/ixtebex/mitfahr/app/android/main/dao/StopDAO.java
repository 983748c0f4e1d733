/*
 * Reads and stores bus stops kept in the local StopDoc table, maps them to Stop models, and takes
 * server updates through BaseDAO.override. The lookup helpers load every stop and filter in
 * memory: getAllCities collects the distinct city names, and getStopsForString keeps the stops
 * whose city starts with the given text.
 */
package de.ixtebex.mitfahr.app.android.main.dao;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import de.ixtebex.hoerimit.common.model.Stop;
import de.ixtebex.mitfahr.app.android.main.dao.tables.StopDoc;
import de.ixtebex.mitfahr.app.android.main.sync.IClientSyncDAO;
import de.ixtebex.sync.server.SyncResult;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Pattern;

public class StopDAO extends BaseDAO<StopDoc, UUID, Stop> implements IClientSyncDAO<Stop> {

    public StopDAO(RuntimeExceptionDao<StopDoc, UUID> dao) {
        super(dao);
    }

    public List<StopDoc> findAll(){
        return dao.queryForAll();
    }

    @Override
    public void overrideFromServer(SyncResult<Stop> changes) {
        override(changes.serverEntities, StopDoc.class);
    }

    public List<Stop> getAllStops() {
        List<StopDoc> docs = findAll();
         return map(docs);
    }

    /**
     * The comparator trims and ignores case, so "Berlin" and " berlin " count as one city. The
     * spelling seen first is the one kept, and the set iterates in alphabetical order.
     */
    public Set<String> getAllCities() {
         Set<String> result = new TreeSet<String>(new Comparator<String>() {
             @Override
             public int compare(String s1, String s2) {
                 return String.CASE_INSENSITIVE_ORDER.compare(s1.trim(), s2.trim());
             }
         });
        for(Stop stop : getAllStops()){
            if (!result.contains(stop.getCity())){
                result.add(stop.getCity());
            }
        }

        return result;
    }

    /**
     * A null city returns all stops. Otherwise the comparison is a case-insensitive prefix match:
     * "ba" becomes the regex for "BA" followed by anything, which matches a city "Bamberg" through
     * "BAMBERG".
     */
    public List<Stop> getStopsForString(String cityName) {
        List<StopDoc> docs = findAll();
        List<Stop> stops = new LinkedList<Stop>();
        if (cityName == null) {
            stops = getAllStops();
        } else {
            // prefix match on the city name, input taken literally
            String regex = Pattern.quote(cityName.toUpperCase()) + ".*";
            for (Stop stop : map(docs)) {
                if (stop.getCity().toUpperCase().matches(regex)) {
                    stops.add(stop);
                }
            }
        }
        return stops;
    }

    /**
     * Sets serverversion to 0 before the Stop is wrapped in a new StopDoc and saved, and returns
     * the stored doc.
     */
    public StopDoc create(Stop stop) {
        stop.serverversion = 0L;
        StopDoc doc = new StopDoc(stop);
        saveNew(doc);
        return doc;
    }
}
