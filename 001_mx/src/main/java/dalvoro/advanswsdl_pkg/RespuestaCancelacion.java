/*
 * Result bean of the stub's cancelar call, adding an acuse string.
 */
package dalvoro.advanswsdl_pkg;

public class RespuestaCancelacion extends Respuesta {

	private String acuse;

	public String getAcuse() {
		return acuse;
	}

	public void setAcuse(String acuse) {
		this.acuse = acuse;
	}
}
