/*
 * Generates the ORMLite table configuration file ormlite_config.txt for the Stop entity when run
 * as a standalone program.
 */
package de.ixtebex.mitfahr.app.android.main.model;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import de.ixtebex.hoerimit.common.model.Stop;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {

	private static final Class<?>[] classes = { Stop.class };

	public static void main(String[] args) throws Exception {
		writeConfigFile("ormlite_config.txt", classes);
	}
}
