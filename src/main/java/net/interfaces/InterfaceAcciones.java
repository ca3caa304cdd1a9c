/*
 * Contract for an action that runs and returns its process information.
 */
package net.interfaces;

public interface InterfaceAcciones {
	InterfaceInfoProceso realizaAccion();
}
