/*
 * Runs UadmDatabaseConfigurator against the fresh H2 server that UadmTestSupport starts for each
 * test. Settings reach the configurator only through the preferences that login() or a validated
 * create page store. The tests cover the state check, the content of a new database, administrator
 * management, the kept copy of the settings, and the Hibernate properties with the user database
 * connection.
 */
package com.obnozo.labimage.core.db.setup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import com.obnozo.labimage.core.db.external.LIDbStateType;
import com.obnozo.labimage.core.security.external.LIAESEncryptionDecryption;

public class UadmDatabaseConfiguratorTest extends UadmTestSupport {

	/** sets up a new user database as the host's wizard does after the create page */
	private UadmDatabaseConfigurator createDatabase() throws Exception {
		// Validation stores the settings that the configurator then reads.
		assertTrue(createPage("ADMIN", "secret123", "secret123").validate());
		UadmDatabaseConfigurator configurator = new UadmDatabaseConfigurator();
		// This order matters: the database first, then the access table, then the encrypted row
		// written into it.
		configurator.createNewUserDatabase();
		configurator.createLabImageAccessDataStructure();
		configurator.deployEncryptedLabImageAccessData();
		return configurator;
	}

	/**
	 * Turns each pair into "name=remarks", so whole lists compare in one assertEquals.
	 */
	private static List<String> names(List<String[]> users) {
		List<String> result = new ArrayList<String>();
		for (String[] user : users) {
			result.add(user[0] + "=" + user[1]);
		}
		return result;
	}

	@Test
	public void checkReportsEachDatabaseState() throws Exception {
		login("localhost", "ADMIN", "secret123");
		UadmDatabaseConfigurator configurator = new UadmDatabaseConfigurator();
		// Before creation, the server reports the database as missing.
		assertEquals(LIDbStateType.DATABASE_NOT_FOUND, configurator.checkUADMUserStructure());
		configurator.createNewUserDatabase();
		// The database alone is enough for OK; the access table is not needed for this state.
		assertEquals(LIDbStateType.DATABASE_CONNECTION_OK, configurator.checkUADMUserStructure());
		login("localhost", "ADMIN", "wrongpass");
		// The configurator was built before this login, so it reads the stored settings at each
		// call.
		assertEquals(LIDbStateType.WRONG_USER_OR_PASSWORD, configurator.checkUADMUserStructure());
		// Remarks are null when the login fails.
		assertNull(configurator.getUadmAccesRemarks());
		// A port with no server gives SOME_DATABASE_ERROR rather than DATABASE_NOT_FOUND.
		this.port = freePort();
		login("localhost", "ADMIN", "secret123");
		assertEquals(LIDbStateType.SOME_DATABASE_ERROR, configurator.checkUADMUserStructure());
	}

	@Test
	public void newDatabaseHoldsMetadataAndEncryptedAccessData() throws Exception {
		UadmDatabaseConfigurator configurator = createDatabase();
		try (Connection connection = DriverManager.getConnection(configurator.getURL(), "ADMIN", "secret123")) {
			ResultSet metadata = connection.createStatement().executeQuery("SELECT NAME, VERSION FROM LABIMAGE_METADATA");
			assertTrue(metadata.next());
			// Exactly one metadata row is expected, name UADM and version 1.0.
			assertEquals("UADM 1.0", metadata.getString(1) + " " + metadata.getString(2));
			assertFalse(metadata.next());
			ResultSet access = connection.createStatement().executeQuery("SELECT USERNAME, PASSWORD FROM LABIMAGE_ACCESS WHERE ID=1");
			assertTrue(access.next());
			// The stored values equal fresh encrypt results, so the same input always encrypts to
			// the same text.
			assertEquals(LIAESEncryptionDecryption.encrypt("ADMIN"), access.getString(1));
			assertEquals(LIAESEncryptionDecryption.encrypt("secret123"), access.getString(2));
		}
		assertEquals("LabImage Administrator", configurator.getUadmAccesRemarks());
	}

	@Test
	public void administratorsAreCreatedListedChangedAndDeleted() throws Exception {
		UadmDatabaseConfigurator configurator = createDatabase();
		// createAdminUser takes an already encrypted password. Names and remarks containing
		// apostrophes come back unchanged.
		configurator.createAdminUser("O'NEIL", LIAESEncryptionDecryption.encrypt("pass1234"), "Lab's operator");
		assertEquals(Arrays.asList("ADMIN=LabImage Administrator", "O'NEIL=Lab's operator"), names(configurator.getAllUadmUsers()));
		// The deletable list leaves out ADMIN.
		assertEquals(Arrays.asList("O'NEIL=Lab's operator"), names(configurator.getAllUadmUsersDeletable()));
		try {
			// A name that differs only in case is refused with SQLException.
			configurator.createAdminUser("o'neil", "pass1234", "again");
			fail("a second user of the same name");
		}
		catch (SQLException expected) {
		}

		// Here the password is passed in plain form, and the name in lower case still finds the
		// user; the login below proves the new password works.
		configurator.changeUadmAdminPassword("o'neil", "new'pass12");
		login("localhost", "O'NEIL", "new'pass12");
		assertEquals("Lab's operator", configurator.getUadmAccesRemarks());
		login("localhost", "ADMIN", "secret123");
		// The status text becomes the user's remarks.
		configurator.updateUadmUserStatus("admin", "on Jo's desk");
		assertEquals("on Jo's desk", configurator.getUadmAccesRemarks());
		configurator.deleteUadmUser("o'neil");
		assertEquals(Arrays.asList("ADMIN=on Jo's desk"), names(configurator.getAllUadmUsers()));
	}

	@Test
	public void keptCopyOfTheSettingsComesBack() {
		login("localhost", "ADMIN", "secret123");
		UadmDatabaseConfigurator configurator = new UadmDatabaseConfigurator();
		String url = configurator.getURL();
		// Keeps a copy of the current settings. The port change and the new login then alter the
		// URL, and restore brings back both the URL and the stored user.
		configurator.overwritePersistentConfiguration();
		this.port++;
		login("otherhost", "OTHER", "secret123");
		assertNotEquals(url, configurator.getURL());
		configurator.restorePersistentConfiguration();
		assertEquals(url, configurator.getURL());
		assertEquals("ADMIN", PREFS.getString("uadm.db.user"));
	}

	@Test
	public void hibernatePropertiesAndUserDbConnectionFollowTheSettings() throws Exception {
		login("localhost", "ADMIN", "secret123");
		UadmDatabaseConfigurator configurator = new UadmDatabaseConfigurator();
		Properties properties = configurator.getUadmHibernateProperties();
		assertEquals("jdbc:h2:tcp://localhost:" + this.port + "/uadm", properties.getProperty("hibernate.connection.url"));
		assertEquals("ADMIN", properties.getProperty("hibernate.connection.username"));
		assertEquals("secret123", properties.getProperty("hibernate.connection.password"));
		assertEquals("org.h2.Driver", properties.getProperty("hibernate.connection.driver_class"));
		assertEquals("org.hibernate.dialect.H2Dialect", properties.getProperty("hibernate.dialect"));
		assertEquals("false", properties.getProperty("hibernate.show_sql"));

		// There is no connection until the database exists; the caller closes the one it gets.
		assertNull(configurator.getUserDbConnection());
		configurator.createNewUserDatabase();
		Connection connection = configurator.getUserDbConnection();
		assertNotNull(connection);
		connection.close();
	}
}
