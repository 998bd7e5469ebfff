/*
 * getTimbradoPort() parses the stored address and passes the URL to getTimbradoPort(URL), which
 * wraps it in a new SOAP binding stub owned by this service. The address can be replaced before a
 * port is requested. An unparseable address surfaces as a ServiceException that wraps the
 * MalformedURLException.
 */
package mx.lanratix.timbrado.service;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Service;

/**
 * Axis service of the stamping web service; the port address starts at the pruebas endpoint.
 */
public class TimbradoWSServiceLocator extends Service implements TimbradoWSService {

  /**
   * Default address, used until setTimbradoPortEndpointAddress replaces it.
   */
  private String timbradoPortAddress = "http://sello.example:8080/pruebas/TimbradoWS";

  public String getTimbradoPortAddress() {
    return timbradoPortAddress;
  }

  /**
   * Affects only ports built afterwards, because each stub keeps the URL it was given.
   */
  public void setTimbradoPortEndpointAddress(String address) {
    timbradoPortAddress = address;
  }

  public Timbrado getTimbradoPort() throws ServiceException {
    try {
      return getTimbradoPort(new URL(timbradoPortAddress));
    }
    catch (MalformedURLException e) {
      throw new ServiceException(e);
    }
  }

  public Timbrado getTimbradoPort(URL portAddress) throws ServiceException {
    return new TimbradoWSServiceSoapBindingStub(portAddress, this);
  }
}
