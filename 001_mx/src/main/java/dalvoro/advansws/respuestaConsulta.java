/*
 * Extends respuesta with an acuse string, which consultaXML fills with the UUID.
 */
package dalvoro.advansws;

public class respuestaConsulta extends respuesta {

	private String acuse;

	public String getAcuse() {
		return acuse;
	}

	public void setAcuse(String acuse) {
		this.acuse = acuse;
	}
}
