/*
 * Holds the complement section of a JAXB-bound document. Its annotated getters map a stamp, a
 * Nomina and an ImpuestosLocales to named child elements, and the plain setters complete each
 * property. A field left null yields no element.
 */
package mx.gob.dravotra;

import javax.xml.bind.annotation.XmlElement;

import model.nomina12.Nomina;

import mx.gob.dravotra.implocal.ImpuestosLocales;

public class Complemento {
    private TFD tfd;
    private Nomina nomina;
    private ImpuestosLocales impuestos;
    
    /**
     * The lowercase element name must match the XML exactly, or this child is skipped on reading.
     */
    @XmlElement(name="timbreFiscalDigital")
    public TFD getTfd() {
        return tfd;
    }
        
    @XmlElement(name="Nomina")
    public Nomina getNomina() {
        return nomina;
    }

    @XmlElement(name="ImpuestosLocales")
    public ImpuestosLocales getImpuestos() {
        return impuestos;
    }

    public void setImpuestos(ImpuestosLocales impuestos) {
        this.impuestos = impuestos;
    }

    public void setTfd(TFD tfd) {
        this.tfd = tfd;
    }

    public void setNomina(Nomina nomina) {
        this.nomina = nomina;
    }
}
