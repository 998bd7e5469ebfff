package model.nomina12;

import javax.xml.bind.annotation.XmlType;

/** Complemento de nómina 1.2; no attribute of it is modelled yet. */
@XmlType(name = "Nomina", namespace = "http://www.dravotra.gob.mx/nomina12")
public class Nomina {
}
