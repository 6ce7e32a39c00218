/*
 * Checked exception type that carries no fields or message of its own.
 */
package com.lorlato.autorepeat.exception;

public class PlayListInsertException extends Exception {
	private static final long serialVersionUID = -2745134073159273219L;

}
