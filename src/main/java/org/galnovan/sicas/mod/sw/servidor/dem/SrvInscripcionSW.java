package org.galnovan.sicas.mod.sw.servidor.dem;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import local.seguridad.InterfaceSesionUsuario;

import net.interfaces.InterfaceAcciones;
import net.interfaces.InterfaceInfoProceso;
import net.intermediacion.clases.fecha.Fecha;
import net.intermediacion.demanda.EJBFachadaDemanda;
import net.intermediacion.demanda.FactoriaDemanda;
import net.obj.InfoDem;
import net.obj.InfoError;
import net.obj.InfoPfs;
import net.servidor.reglas.dem.UtilesServidorDem;
import net.servidor.util.eecc.ConsultasPfs;
import net.util.dem.UtilesDem;

import org.apache.log4j.Logger;
import org.galnovan.sicas.mod.sw.dao.ConsultasSW;
import org.galnovan.sicas.mod.sw.util.CtesModulosSW;
import org.galnovan.sicas.mod.util.CtesModulos;

public class SrvInscripcionSW implements InterfaceAcciones {
	
	/************
	 * ATRIBUTOS
	 ************/
	Logger myLog = Logger.getLogger(this.getClass());

	/** Info estándar suministrada por el Framework. */
	InterfaceInfoProceso m_iip;
	
	/** Sesión de usuario proporcionada por el Framework. */
	InterfaceSesionUsuario m_isu;
	
	/*****************
	 * CONSTRUCTORES
	 *****************/
	public SrvInscripcionSW (InterfaceInfoProceso _iip,
			  			      InterfaceSesionUsuario _isu) {
		m_iip = _iip;
		m_isu = _isu;
	}	
	
	
	/*************
	 * METODOS
	 *************/
	/**
	 * Realiza la acción solicitada desde la pantalla.
	 * @return m_iip	El objeto de agrupación de datos que se transfiere al cliente que lo solicitó.
	 */
	public InterfaceInfoProceso realizaAccion () {
		if (myLog.isDebugEnabled())  {myLog.debug("realizaAccion");}
		try {
			String accion = m_iip.getClave();
			// Only the CONSULTA key is handled; any other key returns m_iip unchanged. A null key
			// throws and ends with ERDEM0002.
			if (accion.equals(CtesModulosSW.CMD_CONSULTA)) {
				return procesarConsulta();
			}
		} catch (Exception e) {
			myLog.error (e + "realizaAccion(). Excepci\u00f3n."
					   + "\n m_iip.getClave():"
					   + m_iip.getClave());
			m_iip.getMapaMsgErrores().addError("ERDEM0002");
		}
		return m_iip;
	}
	/**
	 * Procesa la acción de consulta.
	 * Ejecuta la consulta y después prepara la transferencia de flujo.
	 * @return m_iip
	 */
	private InterfaceInfoProceso procesarConsulta () {
		try {
			if (myLog.isDebugEnabled()) {
				myLog.debug("Entrada en procesarConsulta");
			}
			consultaPreinscripcion();
			// Must run after the query: the routing depends on the errors it recorded and writes
			// into the map the query left in getDatos(0).
			prepararTransferenciaConsulta();
			if (myLog.isDebugEnabled()) {
				myLog.debug("Salida de procesarConsulta" + m_iip.getDatos());
			}
		} catch (Exception e) {
			myLog.error (e + "procesarConsulta(). Excepci\u00f3n."
					   + "\n m_iip.getDatos():"
					   + m_iip.getDatos());
			m_iip.getMapaMsgErrores().addError("ERDEM0002");
		}
		return m_iip;
	}
	/**
	 * Ejecuta la llamada para recuperar los datos de la BD.
	 * @return true si no produce error; false en caso contrario.
	 */
	private boolean consultaPreinscripcion() throws Exception {
		if (myLog.isDebugEnabled()) {
			myLog.debug("Inicio consulta preinscripcion");
		}
		boolean bRetorno = true;
		InfoPfs oInfoPfsDatos = new InfoPfs();
		InfoDem oInfoDemDatos = new InfoDem();
		InfoError oInfoError = m_iip.getMapaMsgErrores();
		try {
			HashMap hDatosPantalla = (HashMap) m_iip.getDatos(0);
			InfoPfs oInfoPfsPantalla = (InfoPfs) hDatosPantalla.get("infoPfs");
			// Consulto los datos previos de la preinscripcion
			Map datosPreinscripcion = consultaDatosPrevios(oInfoPfsPantalla);
			oInfoPfsDatos = (InfoPfs) datosPreinscripcion.get("infoPfs");
			if(oInfoPfsDatos==null){
			   // No existe PFS en BD externa
			   myLog.warn("consultaPreinscripcion(). PFS no existe en BD externa");
			   bRetorno=false;
			   oInfoError.addError("CAM_ERR","ERDEM0394");
			   
			}else{
			   oInfoDemDatos = (InfoDem) datosPreinscripcion.get("infoDem");
			   int resExiste = existeDem(oInfoPfsDatos);
			   
			   // Se comprueba si el PFS ya existe
	 		   switch (resExiste) {
			      case 0:
					  myLog.warn("consultaPreinscripcion(). PFS no existe: " + oInfoPfsPantalla);
					  oInfoPfsDatos.addError("NO_EXISTE_PFS");	
					  
					  break;
			      							
			      case 1:
					  myLog.warn("consultaPreinscripcion(). PFS ya existe: " + oInfoPfsPantalla);
					  bRetorno = false;
					  // Error: El PFS ya existe.
					  oInfoError.addError("CAM_ERR", "ERPFS0095");
					  
					  break;
					  
			      case 2:
						myLog.warn("consultaPreinscripcion(). PFS existe: " + oInfoPfsPantalla);
						oInfoPfsDatos.getErrores().clear();
						
						 break;
	 			  case 3:
						  myLog.warn("consultaPreinscripcion(). Demanda ya existe: " + oInfoDemDatos);
						  myLog.warn("consultaPreinscripcion(). Error: " + oInfoError);
						  bRetorno = false;
						 // Error: la Demanda ya existe.
						  if(oInfoError.isEmpty()){
							  oInfoError.addError("CAM_ERR", "ERDEM0080");
						  }
						  break;
					  
				   default:
					   myLog.info("consultaPreinscripcion(). Demanda no existe -> " +resExiste+ ": " + oInfoPfsPantalla);
						break;
		  	   } //end switch
		       
		       
			   //Si no hay errores, se rellena la fecha de inicio de la situación laboral
		 	   //y las fechas vacías de colectivo especial
		       if(m_iip.getMapaMsgErrores().isEmpty()){
				   oInfoDemDatos.put("CAM_DEM_FEC_INI_SIT_LAB",new Fecha().fechaAString());			      
				   if(oInfoDemDatos.get("AGR_DEM_COL_ESP")!=null){
					   List lstColec = (List)oInfoDemDatos.get("AGR_DEM_COL_ESP");
					   for(int i=0;i<lstColec.size();i++){
						   HashMap haux = (HashMap)lstColec.get(i);
						   // Only null or empty collective dates are replaced with today's date.
						   // Dates already filled are kept.
						   if(haux.get("CAM_DEM_FEC_COL_ESP")==null || "".equals(haux.get("CAM_DEM_FEC_COL_ESP"))){
							   haux.put("CAM_DEM_FEC_COL_ESP", new Fecha().fechaAString());
						   }
						   myLog.debug("fecha colectivo queda en: "+haux.get("CAM_DEM_FEC_COL_ESP"));
					   }
				   }
		       }
			}
		} catch (Exception e) {
			myLog.error (e + "consultaPreinscripcion()."
					   + "\n oInfoPfsDatos:"
					   + oInfoPfsDatos
					   + "\n oInfoDemDatos:"
					   + oInfoDemDatos);
			bRetorno = false;
			// Error general acción con mensaje específico.
			oInfoError.addError("CAM_ERR", "ERDEM0002");
			return bRetorno;
		} finally {
			// This runs even on the early return in the catch. m_iip data is always left as a
			// single map holding infoPfs and infoDem, which prepararTransferenciaConsulta reads as
			// getDatos(0).
			m_iip.getDatos().clear();
			HashMap hDatos = new HashMap();
			hDatos.put("infoPfs", oInfoPfsDatos);
			hDatos.put("infoDem", oInfoDemDatos);
			m_iip.addDatos(hDatos);
		}
		return bRetorno;
	}
	
	/**
	 * Ejecuta la consulta de datos previos del candidato definido por oInfoPfsPantalla en BD externa.
	 * Devuelve una estructura con los datos del candidato en InfoPfs si existe.
	 *
	 * @param oInfoPfsPantalla
	 * @return Map estructura con la información de consulta.
	 * @throws Exception
	 */
	private Map consultaDatosPrevios (InfoPfs oInfoPfsPantalla) throws Exception {
		Map retorno = null;
		Connection con = null;
		try{
			// The connection is closed in finally even when the query throws, and the exception is
			// then rethrown to the caller.
			con = ConsultasSW.getConnection(false);
			retorno = ConsultasSW.consultaDatosExternos (con, (String)oInfoPfsPantalla.get("CAM_PFS_NUM_DOC"));
			if (myLog.isInfoEnabled()) myLog.info("consultaDatosPrevios - retorno: " + retorno);
		}catch (Exception e){
			myLog.error(	"Exception consultaDatosPrevios (InfoPfs oInfoPfsPantalla) " ,e);
			throw e;
		}finally{
			if (con != null && !con.isClosed ()){con.close();}
		}
		return retorno;
		
	}

	/**
	 * Consulta en Sicas el PFS con los tipos de documento D, E y H.
	 * Si el PFS existe y sus datos coinciden, se copian sus indicadores y procedencia en oInfoPfsDatos.
	 * 
	 * @param oInfoPfsDatos
	 * @return 0 si no existe; 1 si el PFS existe con datos distintos; 2 si el PFS existe; 3 si la demanda ya existe.
	 * @throws Exception
	 */
	private int existeDem (InfoPfs oInfoPfsDatos) throws Exception {
		if (myLog.isInfoEnabled()) { myLog.info("Entrada en existeDem");}
		int retorno = 0;
		Map datosSicas;
		int resConsulta;
		// Document types are tried in the order D, E, H, and the chain stops at the first result
		// of 2 or more. A 1 from any earlier type is kept unless a later type gives 2 or 3. For
		// example, D=1, E=0, H=0 returns 1, but D=1, E=2 returns 2.
		datosSicas = consultaDatosSicas("D", oInfoPfsDatos);
		resConsulta = ((Integer)(datosSicas.get("RESULTADO"))).intValue();
		if (resConsulta < 2) {
			if (resConsulta == 1) { //PFS existe con datos distintos.
				retorno = 1;
			}
			// Se consulta con el siguiente tipo de documento
			datosSicas = consultaDatosSicas("E", oInfoPfsDatos);
			resConsulta = ((Integer)(datosSicas.get("RESULTADO"))).intValue();
			if (resConsulta < 2) {
				if (resConsulta == 1) {
					retorno = 1;
				}
				datosSicas = consultaDatosSicas("H", oInfoPfsDatos);
				resConsulta = ((Integer)(datosSicas.get("RESULTADO"))).intValue();				
				if (resConsulta == 1) {
					retorno = 1;
				}				
			}
		};
		// Only a matching PFS (2) carries an infoPfs, so the indicators and procedencia are copied
		// only in that case.
		if (resConsulta == 2) {
			// Recupero los datos del PFS por si ya existia en Sicas
			oInfoPfsDatos.put("IND_NIV_00",((InfoPfs)datosSicas.get("infoPfs")).get("IND_NIV_00"));
			oInfoPfsDatos.put("IND_NIV_01",((InfoPfs)datosSicas.get("infoPfs")).get("IND_NIV_01"));
			oInfoPfsDatos.put("PROCEDENCIA",((InfoPfs)datosSicas.get("infoPfs")).get("PROCEDENCIA"));	
		}
		if (resConsulta >= 2) {
			retorno = resConsulta;
		};
		if (myLog.isInfoEnabled()) { myLog.info("Salida de existeDem: " + retorno);}
		return retorno;
	}
	
	/**
	 * Looks up the PFS in Sicas for one document type. RESULTADO is 0 (no PFS), 1 (PFS found but
	 * key data differ), 2 (PFS matches, demand absent or not reusable) or 3 (PFS matches and
	 * demand already exists). The error map m_iip.getMapaMsgErrores() is shared, so errors added
	 * here are visible to later calls and to the caller.
	 */
	private Map consultaDatosSicas(String tipoDoc, InfoPfs oInfoPfsPreinscripcion) throws Exception {
			
		if (myLog.isInfoEnabled()) { myLog.info("Entrada en existeDem: " + tipoDoc);}
		
		Map retorno = new HashMap(); // RESULTADO: 0 = correcto Pfs No existe; 1 = error Pfs si existe; 2 = correcto, recupero datos Pfs; 3 = demanda ya existe
		retorno.put("RESULTADO", new Integer(0));
		InfoError oInfoError = m_iip.getMapaMsgErrores();
		InfoPfs oInfoPfsSicas = null;
		
		try {
			// Recupero el PFS desde SICAS
			InfoPfs oInfoPfsPantalla =  new InfoPfs(); 
			oInfoPfsPantalla.put("CAM_PFS_TIP_DOC", tipoDoc);
			oInfoPfsPantalla.put("CAM_PFS_NUM_DOC", oInfoPfsPreinscripcion.get("CAM_PFS_NUM_DOC"));
			oInfoPfsPantalla.put("CAM_PFS_LET_DOC", oInfoPfsPreinscripcion.get("CAM_PFS_LET_DOC"));
			ConsultasPfs lconsultasPfs = new ConsultasPfs();
			// The PFS query runs under module DEM and process INSCRIPCION_COMPLETA, and
			// MSW/INSCRIPCION_WEB is restored afterwards. The local demand query below therefore
			// runs under MSW/INSCRIPCION_WEB.
			m_iip.setModulo("DEM");
			m_iip.setProceso("INSCRIPCION_COMPLETA");			
			oInfoPfsSicas = lconsultasPfs.consultaPfsCompDema(m_iip,m_isu,oInfoPfsPantalla);
			m_iip.setModulo(CtesModulos.MOD_SW);
			m_iip.setProceso(CtesModulosSW.SW_INSCRIPCION_DEM);
			if(oInfoPfsSicas.getExiste()){
				// Hay un PFS con el NIF/NIE/NIR indicado
				// Se comparan los datos obligatorios
				Fecha fecNacPreinsc = new Fecha((String)oInfoPfsPreinscripcion.get("CAM_PFS_FEC_NAC"));
				Fecha fecNacSicas = new Fecha((String)oInfoPfsSicas.get("CAM_PFS_FEC_NAC"));
				// A match needs the same sex (case-insensitive), the same birth date and the same
				// residence country. For country "724" CAM_PFS_CPS_RES must also match; for any
				// other country CAM_PFS_CPS_RES_EXT must match.
				if (((String)oInfoPfsSicas.get("CAM_PFS_SEX")).equalsIgnoreCase((String)oInfoPfsPreinscripcion.get("CAM_PFS_SEX"))
					&& (fecNacPreinsc.comparaFechas(fecNacSicas, false) == 0)
					&& ((String)oInfoPfsSicas.get("CAM_PFS_PAI_RES")).equalsIgnoreCase((String)oInfoPfsPreinscripcion.get("CAM_PFS_PAI_RES"))
					&&((((String)oInfoPfsSicas.get("CAM_PFS_PAI_RES")).equalsIgnoreCase("724")
										&&((String)oInfoPfsSicas.get("CAM_PFS_CPS_RES")).equalsIgnoreCase((String)oInfoPfsPreinscripcion.get("CAM_PFS_CPS_RES")))
									||	(!((String)oInfoPfsSicas.get("CAM_PFS_PAI_RES")).equalsIgnoreCase("724")
										&&((String)oInfoPfsSicas.get("CAM_PFS_CPS_RES_EXT")).equalsIgnoreCase((String)oInfoPfsPreinscripcion.get("CAM_PFS_CPS_RES_EXT"))))) {

					if (myLog.isInfoEnabled()) {myLog.info("PFS existe y datos coinciden con externos");}
					retorno.put("infoPfs", oInfoPfsSicas);
				} else {
					if (myLog.isInfoEnabled()) {myLog.info("PFS existe pero datos no coinciden con externos");}
					retorno.put("RESULTADO", new Integer(1));
				}
			}

		} catch (Exception e) {
			myLog.error (e + "consultaDatosSicas - PFS: " + oInfoPfsSicas
			);
			oInfoError.addError("CAM_ERR", "ERDEM0002");

		}
		EJBFachadaDemanda ejbFachadaDem = null;
		InfoDem oInfoDemDatos = new InfoDem();
		boolean existeDem = false;
		try{
			// The demand is queried only when the PFS matched and no error is recorded yet. An
			// error left by an earlier document type also skips this block for the later types.
			if (oInfoError.isEmpty() && retorno.get("infoPfs")!=null) {
				ejbFachadaDem = FactoriaDemanda.getFachadaDemanda();
				String numeroDocumento = (String) oInfoPfsPreinscripcion.get("CAM_PFS_NUM_DOC");
				String letraDocumento = (String) oInfoPfsPreinscripcion.get("CAM_PFS_LET_DOC");

				// Se consultan los datos locales de la demanda (los datos del servidor de demandas local).
				try {
					if (myLog.isDebugEnabled()) myLog.debug("Consulta local");
					oInfoDemDatos = ejbFachadaDem.consultarLocal(tipoDoc, numeroDocumento, letraDocumento,
		        				                                       m_isu, m_iip.getModulo(), m_iip.getProceso());
					if (oInfoDemDatos.getExiste()) {
						String sEstado = (String) oInfoDemDatos.get("CAM_DEM_EST_DEM");
						if (sEstado != null) {
							// Status I, G or C means the demand exists. N and H add their own
							// errors, which block the remote query and force RESULTADO 2.
							if (sEstado.equals("I") ||
								sEstado.equals("G") ||
								sEstado.equals("C")) {
								existeDem = true;
							}
							if (sEstado.equals("N")) {
								oInfoError.addError("CAM_ERR", "ERDEM0354");							
							} else	if (sEstado.equals("H")){
								oInfoError.addError("CAM_ERR", "ERDEM0383");
							}							
						}
					}
				} catch (Exception e) {
					myLog.error (e +
								   "consultaDatosSicas(0) - PFS:" + oInfoPfsSicas
					   				+ "\n DEM:" + oInfoDemDatos
					   );
					oInfoDemDatos.addError("ERROR GENERAL DATOS");
				}
				
				// La demanda no existe en local, hay que consultarla en remoto
				if (!existeDem && oInfoError.isEmpty()) {
					try {
						// The remote query replaces the local result, so errors from the local
						// query are cleared first.
						oInfoDemDatos.getErrores().clear();
						if (myLog.isDebugEnabled()) myLog.debug("Consulta remota");
						oInfoDemDatos = ejbFachadaDem.consultarDemandaCompletaRemoto( tipoDoc, numeroDocumento, letraDocumento, 
																						  m_isu, "DEM", "INSCRIPCION_COMPLETA");
			        	UtilesDem.completarDatosRemoto(oInfoDemDatos);
					} catch (Exception e) {
						myLog.error (e +
								   	   "consultaDatosSicas(1) - PFS:" + oInfoPfsSicas
					               			          + "\n DEM:" + oInfoDemDatos
								   );
						oInfoDemDatos.addError("ERROR GENERAL REMOTO");
					}
				}
				
				// Utilizando servicios comunes de servidor se comprueban los errores de la consulta para el alta.
				UtilesServidorDem utilesServDem = new UtilesServidorDem();
				myLog.warn("consultaDatosSicas. InfoError Ent.: " + oInfoError);
				boolean bRetorno = utilesServDem.comprobacionesErroresConsultaParaAlta(	oInfoDemDatos, oInfoError, "DEM", "INSCRIPCION_COMPLETA", m_iip.getClave());
				myLog.warn("consultaDatosSicas. InfoError Sal.: " + oInfoError);
				// 3 is returned only when the demand exists locally, no error was recorded and the
				// alta checks pass. Any other outcome falls back to 2.
				if(!existeDem ||  (!oInfoError.isEmpty() ) || !bRetorno){
					retorno.put("RESULTADO", new Integer(2));
				}else{
					retorno.put("RESULTADO", new Integer(3));
				}
			}
		} catch (Exception e) {
			myLog.error (e + "consultaDatosSicas(2) - PFS:" + oInfoPfsSicas
							 + "\n DEM:" + oInfoDemDatos
			);
			oInfoError.addError("CAM_ERR", "ERDEM0002");

		} finally {
			try {
				// The facade is removed whenever it was obtained, whatever the outcome.
				if(ejbFachadaDem!=null)
					ejbFachadaDem.remove();
			} catch (Exception e) {
				myLog.error(e + "consultaDatosSicas. Excepci\u00f3n al borrar la instancia del EJBFachadaDemanda");
			}

		}
		if (myLog.isInfoEnabled()) { myLog.info("Salida de existeDem: " + tipoDoc + " -> " + retorno);}

		return retorno;
	}


	/**
	 * Coloca en hDatos los parámetros necesarios para efectuar la transferencia de flujo a otro proceso.
	 * Prepara los datos necesarios para localizar el proceso adecuado.  
	 * @return true si no se produce error; false en caso contrario.
	 */
	private boolean prepararTransferenciaConsulta () {		
		if (myLog.isDebugEnabled()) myLog.debug("prepararTransferenciaConsulta");
		boolean bRetorno = true;
		HashMap hDatos = (HashMap)m_iip.getDatos(0);
		try {
			InfoError oInfoError = m_iip.getMapaMsgErrores();
			// With no errors, the flow moves on to DEM/deminsccomp. Any error, or an exception
			// here, sends the flow back to MSW/deminscripcionswiden.
			if (oInfoError.isEmpty()) {
				hDatos.put("moduloDest", "DEM");
				hDatos.put("accionDest", "deminsccomp");
			}else {
				hDatos.put("moduloDest", CtesModulos.MOD_SW);
				hDatos.put("accionDest", "deminscripcionswiden");
			}
			if (myLog.isDebugEnabled()) {myLog.debug("moduloDest" + hDatos.get("moduloDest"));}
			if (myLog.isDebugEnabled()) {myLog.debug("accionDest" + hDatos.get("accionDest"));}			

		} catch (Exception e) {
			myLog.error (e + "prepararTransferenciaConsulta(). Excepci\u00f3n."
					                         + "\n hDatos:"
											 + hDatos);
			hDatos.put("moduloDest", CtesModulos.MOD_SW);
			hDatos.put("accionDest", "deminscripcionswiden");
			bRetorno = false;
		}
		return bRetorno;
	}
    



}
