/*
 * timbrar builds one Axis Call per request against the endpoint given at construction. It
 * registers RespuestaTimbrado as a bean under the service namespace and declares usuario and
 * contrasena as strings and cfdi as base64Binary. It then casts the invoke result back to
 * RespuestaTimbrado. A ServiceException while creating the call becomes an AxisFault, so the
 * method throws only RemoteException.
 */
package mx.lanratix.timbrado.service;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.encoding.XMLType;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;

/**
 * Axis RPC client of the timbrar operation; the CFDI travels as base64Binary.
 */
public class TimbradoWSServiceSoapBindingStub extends Stub implements Timbrado {

  public static final String NAMESPACE = "http://service.timbrado.lanratix.mx/";

  public TimbradoWSServiceSoapBindingStub(URL endpointURL, javax.xml.rpc.Service service) {
    super.cachedEndpoint = endpointURL;
    super.service = service;
  }

  public RespuestaTimbrado timbrar(String usuario, String contrasena, byte[] cfdi) throws RemoteException {
    try {
      Call call = _createCall();
      call.setTargetEndpointAddress(cachedEndpoint);
      QName tipo = new QName(NAMESPACE, "RespuestaTimbrado");
      call.registerTypeMapping(RespuestaTimbrado.class, tipo, BeanSerializerFactory.class, BeanDeserializerFactory.class);
      call.setOperationName(new QName(NAMESPACE, "timbrar"));
      call.addParameter("usuario", XMLType.XSD_STRING, ParameterMode.IN);
      call.addParameter("contrasena", XMLType.XSD_STRING, ParameterMode.IN);
      // The byte array is sent base64-encoded, so the CFDI bytes reach the service as they are,
      // whatever their character encoding.
      call.addParameter("cfdi", XMLType.XSD_BASE64, ParameterMode.IN);
      call.setReturnType(tipo, RespuestaTimbrado.class);
      // The values must stay in the order in which the parameters were declared above.
      return (RespuestaTimbrado) call.invoke(new Object[] { usuario, contrasena, cfdi });
    }
    catch (ServiceException e) {
      throw AxisFault.makeFault(e);
    }
  }
}
