/*
 * JAX-RPC service interface that returns Timbrado ports, either at their default address or at a
 * given URL, and reports that default address.
 */
package mx.lanratix.timbrado.service;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface TimbradoWSService extends Service {
    
    public String getTimbradoPortAddress();
    
    public Timbrado getTimbradoPort() throws ServiceException;
    
    public Timbrado getTimbradoPort(URL portAddress) throws ServiceException;
}
