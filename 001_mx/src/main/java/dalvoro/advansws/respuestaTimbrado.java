/*
 * Extends respuesta with XML, the whole stamped document in the tests.
 */
package dalvoro.advansws;

public class respuestaTimbrado extends respuesta {

	private String XML;

	public String getXML() {
		return XML;
	}

	public void setXML(String XML) {
		this.XML = XML;
	}
}
