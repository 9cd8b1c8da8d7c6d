package com.brirelio.service;

/**
 * pain.001.001.09: the pain.001.001.03 projection, plus {@code BICFI} for {@code BIC} and the
 * execution date wrapped in {@code ReqdExctnDt/Dt}.
 */
public class Pain09Writer extends Pain03Writer {

    public Pain09Writer() {
        super("urn:iso:std:iso:20022:tech:xsd:pain.001.001.09", true);
    }
}
