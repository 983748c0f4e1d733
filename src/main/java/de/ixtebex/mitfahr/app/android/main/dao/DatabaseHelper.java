/*
 * Creates the OrmLite tables for the entity classes in TABLES and hands out DAOs for them that
 * throw unchecked exceptions. onCreate makes the tables in array order. onUpgrade drops each one
 * and then calls onCreate, so all local rows are lost on any version change. Checked SQLExceptions
 * are rethrown unchecked and surface from the call that opened the database. getDocDAO serves the
 * document tables keyed by UUID, and getSyncInfoDAO serves the SyncInfo table keyed by String.
 */
package de.ixtebex.mitfahr.app.android.main.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.dao.tables.BaseDoc;
import de.ixtebex.mitfahr.app.android.main.dao.tables.ConversationDoc;
import de.ixtebex.mitfahr.app.android.main.dao.tables.LogMessageDoc;
import de.ixtebex.mitfahr.app.android.main.dao.tables.MyRegularTripOfferDoc;
import de.ixtebex.mitfahr.app.android.main.dao.tables.MyTripOfferDoc;
import de.ixtebex.mitfahr.app.android.main.dao.tables.MyTripRequestDoc;
import de.ixtebex.mitfahr.app.android.main.dao.tables.OpenRegularTripOfferDoc;
import de.ixtebex.mitfahr.app.android.main.dao.tables.OpenTripOfferDoc;
import de.ixtebex.mitfahr.app.android.main.dao.tables.OpenTripRequestDoc;
import de.ixtebex.mitfahr.app.android.main.dao.tables.StopDoc;
import de.ixtebex.mitfahr.app.android.main.dao.tables.TripOfferDoc;
import de.ixtebex.mitfahr.app.android.main.dao.tables.TripRequestDoc;
import de.ixtebex.mitfahr.app.android.main.model.SyncInfo;

import java.sql.SQLException;
import java.util.UUID;

/**
 * Opens the local database. Every table caches the server's data, so an upgrade drops and
 * recreates them.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Listing an entity class here is enough for it to be created and dropped. Existing installs
     * only get a new table once DATABASE_VERSION is raised and onUpgrade runs.
     */
    private static final Class<?>[] TABLES = {ConversationDoc.class, LogMessageDoc.class,
            MyRegularTripOfferDoc.class, MyTripOfferDoc.class, MyTripRequestDoc.class,
            OpenRegularTripOfferDoc.class, OpenTripOfferDoc.class, OpenTripRequestDoc.class,
            StopDoc.class, TripOfferDoc.class, TripRequestDoc.class, SyncInfo.class};

    public DatabaseHelper(Context context) {
        // A null cursor factory selects the default. Comparing the stored version with
        // DATABASE_VERSION decides whether onUpgrade runs.
        super(context, AppConstants.DATABASE_NAME, null, AppConstants.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // Passing true ignores errors, so a table missing from the old schema does not
                // stop the loop.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // Recreating the tables from the same list leaves the schema identical to a fresh install.
        onCreate(database, connectionSource);
    }

    /**
     * The bound limits this to BaseDoc subclasses, and the return type assumes their id column is
     * a UUID.
     */
    public <D extends BaseDoc<?>> RuntimeExceptionDao<D, UUID> getDocDAO(Class<D> docClass) {
        return getRuntimeExceptionDao(docClass);
    }

    public RuntimeExceptionDao<SyncInfo, String> getSyncInfoDAO() {
        return getRuntimeExceptionDao(SyncInfo.class);
    }
}
