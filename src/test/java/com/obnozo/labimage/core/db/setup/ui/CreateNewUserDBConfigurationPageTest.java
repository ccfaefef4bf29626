package com.obnozo.labimage.core.db.setup.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.obnozo.labimage.core.db.external.Messages;

public class CreateNewUserDBConfigurationPageTest extends UadmTestSupport {

	@Test
	public void validateRefusesEmptyAdministratorName() {
		CreateNewUserDBConfigurationPage page = createPage("", "secret123", "secret123");
		assertFalse(page.validate());
		assertArrayEquals(new String[] { Messages.Access_Admin + " " + Messages.Error,
				Messages.H2EUadmCreatenewUserDBWizardDBConfiguration_0 }, page.getValidationErrorText());
	}
}
