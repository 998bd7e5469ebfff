package mx.gob.dravotra.implocal;

import javax.xml.bind.annotation.XmlType;

/** Complemento de impuestos locales; no attribute of it is modelled yet. */
@XmlType(name = "ImpuestosLocales")
public class ImpuestosLocales {
}
