/*
 * Gives a new user database its metadata. The caller creates the LABIMAGE_METADATA table first,
 * then reads name and version pairs from the metadata.properties resource beside this class, and
 * then inserts them into the table. The caller supplies the connection; these methods never close
 * it.
 */
package com.obnozo.labimage.core.uadm.db.external;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Basis der Uadm-Datenbankeinrichtung: die Metadaten-Struktur einer neuen Benutzerdatenbank.
 */
public abstract class LIUADMDbConfiguratorManager {

	/** die registrierten Metadaten-Versionen (Name=Version) */
	private static final String METADATA_RESOURCE = "metadata.properties";

	protected void createMetadataStructureInDb(Connection connection) throws SQLException {
		Statement statement = connection.createStatement();
		statement.execute("CREATE TABLE LABIMAGE_METADATA(NAME VARCHAR PRIMARY KEY, VERSION VARCHAR)");
		statement.close();
	}

	/** @return die registrierten Paare aus Name und Version */
	protected ArrayList<String[]> getRegisteredMetadataVersionsForUserDb() {
		ArrayList<String[]> result = new ArrayList<String[]>();
		Properties versions = new Properties();
		// The resource name is relative, so it resolves in this class's package.
		try (InputStream in = LIUADMDbConfiguratorManager.class.getResourceAsStream(METADATA_RESOURCE)) {
			versions.load(in);
		}
		catch (IOException e) {
			// Turns a read failure into an unchecked exception whose message names the resource.
			throw new IllegalStateException(METADATA_RESOURCE, e);
		}
		// Properties gives no fixed key order, so the rows arrive in no particular order.
		for (String name : versions.stringPropertyNames()) {
			result.add(new String[] { name, versions.getProperty(name) });
		}
		return result;
	}

	protected void addRegisteredMetadataEntriesToNewDb(Connection connection, ArrayList<String[]> entries) throws SQLException {
		// NAME is the table's primary key; property keys are unique, so each name is inserted once
		// and the table must be empty of them.
		PreparedStatement insert = connection.prepareStatement("INSERT INTO LABIMAGE_METADATA VALUES(?, ?)");
		for (String[] entry : entries) {
			insert.setString(1, entry[0]);
			insert.setString(2, entry[1]);
			insert.execute();
		}
		insert.close();
	}
}
