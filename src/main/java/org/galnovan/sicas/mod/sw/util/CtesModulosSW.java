/*
 * Holds string constants; interface fields are implicitly public, static and final.
 */
package org.galnovan.sicas.mod.sw.util;

public interface CtesModulosSW {
	// definiciones de wssw
	public static final String SW_INSCRIPCION_DEM = "INSCRIPCION_WEB";
	public static final String CMD_CONSULTA = "CONSULTA";
}
