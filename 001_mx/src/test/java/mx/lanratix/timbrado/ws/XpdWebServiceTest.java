/*
 * Exercises XpdWebService and TimbradoProxy over plain HTTP against a ServidorTimbrado that has a
 * pruebas user and a produccion user. The server address is handed over through the xpd.url system
 * property, which is set before any test and cleared after all of them. Documents come from
 * WsAdvansTest.documento and share its Sello counter.
 */
package mx.lanratix.timbrado.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import dalvoro.advansws.WsAdvansTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import mx.dalvoro.stubs.ServidorTimbrado;
import mx.lanratix.timbrado.exception.AmbienteIncorrectoException;
import mx.lanratix.timbrado.exception.XPDAxisFault;
import mx.lanratix.timbrado.exception.XPDWebServiceException;
import mx.lanratix.timbrado.service.TimbradoProxy;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class XpdWebServiceTest
{
	private static ServidorTimbrado servidor;

	@BeforeClass
	public static void iniciar() throws Exception
	{
		servidor = new ServidorTimbrado(0, 0, "APIKEY", "pruebas", "CONTRASENA", "produccion", "SECRETO");
		// Plain HTTP here, whereas WsAdvansTest uses the HTTPS port of its own server.
		System.setProperty("xpd.url", "http://127.0.0.1:" + servidor.getPuertoHttp());
	}

	@AfterClass
	public static void detener()
	{
		servidor.detener();
		// Cleared so that later test classes in the same JVM do not inherit this server's address.
		System.clearProperty("xpd.url");
	}

	private static File escribir(String ruta) throws Exception
	{
		File archivo = new File(ruta);
		// getAbsoluteFile comes first because a bare name such as produccion.xml has no parent,
		// and getParentFile would return null.
		archivo.getAbsoluteFile().getParentFile().mkdirs();
		Files.write(archivo.toPath(), WsAdvansTest.documento("cfdi.xml").getBytes(StandardCharsets.UTF_8));
		return archivo;
	}

	@Test
	public void timbraEnPruebasYProduccion() throws Exception
	{
		// The last argument names the environment, and it must match the user, as errores shows.
		RespuestaTimbrado pruebas = XpdWebService.timbrarString("pruebas", "CONTRASENA", WsAdvansTest.documento("cfdi.xml"), "pruebas");
		assertEquals("200", pruebas.getCodigo());
		// The returned uuid has to appear in the stamp's UUID attribute.
		assertTrue(pruebas.getTimbre().contains("UUID=\"" + pruebas.getUuid() + "\""));
		String ruta = escribir("produccion.xml").getPath();
		// timbrarArchivo takes a path; the file is written in the working folder.
		assertEquals("200", XpdWebService.timbrarArchivo("produccion", "SECRETO", ruta, "produccion").getCodigo());
	}

	@Test
	public void mainTimbraSuArchivo() throws Exception
	{
		// main gets no arguments and must find this fixed path, so the test writes it first; on a
		// system without drive letters the path is relative and lands under the working folder.
		escribir("C:/Users/Usuario/Documents/SistemaTimbrado/PruebaTimbrado/resources/ccc1.xml");
		PrintStream salida = System.out;
		ByteArrayOutputStream capturada = new ByteArrayOutputStream();
		// System.out is swapped to capture main's output and is restored in finally, even if main
		// throws.
		System.setOut(new PrintStream(capturada, true, "UTF-8"));
		try
		{
			XpdWebService.main(new String[0]);
		}
		finally
		{
			System.setOut(salida);
		}
		// main must print exactly this one line.
		assertEquals("Comprobante timbrado", capturada.toString("UTF-8").trim());
	}

	@Test
	public void proxyTimbraEnElEndpointDado() throws Exception
	{
		// The proxy gets the full endpoint, including the environment folder, instead of reading
		// xpd.url.
		TimbradoProxy proxy = new TimbradoProxy("http://127.0.0.1:" + servidor.getPuertoHttp() + "/produccion/TimbradoWS");
		byte[] cfdi = WsAdvansTest.documento("cfdi.xml").getBytes(StandardCharsets.UTF_8);
		assertEquals("200", proxy.timbrar("produccion", "SECRETO", cfdi).getCodigo());
	}

	@Test
	public void errores() throws Exception
	{
		String cfdi = WsAdvansTest.documento("cfdi.xml");
		// An unknown environment name fails as an XPDWebServiceException whose cause is
		// AmbienteIncorrectoException.
		XPDWebServiceException e = assertThrows(XPDWebServiceException.class, () -> XpdWebService.timbrarString("pruebas", "CONTRASENA", cfdi, "demo"));
		assertTrue(e.getCause() instanceof AmbienteIncorrectoException);
		// A wrong password comes back as a 401 answer, not as an exception.
		assertEquals("401", XpdWebService.timbrarString("pruebas", "OTRA", cfdi, "pruebas").getCodigo());
		// Each environment has its own user.
		assertEquals("401", XpdWebService.timbrarString("produccion", "SECRETO", cfdi, "pruebas").getCodigo());
		// A malformed document, unlike bad credentials, surfaces as an XPDAxisFault.
		assertThrows(XPDAxisFault.class, () -> XpdWebService.timbrarString("pruebas", "CONTRASENA", "<cfdi:Comprobante", "pruebas"));
	}
}
