// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// Options for MapiMessage.fromMailMessage; the stand-in keeps text as it is, so both forms convert alike.
package com.aspose.email;

public class MapiConversionOptions {
    public static MapiConversionOptions getASCIIFormat() {
        return new MapiConversionOptions();
    }
}
