/*
 * STAND-IN: not the real stamping services. Serves on 127.0.0.1 the SOAP operations that the
 * clients in 001_mx call, with the rules of Timbrador:
 * - over HTTPS, /ws/awscfdi.php (the service of dalvoro.advansws.wsAdvans), checked against one API key;
 * - over HTTP, /pruebas/TimbradoWS and /produccion/TimbradoWS (the service of XpdWebService),
 *   each with its own user and password.
 * The certificate is the self-signed one for localhost in the resource localhost.p12
 * (stubs/src/main/resources); clients trust it through javax.net.ssl.trustStore.
 *
 * Start: ServidorTimbrado puertoHttps puertoHttp apiKey usuarioPruebas contrasenaPruebas
 *        usuarioProduccion contrasenaProduccion
 */
package mx.dalvoro.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Element;

public class ServidorTimbrado {

	static final String NS_ADVANS = "urn:advanswsdl";
	static final String NS_XPD = "http://service.timbrado.lanratix.mx/";
	static final char[] CLAVE = "standin".toCharArray();
	/** The result type of each operation of the wsAdvans service. */
	static final Map<String, String> TIPOS = Map.of("timbrar", "RespuestaTimbre", "timbrarRetencion", "RespuestaTimbre", "timbrar2",
			"RespuestaTimbre2", "cancelar", "RespuestaCancelacion", "consultar", "RespuestaConsulta", "consultar_cfdi", "RespuestaConsulta",
			"consultar_hora", "RespuestaConsultaHora");

	private final HttpsServer https;
	private final HttpServer http;
	private final String apiKey;
	private final Map<String, String[]> usuarios = new LinkedHashMap<>();
	private final Timbrador advans;
	private final Timbrador xpd;

	public ServidorTimbrado(int puertoHttps, int puertoHttp, String apiKey, String usuarioPruebas, String contrasenaPruebas,
			String usuarioProduccion, String contrasenaProduccion) throws Exception {
		this.apiKey = apiKey;
		usuarios.put("pruebas", new String[] { usuarioPruebas, contrasenaPruebas });
		usuarios.put("produccion", new String[] { usuarioProduccion, contrasenaProduccion });

		KeyStore almacen = KeyStore.getInstance("PKCS12");
		try (InputStream in = ServidorTimbrado.class.getResourceAsStream("/localhost.p12")) {
			almacen.load(in, CLAVE);
		}
		advans = new Timbrador(almacen, "localhost", CLAVE);
		xpd = new Timbrador(almacen, "localhost", CLAVE);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(almacen, CLAVE);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", puertoHttps), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/ws/awscfdi.php", this::atenderAdvans);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", puertoHttp), 0);
		for (String ambiente : usuarios.keySet()) {
			http.createContext("/" + ambiente + "/TimbradoWS", ex -> atenderXpd(ex, ambiente));
		}
		https.start();
		http.start();
	}

	public int getPuertoHttps() {
		return https.getAddress().getPort();
	}

	public int getPuertoHttp() {
		return http.getAddress().getPort();
	}

	public void detener() {
		https.stop(0);
		http.stop(0);
	}

	private void atenderAdvans(HttpExchange ex) throws IOException {
		try {
			Element operacion = operacion(ex);
			String nombre = operacion.getLocalName();
			List<String> p = parametros(operacion);
			Map<String, String> campos = new LinkedHashMap<>();
			String tipo = TIPOS.get(nombre);
			if (tipo == null) {
				responderFalla(ex, "Operación desconocida: " + nombre);
				return;
			}
			if (nombre.equals("consultar_hora")) {
				campos.put("hora", LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString());
			} else if (!apiKey.equals(p.get(0))) {
				campos.put("code", "401");
				campos.put("message", "Credencial no válida");
			} else {
				Timbrador.Resultado res;
				if (nombre.startsWith("timbrar")) {
					try {
						res = advans.timbrar(p.get(1));
					} catch (org.xml.sax.SAXException e) {
						res = new Timbrador.Resultado("301", "XML mal formado: " + e.getMessage());
					}
				} else if (nombre.equals("cancelar")) {
					res = advans.cancelar(p.get(1), p.get(2));
				} else {
					res = advans.consultar(p.get(1));
				}
				campos.put("code", res.codigo);
				campos.put("message", res.mensaje);
				if (nombre.equals("timbrar2")) {
					campos.put("CFDI", res.documento);
				} else if (nombre.startsWith("timbrar")) {
					campos.put("timbre", res.timbre);
				} else {
					campos.put("acuse", nombre.equals("consultar_cfdi") ? res.documento : res.acuse);
				}
			}
			responder(ex, NS_ADVANS, nombre, tipo, campos);
		} catch (Exception e) {
			responderFalla(ex, e.toString());
		}
	}

	private void atenderXpd(HttpExchange ex, String ambiente) throws IOException {
		try {
			List<String> p = parametros(operacion(ex));
			Map<String, String> campos = new LinkedHashMap<>();
			String[] usuario = usuarios.get(ambiente);
			if (!usuario[0].equals(p.get(0)) || !usuario[1].equals(p.get(1))) {
				campos.put("codigo", "401");
				campos.put("mensaje", "Usuario o contraseña incorrectos");
			} else {
				Timbrador.Resultado res = xpd.timbrar(new String(Base64.getMimeDecoder().decode(p.get(2)), StandardCharsets.UTF_8));
				campos.put("codigo", res.codigo);
				campos.put("mensaje", res.mensaje);
				campos.put("uuid", res.uuid);
				campos.put("timbre", res.timbre);
			}
			responder(ex, NS_XPD, "timbrar", "RespuestaTimbrado", campos);
		} catch (Exception e) {
			responderFalla(ex, e.toString());
		}
	}

	/** The first element in the SOAP body: the RPC operation, whose children are the parameters. */
	private static Element operacion(HttpExchange ex) throws Exception {
		Element body = (Element) Timbrador.parsear(ex.getRequestBody().readAllBytes()).getElementsByTagNameNS("*", "Body").item(0);
		return Timbrador.elementos(body).get(0);
	}

	private static List<String> parametros(Element operacion) {
		List<String> valores = new ArrayList<>();
		for (Element e : Timbrador.elementos(operacion)) {
			valores.add(e.getTextContent());
		}
		return valores;
	}

	private static void responder(HttpExchange ex, String ns, String operacion, String tipo, Map<String, String> campos) throws IOException {
		StringBuilder xml = new StringBuilder("<ns1:" + operacion + "Response xmlns:ns1=\"" + ns + "\"><return xsi:type=\"ns1:" + tipo + "\">");
		for (Map.Entry<String, String> campo : campos.entrySet()) {
			if (campo.getValue() != null) {
				xml.append("<" + campo.getKey() + " xsi:type=\"xsd:string\">" + escapar(campo.getValue()) + "</" + campo.getKey() + ">");
			}
		}
		enviar(ex, 200, xml.append("</return></ns1:" + operacion + "Response>").toString());
	}

	private static void responderFalla(HttpExchange ex, String mensaje) throws IOException {
		enviar(ex, 500, "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + escapar(mensaje) + "</faultstring></soapenv:Fault>");
	}

	private static void enviar(HttpExchange ex, int estado, String cuerpo) throws IOException {
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>" + cuerpo
				+ "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(estado, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String escapar(String texto) {
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static void main(String[] args) throws Exception {
		ServidorTimbrado servidor = new ServidorTimbrado(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2], args[3], args[4],
				args[5], args[6]);
		System.out.println("Stand-in: https://localhost:" + servidor.getPuertoHttps() + "/ws/awscfdi.php, http://127.0.0.1:"
				+ servidor.getPuertoHttp() + "/{pruebas,produccion}/TimbradoWS");
	}
}
