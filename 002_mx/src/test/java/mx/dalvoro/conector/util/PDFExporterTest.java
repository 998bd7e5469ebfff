/*
 * Exercises PDFExporter on real files in a JUnit temporary folder. generarPDFS takes
 * semicolon-separated lists of CFDI paths and output folders, and must write every invoice into
 * every folder. agregarCanceladoPDF must stamp an image on every page of an existing PDF in place,
 * leaving no leftover file.
 */
package mx.dalvoro.conector.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PDFExporterTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	@Test
	public void generarPDFSEscribeCadaCfdiEnCadaCarpeta() throws Exception {
		File segundo = carpeta.newFile("segundo.xml");
		// The second CFDI is the first with folio 15 changed to 16, so the two expected outputs
		// get distinct names, B-15.PDF and B-16.PDF.
		String cfdi = GeneradorCFDITest.recurso("cfdi32.xml").replace("folio=\"15\"", "folio=\"16\"");
		Files.write(segundo.toPath(), cfdi.getBytes(StandardCharsets.UTF_8));
		File uno = carpeta.newFolder("uno");
		File dos = carpeta.newFolder("dos");
		PDFExporter.generarPDFS(GeneradorCFDITest.ruta("cfdi32.xml") + ";" + segundo, uno + ";" + dos, GeneradorCFDITest.REPORTE.getPath(), "", "");
		for (File salida : new File[] { uno, dos }) {
			for (String nombre : new String[] { "B-15.PDF", "B-16.PDF" }) {
				// Both PDFs show the same amount in words because only the folio differs between
				// the two inputs.
				assertTrue(GeneradorCFDITest.texto(new File(salida, nombre)).contains("CIENTO DIECISEIS PESOS 00/100 M.N."));
			}
		}
	}

	@Test
	public void agregarCanceladoPDFSellaCadaPagina() throws Exception {
		File pdf = carpeta.newFile("factura.pdf");
		Document documento = new Document();
		PdfWriter.getInstance(documento, new FileOutputStream(pdf));
		documento.open();
		documento.add(new Paragraph("Hoja 1"));
		documento.newPage();
		documento.add(new Paragraph("Hoja 2"));
		documento.close();
		File sello = carpeta.newFile("cancelado.png");
		// A blank 60x20 PNG is enough as the stamp, since the test checks only that an image
		// reaches each page.
		ImageIO.write(new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB), "png", sello);

		PDFExporter.agregarCanceladoPDF(pdf.getPath(), sello.getPath());

		PdfReader lector = new PdfReader(pdf.getPath());
		assertEquals(2, lector.getNumberOfPages());
		for (int i = 1; i <= 2; i++) {
			// Each of the two pages must hold exactly one XObject in its resources, which the test
			// takes as the stamp image.
			assertEquals(1, lector.getPageN(i).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT).size());
		}
		// No sibling file with a _tmp suffix may remain after the PDF is rewritten.
		assertFalse(new File(pdf.getPath() + "_tmp").exists());
	}
}
