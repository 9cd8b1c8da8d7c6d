// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// The library's licence file: the stand-in reads none and needs none.
package com.aspose.email;

import java.io.InputStream;

public class License {
    public void setLicense(InputStream licence) {
    }
}
