package com.obnozo.labimage.core.uadm.db.external;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * Basis der Wizard-Seite, die eine neue Benutzerdatenbank einrichtet.
 */
public abstract class LIDUadmCreatenewUserDBWizardDBConfiguration {

	/** die vom Wizard registrierten Listener fuer Eingabeaenderungen */
	private final List<Runnable> listeners = new ArrayList<Runnable>();

	/**
	 * Duplicates are kept, and such a listener then runs twice per change.
	 */
	public void addUpdateListener(Runnable listener) {
		this.listeners.add(listener);
	}

	/** benachrichtigt alle Listener ueber eine Eingabeaenderung */
	protected void updateListeners() {
		// Runs in registration order on the calling thread; a listener that throws stops the ones
		// after it.
		for (Runnable listener : this.listeners) {
			listener.run();
		}
	}

	public abstract void performFinish() throws Exception;

	public abstract String getDBEnryptionPass();

	public abstract void createControl(Composite parent);

	/**
	 * With showPasswords false the passwords are left out of the text.
	 */
	public abstract String getSummeryText(boolean showPasswords);

	public abstract boolean validate();

	/**
	 * After validate returns false, this holds exactly two entries: the title, then the text.
	 */
	public abstract String[] getValidationErrorText();
}
