/*
 * Reads a stamped invoice XML, renders it to PDF through compiled JasperReports templates, and
 * returns "200 - " plus the stamp UUID, or "" on any failure. saveCFDI pretty-prints and parses
 * the XML, then reads the UUID, total, seal and both RFCs for the QR text. It strips element
 * prefixes and reparses, so the templates see plain element names. It then picks pagos.jasper, the
 * main template plus one complement fill per notary, or the main template plus an optional "_t"
 * variant. The PDFs are written to the aPDF directory, named after nombreArchivo. The private
 * helpers build element strings and marshal a Comprobante to text.
 */
package mx.dalvoro.conector.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import mx.gob.dravotra.Comprobante;

import net.sf.jasperreports.engine.JRPrintPage;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.util.JRLoader;

import org.w3c.dom.Document;

public class GeneradorCFDI {

	public GeneradorCFDI() {

	}

	/**
	 * Only aTXT (used as the XML text), nombreArchivo, aPDF, aXML, logo, jrxm and rutaEntrada
	 * reach saveCFDI; the other arguments are ignored. Addenda is empty, the parameter map is new
	 * and empty, and there is no mail list.
	 */
	public static String generar(String user, String pass, String ambi, String key, String cer, String aTXT, String tipo,
			String nombreArchivo, String xslt, String aXML, String aPDF, String jrxm, String logo, String comer,
			String rutaEntrada, String userKEY) {
		HashMap<String, Object> params = new HashMap<>();
		return saveCFDI(nombreArchivo, aTXT, aPDF, aXML, "", logo, params, jrxm, rutaEntrada, null);
	}

	/**
	 * The caller's params map is filled in place with logo, XML_DATA_DOCUMENT, cantidadLetra,
	 * imagenQR and page values. Every exception, including the RuntimeException from prettyFormat,
	 * ends in the catch block and an empty return.
	 */
	public static String saveCFDI(String nombreArchivo, String xml, String aPDF, String aXML, String addenda, String logo,
			HashMap params, String jrxm, String rutaEntrada, String[] correos) {

		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		XPathFactory xPathfactory = XPathFactory.newInstance();
		XPath xpath = xPathfactory.newXPath();
		XPathExpression expr = null;

		String uuid = "";
		System.out.println("PAso -1");
		try {
			// Reformatting first means the later prefix replacements and indexOf run on indented
			// text; malformed input throws here and the method returns "".
			xml = prettyFormat(xml);
			factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			builder = factory.newDocumentBuilder();
			// local-name() matches the stamp element whatever its prefix, since the prefixes are
			// still in the text at this point.
			expr = xpath.compile("//*[local-name()='TimbreFiscalDigital']/@UUID");

			System.out.println("PAso -2");
			byte[] in = xml.getBytes("UTF-8");
			Document doc = builder.parse(new ByteArrayInputStream(in));
			System.out.println("PAso -3");
			uuid = expr.evaluate(doc);
			System.out.println("PAso -4");
			expr = xpath.compile("//@Serie");
			System.out.println("PAso -4");
			String serie = expr.evaluate(doc);
			expr = xpath.compile("//@Folio");
			System.out.println("PAso -5");
			String folio = expr.evaluate(doc);

			// uuidOriginal keeps the stamp UUID for the QR text and the return value; from here on
			// uuid is only the output base name, so "ABC_[T].xml" becomes "ABC_[T]".
			String uuidOriginal = uuid;
			uuid = nombreArchivo.replace(".xml", "").replace(".XML", "");

			System.out.println("PAso -6 ");
			expr = xpath.compile("//@Total");
			String total = expr.evaluate(doc);

			// Strip namespace prefixes so the report can address plain element names
			xml = xml.replaceAll("<cfdi:", "<");
			xml = xml.replaceAll("</cfdi:", "</");

			xml = xml.replaceAll("<bfa2:", "<");
			xml = xml.replaceAll("</bfa2:", "</");

			xml = xml.replaceAll("<notariospublicos:", "<");
			xml = xml.replaceAll("</notariospublicos:", "</");
			in = xml.getBytes("UTF-8");
			// Reparsing the stripped text gives the templates a document with unprefixed element
			// names, and every XPath below reads this second document.
			doc = builder.parse(new ByteArrayInputStream(in));

			// The logo parameter is set only when the path is non-empty and the file exists; a
			// null logo would throw here.
			if (!logo.isEmpty()) {
				if (new File(logo).exists()) {
					params.put("logo", logo);
				}

			}
			params.put("XML_DATA_DOCUMENT", doc);

			params.put("cantidadLetra", NumberConverter.convertNumberToLetter(total, "MXN"));

			expr = xpath.compile("//@Sello");
			String sello = expr.evaluate(doc);
			// Only the last eight characters of the seal go into the QR text. A seal shorter than
			// eight, such as a missing attribute read as "", makes substring throw, and the method
			// returns "".
			sello = sello.substring(sello.length() - 8);

			XPathExpression exprRfcE = xpath.compile("//*[local-name()='Emisor']/@Rfc");
			String rfcEmisor = exprRfcE.evaluate(doc);
			exprRfcE = xpath.compile("//*[local-name()='Receptor']/@Rfc");
			String rfcReceptor = exprRfcE.evaluate(doc);

			// The total is padded to ten integer and six decimal digits, so "1234.5" becomes
			// "0000001234.500000". A non-numeric or empty total throws, and the method returns "".
			String qr = "https://verificacfdi.facturaelectronica.dravotra.gob.mx/default.aspx?id=" + uuidOriginal + "&re="
					+ rfcEmisor + "&rr=" + rfcReceptor + "&tt=" + new DecimalFormat("0000000000.000000").format(Double.parseDouble(total)) + "&fe="
					+ sello;

			params.put("imagenQR", QRGenerator.getQR(qr));

			File fJRXML = new File(jrxm);
			// complemento.jasper, like pagos.jasper, is looked up in the same directory as the
			// main template.
			File fComplemento = new File(fJRXML.getParent()+File.separatorChar+"complemento.jasper");
			System.out.println(fComplemento.getAbsolutePath());

			expr = xpath.compile("//@TipoDeComprobante");
			String TipoDeComprobante = expr.evaluate(doc);
			String sPathPDF = null;
			JasperReport jasperReport= null;
			JasperPrint print1 = null;
			// Type "P" renders only pagos.jasper. Otherwise, an existing complement template leads
			// to one merged PDF. Failing both, the main template is rendered, plus an optional
			// "_t" variant.
			if (TipoDeComprobante.equals("P")) {
				fJRXML = new File(fJRXML.getParent()+File.separatorChar+"pagos.jasper");
				// The "_[T]" marker is dropped from the main PDF name, so the base name "ABC_[T]"
				// gives "ABC.pdf".
				sPathPDF = aPDF+File.separatorChar+uuid.replace("_[T]", "")+".pdf";
				jasperReport = (JasperReport) JRLoader.loadObject(fJRXML);
				print1 = JasperFillManager.fillReport(jasperReport, params);
				JasperExportManager.exportReportToPdfFile(print1, sPathPDF);
			}else if (fComplemento.exists()) {
				System.out.println("Existe complemento");
				sPathPDF = aPDF+File.separatorChar+uuid.replace("_[T]", "")+".pdf";
				// Count the notary complements
				expr = xpath.compile("count(//NotariosPublicos)");
				String strNumNot = expr.evaluate(doc);
				// The XPath count yields a whole-number string such as "2", which parseInt
				// accepts.
				int numNot = Integer.parseInt(strNumNot);
				System.out.println(xml);
				// If the text contains "NotariosPublicos" anywhere past its first character, the
				// count is set to 1 before page numbering.
				if (xml.indexOf("NotariosPublicos")>0) {
					numNot =1;
				}
				System.out.println("Total NOTARIOS: "+strNumNot);
				// Fill the main report first and take its page count
				params.put("pagFin", ""+(numNot+1));
				jasperReport = (JasperReport) JRLoader.loadObject(fJRXML);
				print1 = JasperFillManager.fillReport(jasperReport, params);
				int baseInit = print1.getPages().size();
				// Worked case: the main print has 2 pages and there is one notary, so baseInit is
				// 2 and totalPages is 3, and the complement fill gets pagIni 3 and pagFin 3.
				int totalPages = baseInit+numNot;
				for (int j=1; j<=numNot; j++) {			
					jasperReport = (JasperReport) JRLoader.loadObject(fComplemento);
					params.put("indexParam", ""+j);		
					params.put("pagIni", ""+(baseInit+j));
					
					params.put("pagFin", ""+(totalPages));
					
					// Each fill reads the QR stream to its end, so every complement fill needs its
					// own stream.
					params.put("imagenQR", QRGenerator.getQR(qr));
					JasperPrint print = JasperFillManager.fillReport(jasperReport, params);
					List<JRPrintPage> pages = print.getPages();
					// The complement pages are appended to the main print, so a single PDF holds
					// everything when it is exported after the loop.
					for(JRPrintPage jrPrintPage:pages){
						print1.addPage(jrPrintPage);
					}					
				}	
				
				JasperExportManager.exportReportToPdfFile(print1, sPathPDF);
				
			}else {
				sPathPDF = aPDF+File.separatorChar+uuid.replace("_[T]", "")+".pdf";
				jasperReport = (JasperReport) JRLoader.loadObject(fJRXML);
				print1 = JasperFillManager.fillReport(jasperReport, params);
				JasperExportManager.exportReportToPdfFile(print1, sPathPDF);
				
				// The variant template has the same path with "_t" before ".jasper", for example
				// "factura.jasper" becomes "factura_t.jasper". It is rendered only when that file
				// exists.
				jrxm = jrxm.replace(".jasper", "_t.jasper");
				
				System.out.println(jrxm);
				File f = new File(jrxm);
				
				if (f.exists()) {
					// The first fill has read the QR stream, so this fill gets a new one.
					params.put("imagenQR", QRGenerator.getQR(qr));
					jasperReport = (JasperReport) JRLoader.loadObject(f);
					print1 = JasperFillManager.fillReport(jasperReport, params);
					// The variant PDF always carries the "_[T]" marker, added only when the base
					// name lacks it, so "ABC" gives "ABC_[T].pdf" beside "ABC.pdf".
					if (uuid.contains("_[T]")) {
						sPathPDF = aPDF+File.separatorChar+uuid+".pdf";
					}else { 
						sPathPDF = aPDF+File.separatorChar+uuid+"_[T]"+".pdf";
					}
					JasperExportManager.exportReportToPdfFile(print1, sPathPDF);
				}

			}

			return "200 - " + uuidOriginal;

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

	}

	/**
	 * Runs an identity transform over the string to re-emit it indented; any parse or transform
	 * error is rethrown as a RuntimeException.
	 */
	public static String prettyFormat(String input, int indent) {
		try {
			Source xmlInput = new StreamSource(new StringReader(input));
			StringWriter stringWriter = new StringWriter();
			StreamResult xmlOutput = new StreamResult(stringWriter);
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			// Do not load external DTDs or stylesheets
			transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
			Transformer transformer = transformerFactory.newTransformer();
			// This Apache-specific output key sets the spaces per indent level to two.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(xmlInput, xmlOutput);
			return xmlOutput.getWriter().toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String prettyFormat(String input) {
		return prettyFormat(input, 2);
	}

	/**
	 * data[0] is the element name and the rest is read as name/value pairs, so {"A","x","1"} gives
	 * <bfa2:A x="1" />. An even-length array makes the last read run past the end and throw, and
	 * values are inserted without escaping.
	 */
	private static String doCampo2(String[] data) {
		String format = "<bfa2:" + data[0];
		int i = 1;
		while (i < data.length) {
			format += " " + data[i++] + "=\"" + data[i++] + "\"";
		}
		format += " />";

		return format;
	}

	/**
	 * Builds a self-closing Extra element; the first argument fills valor and the second fills
	 * atributo.
	 */
	private static String doExtra(String llave, String valor) {
		String format = "<bfa2:Extra valor=\"%s\" atributo=\"%s\" />";
		return String.format(format, llave, valor);
	}

	/**
	 * The key becomes the attribute name itself, so ("Clave","7") gives <bfa2:ExtraConceptos
	 * Clave="7" />.
	 */
	private static String doExtraConcepto(String llave, String valor) {
		String format = "<bfa2:ExtraConceptos %s=\"%s\" />";
		return String.format(format, llave, valor);
	}

	private static String doExtraConcepto2(String llave, String valor, String llave1, String valor1) {
		String format = "<bfa2:ExtraConceptos %s=\"%s\" %s=\"%s\" />";
		return String.format(format, llave, valor, llave1, valor1);
	}

	/**
	 * Marshals the Comprobante with JAXB, then renames prefixes by plain text replacement so that
	 * complement elements carry their own prefixes.
	 */
	private static String getXML(Comprobante cfdi) {

		String result = null;
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(Comprobante.class);
			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();

			jaxbMarshaller.setProperty(Marshaller.JAXB_SCHEMA_LOCATION,
					"http://www.dravotra.gob.mx/cfd/3 http://www.dravotra.gob.mx/sitio_internet/cfd/3/cfdv33.xsd");
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			// create output
			StringWriter xml = new StringWriter();
			jaxbMarshaller.marshal(cfdi, xml);
			// The first replace adds a schemaLocation to the opening tag only; the second renames
			// what is left, which is the closing tag.
			result = xml.toString()
					.replace("<cfdi:ImpuestosLocales",
							"<implocal:ImpuestosLocales xsi:schemaLocation=\"http://www.dravotra.gob.mx/implocal http://www.dravotra.gob.mx/sitio_internet/cfd/implocal/implocal.xsd\"")
					.replace("cfdi:ImpuestosLocales", "implocal:ImpuestosLocales");

			result = result.replace("<cfdi:Donatarias",
					"<donat:Donatarias xsi:schemaLocation=\"http://www.dravotra.gob.mx/donat http://www.dravotra.gob.mx/sitio_internet/cfd/donat/donat11.xsd\"")
					.replace("cfdi:Donatarias", "donat:Donatarias");

			result = result.replace("cfdi:Nomina", "nomina12:Nomina");
			result = result.replace("/cfdi:Nomina", "/nomina12:Nomina");

			result = result.replace("cfdi:NotariosPublicos", "notariospublicos:NotariosPublicos");
			result = result.replace("/cfdi:NotariosPublicos", "/notariospublicos:NotariosPublicos");
			// ns2 is the prefix JAXB assigned on its own; both opening and closing tags using it
			// are renamed to nomina12.
			result = result.replace("<ns2:", "<nomina12:");

			result = result.replace("</ns2:", "</nomina12:");
			result = result.replace("cfdi:Pagos", "pago10:Pagos");
			result = result.replace("/cfdi:Pagos", "/pago10:Pagos");

			// Without a complement, the nomina12 and notariospublicos declarations are removed.
			// With a complement, only nomina12 is removed, and only when there is no Nomina.
			if (cfdi.getComplemento() == null) {
				result = result.replace("xmlns:nomina12=\"http://www.dravotra.gob.mx/nomina12\"", "");
				result = result.replace("xmlns:notariospublicos=\"http://www.dravotra.gob.mx/notariospublicos\"", "");
			} else {
				if (cfdi.getComplemento().getNomina() == null) {
					result = result.replace("xmlns:nomina12=\"http://www.dravotra.gob.mx/nomina12\"", "");
				}
			}

			return result;

		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
	}

}
