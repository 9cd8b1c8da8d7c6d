// Stand-in for the com.aspose.email library (not served here), written from this project's callers.
// The addresses of one header line; its text is the addresses joined by ", ".
package com.aspose.email;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class MailAddressCollection extends ArrayList<MailAddress> {
    @Override
    public String toString() {
        return stream().map(MailAddress::toString).collect(Collectors.joining(", "));
    }
}
