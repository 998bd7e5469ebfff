/*
 * Result bean of both consultar and consultar_cfdi, adding an acuse string.
 */
package dalvoro.advanswsdl_pkg;

public class RespuestaConsulta extends Respuesta {

	private String acuse;

	public String getAcuse() {
		return acuse;
	}

	public void setAcuse(String acuse) {
		this.acuse = acuse;
	}
}
