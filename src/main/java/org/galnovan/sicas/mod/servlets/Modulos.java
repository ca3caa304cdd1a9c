/*
 * Servlet that reads a serialized request object from an application/octet-stream body, recovers
 * the user session for it, checks that the ON_LINE state is available, and passes the request to
 * DelegadoModulos. Once doActionObject runs, one object is written back: the delegate's result,
 * the request carrying an error code, or a new InfoProceso marked ERROR_COMUNICACION. GET and POST
 * take the same path. Any other content type is at most logged.
 */
package org.galnovan.sicas.mod.servlets;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import local.seguridad.InterfaceSesionUsuario;
import local.util.Debug;
import local.util.FactoriaEstados;

import net.obj.InfoProceso;
import net.servidor.util.ControlIO;
import net.util.SicasException;

import org.apache.log4j.Logger;
import org.galnovan.sicas.mod.delegados.DelegadoModulos;

/**
 * SingleThreadModel asks the container not to run this instance's service method on more than one
 * thread at a time.
 */
public class Modulos extends HttpServlet implements SingleThreadModel{
	Logger myLog = Logger.getLogger(this.getClass());

  
/* Caso : Se esta realizando una transaccion de una Accion. */
/* ======================================================== */
    private void doActionObject(HttpServletRequest req, HttpServletResponse resp)
    {
		Object retorno = null;
        Object objEntrada = null;
		InterfaceSesionUsuario sesionUsuario = null;
		
        try { 
        	// The session is still null at this point, so the input stream is read without one.
        	objEntrada = ControlIO.leerInputStreamCliente(req, sesionUsuario);        	
            if (!(objEntrada instanceof InfoProceso)) {
                // A plain Exception lands in the Throwable handler below and produces the
                // ERROR_COMUNICACION reply.
                throw new Exception();
            }   
          
			sesionUsuario = ControlIO.recuperaSesionUsuario(req, (InfoProceso)objEntrada);			
            if (sesionUsuario==null) {
                if (myLog.isDebugEnabled()) myLog.debug("No existe sesion de usuario!!");
                throw new Exception();
            }   

			
			if (!FactoriaEstados.estadoDisponible("ON_LINE", false)) {
	        	// A SicasException is answered with the client's own request plus the ON_LINE
	        	// error code, while other failures replace the request entirely.
	        	throw new SicasException("Estado no disponible:ON_LINE");
			}

			myLog.info("Llamando a delegado modulos!");
            DelegadoModulos dm = new DelegadoModulos();
                       
            retorno = dm.procesa((InfoProceso)objEntrada, sesionUsuario);
		                                                				
            
        } catch (SicasException se) {
            Debug.error(this, se);
			InfoProceso ip = (InfoProceso)objEntrada;
			ip.setInterfaceTV(sesionUsuario);
			ip.getMapaMsgErrores().addError(FactoriaEstados.getCodigoError("ON_LINE"));
			retorno = ip;
        
        } catch (Throwable e ){
            Debug.error(this, e);
            // The reply is built from empty strings and the ERROR_COMUNICACION value, not from the
            // client's request.
            retorno = new InfoProceso("","", "ERROR_COMUNICACION","", null);
            
        }
        // Enviamos la respuesta
        ControlIO.escribirObject2Cliente(resp, retorno, sesionUsuario, 0);
		return;
	}


/* ************************************************* */
/* Metodo que controla si la llamada es un JavaBean
/* o un simple Stream. Verificando el MIME del 
/* HttpServletRequest.
 * ************************************************* */    
    public void doAction(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        String tipoContenido = request.getContentType();
        // The content type has to match exactly, so a value with parameters, such as a charset
        // suffix, falls through to the log branch.
        if ("application/octet-stream".equals(tipoContenido))
            doActionObject(request, response);
        else
            if (Debug.isMensajeEnabled())
                Debug.mensaje(this, "La petición no es correcta");
    }  
 /* ************************************************** */
 /* Metodos que sobreescriben el get y post del objeto */
 /* HttpServlet.
  * ************************************************** */ 
    public void doGet(HttpServletRequest request,
                      HttpServletResponse response)
        throws ServletException, IOException {

        doAction(request, response);

    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doAction(request, response);
    }

}
