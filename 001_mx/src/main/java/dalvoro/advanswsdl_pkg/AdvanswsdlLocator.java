package dalvoro.advanswsdl_pkg;

import java.net.URL;

import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Service;

/**
 * Axis service of the stamping web service; the port is built for the address the caller gives.
 */
public class AdvanswsdlLocator extends Service {

	/**
	 * Each call builds a new stub; no port is cached.
	 */
	public AdvanswsdlBindingStub getadvanswsdlPort(URL portAddress) throws ServiceException {
		return new AdvanswsdlBindingStub(portAddress, this);
	}
}
