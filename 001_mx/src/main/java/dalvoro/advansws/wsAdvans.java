/*
 * Wraps a SOAP stamping web service behind one JAX-RPC stub, which the constructor builds from an
 * environment name and every other instance method reuses. The stamping methods take a cfdi either
 * as a file path or as text, call the matching remote operation, and copy code, subcode, message
 * and the stamp or stamped XML into a local response object. The retention methods that get back
 * only a stamp pass it to joinTimbreXML, which inserts it into the original document as a
 * Complemento element. No method throws: each catches its checked exceptions, prints the stack
 * trace and returns the response with whatever fields were set before the failure.
 */
package dalvoro.advansws;

import dalvoro.advanswsdl_pkg.AdvanswsdlBindingStub;
import dalvoro.advanswsdl_pkg.AdvanswsdlLocator;
import dalvoro.advanswsdl_pkg.RespuestaCancelacion;
import dalvoro.advanswsdl_pkg.RespuestaConsulta;
import dalvoro.advanswsdl_pkg.RespuestaConsultaHora;
import dalvoro.advanswsdl_pkg.RespuestaTimbre;
import dalvoro.advanswsdl_pkg.RespuestaTimbre2;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class wsAdvans {

	/**
	 * Assigned only in the constructor; every remote call goes through this single stub.
	 */
	private AdvanswsdlBindingStub client;
	/**
	 * Overwritten by each stamping method with its apikey just before the remote call; the cancel
	 * and query methods pass their apikey directly and leave this field as it was.
	 */
	private String credential;
	private String cfdi;

	/**
	 * The four names "dev", "dev32", "app33" and "app" map to their own subdomains, and any other
	 * value is used as the host name verbatim. ambiente must not be null, since equals is called
	 * on it. On MalformedURLException or ServiceException the trace is printed and client is not
	 * assigned.
	 */
	public wsAdvans(String ambiente){

		try {
            // Se verifica el proveedor
            String subdominio=ambiente;
            if( ambiente.equals( "dev" ) ){
                subdominio = "dev.advans.mx";
            }else if( ambiente.equals( "dev32" ) ){
                subdominio = "dev32.advans.mx";
            }
            else if( ambiente.equals( "app33" ) ){
                subdominio = "app33.advans.mx";
            }
            else if( ambiente.equals( "app" ) ){
                subdominio = "app.advans.mx";
            }

            // The WSDL address is the chosen host plus a fixed path, and the stub is bound to that
            // URL rather than to the locator's default address.
            String wsdl = "https://"+subdominio+"/ws/awscfdi.php?wsdl";
            URL u = new URL(wsdl);
            client = new AdvanswsdlLocator().getadvanswsdlPort(u);

        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (ServiceException ex) {
            ex.printStackTrace();
        }
	}
	
	/**
	 * The timbrar operation returns only the stamp, stored through setTimbre, not the whole
	 * stamped document; timbrarArchivo is the variant that returns the full XML through timbrar2.
	 */
	public respuestaTimbradoTFD timbrar_tfd(String cfdi, String apikey) {
		respuestaTimbradoTFD res = new respuestaTimbradoTFD();
		try{
			this.credential = apikey;
			RespuestaTimbre r  = this.client.timbrar( credential, cfdi );
			res.setCodigo(r.getCode());
			res.setSubcodigo(r.getSubCode());
			res.setMensaje(r.getMessage());
			res.setTimbre( r.getTimbre() );
		}
		catch(IOException e){
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * ruta is a file path. The file is read with the platform default charset and sent through
	 * timbrar2, whose response carries the complete stamped document.
	 */
	public respuestaTimbrado timbrar( String ruta, String apikey ){
		respuestaTimbrado res = new respuestaTimbrado();
		try{

			this.credential = apikey;
			String cfdi = "";
			
            File file = new File(ruta);
            FileReader fileReader = new FileReader(file);
            try (BufferedReader bufferedReader = new BufferedReader(fileReader)) {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // Each line is appended followed by "\n", so line endings are normalized and
                    // the text always ends in a newline; a file holding "a\r\nb" is sent as
                    // "a\nb\n".
                    cfdi += line + "\n";
                }
            }
			RespuestaTimbre2 r  = this.client.timbrar2( credential, cfdi );
			
			res.setCodigo( r.getCode() );
			res.setSubcodigo( r.getSubCode() );
			res.setMensaje( r.getMessage() );
			res.setXML( r.getCFDI() );
			
		}
		catch(IOException e){e.printStackTrace(); }
		return res;
	}

	/**
	 * Same call as timbrar, but it takes the cfdi text itself and sends it unchanged, without
	 * reading a file.
	 */
	public respuestaTimbrado timbrarArchivo( String cfdi, String apikey ){

		respuestaTimbrado res = new respuestaTimbrado();
		
		try{

			this.credential = apikey;			
			RespuestaTimbre2 r  = this.client.timbrar2( credential, cfdi );			
			
			res.setCodigo( r.getCode() );
			res.setSubcodigo( r.getSubCode() );
			res.setMensaje( r.getMessage() );
			res.setXML( r.getCFDI() );
			
		}
		catch( IOException e ){e.printStackTrace(); }
		
		return res;
	
	} 

	/**
	 * Retention counterpart of timbrar_tfd: returns the bare stamp from timbrarRetencion and does
	 * not merge it into any document.
	 */
	public respuestaTimbradoTFD timbrarRetencion_tfd(String cfdi, String apikey) {
		respuestaTimbradoTFD res = new  respuestaTimbradoTFD();

		try{
			this.credential = apikey;
			RespuestaTimbre r  = this.client.timbrarRetencion( credential, cfdi );
			res.setCodigo( r.getCode() );
			res.setSubcodigo( r.getSubCode() );
			res.setMensaje( r.getMessage() );
			res.setTimbre( r.getTimbre() );
		}
		catch(IOException e){
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Reads the file the same way as timbrar, but the retention operation returns only a stamp, so
	 * the stamp is merged into the document before it is returned.
	 */
	public respuestaTimbrado timbrarRetencion(String ruta, String apikey) {
		respuestaTimbrado res = new respuestaTimbrado();
		try{
			this.credential = apikey;
			String cfdi_aux = "";

			File file = new File(ruta);
			FileReader fileReader = new FileReader(file);
			try (BufferedReader bufferedReader = new BufferedReader(fileReader)) {
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					cfdi_aux += line + "\n";
				}
			}

			RespuestaTimbre r  = this.client.timbrarRetencion( credential, cfdi_aux );
			res.setCodigo(r.getCode());
			res.setSubcodigo(r.getSubCode());
			res.setMensaje(r.getMessage());
			// The File is passed instead of cfdi_aux, so joinTimbreXML parses the file again from
			// disk. If the merge fails, setXML receives null while code, subcode and message are
			// still filled.
			res.setXML( joinTimbreXML( r.getTimbre(), file ) );
		}
		catch(IOException e){
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Like timbrarRetencion, but the stamp is merged into the given string, so the result is the
	 * input text plus a Complemento.
	 */
	public respuestaTimbrado timbrarRetencion2( String cfdi, String apikey ){

		respuestaTimbrado res = new respuestaTimbrado();
		
		try{

			this.credential = apikey;
			RespuestaTimbre r  = this.client.timbrarRetencion( credential, cfdi );
			res.setCodigo( r.getCode() );
			res.setSubcodigo( r.getSubCode() );
			res.setMensaje( r.getMessage() );
			res.setXML( joinTimbreXML(r.getTimbre(), cfdi ) );
			
		}
		catch(IOException e){
			e.printStackTrace();
		}
		

		return res;
	} 

	/**
	 * The arguments go straight to the remote cancelar operation, without touching credential. The
	 * remote acuse is copied into the result.
	 */
	public respuestaCancelacion cancelar( String apikey, String rfc_emisor, String uuid, String key_pem, String cer_pem) {

		respuestaCancelacion res = new respuestaCancelacion();

		try {
			
			RespuestaCancelacion r  = this.client.cancelar(apikey, rfc_emisor, uuid, key_pem, cer_pem);
			res.setCodigo( r.getCode() );
			res.setSubcodigo( r.getSubCode() );
			res.setMensaje( r.getMessage() );
			res.setAcuse( r.getAcuse() );
			
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return res;
	}

	/**
	 * Calls the remote consultar operation; consultaXML differs only in calling consultar_cfdi.
	 */
	public respuestaConsulta estatusXML(String apikey, String uuid) {
		
		respuestaConsulta res = new respuestaConsulta();
		
		try {
			
			RespuestaConsulta r = this.client.consultar(apikey, uuid);
			res.setCodigo( r.getCode() );
			res.setSubcodigo( r.getSubCode()  );
			res.setMensaje( r.getMessage() );
			res.setAcuse( r.getAcuse() );			
		}
		catch (RemoteException e) {e.printStackTrace();}
	
		return res;
	
	}

	public respuestaConsulta estatusXMLhora() {

		respuestaConsulta res = new respuestaConsulta();
		
		try {
			
			RespuestaConsultaHora r = this.client.consultar_hora();
			// Only the server time is read, and it is stored in the codigo field; subcodigo,
			// mensaje and acuse stay unset.
			res.setCodigo( r.getHora() );
		
		}
		
		catch (RemoteException e) {
			e.printStackTrace();
		}

		return res;
	
	}

	public respuestaConsulta consultaXML(String apikey, String uuid) {

		respuestaConsulta res = new respuestaConsulta();
		
		try {
			
			RespuestaConsulta r = this.client.consultar_cfdi(apikey, uuid);
			res.setCodigo( r.getCode() );
			res.setSubcodigo( r.getSubCode()  );
			res.setMensaje( r.getMessage() );
			res.setAcuse( r.getAcuse() );
		
		}
		catch (RemoteException e) {
			e.printStackTrace();
		}

		return res;
	
	}

	// Evita que el parser resuelva entidades externas
	private static void desactivarEntidadesExternas(SAXBuilder builder) {
		builder.setExpandEntities(false);
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}
	
	/**
	 * Parses timbre as UTF-8 and the document from xmlFile. It then appends, as the last child of
	 * the document root, a Complemento element holding a copy of the stamp's root, and returns the
	 * document pretty-printed. Complemento takes the prefix and URI bound to "retenciones" on the
	 * root. If the root does not declare that prefix, getNamespace returns null, the exception
	 * falls to the final catch and the result is null, as it is for any parse error.
	 */
	public static String joinTimbreXML(String timbre, File xmlFile) {
		
		String xmlTimbrado = null;

		SAXBuilder builderTFD = new SAXBuilder();
		SAXBuilder builderXML = new SAXBuilder();
		// Both parsers get the restriction before anything is parsed.
		desactivarEntidadesExternas(builderTFD);
		desactivarEntidadesExternas(builderXML);

		try {
			
			InputStream stream = new ByteArrayInputStream( timbre.getBytes("UTF-8"));
			Document documentTFD = builderTFD.build(stream);

			Document documentXML = builderXML.build(xmlFile);
			
			Element rootNode = documentXML.getRootElement();
			Element tfd = documentTFD.getRootElement();

			// Se crea el complemento
			Element complemento = new Element("Complemento", rootNode.getNamespace("retenciones").getPrefix(), rootNode.getNamespace("retenciones").getURI());
			// The stamp root is cloned because it still belongs to documentTFD, and JDOM will not
			// add an element that already has a parent.
			complemento.addContent(tfd.clone());
			rootNode.addContent( complemento );

			// Pretty format reindents the whole output, so the returned text differs in whitespace
			// from the input document.
			XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
			xmlTimbrado = outputter.outputString(documentXML);

		}
		catch (JDOMException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return xmlTimbrado;
	}


	/**
	 * Same merge as the File overload, but the document also comes from a string and is encoded as
	 * UTF-8 before parsing. A null argument ends in the general catch, so the result is null.
	 */
	public static String joinTimbreXML(String timbre, String xmlString) {

		String xmlTimbrado = null;

		SAXBuilder builderTFD = new SAXBuilder();
		SAXBuilder builderXML = new SAXBuilder();
		desactivarEntidadesExternas(builderTFD);
		desactivarEntidadesExternas(builderXML);

		try {

			InputStream stream1 = new ByteArrayInputStream( timbre.getBytes("UTF-8"));
			InputStream stream2 = new ByteArrayInputStream( xmlString.getBytes("UTF-8"));

			Document documentTFD = builderTFD.build(stream1);
			Document documentXML = builderXML.build(stream2);

			Element rootNode = documentXML.getRootElement();
			Element tfd = documentTFD.getRootElement();

			// Se crea el complemento
			Element complemento = new Element("Complemento", rootNode.getNamespace("retenciones").getPrefix(), rootNode.getNamespace("retenciones").getURI());
			complemento.addContent(tfd.clone());
			rootNode.addContent( complemento );

			XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());
			xmlTimbrado = outputter.outputString(documentXML);

		}
		catch (JDOMException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return xmlTimbrado;
	}

	
}
