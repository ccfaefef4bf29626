package com.obnozo.labimage.core.uadm.db.external;

import org.eclipse.swt.widgets.Composite;

/**
 * Basis der Anmeldeseite fuer die Uadm-Datenbank.
 */
public abstract class LIUadmLoginConfiguration {

	/**
	 * The composite built by createControl.
	 */
	public abstract Composite getControl();

	public abstract void createControl(Composite parent);

	/** speichert IP, Port, Name und Passwort der Uadm-Datenbank */
	public abstract void persistPropertiestoPreferenceStore();

	/**
	 * LoginConfigurationPage returns the name upper-cased, e.g. operator as OPERATOR.
	 */
	public abstract String getUserName();
}
