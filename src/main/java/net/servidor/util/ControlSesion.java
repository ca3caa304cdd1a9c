package net.servidor.util;

import local.seguridad.InterfaceSesionUsuario;
import net.obj.InfoProceso;

public class ControlSesion {

	/**
	 * Comprueba que la peticion trae sesion, modulo y proceso.
	 * @return false, con el error en el mapa de errores, si falta alguno.
	 */
	public boolean verificaInfoProceso(InfoProceso ip, InterfaceSesionUsuario isu) {
		if (isu == null || vacio(ip.getModulo()) || vacio(ip.getProceso())) {
			ip.getMapaMsgErrores().addError("ERGEN0002");
			return false;
		}
		return true;
	}

	/** Devuelve la sesion del usuario en la respuesta. */
	public void completaInfoProceso(InfoProceso ip, InterfaceSesionUsuario isu) {
		ip.setInterfaceTV(isu);
	}

	private boolean vacio(String valor) {
		return valor == null || valor.length() == 0;
	}
}
