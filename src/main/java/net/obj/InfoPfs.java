package net.obj;

/** Datos de una persona fisica (PFS). */
public class InfoPfs extends InfoDatos {
}
