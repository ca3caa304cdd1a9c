/*
 * Unit tests of the XML-to-map conversion, date comparison by day or to the millisecond, and the
 * defaults of system state flags.
 */
package net;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import local.util.FactoriaEstados;
import net.intermediacion.clases.fecha.Fecha;
import net.servicios.util.XmlUtils;

import org.junit.Test;

public class UtilidadesTest {

	@Test
	public void xmlConGruposDeUnaFilaYTextosVacios() throws Exception {
		// An empty element becomes the empty string, and an AGR_ group with a single row still
		// becomes a one-element list of maps rather than a map.
		HashMap datos = new XmlUtils("DATOS").construyeObjeto(
				"<DATOS><infoDem><CAM_A></CAM_A><AGR_B><FILA><CAM_C>1</CAM_C></FILA></AGR_B></infoDem></DATOS>");
		HashMap infoDem = (HashMap) datos.get("infoDem");
		assertEquals("", infoDem.get("CAM_A"));
		List grupo = (List) infoDem.get("AGR_B");
		assertEquals(1, grupo.size());
		assertEquals("1", ((HashMap) grupo.get(0)).get("CAM_C"));
	}

	@Test
	public void comparaFechasPorDiaOConHora() throws Exception {
		SimpleDateFormat conHora = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		Fecha manana = new Fecha(conHora.parse("01/02/1980 08:00"));
		Fecha tarde = new Fecha(conHora.parse("01/02/1980 20:00"));
		assertEquals(0, manana.comparaFechas(tarde, false));
		// With hours, 08:00 against 20:00 formats as 19800201080000000 versus 19800201200000000,
		// so -1. By day both give 19800201, so the result just before is 0.
		assertEquals(-1, manana.comparaFechas(tarde, true));
		assertEquals(1, new Fecha("02/02/1980").comparaFechas(new Fecha("01/02/1980"), false));
	}

	@Test
	public void estadoSinPropiedadTomaElValorPorDefecto() {
		// No sicas.estado.SIN_ESTADO property is set, so each call returns its own default.
		assertEquals(Arrays.asList(true, false), Arrays.asList(FactoriaEstados.estadoDisponible("SIN_ESTADO", true),
				FactoriaEstados.estadoDisponible("SIN_ESTADO", false)));
	}
}
