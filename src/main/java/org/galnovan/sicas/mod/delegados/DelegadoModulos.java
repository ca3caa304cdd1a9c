/*
 * Checks a process request against the user's session with ControlSesion, hands it to the handler
 * for its module, then lets ControlSesion complete whatever object comes back. A request that
 * fails verification is returned as received, with no dispatch and no completion.
 */
package org.galnovan.sicas.mod.delegados;

import local.seguridad.InterfaceSesionUsuario;

import net.interfaces.InterfaceInfoProceso;
import net.obj.InfoProceso;
import net.servidor.util.ControlSesion;

import org.apache.log4j.Logger;
import org.galnovan.sicas.mod.sw.servidor.SrvModSW;
import org.galnovan.sicas.mod.util.CtesModulos;

public class DelegadoModulos {
	InterfaceSesionUsuario iiu = null;
	Logger myLog = Logger.getLogger(this.getClass());
    public InterfaceInfoProceso procesa (InterfaceInfoProceso infoProceso, InterfaceSesionUsuario infoUsuario) throws Exception {
		if ( myLog.isInfoEnabled() ) myLog.info("Procesa");
        ControlSesion cs = new ControlSesion();
        boolean verificado = cs.verificaInfoProceso((InfoProceso)infoProceso, infoUsuario);
        if (!verificado) return infoProceso;
        String modulo = infoProceso.getModulo();
        if(modulo.equals(CtesModulos.MOD_SW)){
        	// The handler's result replaces the request, so the completion step below works on the
        	// object SrvModSW returns and not on the one passed in.
        	infoProceso = new SrvModSW(infoProceso, infoUsuario).realizaAccion();
        } else {
        	if ( myLog.isInfoEnabled() ) myLog.info("Peticion no reconocida"); 
        }
        cs.completaInfoProceso((InfoProceso)infoProceso, infoUsuario);
        return infoProceso;
    }
}
