/*
 * End-to-end tests. The web app under src/main/webapp runs in embedded Jetty on a free port. Each
 * test posts a Java-serialized InfoProceso to /Modulos and deserializes the reply. An H2 file
 * database holds tables SIDE_PREI, PFS and DEM, and the server's answers depend on the rows the
 * tests insert. Before each test the tables are emptied, and then the test adds only its own rows.
 * Assertions check the reply's error codes, its payload and the next module and action under
 * moduloDest and accionDest.
 */
package org.galnovan.sicas.mod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import local.seguridad.SesionUsuario;
import net.intermediacion.clases.fecha.Fecha;
import net.obj.InfoDem;
import net.obj.InfoPfs;
import net.obj.InfoProceso;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.galnovan.sicas.mod.servlets.InitModulos;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The web app started in embedded Jetty, as the README starts it, and called over HTTP. */
public class ModulosTest {
	/**
	 * INIT runs both classpath scripts whenever a connection opens; the escaped semicolon
	 * separates the two commands inside the URL. AUTO_SERVER lets more than one process open the
	 * same file.
	 */
	static final String URL_BD = "jdbc:h2:./target/h2/modulos;AUTO_SERVER=TRUE;INIT=RUNSCRIPT FROM 'classpath:sql/side_prei.sql'\\;RUNSCRIPT FROM 'classpath:sql/sicas.sql'";
	/**
	 * Pre-registration XML with %s for the document number. Its AGR_DEM_COL_ESP group has one row
	 * with an empty date and one dated 01/01/2020, and consultaSinPfsPoneLaFechaDeHoy checks both.
	 */
	static final String XML = "<DATOS><infoPfs><CAM_PFS_NUM_DOC>%s</CAM_PFS_NUM_DOC><CAM_PFS_LET_DOC>A</CAM_PFS_LET_DOC>"
			+ "<CAM_PFS_SEX>M</CAM_PFS_SEX><CAM_PFS_FEC_NAC>01/02/1980</CAM_PFS_FEC_NAC><CAM_PFS_PAI_RES>724</CAM_PFS_PAI_RES>"
			+ "<CAM_PFS_CPS_RES>15001</CAM_PFS_CPS_RES></infoPfs><infoDem><AGR_DEM_COL_ESP>"
			+ "<COL><CAM_DEM_FEC_COL_ESP></CAM_DEM_FEC_COL_ESP></COL><COL><CAM_DEM_FEC_COL_ESP>01/01/2020</CAM_DEM_FEC_COL_ESP></COL>"
			+ "</AGR_DEM_COL_ESP></infoDem></DATOS>";
	static Server server;
	static URL url;

	@BeforeClass
	public static void arranca() throws Exception {
		// Port 0 lets the operating system pick a free port; the real port is read from the first
		// connector after start.
		server = new Server(0);
		// Adds Jetty's Env and Plus configurations after fragment processing, so the web app's
		// java:comp/env entries are bound.
		Configuration.ClassList.setServerDefault(server).addAfter(FragmentConfiguration.class.getName(),
				"org.eclipse.jetty.plus.webapp.EnvConfiguration", "org.eclipse.jetty.plus.webapp.PlusConfiguration");
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// Loads classes from the test classpath ahead of the web app's own class path.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		url = new URL("http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/Modulos");
	}

	@AfterClass
	public static void para() throws Exception {
		server.stop();
	}

	@Before
	public void vaciaTablas() throws Exception {
		// Runs before every test, so rows left by one test never change the consultas of another.
		sql("DELETE FROM SIDE_PREI");
		sql("DELETE FROM PFS");
		sql("DELETE FROM DEM");
	}

	/**
	 * Opens a fresh connection per statement and binds valores by position, starting at 1. The
	 * finally block closes the connection even when the statement fails.
	 */
	static void sql(String sql, Object... valores) throws Exception {
		Connection con = DriverManager.getConnection(URL_BD);
		try {
			PreparedStatement stat = con.prepareStatement(sql);
			for (int i = 0; i < valores.length; i++) stat.setObject(i + 1, valores[i]);
			stat.executeUpdate();
		} finally {
			con.close();
		}
	}

	static void preinscripcion(String numero) throws Exception {
		// Inserts document type D, letter A and the XML filled with the same number, so a consulta
		// for that number finds this row.
		sql("INSERT INTO SIDE_PREI (TIP_DOC, DOC_NUM, LET_DOC, USR_FEC_NAC, FEC_ALT, FEC_ENV, DAT_PRE) "
				+ "VALUES ('D', ?, 'A', TIMESTAMP '1980-02-01 00:00:00', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, ?)",
				numero, String.format(XML, numero));
	}

	static void pfs(String tipo, String numero, String sexo) throws Exception {
		// Inserts a PFS row with the given document type, number and sex. Its fixed tail S, N, WEB
		// comes back as IND_NIV_00, IND_NIV_01 and PROCEDENCIA in the matching test.
		sql("INSERT INTO PFS VALUES (?, ?, 'A', ?, DATE '1980-02-01', '724', '15001', NULL, 'S', 'N', 'WEB')", tipo, numero, sexo);
	}

	static byte[] serializa(Object o) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(o);
		out.close();
		return bytes.toByteArray();
	}

	/**
	 * Posts cuerpo with the given Content-Type and leaves the response unread, so each caller
	 * decides how to read it.
	 */
	static HttpURLConnection post(String tipoContenido, byte[] cuerpo) throws Exception {
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", tipoContenido);
		OutputStream out = con.getOutputStream();
		out.write(cuerpo);
		out.close();
		return con;
	}

	static InfoProceso envia(Object peticion) throws Exception {
		// Expects the body to be a serialized InfoProceso; anything else fails with a stream or
		// cast exception.
		return (InfoProceso) new ObjectInputStream(post("application/octet-stream", serializa(peticion)).getInputStream()).readObject();
	}

	static InfoProceso peticion(String modulo, String proceso, String clave, String numero) {
		// Every request gets a fresh session, an empty accion and one payload: a map whose infoPfs
		// holds only the document number.
		InfoProceso ip = new InfoProceso(modulo, proceso, clave, "", new SesionUsuario());
		InfoPfs infoPfs = new InfoPfs();
		infoPfs.put("CAM_PFS_NUM_DOC", numero);
		HashMap datos = new HashMap();
		datos.put("infoPfs", infoPfs);
		ip.addDatos(datos);
		return ip;
	}

	static HashMap consulta(String numero) throws Exception {
		InfoProceso respuesta = envia(peticion("MSW", "INSCRIPCION_WEB", "CONSULTA", numero));
		HashMap datos = (HashMap) respuesta.getDatos(0);
		// Moves the CAM_ERR code list into the payload under errores; it is null when no such code
		// was recorded.
		datos.put("errores", respuesta.getMapaMsgErrores().get("CAM_ERR"));
		return datos;
	}

	static void assertFlujo(String modulo, String accion, HashMap datos) {
		assertEquals(modulo, datos.get("moduloDest"));
		assertEquals(accion, datos.get("accionDest"));
	}

	// Start and stop
	@Test
	public void arrancaLeyendoModulosConf() {
		// Server start-up must already have set this system property, which names the JNDI
		// datasource.
		assertEquals("java:comp/env/jdbc/modulosSW", System.getProperty("sicas.factoria.dao.datasource.modulos.sw"));
	}

	@Test
	public void sinModulosConfSeRegistraElErrorSinFallar() throws Exception {
		ClassLoader anterior = Thread.currentThread().getContextClassLoader();
		// A loader with no URLs and no parent finds no resources, so no configuration can be read.
		// The test passes if init does not throw.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[0], null));
		try {
			new InitModulos().init(null);
		} finally {
			// Restored in finally so later tests load resources normally.
			Thread.currentThread().setContextClassLoader(anterior);
		}
	}

	// Serve a module request
	@Test
	public void peticionConsultaLlegaAlServicioYVuelveConSesion() throws Exception {
		// Nothing is inserted for number 1, so the consulta answers ERDEM0394 and sends the flow
		// back to MSW, deminscripcionswiden.
		InfoProceso respuesta = envia(peticion("MSW", "INSCRIPCION_WEB", "CONSULTA", "1"));
		assertNotNull(respuesta.getInterfaceTV());
		assertEquals(Arrays.asList("ERDEM0394"), respuesta.getMapaMsgErrores().get("CAM_ERR"));
		assertFlujo("MSW", "deminscripcionswiden", (HashMap) respuesta.getDatos(0));
	}

	@Test
	public void peticionDesconocidaVuelveComoLlego() throws Exception {
		// Each row swaps one of module, process or key for an unknown value. The reply must return
		// the same three values, no errors and the payload untouched.
		String[][] peticiones = {{"XXX", "INSCRIPCION_WEB", "CONSULTA"}, {"MSW", "XXX", "CONSULTA"}, {"MSW", "INSCRIPCION_WEB", "XXX"}};
		for (String[] p : peticiones) {
			InfoProceso respuesta = envia(peticion(p[0], p[1], p[2], "1"));
			assertEquals(Arrays.asList(p), Arrays.asList(respuesta.getModulo(), respuesta.getProceso(), respuesta.getClave()));
			assertTrue(respuesta.getMapaMsgErrores().isEmpty());
			assertEquals("1", ((InfoPfs) ((HashMap) respuesta.getDatos(0)).get("infoPfs")).get("CAM_PFS_NUM_DOC"));
		}
	}

	@Test
	public void peticionSinSesionOQueNoEsInfoProcesoDaErrorComunicacion() throws Exception {
		// A null session and a body that is a String, not an InfoProceso, both come back as an
		// InfoProceso whose clave is ERROR_COMUNICACION.
		assertEquals("ERROR_COMUNICACION", envia(new InfoProceso("MSW", "INSCRIPCION_WEB", "CONSULTA", "", null)).getClave());
		assertEquals("ERROR_COMUNICACION", envia("CONSULTA").getClave());
	}

	@Test
	public void peticionSinModuloDaErrorDeControlSesion() throws Exception {
		InfoProceso respuesta = envia(peticion(null, "INSCRIPCION_WEB", "CONSULTA", "1"));
		// The session is present but the module is null, giving the ERGEN0002 code that
		// ControlSesion.verificaInfoProceso files under the null key.
		assertEquals(Arrays.asList("ERGEN0002"), respuesta.getMapaMsgErrores().get(null));
	}

	@Test
	public void estadoOnLineNoDisponibleDaSuCodigoDeError() throws Exception {
		// N marks the ON_LINE state unavailable. The reply then carries ERGEN0001 as a general
		// error and keeps its single payload.
		System.setProperty("sicas.estado.ON_LINE", "N");
		try {
			InfoProceso respuesta = envia(peticion("MSW", "INSCRIPCION_WEB", "CONSULTA", "1"));
			assertEquals(Arrays.asList("ERGEN0001"), respuesta.getMapaMsgErrores().get(null));
			assertEquals(1, respuesta.getDatos().size());
		} finally {
			// Set back to S rather than cleared, so later tests in this JVM see the state as
			// available.
			System.setProperty("sicas.estado.ON_LINE", "S");
		}
	}

	@Test
	public void otroTipoDeContenidoNoRecibeNada() throws Exception {
		// The same serialized request sent as text/plain gets status 200 with an empty body: the
		// first read returns -1.
		HttpURLConnection con = post("text/plain", serializa(peticion("MSW", "INSCRIPCION_WEB", "CONSULTA", "1")));
		assertEquals(200, con.getResponseCode());
		InputStream in = con.getInputStream();
		assertEquals(-1, in.read());
	}

	// Consult a web pre-registration
	@Test
	public void consultaPfsQueCoincideSinDemandaSigueALaInscripcion() throws Exception {
		preinscripcion("2");
		// Both rows share number 2, but only the D row has the pre-registration's document type.
		// The H row must not be picked.
		pfs("D", "2", "F");
		pfs("H", "2", "M");
		HashMap datos = consulta("2");
		assertEquals(null, datos.get("errores"));
		InfoPfs infoPfs = (InfoPfs) datos.get("infoPfs");
		assertEquals(Arrays.asList("S", "N", "WEB"), Arrays.asList(infoPfs.get("IND_NIV_00"), infoPfs.get("IND_NIV_01"), infoPfs.get("PROCEDENCIA")));
		assertFlujo("DEM", "deminsccomp", datos);
	}

	@Test
	public void consultaSinPfsPoneLaFechaDeHoy() throws Exception {
		// With no PFS row, infoPfs reports NO_EXISTE_PFS. Dates missing from the pre-registration
		// are set to today, and the given 01/01/2020 is kept.
		preinscripcion("3");
		HashMap datos = consulta("3");
		String hoy = new Fecha().fechaAString();
		assertEquals(Arrays.asList("NO_EXISTE_PFS"), ((InfoPfs) datos.get("infoPfs")).getErrores());
		InfoDem infoDem = (InfoDem) datos.get("infoDem");
		assertEquals(hoy, infoDem.get("CAM_DEM_FEC_INI_SIT_LAB"));
		List colectivos = (List) infoDem.get("AGR_DEM_COL_ESP");
		assertEquals(hoy, ((HashMap) colectivos.get(0)).get("CAM_DEM_FEC_COL_ESP"));
		assertEquals("01/01/2020", ((HashMap) colectivos.get(1)).get("CAM_DEM_FEC_COL_ESP"));
		assertFlujo("DEM", "deminsccomp", datos);
	}

	@Test
	public void consultaConErrorVuelveAIdentificacion() throws Exception {
		preinscripcion("4");
		// A PFS row of type E for the same number gives ERPFS0095.
		pfs("E", "4", "F");
		assertEquals(Arrays.asList("ERPFS0095"), consulta("4").get("errores"));

		preinscripcion("5");
		// Two pre-registrations for one number give ERDEM0002.
		preinscripcion("5");
		assertEquals(Arrays.asList("ERDEM0002"), consulta("5").get("errores"));

		preinscripcion("6");
		pfs("D", "6", "M");
		// A demand row for this person, held on the local server (L), gives ERDEM0080 and returns
		// the flow to identification.
		sql("INSERT INTO DEM VALUES ('D', '6', 'A', 'I', 'L')");
		HashMap datos = consulta("6");
		assertEquals(Arrays.asList("ERDEM0080"), datos.get("errores"));
		assertFlujo("MSW", "deminscripcionswiden", datos);
		// Changing that row's CAM_DEM_EST_DEM to N turns the error into ERDEM0354.
		sql("UPDATE DEM SET CAM_DEM_EST_DEM = 'N'");
		assertEquals(Arrays.asList("ERDEM0354"), consulta("6").get("errores"));
	}
}
