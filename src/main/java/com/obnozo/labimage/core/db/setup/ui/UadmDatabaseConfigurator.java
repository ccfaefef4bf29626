/*
 * Manages a user-administration database over JDBC. Connection settings come from the Eclipse
 * preference store (URL parts and user name) and from LIPasswordManager (password). Each public
 * operation opens its own DriverManager connection, runs its statements and closes the connection
 * again. SQL text, preference keys, property keys and column names are entries of a string table
 * decoded once at class load, so every strings[n] index is part of how the code works.
 * checkUADMUserStructure tests reachability on a background thread with a 20-second limit and maps
 * H2 error codes to LIDbStateType values, and two methods copy the settings to and from backup
 * preference keys.
 */
package com.obnozo.labimage.core.db.setup.ui;

import com.obnozo.labimage.core.db.external.LIDbStateType;
import com.obnozo.labimage.core.db.external.LIPasswordManager;
import com.obnozo.labimage.core.db.setup.DatabaseHelper;
import com.obnozo.labimage.core.logging.external.LILog;
import com.obnozo.labimage.core.logging.external.LILogMessages;
import com.obnozo.labimage.core.security.external.LIAESEncryptionDecryption;
import com.obnozo.labimage.core.uadm.db.external.LIUADMDbConfiguratorManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeMap;

import org.eclipse.ui.PlatformUI;
import org.h2.api.ErrorCode;

/**
 * Schnittstellenklasse, die von der Eclipse Anwendung ver&ouml;ffentlichte
 * Funktionalit&auml;ten des LabImage Datenbank Bundles f&uuml;r die
 * Benutzerdatenbank-Einrichtung bereitstellt.
 * 
 */
@SuppressWarnings("unused")
public class UadmDatabaseConfigurator extends LIUADMDbConfiguratorManager {

	/** die entschluesselten Zeichenketten der Klasse */
	private static final String[] strings;

	/** die entschluesselte URL-Erweiterung fuer den Verbindungstest */
	private static final String PROBE_URL_SUFFIX = decodeProbeString("M>\037Y\006?$\015Oc\"%\014Y");

	static {
		// The class reads each entry by its position, as strings[n], throughout. Inserting,
		// removing or reordering an entry shifts every later index and silently changes which SQL
		// text or key a method uses.
		String[] encoded = { "x\001", "d\025ta?te|a)x\010qg.n\004sc.b\026\020s.eees.c\013qm.\014b", "d\025ta?te|a)x\010qg.n\004sc.b\026\020s.ee`a8b\022\177r/\014b", "\026egh.c\000\020", "b\000|e(eebe&p\027{sKw\027\177mKx\013vo9|\004di$\177\032cc#t\010q\016>b\000bsKf\015ur.\021\013qm.\014z", "", "D$TMEU'\036U\030T7\036P\016C6YS\037T+D", "D$TMEU'\036U\030T7", "D$TMEU'\036P\004C1\036P\016C6YS\037T+D", "D$TMEU'\036I\033", "D$TMEU'\036I\033\0375UR\030X6DE\005E", "D$TMEU'\036N\012\\ \036P\016C6YS\037T+D", "D$TMEU'\036P\004C1", "D$TM", "\021\026utKa\004cs<~\027t\000T", "p\011de9\021\020ce9\021", "Y,RE\031_$DEEB-_W4B4\\", "Y,RE\031_$DEER*^N\016R1YO\005\037!BI\035T7oC\007P6C", "Y,RE\031_$DEEU,QL\016R1", "Y,RE\031_$DEER*^N\016R1YO\005\0375QS\030F*BD", "Y,RE\031_$DEER*^N\016R1YO\005\0370CE\031_$]E", "W$\\S\016",
				"Y,RE\031_$DEER*^N\016R1YO\005\0370BL", "\012\014ve3x\026dsVe\027ee", "c\000}a9z\026", "b\000|e(eeydG\021\013qm.\035eqd&x\013\034\0009t\010qr bevr$|eyn-~\027}a?x\012~\1778r\015um*\037\020ce9b", "E7EE", "p\001}i%", "\177\004}e", "}$Ri\006P\"U\000*U(YN\002B1BA\037^7", "\021\014c\000T", "r\012}m.\177\021\020o%\021\020ce9\021", "r\027ua?tees.ce", "\021\004tm\"\177edr>t", "\021\025qs8f\012bdK\016", "v\027qn?\021\026ul.r\021\020o%\021\011qb\"|\004we4p\006se8bedoK}\004ri&p\002u\177>b\000b", "r\027ua?teda)}\000\020l*s\014}a,t\032qc(t\026c\010\"ueyn?\021\025bi&p\027i\000 t\034\034\000>b\000bn*|\000\020v*c\006xa9\035e`a8b\022\177r/\021\023qr(y\004b\011", "r\027ua?tebo'te|a)x\010qg.n\020ce9", "x\013ce9eeyn?~e|a)x\010qg.n\004sc.b\026\020v*}\020usC\000i\020n>}\011\034\000%d\011|\011", "", "u\027\177pKd\026urK" };
		// The decoded array has the same length as the encoded one, so encoded entry n becomes
		// strings[n]; decode runs exactly once per entry, during class initialisation.
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			strings[i] = decode(encoded[i]);
		}
	}

	/**
	 * Shared by all instances; the only use in this class is logging a failed close in
	 * createNewUserDatabase.
	 */
	@SuppressWarnings("hiding")
	/** das Logging des LabImage-Projekts */
	private static final LILog log = new LILog(UadmDatabaseConfigurator.class);

	/** der Helfer f&uuml;r Datenbankoperationen */
	private DatabaseHelper helper = new DatabaseHelper();

	public static boolean debugMode = false;

	/**
	 * Setzt den Benutzernamen als SQL-Bezeichner in Anfuehrungszeichen, in
	 * der Grossschreibung, in der H2 ihn ablegt.
	 */
	private static String quoteUserName(String userName) {
		// English locale keeps the upper-casing independent of the default locale, and doubling
		// embedded quotes keeps the name a single identifier: a"b becomes "A""B". Callers rely on
		// this because an identifier cannot be bound as a PreparedStatement parameter.
		return "\"" + userName.toUpperCase(Locale.ENGLISH).replace("\"", "\"\"") + "\"";
	}

	/**
	 * Entschluesselt eine Zeichenkette der Klasse per XOR.
	 */
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key repeats every five characters with the values 49, 69, 48, 32 and 107; for
			// example, character 7 has 7 % 5 = 2 and is XORed with 48. Because XOR undoes itself,
			// the same routine also encodes.
			switch (i % 5) {
				case 0:
					key = 49;
					break;
				case 1:
					key = 69;
					break;
				case 2:
					key = 48;
					break;
				case 3:
					key = 32;
					break;
				default:
					key = 107;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// intern makes equal decoded strings share one instance; equality checks elsewhere still
		// use equals.
		return new String(chars).intern();
	}

	/**
	 * Entschluesselt die Zeichenkette des Verbindungstests per XOR.
	 */
	private static String decodeProbeString(String value) {
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// Same scheme as decode but with the key cycle 118, 119, 89, 28, 94; strings encoded
			// for one cycle do not decode correctly with the other. Within this class it is called
			// only to initialise PROBE_URL_SUFFIX.
			switch (i % 5) {
				case 0:
					key = 118;
					break;
				case 1:
					key = 119;
					break;
				case 2:
					key = 89;
					break;
				case 3:
					key = 28;
					break;
				default:
					key = 94;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Ermittlung der Anmeldedaten zum Zugriff auf Uadm-Datenbank aus
	 * LabImage-Platform und Zur&uuml;ckgabe der zugeh&ouml;rigen
	 * Hibernate Properties.
	 * 
	 */
	public Properties getUadmHibernateProperties() {
		Properties uadmHibernateConfiguration = new Properties();

		String uadmURL = this.getURL();
		String uadmUsername = getUadmUserName();
		String uadmPassword = getUadmPassword();

		// Credentials and URL are the same values the JDBC methods here use, so Hibernate and the
		// direct connections reach the same database as the same user.
		uadmHibernateConfiguration.setProperty(strings[20], uadmUsername);
		uadmHibernateConfiguration.setProperty(strings[19], uadmPassword);
		uadmHibernateConfiguration.setProperty(strings[22], uadmURL);

		// Besides the fixed value from entry 21, dialect and driver class come from DatabaseHelper
		// rather than from the preference store.
		uadmHibernateConfiguration.setProperty(strings[16], strings[21]);
		uadmHibernateConfiguration.setProperty(strings[18], helper.getDialect());
		uadmHibernateConfiguration.setProperty(strings[17], helper.getDriverClass());

		return uadmHibernateConfiguration;
	}

	/**
	 * Innerhalb der Klasse Internal Helper to test Connections Bietet eine
	 * timeout funktionalitaet bei einem Verbindungsaufbau
	 * 
	 */
	private class ConnectionProbe extends Thread {

		/**
		 * Both fields are volatile because the probe thread writes them while
		 * checkUADMUserStructure polls them from the calling thread. The value -20 means no
		 * outcome yet.
		 */
		private volatile Connection connection = null;
		private volatile int errorCode = -20;

		@Override
		public void run() {
			try {
				// / Verbindungsaufbau
				this.connection = DriverManager.getConnection(getURL() + PROBE_URL_SUFFIX, getUadmUserName(), getUadmPassword());
			}
			catch (SQLException ex) {
				this.errorCode = ex.getErrorCode();
				// An SQLException with error code 0 would otherwise be read as success, so it is
				// turned into -21, which the state mapping treats as a generic error.
				if (this.errorCode == 0) {
					this.errorCode = -21;
				}
			}
		}

	}

	/**
	 * Ermittlung des Zustands der Uadm-Datenbank. Es wird versucht eine
	 * Verbindung zur Uadm-Datenbank aufzubauen. Dabei wird der Zustand
	 * (offline, anderweitige Verwendung, korrekt erreichbar) nach der erfolgten
	 * Verbindung zur&uuml;ckgegeben.
	 * 
	 */
	public LIDbStateType checkUADMUserStructure() {

		// This local flag shadows the static debugMode field and is taken from
		// CreateNewUserDBConfigurationPage.overrideFlag. When it is true, the first condition
		// check is bypassed, so the loop always runs at least one 200 ms sleep.
		boolean debugMode = CreateNewUserDBConfigurationPage.overrideFlag;
		Connection connection = null;
		int errorCode = -20;

		ConnectionProbe probe = new ConnectionProbe();

		try {

			// / das Herstellen der Verbindung wird in einem neuen Thread
			// ausgefuehrt
			// / mit einem Timeout Rahmen von 20 Sek

			probe.start();
			// Polls every 200 ms until the probe has a connection, has recorded an error code, or
			// 20000 ms have passed. A probe that fails after 1.3 s ends the loop after about seven
			// sleeps; a probe that never answers ends it after roughly a hundred.
			long waitTime = 20000;
			long start = System.currentTimeMillis();
			long end = System.currentTimeMillis();
			// / bei gesetztem Flag wird die erste Pruefung uebersprungen
			while (debugMode || (((end - start) < waitTime) && (probe.connection == null && probe.errorCode == -20))) {
				debugMode = false;
				Thread.sleep(200);
				end = System.currentTimeMillis();
			}
		}
		catch (InterruptedException ex) {
			// / der Verbindungsaufbau war erfolglos
		}

		// On timeout both values are still the initial ones (null and -20), which the switch below
		// maps to SOME_DATABASE_ERROR.
		connection = probe.connection;
		errorCode = probe.errorCode;

		if (connection != null) {
			// A connection counts as success unless commit or close throws; in that case the
			// exception's error code replaces 0 and chooses the state.
			errorCode = 0;

			try {
				connection.commit();
				connection.close();
			}
			catch (SQLException e) {
				// / der Verbindungsaufbau war aus unerkannten Gruenden
				// erfolglos
				errorCode = e.getErrorCode();
			}
			finally {
				// This is the same object as connection. Under the JDBC contract, closing an
				// already closed connection does nothing, so the second close only matters when
				// the first one threw.
				if (probe.connection != null) {
					try {
						// / die Verbindung wird nochmals geschlossen
						probe.connection.close();
					}
					catch (SQLException ex) {
						// / wenn die Verbindung nicht geschlossen werden konnte
					}
				}
			}
		}

		// / anhand des ErrorCode's wird der zugehoerige Zustand ermittelt
		switch (errorCode) {

			// / die Verbindung konnte aufgebaut werden
			case 0:
				// Only 0 and the three H2 codes below have their own state; -20, -21 and every
				// other code fall to the default.
				return LIDbStateType.DATABASE_CONNECTION_OK;

				// / falscher Benutzername oder falsches Passwort
			case ErrorCode.WRONG_USER_OR_PASSWORD:
				return LIDbStateType.WRONG_USER_OR_PASSWORD;

				// / die Datenbank wurde nicht gefunden oder nicht erkannt
			case ErrorCode.DATABASE_NOT_FOUND_1:
				return LIDbStateType.DATABASE_NOT_FOUND;

				// / Datenbank kann nicht geoeffnet werden weil sie von einem
				// andern
				// / Prozess bereits geoeffnet ist
			case ErrorCode.DATABASE_ALREADY_OPEN_1:
				return LIDbStateType.DATABASE_ALREADY_OPEN;

			default:
				return LIDbStateType.SOME_DATABASE_ERROR;
		}
	}

	private String getUadmUserName() {

		// Preference key 7 holds the active user name; restorePersistentConfiguration and
		// overwritePersistentConfiguration copy it to and from backup key 6.
		return PlatformUI.getPreferenceStore().getString(strings[7]);
	}

	private String getUadmPassword() {

		// The login password is table entry 5 followed by the managed password.
		// deployEncryptedLabImageAccessData encrypts the managed password without this prefix.
		return strings[5] + LIPasswordManager.getUadmDatabaseAccessPassword();
	}

	public String getURL() {

		// A blank stored location is returned unchanged, untrimmed, so callers then receive a
		// blank URL.
		String defaulLocation = PlatformUI.getPreferenceStore().getString(strings[9]);

		// / URL aus den gespeicherten Bestandteilen zusammensetzen
		if (!defaulLocation.trim().isEmpty()) {
			// With location A, key-12 value B and key-13 value C, the text becomes "A:B/C" plus
			// entry 39, and DatabaseHelper.completeUrl turns that into the final URL.
			String part1 = defaulLocation + ":" + PlatformUI.getPreferenceStore().getString(strings[12]);
			String part2 = part1 + "/" + PlatformUI.getPreferenceStore().getString(strings[13]);
			String part3 = part2 + strings[39];

			defaulLocation = helper.completeUrl(part3);
		}

		return defaulLocation;

	}

	/**
	 * 
	 * @param username
	 * @param newPassword
	 */
	public void changeUadmAdminPassword(String username, String newPassword) throws Exception {

		String url = getURL();
		String adminUsername = getUadmUserName();
		String adminPassword = getUadmPassword();

		Connection connection = null;

		try {
			connection = DriverManager.getConnection(url, adminUsername, adminPassword);

			if (connection != null) {

				// The user name is quoted into the SQL text while the new password is bound as
				// parameter 1, so the password never becomes part of the statement text.
				String sqlStatemente = strings[15] + quoteUserName(username) + strings[14];
				PreparedStatement statement = connection.prepareStatement(sqlStatemente);
				statement.setString(1, newPassword);

				statement.execute();

			}
		}
		catch (SQLException ex) {
			// The SQLException is passed on unchanged; the finally block still closes the
			// connection.
			throw ex;
		}
		finally {
			// / verbindungsabbau und freigabe der resourcen
			if (connection != null)
				connection.close();
		}

	}

	public List<String[]> getAllUadmUsers() throws Exception {

		String url = getURL();
		String adminUsername = getUadmUserName();
		String adminPassword = getUadmPassword();

		Connection connection = null;

		try {
			connection = DriverManager.getConnection(url, adminUsername, adminPassword);

			// Passing false returns every well-formed row.
			TreeMap<Integer, String[]> users = queryUsers(connection, false);

			// Because the map is keyed by user id, the list is in ascending id order; each element
			// is {name, remarks}.
			return new ArrayList<String[]>(users.values());

		}
		catch (SQLException ex) {

			throw ex;
		}
		finally {
			// / verbindungsabbau und freigabe der resourcen
			if (connection != null)
				connection.close();
		}
	}

	public List<String[]> getAllUadmUsersDeletable() throws Exception {

		String url = getURL();
		String adminUsername = getUadmUserName();
		String adminPassword = getUadmPassword();

		Connection connection = null;

		try {
			connection = DriverManager.getConnection(url, adminUsername, adminPassword);

			// Passing true keeps only the rows that pass the role and remarks filter in
			// queryUsers.
			TreeMap<Integer, String[]> users = this.queryUsers(connection, true);

			return new ArrayList<String[]>(users.values());
		}
		catch (SQLException ex) {
			throw ex;
		}
		finally {
			// / verbindungsabbau und freigabe der resourcen
			if (connection != null)
				connection.close();
		}
	}

	/**
	 * 
	 * @param connection Verbindungsobjekt zum Zugriff auf Uadm-DB
	 * @param onlyWithoutRole nur loeschbare Benutzer ermitteln
	 * @return Map von der Benutzer-Id auf Nutzername und Benutzerbeschreibung
	 * @throws SQLException
	 */
	private TreeMap<Integer, String[]> queryUsers(Connection connection, boolean onlyWithoutRole) throws Exception {

		// Same override flag as in checkUADMUserStructure, read again on each call.
		boolean debugMode = CreateNewUserDBConfigurationPage.overrideFlag;

		TreeMap<Integer, String[]> result = new TreeMap<Integer, String[]>();

		// / Befehl fuer den Zugriff auf den Datenbankserver
		String getUserSqlCommand = strings[25];

		try {
			// / Vorbereitung und ausfuehren des SQL-Befehls
			Statement getUsersStatement = connection.createStatement();
			// The caller owns the connection and closes it; this method only runs the query from
			// entry 25 on it.
			ResultSet uresult = getUsersStatement.executeQuery(getUserSqlCommand);

			// / bei gesetztem Flag wird der erste Weiterschritt uebersprungen
			boolean skipFirstNext = debugMode;

			// / alle Ergebnisse sichten
			while (skipFirstNext || uresult.next()) {
				skipFirstNext = false;

				// Entry 0 is the id column here and also the column that
				// deployEncryptedLabImageAccessData filters on.
				Object userName = uresult.getObject(strings[28]);
				Object primaryRole = uresult.getObject(strings[27]);
				Object uID = uresult.getObject(strings[0]);
				Object uRemarks = uresult.getObject(strings[24]);

				// / wenn eigentlich alle Werte vorhanden sind und den
				// zulaessigen
				// / Datentyp haben werden diese werte an die anwendung
				// uergeben
				// / die id zaehlt hierbei nicht zu den relevanten Daten! dient
				// aber zur Sortierung
				// / welche in der Map mit den Daten eingestellt werden
				if (uID instanceof Integer && userName instanceof String && primaryRole instanceof String) {

					// A row is kept only when the id is an Integer and the name and role are
					// Strings; other rows are skipped without an error. The remarks value is
					// optional.
					String[] userEntry = new String[2];
					userEntry[0] = (String) userName;

					// Missing or non-text remarks, or any remarks while the flag is set, become an
					// empty string, so the equals check below never sees null.
					if (!debugMode && (uRemarks instanceof String)) {

						userEntry[1] = (String) uRemarks;

					} else {

						// / wenn die Beschreibung nicht in der Datenbank
						// hinterlegt ist
						// / wird eine leere Beschreibung verwendet
						userEntry[1] = new String();

					}
					// In list-all mode the row is stored and the next row is read; with the flag
					// set it also falls through to the filter, which can only store the same entry
					// again under the same key.
					if (!onlyWithoutRole) {

						result.put((Integer) uID, userEntry);
						if (!debugMode) {
							continue;
						}

					}
					// / nur loeschbare Benutzer uebernehmen
					if (primaryRole.equals(strings[26]) && !userEntry[1].equals(strings[29])) {

						result.put((Integer) uID, userEntry);
					}
				}
			}
		}
		catch (SQLException ex) {

			throw ex;
		}

		return result;
	}

	public boolean isNetDb() {

		// Always reports a network database, whatever the configuration holds.
		return true;

	}

	public void deployEncryptedLabImageAccessData() throws Exception {

		String url = getURL();

		String adminUsername = getUadmUserName();
		String adminPassword = getUadmPassword();

		Connection connection = DriverManager.getConnection(url, adminUsername, adminPassword);

		// The values are encrypted before they are concatenated into the SQL text, and each update
		// targets the row whose entry-0 column equals 1.
		String encryptedUsername = LIAESEncryptionDecryption.encrypt(this.getUadmUserName());
		String encryptedPassword = LIAESEncryptionDecryption.encrypt(LIPasswordManager.getUadmDatabaseAccessPassword());

		Statement updateUser = connection.createStatement();
		String updateUsernameCommand = strings[1] + encryptedUsername + strings[3] + strings[0] + "=1";
		updateUser.execute(updateUsernameCommand);

		Statement updatePassword = connection.createStatement();
		String updatePasswordCommand = strings[2] + encryptedPassword + strings[3] + strings[0] + "=1";
		updatePassword.execute(updatePasswordCommand);

		// Both updates become permanent only through this commit; the connection is closed
		// afterwards.
		connection.commit();
		connection.close();
	}

	/**
	 * Erzeugt die interne Zugriffsstruktur der Uadm Datenbank.
	 * 
	 * @throws SQLException
	 */
	public void createLabImageAccessDataStructure() throws SQLException {

		String adminUsername = this.getUadmUserName();

		String url = this.getURL();

		String adminPassword = this.getUadmPassword();

		Connection connection = DriverManager.getConnection(url, adminUsername, adminPassword);

		// / Erzeugung der Struktur
		Statement firstStructureStatement = connection.createStatement();
		// The four structure statements run as entries 36, 38, 37, 35, not in index order;
		// changing the order changes which statement runs first.
		firstStructureStatement.execute(strings[36]);

		Statement secondStructureStatement = connection.createStatement();
		secondStructureStatement.execute(strings[38]);

		Statement thirdStructureStatement = connection.createStatement();
		thirdStructureStatement.execute(strings[37]);

		Statement fourthStructureStatement = connection.createStatement();
		fourthStructureStatement.execute(strings[35]);

		// / setup administrator user
		String insertAdminEntryCommand = strings[31] + quoteUserName(adminUsername) + strings[30];
		PreparedStatement createAdminEntry = connection.prepareStatement(insertAdminEntryCommand);
		createAdminEntry.setString(1, strings[29]);
		createAdminEntry.execute();

		connection.commit();
		connection.close();
	}

	public void createAdminUser(String userName, String encryptedPassword, String userRemarks) throws SQLException {

		String url = this.getURL();

		String adminUsername = this.getUadmUserName();
		String adminPassword = this.getUadmPassword();

		Connection connection = DriverManager.getConnection(url, adminUsername, adminPassword);
		try {
			// User creation, the entry-33 update and the access entry all run on one connection
			// and are committed together only after all three succeed.
			String createUsertCommand = strings[32] + quoteUserName(userName) + strings[34];
			PreparedStatement createUser = connection.prepareStatement(createUsertCommand);
			createUser.setString(1, encryptedPassword);
			createUser.execute();

			Statement updateUser = connection.createStatement();
			// Entry 15 also starts the command in changeUadmAdminPassword; here it is followed by
			// entry 33 instead of a bound password.
			String updateUserCommand = strings[15] + quoteUserName(userName) + strings[33];
			updateUser.execute(updateUserCommand);

			String insertAdminEntryCommand = strings[31] + quoteUserName(userName) + strings[30];
			PreparedStatement createAdminEntry = connection.prepareStatement(insertAdminEntryCommand);
			createAdminEntry.setString(1, userRemarks);
			createAdminEntry.execute();

			connection.commit();
		}
		catch (Exception e) {
			// Any failure, SQL or not, becomes a new SQLException with no message or cause, so
			// callers cannot tell which of the three steps failed.
			throw new SQLException();
		}
		finally {
			if (connection != null)
				connection.close();
		}
	}

	public String getUadmAccesRemarks() throws Exception {

		String adminUsername = getUadmUserName();
		String url = this.getURL();
		String adminPassword = getUadmPassword();

		Connection connection = null;
		String result = null;

		try {
			connection = DriverManager.getConnection(url, adminUsername, adminPassword);

			PreparedStatement getUadmAccesRemarks = connection.prepareStatement(strings[4]);
			// Upper-cases with the default locale, unlike quoteUserName, which uses English.
			getUadmAccesRemarks.setString(1, adminUsername.toUpperCase());
			ResultSet queryResult = getUadmAccesRemarks.executeQuery();

			// The first row's first column is the result. If there is no row or any step throws,
			// the catch returns null instead of an exception.
			queryResult.first();

			result = queryResult.getString(1);
		}
		catch (Exception ex) {
			return null;
		}
		finally {
			if (connection != null)
				connection.close();
		}

		return result;
	}

	public void deleteUadmUser(String userName) throws Exception {

		String url = this.getURL();
		String adminUsername = this.getUadmUserName();
		String adminPassword = this.getUadmPassword();

		Connection connection = null;

		try {
			connection = DriverManager.getConnection(url, adminUsername, adminPassword);

			Statement deleteUadmUser = connection.createStatement();

			// The user name is quoted and appended to entry 40; nothing is bound and no explicit
			// commit follows.
			String deleteUadmUserCommand = strings[40] + quoteUserName(userName);
			deleteUadmUser.execute(deleteUadmUserCommand);
		}
		catch (Exception ex) {
			throw ex;
		}
		finally {
			if (connection != null)
				connection.close();
		}

	}

	/**
	 * @param userStatus
	 */
	public void updateUadmUserStatus(String userName, String userStatus) throws Exception {

		String url = this.getURL();
		String adminUsername = this.getUadmUserName();
		String adminPassword = this.getUadmPassword();

		Connection connection = null;

		try {
			connection = DriverManager.getConnection(url, adminUsername, adminPassword);

			// Uses the same entry 31 and entry 30 template as the access-entry insert in
			// createLabImageAccessDataStructure and createAdminUser, with the status bound as
			// parameter 1.
			String updateAccesEntryCommand = strings[31] + quoteUserName(userName) + strings[30];
			PreparedStatement updateAccesEntry = connection.prepareStatement(updateAccesEntryCommand);
			updateAccesEntry.setString(1, userStatus);

			updateAccesEntry.execute();
		}
		catch (Exception ex) {
			throw ex;
		}
		finally {
			if (connection != null)
				connection.close();
		}
	}

	public void restorePersistentConfiguration() {

		// Copies backup keys back into the active keys read by getUadmUserName and getURL, in the
		// pairs 6 to 7, 8 to 12, 10 to 9 and 11 to 13.
		String username = PlatformUI.getPreferenceStore().getString(strings[6]);
		PlatformUI.getPreferenceStore().setValue(strings[7], username);

		String urlSecondPart = PlatformUI.getPreferenceStore().getString(strings[8]);
		PlatformUI.getPreferenceStore().setValue(strings[12], urlSecondPart);

		String urlFirstPart = PlatformUI.getPreferenceStore().getString(strings[10]);
		PlatformUI.getPreferenceStore().setValue(strings[9], urlFirstPart);

		String urlThirdPart = PlatformUI.getPreferenceStore().getString(strings[11]);
		PlatformUI.getPreferenceStore().setValue(strings[13], urlThirdPart);
	}

	public void overwritePersistentConfiguration() {

		// The inverse of restorePersistentConfiguration: it saves the active keys 7, 12, 9 and 13
		// into the backup keys 6, 8, 10 and 11.
		String username = PlatformUI.getPreferenceStore().getString(strings[7]);
		PlatformUI.getPreferenceStore().setValue(strings[6], username);

		String urlSecondPart = PlatformUI.getPreferenceStore().getString(strings[12]);
		PlatformUI.getPreferenceStore().setValue(strings[8], urlSecondPart);

		String urlFirstPart = PlatformUI.getPreferenceStore().getString(strings[9]);
		PlatformUI.getPreferenceStore().setValue(strings[10], urlFirstPart);

		String urlThirdPart = PlatformUI.getPreferenceStore().getString(strings[13]);
		PlatformUI.getPreferenceStore().setValue(strings[11], urlThirdPart);
	}

	public void createNewUserDatabase() {

		Connection connection = null;

		try {
			// Uses the plain URL, without the entry-23 suffix of getUserDbConnection or the probe
			// suffix.
			connection = DriverManager.getConnection(this.getURL(), this.getUadmUserName(), this.getUadmPassword());

			if (connection != null) {

				// / bei einer vorhandenen Verbindung wird zuerst
				// / die Metadaten-Struktur eingetragen
				connection.commit();
				// The metadata structure must exist before the registered metadata entries are
				// added to it.
				createMetadataStructureInDb(connection);

				// / und dann die registrierten Metadaten-Eintraege
				// uebernommen
				ArrayList<String[]> registeredVersions = getRegisteredMetadataVersionsForUserDb();
				addRegisteredMetadataEntriesToNewDb(connection, registeredVersions);

			}
			connection.close();
		}
		catch (SQLException e) {
			// An SQLException is only printed, so callers get no sign that the database was not
			// set up.
			e.printStackTrace();
		}
		finally {
			if (connection != null) {
				try {
					// The connection may already be closed by the try block; the JDBC contract
					// makes a second close a no-op.
					connection.close();
				}
				catch (SQLException e) {
					log.error(LILogMessages.ERROR_UNSPECIFIEDEXCEPTION, e);
				}
			}
		}
	}

	/**
	 * @return Verbindung zur ausgewaehlten LabImage-Benutzerdatenbank
	 */
	public Connection getUserDbConnection() {

		Connection result = null;

		try {
			// Entry 23 is appended to the configured URL for this connection.
			result = DriverManager.getConnection(getURL() + strings[23], this.getUadmUserName(), this.getUadmPassword());

		}
		catch (SQLException e) {

			// Every branch just breaks, so each SQL error has the same effect: the method returns
			// null, and callers must check for it.
			switch (e.getErrorCode()) {

				case ErrorCode.DATABASE_NOT_FOUND_1:
					break;

				case ErrorCode.DATABASE_ALREADY_OPEN_1:
					break;

				default:
					break;
			}
		}

		return result;
	}

}
