/*
 * Four strings with getters and setters. The SOAP stub maps this class to the XML type
 * RespuestaTimbrado in the service namespace, so the element names of the response must match
 * these property names.
 */
package mx.lanratix.timbrado.service;

/**
 * Result bean of the timbrar operation, filled by the Axis bean deserializer.
 */
public class RespuestaTimbrado {

  private String codigo;
  private String mensaje;
  private String uuid;
  private String timbre;

  public String getCodigo() {
    return codigo;
  }

  public void setCodigo(String codigo) {
    this.codigo = codigo;
  }

  public String getMensaje() {
    return mensaje;
  }

  public void setMensaje(String mensaje) {
    this.mensaje = mensaje;
  }

  public String getUuid() {
    return uuid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public String getTimbre() {
    return timbre;
  }

  public void setTimbre(String timbre) {
    this.timbre = timbre;
  }
}
