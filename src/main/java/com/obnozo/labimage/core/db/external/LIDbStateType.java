package com.obnozo.labimage.core.db.external;

/**
 * Zustaende einer LabImage Datenbank nach einem Verbindungsversuch.
 */
public enum LIDbStateType {
	/**
	 * checkUADMUserStructure returns one of these; with no server listening on the port it gives
	 * SOME_DATABASE_ERROR.
	 */
	DATABASE_CONNECTION_OK, WRONG_USER_OR_PASSWORD, DATABASE_NOT_FOUND, DATABASE_ALREADY_OPEN, SOME_DATABASE_ERROR
}
