/*
 * Contract for the object carried between client and modules: routing fields, an ordered data list
 * and an error map.
 */
package net.interfaces;

import java.util.List;

import net.obj.InfoError;

public interface InterfaceInfoProceso {
	String getModulo();
	void setModulo(String modulo);
	String getProceso();
	void setProceso(String proceso);
	String getClave();
	List getDatos();
	Object getDatos(int indice);
	void addDatos(Object dato);
	InfoError getMapaMsgErrores();
}
