// Stand-in for the word-processing library com.aspose.words, written from the project's callers.
package com.aspose.words;

import java.io.InputStream;

/** The stand-in needs no licence: setting one does nothing. */
public class License {

    public void setLicense(InputStream stream) {
    }
}
