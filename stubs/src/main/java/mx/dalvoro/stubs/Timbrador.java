/*
 * STAND-IN: not the real stamping service. The stamping rules of the two stamping web services in
 * small form, for local runs and tests: it parses the document, stamps it with a
 * TimbreFiscalDigital signed with this stand-in's own key, refuses a repeated document, and keeps
 * what it stamped in memory for cancelling and querying.
 */
package mx.dalvoro.stubs;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Timbrador {

	public static final String NS_TFD = "http://www.dravotra.gob.mx/TimbreFiscalDigital";
	static final String RFC_PROVEEDOR = "SPR190613I52";

	/** One stamped document: its stamp, the document with the stamp inside and its status. */
	public static class Resultado {
		public String codigo;
		public String mensaje;
		public String uuid;
		public String timbre;
		public String documento;
		public String acuse;
		String rfcEmisor;
		String estatus;

		Resultado(String codigo, String mensaje) {
			this.codigo = codigo;
			this.mensaje = mensaje;
		}
	}

	private final PrivateKey llave;
	private final String noCertificado;
	private final Map<String, Resultado> porSello = new HashMap<>();
	private final Map<String, Resultado> porUuid = new HashMap<>();

	public Timbrador(KeyStore almacen, String alias, char[] clave) throws Exception {
		llave = (PrivateKey) almacen.getKey(alias, clave);
		noCertificado = ((X509Certificate) almacen.getCertificate(alias)).getSerialNumber().toString();
	}

	/** Stamps the document; a document that is not well-formed throws. */
	public synchronized Resultado timbrar(String xml) throws Exception {
		Document doc = parsear(xml.getBytes(StandardCharsets.UTF_8));
		Element raiz = doc.getDocumentElement();
		String sello = raiz.getAttribute("Sello");
		Resultado previo = porSello.get(sello);
		if (previo != null) {
			Resultado res = new Resultado("307", "El comprobante contiene un timbre previo");
			res.uuid = previo.uuid;
			res.timbre = previo.timbre;
			res.documento = previo.documento;
			return res;
		}

		Resultado res = new Resultado("200", "Comprobante timbrado");
		res.uuid = UUID.randomUUID().toString().toUpperCase();
		String fecha = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString();
		String cadena = "||1.1|" + res.uuid + "|" + fecha + "|" + RFC_PROVEEDOR + "|" + sello + "|" + noCertificado + "||";
		Signature firma = Signature.getInstance("SHA256withRSA");
		firma.initSign(llave);
		firma.update(cadena.getBytes(StandardCharsets.UTF_8));

		Element tfd = doc.createElementNS(NS_TFD, "tfd:TimbreFiscalDigital");
		tfd.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI, "xmlns:tfd", NS_TFD);
		tfd.setAttribute("Version", "1.1");
		tfd.setAttribute("UUID", res.uuid);
		tfd.setAttribute("FechaTimbrado", fecha);
		tfd.setAttribute("RfcProvCertif", RFC_PROVEEDOR);
		tfd.setAttribute("SelloCFD", sello);
		tfd.setAttribute("NoCertificadoSAT", noCertificado);
		tfd.setAttribute("SelloSAT", Base64.getEncoder().encodeToString(firma.sign()));

		Element complemento = hijo(raiz, "Complemento");
		if (complemento == null) {
			complemento = doc.createElementNS(raiz.getNamespaceURI(), raiz.getPrefix() == null ? "Complemento" : raiz.getPrefix() + ":Complemento");
			raiz.appendChild(complemento);
		}
		complemento.appendChild(tfd);

		Element emisor = hijo(raiz, "Emisor");
		res.rfcEmisor = emisor == null ? "" : emisor.getAttribute("Rfc") + emisor.getAttribute("RFCEmisor");
		res.timbre = texto(tfd);
		res.documento = texto(doc);
		res.estatus = "Vigente";
		porSello.put(sello, res);
		porUuid.put(res.uuid, res);
		return res;
	}

	/** Cancels a stamped document, only for the issuer that it names. */
	public synchronized Resultado cancelar(String rfcEmisor, String uuid) {
		Resultado timbrado = porUuid.get(uuid);
		if (timbrado == null) {
			return new Resultado("205", "UUID no encontrado");
		}
		if (!timbrado.rfcEmisor.equals(rfcEmisor)) {
			return new Resultado("203", "UUID no corresponde al emisor");
		}
		timbrado.estatus = "Cancelado";
		Resultado res = new Resultado("201", "UUID cancelado");
		res.uuid = uuid;
		res.acuse = "<Acuse Fecha=\"" + LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS) + "\" RfcEmisor=\"" + rfcEmisor
				+ "\"><Folios><UUID>" + uuid + "</UUID><EstatusUUID>201</EstatusUUID></Folios></Acuse>";
		return res;
	}

	/** The status of a stamped document in mensaje and acuse, and the stamped document itself. */
	public synchronized Resultado consultar(String uuid) {
		Resultado timbrado = porUuid.get(uuid);
		if (timbrado == null) {
			return new Resultado("205", "UUID no encontrado");
		}
		Resultado res = new Resultado("200", timbrado.estatus);
		res.uuid = uuid;
		res.acuse = timbrado.estatus;
		res.documento = timbrado.documento;
		return res;
	}

	/** Parses with namespaces, refusing any DOCTYPE; a document that is not well-formed throws. */
	static Document parsear(byte[] xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	static List<Element> elementos(Element padre) {
		List<Element> hijos = new ArrayList<>();
		for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				hijos.add((Element) n);
			}
		}
		return hijos;
	}

	private static Element hijo(Element padre, String nombre) {
		for (Element e : elementos(padre)) {
			if (nombre.equals(e.getLocalName())) {
				return e;
			}
		}
		return null;
	}

	private static String texto(Node nodo) throws Exception {
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, nodo instanceof Document ? "no" : "yes");
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		StringWriter salida = new StringWriter();
		t.transform(new DOMSource(nodo), new StreamResult(salida));
		return salida.toString();
	}
}
