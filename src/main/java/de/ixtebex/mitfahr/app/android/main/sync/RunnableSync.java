package de.ixtebex.mitfahr.app.android.main.sync;

import android.content.Context;

import de.ixtebex.mitfahr.app.android.main.dao.DAOFactory;

/**
 * A task queued through AppConstants.addASyncTask; AsyncTaskIntentService hands it the DAO factory
 * and its context before it runs.
 */
public abstract class RunnableSync implements Runnable {

    private DAOFactory daoFactory;
    private Context context;

    public DAOFactory getDaoFactory() {
        return daoFactory;
    }

    public void setDaoFactory(DAOFactory daoFactory) {
        this.daoFactory = daoFactory;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
