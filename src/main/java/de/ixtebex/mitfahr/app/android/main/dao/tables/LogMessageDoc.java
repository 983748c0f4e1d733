/*
 * Stores a LogMessage as JSON in the logmessages table, with no extra columns.
 */
package de.ixtebex.mitfahr.app.android.main.dao.tables;

import com.j256.ormlite.table.DatabaseTable;

import de.ixtebex.hoerimit.common.model.LogMessage;

@DatabaseTable(tableName = "logmessages")
public class LogMessageDoc extends BaseDoc<LogMessage> {

    /**
     * No-arg constructor that ORMLite uses when it reads rows.
     */
    public LogMessageDoc() {
    }

    public LogMessageDoc(LogMessage message) {
        setEntity(message);
    }

    @Override
    Class<LogMessage> getEntityClass() {
        return LogMessage.class;
    }



}
