package mx.lanratix.timbrado.ws;

/**
 * What XpdWebService returns of a stamping call: the code and message, the new UUID and the stamp.
 */
public class RespuestaTimbrado
{
	/**
	 * Fixed at construction and never checked. The tests expect timbre to hold uuid as its UUID
	 * attribute.
	 */
	private final String codigo;
	private final String mensaje;
	private final String uuid;
	private final String timbre;

	public RespuestaTimbrado(String codigo, String mensaje, String uuid, String timbre)
	{
		this.codigo = codigo;
		this.mensaje = mensaje;
		this.uuid = uuid;
		this.timbre = timbre;
	}

	public String getCodigo()
	{
		return codigo;
	}

	public String getMensaje()
	{
		return mensaje;
	}

	public String getUuid()
	{
		return uuid;
	}

	public String getTimbre()
	{
		return timbre;
	}
}
