package de.ixtebex.hoerimit.common.model;

/**
 * Contains the Version Number of this mobile app .
 * If there is a not-compatible change to the db entities or data model, the number should be increased
 * It might contain entities or properties that could not be understood from clients possessing an older version -> require update
 */
public class ModelVersion {

	/**
	 * Per the note above, increase this on incompatible changes to the entities.
	 */
	public static final int VERSION = 10;

	
	/**
	 * shared prefs key for storing minimal compatible Version
	 */
	public static final String MINIMALCOMPATIBLEVERSIONKEY = "minCompatibleVersion" ;
	/**
	 * Stored under MINIMALCOMPATIBLEVERSIONKEY. It is 18 while VERSION is 10, so don't derive one
	 * from the other.
	 */
	public static final int MINIMALCOMPATIBLEVERSION = 18;
	
	/**
	 * fuer iOS: hier muss der Update String angegeben werden, falls man ios app aufwert
	 * aktives mobile frontend update !
	 */
	public static final String MINIMALCOMPATIBLE_IOS_VERSIONKEY = "minCompatibleIosVersion" ;
	/**
	 * Counted separately from the Android minimum and stored under the iOS key above.
	 */
	public static final int MINCOMPATIBLE_IOS_VERSION= 5;	
}
