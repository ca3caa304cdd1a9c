package net.intermediacion.clases.fecha;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Fecha con formato dd/MM/yyyy. */
public class Fecha {
	private static final String FORMATO = "dd/MM/yyyy";
	private Date fecha;

	/** La fecha de hoy. */
	public Fecha() {
		this(new Date());
	}

	public Fecha(Date fecha) {
		this.fecha = fecha;
	}

	/** @param fecha texto dd/MM/yyyy */
	public Fecha(String fecha) throws ParseException {
		this(new SimpleDateFormat(FORMATO).parse(fecha));
	}

	public String fechaAString() {
		return new SimpleDateFormat(FORMATO).format(fecha);
	}

	/**
	 * @param conHora false para comparar solo el dia
	 * @return -1, 0 o 1 si esta fecha es anterior, igual o posterior a otra
	 */
	public int comparaFechas(Fecha otra, boolean conHora) {
		String formato = conHora ? "yyyyMMddHHmmssSSS" : "yyyyMMdd";
		return Integer.signum(new SimpleDateFormat(formato).format(fecha)
				.compareTo(new SimpleDateFormat(formato).format(otra.fecha)));
	}
}
