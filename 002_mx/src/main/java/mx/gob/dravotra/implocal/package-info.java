/**
 * Puts this package's JAXB elements in the implocal namespace, qualified, and writes them with the
 * implocal prefix.
 */
@XmlSchema(namespace = "http://www.dravotra.gob.mx/implocal", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(prefix = "implocal", namespaceURI = "http://www.dravotra.gob.mx/implocal"))
package mx.gob.dravotra.implocal;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
