package com.obnozo.labimage.core.db.setup;

/**
 * Helfer fuer Datenbankoperationen auf einem H2 TCP-Server.
 */
public class DatabaseHelper {

	public String getDriverClass() {
		return "org.h2.Driver";
	}

	public String getDialect() {
		return "org.hibernate.dialect.H2Dialect";
	}

	/** ergaenzt den Server-Teil ip:port/name zur JDBC-URL */
	public String completeUrl(String location) {
		return "jdbc:h2:tcp://" + location;
	}
}
