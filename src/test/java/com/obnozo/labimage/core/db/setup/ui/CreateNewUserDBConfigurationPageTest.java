/*
 * Checks the create page against a live H2 server. Each case fills the fields through createPage,
 * then calls validate. A refusal returns false and exposes a title and text pair. A success writes
 * IP, port, upper-cased user and the database name to the preferences, and the password to
 * LIPasswordManager. The encryption fields appear only when the encryption preference is set, and
 * the summary follows field changes through update listeners.
 */
package com.obnozo.labimage.core.db.setup.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import com.obnozo.labimage.core.db.external.LIPasswordManager;
import com.obnozo.labimage.core.db.external.Messages;

public class CreateNewUserDBConfigurationPageTest extends UadmTestSupport {

	/**
	 * Name errors share one title built from two message texts.
	 */
	private static final String NAME_ERROR = Messages.Access_Admin + " " + Messages.Error;
	/**
	 * Every password and encryption-password error uses this one title.
	 */
	private static final String PASSWORD_ERROR = Messages.H2UadmCreatenewUserDBWizardDBConfiguration_3;

	/**
	 * Checks both the boolean result and the exact pair, title first, then text.
	 */
	private static void assertRefused(CreateNewUserDBConfigurationPage page, String title, String text) {
		assertFalse(page.validate());
		assertArrayEquals(new String[] { title, text }, page.getValidationErrorText());
	}

	@Test
	public void validateRefusesEmptyAdministratorName() {
		assertRefused(createPage("", "secret123", "secret123"), NAME_ERROR,
				Messages.H2EUadmCreatenewUserDBWizardDBConfiguration_0);
	}

	@Test
	public void validateStoresSettingsForNewDatabaseAndRefusesExistingOne() {
		// Lower-case "admin" is stored as "ADMIN", and the port is stored as its decimal string.
		CreateNewUserDBConfigurationPage page = createPage("admin", "Secret_12", "Secret_12");
		assertTrue(page.validate());
		assertEquals("localhost", PREFS.getString("uadm.db.ip"));
		assertEquals(String.valueOf(this.port), PREFS.getString("uadm.db.port"));
		assertEquals("ADMIN", PREFS.getString("uadm.db.user"));
		assertEquals("uadm", PREFS.getString("uadm"));
		assertEquals("Secret_12", LIPasswordManager.getUadmDatabaseAccessPassword());

		// Once the database exists on the server, the same page is refused. So is a new page with
		// a wrong password, so the refusal does not depend on the credentials.
		new UadmDatabaseConfigurator().createNewUserDatabase();
		assertRefused(page, Messages.H2UadmCreatenewUserDBWizardDBConfiguration_0,
				Messages.H2UadmCreatenewUserDBWizardDBConfiguration_1);
		assertRefused(createPage("ADMIN", "Wrong_123", "Wrong_123"), Messages.H2UadmCreatenewUserDBWizardDBConfiguration_0,
				Messages.H2UadmCreatenewUserDBWizardDBConfiguration_1);
	}

	@Test
	public void validateRefusesNamesAndPasswordsBreakingTheRules() {
		// A space and a hyphen in the name give different texts. The hyphen shares text _12 with
		// the special-character rule for passwords, while "Secret_12" above shows that an
		// underscore passes.
		assertRefused(createPage("AD MIN", "secret123", "secret123"), NAME_ERROR,
				Messages.H2EUadmCreatenewUserDBWizardDBConfiguration_1);
		assertRefused(createPage("AD-MIN", "secret123", "secret123"), NAME_ERROR,
				Messages.H2UadmCreatenewUserDBWizardDBConfiguration_12);
		assertRefused(createPage("ADMIN", "", ""), PASSWORD_ERROR, Messages.H2UadmCreatenewUserDBWizardDBConfiguration_5);
		assertRefused(createPage("ADMIN", "secret123", "secret124"), PASSWORD_ERROR,
				Messages.H2UadmCreatenewUserDBWizardDBConfiguration_7);
		// The six-character "short1" is refused while the nine-character "secret123" passes, so
		// the minimum length lies between seven and nine.
		assertRefused(createPage("ADMIN", "short1", "short1"), PASSWORD_ERROR, Messages.H2UadmCreatenewUserDBWizardDBConfiguration_9);
		assertRefused(createPage("ADMIN", "secret 123", "secret 123"), PASSWORD_ERROR,
				Messages.H2UadmCreatenewUserDBWizardDBConfiguration_11);
		assertRefused(createPage("ADMIN", "secret-123", "secret-123"), PASSWORD_ERROR,
				Messages.H2UadmCreatenewUserDBWizardDBConfiguration_12);
	}

	@Test
	public void encryptionGroupShowsOnlyWhenEnabledAndHasItsOwnRules() {
		createPage();
		// Without encryption a page has four text fields: IP, name, password and confirmation.
		assertEquals(4, find(this.shell, Text.class).size());

		PREFS.setValue("uadm.db.encryption", true);
		createPage();
		// The shell still holds the first page's four fields, so the second page adds six: the
		// same four plus the encryption password and its confirmation.
		assertEquals(4 + 6, find(this.shell, Text.class).size());
		String[] admin = { "ADMIN", "secret123", "secret123" };
		// A lone space is refused as empty (_4), not by the space rule (_10) that "crypt 1234"
		// hits.
		assertRefused(createPage(admin[0], admin[1], admin[2], " ", " "), PASSWORD_ERROR,
				Messages.H2UadmCreatenewUserDBWizardDBConfiguration_4);
		assertRefused(createPage(admin[0], admin[1], admin[2], "crypt1234", "crypt1235"), PASSWORD_ERROR,
				Messages.H2UadmCreatenewUserDBWizardDBConfiguration_6);
		assertRefused(createPage(admin[0], admin[1], admin[2], "crypt 1234", "crypt 1234"), PASSWORD_ERROR,
				Messages.H2UadmCreatenewUserDBWizardDBConfiguration_10);
		assertRefused(createPage(admin[0], admin[1], admin[2], "crypt12", "crypt12"), PASSWORD_ERROR,
				Messages.H2UadmCreatenewUserDBWizardDBConfiguration_8);
		assertRefused(createPage(admin[0], admin[1], admin[2], "crypt.1234", "crypt.1234"), PASSWORD_ERROR,
				Messages.H2UadmCreatenewUserDBWizardDBConfiguration_12);
		assertTrue(createPage(admin[0], admin[1], admin[2], "crypt1234", "crypt1234").validate());
	}

	@Test
	public void summaryFollowsTheFieldsAndHidesPasswords() {
		final CreateNewUserDBConfigurationPage page = createPage("ADMIN", "secret123", "secret123");
		final String[] shown = new String[1];
		// The listener runs on each field change, so the setText below alone refreshes shown[0].
		page.addUpdateListener(() -> shown[0] = page.getSummeryText(false));
		find(this.shell, Text.class).get(1).setText("operator");
		assertTrue(shown[0].contains("localhost"));
		// Only one page is in this shell, so index 1 is the name field, and the summary shows it
		// upper-cased.
		assertTrue(shown[0].contains("OPERATOR"));
		assertFalse(shown[0].contains("secret123"));
		assertTrue(page.getSummeryText(true).contains("secret123"));
	}
}
