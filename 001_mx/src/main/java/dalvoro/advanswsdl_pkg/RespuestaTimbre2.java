/*
 * Result bean of timbrar2, adding a CFDI string to Respuesta.
 */
package dalvoro.advanswsdl_pkg;

public class RespuestaTimbre2 extends Respuesta {

	private String CFDI;

	public String getCFDI() {
		return CFDI;
	}

	public void setCFDI(String CFDI) {
		this.CFDI = CFDI;
	}
}
