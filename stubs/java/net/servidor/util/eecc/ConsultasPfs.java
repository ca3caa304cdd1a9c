/*
 * Stand-in for the larger program's person registry server (PFS): it reads table PFS of
 * stubs/resources/sql/sicas.sql through the module's own datasource.
 */
package net.servidor.util.eecc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Date;

import local.seguridad.InterfaceSesionUsuario;
import net.interfaces.InterfaceInfoProceso;
import net.intermediacion.clases.fecha.Fecha;
import net.obj.InfoDatos;
import net.obj.InfoPfs;

import org.galnovan.sicas.mod.sw.dao.ConsultasSW;

public class ConsultasPfs {

	/** The PFS with the document type, number and letter of pfs; existe is false when there is none. */
	public InfoPfs consultaPfsCompDema(InterfaceInfoProceso iip, InterfaceSesionUsuario isu, InfoPfs pfs) throws Exception {
		Connection con = ConsultasSW.getConnection(true);
		try {
			return (InfoPfs) consulta(con, "SELECT * FROM PFS WHERE CAM_PFS_TIP_DOC = ? AND CAM_PFS_NUM_DOC = ? AND CAM_PFS_LET_DOC = ?",
					new String[] {(String) pfs.get("CAM_PFS_TIP_DOC"), (String) pfs.get("CAM_PFS_NUM_DOC"), (String) pfs.get("CAM_PFS_LET_DOC")},
					new InfoPfs());
		} finally {
			con.close();
		}
	}

	/** Fills datos with the row found: each column under its own name, dates as dd/MM/yyyy. */
	public static InfoDatos consulta(Connection con, String sql, String[] parametros, InfoDatos datos) throws Exception {
		PreparedStatement stat = con.prepareStatement(sql);
		try {
			for (int i = 0; i < parametros.length; i++) {
				stat.setString(i + 1, parametros[i]);
			}
			ResultSet rs = stat.executeQuery();
			if (rs.next()) {
				datos.setExiste(true);
				ResultSetMetaData columnas = rs.getMetaData();
				for (int i = 1; i <= columnas.getColumnCount(); i++) {
					Object valor = rs.getObject(i);
					datos.put(columnas.getColumnLabel(i), valor instanceof Date ? new Fecha((Date) valor).fechaAString() : rs.getString(i));
				}
			}
		} finally {
			stat.close();
		}
		return datos;
	}
}
