/*
 * Checks the login page in both directions. createControl fills the IP, name and port from the
 * preferences. After fields are typed, persistPropertiestoPreferenceStore writes back the
 * upper-cased user, IP, port and database name, and puts the password into LIPasswordManager.
 */
package com.obnozo.labimage.core.db.setup.ui;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import com.obnozo.labimage.core.db.external.LIPasswordManager;

public class LoginConfigurationPageTest extends UadmTestSupport {

	@Test
	public void loadsSettingsAndStoresWhatIsTyped() {
		PREFS.setValue("uadm.db.ip", "dbhost");
		PREFS.setValue("uadm.db.user", "ADMIN");
		// The port is stored as a string and shown as a number in the Spinner.
		PREFS.setValue("uadm.db.port", "9100");
		LoginConfigurationPage page = new LoginConfigurationPage();
		page.createControl(this.shell);
		List<Text> texts = find(page.getControl(), Text.class);
		assertEquals("dbhost", texts.get(0).getText());
		assertEquals("ADMIN", texts.get(1).getText());
		assertEquals(9100, find(page.getControl(), Spinner.class).get(0).getSelection());

		// Text order on the page is IP, name, password.
		texts.get(1).setText("operator");
		texts.get(2).setText("secret123");
		page.persistPropertiestoPreferenceStore();
		assertEquals("OPERATOR", page.getUserName());
		assertEquals("OPERATOR", PREFS.getString("uadm.db.user"));
		assertEquals("dbhost", PREFS.getString("uadm.db.ip"));
		assertEquals("9100", PREFS.getString("uadm.db.port"));
		assertEquals("uadm", PREFS.getString("uadm"));
		assertEquals("secret123", LIPasswordManager.getUadmDatabaseAccessPassword());
	}

	@Test
	public void portThatIsNoNumberKeepsTheDefault() {
		// A port that does not parse leaves the Spinner at 9092.
		PREFS.setValue("uadm.db.port", "none");
		LoginConfigurationPage page = new LoginConfigurationPage();
		page.createControl(this.shell);
		assertEquals(9092, find(page.getControl(), Spinner.class).get(0).getSelection());
	}
}
