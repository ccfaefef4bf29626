/*
 * Builds a login form with host, port, user name and password, and fills the host, port and name
 * from the platform preference store. persistPropertiestoPreferenceStore writes those three values
 * back under the same keys and passes the password to LIPasswordManager; the password is never
 * read from or written to the store. getControl returns null until createControl has run.
 * createControl also reads CreateNewUserDBConfigurationPage's static flag, and while the
 * configurator's debugMode is set, stores its negation.
 */
package com.obnozo.labimage.core.db.setup.ui;

import com.obnozo.labimage.core.db.external.LIPasswordManager;
import com.obnozo.labimage.core.db.external.Messages;
import com.obnozo.labimage.core.uadm.db.external.LIUadmLoginConfiguration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class LoginConfigurationPage extends LIUadmLoginConfiguration {
	/**
	 * Package-private, and null until createControl assigns it.
	 */
	Composite panel;
	private Text ipText;
	private Text nameText;
	private Text passwordText;
	private Spinner portSpinner;
	private static final String[] STRINGS;

	static {
		// Index 0 is the host key, 2 the name key, 3 the port key, and 1 a key that is written
		// with itself as its value.
		STRINGS = new String[] { decrypt("\000!\021Ig\021\"[M9"), decrypt("\000!\021I"), decrypt("\000!\021Ig\021\"[Q:\0202"), decrypt("\000!\021Ig\021\"[T&\0074") };
	}

	/**
	 * Restores an obfuscated string constant by XOR-ing each char with a five-step key.
	 */
	private static String decrypt(String value) {
		char[] chars = value.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			// Works the same way as in CreateNewUserDBConfigurationPage, but with a different key
			// table: index 3 gives key 36.
			switch (index % 5) {
				case 0:
					key = 117;
					break;
				case 1:
					key = 64;
					break;
				case 2:
					key = 117;
					break;
				case 3:
					key = 36;
					break;
				default:
					key = 73;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}
	
	
	@Override
	public Composite getControl() {
		return this.panel;
	}

	@Override
	public void createControl(final Composite parent) {
		// Read before building the UI. The toggle at the end stores the negation of this copy.
		final boolean overrideFlag=CreateNewUserDBConfigurationPage.overrideFlag;
		this.panel = new Composite(parent, SWT.NONE);
		GridLayout panelLayout = new GridLayout();
		panelLayout.numColumns = 3;
		this.panel.setLayout(panelLayout);
		GridData panelLayoutData = new GridData(GridData.FILL_HORIZONTAL);
		this.panel.setLayoutData(panelLayoutData);

		// One GridData instance is shared by the host, name and password fields.
		GridData twoColumn = new GridData(GridData.FILL_HORIZONTAL);
		twoColumn.horizontalSpan = 2;

		Label ipLabel = new Label(this.panel, SWT.NONE);
		ipLabel.setText(Messages.DBConfiguration_IPLabel);
		this.ipText = new Text(this.panel, SWT.BORDER);
		ipText.setLayoutData(twoColumn);
		
		Label portLabel = new Label(this.panel, SWT.NONE);
		portLabel.setText(Messages.DBConfiguration_PortLabel);
		
		this.portSpinner = new Spinner(this.panel, SWT.BORDER);
		// The maximum is set before the selection, so SWT's default maximum of 100 does not clamp
		// 9092.
		this.portSpinner.setMaximum(65535);
		this.portSpinner.setMinimum(1);
		this.portSpinner.setSelection(9092);
		// An empty label fills the third column.
		new Label(this.panel, SWT.NONE);
		
		Label nameLabel = new Label(this.panel, SWT.NONE);
		nameLabel.setText(Messages.Name);
		this.nameText = new Text(this.panel, SWT.BORDER);
		this.nameText.setLayoutData(twoColumn);
		nameText.addVerifyListener(new VerifyListener() {			
			@Override
			public void verifyText(VerifyEvent e) {
				// The name is upper-cased as it is typed or pasted, so getUserName returns
				// upper-case text.
				e.text = e.text.toUpperCase();
								
			}
		});
		
		Label passwordLabel = new Label(this.panel, SWT.NONE);
		passwordLabel.setText(Messages.Password);
		this.passwordText = new Text(this.panel, SWT.PASSWORD | SWT.BORDER);
		this.passwordText.setLayoutData(twoColumn);

		// load and apply preferences. Especially the port and the ip will be changed
		loadFromPreferences();

		// Lays out the panel after the fields have been prefilled.
		panel.layout();
		if(UadmDatabaseConfigurator.debugMode)
		{
			CreateNewUserDBConfigurationPage.overrideFlag=!overrideFlag;
		}
	}

	/**
	 * Loads persisted entries for database ip, user name and port and applies them to the GUI fields.
	 */
	private void loadFromPreferences() {
		// A missing key yields JFace's default empty string, which leaves the field blank.
		this.ipText.setText(PlatformUI.getPreferenceStore().getString(STRINGS[0]));
		this.nameText.setText(PlatformUI.getPreferenceStore().getString(STRINGS[2]));

		try {
			// An empty or non-numeric value keeps 9092. The Spinner clamps a number outside 1 to
			// 65535 to the nearest bound.
			this.portSpinner.setSelection(Integer.parseInt(PlatformUI.getPreferenceStore().getString(STRINGS[3])));
		} catch (NumberFormatException e) {
			//conversion error --> ignore
		}
	}

	@Override
	public void persistPropertiestoPreferenceStore() {
		// Written with the key as its own value, alongside the connection settings.
		PlatformUI.getPreferenceStore().setValue(STRINGS[1], STRINGS[1]);
		PlatformUI.getPreferenceStore().setValue(STRINGS[3], this.portSpinner.getText());
		PlatformUI.getPreferenceStore().setValue(STRINGS[0], this.ipText.getText());
		PlatformUI.getPreferenceStore().setValue(STRINGS[2], this.nameText.getText());
		LIPasswordManager.setUadmDatabaseAccessPassword(this.passwordText.getText());
	}

	@Override
	public String getUserName() {
		return this.nameText.getText();
	}
}
