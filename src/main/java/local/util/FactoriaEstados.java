package local.util;

/**
 * Estados del sistema, leidos de las propiedades sicas.estado.&lt;estado&gt; (S/N)
 * y sicas.estado.&lt;estado&gt;.error que carga InitModulos.
 */
public class FactoriaEstados {

	public static boolean estadoDisponible(String estado, boolean porDefecto) {
		String valor = System.getProperty("sicas.estado." + estado);
		if (valor == null) return porDefecto;
		return valor.equalsIgnoreCase("S");
	}

	public static String getCodigoError(String estado) {
		return System.getProperty("sicas.estado." + estado + ".error");
	}
}
