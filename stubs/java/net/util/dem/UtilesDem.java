/*
 * Stand-in for the larger program's demand utilities.
 */
package net.util.dem;

import net.obj.InfoDem;

public class UtilesDem {

	public static void completarDatosRemoto(InfoDem dem) {
		// The stand-in's remote rows come whole from table DEM: there is nothing to fill.
	}
}
