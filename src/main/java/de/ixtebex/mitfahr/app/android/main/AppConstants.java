/*
 * Holds app-wide constants plus the process-wide session state: the current user, session id,
 * server URL and version code, all kept in static fields. Much of this state is also saved to
 * SharedPreferences so it survives restarts. The singleton's init(context) must run first, because
 * every method that touches preferences or starts a service uses the stored appContext. A session
 * is written by startUserSession and read back by init. It is cleared by endUserSession, which
 * also runs a logout. Background runnables go into a shared queue, and each one added starts
 * AsyncTaskIntentService, which can reach the queue through getTaskQueue.
 */
package de.ixtebex.mitfahr.app.android.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.ixtebex.hoerimit.common.model.Person;
import de.ixtebex.mitfahr.app.android.main.dao.DAOFactory;
import de.ixtebex.mitfahr.app.android.main.service.AsyncTaskIntentService;
import de.ixtebex.mitfahr.app.android.main.sync.LogoutTask;
import de.ixtebex.mitfahr.app.android.main.util.ActivityUtil;
import de.ixtebex.mitfahr.app.android.main.util.PrefUtils;

import java.io.IOException;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AppConstants {
    /**
     * Equals the HTTP status code for Unauthorized.
     */
    public final static int UNAUTHORIZED = 401;
    public final static String DATABASE_NAME = "hoerimit.db";
    public final static int DATABASE_VERSION = 42;
    public final static String ANDROID_DEVICE = "ANDROID";
    public final static String GCM_MESSAGING_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public final static String PREF_LOGIN_USERNAME_KEY = "__USERNAME__";
    /**
     * Selection and request codes 1 to 9; each must stay distinct so callers can tell which trip
     * list was asked for.
     */
    public final static int SELECT_MY_TRIP_REQUEST = 1;
    public final static int SELECT_OPEN_TRIP_REQUEST = 2;
    public final static int SELECT_MY_TRIP_OFFER = 3;
    public final static int SELECT_MY_TRIP = 4;
    public final static int SELECT_OPEN_TRIP_OFFER = 5;
    public final static int SELECT_NEW_TRIP_REQUEST = 6;
    public final static int SELECT_NEW_OFFER = 7;
    public final static int SELECT_MY_REGULAR_TRIP_OFFER = 8;
    public final static int SELECT_OPEN_REGULAR_OFFER = 9;
    /**
     * In-memory copy of the session. It is filled by startUserSession or init and nulled by
     * endUserSession; activeSession looks only at currentSessionId.
     */
    public static Person currentUser = null;
    public static String currentSessionId = null;
    /**
     * Stays 0 until checkInstalledAppVersion runs during init.
     */
    public static int packageVersionCode = 0;
    /**
     * Null until init, which takes it from a string resource and, in developer mode, from the
     * SERVERURL preference instead.
     */
    public static String syncServerUrl;
    private static AppConstants instance;
    private static final String TAG = AppConstants.class.getSimpleName();
    private static final String PREF_USER = "USER";
    private static final String PREF_SESSIONID = "SESSIONID";
    private static final String PREF_APPVERSION = "APPVERSION";
    private static final String PREF_SERVERURL = "SERVERURL";
    private static final String PREF_DEVELOPER_MODE = "DEVELOPERMODE";
    private static final String PREF_MUSTUPDATE = "MUSTUPDATE";
    /**
     * Read in init using the current value, false, as the default when the preference is missing.
     */
    private static boolean isDeveloperMode = false;
    /**
     * Static, so every instance shares the one queue; ConcurrentLinkedQueue allows add and poll
     * from different threads without locking.
     */
    private static ConcurrentLinkedQueue<Runnable> taskQueue = new ConcurrentLinkedQueue<>();

    /**
     * Null until init; startService, startUserSession and the preference methods all depend on it.
     */
    private Context appContext;

    protected AppConstants() {
    }

    /**
     * Created lazily on first call; appConstantsSetter or appConstantSetter can swap in another
     * instance, which then needs its own init.
     */
    public static AppConstants getInstance() {
        if (instance == null) {
            instance = new AppConstants();
        }
        return instance;
    }

    /**
     * For a user id u, this gives "/api/account/" + u + "/photo".
     */
    private static String getProfilePhotoEndpoint(UUID userId) {
        return "/api/account/{user}/photo".replace("{user}", userId.toString());
    }

    public static void appConstantsSetter(AppConstants appConstants) {
        instance = appConstants;
    }

    public static Queue<Runnable> getTaskQueue() {
        return taskQueue;
    }

    /**
     * Queues the task first, then starts the service, so the task is already in the queue when the
     * service starts.
     */
    public void addASyncTask(Runnable task) {
        taskQueue.add(task);
        startService();
    }

    private void startService() {
        Intent intent = new Intent(appContext, AsyncTaskIntentService.class);
        appContext.startService(intent);
    }

    /**
     * Jackson turns the user into JSON; if that fails, an IllegalArgumentException is thrown
     * before any preference or static field changes.
     */
    public void startUserSession(Person newUser, String sessionId) {
        Log.i(TAG, "Starting new user session. Session:" + sessionId + " User:" + newUser);
        ObjectMapper mapper = new ObjectMapper();
        String personString;
        try {
            personString = mapper.writeValueAsString(newUser);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
        PreferenceManager.getDefaultSharedPreferences(appContext).
                edit().putString(PREF_USER, personString).apply();
        // save also in this struct for immediate re-use (normally also written to sharedPrefs)
        currentUser = newUser;
        currentSessionId = sessionId;
        PrefUtils.putString(appContext, PREF_SESSIONID, sessionId);
    }

    /**
     * appContext is set first because checkInstalledAppVersion reads it; the developer flag must
     * be loaded before deciding whether the stored server URL overrides the resource one.
     */
    public void init(Context context) {
        appContext = context;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        checkInstalledAppVersion(prefs);
        syncServerUrl = context.getString(R.string.sync_server_url);
        isDeveloperMode = prefs.getBoolean(PREF_DEVELOPER_MODE, isDeveloperMode);
        if (isDeveloperMode) {
            syncServerUrl = prefs.getString(PREF_SERVERURL, syncServerUrl);
        }
        // The session id is restored on its own; the user is restored below only if the USER key
        // is present.
        currentSessionId = PrefUtils.getString(context, PREF_SESSIONID, null);
        if (prefs.contains(PREF_USER)) {
            String userAsString = prefs.getString(PREF_USER, null);
            // if no user in shared prefs, there will be none in memory ==> loging required
            try {
                ObjectMapper mapper = new ObjectMapper();
                currentUser = mapper.readValue(userAsString, Person.class);
            } catch (IOException e) {
                e.printStackTrace();
                // A session without its user cannot be used, so a login is required.
                currentSessionId = null;
            }
        }
        Log.i(TAG, "App Initialized. User:      " + currentUser);
        Log.i(TAG, "App Initialized. DeveloperMode:  " + isDeveloperMode);
        Log.i(TAG, "App Initialized. Server:    " + syncServerUrl);
    }

    /**
     * Rewrites the stored user under the session id that already exists.
     */
    public void updateUser(Person user) {
        startUserSession(user, currentSessionId);
    }

    /**
     * Example: a fresh install has no saved value, so 0; with package code 5, 5 is stored and the
     * must-update flag is cleared. A saved value equal to or above the package code changes
     * nothing.
     */
    private void checkInstalledAppVersion(SharedPreferences prefs) {
        packageVersionCode = ActivityUtil.getPackageVersionCode(appContext);
        int savedVersion = prefs.getInt(PREF_APPVERSION, 0);
        if (savedVersion < packageVersionCode) {
            Log.i(TAG, "App has been upgraded from: " + savedVersion + " to " + packageVersionCode);
            prefs.edit().putInt(PREF_APPVERSION, packageVersionCode).apply();
            setUpdatePackageNeeded(false);
        }
    }

    /**
     * Returns false if the flag was never written.
     */
    public boolean isUpdatePackageNeeded() {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean(
                PREF_MUSTUPDATE, false);
    }

    public void setUpdatePackageNeeded(boolean mustUpdatePackage) {
        Log.i(TAG, "setting mustUpdatePackage: " + mustUpdatePackage);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        prefs.edit().putBoolean(PREF_MUSTUPDATE, mustUpdatePackage).apply();
    }

    /**
     * Joins the configured server URL with the photo endpoint; requires init to have set
     * syncServerUrl.
     */
    public String getProfilePhotoDownloadUrl(UUID userId) {
        return syncServerUrl + AppConstants.getProfilePhotoEndpoint(userId);
    }

    /**
     * Does nothing without a session. Otherwise it logs out with the session id and the user's id
     * string, removes the stored login name, session id and user, and then clears the statics. It
     * needs currentUser to be set whenever a session id is.
     */
    public void endUserSession(DAOFactory daoFactory) {
        if (AppConstants.getInstance().activeSession()) {
            Log.i(TAG, "Terminating session: " + currentSessionId);
            LogoutTask logoutTask = new LogoutTask();
            logoutTask.logout(currentSessionId, daoFactory, currentUser.id.toString());
            PrefUtils.removeFromPrefs(appContext, AppConstants.PREF_LOGIN_USERNAME_KEY);
            PrefUtils.removeFromPrefs(appContext, PREF_SESSIONID);
            PrefUtils.removeFromPrefs(appContext, PREF_USER);
            currentSessionId = null;
            currentUser = null;
            Log.i(TAG, "Session terminated.");
        }
    }

    /**
     * True whenever a session id is present, even if no user could be loaded.
     */
    public boolean activeSession() {
        return currentSessionId != null;
    }

    /**
     * Same effect as appConstantsSetter, but reachable only from subclasses and the package.
     */
    protected void appConstantSetter(AppConstants appConstants) {
        instance = appConstants;
    }
}
