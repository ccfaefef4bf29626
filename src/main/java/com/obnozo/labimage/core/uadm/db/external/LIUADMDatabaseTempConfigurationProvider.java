package com.obnozo.labimage.core.uadm.db.external;

/**
 * Liefert die voreingestellten Werte der Datenbank-Einrichtung aus den System Properties.
 */
public class LIUADMDatabaseTempConfigurationProvider {

	/** @return der Wert zum Schluessel, "" wenn keiner gesetzt ist */
	public static String getValue(String key) {
		// An unset key gives "", never null.
		return System.getProperty(key, "");
	}
}
