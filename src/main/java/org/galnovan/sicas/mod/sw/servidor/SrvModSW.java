/*
 * Sends an SW-module request to the handler for its process name and returns the resulting request
 * object. An exception from dispatch is logged and becomes the error code ERDEM0002 on the request
 * held at that moment, and that request is returned.
 */
package org.galnovan.sicas.mod.sw.servidor;

import local.seguridad.InterfaceSesionUsuario;

import net.interfaces.InterfaceInfoProceso;

import org.apache.log4j.Logger;
import org.galnovan.sicas.mod.sw.servidor.dem.SrvInscripcionSW;
import org.galnovan.sicas.mod.sw.util.CtesModulosSW;

public class SrvModSW {
		
		Logger myLog = Logger.getLogger(this.getClass());
		
		InterfaceInfoProceso m_iip ;
		InterfaceSesionUsuario m_isu ;		
		
		public SrvModSW(InterfaceInfoProceso _iip, InterfaceSesionUsuario _isu){
			m_iip = _iip;
			m_isu = _isu;
		}
		
		public InterfaceInfoProceso realizaAccion(){
		 try {
			    if (myLog.isInfoEnabled()) myLog.info("Llego a servidor ");
				String proceso = m_iip.getProceso();
				if(proceso.equals(CtesModulosSW.SW_INSCRIPCION_DEM)){
					m_iip = new SrvInscripcionSW(m_iip, m_isu).realizaAccion();
				}else{
					// An unknown process name is only logged, and the request comes back
					// unchanged.
					if (myLog.isInfoEnabled()) myLog.info("Peticion no reconocida");
				}
		 		}catch (Exception e){
		 		  myLog.error("realizaAccion(). Excepción.\n m_iip.getProceso():" + m_iip.getProceso(), e);
		 		  m_iip.getMapaMsgErrores().addError("ERDEM0002");
			    }		
			return m_iip;	
		}
		 

}
