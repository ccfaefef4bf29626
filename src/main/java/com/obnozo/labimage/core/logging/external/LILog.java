/*
 * Wraps a java.util.logging Logger named after the owning class; error logs a message with its
 * cause at SEVERE.
 */
package com.obnozo.labimage.core.logging.external;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Das Logging des LabImage-Projekts ueber java.util.logging.
 */
public class LILog {

	private final Logger logger;

	public LILog(Class<?> owner) {
		this.logger = Logger.getLogger(owner.getName());
	}

	public void error(String message, Throwable cause) {
		this.logger.log(Level.SEVERE, message, cause);
	}
}
