/*
 * Calls GeneradorCFDI.generar with only the XML, the file name, the output folder and the report
 * set, the rest as empty strings, and reads back the PDF text with iText. It checks the "200 -
 * UUID" result and that a payment is printed with its payment data. It checks that a notarial
 * complement adds a second page when complemento.jasper sits beside the main report. It also
 * checks that a cfdi33_t.jasper beside it yields a second PDF named with _[T].
 */
package mx.dalvoro.conector.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeneradorCFDITest {

	/**
	 * The compiled report under the module's basedir must exist before these tests run.
	 */
	public static final File REPORTE = new File(System.getProperty("basedir"), "target/reportes/cfdi33.jasper");
	/**
	 * UUID of the stamp in the factura.xml resource, which MainFrameTest also checks.
	 */
	public static final String UUID_FACTURA = "EBE3C0D0-684F-4D4F-BD0E-CFBD9AAE269A";

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	public static Path ruta(String recurso) throws Exception {
		return Paths.get(GeneradorCFDITest.class.getResource("/" + recurso).toURI());
	}

	static String recurso(String nombre) throws Exception {
		return new String(Files.readAllBytes(ruta(nombre)), StandardCharsets.UTF_8);
	}

	/**
	 * PdfReader numbers pages from 1, so the loop runs from 1 to getNumberOfPages inclusive.
	 */
	public static String texto(File pdf) throws Exception {
		PdfReader lector = new PdfReader(pdf.getPath());
		StringBuilder texto = new StringBuilder();
		for (int i = 1; i <= lector.getNumberOfPages(); i++) {
			texto.append(PdfTextExtractor.getTextFromPage(lector, i));
		}
		return texto.toString();
	}

	private String generar(String xml, String nombre, File reporte) {
		// Positional arguments: the xml is sixth, the name eighth, the output folder eleventh and
		// the report twelfth; the PDF is named after the XML name, so pago.xml gives pago.pdf.
		return GeneradorCFDI.generar("", "", "", "", "", xml, "", nombre, "", "", carpeta.getRoot().getPath(), reporte.getPath(), "", "", "", "");
	}

	/** The shipped reports in a folder of their own, with a copy of the main report under each name given. */
	private File reportes(String... copias) throws Exception {
		// newFolder fails if the folder already exists, so a test may call reportes only once.
		File dir = carpeta.newFolder("reportes");
		for (String nombre : new String[] { "cfdi33.jasper", "pagos.jasper" }) {
			// cfdi33 and pagos are copied from the folder that holds REPORTE.
			Files.copy(new File(REPORTE.getParentFile(), nombre).toPath(), new File(dir, nombre).toPath());
		}
		for (String copia : copias) {
			Files.copy(REPORTE.toPath(), new File(dir, copia).toPath());
		}
		// generar receives the main report from the new folder, so the extra copies sit beside it.
		return new File(dir, "cfdi33.jasper");
	}

	@Test
	public void pagoUsaElReporteDePagos() throws Exception {
		assertEquals("200 - 5A9F1502-B187-4A4E-BB0A-2D459AEBB10B", generar(recurso("pago.xml"), "pago.xml", REPORTE));
		String texto = texto(new File(carpeta.getRoot(), "pago.pdf"));
		// The PDF must show the related document's UUID and the 5000.00 amount.
		assertTrue(texto.contains("0F5B1C2D-3E4F-4A5B-8C6D-7E8F9A0B1C2D"));
		assertTrue(texto.contains("5000.00"));
	}

	@Test
	public void complementoAgregaUnaPaginaDeNotarios() throws Exception {
		// Inserts an empty NotariosPublicos element just before Complemento closes.
		String xml = recurso("factura.xml").replace("</cfdi:Complemento>",
				"<notariospublicos:NotariosPublicos xmlns:notariospublicos=\"http://www.dravotra.gob.mx/notariospublicos\" Version=\"1.0\"/></cfdi:Complemento>");
		assertEquals("200 - " + UUID_FACTURA, generar(xml, "notario.xml", reportes("complemento.jasper")));
		// Two pages: the main one and the notarial one.
		assertEquals(2, new PdfReader(new File(carpeta.getRoot(), "notario.pdf").getPath()).getNumberOfPages());
	}

	@Test
	public void varianteTEscribeUnSegundoPdf() throws Exception {
		assertEquals("200 - " + UUID_FACTURA, generar(recurso("factura.xml"), "factura.xml", reportes("cfdi33_t.jasper")));
		// The variant PDF carries _[T] after the base name, and the plain factura.pdf is still
		// written.
		assertTrue(texto(new File(carpeta.getRoot(), "factura_[T].pdf")).contains(UUID_FACTURA));
		assertTrue(new File(carpeta.getRoot(), "factura.pdf").exists());
	}
}
