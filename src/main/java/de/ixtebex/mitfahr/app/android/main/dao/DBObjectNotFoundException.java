/*
 * Checked exception for a row that should exist but is missing; BaseDAO.update throws it for
 * unknown ids.
 */
package de.ixtebex.mitfahr.app.android.main.dao;

public class DBObjectNotFoundException extends Exception {
    public DBObjectNotFoundException(String detailMessage) {
        super(detailMessage);
    }

    public DBObjectNotFoundException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
