/*
 * Serializable request and reply object. A client fills modulo, proceso, clave, the payloads and
 * the session. The server reads those fields to choose the work, adds error codes and data, and
 * sends the same type back. Java serialization copies the whole object graph, so each payload and
 * the session must be serializable too.
 */
package net.obj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import local.seguridad.InterfaceSesionUsuario;
import net.interfaces.InterfaceInfoProceso;

/**
 * Peticion y respuesta entre un cliente y los modulos: modulo, proceso, clave (la accion),
 * datos, mapa de errores y la sesion del usuario.
 */
public class InfoProceso implements InterfaceInfoProceso, Serializable {
	private String modulo;
	private String proceso;
	private String clave;
	private String accion;
	/**
	 * Created with the object and never replaced, so getDatos and addDatos share one list;
	 * getDatos hands out this live list, not a copy.
	 */
	private ArrayList datos = new ArrayList();
	/**
	 * Starts empty and is never replaced; an empty map means no errors were recorded, which tests
	 * check with isEmpty.
	 */
	private InfoError mapaMsgErrores = new InfoError();
	/**
	 * May be null when the constructor gets null; the server answers such a request with clave
	 * ERROR_COMUNICACION.
	 */
	private InterfaceSesionUsuario interfaceTV;

	public InfoProceso(String modulo, String proceso, String clave, String accion, InterfaceSesionUsuario interfaceTV) {
		this.modulo = modulo;
		this.proceso = proceso;
		this.clave = clave;
		this.accion = accion;
		this.interfaceTV = interfaceTV;
	}

	public String getModulo() { return modulo; }
	public void setModulo(String modulo) { this.modulo = modulo; }
	public String getProceso() { return proceso; }
	public void setProceso(String proceso) { this.proceso = proceso; }
	public String getClave() { return clave; }
	public List getDatos() { return datos; }
	/**
	 * Throws IndexOutOfBoundsException when indice is outside 0..size-1; replies are read with
	 * index 0 for their first payload.
	 */
	public Object getDatos(int indice) { return datos.get(indice); }
	public void addDatos(Object dato) { datos.add(dato); }
	public InfoError getMapaMsgErrores() { return mapaMsgErrores; }
	public InterfaceSesionUsuario getInterfaceTV() { return interfaceTV; }
	public void setInterfaceTV(InterfaceSesionUsuario interfaceTV) { this.interfaceTV = interfaceTV; }
}
