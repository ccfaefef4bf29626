package com.obnozo.labimage.core.db.external;

/**
 * Haelt das Passwort fuer den Zugriff auf die Uadm-Datenbank im Speicher.
 */
public class LIPasswordManager {

	/**
	 * One value for the whole process, held only in memory, and empty until a page sets it.
	 */
	private static String uadmDatabaseAccessPassword = "";

	public static String getUadmDatabaseAccessPassword() {
		return uadmDatabaseAccessPassword;
	}

	public static void setUadmDatabaseAccessPassword(String password) {
		uadmDatabaseAccessPassword = password;
	}
}
