package com.obnozo.labimage.core.db.setup.ui;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.util.PrefUtil;
import org.h2.tools.Server;
import org.junit.After;
import org.junit.Before;

/**
 * What the LabImage host gives the pages: a preference store and a display; and a fresh H2 TCP server per test.
 */
public abstract class UadmTestSupport {

	/**
	 * One store for all tests, reset to defaults before each one.
	 */
	protected static final PreferenceStore PREFS = new PreferenceStore();

	static {
		// Set in the static initializer, so the pages find this store before any test creates
		// them.
		PrefUtil.setUICallback(new PrefUtil.ICallback() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return PREFS;
			}

			@Override
			public void savePreferences() {
			}
		});
	}

	protected Server server;
	protected int port;
	protected Shell shell;

	@Before
	public void startServer() throws Exception {
		this.port = freePort();
		// A new temporary base directory, so each test starts with no databases.
		this.server = Server.createTcpServer("-tcpPort", String.valueOf(this.port), "-baseDir",
				Files.createTempDirectory("uadm").toString()).start();
		// Clears values left over from earlier tests.
		for (String key : PREFS.preferenceNames()) {
			PREFS.setToDefault(key);
		}
		// Static flags would otherwise carry over into the next test.
		UadmDatabaseConfigurator.debugMode = false;
		CreateNewUserDBConfigurationPage.overrideFlag = false;
		this.shell = new Shell(Display.getDefault());
	}

	@After
	public void stopServer() {
		this.shell.dispose();
		this.server.stop();
	}

	protected static int freePort() throws IOException {
		// Port 0 lets the system pick a free port; the socket closes so the server can bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** the controls of a type below a composite, in the order of the page */
	@SuppressWarnings("unchecked")
	protected static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		// Depth first, each parent before its children, which follows the order in which the page
		// creates its controls.
		List<T> found = new ArrayList<T>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add((T) child);
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	/** fills the login page as a user would and stores its settings, as the host does on OK */
	protected LoginConfigurationPage login(String ip, String name, String password) {
		LoginConfigurationPage page = new LoginConfigurationPage();
		page.createControl(this.shell);
		List<Text> texts = find(page.getControl(), Text.class);
		texts.get(0).setText(ip);
		texts.get(1).setText(name);
		texts.get(2).setText(password);
		// Points the page at this test's server.
		find(page.getControl(), Spinner.class).get(0).setSelection(this.port);
		page.persistPropertiestoPreferenceStore();
		return page;
	}

	/** a create page in the shell, its fields after the IP filled in order: name, password, confirmation, encryption password, confirmation */
	protected CreateNewUserDBConfigurationPage createPage(String... fields) {
		CreateNewUserDBConfigurationPage page = new CreateNewUserDBConfigurationPage();
		// Its own composite, so find sees only this page's controls when several pages share the
		// shell.
		Composite parent = new Composite(this.shell, SWT.NONE);
		page.createControl(parent);
		List<Text> texts = find(parent, Text.class);
		texts.get(0).setText("localhost");
		for (int i = 0; i < fields.length; i++) {
			// fields start at the second text field, since the first always gets localhost.
			texts.get(i + 1).setText(fields[i]);
		}
		find(parent, Spinner.class).get(0).setSelection(this.port);
		return page;
	}
}
