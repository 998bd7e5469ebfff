/*
 * Remote interface with a single timbrar operation that takes usuario, contrasena and the cfdi as
 * raw bytes.
 */
package mx.lanratix.timbrado.service;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Timbrado extends Remote {

    // Funciones
    public RespuestaTimbrado timbrar( String usuario, String contrasena, byte[] cfdi)throws RemoteException;
    
}
