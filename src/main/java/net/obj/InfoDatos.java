package net.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Datos de una entidad (campo -> valor), si existe y sus errores. Base de InfoPfs e InfoDem.
 */
public class InfoDatos extends HashMap {
	private boolean existe;
	private ArrayList errores = new ArrayList();

	public boolean getExiste() { return existe; }
	public void setExiste(boolean existe) { this.existe = existe; }
	public void addError(String error) { errores.add(error); }
	public List getErrores() { return errores; }
}
