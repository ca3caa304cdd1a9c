/*
 * Hands out a new JNDI InitialContext on each call, built from the default naming environment.
 */
package local.util;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class FactoriaConexiones {

	public static Context getInitialContext() throws NamingException {
		return new InitialContext();
	}
}
