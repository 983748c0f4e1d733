package de.ixtebex.mitfahr.app.android.main.dao;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import de.ixtebex.hoerimit.common.model.LogMessage;
import de.ixtebex.hoerimit.common.model.MsgIDs;
import de.ixtebex.mitfahr.app.android.main.dao.tables.LogMessageDoc;
import de.ixtebex.mitfahr.app.android.main.sync.IClientSyncDAO;
import de.ixtebex.sync.server.SyncResult;

import java.util.List;
import java.util.UUID;

/**
 * Local store of log messages, kept in step with the server through IClientSyncDAO.
 */
public class LogsDAO extends BaseDAO<LogMessageDoc, UUID, LogMessage> implements IClientSyncDAO<LogMessage>  {
	private static final String TAG = "LogMessageDAO";
	
	public LogsDAO(RuntimeExceptionDao<LogMessageDoc, UUID> dao) {
		super(dao);
	}

	/**
	 * Lists all known logs.
	 * 
	 * @return all known logs.
	 */
	public List<LogMessage> getLogs() {
		List<LogMessageDoc> docs = this.dao.queryForAll();
		return map(docs);
	}

	@Override
	public void overrideFromServer(SyncResult<LogMessage> changes) {
		// Server entities replace the local rows.
		override(changes.serverEntities, LogMessageDoc.class);
	}

	/**
	 * Create a log message with the given message id, message and the exception if it's non-null 
	 * @param exception could be null
	 */
	public void log(MsgIDs msgid, String message, Exception exception) {
		// uuid of logged in user
		UUID uuid = null;
		// With no logged-in user, the log is saved with a null user id.
		if(getCurrentUser() != null){
			uuid = getCurrentUser().id;
		}

		LogMessage logMsg = new LogMessage(uuid, msgid, message, exception);
		// A fresh random id per call, so every call adds a new row and never overwrites one.
		logMsg.id = UUID.randomUUID();

		LogMessageDoc log = new LogMessageDoc();
		log.setEntity(logMsg);
		saveNew(log);
	}

	/**
	 * Same as the three-argument form with no exception.
	 */
	public void log(MsgIDs msgid, String message) {
		log(msgid, message, null);
	}
	
}
