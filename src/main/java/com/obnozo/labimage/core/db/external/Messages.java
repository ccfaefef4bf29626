/*
 * Loads the texts of the user database setup pages. At class loading the static block has NLS fill
 * each public static String field from the messages.properties bundle in this package, matching
 * field names to keys. After that the fields are read as plain constants, so renaming a field
 * means renaming its key as well.
 */
package com.obnozo.labimage.core.db.external;

import org.eclipse.osgi.util.NLS;

/**
 * Die Texte der Seiten zur Einrichtung der Benutzerdatenbank (messages.properties).
 */
public class Messages extends NLS {

	/**
	 * Base name of the bundle, looked up on the class path. NLS picks up locale variants of
	 * messages.properties that sit beside it.
	 */
	private static final String BUNDLE_NAME = "com.obnozo.labimage.core.db.external.messages";

	public static String Access_Admin;
	public static String Access_Encryption;
	public static String CreateNewUserDBWizard_SummaryText_AdminPW;
	public static String CreateNewUserDBWizard_SummaryText_Adminname;
	public static String CreateNewUserDBWizard_SummaryText_Encryptionkey;
	public static String CreateNewUserDBWizard_SummaryText_ip;
	public static String DBConfiguration_AdminPassLabel1;
	public static String DBConfiguration_EnrcyptionPasswordLabel1;
	public static String DBConfiguration_IPLabel;
	public static String DBConfiguration_PortLabel;
	/**
	 * The tests expect name errors on the create page to carry Access_Admin, a space, then this
	 * text as their title.
	 */
	public static String Error;
	public static String H2EUadmCreatenewUserDBWizardDBConfiguration_0;
	public static String H2EUadmCreatenewUserDBWizardDBConfiguration_1;
	public static String H2UadmCreatenewUserDBWizardDBConfiguration_0;
	public static String H2UadmCreatenewUserDBWizardDBConfiguration_1;
	public static String H2UadmCreatenewUserDBWizardDBConfiguration_2;
	public static String H2UadmCreatenewUserDBWizardDBConfiguration_3;
	public static String H2UadmCreatenewUserDBWizardDBConfiguration_4;
	public static String H2UadmCreatenewUserDBWizardDBConfiguration_5;
	public static String H2UadmCreatenewUserDBWizardDBConfiguration_6;
	public static String H2UadmCreatenewUserDBWizardDBConfiguration_7;
	public static String H2UadmCreatenewUserDBWizardDBConfiguration_8;
	public static String H2UadmCreatenewUserDBWizardDBConfiguration_9;
	public static String H2UadmCreatenewUserDBWizardDBConfiguration_10;
	public static String H2UadmCreatenewUserDBWizardDBConfiguration_11;
	public static String H2UadmCreatenewUserDBWizardDBConfiguration_12;
	public static String Name;
	public static String Password;
	public static String PlainTextHint;

	static {
		// Runs once, before any field is read; without it every field stays null.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
