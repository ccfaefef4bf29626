/*
 * Holds fixed log texts that callers share as string constants.
 */
package com.obnozo.labimage.core.logging.external;

/**
 * Texte der Log-Eintraege.
 */
public class LILogMessages {

	public static final String ERROR_UNSPECIFIEDEXCEPTION = "Unspecified exception";
}
