/*
 * Holds three strings, codigo, subcodigo and mensaje, behind getters and setters; the four
 * respuesta beans in this package extend it, and the tests read codigo as a status such as "200".
 */
package dalvoro.advansws;

public class respuesta {

	private String codigo;

	private String subcodigo;

	private String mensaje;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getSubcodigo() {
		return subcodigo;
	}

	public void setSubcodigo(String subcodigo) {
		this.subcodigo = subcodigo;
	}

	public String getMensaje() {
		return mensaje;
	}

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}
}
