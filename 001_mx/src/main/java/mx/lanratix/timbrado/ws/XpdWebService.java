/*
 * Sends a CFDI document to a remote stamping SOAP service through an Axis locator and stub, and
 * returns its reply. The private timbrar method picks the "pruebas" or "produccion" endpoint under
 * a base URL taken from the xpd.url system property. It copies the service's reply into this
 * package's RespuestaTimbrado. timbrarString and timbrarArchivo only turn a string or a file into
 * the byte array that timbrar sends. Failures are rethrown as XPD exception types.
 */
package mx.lanratix.timbrado.ws;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;

import mx.lanratix.timbrado.exception.AmbienteIncorrectoException;
import mx.lanratix.timbrado.exception.XPDAxisFault;
import mx.lanratix.timbrado.exception.XPDRemoteException;
import mx.lanratix.timbrado.exception.XPDWebServiceException;
import mx.lanratix.timbrado.service.Timbrado;
import mx.lanratix.timbrado.service.TimbradoWSServiceLocator;

import org.apache.axis.AxisFault;

public class XpdWebService
{
	private static RespuestaTimbrado timbrar(String usuario, String contrasena, byte[] cfdi, String ambiente)
		throws XPDWebServiceException
	{
		try
		{
			TimbradoWSServiceLocator locator = new TimbradoWSServiceLocator();
			
			Timbrado stub = null;
			
			// The match ignores case; null or any other value reaches AmbienteIncorrectoException,
			// which one of the catches below rewraps.
			if("pruebas".equalsIgnoreCase(ambiente))
			{
				// With xpd.url unset, "pruebas" gives the default base plus "/pruebas/TimbradoWS".
				locator.setTimbradoPortEndpointAddress(System.getProperty("xpd.url", "http://sello.example:8080") + "/pruebas/TimbradoWS");
				stub = locator.getTimbradoPort();
			}
			else if("produccion".equalsIgnoreCase(ambiente))
			{
				locator.setTimbradoPortEndpointAddress(System.getProperty("xpd.url", "http://sello.example:8080") + "/produccion/TimbradoWS");
				stub = locator.getTimbradoPort();
			}
			else
			{
				throw new AmbienteIncorrectoException("Ambiente incorrecto");
			}
			
			mx.lanratix.timbrado.service.RespuestaTimbrado respuesta = stub.timbrar(usuario, contrasena, cfdi);
			// Copies the reply field by field from the service package's RespuestaTimbrado into
			// this package's own type.
			return new RespuestaTimbrado(respuesta.getCodigo(), respuesta.getMensaje(), respuesta.getUuid(), respuesta.getTimbre());
		}
		catch (AxisFault e)
		{
			throw new XPDAxisFault(e.getMessage(), e);
		}
		catch (RemoteException e)
		{
			throw new XPDRemoteException(e.getMessage(), e);
		}
		catch (Exception e)
		{
			throw new XPDWebServiceException(e);
		}
			
	}
	
	public static RespuestaTimbrado timbrarString(String usuario, String contrasena, String cfdi, String ambiente)
			throws XPDWebServiceException
	{
		try
		{
			// A null cfdi throws NullPointerException, which this catch does not handle.
			return timbrar(usuario, contrasena, cfdi.getBytes("UTF-8"), ambiente);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new XPDWebServiceException(e);
		}
	}
	
	public static RespuestaTimbrado timbrarArchivo(String usuario, String contrasena, String rutaCfdi, String ambiente)
			throws XPDWebServiceException,FileNotFoundException
	{
		try
		{
			File file = new File(rutaCfdi);
			FileInputStream fs = new FileInputStream(file);
			// The buffer is sized from the file length, cast to int.
			byte[] bytes = new byte[(int) file.length()];
			fs.read(bytes);
			fs.close();
			return timbrar(usuario, contrasena, bytes, ambiente);
		}
		catch(FileNotFoundException e)
		{
			throw e;
		}
		catch (IOException e)
		{
			throw new XPDWebServiceException(e.getMessage(), e);
		}
	}
	
	/**
	 * Runs one test stamping against "pruebas" with a fixed file and prints the reply message.
	 */
	public static void main (String[] args)
			throws Exception
	{	
		RespuestaTimbrado res = timbrarArchivo("pruebas", "CONTRASENA", "C:/Users/Usuario/Documents/SistemaTimbrado/PruebaTimbrado/resources/ccc1.xml", "pruebas");
		System.out.println(res.getMensaje());
	}
}
