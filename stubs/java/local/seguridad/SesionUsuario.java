/*
 * Stand-in for the larger program's sign-in: the session of a signed-in user, which a client
 * sends inside its InfoProceso. It carries no data of its own here.
 */
package local.seguridad;

public class SesionUsuario implements InterfaceSesionUsuario {
}
