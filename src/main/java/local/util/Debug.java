/*
 * Thin log4j helpers: errors and debug texts go to the logger named after the origin object's
 * class, while the debug check reads the root logger.
 */
package local.util;

import org.apache.log4j.Logger;

public class Debug {

	public static void error(Object origen, Throwable t) {
		Logger.getLogger(origen.getClass()).error(t.toString(), t);
	}

	public static boolean isMensajeEnabled() {
		return Logger.getRootLogger().isDebugEnabled();
	}

	public static void mensaje(Object origen, String texto) {
		Logger.getLogger(origen.getClass()).debug(texto);
	}
}
