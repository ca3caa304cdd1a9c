package local.util;

import java.io.IOException;
import java.io.InputStream;

public class T3Util {

	/**
	 * Abre un fichero de la aplicacion desde el classpath.
	 * @param aplicacion Aplicacion que pide el fichero
	 * @param ruta Ruta del fichero en el classpath
	 * @throws IOException si el fichero no existe
	 */
	public static InputStream getInputStream(String aplicacion, String ruta) throws IOException {
		InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(ruta);
		if (is == null) {
			throw new IOException("No existe el fichero " + ruta + " de la aplicacion " + aplicacion);
		}
		return is;
	}
}
