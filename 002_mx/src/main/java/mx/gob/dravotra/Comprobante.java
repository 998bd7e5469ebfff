/*
 * JAXB root for a Comprobante element in the cfd/3 namespace, exposing only its Complemento child
 * through the annotated getter.
 */
package mx.gob.dravotra;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/** Comprobante fiscal digital; only its complement is modelled. */
@XmlRootElement(name = "Comprobante", namespace = "http://www.dravotra.gob.mx/cfd/3")
public class Comprobante {
    private Complemento complemento;

    @XmlElement(name = "Complemento")
    public Complemento getComplemento() {
        return complemento;
    }
}
