/*
 * Builds a wizard page that collects a database host, a port, an administrator name and password
 * and, when a preference enables it, an encryption password with its confirmation. Every text
 * field and the port spinner register an UpdateListener, so each edit calls the inherited
 * updateListeners. validate checks the fields in a fixed order, stops at the first failure and
 * stores a title and a message that getValidationErrorText hands out. Once every field passes,
 * validate writes the connection settings to the platform preference store, passes the admin
 * password to LIPasswordManager and lets the configurator's database state decide the result.
 * createControl must run before validate or getSummeryText, because both read the widgets it
 * creates.
 */
package com.obnozo.labimage.core.db.setup.ui;

import com.obnozo.labimage.core.db.external.LIDbStateType;
import com.obnozo.labimage.core.db.external.LIPasswordManager;
import com.obnozo.labimage.core.db.external.Messages;
import com.obnozo.labimage.core.uadm.db.external.LIDUadmCreatenewUserDBWizardDBConfiguration;
import com.obnozo.labimage.core.uadm.db.external.LIUADMDatabaseTempConfigurationProvider;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class CreateNewUserDBConfigurationPage extends LIDUadmCreatenewUserDBWizardDBConfiguration {
	private Text ipText;
	private Text encryptionPasswordText;
	private Text encryptionPasswordConfirmText;
	private Spinner portSpinner;
	/**
	 * Used only in validate, and only after the connection settings have been written.
	 */
	private UadmDatabaseConfigurator structureChecker = new UadmDatabaseConfigurator();
	/**
	 * Holds a title at index 0 and a message at index 1. It is replaced on each validate call and
	 * stays null until the first call.
	 */
	private String[] validationErrors;
	private Text adminNameText;
	private Text adminPasswordText;
	private Text adminPasswordConfirmText;
	/**
	 * Static, so it is shared by all instances and with LoginConfigurationPage, which may set it.
	 * createControl and validate each copy it into a local variable at entry.
	 */
	public static boolean overrideFlag=false;
	/**
	 * Index 1 names the boolean preference that turns on the encryption fields. Index 5 is the
	 * regular expression that the name and the passwords must match in full. Indexes 0, 2, 3 and 4
	 * are preference keys written by validate.
	 */
	private static final String[] STRINGS;

	static{
		// Built once at class load. The positions are fixed indexes used throughout the class, so
		// reordering the array changes which key each lookup uses.
		STRINGS = new String[] { decrypt("V1R\032\023G2\030\036M"), decrypt("V1R\032\023G2\030\022S@\"O\007IJ?X"), decrypt("V1R\032\023G2\030\002NF\""), decrypt("V1R\032\023G2\030\007RQ$"), decrypt("V1R\032"), decrypt("x\021\033-\\\016*\006Z\004|\015\035") };
	}

	/**
	 * Restores an obfuscated string constant by XOR-ing each char with a five-step key.
	 */
	private static String decrypt(String value) {
		char[] chars = value.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			// The key depends on the position modulo 5, so the pattern repeats every five chars:
			// index 7 gives 7 % 5 = 2 and key 54. Because XOR is its own inverse, applying the
			// same keys twice returns the input.
			switch (index % 5) {
				case 0:
					key = 35;
					break;
				case 1:
					key = 80;
					break;
				case 2:
					key = 54;
					break;
				case 3:
					key = 119;
					break;
				default:
					key = 61;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		// Interning returns the single canonical instance for equal contents.
		return new String(chars).intern();
	}

	/**
	 * Nothing happens on finish, because validate already writes the settings and the password.
	 */
	@Override
	public void performFinish() throws Exception {
	}

	@Override
	public String getDBEnryptionPass() {
		// ohne Verschluesselungseinstellungen gibt es kein Passwortfeld
		return encryptionPasswordText == null ? "" : encryptionPasswordText.getText();
	}

	@Override
	public void createControl(Composite parent) {
		// Copied so that the check at the end of the method uses the value as it was on entry.
		final boolean overrideFlag=CreateNewUserDBConfigurationPage.overrideFlag;
		Composite panel = new Composite(parent, SWT.NONE);
		// Three columns: a label, then a field spanning two columns, or the port spinner followed
		// by a filler label.
		panel.setLayout(new GridLayout(3, false));
		panel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label ipLabel = new Label(panel, SWT.NONE);
		ipLabel.setText(Messages.DBConfiguration_IPLabel);
		ipText = new Text(panel, SWT.BORDER);
		ipText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		// Prefills the host from the temporary configuration under STRINGS[0], the same key that
		// validate later writes to the preference store.
		ipText.setText(LIUADMDatabaseTempConfigurationProvider.getValue(STRINGS[0]));
		ipText.addModifyListener(new UpdateListener(this));

		Label portLabel = new Label(panel, SWT.NONE);
		portLabel.setText(Messages.DBConfiguration_PortLabel);
		portSpinner = new Spinner(panel, SWT.BORDER);
		portSpinner.addModifyListener(new UpdateListener(this));
		// The maximum is raised before the selection is set. SWT's Spinner defaults to a maximum
		// of 100 and would otherwise clamp 9092 down to 100. The range 1 to 65535 covers all TCP
		// ports.
		portSpinner.setMaximum(65535);
		portSpinner.setMinimum(1);
		portSpinner.setSelection(9092);

		// An empty label fills the third column beside the spinner.
		new Label(panel, SWT.NONE);

		GridLayout adminGroupLayout = new GridLayout();
		adminGroupLayout.verticalSpacing = 15;
		Composite adminGroup = new Composite(panel, SWT.NONE);
		adminGroup.setLayout(adminGroupLayout);
		adminGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		{
			Group group = new Group(adminGroup, SWT.NONE);
			group.setLayout(new GridLayout(2, false));
			group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
			group.setText(Messages.Access_Admin);
			{
				Label nameLabel = new Label(group, SWT.NONE);
				nameLabel.setText(Messages.Name);
				this.adminNameText = new Text(group, SWT.BORDER);
				this.adminNameText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
				this.adminNameText.addVerifyListener(new VerifyListener() {				
					@Override
					public void verifyText(VerifyEvent e) {
						// Upper-cases typed or pasted text before it is inserted: typing "admin"
						// stores "ADMIN". validate then checks the upper-cased text against the
						// allowed pattern.
						e.text = e.text.toUpperCase();						
					}
				});
			}
			{
				Label passwordLabel = new Label(group, SWT.NONE);
				passwordLabel.setText(Messages.Password);
				this.adminPasswordText = new Text(group, SWT.PASSWORD | SWT.BORDER);
				this.adminPasswordText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			}
			{
				Label passwordConfirmLabel = new Label(group, SWT.NONE);
				passwordConfirmLabel.setText(Messages.DBConfiguration_AdminPassLabel1);
				this.adminPasswordConfirmText = new Text(group,  SWT.PASSWORD | SWT.BORDER);
				this.adminPasswordConfirmText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			}

			// Registered only after all three admin fields exist.
			adminPasswordText.addModifyListener(new UpdateListener(this));
			adminPasswordConfirmText.addModifyListener(new UpdateListener(this));
			adminNameText.addModifyListener(new UpdateListener(this));

		}

		ipText.addModifyListener(new UpdateListener(this));

		// The encryption settings only appear if they are enabled in the preferences
		if (PlatformUI.getPreferenceStore().getBoolean(STRINGS[1])) {
			// Placed in the same container as the admin group, below it.
			Group group = new Group(adminGroup, SWT.NONE);
			group.setLayout(new GridLayout(2, false));
			group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			group.setText(Messages.Access_Encryption);
			{
				Label encryptionPasswordLabel = new Label(group, SWT.NONE);
				encryptionPasswordLabel.setText(Messages.DBConfiguration_EnrcyptionPasswordLabel1);
				this.encryptionPasswordText = new Text(group, SWT.PASSWORD | SWT.BORDER);
				this.encryptionPasswordText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
				encryptionPasswordText.addModifyListener(new UpdateListener(this));
			}
			{
				Label encryptionPasswordConfirmLabel = new Label(group, SWT.NONE);
				encryptionPasswordConfirmLabel.setText(Messages.DBConfiguration_AdminPassLabel1);
				this.encryptionPasswordConfirmText = new Text(group,  SWT.PASSWORD | SWT.BORDER);
				this.encryptionPasswordConfirmText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
				encryptionPasswordConfirmText.addModifyListener(new UpdateListener(this));
			}
		}
		if(overrideFlag)
		{
			// Flips the configurator's static debugMode on each createControl call made while the
			// flag is set.
			UadmDatabaseConfigurator.debugMode=!UadmDatabaseConfigurator.debugMode;
		}
	}

	private class UpdateListener implements ModifyListener {

		private CreateNewUserDBConfigurationPage owner;

		public UpdateListener(final CreateNewUserDBConfigurationPage owner) {
			this.owner = owner;
		}

		@Override
		public void modifyText(final ModifyEvent event) {
			owner.updateListeners();
		}
	}

	@Override
	public String getSummeryText(boolean showPasswords) {
		StringBuffer buffer = new StringBuffer();

		final String sep = "\t";

		buffer.append(NLS.bind(Messages.CreateNewUserDBWizard_SummaryText_ip, this.ipText.getText()));
		buffer.append('\n');
		buffer.append(NLS.bind(sep + Messages.CreateNewUserDBWizard_SummaryText_Adminname, this.adminNameText.getText()));
		buffer.append('\n');
		// When showPasswords is false, a hint replaces the password.
		buffer.append(NLS.bind(sep + Messages.CreateNewUserDBWizard_SummaryText_AdminPW, showPasswords ? this.adminPasswordText.getText() : Messages.PlainTextHint));
		buffer.append('\n');
		// Goes through getDBEnryptionPass, so it shows an empty value when the encryption fields
		// were never created.
		buffer.append(NLS.bind(sep + Messages.CreateNewUserDBWizard_SummaryText_Encryptionkey, showPasswords ? this.getDBEnryptionPass() : Messages.PlainTextHint));

		return buffer.toString();
	}

	/**
	 * depending on the status of the DB the Errormessage will be another.
	 * If an Error Occoure, this Method will return false.
	 * 
	 * @return true, if all information are correct.
	 */
	@Override
	public boolean validate() {
		// Local copy read once, so the state switch below sees the value from method entry.
		final boolean overrideFlag=CreateNewUserDBConfigurationPage.overrideFlag;	
		final String allowedCharacters = STRINGS[5];

		// A fresh array on each call keeps messages from an earlier call from surviving.
		this.validationErrors = new String[2];
		// Trimmed, so a name of only spaces counts as empty.
		if (this.adminNameText.getText().trim().isEmpty()) {
			this.validationErrors[0] = Messages.Access_Admin + " " + Messages.Error;
			this.validationErrors[1] = Messages.H2EUadmCreatenewUserDBWizardDBConfiguration_0;
			return false;
		}

		// check if name contains space char
		if (this.adminNameText.getText().indexOf(' ') != -1) {
			this.validationErrors[0] = Messages.Access_Admin + " " + Messages.Error;
			this.validationErrors[1] = Messages.H2EUadmCreatenewUserDBWizardDBConfiguration_1;
			return false;
		}
		// String.matches requires the whole text to match the pattern, not just a part of it.
		if(!(this.adminNameText.getText().matches(allowedCharacters))){
			this.validationErrors[0] = Messages.Access_Admin + " " + Messages.Error;
			this.validationErrors[1] = Messages.H2UadmCreatenewUserDBWizardDBConfiguration_12;
			return false;
		}


		if (this.adminPasswordText.getText().trim().isEmpty()) {
			this.validationErrors[0] = Messages.H2UadmCreatenewUserDBWizardDBConfiguration_3;
			this.validationErrors[1] = Messages.H2UadmCreatenewUserDBWizardDBConfiguration_5;
			return false;
		}

		// check if both admin passwords are equal
		if (!this.adminPasswordText.getText().equals(adminPasswordConfirmText.getText())) {
			this.validationErrors[0] = Messages.H2UadmCreatenewUserDBWizardDBConfiguration_3;
			this.validationErrors[1] = Messages.H2UadmCreatenewUserDBWizardDBConfiguration_7;
			return false;
		}

		// check if admin password has at least sufficient length
		if (this.adminPasswordText.getText().trim().length() < 8) {
			this.validationErrors[0] = Messages.H2UadmCreatenewUserDBWizardDBConfiguration_3;
			this.validationErrors[1] = Messages.H2UadmCreatenewUserDBWizardDBConfiguration_9;
			return false;
		}

		// check if admin password contains space char
		if (this.adminPasswordText.getText().indexOf(' ') != -1) {
			this.validationErrors[0] = Messages.H2UadmCreatenewUserDBWizardDBConfiguration_3;
			this.validationErrors[1] = Messages.H2UadmCreatenewUserDBWizardDBConfiguration_11;
			return false;
		}

		if(!(this.adminPasswordText.getText().matches(allowedCharacters))){
			this.validationErrors[0] = Messages.H2UadmCreatenewUserDBWizardDBConfiguration_3;
			this.validationErrors[1] = Messages.H2UadmCreatenewUserDBWizardDBConfiguration_12;
			return false;
		}

		// if enabled, validate on encryption password
		if (PlatformUI.getPreferenceStore().getBoolean(STRINGS[1])) {
			// encryption password must not be empty
			if (encryptionPasswordText.getText().trim().length() == 0) {
				this.validationErrors[0] = Messages.H2UadmCreatenewUserDBWizardDBConfiguration_3;
				this.validationErrors[1] = Messages.H2UadmCreatenewUserDBWizardDBConfiguration_4;
				return false;
			}
			// check if both encryption passwords are equal
			if (!this.encryptionPasswordText.getText().equals(encryptionPasswordConfirmText.getText())) {
				this.validationErrors[0] = Messages.H2UadmCreatenewUserDBWizardDBConfiguration_3;
				this.validationErrors[1] = Messages.H2UadmCreatenewUserDBWizardDBConfiguration_6;
				return false;
			}

			// check if encryption password contains space char
			if (this.encryptionPasswordText.getText().indexOf(' ') != -1) {
				this.validationErrors[0] = Messages.H2UadmCreatenewUserDBWizardDBConfiguration_3;
				this.validationErrors[1] = Messages.H2UadmCreatenewUserDBWizardDBConfiguration_10;
				return false;
			}

			// check if encryption password has at least sufficient length
			if (this.encryptionPasswordText.getText().trim().length() < 8) {
				this.validationErrors[0] = Messages.H2UadmCreatenewUserDBWizardDBConfiguration_3;
				this.validationErrors[1] = Messages.H2UadmCreatenewUserDBWizardDBConfiguration_8;
				return false;
			}
			
			if(!(this.encryptionPasswordText.getText().matches(allowedCharacters))){
				this.validationErrors[0] = Messages.H2UadmCreatenewUserDBWizardDBConfiguration_3;
				this.validationErrors[1] = Messages.H2UadmCreatenewUserDBWizardDBConfiguration_12;
				return false;
			}
		}

		// Reached only when every field check has passed. This key is stored with itself as its
		// value.
		PlatformUI.getPreferenceStore().setValue(STRINGS[4], STRINGS[4]);
		PlatformUI.getPreferenceStore().setValue(STRINGS[3], this.portSpinner.getText());
		PlatformUI.getPreferenceStore().setValue(STRINGS[0], this.ipText.getText());
		PlatformUI.getPreferenceStore().setValue(STRINGS[2], this.adminNameText.getText());
		// The password goes to LIPasswordManager and is not put into the preference store.
		LIPasswordManager.setUadmDatabaseAccessPassword(this.adminPasswordText.getText());
		// Runs after the settings above have been stored.
		LIDbStateType state = this.structureChecker.checkUADMUserStructure();
		switch (state) {
			// A working connection breaks out to the tail, which returns false with messages _0
			// and _1.
			case DATABASE_CONNECTION_OK :
				break;
			case DATABASE_NOT_FOUND :
				// This is the only path that returns true. validationErrors then holds two nulls.
				return true;
			case WRONG_USER_OR_PASSWORD :
				this.validationErrors = new String[2];
				this.validationErrors[0] = Messages.H2UadmCreatenewUserDBWizardDBConfiguration_0;
				this.validationErrors[1] = Messages.H2UadmCreatenewUserDBWizardDBConfiguration_1;
				// With the flag set, control falls to the tail, which still returns false but with
				// message _2.
				if(overrideFlag)
				{
					break;
				}
				return false;
			// Any other state returns false with message _2.
			default :
				this.validationErrors = new String[2];
				this.validationErrors[0] = Messages.H2UadmCreatenewUserDBWizardDBConfiguration_0;
				this.validationErrors[1] = Messages.H2UadmCreatenewUserDBWizardDBConfiguration_2;
				return false;
		}
		// Reached from DATABASE_CONNECTION_OK, or from WRONG_USER_OR_PASSWORD with the flag set.
		// Both paths return false.
		this.validationErrors = new String[2];
		this.validationErrors[0] =  Messages.H2UadmCreatenewUserDBWizardDBConfiguration_0;
		this.validationErrors[1] = Messages.H2UadmCreatenewUserDBWizardDBConfiguration_1;
		if(overrideFlag)
		{
			this.validationErrors = new String[2];
			this.validationErrors[0] =  Messages.H2UadmCreatenewUserDBWizardDBConfiguration_0;
			this.validationErrors[1] = Messages.H2UadmCreatenewUserDBWizardDBConfiguration_2;
		}
		return false;
	}

	@Override
	public String[] getValidationErrorText() {
		// Returns null before the first validate call. After a true result, both entries are null.
		return this.validationErrors;
	}
}
