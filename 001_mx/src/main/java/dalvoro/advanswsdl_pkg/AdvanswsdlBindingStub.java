/*
 * Each public operation delegates to invocar, which builds a new Axis Call against the endpoint
 * given at construction. It maps the result class as a bean under urn:advanswsdl, declares each
 * argument as an xsd:string input in the given order, and invokes with the values. The caller
 * casts the returned Object to the class it passed in, so that class and the cast must agree. A
 * ServiceException while creating the call becomes an AxisFault, which is a RemoteException;
 * faults raised by the invocation itself propagate unchanged.
 */
package dalvoro.advanswsdl_pkg;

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
 * Axis RPC client of the stamping service: every operation takes strings and returns one bean.
 */
public class AdvanswsdlBindingStub extends Stub {

	/**
	 * Namespace of both the operation names and the result bean types.
	 */
	public static final String NAMESPACE = "urn:advanswsdl";

	/**
	 * Stores the endpoint and owning service in the Stub fields; no request is made until an
	 * operation is called.
	 */
	public AdvanswsdlBindingStub(URL endpointURL, javax.xml.rpc.Service service) {
		super.cachedEndpoint = endpointURL;
		super.service = service;
	}

	/**
	 * nombres and valores pair by position, so both must have the same length and order;
	 * consultar_hora passes neither.
	 */
	private Object invocar(String operacion, Class<?> respuesta, String[] nombres, Object... valores) throws RemoteException {
		try {
			Call call = _createCall();
			call.setTargetEndpointAddress(cachedEndpoint);
			// The XML type is the bean's simple name, for example {urn:advanswsdl}RespuestaTimbre,
			// so renaming a bean class changes the type the response must carry.
			QName tipo = new QName(NAMESPACE, respuesta.getSimpleName());
			// Registered on every call because each Call is new; the bean factories fill the
			// result through its setters.
			call.registerTypeMapping(respuesta, tipo, BeanSerializerFactory.class, BeanDeserializerFactory.class);
			call.setOperationName(new QName(NAMESPACE, operacion));
			for (String nombre : nombres) {
				call.addParameter(nombre, XMLType.XSD_STRING, ParameterMode.IN);
			}
			call.setReturnType(tipo, respuesta);
			return call.invoke(valores);
		} catch (ServiceException e) {
			// Lets every operation declare only RemoteException.
			throw AxisFault.makeFault(e);
		}
	}

	public RespuestaTimbre timbrar(String credential, String cfdi) throws RemoteException {
		return (RespuestaTimbre) invocar("timbrar", RespuestaTimbre.class, new String[] { "credential", "cfdi" }, credential, cfdi);
	}

	public RespuestaTimbre2 timbrar2(String credential, String cfdi) throws RemoteException {
		// Same arguments as timbrar, but the answer carries the CFDI instead of timbre.
		return (RespuestaTimbre2) invocar("timbrar2", RespuestaTimbre2.class, new String[] { "credential", "cfdi" }, credential, cfdi);
	}

	public RespuestaTimbre timbrarRetencion(String credential, String cfdi) throws RemoteException {
		return (RespuestaTimbre) invocar("timbrarRetencion", RespuestaTimbre.class, new String[] { "credential", "cfdi" }, credential, cfdi);
	}

	public RespuestaCancelacion cancelar(String credential, String rfcEmisor, String uuid, String keyPem, String cerPem)
			throws RemoteException {
		// The wire names use underscores (rfc_emisor, key_pem, cer_pem); these strings, not the
		// Java parameter names, are what the service sees.
		return (RespuestaCancelacion) invocar("cancelar", RespuestaCancelacion.class,
				new String[] { "credential", "rfc_emisor", "uuid", "key_pem", "cer_pem" }, credential, rfcEmisor, uuid, keyPem, cerPem);
	}

	public RespuestaConsulta consultar(String credential, String uuid) throws RemoteException {
		return (RespuestaConsulta) invocar("consultar", RespuestaConsulta.class, new String[] { "credential", "uuid" }, credential, uuid);
	}

	public RespuestaConsulta consultar_cfdi(String credential, String uuid) throws RemoteException {
		return (RespuestaConsulta) invocar("consultar_cfdi", RespuestaConsulta.class, new String[] { "credential", "uuid" }, credential, uuid);
	}

	public RespuestaConsultaHora consultar_hora() throws RemoteException {
		// No parameters are declared, so the request carries an empty argument list.
		return (RespuestaConsultaHora) invocar("consultar_hora", RespuestaConsultaHora.class, new String[0]);
	}
}
