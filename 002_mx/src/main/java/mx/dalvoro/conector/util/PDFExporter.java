/*
 * Works on already stamped invoice PDFs and renders PDFs from invoice XML files.
 * agregarCanceladoPDF draws an image over every page of an existing PDF and replaces the file.
 * generarPDFS parses each XML file in a semicolon-separated list and calls generarPDF once per
 * output directory. generarPDF fills a compiled Jasper template with the document, the total in
 * words and a QR image, and writes serie-folio.PDF.
 */
package mx.dalvoro.conector.util;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import org.w3c.dom.Document;

public class PDFExporter {

	/**
	 * The stamped copy is written to pathFile plus "_tmp" and moved over the original only after
	 * the stamper and reader are closed. An IOException or DocumentException prints its trace and
	 * skips the move.
	 */
	public static void agregarCanceladoPDF(String pathFile, String rutaCancelada){

		try {
			// I.- Creamos primero un PdfReader, que se encarge de leer el PDF existente
			PdfReader pdfReader = new PdfReader(pathFile);
			//Guardamos este PDF en un fichero temporal con sufijo _tmp
			PdfStamper pdfStamper = new PdfStamper(pdfReader, new FileOutputStream(pathFile+"_tmp"));
			//II.- Insertamos una imagen usando la clase Image.
			Image image = Image.getInstance(rutaCancelada);
			// Obtenemos un PdfContentByte para insertar sobre este, esto es el papel.
			for (int i = 1; i <= pdfReader.getNumberOfPages(); i++) {
				// The over-content layer is drawn on top of the existing page content, so the
				// image covers what is beneath it.
				PdfContentByte content = pdfStamper.getOverContent(i);

				//Fijamos la posición del sello
				//NOTA: la referencia 0, 0 corresponde con la esquina INFERIOR-IZQUIERDA
				image.setAbsolutePosition(150, 300);
				//Insertamos la imagen en la posición previamente indicada sobre el objeto content "Papel".
				content.addImage(image);	
				
			}
			pdfStamper.close();
			pdfReader.close();
			File file = new File(pathFile+"_tmp");
			File file2 = new File(pathFile);
			Files.move(file.toPath(), file2.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		

	}

	/**
	 * Both arguments are semicolon-separated lists, and each XML is parsed once and rendered into
	 * every directory. The first exception stops all remaining files.
	 */
	public static void generarPDFS(String aXML, String aPDF, String jrxm, String logo, String comen) {
		try {

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();

			byte[] in = null;
			Document doc = null;
			XPathFactory xPathfactory = XPathFactory.newInstance();
			XPath xpath = xPathfactory.newXPath();

			// cadena de XMLs a procesar
			String[] paths = aXML.split(";");
			for (String path : paths) {
				in = Files.readAllBytes(Paths.get(path));
				doc = builder.parse(new ByteArrayInputStream(in));

				String[] paths2 = aPDF.split(";");

				for (String path2 : paths2) {
					generarPDF(doc, xpath, path2, jrxm, logo, comen);
				}
   
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		


	}

	/**
	 * Reads the lowercase attributes total, rfc, serie and folio. An empty or non-numeric total
	 * throws NumberFormatException out of this method.
	 */
	public static void generarPDF(Document doc, XPath xpath, String path, String jrxm, String logo, String comen)
			throws XPathExpressionException, JRException {
		HashMap<String, Object> params = new HashMap<>();

		params.put("XML_DATA_DOCUMENT", doc);
		if (!logo.isEmpty()) {
			params.put("logo", logo);
		}
		if (!comen.isEmpty()) {
			params.put("Comentarios", comen);
		} else {
			params.put("Comentarios", "");
		}

		XPathExpression expr = xpath.compile("//*[local-name()='Comprobante']/@total");
		String total=expr.evaluate(doc);
		
		expr = xpath.compile("//@UUID");
		String uuid = expr.evaluate(doc);
		params.put("cantidadLetra", NumberConverter.convertNumberToLetter(total, "MXN"));

		
		XPathExpression exprR = xpath.compile("//*[local-name()='Emisor']/@rfc");
		String rfcEmisor= exprR.evaluate(doc);		
		exprR = xpath.compile("//*[local-name()='Receptor']/@rfc");
		String rfcReceptor= exprR.evaluate(doc);
		// The QR text starts at "?re=" with no host. The total is padded the same way, so "1234.5"
		// becomes "0000001234.500000".
		String qr = "?re=" + rfcEmisor + "&rr=" + rfcReceptor + "&tt=" + new DecimalFormat("0000000000.000000").format(Double.parseDouble(total))+ "&id=" + uuid;
		// SACAR QR
		params.put( "imagenQR",  QRGenerator.getQR(qr));

		JasperReport jasperReport = (JasperReport) JRLoader.loadObject(new File(jrxm));
		JasperPrint print = JasperFillManager.fillReport(jasperReport, params);
		expr = xpath.compile("//@serie");		
		String serie= expr.evaluate(doc);
		expr = xpath.compile("//@folio");		
		String folio= expr.evaluate(doc);
		// uuid is reused as the file name only after the QR is built with the real UUID; serie "A"
		// and folio "12" give "A-12.PDF".
		uuid = serie + "-" +folio;		
		
		JasperExportManager.exportReportToPdfFile(print, path + File.separatorChar + uuid + ".PDF");

		

	}
}
