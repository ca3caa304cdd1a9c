/*
 * Checked exception that carries only a message and no cause.
 */
package net.util;

public class SicasException extends Exception {

	public SicasException(String mensaje) {
		super(mensaje);
	}
}
