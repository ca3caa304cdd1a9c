/*
 * Eagerly created singleton that reports the name of the host this server runs on.
 */
package org.galnovan.sicas.config;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SicasConfigurador {
	private static final SicasConfigurador instancia = new SicasConfigurador();

	public static SicasConfigurador getInstancia() {
		return instancia;
	}

	/** Nombre de la maquina de este servidor. */
	public String getNombreInstancia() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			// A host name that cannot be resolved surfaces as an unchecked IllegalStateException
			// that wraps the lookup error.
			throw new IllegalStateException(e);
		}
	}
}
