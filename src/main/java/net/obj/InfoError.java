package net.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Mapa de errores: campo -> lista de codigos de error. Los errores generales van sin campo (null).
 */
public class InfoError extends HashMap {

	public void addError(String codigo) {
		addError(null, codigo);
	}

	public void addError(String campo, String codigo) {
		List codigos = (List) get(campo);
		if (codigos == null) {
			codigos = new ArrayList();
			put(campo, codigos);
		}
		codigos.add(codigo);
	}
}
