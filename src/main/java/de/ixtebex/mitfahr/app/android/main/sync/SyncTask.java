/*
 * Runs client-server synchronization over a DAOFactory's local DAOs and remote services. sync
 * first checks the server's minimum compatible app version. It then pushes and clears the log
 * store, and for each entity type in a fixed order pushes local changes and replaces local data
 * with the full server set. syncConversations does only the conversation step. Per-entity progress
 * is stored in SyncInfoDAO under the entity class's simple name. Both entry points return true
 * only when every step finished, and turn an unauthorized REST error into AuthenticationException.
 */
package de.ixtebex.mitfahr.app.android.main.sync;

import android.util.Log;

import de.ixtebex.hoerimit.common.model.ModelVersion;
import de.ixtebex.hoerimit.common.model.MsgIDs;
import de.ixtebex.mitfahr.app.android.main.AppConstants;
import de.ixtebex.mitfahr.app.android.main.dao.DAOFactory;
import de.ixtebex.mitfahr.app.android.main.dao.SyncInfoDAO;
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
import de.ixtebex.mitfahr.app.android.main.restapi.RESTException;
import de.ixtebex.mitfahr.app.android.main.restapi.RestError;
import de.ixtebex.mitfahr.app.android.main.sync.server.InfoServer;
import de.ixtebex.mitfahr.app.android.main.sync.server.service.ISyncServer;
import de.ixtebex.sync.server.IServerEntity;
import de.ixtebex.sync.server.SyncResult;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.auth.AuthenticationException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * class to control Synchronization
 * 
 */
public class SyncTask {
	private static final String TAG = SyncTask.class.getSimpleName();

	private DAOFactory factory;

	public SyncTask(DAOFactory factory) {
		super();
		this.factory = factory;
	}

	/**
	 * synchronize all data without an async task
	 * 
	 * @return boolean synchronization successful?
	 * @throws AuthenticationException 
	 */
	public boolean sync() throws AuthenticationException {
		// Stays false unless the version check passes and every entity step completes; any
		// exception skips the remaining steps.
		boolean result = false;
		SyncInfoDAO syncDao;
		StopWatch watch = new StopWatch().start();
		Log.d(TAG, "Starting sync");

		try {
			InfoServer infoService = factory.getInfoService();
			// The call runs synchronously on the calling thread, so sync must not be called on the
			// UI thread.
			Response<Map<String, String>> serverInfoResponse = infoService.info().execute();
			if (serverInfoResponse.isSuccessful()) {
				Map<String, String> serverInfo = serverInfoResponse.body();
				Log.d(TAG, "Server Info before sync: " + serverInfo);
				// A missing or non-numeric value makes parseInt throw NumberFormatException, which
				// falls into the generic catch and returns false.
				String minCompatibleVersionServer = serverInfo.get(ModelVersion.MINIMALCOMPATIBLEVERSIONKEY);
				// Example: a server minimum of 42 against packageVersionCode 41 flags an update
				// and skips all syncing, returning false, while 41 against 41 proceeds.
				if (Integer.parseInt(minCompatibleVersionServer) > AppConstants.packageVersionCode) {
					AppConstants.getInstance().setUpdatePackageNeeded(true);
					Log.w(TAG, "Set must update to true. minCompatibleVersion " + minCompatibleVersionServer + " packageVersionCode:"
							+ AppConstants.packageVersionCode);
				} else {

					// One SyncInfoDAO is shared by all steps below, and each step reads and writes
					// its own entry keyed by entity class name.
					syncDao = factory.getSyncInfoDAO();

					// push and clear logs
					pushAndClear(factory.getLogsDAO(), factory.getLogsSAO(), syncDao,
							LogMessageDoc.class.getSimpleName());

					// simple synchronisation with complete replacement on server
					simpleSyncCompleteReplace(factory.getStopDAO(), factory.getStopSAO(), syncDao, StopDoc.class.getSimpleName());
					// Steps run strictly in this order, and a failure in one leaves later entity
					// types unsynced until the next call.
					simpleSyncCompleteReplace(factory.getMyTripRequestDAO(), factory.getMyTripRequestSAO(), syncDao,
							MyTripRequestDoc.class.getSimpleName());
					simpleSyncCompleteReplace(factory.getTripOfferDAO(), factory.getTripOfferSAO(), syncDao,
							TripOfferDoc.class.getSimpleName());
					simpleSyncCompleteReplace(factory.getOpenTripOfferDAO(), factory.getOpenTripOfferSAO(), syncDao,
							OpenTripOfferDoc.class.getSimpleName());
					simpleSyncCompleteReplace(factory.getOpenRegularTripOfferDAO(), factory.getOpenRegularTripOfferSAO(), syncDao,
							OpenRegularTripOfferDoc.class.getSimpleName());
					simpleSyncCompleteReplace(factory.getOpenTripRequestDAO(), factory.getOpenTripRequestSAO(), syncDao, OpenTripRequestDoc.class.getSimpleName());
					simpleSyncCompleteReplace(factory.getMyTripOfferDAO(), factory.getMyTripOfferSAO(), syncDao,
							MyTripOfferDoc.class.getSimpleName());
					simpleSyncCompleteReplace(factory.getMyRegularTripOfferDAO(), factory.getMyRegularTripOfferSAO(), syncDao,
							MyRegularTripOfferDoc.class.getSimpleName());
					simpleSyncCompleteReplace(factory.getTripRequestDAO(), factory.getTripRequestSAO(), syncDao,
							TripRequestDoc.class.getSimpleName());
					simpleSyncCompleteReplace(factory.getConversationDAO(), factory.getConversationSAO(), syncDao,
							ConversationDoc.class.getSimpleName());

					Log.i(TAG, "Sync finished successfully. Took: " + watch.elapsedSecs());
					result = true;
				}
			} else {
				Log.w(TAG, "server info request failed: " + serverInfoResponse.errorBody());
			}
		} catch (RESTException e) {
			RestError restError = e.getRestError();
			if (restError != null) {
				Log.w(TAG, restError.getError());
				if (restError.getStatus() == AppConstants.UNAUTHORIZED) {
					throw new AuthenticationException("Authentication exception", e);
				}
			}
		} catch (Exception e) {
			// Other failures, including IO and parse errors, are both logged and stored with
			// SYNC_ERROR, then false is returned.
			Log.e(TAG, "Sync failed: " + e.getClass().getSimpleName() + " " + e.getMessage(), e);
			factory.getLogsDAO().log(MsgIDs.SYNC_ERROR, e.getMessage(), e);
		}
		return result;
	}

	/**
	 * synchronize only the conversations data
	 * 
	 * @return boolean synchronization successful?
	 * @throws AuthenticationException 
	 */
	public boolean syncConversations() throws AuthenticationException {
		boolean result = false;
		SyncInfoDAO syncDao;
		StopWatch watch = new StopWatch().start();
		Log.i(TAG, "Starting sync");

		try {
			// Skips the server version check and the log push done by sync.
			syncDao = factory.getSyncInfoDAO();

			// simple synchronisation with complete replacement on server
			simpleSyncCompleteReplace(factory.getConversationDAO(), factory.getConversationSAO(), syncDao, ConversationDoc.class.getSimpleName());

			Log.i(TAG, "Chat Sync finished successfully. Took: " + watch.elapsedSecs());
			result = true;

		} catch (RESTException e) {
			RestError restError = e.getRestError();
			Log.e(TAG, "Sync failed: ", e);
			// An unauthorized status is rethrown as AuthenticationException, and any other REST
			// error returns false.
			if (restError.getStatus() == AppConstants.UNAUTHORIZED) {
				throw new AuthenticationException("Authentication exception", e);
			}

		} catch (Exception e) {
			Log.e(TAG, "Sync failed: " + e.getClass().getSimpleName() + " " + e.getMessage(), e);
			factory.getLogsDAO().log(MsgIDs.SYNC_ERROR, e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Measures wall-clock time for log messages; start must be called before elapsedSecs, which
	 * the chained new StopWatch().start() ensures.
	 */
	private class StopWatch {
		long started;

		StopWatch start() {
			started = System.currentTimeMillis();
			return this;
		}

		String elapsedSecs() {
			// Example: 1500 ms elapsed gives the text 1.5s; the double keeps the fraction.
			double elapsedMs = System.currentTimeMillis() - started;
			return (elapsedMs / 1000) + "s";
		}
	}

	/**
	 * simple synchronization: local changes are sent to the server, then the local data gets overridden with the
	 * data from the server
	 * 
	 * @param dao
	 * @param sao
	 * @param syncDAO
	 * @param entityName
	 * @throws IOException 
	 * @throws RESTException 
	 */
	@SuppressWarnings("unused")
	private <T extends IServerEntity> void simpleSyncCompleteReplace(IClientSyncDAO<T> dao, ISyncServer<T> sao,
			SyncInfoDAO syncDAO, String entityName) throws RESTException, IOException {
		long lastSync;
		
		StopWatch watch = new StopWatch().start();
		// The stored server time is only logged here; updateFromServer always fetches from 0, so
		// each call replaces the whole local set.
		SyncInfo syncInfo = syncDAO.findLastSync(entityName);
		lastSync = syncInfo.servertime;

		Log.d(TAG, "Synchronizing " + entityName + ". lastSync:" + lastSync);

		// Pushing before fetching means local edits are sent before the server set overwrites the
		// local store.
		pushToServer(dao, sao, entityName);
		updateFromServer(dao, sao, syncDAO, entityName);

		Log.d(TAG, "Synchronized " + entityName + ". Took: " + watch.elapsedSecs());
	}

	/**
	 * simple synchronization:
	 * - push all local changes to the server and clear all local data
	 * 
	 * @param dao
	 * @param sao
	 * @param syncDAO
	 * @param entityName
	 * @throws IOException 
	 * @throws RESTException 
	 */
	@SuppressWarnings("unused")
	private <T extends IServerEntity> void pushAndClear(IClientSyncDAO<T> dao, ISyncServer<T> sao,
			SyncInfoDAO syncDAO, String entityName) throws RESTException, IOException {
		// In this class, this path is taken only for the log store.
		SyncInfo syncInfo = syncDAO.findLastSync(entityName);
		long lastSync = syncInfo.servertime;

		Log.d(TAG, "Synchronizing " + entityName + ". lastSync:" + lastSync);

		// send local changes
		pushToServer(dao, sao, entityName);
		// delete all local entries (by overriding with empty set)
		dao.overrideFromServer(new SyncResult<T>());
		// and reset sync time
		syncDAO.saveSync(entityName, 0L);

		// The count logged here is taken after the local store was replaced with an empty result
		// and its sync time reset to 0.
		Log.d(TAG, "Synchronized " + entityName + " pushed local changes to server count:" + dao.getCount());
	}

	/**
	 * push all local changes to the server
	 * 
	 * @param dao
	 * @param sao
	 * @param entityName
	 * @throws IOException 
	 */
	private <T extends IServerEntity> void pushToServer(IClientSyncDAO<T> dao, ISyncServer<T> sao, String entityName) throws IOException {
		// An empty list sends nothing, so no request is made when there are no changes.
		List<T> localChanges = dao.findLocalChanges();
		if (localChanges.isEmpty()) {
			Log.i(TAG, "No local changes for " + entityName);
		} else {
			try {
				// The server's SyncResult body is not used; local data is refreshed afterwards by
				// updateFromServer or cleared by pushAndClear.
				Call<SyncResult<T>> call = sao.handleUpdates(localChanges);
				Response<SyncResult<T>> execute = call.execute();
				// Non-2xx replies become a RESTException carrying the parsed error, which aborts
				// the rest of the calling sync.
				if (!execute.isSuccessful()) {
					RestError error = RestErrorUtil.parseError(execute);
					throw new RESTException(error);
				} else {
					Log.d(TAG, "Updates sent to server for " + entityName + " local changes:" + localChanges.size() + " count:" + dao.getCount());
				}
			} catch (NullPointerException e) {
				Log.i(TAG, e.toString());
			}
		}
	}

	/**
	 * replace local data completely with all entries from the server
	 * 
	 * @param dao
	 * @param sao
	 * @param syncDAO
	 * @param entityName
	 * @throws IOException
	 * @throws RESTException 
	 */
	private <T extends IServerEntity> void updateFromServer(IClientSyncDAO<T> dao, ISyncServer<T> sao,
			SyncInfoDAO syncDAO, String entityName) throws IOException {
		
		// do a full update sync
		long lastSync = 0L;

		// get all data from server
		Call<SyncResult<T>> call = sao.fetchServerChanges(lastSync);
		SyncResult<T> syncResult;
		// Fetches every server entry, since lastSync is fixed at 0 above.
		Response<SyncResult<T>> execute = call.execute();
		if (!execute.isSuccessful()) {
			RestError error = RestErrorUtil.parseError(execute);
			throw new RESTException(error);
		} else {
			syncResult = execute.body();
			// Local data is replaced only after a successful reply, and the server version is
			// saved as the new sync time for this entity name.
			dao.overrideFromServer(syncResult);
			syncDAO.saveSync(entityName, syncResult.serverversion);
			Log.d(TAG, "Synchronized " + entityName + " servertime:" + syncResult.serverversion + " changes:" + syncResult + " count:" + dao.getCount());
		}
	}
}
