/*
 * Stand-in for the larger program's demand rules: the checks of a consulted demand before an alta.
 */
package net.servidor.reglas.dem;

import java.util.Iterator;

import net.obj.InfoDem;
import net.obj.InfoError;

public class UtilesServidorDem {

	/** Copies the demand's own errors into errores under CAM_ERR; true when it had none. */
	public boolean comprobacionesErroresConsultaParaAlta(InfoDem dem, InfoError errores, String modulo, String proceso, String clave) {
		for (Iterator it = dem.getErrores().iterator(); it.hasNext(); ) {
			errores.addError("CAM_ERR", (String) it.next());
		}
		return dem.getErrores().isEmpty();
	}
}
