/*
 * Gives each local table a common data-access layer over an ORMLite RuntimeExceptionDao, where
 * every row is a BaseDoc wrapping one entity E and reads hand back the unwrapped entities. Local
 * writes flag the doc as changed and findLocalChanges later collects rows whose changed-locally
 * column is true. override is the opposite path for server data and replaces the table contents
 * wholesale.
 */
package de.ixtebex.mitfahr.app.android.main.dao;

import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import de.ixtebex.hoerimit.common.model.BaseEntity;
import de.ixtebex.hoerimit.common.model.Person;
import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.dao.tables.BaseDoc;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public abstract class BaseDAO<T extends BaseDoc<E>, K, E extends BaseEntity> {
    protected RuntimeExceptionDao<T, K> dao;

    protected BaseDAO(RuntimeExceptionDao<T, K> dao) {
        this.dao = dao;
    }

    protected Person getCurrentUser() {
        return AppConstants.currentUser;
    }

    public int getCount() {
        // countOf returns a long, and the cast keeps only its low 32 bits, so a row count above
        // Integer.MAX_VALUE would not fit.
        long count = dao.countOf();
        return (int) count;
    }

    public int deleteAll() {
        try {
            return dao.deleteBuilder().delete();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public List<E> list(boolean includeLocallyDeleted) {
        if (includeLocallyDeleted) {
            return map(dao.queryForAll());
        } else {
            // Filters on the "deleted" column, so rows marked deleted stay stored but are hidden
            // unless the caller asks for them.
            return map(dao.queryForEq("deleted", false));
        }
    }

    public T create(E entity, Class<T> docClass) {
        // A fresh random UUID replaces any id the caller set, before the entity is handed to the
        // new doc.
        entity.id = UUID.randomUUID();
        T doc = createDoc(docClass);
        doc.setEntity(entity);
        saveNew(doc);
        return doc;
    }

    public void update(E entity) throws DBObjectNotFoundException {
        try {
            // A missing row makes findById return null, and the NullPointerException from
            // setEntity becomes DBObjectNotFoundException; any other NullPointerException inside
            // this block is reported the same way.
            T doc = findById((K) entity.id);
            doc.setEntity(entity);
            save(doc);
        } catch (NullPointerException e) {
            throw new DBObjectNotFoundException("DBObject to be updated not found!");
        }
    }

    protected List<E> map(List<T> docs) {
        List<E> result = new ArrayList<E>();
        if (docs != null) {
            for (T d : docs) {
                result.add(d.getEntity());
            }
        }
        return result;
    }

    protected E map(T doc) {
        return doc == null ? null : doc.getEntity();
    }

    protected void saveNew(T doc) {
        doc.changed = true;
        // The doc's uid must already be set; a null uid aborts with IllegalArgumentException
        // before anything is written.
        if (doc.uid == null) {
            throw new IllegalArgumentException("id for new entry has not been set!");
        }
        dao.create(doc);
    }

    protected void save(T doc) {
        doc.changed = true;
        if (doc.uid == null) {
            throw new IllegalArgumentException("id for new entry has not been set!");
        }
        dao.update(doc);
    }

    protected Date now() {
        return new Date();
    }

    public T findById(K id) {
        return dao.queryForId(id);
    }

    public List<E> findLocalChanges() {

        try {
            return map(createChangedQuery().query());
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private QueryBuilder<T, K> createChangedQuery() throws SQLException {
        QueryBuilder<T, K> query = dao.queryBuilder();
        query.where().eq(BaseDoc.COLS.CHANGED_LOCALLY, true);
        return query;
    }

    /**
     * Every row, including unsent local changes, is deleted first, then each entity is inserted
     * with changed false; a null list leaves the table empty.
     */
    protected void override(List<E> changes, Class<T> docClass) {
        deleteAll();
        if (changes == null) changes = Collections.emptyList();
        for (E s : changes) {
            T doc = createDoc(docClass);
            doc.setEntity(s);
            doc.changed = false;
            dao.create(doc);
        }
        Log.i(this.getClass().getSimpleName(), "override. size:" + changes.size());
    }

    private T createDoc(Class<T> docClass) {
        try {
            // Needs an accessible no-argument constructor on docClass; any reflection failure is
            // rethrown unchecked.
            return docClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
