package mx.gob.dravotra;

import javax.xml.bind.annotation.XmlAttribute;

/** Conjunto de atributos que se integran al comprobante fiscal. */
public class TFD {
    /**
     * Every value is held as a String and written verbatim, with no formatting or validation. A
     * null field produces no attribute.
     */
    private String ver;
    private String uuid;
    private String fechaT;
    private String noCertificadoSAT;
    private String selloCFD;
    private String selloSAT;
    
    /**
     * The XML attribute names come from these annotations, not the field names. Renaming a field
     * or getter leaves the output unchanged.
     */
    @XmlAttribute(name = "version")
    public String getVer() {
        return ver;
    }

    @XmlAttribute(name = "uuid")
    public String getUuid() {
        return uuid;
    }

    /**
     * The timestamp text is passed through exactly as it was set, so callers must supply it
     * already in the expected format.
     */
    @XmlAttribute(name = "fechaTimbrado")
    public String getFechaT() {
        return fechaT;
    }

    /** Atributo para recibir el número de serie del Certificado de Sello Digital del SAT. */
    @XmlAttribute(name="noCertificadoSAT")
    public String getNoCertificadoSAT() {
        return noCertificadoSAT;
    }

    /** Atributo para contener el sello digital del CFDI. */
    @XmlAttribute(name = "selloCFD")
    public String getSelloCFD() {
        return selloCFD;
    }

    @XmlAttribute(name = "selloSAT")
    public String getSelloSAT() {
        return selloSAT;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setFechaT(String fechaT) {
        this.fechaT = fechaT;
    }

    public void setNoCertificadoSAT(String noCertificadoSAT) {
        this.noCertificadoSAT = noCertificadoSAT;
    }

    public void setSelloCFD(String selloCFD) {
        this.selloCFD = selloCFD;
    }

    public void setSelloSAT(String selloSAT) {
        this.selloSAT = selloSAT;
    }    
}
