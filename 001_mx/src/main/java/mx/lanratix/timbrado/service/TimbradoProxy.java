/*
 * Delegates timbrar to a stub from TimbradoWSServiceLocator whose endpoint address can be
 * overridden. If creating the stub fails with ServiceException, the field stays null, and
 * getTimbrado and timbrar try again on their next call.
 */
package mx.lanratix.timbrado.service;

import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;

public class TimbradoProxy implements Timbrado {

  private String _endpoint = null;
  private Timbrado timbrado = null;
  
  public TimbradoProxy() {
    _initTimbradoProxy();
  }
  
  public TimbradoProxy(String endpoint) {
    _endpoint = endpoint;
    _initTimbradoProxy();
  }
  
  /**
   * When an endpoint was given, it is written to the stub's standard endpoint-address property;
   * otherwise the stub's default address is read back into _endpoint, so getEndpoint reports the
   * address in use.
   */
  private void _initTimbradoProxy() {
    try {
      timbrado = (new TimbradoWSServiceLocator()).getTimbradoPort();
      if (timbrado != null) {
        if (_endpoint != null)
          ((Stub)timbrado)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((Stub)timbrado)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  /**
   * Updates the live stub at once; if no stub exists yet, the value is only stored and is applied
   * by the next successful init.
   */
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    if (timbrado != null)
      ((Stub)timbrado)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  public Timbrado getTimbrado() {
    if (timbrado == null)
      _initTimbradoProxy();
    return timbrado;
  }
  
  public RespuestaTimbrado timbrar(String usuario, String contrasena, byte[] cfdi) throws RemoteException{
    if (timbrado == null)
      _initTimbradoProxy();
    return timbrado.timbrar(usuario, contrasena, cfdi);
  }
  
  
}
