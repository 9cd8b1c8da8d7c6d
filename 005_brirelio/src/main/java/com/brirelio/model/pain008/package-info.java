/**
 * Every JAXB element in this package is qualified with the pain.008.001.08 namespace.
 */
@XmlSchema(namespace = "urn:iso:std:iso:20022:tech:xsd:pain.008.001.08", elementFormDefault = XmlNsForm.QUALIFIED)
package com.brirelio.model.pain008;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
