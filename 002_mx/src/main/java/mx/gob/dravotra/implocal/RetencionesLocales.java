/*
 * Represents one local tax withholding as three text attributes: tax name, rate and amount. JAXB
 * reads and writes them unparsed, and each attribute is marked required in a generated schema.
 */
package mx.gob.dravotra.implocal;

import javax.xml.bind.annotation.XmlAttribute;

public class RetencionesLocales {
    private String importe;
    private String tasade;
    private String impLoc;

    /**
     * JAXB needs this no-argument constructor to create instances when unmarshalling.
     */
    public RetencionesLocales() {
        super();
    }
    
    /**
     * Needs at least three elements, or it throws ArrayIndexOutOfBoundsException; extra elements
     * are ignored.
     */
    public RetencionesLocales(String [] args) {
        //impLoc, tasa, importe
        setImpLoc(args[0]);
        setTasade(args[1]);
        setImporte(args[2]);
    }

    @XmlAttribute(name = "Importe", required = true)
    public String getImporte() {
        return importe;
    }

    @XmlAttribute(name="TasadeRetencion", required = true)
    public String getTasade() {
        return tasade;
    }

    @XmlAttribute(name="ImpLocRetenido", required = true)
    public String getImpLoc() {
        return impLoc;
    }

    public void setImporte(String importe) {
        this.importe = importe;
    }

    public void setTasade(String tasade) {
        this.tasade = tasade;
    }

    public void setImpLoc(String impLoc) {
        this.impLoc = impLoc;
    }
}
