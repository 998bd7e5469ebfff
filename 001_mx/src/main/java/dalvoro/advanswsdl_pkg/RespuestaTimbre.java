/*
 * Result bean of timbrar and timbrarRetencion, adding a timbre string to Respuesta.
 */
package dalvoro.advanswsdl_pkg;

public class RespuestaTimbre extends Respuesta {

	private String timbre;

	public String getTimbre() {
		return timbre;
	}

	public void setTimbre(String timbre) {
		this.timbre = timbre;
	}
}
