/*
 * Runs wsAdvans against a ServidorTimbrado that is started once for the class and stopped after
 * all tests. The tests cover stamping of CFDI and withholding documents, cancellation and status
 * queries, the service's error codes, and joinTimbreXML. Each document sent gets a new Sello from
 * a static counter, so no two requests repeat a document unless a test does so on purpose.
 */
package dalvoro.advansws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;

import mx.dalvoro.stubs.ServidorTimbrado;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WsAdvansTest {

	/**
	 * The key the server is started with; erroresDelServicio sends another key to get 401.
	 */
	static final String API_KEY = "APIKEY-PRUEBA";
	private static ServidorTimbrado servidor;
	private static wsAdvans ws;
	/**
	 * Counter behind documento's Sello suffix, shared in the JVM with XpdWebServiceTest, which
	 * also calls documento.
	 */
	private static int documentos;

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@BeforeClass
	public static void iniciar() throws Exception {
		servidor = new ServidorTimbrado(0, 0, API_KEY, "pruebas", "CONTRASENA", "produccion", "SECRETO");
		// The client gets host and port without a scheme and talks to the server's HTTPS port.
		ws = new wsAdvans("localhost:" + servidor.getPuertoHttps());
	}

	@AfterClass
	public static void detener() {
		servidor.detener();
	}

	static Path ruta(String recurso) throws Exception {
		// Resources resolve from the classpath root; Paths.get on the URI needs them as plain
		// files, not entries inside a jar.
		return Paths.get(WsAdvansTest.class.getResource("/" + recurso).toURI());
	}

	/** The sample document under a Sello of its own, so that the service takes it as new. */
	public static String documento(String recurso) throws Exception {
		String xml = new String(Files.readAllBytes(ruta(recurso)), StandardCharsets.UTF_8);
		// Only the first Sello attribute is replaced, with the fixed prefix followed by the
		// incremented counter, for example the prefix plus 3 on the third call.
		return xml.replaceFirst("Sello=\"[^\"]*\"", "Sello=\"U2VsbG9EZVBydWViYQ" + (++documentos) + "\"");
	}

	private String archivo(String xml) throws Exception {
		// A new file in the rule's folder, for the methods that take a path instead of XML text.
		File f = carpeta.newFile();
		Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	private static String uuid(String timbre) {
		// The leading .* is greedy, so the value of the last UUID attribute preceded by a space is
		// returned; with no match the whole input comes back unchanged.
		return timbre.replaceAll("(?s).* UUID=\"([^\"]+)\".*", "$1");
	}

	@Test
	public void timbraCfdi() throws Exception {
		// timbrar_tfd takes the XML text and answers with the stamp element alone.
		respuestaTimbradoTFD tfd = ws.timbrar_tfd(documento("cfdi.xml"), API_KEY);
		assertEquals("200", tfd.getCodigo());
		assertTrue(tfd.getTimbre().startsWith("<tfd:TimbreFiscalDigital "));
		// timbrar gets a file path and timbrarArchivo the XML text; both must return the whole
		// document with the stamp in its Complemento.
		for (respuestaTimbrado r : new respuestaTimbrado[] { ws.timbrar(archivo(documento("cfdi.xml")), API_KEY),
				ws.timbrarArchivo(documento("cfdi.xml"), API_KEY) }) {
			assertEquals("200", r.getCodigo());
			assertTrue(r.getXML().matches("(?s).*<cfdi:Complemento><tfd:TimbreFiscalDigital .*</cfdi:Comprobante>"));
		}
	}

	@Test
	public void timbraRetencion() throws Exception {
		assertEquals("200", ws.timbrarRetencion_tfd(documento("retencion.xml"), API_KEY).getCodigo());
		// timbrarRetencion gets a file path and timbrarRetencion2 the XML text.
		for (respuestaTimbrado r : new respuestaTimbrado[] { ws.timbrarRetencion(archivo(documento("retencion.xml")), API_KEY),
				ws.timbrarRetencion2(documento("retencion.xml"), API_KEY) }) {
			assertEquals("200", r.getCodigo());
			// \s* allows whitespace between the withholding Complemento tag and the stamp, which
			// the CFDI check does not.
			assertTrue(r.getXML().matches("(?s).*<retenciones:Complemento>\\s*<tfd:TimbreFiscalDigital .*"));
		}
	}

	@Test
	public void cancelaYConsulta() throws Exception {
		// A newly stamped document, so its status starts as Vigente.
		String uuid = uuid(ws.timbrar_tfd(documento("cfdi.xml"), API_KEY).getTimbre());
		assertEquals("Vigente", ws.estatusXML(API_KEY, uuid).getMensaje());
		// Empty key and certificate PEMs are passed, and 201 is still expected.
		respuestaCancelacion cancelacion = ws.cancelar(API_KEY, "EKU9003173C9", uuid, "", "");
		assertEquals("201", cancelacion.getCodigo());
		assertTrue(cancelacion.getAcuse().contains("<UUID>" + uuid + "</UUID>"));
		assertEquals("Cancelado", ws.estatusXML(API_KEY, uuid).getMensaje());
		assertTrue(ws.consultaXML(API_KEY, uuid).getAcuse().contains("UUID=\"" + uuid + "\""));
		// The hour query returns its time in codigo; if it is not an ISO local date-time, the
		// parse throws and the test fails.
		LocalDateTime.parse(ws.estatusXMLhora().getCodigo());
	}

	@Test
	public void erroresDelServicio() throws Exception {
		// A wrong key gives 401 and a truncated document gives 301.
		assertEquals("401", ws.timbrar_tfd(documento("cfdi.xml"), "OTRA").getCodigo());
		assertEquals("301", ws.timbrarArchivo("<cfdi:Comprobante", API_KEY).getCodigo());
		// The same text, with the same Sello, is sent twice; the second answer is 307 and repeats
		// the first stamp.
		String repetido = documento("cfdi.xml");
		String primero = ws.timbrar_tfd(repetido, API_KEY).getTimbre();
		respuestaTimbradoTFD segundo = ws.timbrar_tfd(repetido, API_KEY);
		assertEquals("307", segundo.getCodigo());
		assertEquals(primero, segundo.getTimbre());
		// An all-zero UUID gives 205, and cancelling under a different RFC from the one used in
		// cancelaYConsulta gives 203.
		assertEquals("205", ws.cancelar(API_KEY, "EKU9003173C9", "00000000-0000-0000-0000-000000000000", "", "").getCodigo());
		assertEquals("203", ws.cancelar(API_KEY, "XAXX010101000", uuid(primero), "", "").getCodigo());
	}

	@Test
	public void joinTimbreXML() throws Exception {
		// The stamp comes from a copy with a new Sello but is joined into the unchanged resource,
		// so the File and String overloads must agree.
		String timbre = ws.timbrarRetencion_tfd(documento("retencion.xml"), API_KEY).getTimbre();
		String xml = new String(Files.readAllBytes(ruta("retencion.xml")), StandardCharsets.UTF_8);
		assertEquals(wsAdvans.joinTimbreXML(timbre, ruta("retencion.xml").toFile()), wsAdvans.joinTimbreXML(timbre, xml));
		// A cut-off stamp or a cut-off document makes the join return null rather than throw.
		assertNull(wsAdvans.joinTimbreXML("<tfd:TimbreFiscalDigital", ruta("retencion.xml").toFile()));
		assertNull(wsAdvans.joinTimbreXML(timbre, "<retenciones:Retenciones"));
		// Only a withholding document has the retenciones prefix that the join places the stamp under.
		assertNull(wsAdvans.joinTimbreXML(timbre, documento("cfdi.xml")));
	}
}
