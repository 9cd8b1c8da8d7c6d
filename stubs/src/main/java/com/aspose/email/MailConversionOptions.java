// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// Options for MapiMessage.toMailMessage; the stand-in has none to set.
package com.aspose.email;

public class MailConversionOptions {
}
