// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// Process-wide socket settings of the library; ews-java-api and angus-mail have their own, so these do nothing.
package com.aspose.email;

public class EmailClient {
    public static void setSocketsLayerVersion2(boolean on) {
    }

    public static void setSocketsLayerVersion2DisableSSLCertificateValidation(boolean disable) {
    }
}
