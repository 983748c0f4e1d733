package de.ixtebex.hoerimit.common.model;

/**
 * Message-Ids for log-messages from the client to the db
 *
 */
public enum MsgIDs {
    /**
     * Sync error with the server
     */
    SYNC_ERROR,
    /**
     * Background service failure
     */
    SERVICE_FAILURE,
    /**
     * error while doing GCM registration at Google Cloud Messaging
     */
    GCM_REGISTRATION_ERROR,
    /**
     * error while doing GCM de registration at Google Cloud Messaging
     */

    GCM_DEREGISTRATION_ERROR,
    /**
     * DB Object not found exception
     */
	DB_OBJECT_NOT_FOUND_EXCEPTION,

    /**
     * Activity, fragment or UI call to initiate sharing
     */
    SHARING_ACTION_CALLED
}
