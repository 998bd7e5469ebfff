/*
 * Holds code, subCode and message, which every result bean of this package except
 * RespuestaConsultaHora inherits; Axis fills them through the setters.
 */
package dalvoro.advanswsdl_pkg;

public class Respuesta {

	private String code;

	private String subCode;

	private String message;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSubCode() {
		return subCode;
	}

	public void setSubCode(String subCode) {
		this.subCode = subCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
