/*
 * Result bean of consultar_hora; it holds only hora and does not extend Respuesta.
 */
package dalvoro.advanswsdl_pkg;

public class RespuestaConsultaHora {

	private String hora;

	public String getHora() {
		return hora;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}
}
