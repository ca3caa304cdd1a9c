/*
 * Moves Java-serialized objects over HTTP: one object is read from the request body, the session
 * is taken from inside an InfoProceso, and one object is written back as an octet-stream body.
 */
package net.servidor.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import local.seguridad.InterfaceSesionUsuario;
import net.obj.InfoProceso;

import org.apache.log4j.Logger;

/**
 * Lectura y escritura de los objetos serializados que se cruzan con el cliente.
 */
public class ControlIO {
	static Logger myLog = Logger.getLogger(ControlIO.class);

	public static Object leerInputStreamCliente(HttpServletRequest req, Object sesion) throws IOException, ClassNotFoundException {
		// A body that is not a serialization stream makes this constructor throw IOException; an
		// unknown class in the stream gives ClassNotFoundException.
		ObjectInputStream entrada = new ObjectInputStream(req.getInputStream());
		return entrada.readObject();
	}

	/**
	 * The session comes from the InfoProceso itself; nothing is read from the request.
	 */
	public static InterfaceSesionUsuario recuperaSesionUsuario(HttpServletRequest req, InfoProceso ip) {
		return ip.getInterfaceTV();
	}

	public static void escribirObject2Cliente(HttpServletResponse resp, Object objeto, Object sesion, int tipo) {
		try {
			// Set before the output stream is obtained, so the header goes out with the body.
			resp.setContentType("application/octet-stream");
			ObjectOutputStream salida = new ObjectOutputStream(resp.getOutputStream());
			salida.writeObject(objeto);
			// Closing flushes the buffered object bytes to the client. IO failures are only
			// logged, so callers never see an exception.
			salida.close();
		} catch (IOException e) {
			myLog.error("escribirObject2Cliente(). No se ha podido enviar la respuesta", e);
		}
	}
}
