package org.galnovan.sicas.mod.util;

/**
 * Interface fields are implicitly static final, so MOD_SW is inlined wherever it is referenced.
 */
public interface CtesModulos {
	/**
	 * Validacion para Identificacion del Modulo SICAS WebServices
	 */
	public static final String MOD_SW = "MSW";
}
