/*
 * Runs the setup pages outside the host. One shared PreferenceStore is loaded from uadm.prefs,
 * handed to the pages through PrefUtil, and written back on every change. The chosen page runs in
 * a shell until it is closed. In create mode, Finish validates, performs the page's finish and
 * builds the database; in login mode, OK stores the settings and prints the state. After the
 * window closes, login mode takes commands from standard input through the configurator.
 */
package com.obnozo.labimage.core.db.setup.ui;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.util.PrefUtil;

import com.obnozo.labimage.core.security.external.LIAESEncryptionDecryption;

/**
 * Example, not a test: does the LabImage host's part for the setup pages. It keeps the preferences in
 * uadm.prefs, shows the create or the login page, and after login runs the commands typed on standard input.
 */
public class UadmSetupExample {

	/**
	 * Printed at start and whenever a command lacks words or is unknown.
	 */
	private static final String USAGE = "commands: users, deletable, add NAME PASSWORD REMARKS, delete NAME, "
			+ "password NAME NEWPASSWORD, status NAME TEXT, remarks, state, hibernate, userdb, backup, restore";

	private static final PreferenceStore PREFS = new PreferenceStore("uadm.prefs");

	public static void main(String[] args) throws Exception {
		// Exactly one argument is accepted, either create or login.
		if (args.length != 1 || !(args[0].equals("create") || args[0].equals("login"))) {
			System.out.println("start with create or login");
			return;
		}
		// The store is loaded only when the file exists; on the first start it begins empty.
		if (new File("uadm.prefs").exists()) {
			PREFS.load();
		}
		// Every single property change writes the whole file, so settings persist even if the
		// window is never finished.
		PREFS.addPropertyChangeListener(event -> save());
		// The pages get their store through PrefUtil, so this callback makes them read and save
		// uadm.prefs.
		PrefUtil.setUICallback(new PrefUtil.ICallback() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return PREFS;
			}

			@Override
			public void savePreferences() {
				save();
			}
		});

		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setText("LabImage user database: " + args[0]);
		shell.setLayout(new GridLayout());
		UadmDatabaseConfigurator configurator = new UadmDatabaseConfigurator();
		if (args[0].equals("create")) {
			create(shell, configurator);
		} else {
			login(shell, configurator);
		}
		// The width stays fixed at 520 and the height follows the content; Finish repeats this so
		// wrapped error text fits.
		shell.setSize(shell.computeSize(520, SWT.DEFAULT));
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
		// Commands run only after the display is gone, so they use the stored settings without any
		// UI.
		if (args[0].equals("login")) {
			commands(configurator);
		}
	}

	private static void save() {
		try {
			PREFS.save();
		}
		catch (IOException e) {
			System.out.println("uadm.prefs not saved: " + e.getMessage());
		}
	}

	private static void create(final Shell shell, final UadmDatabaseConfigurator configurator) {
		final CreateNewUserDBConfigurationPage page = new CreateNewUserDBConfigurationPage();
		page.createControl(shell);
		final Label summary = new Label(shell, SWT.WRAP);
		summary.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Shows the summary once now, then after each field change through the update listener.
		summary.setText(page.getSummeryText(false));
		page.addUpdateListener(() -> summary.setText(page.getSummeryText(false)));
		final Label errors = new Label(shell, SWT.WRAP);
		errors.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		Button finish = new Button(shell, SWT.PUSH);
		finish.setText("Finish");
		finish.addListener(SWT.Selection, event -> {
			// Nothing is written until validation passes; the refusal's title and text are shown
			// and printed.
			if (!page.validate()) {
				String[] text = page.getValidationErrorText();
				errors.setText(text[0] + "\n" + text[1]);
				shell.setSize(shell.computeSize(520, SWT.DEFAULT));
				System.out.println(text[0] + "\n" + text[1]);
				return;
			}
			try {
				// Same order as a host wizard: the page finishes first, then the database, the
				// access table and the encrypted access data are created, and finally a copy of
				// the settings is kept. An exception stops the chain and leaves the window open.
				page.performFinish();
				configurator.createNewUserDatabase();
				configurator.createLabImageAccessDataStructure();
				configurator.deployEncryptedLabImageAccessData();
				configurator.overwritePersistentConfiguration();
				System.out.println("created:\n" + page.getSummeryText(false));
				save();
				shell.close();
			}
			catch (Exception e) {
				// String.valueOf turns a null message into the text "null", because Label.setText
				// does not accept null.
				errors.setText(String.valueOf(e.getMessage()));
				System.out.println("error: " + e.getMessage());
			}
		});
	}

	private static void login(final Shell shell, final UadmDatabaseConfigurator configurator) {
		final LoginConfigurationPage page = new LoginConfigurationPage();
		page.createControl(shell);
		Button ok = new Button(shell, SWT.PUSH);
		ok.setText("OK");
		ok.addListener(SWT.Selection, event -> {
			// Stores the typed settings first, so the state check below uses them.
			page.persistPropertiestoPreferenceStore();
			System.out.println(page.getUserName() + ": " + configurator.checkUADMUserStructure());
			shell.close();
		});
	}

	private static void commands(UadmDatabaseConfigurator configurator) throws IOException {
		System.out.println(USAGE);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// Reads until end of input, when readLine returns null.
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			try {
				System.out.println(run(configurator, line.trim()));
			}
			catch (ArrayIndexOutOfBoundsException e) {
				System.out.println(USAGE);
			}
			catch (Exception e) {
				System.out.println("error: " + e.getMessage());
			}
		}
	}

	/** the text after the first count words of a line */
	private static String rest(String line, int count) {
		// Example: rest("status ADMIN on the desk", 2) splits with limit 3 into "status", "ADMIN"
		// and "on the desk", and returns "on the desk" with its inner spaces kept.
		return line.split(" +", count + 1)[count];
	}

	private static Object run(UadmDatabaseConfigurator configurator, String line) throws Exception {
		// The line is already trimmed; an empty line splits to one empty word and falls to the
		// usage.
		String[] words = line.split(" +");
		switch (words[0]) {
			case "users":
				return users(configurator.getAllUadmUsers());
			case "deletable":
				return users(configurator.getAllUadmUsersDeletable());
			case "add":
				// The password is encrypted here, as createAdminUser expects, while the password
				// command below passes it in plain form. Remarks are required, otherwise rest
				// fails and the usage is printed.
				configurator.createAdminUser(words[1], LIAESEncryptionDecryption.encrypt(words[2]), rest(line, 3));
				return "added " + words[1];
			case "delete":
				configurator.deleteUadmUser(words[1]);
				return "deleted " + words[1];
			case "password":
				configurator.changeUadmAdminPassword(words[1], words[2]);
				return "password changed for " + words[1];
			case "status":
				configurator.updateUadmUserStatus(words[1], rest(line, 2));
				return "status set for " + words[1];
			case "remarks":
				return configurator.getUadmAccesRemarks();
			case "state":
				return configurator.checkUADMUserStructure();
			case "hibernate":
				// Properties print as their map text, with the netDb flag added after it.
				return configurator.getUadmHibernateProperties() + " netDb=" + configurator.isNetDb();
			case "userdb":
				// Only checks reachability: a null means the user database cannot be reached, and
				// an open connection is closed right away.
				Connection connection = configurator.getUserDbConnection();
				if (connection == null) {
					return "user database: not connected";
				}
				connection.close();
				return "user database: connected";
			case "backup":
				configurator.overwritePersistentConfiguration();
				return "settings kept";
			case "restore":
				configurator.restorePersistentConfiguration();
				return "settings restored";
			default:
				return USAGE;
		}
	}

	private static String users(List<String[]> users) {
		StringBuilder text = new StringBuilder();
		for (String[] user : users) {
			text.append(user[0]).append(" (").append(user[1]).append(")\n");
		}
		// The count follows the list, so an empty list prints "0 user(s)".
		return text.append(users.size()).append(" user(s)").toString();
	}
}
