package local.seguridad;

import java.io.Serializable;

/**
 * Sesion del usuario. Viaja dentro del InfoProceso entre el cliente y el servidor.
 */
public interface InterfaceSesionUsuario extends Serializable {
}
