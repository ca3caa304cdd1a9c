package net.obj;

/** Datos de una demanda. */
public class InfoDem extends InfoDatos {
}
