/*
 * Data access for the SW module. One method opens connections from a DataSource found by JNDI. The
 * other reads the SIDE_PREI row for a document number into a map: its plain columns become string
 * entries, and an XML CLOB, when present, is parsed into two maps copied into InfoPfs and InfoDem
 * objects. The caller owns the connection and closes it.
 */
package org.galnovan.sicas.mod.sw.dao;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.sql.DataSource;

import local.util.FactoriaConexiones;

import net.intermediacion.clases.fecha.Fecha;
import net.obj.InfoDem;
import net.obj.InfoPfs;
import net.servicios.util.XmlUtils;

public class ConsultasSW {

	public static Connection getConnection (boolean autoCommit) throws SQLException, NamingException {
		Connection con = null;
    	try {
    		Context       l_ctx = FactoriaConexiones.getInitialContext ();
			// The JNDI name comes from a system property, which has to be set before the first
			// call.
			DataSource    l_ds  = (DataSource)l_ctx.lookup(System.getProperty ("sicas.factoria.dao.datasource.modulos.sw"));
			con = l_ds.getConnection();
			// Auto-commit is only ever switched off here; passing true keeps the pool's default.
			if (!autoCommit) con.setAutoCommit(autoCommit);
    } catch (SQLException e) {
        	e.printStackTrace();
        	throw e;
        } catch (NamingException e) {
        	e.printStackTrace();
			throw e;
        }
        
        return con;
	}
	
	public static Map consultaDatosExternos(Connection con, String numero) throws Exception {
		HashMap resultado = new HashMap();
		PreparedStatement stat = null;
		ResultSet rs = null;
		Clob clobXML = null;
		try {
			String strXML = null;
			String sql = "SELECT * FROM SIDE_PREI " +
	        			 "WHERE DOC_NUM = ? ";
	        stat = con.prepareStatement(sql);
	        stat.setString(1, numero);
	        rs = stat.executeQuery();
	        while (rs.next()) {
	        	// A second matching row aborts the whole lookup with an exception rather than
	        	// picking one, so a document number must match at most one row.
	        	if (!resultado.isEmpty()) {
	        		throw new Exception("Mas de una preinscripcion con mismo DNI");
	        	} else {
	        		if (rs.getClob("DAT_PRE")!= null) {
	        			clobXML = rs.getClob("DAT_PRE");
	        			// getSubString is 1-based and takes an int length, so the whole CLOB is
	        			// read as one string.
	        			strXML = clobXML.getSubString(1L, (int)clobXML.length());
	        		}
	        		resultado.put("tipo", rs.getString("TIP_DOC"));
	        		resultado.put("letra", rs.getString("LET_DOC"));
	        		resultado.put("numero", rs.getString("DOC_NUM"));
	        		resultado.put("nombre", rs.getString("USR_NOM"));
	        		resultado.put("apellido1", rs.getString("USR_APE_1"));
	        		resultado.put("apellido2", rs.getString("USR_APE_2"));
	        		resultado.put("pais", rs.getString("PAI_COD"));
	        		resultado.put("codPos", rs.getString("CPS_COD"));
	        		resultado.put("sexo", rs.getString("SEX_COD"));
	        		resultado.put("fecNac", new Fecha(rs.getTimestamp("USR_FEC_NAC")).fechaAString());
	        		resultado.put("fecAlt", new Fecha(rs.getTimestamp("FEC_ALT")).fechaAString());
	        		resultado.put("fecEnv", new Fecha(rs.getTimestamp("FEC_ENV")).fechaAString());
	        	}
	        }
	        // Cierre del result set
	        rs.close();
	        
			HashMap aux = new HashMap();
			if (strXML != null) {
				XmlUtils xml = new XmlUtils("DATOS");
				aux = xml.construyeObjeto(strXML);
			
			}
			// Without usable XML, the map has no infoDem or infoPfs keys. Otherwise both keys are
			// set, even when one source map is missing and nothing is copied into its object.
			if (aux != null && !aux.isEmpty()) {
				InfoPfs oInfoPfs = new InfoPfs();
				InfoDem oInfoDem = new InfoDem();
				Map mAux = (Map)aux.get("infoPfs");
				if (mAux != null && !mAux.isEmpty()) {
					oInfoPfs.putAll(mAux);
				}
				mAux = (Map)aux.get("infoDem");
				if (mAux != null && !mAux.isEmpty()) {
					oInfoDem.putAll(mAux);
				}
				resultado.put("infoDem", oInfoDem);
				resultado.put("infoPfs", oInfoPfs);
			}
        } catch (Exception e) {
        	e.printStackTrace();
			throw e;
	    } finally {
	    	if (stat != null) stat.close();
		}
	        
		// No matching row gives an empty map, not null.
		return resultado;
	}
}
