/*
 * Servlet whose init loads key/value pairs from a configuration stream into JVM system properties
 * and sets the log4j MDC fields used in log output. Its destroy method logs the shutdown and
 * removes those MDC fields. GET and POST requests get no handling. A failure while reading the
 * configuration is logged and swallowed, so the servlet still starts.
 */
package org.galnovan.sicas.mod.servlets;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import local.util.T3Util;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.galnovan.sicas.config.SicasConfigurador;

public class InitModulos extends HttpServlet{
     Logger myLog  = null;
	
    /**
    * Inicializa el servlet.
    * @param config ServletConfig.
    * @exception ServletException
    */
    public void init (ServletConfig config) throws ServletException {
        super.init();
        myLog = Logger.getLogger(this.getClass());

        SicasConfigurador sicasConfig = SicasConfigurador.getInstancia();
        String server_name = sicasConfig.getNombreInstancia();

        // MDC values belong to the current thread, so these fields label the log lines written by
        // the thread running init. Empty strings fill the fields that have no value at startup.
        MDC.put("Server", server_name);
        MDC.put("UserId", "0");
        MDC.put("UserLog", "init_modulos");
        MDC.put("Modulo", "");
        MDC.put("Proceso", "");
        MDC.put("Clave", "");
        
        
      /** Carga las variables de los modulos. */  
      try {
             
		InputStream isFichero = T3Util.getInputStream("modulos", "conf/modulos.conf");
		try {
			// The returned Properties object is not kept; afterwards the loaded values are reached
			// through System.getProperty.
			loadProperties(isFichero, "modulos_sicas");
		} finally {
			// The inner finally closes the stream even when loading fails; the outer catch then
			// logs the failure.
			isFichero.close();
		}
			
		myLog.info("Modulos SICAS disponibles en " + server_name);
		  	  	
	  } catch (Exception e) {
	  	myLog.info("\n\n Modulos Sicas : No se han podido cargar correctamente todas las variables de los modulos.\n\n");
		myLog.error(e);
	  }	

    }

    public void destroy() {
		
	   SicasConfigurador sicasConfig = SicasConfigurador.getInstancia();
	   String server_name = sicasConfig.getNombreInstancia();  

	   myLog.fatal("Modulos SICAS detenidos en " + server_name);  

	   // Remover campos
        MDC.remove("Server");
        MDC.remove("UserId");
        MDC.remove("UserLog");
        MDC.remove("Modulo");
        MDC.remove("Proceso");
        MDC.remove("Clave");
	 }	

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
	}
    
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
	}
	
    /**
     * Rellenar las properties con los valores del fichero indicado.
     * @param fichero Archivo que se desea cargar como properties
     * @param id Identificador para saber en el log de donde se carga la propiedad
     * @return la lista de propiedades
     * @throws IOException
     */
    private Properties loadProperties(InputStream fichero, String id) throws IOException {
        Properties parametros = new Properties();
        parametros.load(fichero);
		for (Enumeration claves = parametros.propertyNames(); claves.hasMoreElements(); ) {
			String clave = (String) claves.nextElement();
			String valor = parametros.getProperty(clave);
			// Keys and values are trimmed before being set. A line such as "a = b " gives key "a"
			// and value "b ", because Properties.load drops whitespace around the separator but
			// keeps trailing spaces on the value; the trim then makes the value "b".
			System.setProperty(clave.trim(), valor.trim());
			myLog.info("(" + id + ") System property : " + clave.trim() + " = " + valor.trim());
		}
        return parametros;
    }	
    
}
