/*
 * Extends respuesta with an acuse string, which after cancelling contains the UUID.
 */
package dalvoro.advansws;

public class respuestaCancelacion extends respuesta {

	private String acuse;

	public String getAcuse() {
		return acuse;
	}

	public void setAcuse(String acuse) {
		this.acuse = acuse;
	}
}
