/*
 * Stand-in for the larger program's demand facade (an EJB): reads table DEM of
 * stubs/resources/sql/sicas.sql, whose column SERVIDOR says whether the local (L) or the
 * remote (R) demand server holds the demand. remove() releases its connection.
 */
package net.intermediacion.demanda;

import java.sql.Connection;
import java.sql.SQLException;

import local.seguridad.InterfaceSesionUsuario;
import net.obj.InfoDem;
import net.servidor.util.eecc.ConsultasPfs;

public class EJBFachadaDemanda {
	private Connection con;

	EJBFachadaDemanda(Connection con) {
		this.con = con;
	}

	public InfoDem consultarLocal(String tipoDoc, String numero, String letra, InterfaceSesionUsuario isu,
			String modulo, String proceso) throws Exception {
		return consulta(tipoDoc, numero, letra, "L");
	}

	public InfoDem consultarDemandaCompletaRemoto(String tipoDoc, String numero, String letra, InterfaceSesionUsuario isu,
			String modulo, String proceso) throws Exception {
		return consulta(tipoDoc, numero, letra, "R");
	}

	public void remove() throws SQLException {
		con.close();
	}

	private InfoDem consulta(String tipoDoc, String numero, String letra, String servidor) throws Exception {
		return (InfoDem) ConsultasPfs.consulta(con,
				"SELECT * FROM DEM WHERE CAM_DEM_TIP_DOC = ? AND CAM_DEM_NUM_DOC = ? AND CAM_DEM_LET_DOC = ? AND SERVIDOR = ?",
				new String[] {tipoDoc, numero, letra, servidor}, new InfoDem());
	}
}
