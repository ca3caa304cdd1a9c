/*
 * Stand-in for the larger program's demand servers (an EJB server): hands out a facade over
 * table DEM of stubs/resources/sql/sicas.sql.
 */
package net.intermediacion.demanda;

import org.galnovan.sicas.mod.sw.dao.ConsultasSW;

public class FactoriaDemanda {

	public static EJBFachadaDemanda getFachadaDemanda() throws Exception {
		return new EJBFachadaDemanda(ConsultasSW.getConnection(true));
	}
}
